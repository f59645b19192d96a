/*
 * Stands in for a BFB HMI board (type 21, 240x128 touch display with LEDs and beeper) on the serial line.
 * Not part of the product.
 */
package ch.bruker.bfb.standin;

import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.nodetree.node.SpecificBfbHmiNode;
import ch.bruker.jac.config.JacDefinitions.HmiBeepState;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * BFB HMI: keeps the cells it is sent (simple cells, buttons, animations, stacked by cell id), writes the
 * resulting 240x128 picture to {@code <board>.png} whenever it changes, logs LEDs and beeps, sends its heartbeat
 * once a second after START_AUTOSCAN and sends a touch as button clicked, button pressed/released (cst button)
 * or cell touched.
 */
class StandInHmi extends StandInBoard {

	private static final int WIDTH = 240;
	private static final int HEIGHT = 128;
	private static final int SIMPLE_CELL = 0x52;
	private static final int BUTTON = 0x53;
	private static final int ANIMATION = 0x54;
	private static final int BUTTON_CST = 0x5E;

	/** One cell: kind (message id), place and the wire bits of its (first) picture, 1 = black. */
	private static class Cell {
		int kind;
		int x;
		int y;
		int w;
		int h;
		int[] bytes;
		int offset;
	}

	private final TreeMap<Integer, Cell> cells = new TreeMap<Integer, Cell>();
	private final Map<Integer, List<Integer>> blocks = new TreeMap<Integer, List<Integer>>();
	private final File png;
	private int background;
	private int contrast = 128;
	private int brightness = 200;
	private boolean dirty = true;
	private final String[] ledLast = new String[4];
	private final String[] ledBefore = new String[4];
	private final boolean[] ledBlinking = new boolean[4];

	StandInHmi(File dir, String name, BfbStandIn.Bus bus, String description, String position) {
		super(dir, name, bus, 21, "bfbhmi", description, position, 0);
		png = new File(dir, name + ".png");
		telegramId = 0x64;
	}

	@Override
	String defaults() {
		return "# hardware code (from 2 with 24 V DC/DC)\nhardware_code = 2\n"
			+ "# the CU5 mounts its HMIs upside down: the picture and tap coordinates are as the user sees them\n"
			+ "mounted_upside_down = yes\n";
	}

	@Override
	int maximumBaudRate() {
		return 17;
	}

	@Override
	BfbMessageData telegram() {
		return new BfbMessageData(0x64);
	}

	@Override
	synchronized void tick(long now) {
		super.tick(now);
		if (dirty) {
			dirty = false;
			writePng();
		}
	}

	@Override
	boolean control131(int code) {
		switch (code) {
			case 0x32:
				send(6, (int) number("hardware_code", 2));
				return true;
			case 0x33:
				send(7, 0);
				return true;
			case 4:
			case 5:
				BfbStandIn.log(name + ": user input " + (code == 4 ? "enabled" : "disabled"));
				return false;
			default:
				return false;
		}
	}

	@Override
	boolean handle(int id, int[] d) {
		switch (id) {
			case 0x51:
				cells.clear();
				background = d.length > 0 ? d[0] : 0;
				dirty = true;
				break;
			case SIMPLE_CELL:
			case BUTTON:
			case ANIMATION:
			case BUTTON_CST:
				block(id, d);
				break;
			case 0x55:
				cells.tailMap(d[0], true).clear();
				dirty = true;
				break;
			case 0x56:
				BfbStandIn.log(name + ": screen dimmed");
				break;
			case 0x57:
				HmiBeepState beep = HmiBeepState.getHmiBeepState(d[0]);
				BfbStandIn.log(name + ": beep " + (beep != null ? beep.name().toLowerCase() : Integer.toString(d[0])));
				break;
			case 0x59:
				led(d[0] & 3, colour(d[1], d[2], d[3]) + " (" + d[1] + "," + d[2] + "," + d[3] + ")");
				break;
			case 0x5A:
				contrast = d[0];
				break;
			case 0x5B:
				brightness = d[0];
				break;
			case 0x5C:
				send(0x62, contrast);
				return true;
			case 0x5D:
				send(0x63, brightness);
				return true;
			default:
				break;
		}
		ack();
		return true;
	}

	/**
	 * Logs a change of an LED; an LED toggling between two colours is logged once as blinking.
	 */
	private void led(int n, String colour) {
		if (colour.equals(ledLast[n])) {
			return;
		}
		if (colour.equals(ledBefore[n])) {
			if (!ledBlinking[n]) {
				BfbStandIn.log(name + ": LED " + n + " blinking " + ledLast[n] + " / " + colour);
			}
			ledBlinking[n] = true;
		} else {
			BfbStandIn.log(name + ": LED " + n + " " + colour);
			ledBlinking[n] = false;
		}
		ledBefore[n] = ledLast[n];
		ledLast[n] = colour;
	}

	private static String colour(int r, int g, int b) {
		if (r + g + b == 0) {
			return "off";
		}
		int max = Math.max(r, Math.max(g, b));
		if (r * 2 > max && g * 2 > max && b * 2 > max) {
			return "white";
		}
		String c = "";
		c += r * 2 > max ? "red" : "";
		c += g * 2 > max ? (c.isEmpty() ? "green" : "+green") : "";
		c += b * 2 > max ? (c.isEmpty() ? "blue" : "+blue") : "";
		return c;
	}

	/**
	 * Collects the blocks of a cell message (lead byte 1 first, 0 middle, 2 last, 3 only block).
	 */
	private void block(int id, int[] d) {
		int lead = d[0];
		if (lead == 1 || lead == 3 || !blocks.containsKey(id)) {
			blocks.put(id, new ArrayList<Integer>());
		}
		List<Integer> data = blocks.get(id);
		for (int i = 1; i < d.length; i++) {
			data.add(d[i]);
		}
		if (lead == 2 || lead == 3) {
			blocks.remove(id);
			Cell cell = new Cell();
			cell.kind = id;
			cell.x = data.get(1);
			cell.y = data.get(2);
			cell.w = data.get(3);
			cell.h = data.get(4);
			cell.offset = id == SIMPLE_CELL ? 5 : (id == ANIMATION ? 8 : 6);
			cell.bytes = new int[data.size()];
			for (int i = 0; i < cell.bytes.length; i++) {
				cell.bytes[i] = data.get(i);
			}
			cells.put(data.get(0), cell);
			dirty = true;
		}
	}

	private void writePng() {
		boolean turned = flag("mounted_upside_down", true);
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				boolean black = background == SpecificBfbHmiNode.PATTERN_BLACK
					|| (background == SpecificBfbHmiNode.PATTERN_VERT_STRIPES && x % 2 == 0);
				image.setRGB(x, y, black ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		for (Cell cell : cells.values()) {
			for (int i = 0; i < cell.w * cell.h; i++) {
				int index = cell.offset + i / 8;
				if (index < cell.bytes.length) {
					boolean black = (cell.bytes[index] & (1 << (7 - i % 8))) != 0;
					int x = cell.x + i % cell.w;
					int y = cell.y + i / cell.w;
					if (x < WIDTH && y < HEIGHT) {
						image.setRGB(turned ? WIDTH - 1 - x : x, turned ? HEIGHT - 1 - y : y, black ? 0xFF000000 : 0xFFFFFFFF);
					}
				}
			}
		}
		try {
			File tmp = new File(png.getPath() + ".tmp");
			ImageIO.write(image, "png", tmp);
			tmp.renameTo(png);
		} catch (Exception e) {
			BfbStandIn.log(name + ": cannot write " + png + ": " + e);
		}
	}

	/**
	 * Touches a cell: a button is clicked, a cst button pressed and released, any other cell touched.
	 */
	synchronized void touch(int cellId) {
		Cell cell = cells.get(cellId);
		if (!isReachable()) {
			BfbStandIn.log(name + ": not connected, touch ignored");
		} else if (cell == null) {
			BfbStandIn.log(name + ": no cell " + cellId + " on the screen");
		} else if (cell.kind == BUTTON) {
			BfbStandIn.log(name + ": button " + cellId + " clicked");
			send(0x60, cellId);
		} else if (cell.kind == BUTTON_CST) {
			BfbStandIn.log(name + ": button " + cellId + " pressed and released");
			send(0x66, cellId);
			send(0x65, cellId);
		} else {
			BfbStandIn.log(name + ": cell " + cellId + " touched");
			send(0x61, cellId);
		}
	}

	/**
	 * Touches the topmost cell at the given point of the picture (as the PNG shows it).
	 */
	synchronized void tap(int x, int y) {
		if (flag("mounted_upside_down", true)) {
			x = WIDTH - 1 - x;
			y = HEIGHT - 1 - y;
		}
		for (Map.Entry<Integer, Cell> e : cells.descendingMap().entrySet()) {
			Cell c = e.getValue();
			if (x >= c.x && x < c.x + c.w && y >= c.y && y < c.y + c.h) {
				touch(e.getKey());
				return;
			}
		}
		BfbStandIn.log(name + ": no cell at " + x + "," + y);
	}

	/**
	 * Logs the cells on the screen.
	 */
	synchronized void listCells() {
		String[] kinds = {"cell", "button", "animation"};
		boolean turned = flag("mounted_upside_down", true);
		for (Map.Entry<Integer, Cell> e : cells.entrySet()) {
			Cell c = e.getValue();
			String kind = c.kind == BUTTON_CST ? "cst button" : kinds[c.kind - SIMPLE_CELL];
			int x = turned ? WIDTH - c.x - c.w : c.x;
			int y = turned ? HEIGHT - c.y - c.h : c.y;
			BfbStandIn.log(name + ": " + kind + " " + e.getKey() + " at " + x + "," + y + " size " + c.w + "x" + c.h);
		}
	}

	@Override
	synchronized void reset() {
		super.reset();
		cells.clear();
		blocks.clear();
		background = 0;
		dirty = true;
	}
}

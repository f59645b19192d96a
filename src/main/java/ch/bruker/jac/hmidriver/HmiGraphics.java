/*
 * Keeps a software mirror of the cells shown on a 240 by 128 hardware display and sends each cell
 * to the hardware node. Public display methods turn paint buffers into pixel arrays and mirror
 * positions when rotate is set. They then pass the cell to a private overload, which calls the
 * hardware and records the cell in cellList at index id - 1. Components reserve ids through
 * requestCellId, which grows a per-component CellRange. releaseAllCells drops that range,
 * renumbers every later cell and range, and can resend the shifted cells to the hardware.
 */
package ch.bruker.jac.hmidriver;

import ch.bruker.bfb.nodetree.node.SpecificBfbHmiNode;
import ch.bruker.util.BUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;

public class HmiGraphics {
	private final SpecificBfbHmiNode hardware;
	private final boolean rotate;

	/**
	 * Cell ids are 1-based and dense: the cell with id n sits at index n - 1, so the next free id
	 * is size + 1.
	 */
	private Vector<HmiCell> cellList = new Vector<HmiCell>();
	/**
	 * Maps each component to the first and last cell id it has requested; releaseAllCells treats
	 * each range as one contiguous block of ids.
	 */
	private Map<HmiComponent, CellRange> rangeMap = new ConcurrentHashMap<HmiComponent, CellRange>();

	public HmiGraphics(SpecificBfbHmiNode hardware, boolean rotate) {
		this.hardware = hardware;
		this.rotate = rotate;
	}

	/**
	 * Resets both mirrors along with the hardware, so ids start again at 1.
	 */
	public void clearDisplay() {
		hardware.clearDisplay(0);
		cellList.clear();
		rangeMap.clear();
	}

	private void updateCellList(HmiCell c) {
		// A new id is appended and an existing id overwrites its cell; an id past the end would
		// leave a gap in the dense list, so it is only logged.
		if (c.id == cellList.size() + 1) {
			cellList.add(c);
		} else if (c.id < cellList.size() + 1) {
			cellList.set(c.id - 1, c);
		} else {
			BUtil.println("Updating cell list failed");
		}
	}

	/**
	 * Renders the mirrored cells into a black-and-white 240 by 128 image, where a pixel value of 0
	 * becomes black, and shows it in a window; buttons contribute their inactive image and
	 * animations their first frame.
	 */
	private void dumpScreen() {
		final BufferedImage image = new BufferedImage(240, 128, BufferedImage.TYPE_BYTE_BINARY);
		Graphics graphics = image.getGraphics();
		graphics.setColor(Color.white);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());

		for (HmiCell cell : cellList) {
			for (int j = 0; j < cell.h; j++) {
				for (int i = 0; i < cell.w; i++) {
					int[] pxDat = null;
					if (cell instanceof HmiSimpleCell) {
						pxDat = ((HmiSimpleCell) cell).pxDat;
					}
					else if (cell instanceof HmiButtonCell) {
						pxDat = ((HmiButtonCell) cell).pxDatInactive;
					}
					else if (cell instanceof HmiButtonCellCst) {
						pxDat = ((HmiButtonCellCst) cell).pxDatInactive;
					}
					else if (cell instanceof HmiAnimationCell) {
						pxDat = ((HmiAnimationCell) cell).pxDat[0];
					}
					boolean black = pxDat[j * cell.w + i] == 0;
					graphics.setColor(black ? Color.black : Color.white);
					graphics.fillRect(cell.x + i, cell.y + j, 1, 1);
				}
			}
		}

		JFrame frame = new JFrame() {
			@Override
			public void paint(Graphics g) {
				g.drawImage(image, 10, 20, null);
			}
		};
		frame.setVisible(true);
	}

	private void deleteTopCells(int fromId) {
		hardware.deleteTopCells(fromId);
	}

	private void displaySimpleCell(HmiSimpleCell c) {
		// If the hardware call throws, the exception is printed and the cell is not recorded, so
		// cellList keeps whatever it held for that id.
		try {
			hardware.displaySimpleCell(c.id, c.x, c.y, c.w, c.h, c.pxDat);
			updateCellList(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void displaySimpleCell(int id, int x, int y, HmiPaintBuffer buffer) {
		// With rotate the cell is mirrored on both axes: a 50 pixel wide buffer at x 10 lands at
		// 240 - 10 - 50 = 180.
		x = rotate ? 240 - x - buffer.getWidth() : x;
		y = rotate ? 128 - y - buffer.getHeight() : y;

		HmiSimpleCell simpleCell = new HmiSimpleCell(id, x, y, buffer.getWidth(), buffer.getHeight(), HmiComponent.getPixelArray(buffer, rotate));
		displaySimpleCell(simpleCell);
	}

	private void displayButtonCst(HmiButtonCellCst c) {
		try {
			hardware.displayButton(true, c.id, c.x, c.y, c.w, c.h, c.pxDatInactive, c.pxDatActive);
			updateCellList(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void displayButtonCst(int id, int x, int y, HmiPaintBuffer inactive, HmiPaintBuffer active) {
		x = rotate ? 240 - x - inactive.getWidth() : x;
		y = rotate ? 128 - y - inactive.getHeight() : y;

		// The active image is optional; a null buffer reaches the hardware as null pixel data.
		HmiButtonCellCst buttonCell = new HmiButtonCellCst(id, x, y, inactive.getWidth(), inactive.getHeight(), HmiComponent.getPixelArray(inactive, rotate),
				 active == null ? null : HmiComponent.getPixelArray(active, rotate));
		displayButtonCst(buttonCell);
	}

	private void displayButton(HmiButtonCell c) {
		try {
			// Differs from displayButtonCst only in the false flag passed to the hardware.
			hardware.displayButton(false, c.id, c.x, c.y, c.w, c.h, c.pxDatInactive, c.pxDatActive);
			updateCellList(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void displayButton(int id, int x, int y, HmiPaintBuffer inactive, HmiPaintBuffer active) {
		x = rotate ? 240 - x - inactive.getWidth() : x;
		y = rotate ? 128 - y - inactive.getHeight() : y;

		HmiButtonCell buttonCell = new HmiButtonCell(id, x, y, inactive.getWidth(), inactive.getHeight(), HmiComponent.getPixelArray(inactive, rotate),
				 active == null ? null : HmiComponent.getPixelArray(active, rotate));
		displayButton(buttonCell);
	}

	private void displayAnimation(HmiAnimationCell c) {
		try {
			hardware.displayAnimation(c.id, c.x, c.y, c.w, c.h, c.msInterval, c.loop, c.pxDat);
			updateCellList(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void displayAnimation(int id, int x, int y, int msInterval, boolean loop, HmiPaintBuffer... frames) {
		// Width, height and position come from the first frame, so every frame is taken to be that
		// size.
		if (frames.length == 0) {
			throw new RuntimeException("Empty animation");
		}
		x = rotate ? 240 - x - frames[0].getWidth() : x;
		y = rotate ? 128 - y - frames[0].getHeight() : y;

		int[][] pxDat = new int[frames.length][0];
		for (int i = 0; i < pxDat.length; i++) {
			pxDat[i] = HmiComponent.getPixelArray(frames[i], rotate);
		}
		HmiAnimationCell animationCell = new HmiAnimationCell(id, x, y, frames[0].getWidth(), frames[0].getHeight(), msInterval, loop, pxDat);
		displayAnimation(animationCell);
	}

	/**
	 * Resends a stored cell through the overload matching its type; releaseAllCells uses this to
	 * redraw shifted cells.
	 */
	private void display(HmiCell cell) {
		switch (cell.type) {
			case SIMPLE:
				displaySimpleCell((HmiSimpleCell) cell);
				break;

			case BUTTON:
				displayButton((HmiButtonCell) cell);
				break;

			case BUTTON_CST:
				displayButtonCst((HmiButtonCellCst) cell);
				break;

			case ANIMATION:
				displayAnimation((HmiAnimationCell) cell);
				break;

			default:
				break;
		}
	}

	/**
	 * The id is not taken until a cell with it is displayed, so two requests with no display
	 * between them return the same id. The first request starts the requester's range, and later
	 * ones keep that start and move the end. Example: with two cells shown, a request gives [3,3];
	 * once cells 3 and 4 are displayed, further requests give [3,4] and then [3,5].
	 */
	public int requestCellId(HmiComponent requester) {
		int newId = getNextCellId();

		CellRange prevRange = rangeMap.get(requester);
		int start = prevRange != null ? prevRange.startCellId : newId;

		rangeMap.put(requester, new CellRange(start, newId));
		return newId;
	}

	public int getNextCellId() {
		return cellList.size() + 1;
	}

	/**
	 * Returns -1 when the component holds no range.
	 */
	public int getBaseCellId(HmiComponent comp) {
		CellRange range = rangeMap.get(comp);
		return range == null ? -1 : range.startCellId;
	}

	/**
	 * The requester must already hold a range, since toRelease is dereferenced without a check.
	 */
	public void releaseAllCells(HmiComponent requester, boolean refresh) {
		CellRange toRelease = rangeMap.get(requester);
		rangeMap.remove(requester);

		// subList takes 0-based indexes with an exclusive end, so (start - 1, end) removes exactly
		// ids start through end.
		cellList.subList(toRelease.startCellId - 1, toRelease.endCellId).clear();

		if (refresh) {
			// The hardware drops every cell from the released start id upward, so the surviving
			// later cells must be sent again.
			deleteTopCells(toRelease.startCellId);
		}
		// Example: releasing [3,4] from ids 1 to 6 gives shift 2; the old cells 5 and 6 become 3
		// and 4 and, with refresh, are redisplayed under those ids.
		int shift = toRelease.endCellId - toRelease.startCellId + 1;
		for (int index = toRelease.startCellId - 1; index < cellList.size(); index ++) {
			HmiCell cell = cellList.get(index);
			cell.id -= shift;
			if (refresh) {
				display(cell);
			}
		}
		// Only ranges that start after the released one are renumbered; earlier ranges keep their
		// ids.
		for (CellRange range : rangeMap.values()) {
			if (range.startCellId > toRelease.startCellId) {
				range.startCellId -= shift;
				range.endCellId -= shift;
			}
		}
	}

	/**
	 * id is the only mutable field because releaseAllCells renumbers cells in place.
	 */
	private abstract static class HmiCell {
		public int id;
		public final HmiCellType type;
		public final int x, y, w, h;

		public HmiCell(HmiCellType type, int id, int x, int y, int w, int h) {
			this.type = type;
			this.id = id;
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}

		@Override
		public String toString() {
			return "Cell: " + id + "(" + type + ")";
		}
	}

	private static class HmiSimpleCell extends HmiCell {
		public final int[] pxDat;

		public HmiSimpleCell(int id, int x, int y, int w, int h, int[] pxDat) {
			super(HmiCellType.SIMPLE, id, x, y, w, h);
			this.pxDat = pxDat;
		}
	}

	private static class HmiButtonCell extends HmiCell {
		public final int[] pxDatInactive, pxDatActive;

		public HmiButtonCell(int id, int x, int y, int w, int h, int[] pxDatInactive, int[] pxDatActive) {
			super(HmiCellType.BUTTON, id, x, y, w, h);
			this.pxDatInactive = pxDatInactive;
			this.pxDatActive = pxDatActive;
		}
	}

	private static class HmiButtonCellCst extends HmiCell {
		public final int[] pxDatInactive, pxDatActive;

		public HmiButtonCellCst(int id, int x, int y, int w, int h, int[] pxDatInactive, int[] pxDatActive) {
			super(HmiCellType.BUTTON_CST, id, x, y, w, h);
			this.pxDatInactive = pxDatInactive;
			this.pxDatActive = pxDatActive;
		}
	}

	private static class HmiAnimationCell extends HmiCell {
		public final int[][] pxDat;
		public final int msInterval;
		public final boolean loop;

		public HmiAnimationCell(int id, int x, int y, int w, int h, int msInterval, boolean loop, int[][] pxDat) {
			super(HmiCellType.ANIMATION, id, x, y, w, h);
			this.pxDat = pxDat;
			this.loop = loop;
			this.msInterval = msInterval;
		}
	}

	/**
	 * Both bounds are inclusive and are lowered in place when an earlier range is released.
	 */
	private static class CellRange {
		public int startCellId;
		public int endCellId;

		public CellRange(int startCellId, int endCellId) {
			this.startCellId = startCellId;
			this.endCellId = endCellId;
		}

		@Override
		public String toString() {
			return "[" + startCellId + "," + endCellId + "]";
		}
	}

	private enum HmiCellType {
		SIMPLE, BUTTON, BUTTON_CST, ANIMATION
	}
}

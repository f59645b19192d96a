/*
 * Stands in for the BFB boards of a CU5 on the serial line (generic part of every board, the JAC hubs,
 * the BSNL IO board and the BFB sensors CCA and LN2 level). Not part of the product.
 */
package ch.bruker.bfb.standin;

import ch.bruker.bfb.message.BfbCommand;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.message.builder.BfbMsgBuilder;
import ch.bruker.bfb.nodetree.BfbTreePosition;
import ch.bruker.bfb.nodetree.node.SpecificBfbSensorNode;
import ch.bruker.bfb.nodetree.node.SpecificCmuIoNode;
import ch.bruker.cu5.config.Cu5PublicDefinitions.SensorCurve;
import ch.bruker.cu5.hal.SensorCurves;
import ch.bruker.jac.JacUtil;
import ch.bruker.util.BConversion;
import ch.bruker.util.Bis;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One board on a BFB bus: answers the generic requests (firmware version, maximum baud rate, 24 V current, type,
 * BIS), ACKs commands, takes BIS writes and firmware downloads, sends its telegram about once a second after
 * START_AUTOSCAN and reports the values of its text file (key = value lines, reread when changed).
 */
abstract class StandInBoard {

	final String name;
	final BfbStandIn.Bus bus;
	final int type;
	final String typeName;
	final File file;
	/** hub ports from the root to this board; empty for the root board */
	int[] ports;
	/** the hub this board is plugged into, null for the root board */
	Hub parent;

	private volatile Map<String, String> values = new HashMap<String, String>();
	private long fileTime;
	private String fileFirmware;
	volatile String firmware;
	private byte[] bis;
	private final TreeMap<Integer, byte[]> bisBlocks = new TreeMap<Integer, byte[]>();

	volatile boolean autoscan;
	private boolean bootloader;
	private int firmwareBlocks;
	private int watchdogDs;
	private boolean powered;
	private long nextTelegram;
	/** id of the periodic telegram, 0 for none */
	int telegramId = 8;

	StandInBoard(File dir, String name, BfbStandIn.Bus bus, int type, String typeName, String description,
		String position, int downlinks) {
		this.name = name;
		this.bus = bus;
		this.type = type;
		this.typeName = typeName;
		this.file = new File(dir, name + ".txt");
		if (!file.exists()) {
			writeDefaults(description, position);
		}
		reread();
		ports = parsePorts(position == null ? "" : text("position", position));
		String bisText = "$bis, 1, 200101, 100, bfb, 1#$prd, STANDIN-" + type + ", " + text("serial", "SN" + type)
			+ ", 0, 0, CH, 200101#$nam, " + description + "#$type, 1.0, " + type + ", 1, " + typeName + "#"
			+ (downlinks > 0 ? "$hub, 1.0, " + downlinks + ", 1#" : "") + "$endbis,";
		bis = Bis.updateChecksum(bisText.getBytes());
	}

	private void writeDefaults(String description, String position) {
		try {
			FileWriter w = new FileWriter(file);
			w.write("# " + description + " (BFB type " + type + ") of the BFB stand-in on " + bus.portName
				+ ". Edit the values; the stand-in rereads this file.\n");
			if (position != null) {
				w.write("# hub ports from the root (JAC0) to the board, read at start\nposition = " + position + "\n");
			}
			w.write("# no: the board is unplugged\npresent = yes\n");
			w.write("# firmware version; its date must not be older than the file in /opt/jac/subsystem_firmware\n");
			w.write("firmware = 1.00 200601\n");
			w.write(defaults());
			w.close();
		} catch (Exception e) {
			BfbStandIn.log(name + ": cannot write " + file + ": " + e);
		}
	}

	/**
	 * @return the value lines of a new board file (a warm unit at room temperature)
	 */
	abstract String defaults();

	/**
	 * Rereads the board file if it changed.
	 */
	final void reread() {
		if (file.lastModified() == fileTime) {
			return;
		}
		fileTime = file.lastModified();
		Map<String, String> read = new HashMap<String, String>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				int comment = line.indexOf('#');
				if (comment >= 0) {
					line = line.substring(0, comment);
				}
				int eq = line.indexOf('=');
				if (eq > 0) {
					read.put(line.substring(0, eq).trim().toLowerCase(), line.substring(eq + 1).trim());
				}
			}
			reader.close();
		} catch (Exception e) {
			BfbStandIn.log(name + ": cannot read " + file + ": " + e);
		}
		values = read;
		String fw = text("firmware", "1.00 200601");
		if (!fw.equals(fileFirmware)) {
			fileFirmware = fw;
			firmware = fw;
		}
	}

	final String text(String key, String def) {
		String v = values.get(key.toLowerCase());
		return v == null || v.isEmpty() ? def : v;
	}

	final float number(String key, float def) {
		try {
			return Float.parseFloat(text(key, Float.toString(def)));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	final boolean flag(String key, boolean def) {
		String v = text(key, def ? "yes" : "no").toLowerCase();
		return v.equals("yes") || v.equals("true") || v.equals("on") || v.equals("1");
	}

	/**
	 * @return the diode voltage the board measures for the temperature in the file (key in K)
	 */
	final float diodeVolt(String key, float defK, SensorCurve curve) {
		return SensorCurves.getReversedValue(number(key, defK), curve);
	}

	private static int[] parsePorts(String position) {
		if (position.trim().isEmpty()) {
			return new int[0];
		}
		String[] p = position.trim().split("/");
		int[] ports = new int[p.length];
		for (int i = 0; i < p.length; i++) {
			ports[i] = Integer.parseInt(p[i].trim());
		}
		return ports;
	}

	/**
	 * @return the routing byte of this board, as the program's tree position encodes it
	 */
	final int routing() {
		BfbTreePosition position = new BfbTreePosition(null); // the root port is not part of the routing byte
		for (int port : ports) {
			position = new BfbTreePosition(position, port);
		}
		return position.getIntValue();
	}

	final void linkParent(List<StandInBoard> boards) {
		if (ports.length == 0) {
			return;
		}
		for (StandInBoard board : boards) {
			if (board.bus == bus && board instanceof Hub
				&& Arrays.equals(board.ports, Arrays.copyOf(ports, ports.length - 1))) {
				parent = (Hub) board;
			}
		}
		if (parent == null) {
			BfbStandIn.log(name + ": no hub at position " + Arrays.toString(Arrays.copyOf(ports, ports.length - 1)));
		}
	}

	final boolean isPresent() {
		return flag("present", true);
	}

	/**
	 * @return true if the board has power: the root always, a child if its hub port's 5 V are on
	 */
	final boolean isPowered() {
		if (ports.length == 0) {
			return isPresent();
		}
		return parent != null && isPresent() && parent.isPowered() && parent.port5V(ports[ports.length - 1]);
	}

	/**
	 * @return true if messages reach the board: powered and the UART of each hub port on the way enabled
	 */
	final boolean isReachable() {
		if (ports.length == 0) {
			return isPowered();
		}
		return isPowered() && parent.uart(ports[ports.length - 1]) && parent.isReachable();
	}

	/**
	 * Called every 50 ms: power and watchdog resets, the periodic telegram.
	 */
	synchronized void tick(long now) {
		boolean p = isPowered();
		if (powered && !p) {
			BfbStandIn.log(name + ": power off");
			reset();
		}
		powered = p;
		if (ports.length == 0 && watchdogDs > 0 && now - bus.lastReceived > watchdogDs * 100L) {
			BfbStandIn.log(bus.portName + ": watchdog expired, resetting the boards");
			for (StandInBoard board : bus.boards) {
				board.reset();
			}
		}
		if (autoscan && !bootloader && telegramId != 0 && now >= nextTelegram && isReachable()) {
			nextTelegram = now + 1000;
			send(telegram());
		}
	}

	/**
	 * @return the periodic telegram
	 */
	BfbMessageData telegram() {
		return null;
	}

	/**
	 * Power-on state: no telegrams, no watchdog; leaves the boot loader with the new firmware.
	 */
	synchronized void reset() {
		autoscan = false;
		watchdogDs = 0;
		if (bootloader) {
			bootloader = false;
			if (firmwareBlocks > 0) {
				String date = JacUtil.getMspFirmwareDate(new StringBuffer(), typeName);
				if (date != null) {
					firmware = "1.00 " + date;
				}
				BfbStandIn.log(name + ": started downloaded firmware (" + firmwareBlocks + " blocks), version " + firmware);
			}
		}
	}

	final void send(BfbMessageData data) {
		bus.send(this, data);
	}

	final void send(int id, int... data) {
		bus.send(this, new BfbMessageData(id, data));
	}

	final void ack() {
		bus.ack(this);
	}

	static int[] ascii(String s) {
		return BConversion.unsignedByteArrayToIntArray(s.getBytes());
	}

	/**
	 * Handles a message addressed to this board; null is the empty keep-alive frame.
	 */
	final synchronized void receive(BfbMessageData data) {
		if (data == null) {
			ack();
			return;
		}
		int[] d = data.getMessage() == null ? new int[0] : data.getMessage();
		switch (data.getId()) {
			case 131:
				control(d[0]);
				break;
			case 129:
				// new baud rate: no answer (a pty has no baud rate)
				break;
			case 32:
			case 33:
				if (data.getId() == 32) {
					watchdogDs = d[0];
				}
				send(data.getId(), watchdogDs);
				break;
			case 10:
				send(10, d);
				break;
			case 254:
				bisBlock(d);
				ack();
				break;
			case 255:
				if (bootloader) {
					firmwareBlocks++;
				}
				ack();
				break;
			default:
				if (!handle(data.getId(), d)) {
					ack();
				}
		}
	}

	private void bisBlock(int[] d) {
		byte[] block = new byte[d.length - 2];
		for (int i = 0; i < block.length; i++) {
			block[i] = (byte) d[i + 2];
		}
		int number = (d[0] << 8) | d[1];
		if (number == 0) {
			bisBlocks.clear();
		}
		bisBlocks.put(number, block);
		int length = 0;
		for (byte[] b : bisBlocks.values()) {
			length += b.length;
		}
		bis = new byte[length];
		int i = 0;
		for (byte[] b : bisBlocks.values()) {
			System.arraycopy(b, 0, bis, i, b.length);
			i += b.length;
		}
		BfbStandIn.log(name + ": BIS written: " + new String(bis).trim());
	}

	private void control(int code) {
		BfbCommand command = null;
		for (BfbCommand c : BfbCommand.values()) {
			if (c.getValue() == code) {
				command = c;
			}
		}
		if (command != null) {
			switch (command) {
				case GET_BIS:
					send(0, BConversion.unsignedByteArrayToIntArray(bis));
					return;
				case GET_DEVICE_TYPE:
					send(1, type);
					return;
				case GET_FIRMWARE_VERSION:
					send(2, ascii(bootloader ? "boot 1.0" : firmware));
					return;
				case GET_MAXIMUM_BAUDRATE:
					send(3, maximumBaudRate());
					return;
				case GET_REQUIRED_24V_CURRENT:
					send(4, (int) number("current_24V_code", 5));
					return;
				case PREPARE_FOR_DOWNLOAD:
					BfbStandIn.log(name + ": boot loader, waiting for the firmware");
					autoscan = false;
					bootloader = true;
					firmwareBlocks = 0;
					return;
				case RESET_DEVICE:
					BfbStandIn.log(name + ": reset");
					reset();
					return;
				case START_AUTOSCAN:
				case STOP_AUTOSCAN:
					autoscan = command == BfbCommand.START_AUTOSCAN;
					// the first telegram follows a period later, after the program has registered its id
					nextTelegram = System.currentTimeMillis() + 1000;
					BfbStandIn.log(name + ": autoscan " + (autoscan ? "on" : "off"));
					ack();
					return;
				default:
					if (!command(command)) {
						ack();
					}
					return;
			}
		}
		if (!control131(code)) {
			ack();
		}
	}

	/**
	 * @return the maximum baud rate (SerialBaudRate ordinal)
	 */
	int maximumBaudRate() {
		return 12;
	}

	/**
	 * A board specific generic command; false: just ACK it.
	 */
	boolean command(BfbCommand command) {
		return false;
	}

	/**
	 * A board specific control command (id 131); false: just ACK it.
	 */
	boolean control131(int code) {
		return false;
	}

	/**
	 * A board specific message; false: just ACK it.
	 */
	boolean handle(int id, int[] d) {
		return false;
	}

	/**
	 * Telegram of four floats and a flags byte, the form of the BFB sensors and the CMU IO board.
	 */
	static BfbMsgBuilder floats(int id, int extra, float... v) {
		BfbMsgBuilder builder = BfbMsgBuilder.Builder(id, 4 * v.length + extra);
		for (int i = 0; i < v.length; i++) {
			builder.setFloat(4 * i, v[i]);
		}
		return builder;
	}

	/**
	 * JAC0 USB hub (type 22, root of jacHubs) and JAC1 BFB hub (type 23): switch the 5 V, UART and 24 V of their
	 * ports and report each change of the port status (id 20). The JAC1 hub also sends the supercap measurement.
	 */
	static class Hub extends StandInBoard {

		private final int downlinks;
		private volatile int port5V;
		private volatile int uart;
		private final int[] current24V = new int[4];
		private int[] lastStatus;

		Hub(File dir, String name, BfbStandIn.Bus bus, int type, String typeName, String description, String position,
			int downlinks) {
			super(dir, name, bus, type, typeName, description, position.isEmpty() ? null : position, downlinks);
			this.downlinks = downlinks;
			this.telegramId = type == 23 ? 8 : 0;
		}

		@Override
		String defaults() {
			if (type != 23) {
				return "";
			}
			return "# supercap voltage (V), the program writes its flash only from 18 V\nsupercap_V = 20\n"
				+ "supply_V = 24\nsupercap_temperature_C = 25\n# DCO calibrated (yes/no)\ndco_calibrated = yes\n";
		}

		@Override
		int maximumBaudRate() {
			return 23;
		}

		boolean port5V(int port) {
			return (port5V & (1 << port)) != 0;
		}

		boolean uart(int port) {
			return (uart & (1 << port)) != 0;
		}

		private int[] status() {
			int connected = 0;
			int supply24V = 0;
			for (StandInBoard board : BfbStandIn.boards) {
				// a hub senses a device only on a port whose 5 V are on
				if (board.parent == this && board.isPresent() && port5V(board.ports[board.ports.length - 1])) {
					connected |= 1 << board.ports[board.ports.length - 1];
				}
			}
			for (int i = 0; i < 4; i++) {
				if (current24V[i] > 0) {
					supply24V |= 1 << i;
				}
			}
			return new int[] {connected, port5V, supply24V};
		}

		@Override
		synchronized void tick(long now) {
			super.tick(now);
			reportStatus();
		}

		/**
		 * Sends the port status (id 20) if it changed since it was last sent.
		 */
		private synchronized void reportStatus() {
			int[] status = status();
			if (lastStatus == null || !isReachable()) {
				lastStatus = status;
			} else if (!Arrays.equals(status, lastStatus)) {
				lastStatus = status;
				BfbStandIn.log(name + ": port status connected/5V/24V " + Arrays.toString(status));
				send(20, status);
			}
		}

		@Override
		synchronized void reset() {
			super.reset();
			port5V = 0;
			uart = 0;
			Arrays.fill(current24V, 0);
		}

		@Override
		boolean handle(int id, int[] d) {
			switch (id) {
				case 21:
					int[] info = new int[26];
					info[0] = downlinks;
					for (int i = 0; i < 4; i++) {
						info[1 + 2 * i + 1] = 2;   // downlink FIFO 512 bytes
						info[9 + 2 * i + 1] = 2;   // uplink FIFO 512 bytes
						info[17 + i] = 23;         // 921600 baud
						info[22 + i] = 110;        // 2 A per port
					}
					info[21] = type == 22 ? 120 : 0; // JAC0 supplies 3 A itself, JAC1 takes it from JAC0
					send(21, info);
					return true;
				case 22:
					port5V = d[0] & 0x0F;
					uart = (d[0] >> 4) & 0x0F;
					for (int i = 0; i < 4; i++) {
						current24V[i] = d[1 + i];
					}
					ack();
					reportStatus();
					return true;
				case 20:
					send(20, status());
					return true;
				default:
					return false;
			}
		}

		@Override
		boolean command(BfbCommand command) {
			switch (command) {
				case JAC_ALARM_ON:
				case JAC_ALARM_OFF:
					BfbStandIn.log(name + ": alarm relay " + (command == BfbCommand.JAC_ALARM_ON ? "on" : "off"));
					return false;
				case GET_DCO_DIAGNOSTICS:
					// mod, dco, rsel, refo 32768 Hz, dco 16 MHz, calibrated
					send(0x22, 3, 5, 13, 0x00, 0x80, 0x00, 0x24, 0xF4, 0x00, flag("dco_calibrated", true) ? 1 : 0);
					return true;
				case GET_ALLAN_BRADLEY_SENSOR_INFO:
					send(0x23, 0, 0, 0, 0, 0, 0, 0, 0);
					return true;
				default:
					return false;
			}
		}

		@Override
		BfbMessageData telegram() {
			int[] t = new int[17];
			t[0] = (int) number("supercap_V", 20);
			t[1] = (int) number("supply_V", 24);
			t[2] = (int) number("supercap_temperature_C", 25) & 0xFF;
			return new BfbMessageData(8, t);
		}
	}

	/**
	 * BFB sensor (type 16, the LN2 level sensor) and CMU CCA (type 25, compressor cooling water): four floats and
	 * a flags byte (CCA: bit 1 compressor set on, bit 2 compressor on).
	 */
	static class Sensor extends StandInBoard {

		private boolean compressorOn;

		Sensor(File dir, String name, BfbStandIn.Bus bus, int type, String typeName, String description, String position) {
			super(dir, name, bus, type, typeName, description, position, 0);
		}

		@Override
		String defaults() {
			if (type == 25) {
				return "# value0 water flow (l/min), value1 water temperature (K), value2 room temperature (K)\n"
					+ "value0 = 7\nvalue1 = 290\nvalue2 = 295\nvalue3 = 0\nuncalibrated = no\n";
			}
			return "# value0 LN2 level (%)\nvalue0 = 80\nvalue1 = 0\nvalue2 = 0\nvalue3 = 0\nuncalibrated = no\n";
		}

		@Override
		boolean command(BfbCommand command) {
			if (command == BfbCommand.CCA_CMD_COMPRESSOR_ON || command == BfbCommand.CCA_CMD_COMPRESSOR_OFF) {
				compressorOn = command == BfbCommand.CCA_CMD_COMPRESSOR_ON;
				BfbStandIn.log(name + ": compressor " + (compressorOn ? "on" : "off"));
			}
			return false;
		}

		@Override
		BfbMessageData telegram() {
			int flags = (flag("uncalibrated", false) ? 1 : 0) | (compressorOn ? 6 : 0);
			return floats(SpecificBfbSensorNode.MID_INPUT_STATE, 1, number("value0", 0), number("value1", 0), number("value2", 0), number("value3", 0))
				.setByte(16, flags).build().getMessageData();
		}
	}

	/**
	 * CMU IO board (type 24), the BSNL IO board of a CU5: two PT100, the N2 pressure, the BSNL temperature
	 * (diode voltage on the He pressure inputs) and the button.
	 */
	static class CmuIo extends StandInBoard {

		CmuIo(File dir, String name, BfbStandIn.Bus bus, String position) {
			super(dir, name, bus, 24, "cmuio", "BSNL IO board", position, 0);
		}

		@Override
		String defaults() {
			return "pt100_0_K = 295\npt100_1_K = 295\nn2_pressure_mbar = 0\n"
				+ "# BSNL temperature (K), sent as Si410 diode voltage\nbsnl_temperature_K = 295\n"
				+ "button = no\nuncalibrated = no\n";
		}

		@Override
		boolean command(BfbCommand command) {
			if (command == BfbCommand.CMD_BUZZER_ON || command == BfbCommand.CMD_BUZZER_OFF) {
				BfbStandIn.log(name + ": buzzer " + (command == BfbCommand.CMD_BUZZER_ON ? "on" : "off"));
			}
			return false;
		}

		@Override
		boolean handle(int id, int[] d) {
			if (id == 0x80) {
				BfbStandIn.log(name + ": LEDs " + Arrays.toString(d));
			}
			return false;
		}

		@Override
		BfbMessageData telegram() {
			float he = diodeVolt("bsnl_temperature_K", 295, SensorCurve.SI_410);
			int flags = (flag("uncalibrated", false) ? 1 : 0) | (flag("button", false) ? 2 : 0) | 4;
			BfbMsgBuilder builder = floats(SpecificCmuIoNode.MID_INPUT_STATE, 16, number("pt100_0_K", 295), number("pt100_1_K", 295),
				number("n2_pressure_mbar", 0) / 0.01f, he);
			builder.setByte(16, flags).setFloat(20, he).setFloat(24, he).setFloat(28, he);
			return builder.build().getMessageData();
		}
	}
}

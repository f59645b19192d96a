/*
 * Stands in for the BFB boards of a CU5 (JAC hubs, HMIs, BSNL IO board, CCA, LN2 sensor, CU5 IO board):
 * plays them on the serial lines so the program runs unchanged against it. Not part of the product.
 */
package ch.bruker.bfb.standin;

import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the BFB boards on the two root ports of a CU5.
 * <p>
 * Usage: {@code BfbStandIn <dir> <jacHubsTcpPort> <cu5ioTcpPort>}. Each root port listens on the loopback address
 * for the socat that runs while the program has its pty (/dev/ttyUSBn) open; what the boards send while the
 * program has the port closed is lost, as with the USB serial adapter of a unit. One text file per board in
 * {@code <dir>} holds the board's position and the values it reports (reread when changed); the HMIs write their
 * picture to {@code <dir>/<board>.png}. Touches are read from standard input and from {@code <dir>/commands}:
 * {@code touch [board] <cellId>}, {@code tap [board] <x> <y>} (a point of the PNG) and {@code cells [board]} (lists
 * the cells on the screen); board is hmi (default) or mrihmi.
 */
public class BfbStandIn {

	/** All boards of both buses. */
	static final List<StandInBoard> boards = new ArrayList<StandInBoard>();

	/**
	 * Logs a line with a time stamp.
	 */
	static synchronized void log(String text) {
		System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " bfb-standin: " + text);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: BfbStandIn <dir> <jacHubsTcpPort> <cu5ioTcpPort>");
			System.exit(1);
		}
		File dir = new File(args[0]);
		dir.mkdirs();
		Bus jac = new Bus("jacHubs", Integer.parseInt(args[1]));
		Bus cu5io = new Bus("cu5io", Integer.parseInt(args[2]));

		// the tree of a CU5; the positions are the hub ports from the root and can be changed in the board files.
		// The HMIs sit where HardwareAbstraction expects them (ports 0 and 1 of the JAC1 hub); the JAC1 hub has
		// four ports, so the LN2 sensor takes the second port of the JAC0 hub.
		add(new StandInBoard.Hub(dir, "jac0", jac, 22, "jac0hub", "JAC0 USB hub", "", 2));
		add(new StandInBoard.Hub(dir, "jac1", jac, 23, "jac1hub", "JAC1 BFB hub", "0", 4));
		add(new StandInHmi(dir, "hmi", jac, "CU5 HMI", "0/0"));
		add(new StandInHmi(dir, "mrihmi", jac, "MRI HMI", "0/1"));
		add(new StandInBoard.CmuIo(dir, "bsnlio", jac, "0/2"));
		// CCA_TYPE=26 in the environment plays a CCA2 board in place of the CCA (type 25)
		boolean cca2 = "26".equals(System.getenv("CCA_TYPE"));
		add(new StandInBoard.Sensor(dir, "cca", jac, cca2 ? 26 : 25, cca2 ? "cmucca2" : "cmucca", cca2 ? "CMU CCA2" : "CMU CCA", "0/3"));
		add(new StandInBoard.Sensor(dir, "ln2", jac, 16, "ln2sensor", "LN2 level sensor", "1"));
		add(new StandInCu5Io(dir, "cu5io", cu5io));
		for (StandInBoard board : boards) {
			board.linkParent(boards);
		}
		jac.start();
		cu5io.start();
		new CommandReader(new InputStreamReader(System.in), null).start();
		new CommandReader(null, new File(dir, "commands")).start();
		log("boards ready in " + dir + " (jacHubs on port " + args[1] + ", cu5io on port " + args[2] + ")");

		// the boards' clock: telegrams, heartbeats, hub status, watchdogs, file reread
		long lastReread = 0;
		while (true) {
			long now = System.currentTimeMillis();
			if (now - lastReread >= 1000) {
				lastReread = now;
				for (StandInBoard board : boards) {
					board.reread();
				}
			}
			for (StandInBoard board : boards) {
				try {
					board.tick(now);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Thread.sleep(50);
		}
	}

	private static void add(StandInBoard board) {
		boards.add(board);
		board.bus.boards.add(board);
	}

	/**
	 * Handles one line of the command input: touch [board] &lt;cellId&gt;, tap [board] &lt;x&gt; &lt;y&gt;, cells [board].
	 */
	static void command(String line) {
		String[] w = line.trim().split("\\s+");
		if (w[0].isEmpty()) {
			return;
		}
		String name = "hmi";
		int first = 1;
		if (w.length > 1 && !Character.isDigit(w[1].charAt(0))) {
			name = w[1];
			first = 2;
		}
		for (StandInBoard board : boards) {
			if (board.name.equals(name) && board instanceof StandInHmi) {
				StandInHmi hmi = (StandInHmi) board;
				try {
					if (w[0].equals("touch")) {
						hmi.touch(Integer.parseInt(w[first]));
					} else if (w[0].equals("tap")) {
						hmi.tap(Integer.parseInt(w[first]), Integer.parseInt(w[first + 1]));
					} else if (w[0].equals("cells")) {
						hmi.listCells();
					} else {
						log("unknown command '" + line.trim() + "' (touch [board] <cellId> | tap [board] <x> <y> | cells [board])");
					}
				} catch (Exception e) {
					log("bad command '" + line.trim() + "': " + e);
				}
				return;
			}
		}
		log("no HMI named '" + name + "'");
	}

	/**
	 * Reads commands from standard input or, every 200 ms, from a command file (which is emptied after reading).
	 */
	private static class CommandReader extends Thread {

		private final InputStreamReader input;
		private final File file;

		CommandReader(InputStreamReader input, File file) {
			this.input = input;
			this.file = file;
			setDaemon(true);
			setName("BfbStandIn commands");
		}

		@Override
		public void run() {
			try {
				if (input != null) {
					BufferedReader reader = new BufferedReader(input);
					String line;
					while ((line = reader.readLine()) != null) {
						command(line);
					}
					return;
				}
				while (true) {
					if (file.length() > 0) {
						List<String> lines = new ArrayList<String>();
						BufferedReader reader = new BufferedReader(new FileReader(file));
						String line;
						while ((line = reader.readLine()) != null) {
							lines.add(line);
						}
						reader.close();
						new FileOutputStream(file).close();
						for (String l : lines) {
							command(l);
						}
					}
					Thread.sleep(200);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One root port, reached over loopback TCP from the socat that serves the program's pty while it is open.
	 * It splits the received bytes into BFB frames, follows the routing frames (id 16) to the addressed board and
	 * writes the boards' answers, routed the way the hubs do.
	 */
	static class Bus extends Thread {

		final String portName;
		final List<StandInBoard> boards = new ArrayList<StandInBoard>();
		private final ServerSocket server;
		private InputStream in;
		private volatile OutputStream out;
		/** time of the last byte received, for the root board's watchdog */
		volatile long lastReceived = System.currentTimeMillis();

		Bus(String portName, int tcpPort) throws Exception {
			super("BfbStandIn " + portName);
			this.portName = portName;
			this.server = new ServerSocket(tcpPort, 1, InetAddress.getLoopbackAddress());
			setDaemon(true);
		}

		private int readByte() throws Exception {
			int b = in.read();
			if (b < 0) {
				throw new Exception("end of " + portName);
			}
			lastReceived = System.currentTimeMillis();
			return b;
		}

		@Override
		public void run() {
			while (true) {
				try {
					Socket socket = server.accept();
					in = socket.getInputStream();
					out = socket.getOutputStream();
					log(portName + ": port opened by the program");
					receive();
					out = null;
					socket.close();
					log(portName + ": port closed by the program");
				} catch (Exception e) {
					log(portName + ": " + e);
				}
			}
		}

		private void receive() {
			int routing = -1;
			while (true) {
				try {
					int length = readByte();
					byte[] frame = new byte[length + 2];
					frame[0] = (byte) length;
					for (int i = 1; i < frame.length; i++) {
						frame[i] = (byte) readByte();
					}
					if (!BfbMessage.checkChecksum(frame)) {
						log(portName + ": checksum error, frame dropped");
						routing = -1;
						continue;
					}
					BfbMessageData data = new BfbMessage(frame).getMessageData();
					if (routing < 0 && data != null && data.getId() == 16 && length == 2) {
						routing = data.getMessage()[0];
					} else if (routing >= 0) {
						// the payload of a routed message (an empty frame is the keep-alive of a leaf)
						deliver(routing, data);
						routing = -1;
					} else if (data != null) {
						deliver(0, data);
					}
					// a bare empty frame is the watchdog ping of the root device: no answer
				} catch (Exception e) {
					return;
				}
			}
		}

		private void deliver(int routing, BfbMessageData data) {
			for (StandInBoard board : boards) {
				if (board.routing() == routing) {
					if (board.isReachable()) {
						board.receive(data);
					}
					return;
				}
			}
		}

		/**
		 * Sends a message of the given board: a root board's message as it is, a routed board's message behind
		 * the routing frame (id 16) its hub puts in front.
		 */
		synchronized void send(StandInBoard board, BfbMessageData data) {
			write(board, new BfbMessage(data).getCompleteByteArray());
		}

		/**
		 * Acknowledges for the given board: the empty frame from the root, the single frame id 18 with the
		 * routing byte from a routed board.
		 */
		synchronized void ack(StandInBoard board) {
			if (board.ports.length == 0) {
				write(board, new BfbMessage().getCompleteByteArray());
			} else {
				writeBytes(new BfbMessage(new BfbMessageData(18, board.routing())).getCompleteByteArray());
			}
		}

		private void write(StandInBoard board, byte[] frame) {
			if (board.ports.length == 0) {
				writeBytes(frame);
			} else {
				byte[] route = new BfbMessage(new BfbMessageData(16, board.routing())).getCompleteByteArray();
				byte[] both = new byte[route.length + frame.length];
				System.arraycopy(route, 0, both, 0, route.length);
				System.arraycopy(frame, 0, both, route.length, frame.length);
				writeBytes(both);
			}
		}

		private void writeBytes(byte[] bytes) {
			OutputStream o = out;
			if (o == null) {
				return;
			}
			try {
				o.write(bytes);
				o.flush();
			} catch (Exception e) {
				log(portName + ": write failed: " + e);
			}
		}
	}
}

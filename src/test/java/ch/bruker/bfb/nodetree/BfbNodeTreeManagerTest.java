package ch.bruker.bfb.nodetree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5State;
import ch.bruker.cu5.logic.MainController;
import ch.bruker.jac.JacUtil;
import ch.bruker.jac.JacUtil.FirmwareNameSpace;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.logic.JacController;
import ch.bruker.jac.main.JFramework;
import ch.bruker.serial.ComPortHandler;
import ch.bruker.serial.SerialConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The BFB node tree, the automatic firmware download and the HMI (one test each), with the boards of
 * stubs/bfb-standin.sh on the serial lines and the CU5 wiring JFramework starts in SERVER mode (without the network
 * servers). The stand-in runs on its own ttys, TCP ports and folder; the program finds the ttys through the fixed
 * /dev/serial/by-id names, which a stand-in started by hand gets back afterwards.
 */
public class BfbNodeTreeManagerTest {

	private static final String JAC_TTY = "/dev/ttyUSB216";
	private static final String CU5IO_TTY = "/dev/ttyUSB217";
	private static final File BY_ID = new File("/dev/serial/by-id");
	private static final File FIRMWARE_DIR = new File(JacUtil.JAC_SUBSYSTEM_FIRMWARE_FLASH_PATH);
	private static final String NEW_FIRMWARE_DATE = "300101";

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static Process standIn;
	private static final StringBuffer standInLog = new StringBuffer();
	/** "type firmware" of each node added or removed, read on the node tree's event thread as JacController does */
	private static final List<String> added = new CopyOnWriteArrayList<String>();
	private static final List<String> removed = new CopyOnWriteArrayList<String>();
	private static final Map<String, Path> savedLinks = new HashMap<String, Path>();
	private static final Set<String> firmwareBefore = new HashSet<String>();
	private static boolean firmwareDirExisted;
	private static boolean byIdExisted;
	private static FirmwareNameSpace savedNameSpace;
	private static Configuration config;
	private static BfbNodeTreeManager nodeTreeManager;
	private static JacController jacController;

	@BeforeClass
	public static void startStandInAndProgram() throws Exception {
		firmwareDirExisted = FIRMWARE_DIR.isDirectory();
		if (firmwareDirExisted) {
			firmwareBefore.addAll(Arrays.asList(FIRMWARE_DIR.list()));
		}
		byIdExisted = BY_ID.isDirectory();
		if (byIdExisted) {
			for (File link : BY_ID.listFiles()) {
				savedLinks.put(link.getName(), Files.readSymbolicLink(link.toPath()));
			}
		}

		ProcessBuilder builder = new ProcessBuilder("bash", "stubs/bfb-standin.sh", System.getProperty("java.class.path"),
				folder.getRoot().getPath()).redirectErrorStream(true);
		builder.environment().put("JAC_TTY", JAC_TTY);
		builder.environment().put("CU5IO_TTY", CU5IO_TTY);
		builder.environment().put("JAC_TCP", "45216");
		builder.environment().put("CU5IO_TCP", "45217");
		standIn = builder.start();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(standIn.getInputStream()))) {
				for (String line; (line = in.readLine()) != null;) {
					standInLog.append(line).append('\n');
				}
			} catch (Exception e) {
				// the stand-in has ended
			}
		});
		reader.setDaemon(true);
		reader.start();
		await("the stand-in to start", 20000, () -> standInLog.indexOf("boards ready") >= 0
				&& new File(JAC_TTY).exists() && new File(CU5IO_TTY).exists());

		assertFalse("the built-in board simulation is on (" + JacUtil.JAC_RAM_TEMP_PATH + "debug_simbfb)",
				JFramework.HAS_SIMULATED_BFB_DEVICES_FROM_READER);
		// as Cu5Main and JFramework.startup(SERVER) do, without the web, CORBA, SOAP and RPC servers
		savedNameSpace = MainController.firmwareNameSpace;
		MainController.firmwareNameSpace = FirmwareNameSpace.CU5;
		JacUtil.createPaths();
		SerialConnection.install();
		config = new Configuration();
		nodeTreeManager = new BfbNodeTreeManager(config);
		nodeTreeManager.registerListener((event, node) -> (event == BfbNodeTreeEventHandlerIfc.NodeTreeEvent.EVENT_NODE_ADDED
				? added : removed).add(node.getDeviceTypeInt() + " " + node.getFirmwareVersion()));
		// the factory data of a CU5 (as cu5.sh installs it) while the controllers are built
		File bisFile = new File(JacUtil.JAC_PARAM_FLASH_PATH + "APPLICATION_BIS");
		byte[] savedBis = bisFile.exists() ? Files.readAllBytes(bisFile.toPath()) : null;
		try {
			Files.copy(new File("dist/APPLICATION_BIS").toPath(), bisFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			jacController = new JacController(config, nodeTreeManager, MainController.class.getName());
		} finally {
			if (savedBis == null) {
				bisFile.delete();
			} else {
				Files.write(bisFile.toPath(), savedBis);
			}
		}
		// not config.loadPersistentParameterValues() (its IP address checks need the jar's Add-Exports of sun.net.util)
		// nor config.parameterSetChanged() (it starts the parameter logger, which would outlive this class)
		jacController.startUp(config);
		nodeTreeManager.initRootDevice(ComPortHandler.jacHubs);
		nodeTreeManager.initRootDevice(ComPortHandler.cu5io);
	}

	@AfterClass
	public static void stopProgramAndStandIn() throws Exception {
		// the stand-in first: while the program holds the ports, no socat loop starts a new socat
		if (standIn != null) {
			standIn.destroy(); // the script stops its socat loops and the stand-in and removes its links
			if (!standIn.waitFor(10, TimeUnit.SECONDS)) {
				standIn.destroyForcibly();
			}
		}
		if (jacController != null) {
			jacController.shutDown();
		}
		if (nodeTreeManager != null) {
			nodeTreeManager.stopAndShutdown();
		}
		for (Map.Entry<String, Path> link : savedLinks.entrySet()) {
			Path path = new File(BY_ID, link.getKey()).toPath();
			Files.deleteIfExists(path);
			Files.createSymbolicLink(path, link.getValue());
		}
		if (!byIdExisted) {
			BY_ID.delete();
			BY_ID.getParentFile().delete();
		}
		File[] firmwareFiles = FIRMWARE_DIR.listFiles();
		for (File file : firmwareFiles == null ? new File[0] : firmwareFiles) {
			if (!firmwareBefore.contains(file.getName())) {
				file.delete();
			}
		}
		if (!firmwareDirExisted) {
			FIRMWARE_DIR.delete();
		}
		if (savedNameSpace != null) {
			MainController.firmwareNameSpace = savedNameSpace;
		}
	}

	@Test
	public void treeInitialisesTheBoardsAndACu5IoValueReachesItsParameter() throws Exception {
		Set<Integer> boardTypes = new TreeSet<Integer>(Arrays.asList(16, 21, 22, 23, 24, 25, 70)); // LN2 ... CU5 IO
		await("the boards", 30000, () -> addedTypes().containsAll(boardTypes));
		assertEquals(boardTypes, addedTypes());

		setBoardValue("cu5io", "io_board_temperature_K", "311.5");

		FloatParameter boardTemperature = (FloatParameter) config.getParameter("CU5_CU5IO_BOARD_TEMPERATURE");
		await("the CU5 IO board temperature", 10000, () -> Math.abs(boardTemperature.getValue() - 311.5f) < 0.01f);
	}

	@Test
	public void newerFirmwareFileIsDownloadedAndTheBoardReportsItsVersion() throws Exception {
		await("the LN2 sensor", 30000, () -> addedTypes().contains(16));
		File firmware = new File(FIRMWARE_DIR, "ln2sensor_firmware_" + NEW_FIRMWARE_DATE + ".bin");
		try {
			Files.write(firmware.toPath(), intelHex("BFB stand-in firmware ln2sensor " + NEW_FIRMWARE_DATE + " ").getBytes());

			// re-plugged: the program checks the firmware when it initialises the board
			setBoardValue("ln2", "present", "no");
			await("the LN2 sensor removed", 10000, () -> removed.stream().anyMatch(n -> n.startsWith("16 ")));
			setBoardValue("ln2", "present", "yes");

			await("the LN2 sensor with the new firmware", 30000, () -> added.contains("16 1.00 " + NEW_FIRMWARE_DATE));
		} finally {
			firmware.delete();
		}
	}

	@Test
	public void hmiTouchOnCooldownReachesTheFsmCommand() throws Exception {
		await("the CU5 IO board", 30000, () -> addedTypes().contains(70));
		int clicked = 0;
		long deadline = System.currentTimeMillis() + 30000;
		while (standInLog.indexOf("bfb-standin: hmi: button", clicked) < 0 && System.currentTimeMillis() < deadline) {
			clicked = standInLog.length();
			command("tap 20 40"); // the COOLDOWN button on the Home tab, once the program shows it
			Thread.sleep(500);
		}
		assertTrue("no button at 20,40 on the HMI", standInLog.indexOf("bfb-standin: hmi: button", clicked) >= 0);

		EnumParameter state = (EnumParameter) config.getParameter("CU5_FSM_STATE");
		await("a cooldown state", 20000, () -> state.getValue() == Cu5State.RECOOL.value
				|| state.getValue() == Cu5State.PREPARE_COOLDOWN.value);
	}

	private static Set<Integer> addedTypes() {
		Set<Integer> types = new TreeSet<Integer>();
		for (String node : added) {
			types.add(Integer.valueOf(node.split(" ")[0]));
		}
		return types;
	}

	/** Sets one key = value line of a board file of the stand-in (reread within a second). */
	private static void setBoardValue(String board, String key, String value) throws Exception {
		Path file = new File(folder.getRoot(), board + ".txt").toPath();
		String text = new String(Files.readAllBytes(file)).replaceAll("(?m)^" + key + " = .*$", key + " = " + value);
		Files.write(file, text.getBytes());
	}

	private static void command(String line) throws Exception {
		OutputStream stdin = standIn.getOutputStream();
		stdin.write((line + "\n").getBytes());
		stdin.flush();
	}

	/** An Intel-HEX image of 80 records of 16 bytes of the text, as bfb-standin.sh writes its firmware files. */
	private static String intelHex(String text) {
		StringBuilder hex = new StringBuilder();
		for (int address = 0; address < 80 * 16; address += 16) {
			int sum = 16 + (address >> 8) + (address & 0xFF);
			hex.append(String.format(":10%04X00", address));
			for (int i = 0; i < 16; i++) {
				char c = text.charAt((address + i) % text.length());
				hex.append(String.format("%02X", (int) c));
				sum += c;
			}
			hex.append(String.format("%02X\r\n", (256 - sum % 256) % 256));
		}
		return hex.append(":00000001FF\r\n").toString();
	}

	private static void await(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			Thread.sleep(50);
		}
	}
}

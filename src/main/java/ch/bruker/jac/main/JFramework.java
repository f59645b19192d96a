/*
 * Starts and stops the application in a mode picked from the command line, and keeps every
 * long-lived part in static fields. main parses keyword/value arguments into the port fields and a
 * controller class name, then calls startup. In local and server mode, startup builds one
 * Configuration that is shared by the node tree manager, the controller and the periodic check;
 * server mode also starts the web, CORBA, SOAP and RPC servers. In client mode it connects the RPC
 * client to an address read from the client jar. shutdown tears these parts down, and the running
 * flag keeps startup from building them twice.
 */
package ch.bruker.jac.main;

import ch.bruker.bfb.nodetree.BfbNodeTreeEventHandlerDelegate;
import ch.bruker.bfb.nodetree.BfbNodeTreeEventHandlerIfc;
import ch.bruker.bfb.nodetree.BfbNodeTreeManager;
import ch.bruker.bfb.nodetree.BfbNodeTreeManagerDelegate;
import ch.bruker.bfb.nodetree.BfbNodeTreeManagerIfc;
import ch.bruker.debug.gui.GUIMain;
import ch.bruker.jac.JacUtil;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.logic.ApplicationSupervision;
import ch.bruker.jac.logic.JacController;
import ch.bruker.jac.logic.PeriodicalCheck;
import ch.bruker.jac.server.corba.CorbaServer;
import ch.bruker.jac.server.soap.SoapServer;
import ch.bruker.jac.server.web.WebServer;
import ch.bruker.serial.AbstractComportDevice;
import ch.bruker.serial.ComPortHandler;
import ch.bruker.serial.FixComPortDevice;
import ch.bruker.serial.SerialConnection;
import ch.bruker.util.BUtil;
import ch.bruker.util.rpc.RPCClient;
import ch.bruker.util.rpc.RPCServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class JFramework {

	/**
	 * Command-line keywords; in main each one takes the following argument as its value.
	 */
	public static final String MAINCONTROLLER_CLASS_ARGUMENT = "MainController";
	public static final String CORBA_PORT_ARGUMENT = "CorbaPort";
	public static final String WEBSERVER_PORT_ARGUMENT = "WebServerPort";

	/**
	 * main selects LOCAL or SERVER from the words "local" and "server", and CLIENT_APPLICATION
	 * when there are no arguments; it never selects CLIENT_APPLET.
	 */
	public static enum ApplicationMode {
		LOCAL, // java -jar JFramework.jar local
		SERVER, // java -jar JFramework.jar server
		CLIENT_APPLET,
		CLIENT_APPLICATION,
	};

	/**
	 * Recomputes every name-derived static, and the order matters: the flash path is set before
	 * JAR_FILE is built, and JAR_FILE is set before the version is read from it. For example, the
	 * name "Foo" gives CLIENT_JAR_FILENAME "FooClient.jar".
	 */
	public static void setProgramName(final String name, final String path) {
		PROGRAM_NAME = name;
		PROGRAM_PATH = path;
		// A null or empty path leaves the flash path as it was.
		if ((path != null) && !path.isEmpty()) {
			JacUtil.setFlashPath(PROGRAM_PATH);
		}
		JAR_FILE = new File(JacUtil.JAC_JAR_FLASH_PATH + PROGRAM_NAME + ".jar");
		CLIENT_JAR_FILENAME = PROGRAM_NAME + "Client.jar";
		PROGRAM_VERSION = getJarModifiedDate();
	}

	public static String PROGRAM_NAME = "JFramework";
	public static String PROGRAM_PATH = "distribution/jac-jac/";
	/**
	 * Built once at class load from the defaults; setProgramName replaces it.
	 */
	public static File JAR_FILE = new File(JacUtil.JAC_JAR_FLASH_PATH + PROGRAM_NAME + ".jar");

	public static String CLIENT_JAR_FILENAME = PROGRAM_NAME + "Client.jar";
	public static final String SERVER_NAME = "JacServer";
	public static final String CORBA_SERVER_NAME = "JacController";
	/**
	 * setProgramName overwrites this with the jar's formatted modification time.
	 */
	public static String PROGRAM_VERSION = "0.0.0";

	/**
	 * File.lastModified returns 0 for a missing file, so a missing jar still yields a formatted
	 * time. "0.1.0" is used only when the formatting call throws.
	 */
	private static String getJarModifiedDate() {
		String version;
		try {
			version = BUtil.getFormattedTime(JAR_FILE.lastModified());
		} catch (final Exception e) {
			version = "0.1.0";
		}
		return version;
	}

	public static final boolean HAS_SIMULATED_PARAMETERS = false;
	public static final boolean HAS_SIMULATED_PARAMETERS_FROM_READER = false;
	public static final boolean HAS_SIMULATED_PARAMETERS_FROM_SERIES_READER = false;

	/**
	 * Evaluated once at class load from the presence of a marker file. In server mode with CU5
	 * firmware, it stops the cu5io root device from being added.
	 */
	public static final boolean HAS_SIMULATED_BFB_DEVICES_FROM_READER = new File(JacUtil.JAC_RAM_TEMP_PATH + "debug_simbfb").exists();

	public static final boolean IS_HEAPDUMPING_ENABLED = false;
	/**
	 * Value is in seconds: 24 * 60 * 60 = 86400.
	 */
	public static final long HEAPDUMPING_INTERVAL = 24 * 60 * 60; // 24h

	private static ApplicationMode applicationMode = ApplicationMode.CLIENT_APPLICATION;

	/**
	 * Set true only at the end of startup and false only at the end of shutdown; while it is true,
	 * startup just brings the GUI to the front.
	 */
	private static boolean running = false;
	private static JacController jacController;
	private static BfbNodeTreeManagerIfc nodeTreeManager;
	private static PeriodicalCheck periodicalCheck;
	private static BfbNodeTreeEventHandlerIfc debugGuiNodeTreeEventHandler;

	/**
	 * Space-separated candidate server addresses; the client tries each one in turn.
	 */
	protected static String serverAddress;
	/**
	 * The same port is used by the RPC server and the RPC client; no argument changes it.
	 */
	private static int rpcPortNumber = 8080;
	/**
	 * Kept as text and replaced as-is by the CorbaPort argument, without parsing.
	 */
	private static String corbaPortNumber = "5500";

	public static String getCorbaPort() {
		return corbaPortNumber;
	}

	/**
	 * The default depends on the platform; the WebServerPort argument goes through
	 * Integer.parseInt, so a non-numeric value throws out of main.
	 */
	private static int webServerPortNumber = (BUtil.isWindows ? 80 : 1980);

	public static int getWebServerPort() {
		return webServerPortNumber;
	}

	/**
	 * Created at class load in every mode; only server mode starts them, but shutdown calls
	 * shutdown on each one regardless of mode.
	 */
	private static WebServer webServer = new WebServer();
	private static CorbaServer corbaServer = new CorbaServer();
	private static SoapServer soapServer = new SoapServer();

	public final static RPCClient rpcClient = new RPCClient();
	public final static RPCServer rpcServer = new RPCServer();

	// **********************************************************************

	public static void main(final String argumentList[])
	{
		// Derives the flash path, jar file and version from the defaults before startup prints the
		// version.
		setProgramName(PROGRAM_NAME, PROGRAM_PATH);

		// scan for arguments
		if ((argumentList.length == 0) || argumentList[0].equals(MAINCONTROLLER_CLASS_ARGUMENT)) {
			startup(ApplicationMode.CLIENT_APPLICATION, null);

		} else { // arguments given
			// The first argument is the mode word and the rest are keyword/value pairs. For
			// example, "server CorbaPort 5600 MainController a.B" sets the CORBA port to "5600"
			// and the controller class to "a.B", then starts SERVER. Unknown words are skipped.
			final String applicationMode = argumentList[0];
			String mainControllerClass = null;
			for (int i = 1; i < argumentList.length; i++) {
				if (argumentList[i].equals(MAINCONTROLLER_CLASS_ARGUMENT)) {
					// The pre-increment consumes the value, so the loop does not read it as a
					// keyword.
					mainControllerClass = argumentList[++i];
				} else if (argumentList[i].equals(CORBA_PORT_ARGUMENT)) {
					corbaPortNumber = argumentList[++i];
				} else if (argumentList[i].equals(WEBSERVER_PORT_ARGUMENT)) {
					webServerPortNumber = Integer.parseInt(argumentList[++i]);
				}
			}

			if (applicationMode.equals("server")) {
				startup(ApplicationMode.SERVER, mainControllerClass);
			} else if(applicationMode.equals("local")) {
				startup(ApplicationMode.LOCAL, mainControllerClass);
			} else {
				// Any other mode word prints usage and starts nothing.
				printHelp();
			}
		}
	}

	// **********************************************************************

	private static void printHelp() {
		BUtil.println();
		BUtil.println("Usage of " + PROGRAM_NAME);
		// The underline is the name's length plus 9, which is the length of "Usage of ".
		for (int i = 0; i < (PROGRAM_NAME.length() + 9); i++) {
			BUtil.print("-");
		}
		BUtil.println();
		BUtil.println("Local application with logic and GUI:");
		// Under the default name the usage lines omit the controller class argument.
		if (PROGRAM_NAME == "JFramework") {
			BUtil.println(" > java " + PROGRAM_NAME + " local");
		} else {
			BUtil.println(" > java " + PROGRAM_NAME + " local maincotrollerclass");
		}
		BUtil.println();
		BUtil.println("Local application with logic, providing web service:");
		if (PROGRAM_NAME == "JFramework") {
			BUtil.println(" > java " + PROGRAM_NAME + " server");
		} else {
			BUtil.println(" > java " + PROGRAM_NAME + " server maincotrollerclass");
		}
		BUtil.println();
		BUtil.println("Remote application with GUI, using web service:");
		BUtil.println(" > java " + PROGRAM_NAME);
		BUtil.println();
	}

	// **********************************************************************

	protected static void startup(final ApplicationMode applicationMode, final String mainControllerClass)
	{
		if (running) {
			BUtil.println("already running");
			GUIMain.bringMainFrameToFront();

		} else {
			// The calling thread is registered with supervision before any mode-specific setup.
			ApplicationSupervision.registerThread(Thread.currentThread());

			BUtil.println(PROGRAM_NAME + " " + PROGRAM_VERSION);

			JFramework.applicationMode = applicationMode;

			if (applicationMode == ApplicationMode.LOCAL) {
				BUtil.println("starting as local application");
				// Paths and the serial layer are prepared before the configuration and devices are
				// created.
				JacUtil.createPaths();
				SerialConnection.install();

				GUIMain.startup();

				final Configuration configuration = new Configuration();
				nodeTreeManager = new BfbNodeTreeManager(configuration);
				jacController = new JacController(configuration, nodeTreeManager, mainControllerClass);
				periodicalCheck = new PeriodicalCheck(configuration, jacController, null);

				// Persistent values are loaded only after the manager, controller and check have
				// all been built on the same configuration.
				configuration.loadPersistentParameterValues();

				GUIMain.setBfbNodeTreeManager(nodeTreeManager);
				GUIMain.mainFrame.initialize();

				// The GUI handler listens directly to the in-process manager; server mode forwards
				// events through an RPC delegate instead.
				nodeTreeManager.registerListener(GUIMain.mainFrame.getMainPanel().getDebugGuiNodeTreeEventHandler());
				jacController.startUp(configuration);
				periodicalCheck.configureDeviceAdvertiser(jacController.getFirmwareNameSpace());
				// The parameter-set change is signalled last, after the controller has started and
				// the advertiser has been configured.
				configuration.parameterSetChanged();

			} else if (applicationMode == ApplicationMode.SERVER) {
				BUtil.println("starting as server");
				JacUtil.createPaths();
				SerialConnection.install();

				final Configuration configuration = new Configuration();
				// The address feeds the periodic check and every server. If it is null, no server
				// starts and the controller is built but never started.
				final InetAddress address = getOwnIPAddress();

				nodeTreeManager = new BfbNodeTreeManager(configuration);
				jacController = new JacController(configuration, nodeTreeManager, mainControllerClass);
				periodicalCheck = new PeriodicalCheck(configuration, jacController, address);

				// The supervision thread runs before parameters load and is handed to the web
				// server.
				final ApplicationSupervision applicationSupervision = new ApplicationSupervision();
				applicationSupervision.start();

				configuration.loadPersistentParameterValues();

				try {
					if (address != null) {
						BUtil.println("starting web server");
						webServer.startup(address, configuration, applicationSupervision, jacController.getHttpProxyDevices());

						BUtil.println("initializing corba server");
						corbaServer.initialize(address, configuration);
						soapServer.initialize(configuration);

						BUtil.println("starting RPC server");
						rpcServer.startup(address, rpcPortNumber);
						rpcServer.registerService(nodeTreeManager);
						// Wraps the RPC server so node tree events reach remote clients, which
						// register their GUI handler on rpcClient.
						debugGuiNodeTreeEventHandler = new BfbNodeTreeEventHandlerDelegate(rpcServer);
						nodeTreeManager.registerListener(debugGuiNodeTreeEventHandler);

						jacController.startUp(configuration);
						periodicalCheck.configureDeviceAdvertiser(jacController.getFirmwareNameSpace());
						configuration.parameterSetChanged();

						// Windows uses the fixed port COM12. Other platforms use the autodetected
						// hubs, plus cu5io when the firmware is CU5 and the simulation marker is
						// absent.
						if (BUtil.isWindows) {
							final AbstractComportDevice device = new FixComPortDevice("COM12");
							nodeTreeManager.initRootDevice(device);
						} else {
							// autodetect Jac hub
							nodeTreeManager.initRootDevice(ComPortHandler.jacHubs);
							if (jacController.getFirmwareNameSpace().equals(JacUtil.FirmwareNameSpace.CU5)
									&& !JFramework.HAS_SIMULATED_BFB_DEVICES_FROM_READER) {
								nodeTreeManager.initRootDevice(ComPortHandler.cu5io);
							}
						}

						// SOAP is served on the web server's HTTP server, so this must follow
						// webServer.startup; CORBA runs last.
						soapServer.run(webServer.getHttpServer());
						corbaServer.run();

					} else {
						BUtil.println("no network found to start servers");
					}

				}
				catch (final Exception e) {
					e.printStackTrace();
				}

			} else if ((applicationMode == ApplicationMode.CLIENT_APPLET) || (applicationMode == ApplicationMode.CLIENT_APPLICATION))
			{
				// Applet mode reads no address, so it connects only if serverAddress was already
				// set.
				if (applicationMode == ApplicationMode.CLIENT_APPLET) {
					BUtil.println("starting as client applet");
				} else {
					BUtil.println("starting as client application");
					try {
						// extractLineFromClientFile catches its own errors and returns null, which
						// leaves serverAddress null.
						serverAddress = extractLineFromClientFile("serveraddress.txt");
						BUtil.println("Potential server addresses: " + serverAddress);
					}
					catch (final Exception ignored) {
					}
				}

				// Stays null when no connection is made, and the GUI then gets a null manager.
				BfbNodeTreeManagerIfc bfbNodeTreeManager = null;

				GUIMain.startup();

				boolean connected = false;
				if (serverAddress != null) {
					try {
						// Addresses are tried in order and the loop stops at the first successful
						// connect. With "a b", b is tried only if a fails.
						for (final String address : serverAddress.split(" ")) {
							BUtil.println("trying to connect to remote machine " + address + " ...");
							try {
								rpcClient.connect(address, rpcPortNumber);
								connected = true;
								break;
							} catch (final Exception e) {
								BUtil.println("connecting to remote machine " + address + " failed.");
							}
						}
						if (connected) {
							BUtil.println("connecting to remote machine succeeded.");
							// The delegate carries manager calls over the RPC client.
							bfbNodeTreeManager = new BfbNodeTreeManagerDelegate(rpcClient);
							rpcClient.registerEventHandler(GUIMain.mainFrame.getMainPanel().getDebugGuiNodeTreeEventHandler());
						} else {
							BUtil.println("No connection to remote machine could be established");
						}
					} catch (final Exception e) {
						e.printStackTrace();
					}
				} else {
					BUtil.println("cannot connect to remote machine, server address unknown");
				}

				GUIMain.setBfbNodeTreeManager(bfbNodeTreeManager);
				GUIMain.mainFrame.initialize();
			}

			// Set in every branch, even when the connection or server startup failed.
			running = true;
		}
	}

	// **********************************************************************

	private static InetAddress getOwnIPAddress()
	{
		// Collects non-loopback, non-link-local IPv4 addresses: first from eth0, then from eth1
		// only if eth0 gave none, then from the interface of the local host name. It returns the
		// first address found, or null.
		final Vector<InetAddress> addressList = new Vector<InetAddress>();

		try {
			NetworkInterface intf = NetworkInterface.getByName("eth0");
			Enumeration<InetAddress> addresses;
			if (intf != null) {
				addresses = intf.getInetAddresses();
				while (addresses.hasMoreElements()) {
					final InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && !address.isLinkLocalAddress() && (address instanceof Inet4Address)) {
						addressList.add(address);
					}
				}
				// Addresses that belong to sub-interfaces are removed, leaving only the
				// interface's own addresses.
				for (final NetworkInterface ifc : Collections.list(intf.getSubInterfaces())) {
					addressList.removeAll(Collections.list(ifc.getInetAddresses()));
				}
			}

			intf = NetworkInterface.getByName("eth1"); // use second network connector
			if (addressList.isEmpty() && (intf != null)) {
				addresses = intf.getInetAddresses();
				while (addresses.hasMoreElements()) {
					final InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && !address.isLinkLocalAddress() && (address instanceof Inet4Address)) {
						addressList.add(address);
					}
				}

				for (final NetworkInterface ifc : Collections.list(intf.getSubInterfaces())) {
					addressList.removeAll(Collections.list(ifc.getInetAddresses()));
				}
			}

			if (addressList.isEmpty()) {
				intf = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
				addresses = intf.getInetAddresses();

				BUtil.println("JFramework.getOwnIPAddress(): using interface " + intf.getName());

				while (addresses.hasMoreElements()) {
					final InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && !address.isLinkLocalAddress() && (address instanceof Inet4Address)) {
						addressList.add(address);
					}
				}
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}

		return addressList.isEmpty() ? null : addressList.get(0);
	}

	// **********************************************************************

	public static ApplicationMode getApplicationMode()
	{
		return applicationMode;
	}

	// **********************************************************************

	public static void shutdownLater()
	{
		// Returns at once; shutdown runs about one second later on a new thread, and an
		// interrupted sleep is ignored.
		final Thread shutdownThread = new Thread() {
			@Override
			public void run() {
				try {
					sleep(1000);
				} catch (final Exception e) {
				}
				shutdown();
			}
		};
		shutdownThread.start();
	}

	// **********************************************************************

	public static void shutdown()
	{
		BUtil.println("shutting down");
		try {
			// Supervision is told first, then the GUI, check, controller and manager stop, and
			// then the servers and client. Completion is reported last. The null checks cover
			// modes in which these objects were never built.
			ApplicationSupervision.shutdownRequested();

			if (GUIMain.isRunning()) {
				BUtil.println("shutting down GUI");
				GUIMain.shutdown();
			}

			if (periodicalCheck != null) {
				periodicalCheck.shutdown();
			}

			if (jacController != null) {
				jacController.shutDown();
			}

			if (nodeTreeManager != null) {
				nodeTreeManager.stopAndShutdown();
			}

			corbaServer.shutdown();
			soapServer.shutdown();
			rpcServer.shutdown();
			webServer.shutdown();

			rpcClient.disconnect();

			if (periodicalCheck != null) {
				periodicalCheck.shutdownComplete();
			}
		}
		catch (final Exception e) { // on any error, terminate the process
			// Any exception ends the process with status 0, so the lines after this block are not
			// reached.
			System.exit(0);
		}

		running = false;
		BUtil.println("shutdown done");
	}

	// **********************************************************************

	public static void installFile(final String sourceFilename, final String targetFilename) throws Exception {
		final File targetFile = new File(targetFilename);
		// An existing target is never overwritten.
		if (targetFile.exists()) {
			return;
		}

		BUtil.println("installing file '" + targetFilename + "'");

		// Reads from JAR_FILE, so setProgramName must have run first.
		final ZipFile file = new ZipFile(JAR_FILE);
		final ZipEntry entry = file.getEntry(sourceFilename);

		if (entry != null) {
			final InputStream inStream = file.getInputStream(entry);
			final FileOutputStream outStream = new FileOutputStream(targetFile);
			try {
				// The buffer is sized to the entry's declared size, filled one byte at a time,
				// then written in a single call.
				final int length = (int) entry.getSize();
				final byte[] data = new byte[length];
				int b, count = 0;
				while ((b = inStream.read()) != -1) {
					data[count++] = (byte) b;
				}
				outStream.write(data);
				BUtil.println("file '" + targetFilename + "' installed");
			} finally {
				BUtil.closeIgnoringExceptions(inStream);
				BUtil.closeIgnoringExceptions(outStream);
			}

		} else {
			// A missing entry throws before the target file is created.
			throw new Exception("file not found: " + sourceFilename);
		}
	}

	/**
	 * Returns the first line of an entry in the client jar, opened by relative name from the
	 * working directory. It returns null if the jar or entry is missing or the entry is empty, and
	 * prints errors instead of throwing them.
	 */
	public static String extractLineFromClientFile(final String sourceFilename)
	{
		String line = null;
		InputStream inStream = null;
		BufferedReader bfbreader = null;

		BUtil.println("extracting file '" + sourceFilename + "'");

		try {
			final ZipFile file = new ZipFile(CLIENT_JAR_FILENAME);
			final ZipEntry entry = file.getEntry(sourceFilename);

			if (entry != null) {
				inStream = file.getInputStream(entry);
				bfbreader = new BufferedReader(new InputStreamReader(inStream));
				line = bfbreader.readLine();

			} else {
				// Thrown only to reach the catch below, so the caller gets null.
				throw new Exception("file not found: " + sourceFilename);
			}
		}

		catch (final Exception e) {
			e.printStackTrace();
		} finally {
			BUtil.closeIgnoringExceptions(inStream);
			BUtil.closeIgnoringExceptions(bfbreader);
		}

		return line;
	}

}

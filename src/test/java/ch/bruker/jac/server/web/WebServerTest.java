package ch.bruker.jac.server.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.bruker.bfb.nodetree.BfbNodeTreeManagerIfc;
import ch.bruker.jac.JacUtil;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.logic.ApplicationSupervision;
import ch.bruker.jac.logic.JacController;
import ch.bruker.jac.main.JFramework;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The service web server on 127.0.0.1, started as JFramework starts it, on a unit with the factory APPLICATION_BIS
 * (dist/APPLICATION_BIS, installed by cu5.sh): its pages and the application command sent from debug.html.
 */
public class WebServerTest {

	private static final File BIS_FILE = new File(JacUtil.JAC_PARAM_FLASH_PATH + "APPLICATION_BIS");
	private static final File SUM_FILE = new File(BIS_FILE.getPath() + ".sha256");
	private static final File COMMAND_DIR = new File(JacUtil.JAC_CMD_APP_TO_OS_RAM_TEMP_PATH);

	private static byte[] savedBis;
	private static byte[] savedSum;
	private static WebServer webServer;

	@BeforeClass
	public static void installBisAndStartServer() throws Exception {
		JacUtil.createPaths();
		savedBis = BIS_FILE.exists() ? Files.readAllBytes(BIS_FILE.toPath()) : null;
		savedSum = SUM_FILE.exists() ? Files.readAllBytes(SUM_FILE.toPath()) : null;
		byte[] bis = Files.readAllBytes(new File("dist/APPLICATION_BIS").toPath());
		Files.write(BIS_FILE.toPath(), bis);
		StringBuilder sum = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(bis)) {
			sum.append(String.format("%02x", b));
		}
		Files.write(SUM_FILE.toPath(), (sum + "  " + BIS_FILE.getAbsolutePath() + "\n").getBytes());

		// as JFramework's server mode, without boards (no node tree) and without a main controller
		Configuration configuration = new Configuration();
		BfbNodeTreeManagerIfc nodeTree = (BfbNodeTreeManagerIfc) Proxy.newProxyInstance(WebServerTest.class.getClassLoader(),
				new Class<?>[] { BfbNodeTreeManagerIfc.class }, (proxy, method, args) -> null);
		JacController jacController = new JacController(configuration, nodeTree, null);
		webServer = new WebServer();
		webServer.startup(InetAddress.getByName("127.0.0.1"), configuration, new ApplicationSupervision(), jacController.getHttpProxyDevices());
	}

	@AfterClass
	public static void stopServerAndRestoreBis() throws Exception {
		webServer.shutdown();
		restore(BIS_FILE, savedBis);
		restore(SUM_FILE, savedSum);
	}

	@Test
	public void pagesNameTheUnitAndUnknownPageIsNotFound() throws Exception {
		HttpURLConnection index = open("index.html");
		assertEquals(200, index.getResponseCode());
		assertTrue(read(index.getInputStream()).contains("<h1 align=\"center\">Bruker Jac CU5 Service Web</h1>"));

		String deviceId = read(open("BrukerDeviceId.xml").getInputStream());
		assertTrue(deviceId, deviceId.contains("<Name>cu5-cooling-unit - CU5 CryoProbe Cooling Unit Z130000/00001</Name>"));

		assertEquals(404, open("no_such_page.html").getResponseCode());
	}

	@Test
	public void debugPagePostWritesOnlyAKnownApplicationCommand() throws Exception {
		File commandFile = new File(COMMAND_DIR, "restart_usb_polling");
		boolean existed = commandFile.exists();
		try {
			assertEquals(200, open("debug.html").getResponseCode()); // the form first, as a browser opens it (before that a POST gets no answer)
			commandFile.delete();
			String[] before = COMMAND_DIR.list();
			assertEquals("HTTP/1.1 200 OK", post("debug.html", "system_app_command=no_such_command"));
			String[] after = COMMAND_DIR.list();
			Arrays.sort(before);
			Arrays.sort(after);
			assertArrayEquals(before, after);

			assertEquals("HTTP/1.1 200 OK", post("debug.html", "system_app_command=restart_usb_polling"));
			assertTrue(commandFile.exists());
		} finally {
			if (!existed) {
				commandFile.delete();
			}
		}
	}

	@Test
	public void jarUploadWithoutAServiceLoginIsRefusedAndWritesNoJar() throws Exception {
		File jar = new File(JacUtil.JAC_JAR_FLASH_PATH + "upload-probe.jar");
		String body = "--boundary\r\nContent-Disposition: form-data; name=\"jar_upload\"; filename=\"upload-probe.jar\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\nPK\r\n--boundary--\r\n";
		String status;
		try (Socket socket = new Socket("127.0.0.1", JFramework.getWebServerPort())) {
			socket.setSoTimeout(5000);
			socket.getOutputStream().write(("POST /uploadJar.html HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n"
					+ "Content-Type: multipart/form-data; boundary=boundary\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes("UTF-8"));
			status = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
		}
		assertEquals("HTTP/1.1 401 Unauthorized", status);
		assertFalse(jar.exists());
	}

	private static HttpURLConnection open(String page) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + JFramework.getWebServerPort() + "/" + page).openConnection();
		connection.setReadTimeout(5000);
		return connection;
	}

	/**
	 * Sends the form in one write: HttpContentParsing.readSinglePostContent reads only the body bytes already
	 * available, so a client that sends the body after the headers (HttpURLConnection now and then) loses the command.
	 * @return the status line
	 */
	private static String post(String page, String body) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", JFramework.getWebServerPort())) {
			socket.setSoTimeout(5000);
			socket.getOutputStream().write(("POST /" + page + " HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n"
					+ "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes("UTF-8"));
			return new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
		}
	}

	private static String read(InputStream in) {
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	private static void restore(File file, byte[] saved) throws Exception {
		if (saved == null) {
			file.delete();
		} else {
			Files.write(file.toPath(), saved);
		}
	}
}

/*
 * Runs the device's embedded HTTP service web. A local handler answers GET with generated pages,
 * downloads, or entries under www/ in the program jar or the www directory. It answers POST with
 * firmware or jar uploads, which need a service-level Basic login, and with debug commands. One
 * proxy handler per configured device relays requests to that device on port 80. startup must run
 * first: it reads configuration parameters, builds the fixed pages, registers the contexts, sizes
 * the pool and starts the server, and shutdown stops all of it; the page buffers are static and
 * are refilled by handlers that run under one class-wide lock.
 */
package ch.bruker.jac.server.web;

import ch.bruker.jac.JacUtil;
import ch.bruker.jac.NetworkUtil;
import ch.bruker.jac.config.Authentication;
import ch.bruker.jac.config.Authentication.UserLoginError;
import ch.bruker.jac.config.BisParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.JacBis;
import ch.bruker.jac.config.JacPublicDefinitions.UserLevel;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.jac.logic.ApplicationSupervision;
import ch.bruker.jac.logic.SystemCommand;
import ch.bruker.jac.main.JFramework;
import ch.bruker.jac.util.JacOsCommand;
import ch.bruker.util.BFileUtil;
import ch.bruker.util.BUtil;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Owns one HttpServer, its executor and its dispatcher thread; the inner handlers are non-static
 * so they can read the parameters, device list and client jar state that startup and the handlers
 * set on this instance.
 */
public class WebServer {

	private HttpServer httpServer;
	private ExecutorService connectionThreadPool;
	private Thread serverThread;

	public static final boolean LOG_LOGCAL_TRAFFIC = false;	
	public static final boolean LOG_PROXY_TRAFFIC = false;

	/**
	 * No GET branch names these scripts, so they are served through the fallback lookup: first the
	 * www/ entries of the program jar, then the www directory on disk.
	 */
	public static final String START_SERVICE_GUI_SHELL_SCRIPT = "StartJacServiceGui.sh";
	public static final String START_SERVICE_GUI_BATCH_FILE = "StartJacServiceGui.bat";

	/**
	 * Page bodies kept as bytes. index, debug and the device-id XML are rebuilt on each GET that
	 * asks for them; the upload and deadlock pages are built once in startup. Because they are
	 * static, every WebServer instance shares them.
	 */
	private static byte[] index;
	private static byte[] debug;
	private static byte[] threadDeadLocks;
	private static byte[] uploadDone;
	private static byte[] uploadJar;
	private static byte[] uploadRedirect;
	private static byte[] installationDone;

	private static byte[] brukerDeviceId;
	private static byte[] uploadFailed;
	/**
	 * Copy of the program jar with a server address file added. addAddressToClientJar rebuilds it
	 * only when the address string differs from lastClientJarAddressString.
	 */
	private File clientJarFile; 
	private String lastClientJarAddressString = null;

	/**
	 * When this marker file exists, getNameSpace first tries the parameter copy on the USB path.
	 */
	private static final File jacUsbConnectedFile = new File(JacUtil.JAC_USB_FLASH_PATH + "usbconnected");
	/**
	 * Keys include the leading dot, matching the substring that getMimeType cuts at the last dot;
	 * TreeMap's natural order is case-sensitive, so "LOGO.PNG" is not found and falls back to
	 * text/plain.
	 */
	private static final Map<String, String> mimeTypeMap = new TreeMap<String, String>();
	static {
		mimeTypeMap.put(".jar", "application/java-archive");
		mimeTypeMap.put(".zip", "application/zip");
		mimeTypeMap.put(".gz", "application/gzip");		
		mimeTypeMap.put(".pdf", "application/pdf");
		mimeTypeMap.put(".doc", "application/msword");
		mimeTypeMap.put(".xls", "application/msexcel");
		mimeTypeMap.put(".ppt", "application/mspowerpoint");					
		mimeTypeMap.put(".exe", "application/octet-stream");
		mimeTypeMap.put(".class", "application/octet-stream");
		mimeTypeMap.put(".mp2", "audio/mpeg");
		mimeTypeMap.put(".mp3", "audio/mpeg");
		mimeTypeMap.put(".wav", "audio/x-wav");					
		mimeTypeMap.put(".bmp", "image/bmp");
		mimeTypeMap.put(".gif", "image/gif");
		mimeTypeMap.put(".png", "image/png");						
		mimeTypeMap.put(".jpg", "image/jpeg");
		mimeTypeMap.put(".jpeg", "image/jpeg");
		mimeTypeMap.put(".ico", "image/x-icon");
		mimeTypeMap.put(".htm", "text/html");
		mimeTypeMap.put(".html", "text/html");
		mimeTypeMap.put(".xml", "text/xml");
		mimeTypeMap.put(".csv", "text/comma-separated-values");
		mimeTypeMap.put(".css", "text/css");
		mimeTypeMap.put(".js", "text/javascript");
		mimeTypeMap.put(".mpg", "video/mpeg");
		mimeTypeMap.put(".mpeg", "video/mpeg");
		mimeTypeMap.put(".qt", "video/quicktime");					
		mimeTypeMap.put(".mov", "video/quicktime");
		mimeTypeMap.put(".sh", "application/x-sh");
		mimeTypeMap.put(".bat", "application/bat");
		mimeTypeMap.put(".cmd", "application/cmd");
	}

	/**
	 * Uses only the text from the last dot: "data.tar.gz" gives ".gz" and so application/gzip,
	 * while a name without a dot, such as "README", or an unknown ending gives text/plain.
	 */
	private String getMimeType(String filename) {
		String mimeType = null;
		int endingIndex = filename.lastIndexOf('.');
		if (endingIndex >= 0) {
			String ending = filename.substring(endingIndex);
			mimeType = mimeTypeMap.get(ending);
		}
		if (mimeType == null) { 
			mimeType = "text/plain";
		}
		return mimeType;
	}

	/**
	 * Built once when the class initializes; the local handler sends it with status 404 and
	 * text/html whenever it ends up with no data.
	 */
	private static final String errorPage = createErrorPage();
	private static String createErrorPage() {
		StringBuffer buffer = new StringBuffer(200);
		buffer.append("<html>");
		buffer.append("<head>");
		buffer.append("<title>Page not found</title>");
		buffer.append("</head>");
		buffer.append("<body>");
		buffer.append("<h1>404 Page not found</h1>"); 
		buffer.append("</body>");
		buffer.append("</html>");
		return buffer.toString();
	}

	/**
	 * Set by getUserManualString to the first name File.list returns for the manual folder. If the
	 * folder is empty or missing it stays null, so opening it for the manual GET throws, and that
	 * request ends as 404.
	 */
	private static File userManual = null;
	private static String userManualString = "";
	/**
	 * Returns the HTML fragment with the manual link, or "" when no file is present; setIndexHtml
	 * splices it into the index page, so the link appears only if a manual was found at startup.
	 */
	private static String getUserManualString() {
		String userManualHtmlPart = "";
		try {
			File userManualFilePath = new File(JacUtil.JAC_USER_MANUAL_FLASH_PATH);
			String [] files = userManualFilePath.list();
			if (files != null && files.length > 0) {
				userManual = new File(JacUtil.JAC_USER_MANUAL_FLASH_PATH + files[0]);
				userManualHtmlPart = 
						"\t\t<h2 align=\"center\">Get the User Manual: </h2>\n" + 
								"\t\t<div style=\"text-align:center\">\n" +
								"       	<a href=\"" + JacUtil.USER_MANUAL_FILENAME + "\">User Manual</a>\n" +
								"\t\t</div>\n";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return userManualHtmlPart;
	}

	/**
	 * A thread created without an explicit group joins its creator's group, so the dispatcher that
	 * start() creates from the helper thread lands in the fresh group. The loop polls enumerate
	 * with a one-slot array until the first live thread is no longer the helper, meaning the
	 * helper has ended and the dispatcher remains. The caller registers the returned thread with
	 * supervision.
	 */
	private static Thread startHttpServerAndObtainThread(final HttpServer httpServer) {
		final ThreadGroup threadGroup = new ThreadGroup("HttpServerThreadGroup");
		final String auxiliaryThreadName = "HttpServerStarterThread";
		Thread auxiliaryThread = new Thread(threadGroup, new Runnable() {
			@Override
			public void run() {
				httpServer.start();
			}
		}, auxiliaryThreadName);
		auxiliaryThread.start();

		Thread[] threadList;
		do {
			threadList = new Thread[1];
			threadGroup.enumerate(threadList);
		} while (threadList[0].getName().equals(auxiliaryThreadName));

		// after here: the HttpServerStarterThread was already finished -> take the next one, is the server thread
		return threadList[0];
	}

	private BisParameter appBisParameter;
	private BisParameter jacBisParameter;
	private StringParameter secundaryIp;
	private StringParameter secundaryIpMac;
	private StringParameter installedFirmware;
	private ApplicationSupervision applicationSupervision;
	private List<NetworkUtil.HttpProxyDevice> proxyDevices;
	private Authentication authentication;
	
	/**
	 * Must run before any request, because it sets every field the handlers read and builds the
	 * static pages, and only then creates the server. An IOException from create or the contexts
	 * is only printed, so the server is not started.
	 */
	public void startup(final InetAddress address, Configuration configuration,
			ApplicationSupervision applicationSupervision, List<NetworkUtil.HttpProxyDevice> proxyDevices) {
		this.applicationSupervision = applicationSupervision;
		this.proxyDevices = proxyDevices;
		appBisParameter = (BisParameter)configuration.getParameter("APPLICATION_BIS");
		jacBisParameter = (BisParameter)configuration.getParameter("JAC_BIS");
		secundaryIp = (StringParameter) configuration.getParameter("JAC_SECOND_IP_ADDRESS");
		secundaryIpMac = (StringParameter) configuration.getParameter("JAC_SECOND_IP_MAC");
		installedFirmware = (StringParameter) configuration.getParameter("JAC_FIRMWARE");
		authentication = configuration.getAuthenication();

		userManualString = getUserManualString();	
		setLockedThreadHtml();
		setUploadHtml();

		int portNumber = JFramework.getWebServerPort();		
		try {
			// Limits request and response time in the built-in com.sun.net.httpserver
			// implementation to 60 seconds; the properties are set before the server is created so
			// that the implementation sees them.
			System.setProperty("sun.net.httpserver.maxReqTime", "60");
			System.setProperty("sun.net.httpserver.maxRspTime", "60");

			// Backlog 0 tells HttpServer to use the system default queue length.
			httpServer = HttpServer.create(new InetSocketAddress(address, portNumber), 0);				
			// The root context catches every path that no longer proxy context matches, because
			// HttpServer picks the context with the longest matching path prefix.
			httpServer.createContext("/", new HttpLocalRequestHandler());
			
			// One thread for local requests plus one per proxy device, capped at 5: with 6 proxy
			// devices the count reaches 7 and is cut to 5, so handlers may then wait for a free
			// thread.
			int numThreads = 1;
			if (proxyDevices != null) {
				for (NetworkUtil.HttpProxyDevice device : proxyDevices) {
					numThreads++;
					// The trailing slash matters: HttpProxyRequestHandler strips exactly this
					// prefix's length from the request URI before forwarding.
					String proxyUri = "/proxy/" + device.proxyIdentifier + "/";
					httpServer.createContext(proxyUri, new HttpProxyRequestHandler(device, proxyUri));
				}
			}			
			
			if (numThreads > 5) {
				numThreads = 5;
			}
			connectionThreadPool = Executors.newFixedThreadPool(numThreads);
			httpServer.setExecutor(connectionThreadPool);
			serverThread = startHttpServerAndObtainThread(httpServer);			

			BUtil.println("HTTP web server started on " + address.getHostAddress() + ":" + portNumber);
			// Supervision watches the dispatcher thread found above; shutdown unregisters the same
			// thread object.
			ApplicationSupervision.registerThread(serverThread);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public HttpServer getHttpServer() {
		return httpServer;
	}

	/**
	 * Serves the device's own pages. A request is resolved by its last path segment only, so
	 * "/a/b/index.html" and "/index.html" give the same page.
	 */
	public class HttpLocalRequestHandler implements HttpHandler {

		@Override
		public void handle(HttpExchange t) throws IOException {
			// Locking on the class object lets only one local request run at a time across all
			// pool threads and instances; the static page buffers and the client jar rebuild are
			// shared state that every request may rewrite.
			synchronized (HttpLocalRequestHandler.class) {
				String httpRequestMethod = t.getRequestMethod();
				URI uri = t.getRequestURI();

				String[] path = uri.getPath().split("/");
				// For "/" split yields no elements, so the resource becomes index.html.
				// "/docs/style.css" gives "style.css", while "/docs/" gives "docs", because split
				// drops trailing empty strings.
				String requestedResource = (path.length == 0) ? "" : path[path.length-1];
				if (requestedResource.equals("")) {
					requestedResource = "index.html";
				}
				// The local address the client reached; the client jar build writes it into the
				// jar's address file.
				InetAddress inetAddress = t.getLocalAddress().getAddress();

				InputStream resourceInputStream = null;
				byte[] resourceData = null;
				// Flag to redirect client to uploaddone.html after an upload was done
				boolean redirectToUploadDone = false;
				String location = null;
				String contentType = null;
				try {
					if (httpRequestMethod.equalsIgnoreCase("GET")) {
						resourceData = processHttpGet(requestedResource, inetAddress);

					} else if (httpRequestMethod.equalsIgnoreCase("POST")) {
						// The login check comes before processHttpPost reads the body. The
						// response length -1 sends headers without a body, and the exchange is
						// closed here because the common reply path below is skipped.
						if ((requestedResource.equalsIgnoreCase("uploadJar.html") || requestedResource.equalsIgnoreCase("uploadFirmware.html"))
								&& !isServiceLogin(t)) {
							// an upload replaces the program: the browser asks for the login of a service user
							t.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"" + JFramework.PROGRAM_NAME + " upload\"");
							t.sendResponseHeaders(401, -1);
							t.close();
							return;
						}
						// processHttpPost returns a two-element array: the page bytes and whether
						// to redirect.
						Object[] answer = processHttpPost(requestedResource, t);
						resourceData = (byte[]) answer[0];
						redirectToUploadDone = (Boolean) answer[1];
					}

					// Determine the MIME type.
					contentType = getMimeType(requestedResource);

					// Send the HTTP header.
					int responseCode;
					// A method other than GET or POST leaves resourceData null, so it ends as 404
					// like a missing resource.
					if (resourceData != null) {
						if (redirectToUploadDone) {
							// 303 See Other makes the browser fetch /uploaddone.html with GET, so
							// reloading that page does not resend the upload; the redirect page
							// body is still sent with it.
							responseCode = 303;
							location = "/uploaddone.html";
						} else {
							responseCode = 200;
						}
					} else {
						// File does not exist.
						responseCode = 404;
						contentType = "text/html";
						resourceData = errorPage.getBytes();
					}

					Headers headers = t.getResponseHeaders();
					headers.add("Server", JFramework.PROGRAM_NAME + " " + JFramework.PROGRAM_VERSION);
					headers.add("Content-Type", contentType);
					// These headers stop browsers from reusing generated pages such as the index,
					// whose firmware version and device list are built fresh on each request.
					headers.add("Pragma", "No-cache");
					headers.add("Cache-Control", "no-store");
					headers.add("Expires", "-1");
					headers.add("Connection", "Close");
					if (location != null) {
						headers.add("Location", location);
					}

					// Every reply here has a known byte count, so it goes out with a fixed
					// Content-Length rather than chunked.
					t.sendResponseHeaders(responseCode, resourceData.length);
					OutputStream outputStream = t.getResponseBody();
					outputStream.write(resourceData);
					outputStream.flush();
					outputStream.close();

				} catch (IOException e) {
					e.printStackTrace();
					throw e;			
				} catch (Exception e) {
					e.printStackTrace();		

				} finally {
					BUtil.closeIgnoringExceptions(resourceInputStream);
				}
			}
		}

		/**
		 * Picks one source for the name: a jar file, a generated page, a fixed path, or, last, an
		 * entry under www/ in the program jar and then the www directory on disk. A file chosen
		 * via resourceFile is opened after the chain, and only if it exists. Returns null when
		 * nothing could be read, which the caller turns into 404.
		 */
		private byte[] processHttpGet(String requestedResource, InetAddress inetAddress) {
			InputStream resourceInputStream = null;

			//read internal resources from the jar file
			ZipFile zipFile = null;

			File resourceFile = null;
			// Asking for the program jar's own file name downloads the running jar.
			if (requestedResource.equals(JFramework.JAR_FILE.getName())) { 
				resourceFile = JFramework.JAR_FILE;

			} else if (requestedResource.equals(JFramework.CLIENT_JAR_FILENAME)) { 
				// Rebuilds the client jar first if the address string differs from the last one
				// written.
				addAddressToClientJar(inetAddress);
				resourceFile = clientJarFile;

			} else if (requestedResource.equals("index.html")) {
				setIndexHtml(inetAddress);
				resourceInputStream = new ByteArrayInputStream(index);

			} else if (requestedResource.equals("debug.html")) {
				setDebugHtml();
				resourceInputStream = new ByteArrayInputStream(debug);

			} else if (requestedResource.equals("BrukerDeviceId.xml")) {
				setBrukerDeviceIdXml();
				resourceInputStream = new ByteArrayInputStream(brukerDeviceId);

			} else if (requestedResource.equals(JacUtil.SERVICE_TOOL_FILENAME)) {
				try {
					resourceInputStream = new FileInputStream(JacUtil.JAC_SERVICE_GUI_FLASH_PATH + JacUtil.SERVICE_TOOL_FILENAME);
				} catch (Exception e) {
					//File not found
				}	

			} else if (requestedResource.equals(JacUtil.USER_MANUAL_FILENAME)) {
				try {
					resourceInputStream = new FileInputStream(userManual);
				} catch (Exception e) {
					//File not found
				}	

			} else if (requestedResource.equals(JacUtil.SYSOUT_FILENAME)) {				
				try {
					resourceInputStream = new FileInputStream("/var/log/jac/" + JacUtil.SYSOUT_FILENAME);
				} catch (Exception e) {
					//File not found
				}						

			} else if (requestedResource.equals("uploaddone.html")) {
				// Redirect to this page after upload was done
				try {
					// A firmware directory with no entries selects the installation-complete page;
					// anything else, including a missing directory, selects the upload-done page.
					File f = new File(JacUtil.JAC_FIRMWARE_PATH);
					if (f.isDirectory() && f.list().length == 0) {
						resourceInputStream = new ByteArrayInputStream(installationDone);
					} else {
						resourceInputStream = new ByteArrayInputStream(uploadDone);
					}

				} catch (Exception e) {
					// Redirect failed, default statement will send file not found...
				}				

			} else if (requestedResource.equalsIgnoreCase("threadDeadLocks.html")) {
				// Any result of findDeadLocks is not put into the page; the reply is always the
				// fixed page from setLockedThreadHtml.
				applicationSupervision.findDeadLocks();
				resourceInputStream = new ByteArrayInputStream(threadDeadLocks);

			} else {
				try {
					// The program jar is opened for each fallback request and closed after its
					// entry has been read, further below.
					zipFile = new ZipFile(JFramework.JAR_FILE);
					ZipEntry zipEntry = zipFile.getEntry("www/" + requestedResource);
					if (zipEntry != null) {
						resourceInputStream = zipFile.getInputStream(zipEntry);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}

				// If we have not found the desired file in the jar, try the www directory from the filesystem
				if (resourceInputStream == null) { 
					resourceFile = new File("www/" + requestedResource);
					try {
						String wwwPath = new File("www").getCanonicalPath() + File.separator;
						if (!resourceFile.getCanonicalPath().startsWith(wwwPath)) {
							resourceFile = null;
						}
					} catch (IOException e) {
						resourceFile = null;
					}
				}
			}

			if (resourceFile != null && resourceFile.exists()) {
				try {
					resourceInputStream = new FileInputStream(resourceFile);
				} catch (Exception e) {
					//noop
				}
			}		
			byte[] resourceData = readStreamIfAvailable(resourceInputStream);
			// Closed only after readStreamIfAvailable, because the entry stream reads through this
			// ZipFile and would fail once it is closed.
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (Exception e) {					
				}
			}
			return resourceData;
		}

		/**
		 * @return true if the request carries the basic login of a user with at least the SERVICE level
		 */
		private boolean isServiceLogin(HttpExchange t) {
			try {
				String[] login = new String(Base64.getDecoder().decode(t.getRequestHeaders().getFirst("Authorization").substring("Basic ".length())), "UTF-8").split(":", 2);
				Vector<Integer> keyHolder = new Vector<Integer>();
				if (authentication.validateUser(login[0], login[1], UserLevel.SERVICE.value, keyHolder) == UserLoginError.OK) {
					authentication.logout(keyHolder.get(0), login[0]);
					return true;
				}
			} catch (Exception e) {
				// no or no valid basic login
			}
			return false;
		}

		/**
		 * Returns {page bytes, redirect flag}. A target other than the three handled leaves the
		 * stream null, so the page is null and the caller answers 404.
		 */
		private Object[] processHttpPost(String requestedResource, HttpExchange t) throws Exception {		
			InputStream resourceInputStream = null;

			// Flag to redirect client to uploaddone.html after an upload (firmware or jar) was done 
			boolean redirectToUploadDone = false; 

			HttpContentParsing httpContentParsing = new HttpContentParsing(t);

			if (requestedResource.equalsIgnoreCase("uploadFirmware.html")) {
				// An uploaded firmware name must start with one of these and end in .deb; with
				// namespace "ABC" the prefixes are "jac-abc_" and "jacos-".
				Vector<String> allowedPrefixes = new Vector<String>();
				allowedPrefixes.add("jac-" + getNameSpace().toLowerCase() + "_");
				allowedPrefixes.add("jacos-");

				// On success JFramework.shutdownLater is called and the redirect page is returned
				// with the 303 flag set; on failure the failure page is returned with status 200.
				if (httpContentParsing.readAndStreamContent(JacUtil.JAC_FIRMWARE_PATH, "firmware_upload", allowedPrefixes, ".deb")) {
					redirectToUploadDone = true;
					resourceInputStream = new ByteArrayInputStream(uploadRedirect);
					JFramework.shutdownLater();
				} else {
					resourceInputStream = new ByteArrayInputStream(uploadFailed);
				}

			} else if (requestedResource.equalsIgnoreCase("uploadJar.html")) {
				// Unlike a firmware upload, a jar upload passes no name prefixes and answers the
				// done page with status 200 rather than a redirect.
				if (httpContentParsing.readAndStreamContent(JacUtil.JAC_JAR_FLASH_PATH, "jar_upload", null, ".jar")) {
					JFramework.shutdownLater();
					resourceInputStream = new ByteArrayInputStream(uploadDone);
				} else {
					resourceInputStream = new ByteArrayInputStream(uploadFailed);
				}

			} else if (requestedResource.equalsIgnoreCase("debug.html")) {
				// The posted text is compared case-insensitively with each ApplicationCommand's
				// command string. Unknown text or a failed SystemCommand.set is only logged, and
				// the debug page is returned either way.
				String setCmd = httpContentParsing.readSinglePostContent("system_app_command");
				if (setCmd != null) {
					SystemCommand.ApplicationCommand command = null;
					for (SystemCommand.ApplicationCommand c : SystemCommand.ApplicationCommand.values()) {
						if (setCmd.equalsIgnoreCase(c.command)) {
							command = c;
							break;
						}
					}
					if (command == null) {
						BUtil.println("WebServer.processHttpPost(): unknown application command: " + setCmd);						
					} else if (!SystemCommand.set(command)) {
						BUtil.println("WebServer.processHttpPost(): writing application command: " + setCmd + " failed.");
					}
				}
				resourceInputStream = new ByteArrayInputStream(debug);
			}

			byte[] resourceData = readStreamIfAvailable(resourceInputStream);
			return new Object[]{resourceData, redirectToUploadDone};
		}

		private void logTraffic(Headers headers, String contentType, byte[] resourceData) {
			System.out.println("--- HTTP Response --------------------------------------------------------------");
			BUtil.print(headers.toString());
			if (contentType.equals("text/html")) {
				if (resourceData.length > 80) {
					BUtil.println(new String(resourceData).substring(0, 80) + " ... " + new String(resourceData).substring(resourceData.length-20));
				} else {
					BUtil.println(new String(resourceData));
				}

			} else {
				if (resourceData.length < 25) {
					for (int i=0; i<resourceData.length; i++) {
						BUtil.print(BUtil.getHexString(resourceData[i]) + " ");
					}

				} else {
					for (int i=0; i<20; i++) {
						BUtil.print(BUtil.getHexString(resourceData[i]) + " ");
					}
					BUtil.print("... ");
					for(int i=resourceData.length-3; i<resourceData.length; i++) {
						BUtil.print(BUtil.getHexString(resourceData[i]) + " ");
					}
				}
				BUtil.println();
			}
			System.out.println("--------------------------------------------------------------------------------");
		}

		/**
		 * Reads the whole stream into memory in 16 KiB chunks and closes it in every case. A null
		 * stream or a read error returns null, which callers turn into 404. An empty stream gives
		 * a zero-length array, which is sent as 200 with an empty body.
		 */
		private byte[] readStreamIfAvailable(InputStream resourceInputStream) {
			if (resourceInputStream != null) {
				try {
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					int nRead;
					byte[] data = new byte[16384];
					while ((nRead = resourceInputStream.read(data, 0, data.length)) > 0) {
						buffer.write(data, 0, nRead);
					}
					buffer.flush();
					return buffer.toByteArray();
				} catch (Exception e) {
					return null;
				} finally {					
					BUtil.closeIgnoringExceptions(resourceInputStream);
				}
			}
			return null;
		}
	}

	/**
	 * Relays one request to its device's web server on port 80 and copies the status, headers and
	 * body back. Locking on this handler lets one request at a time reach a given device, while
	 * different devices run in parallel on the pool.
	 */
	public class HttpProxyRequestHandler implements HttpHandler {
		NetworkUtil.HttpProxyDevice device;
		final String proxyUri;
		public HttpProxyRequestHandler(NetworkUtil.HttpProxyDevice device, String proxyUri) {
			this.device = device;
			this.proxyUri = proxyUri;
		}

		@Override
		public void handle(HttpExchange t) throws IOException {
			synchronized (this) {
				HttpURLConnection con = null;
				InputStream in = null;
				OutputStream out = null;

				try {
					String uri = t.getRequestURI().toString();
					uri = "http://" + device.deviceIp.address + ":80/" + uri.substring(proxyUri.length(), uri.length());
					URL url = new URL(uri);
					con = (HttpURLConnection) url.openConnection();

					// Connecting and each read may each take up to 10 seconds before a
					// SocketTimeoutException ends the request.
					con.setReadTimeout(10 * 1000); 
					con.setConnectTimeout(10 * 1000);

					// Client headers are passed on unchanged; a header with several values is sent
					// as one comma-separated value.
					Headers requestHeaders = t.getRequestHeaders();
					Set<String> keys = requestHeaders.keySet();
					for (String key : keys) {
						if (key != null) {
							List<String> l = requestHeaders.get(key);
							if (l.size() == 1) {
								con.setRequestProperty(key, l.get(0));
							} else if (l.size() > 1) {
								StringBuffer sb = new StringBuffer();
								for (String s : l) {
									sb.append(s); 
									sb.append(",");
								}
								con.setRequestProperty(key, sb.toString());
							}
						}
					}

					String method = t.getRequestMethod();
					con.setRequestMethod(t.getRequestMethod());
					boolean headRequest = false;
					// A POST body is streamed to the device before connect; asking for the output
					// stream already opens the connection, so the connect call below has no
					// further effect.
					if (method.equalsIgnoreCase("POST")) {
						con.setDoOutput(true);
						con.setDoInput(true);
						con.setUseCaches(false);

						in = t.getRequestBody();
						out = con.getOutputStream();					

						byte[] b = new byte[8192];
						int read = 0;			
						while((read = in.read(b)) > 0) {
							out.write(b, 0, read);
						}
						in.close();
						in = null;
						out.flush();
						out.close();
						out = null;

					} else if (method.equalsIgnoreCase("GET")) {
						//noop

					} else if (method.equalsIgnoreCase("HEAD")) { 
						headRequest = true;

					} else {
						BUtil.println("HttpProxyRequestHandler.handle(): not handled type: " + method);
					}
					con.connect();

					Map<String, List<String>> answerHeaders = con.getHeaderFields();
					Headers responseHeaders  = t.getResponseHeaders();
					keys = answerHeaders.keySet();
					boolean chunked = false;
					for (String key : keys) {
						if (key != null) {
							List<String> l = answerHeaders.get(key);
							if (l.size() == 1) {
								String s = l.get(0);
								if (key.equalsIgnoreCase("Transfer-Encoding") && s != null && s.equals("chunked")) {
									chunked = true;
								}
								responseHeaders.add(key, s);
							} else if (l.size() > 1) {
								StringBuffer sb = new StringBuffer();
								for (String s : l) {
									sb.append(s); 
									sb.append(",");
								}
								responseHeaders.add(key, sb.toString());
							}
						}
					}
					int responseCode = con.getResponseCode();
					long contlen = con.getContentLengthLong();
					// sendResponseHeaders takes -1 for no body and 0 for a chunked body of unknown
					// length. Informational, 204, 304 and HEAD replies get -1; a chunked or
					// unlengthed reply gets 0; otherwise the device's length is passed on, so 1534
					// stays 1534.
					if ((responseCode >= 100 && responseCode < 200) || responseCode == 204 || responseCode == 304 || headRequest) {
						contlen = -1;
					} else if (chunked || contlen == -1) {
						contlen = 0; //chunked or unknown length
					}
					t.sendResponseHeaders(responseCode, contlen);

					if (contlen >= 0) {
						// getErrorStream returns a stream only for error statuses that carry a
						// body, so it is tried first and the normal input stream is used
						// otherwise.
						if ((in = con.getErrorStream()) == null) {
							in = con.getInputStream();
						}
						out = t.getResponseBody();

						byte[] b = new byte[8192];
						int read = 0;			
						while((read = in.read(b)) > 0) {
							out.write(b, 0, read);
						}
						in.close();
						in = null;
						out.flush();
						out.close();
						out = null;	
					}

				} catch (IOException ioe){
					ioe.printStackTrace();
					throw ioe;				
				} catch (Exception e){
					e.printStackTrace();
					throw new IOException(e);

				} finally {
					con.disconnect();
					BUtil.closeIgnoringExceptions(in);
					BUtil.closeIgnoringExceptions(out);
					// Closing the exchange in every case ends the client's response, also after an
					// error.
					t.close();
				}
			}
		}
	}

	/**
	 * Writes the address the client reached into serveraddress.txt, followed by a space and the
	 * eth0:0 address when that interface has one. It then copies the program jar with that file
	 * added into the RAM temp path and gives the copy the program jar's modification time. Nothing
	 * is rebuilt when the string equals the last one written; on failure the error is printed and
	 * the last string stays unchanged, so the next request tries again.
	 */
	private void addAddressToClientJar(InetAddress address) {
		try {						
			//Add given client ip address to jar
			InetAddress dhcpaddress = BUtil.getAddressToInterface("eth0:0");
			String addressString;
			if (dhcpaddress != null) {
				addressString = address.getHostAddress() + " " + dhcpaddress.getHostAddress();
			} else {
				addressString = address.getHostAddress();
			}				
			if (lastClientJarAddressString == null || !lastClientJarAddressString.equals(addressString)) {
				clientJarFile = new File(JacUtil.JAC_CLIENT_RAM_TEMP_PATH + JFramework.CLIENT_JAR_FILENAME);
				File inputFile = JFramework.JAR_FILE;
				File outputFile = new File(clientJarFile.getPath());
				File serveraddress = new File(JacUtil.JAC_CLIENT_RAM_TEMP_PATH + "serveraddress.txt");
				BFileUtil.writeTextFile(serveraddress, addressString);
				BUtil.println(serveraddress.getPath() + " written");
				File[] file = new File[1];
				file[0] = serveraddress;
				BFileUtil.addFilesToExistingZip(inputFile, outputFile, file , new File(JacUtil.JAC_CLIENT_RAM_TEMP_PATH), null);
				BUtil.println(serveraddress.getPath() + " added to " + clientJarFile.getPath());	
				outputFile.setLastModified(inputFile.lastModified());

				lastClientJarAddressString = addressString;
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setUploadHtml() {
		uploadJar = 
				("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\">\n" + 
						"<html>\n" +
						"	<head>\n" +
						"		<title>Upload done</title>\n" +
						"		<link rel=\"stylesheet\" type=\"text/css\" href=\"BrukerStyle.css\">\n" +
						"		<meta http-equiv=\"expires\" content=\"-1\">\n" +
						"		<meta http-equiv=\"content-type\" content=\"text/html; charset=iso-8859-1\">\n" +
						"	</head>\n" +
						"	<body class=\"body\">\n" +
						"		<h1>Upload done, installing and restarting application(s)</h1>\n" +
						"	</body>\n" +
						"</html>\n")
						.getBytes();
		// uploadDone and uploadJar refer to the same array.
		uploadDone = uploadJar;

		uploadFailed = 
				("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\">\n" + 
						"<html>\n" +
						"	<head>\n" +
						"		<title>Upload failed</title>\n" +
						"		<link rel=\"stylesheet\" type=\"text/css\" href=\"BrukerStyle.css\">\n" +
						"		<meta http-equiv=\"expires\" content=\"-1\">\n" +
						"		<meta http-equiv=\"content-type\" content=\"text/html; charset=iso-8859-1\">\n" +
						"	</head>\n" +
						"	<body class=\"body\">\n" +
						"		<h1>Upload failed</h1>\n" +
						"	</body>\n" +
						"</html>\n")
						.getBytes();

		uploadRedirect = 
				("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\">\n" + 
						"<html>\n" +
						"	<head>\n" +
						"		<title>Upload redirect</title>\n" +
						"		<link rel=\"stylesheet\" type=\"text/css\" href=\"BrukerStyle.css\">\n" +
						"		<meta http-equiv=\"expires\" content=\"-1\">\n" +
						"		<meta http-equiv=\"content-type\" content=\"text/html; charset=iso-8859-1\">\n" +
						"	</head>\n" +
						"	<body class=\"body\">\n" +
						"		<h1>Upload in progress, redirecting...</h1>\n" +
						"	</body>\n" +
						"</html>\n")
						.getBytes();	

		installationDone = 
				("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\">\n" + 
						"<html>\n" +
						"	<head>\n" +
						"		<title>Installation done</title>\n" +
						"		<link rel=\"stylesheet\" type=\"text/css\" href=\"BrukerStyle.css\">\n" +
						"		<meta http-equiv=\"expires\" content=\"-1\">\n" +
						"		<meta http-equiv=\"content-type\" content=\"text/html; charset=iso-8859-1\">\n" +
						"	</head>\n" +
						"	<body class=\"body\">\n" +
						"		<h1>Installation complete</h1>\n" +
						"	</body>\n" +
						"</html>\n")
						.getBytes();	
	}

	/**
	 * Rebuilds the index on each request. The namespace sets the title and the expected firmware
	 * file name, and each call runs getNameSpace's checksum checks again. The second-adapter
	 * section shows only for values other than "not available", and the device section only when
	 * proxy devices exist.
	 */
	private void setIndexHtml(InetAddress loaclAddress) {
		String type = getNameSpace();

		String secundaryEthernetAddressString = "";
		if (!secundaryIp.getValue().equals("not available")) {
			secundaryEthernetAddressString =
					"\t\t<h2 align=\"center\">System Information</h2>\n" +
							"\t\t<p align=\"center\">Secundary ethernet adapter ip address: " + secundaryIp.getValue() + "</p>\n";
		}
		if (!secundaryIpMac.getValue().equals("not available")) {
			if (secundaryEthernetAddressString.isEmpty()) {
				secundaryEthernetAddressString = "\t\t<h2 align=\"center\">System Information</h2>\n";
			}
			secundaryEthernetAddressString +=
					"\t\t<p align=\"center\">Secundary ethernet adapter HWAddr: " + secundaryIpMac.getValue() + "</p>\n";
		}
		
		String otherDevices = "";
		if (proxyDevices != null && proxyDevices.size() > 0) {
			otherDevices = "\t\t<h2 align=\"center\">Other devices</h2>\n" +
						   "\t\t<p align=\"center\">Availability may depend on the system configuration</p>\n";
			for (NetworkUtil.HttpProxyDevice d : proxyDevices) {
				otherDevices += "\t\t<p align=\"center\"><a href=\"/proxy/"+ d.proxyIdentifier + "/\">" + d.name + "</a>;&nbsp" +
						"local address:"+ d.deviceIp.address + "</p>\n";
			}		
		}

		index =
				("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\">\n" + 
						"<html>\n" +
						"	<head>\n" +
						"		<title>Bruker Jac " + type.toUpperCase() + " Index</title>\n" +
						"		<link rel=\"stylesheet\" type=\"text/css\" href=\"BrukerStyle.css\">\n" +
						"		<meta http-equiv=\"expires\" content=\"-1\">\n" +
						"		<body onunload=\"\">\n" +
						"	</head>\n" +
						"	<body class=\"body\">\n" +
						"		<h1 align=\"center\">Bruker Jac " + type.toUpperCase() + " Service Web</h1>\n" +
						"		<hr>\n" +
						"		<h2 align=\"center\">Firmware Installation</h2>\n" +
						"		<table border=\"1\" cellpadding=\"5\" class=\"body\" align=\"center\">\n" +
						"			<form method=\"post\" action=\"uploadFirmware.html\" enctype=\"multipart/form-data\">\n" +
						"			<tr>\n" +
						"				<th colspan=1>Current firmware</th>\n" +
						"				<th colspan=2>Select the file jac-" + type.toLowerCase() + "_*.deb" + " or jacos-*.deb for installation</th>\n" +					
						"			</tr>\n" +
						"			<tr>\n" +
						"				<td>" + installedFirmware.getValue() + "</td>\n" +
						"				<td><input type=\"file\" name=\"firmware_upload\" SIZE=\"60\"></td>\n" +
						"				<td><input name=\"done\" type=\"submit\" value=\"install firmware\"></td>\n" +
						"				<td>.deb only</td>\n" +
						"			</tr>\n" +
						"			</form>\n" +
						"		</table>\n" +
						"		<br />\n" +
						userManualString +
						"		<br />\n" +
						"		<h2 align=\"center\">Get the Service Tool</h1>\n" +		
						"		<table border=\"1\" cellpadding=\"5\" class=\"body\" align=\"center\">\n" +
						"			<tr>" +
						"				<th rowspan=\"2\" align=\"center\"><a href=\"" + JacUtil.SERVICE_TOOL_FILENAME + "\">Get Bruker Jac Service Tool</a></th>\n" +
						"				<td align=\"center\">1.</td>\n" +
						"				<td align=\"left\">Rigth-click on the link <a href=\"" + JacUtil.SERVICE_TOOL_FILENAME + "\">Get Bruker Jac Service Tool</a>, "
						+ "choose \"save (link) target as\", and save the " + JacUtil.SERVICE_TOOL_FILENAME + " under <br> &lt;topspin-home&gt;/conf/instr/servtool/" + type.toLowerCase() + ".</td>\n" +						
						"			</tr>\n" +
						"			<tr>" +
						"				<td align=\"center\">2.</td>\n" +
						"				<td align=\"left\">Double click the downloaded file or right-click and choose \"open with\" and then \"java\" to run the service gui.</td>\n" +
						"			</tr>\n" +
						"			<tr>" +
						"				<td colspan=\"3\" align=\"center\">If the service gui can not be started as described above (2.), choose a suitable start script from a link below and store it in the same folder as the " + JacUtil.SERVICE_TOOL_FILENAME + "." +
						"					Then run the service gui by executing the start script.\n</td>" +
						"			</tr>\n" +														
						"			<tr>" +
						"				<th align=\"center\"><a href=\"" + START_SERVICE_GUI_SHELL_SCRIPT + "\">" + START_SERVICE_GUI_SHELL_SCRIPT + "</a></th>\n" +
						"				<td colspan=\"2\" align=\"left\">Linux, manually set \"is executable\" permission after download</td>\n" +
						"			</tr>\n" +
						"			<tr>" +
						"				<th align=\"center\"><a href=\"" + START_SERVICE_GUI_BATCH_FILE + "\">" + START_SERVICE_GUI_BATCH_FILE + "</a></th>\n" +
						"				<td colspan=\"2\" align=\"left\">Windows</td>\n" +
						"			<tr>" +
						"		</table>\n" +
						"		</p>\n" +						
						"		<br />\n" +
						secundaryEthernetAddressString +
						"		<br />\n" +
						otherDevices +
						"		<br />\n" +
						"		<hr>\n" +
						"		<div align=\"center\" class=\"fnote\">" +
						"		<p>&copy; BRUKER BIOSPIN AG</p>" +
						"		</div>" +
						"	</body>\n" +
						"</html>")					 		
						.getBytes();
	}

	/**
	 * Rebuilt on each GET of debug.html and sent back after a debug POST; it links the client jar
	 * and posts jar uploads to uploadJar.html.
	 */
	private void setDebugHtml() {
		debug =
				("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\">\n" + 
						"<html>\n" +
						"	<head>\n" +
						"		<title>Bruker " + JFramework.PROGRAM_NAME + "</title>\n" +
						"		<link rel=\"stylesheet\" type=\"text/css\" href=\"BrukerStyle.css\">\n" +
						"		<meta http-equiv=\"expires\" content=\"-1\">\n" +
						"	</head>\n" +
						"	<body class=\"body\">\n" +
						"		<h1>Bruker " + JFramework.PROGRAM_NAME + "</h1>\n" +
						"		<p><a href=\"" + JFramework.CLIENT_JAR_FILENAME + "\">Download Bruker " + JFramework.PROGRAM_NAME + "</a></p>\n" +	
						"		<p></p>\n" +
						"		<table border=\"1\" cellpadding=\"5\" class=\"body\" >\n" +
						"			<form method=\"post\" action=\"uploadJar.html\" enctype=\"multipart/form-data\">\n" +
						"			<tr>\n" +
						"				<th colspan=2>Select the file " + JFramework.JAR_FILE.getName() + " for upload</th>\n" +		
						"			</tr>\n" +
						"			<tr>\n" +
						"				<td><input type=\"file\" name=\"jar_upload\" SIZE=\"60\"></td>\n" +
						"				<td><input name=\"done\" type=\"submit\" value=\"install firmware\"></td>\n" +
						"				<td>.jar only</td>\n" +
						"			</tr>\n" +
						"			</form>\n" +
						"		</table>\n" +
						"		<p></p>\n" +
						"		<p><form method=\"get\" action=\"threadDeadlocks.html\">\n" +
						"			<button id=\"findDeadlocks\">try to find deadlocks</button>\n" +					 
						"		</form></p>\n" +
						"		<p><form method=\"post\" action=\"debug.html\">\n" +								
						"			<td>Send command to application script: <input type=\"text\" name=\"system_app_command\" SIZE=\"20\"></td>\n" + 
						"			<input type=\"submit\">" + 
						"		</form></p>\n" +
						"	</body>\n" +
						"</html>")					 		
						.getBytes();
	}
	
	private static void setLockedThreadHtml() {
		threadDeadLocks =
				("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\">\n" + 
				"<html>\n" +
				"	<head>\n" +
				"		<title>Bruker Deadlock Detection</title>\n" +
				"		<link rel=\"stylesheet\" type=\"text/css\" href=\"BrukerStyle.css\">\n" +			
				"	</head>\n" +
				"	<body class=\"body\">\n" +
				"		<p><form method=\"get\" action=\"threadDeadLocks.html\">\n" +
				"				<button id=\"findDeadlocks\">try to find deadlocks</button>\n" +					 
				"		</form></p>\n" +
				"	</body>\n" +
				"</html>")		 		
				.getBytes();
	}

	/**
	 * Fills the XML from APPLICATION_BIS, falling back to JAC_BIS when any step throws. Name is
	 * "<dhcp name> - <name> <product id>/<serial>". If both sources fail, Name holds
	 * JAC_BIS_ERROR_ followed by a random integer from 0 up to Integer.MAX_VALUE/4.
	 */
	private void setBrukerDeviceIdXml() {
		boolean success = false;
		String bis = null;
		String name = null;
		String title = null; 
		try {
			bis = appBisParameter.getValue();
			JacBis jacBis = appBisParameter.getBis();

			name = jacBis.ipAddressGroup.getDhcpName() + " - " + 
					jacBis.nameGroup.getName() + " " +
					jacBis.productionGroup.getProductID() + "/" + jacBis.productionGroup.getSerialNumber();
			title = jacBis.nameGroup.getName();

			success = true;
		} catch (Exception e) {
			//noop
		}

		if (!success) {
			try {
				bis = jacBisParameter.getValue();
				JacBis jacBis = jacBisParameter.getBis();

				name = jacBis.ipAddressGroup.getDhcpName() + " - " + 
						jacBis.nameGroup.getName() + " " +
						jacBis.productionGroup.getProductID() + "/" + jacBis.productionGroup.getSerialNumber();
				title = jacBis.nameGroup.getName();

				success = true;
			} catch (Exception e) {
				//noop
			}
		}

		if (success) {
			brukerDeviceId =
					("<?xml version='1.0' encoding='utf-8'?>\n" + 
							"	<BrukerDeviceId>\n" +
							"	<Name>" + name + "</Name>\n" +
							"	<Bis>\n" +
							bis + "\n" +
							"	</Bis>\n" +
							"	<Title>" + title + "</Title>\n" +
							"</BrukerDeviceId>")
							.getBytes();
		} else {
			brukerDeviceId =
					("<?xml version='1.0' encoding='utf-8'?>\n" + 
							"	<BrukerDeviceId>\n" +
							"	<Name>JAC_BIS_ERROR_" + (int)(Math.random() * Integer.MAX_VALUE/4)+ "</Name>\n" +
							"</BrukerDeviceId>")
							.getBytes();			
		}
	}
	
	/**
	 * Search order: the application parameter file on the USB path when the marker file exists,
	 * then the application file on flash, then JAC_BIS on flash. A file is read only if its
	 * checksum check passes; if none yields a value, the result is "jac".
	 */
	public String getNameSpace() {
		String type = null;

		if (jacUsbConnectedFile.exists()) {
			File appBis = new File(JacUtil.JAC_PARAM_USB_FLASH_PATH + "APPLICATION_BIS");
			if (checkSha256SumFile(appBis)) {
				type = getNameSpaceFromBis(appBis);
			} 
		}

		if (type == null) {
			BUtil.println("No application bis found on usb stick");
			File appBis = new File(JacUtil.JAC_PARAM_FLASH_PATH + "APPLICATION_BIS");
			if (checkSha256SumFile(appBis)) {
				type = getNameSpaceFromBis(appBis);
			}
		}

		if (type == null) {
			BUtil.println("No application bis found on flash");
			File jacBis = new File(JacUtil.JAC_PARAM_FLASH_PATH + "JAC_BIS");
			if (checkSha256SumFile(jacBis)) {
				type = getNameSpaceFromBis(jacBis);
			}

			if (type == null) {
				BUtil.println("No jac bis found");
				type = "jac"; //Default firmware
			}
		}

		BUtil.println("System type: " + type);
		return type;
	}

	/**
	 * Splits each line at "#" and takes the first piece containing "$type" in any case. From
	 * there, the fifth comma-separated field, trimmed, is the result: "$TYPE,a,b,c, xyz ,d" gives
	 * "xyz". Fewer than five fields throws, which is printed, and null is returned.
	 */
	private String getNameSpaceFromBis(File file) {
		BufferedReader reader = null;		
		String type = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String fileLine;
			boolean found = false;
			while ((fileLine = reader.readLine()) != null && !found) {
				String[] lines = fileLine.split("#");
				//search for line containing $type line:
				for (String line : lines) {
					int index = line.toLowerCase().indexOf("$type");
					if (index >= 0) {
						String typeline = line.substring(index);
						String[] tokens = typeline.split(",");
						type = tokens[4].trim();
						found = true; 
						break;
					}
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();

		} finally {			
			BUtil.closeIgnoringExceptions(reader);
		}	

		return type;		
	}

	/**
	 * Needs a checksum file "<path>.sha256" next to the parameter file. On Windows its first line
	 * must read exactly "sha256 ok"; elsewhere "sha256sum -c" runs on it, and exit code 0 counts
	 * as a match. A missing parameter file or checksum file gives false.
	 */
	private boolean checkSha256SumFile(File parameterFile) {
		boolean success = false;
		BufferedReader in = null;
		Process child = null;

		if (parameterFile != null && parameterFile.exists()) {
			try {
				File sumFile = new File(parameterFile.getAbsolutePath() + ".sha256");

				if (sumFile.exists()) {
					String sum = BFileUtil.readFirstLineOfFile(sumFile);

					if (BUtil.isWindows) {
						if (sum.equals("sha256 ok")) {
							success = true;
						} else {
							BUtil.println(parameterFile.getAbsolutePath() + ": sha256 sum missmatch");	
						}

					} else {
						int ret = JacOsCommand.execOsCommand("sha256sum -c " + sumFile.getAbsolutePath());
						if (ret == 0) {
							success = true;
						} else {
							BUtil.println(parameterFile.getAbsolutePath() + ": sha256 sum missmatch");
						}
					}
				}

			} catch (Exception e) {
				BUtil.print(parameterFile.getAbsolutePath() + ": Error while checking sha256file");
				e.printStackTrace();

			} finally {			
				BUtil.closeIgnoringExceptions(in);
				if (child != null) {
					child.destroy();
				}
			}
		}
		return success;
	}

	/**
	 * stop waits up to 2 seconds for running exchanges. The pool is shut down after that, and
	 * shutdown lets tasks already running finish. Call only after a successful startup, since this
	 * uses the server, pool and thread that startup set.
	 */
	public void shutdown() {
		int shutdownTimeoutS = 2;
		httpServer.stop(shutdownTimeoutS);
		connectionThreadPool.shutdown();
		ApplicationSupervision.unregisterThread(serverThread);
		BUtil.println("web server stopped");					
	}
}

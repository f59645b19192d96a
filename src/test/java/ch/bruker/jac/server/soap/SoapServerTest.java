package ch.bruker.jac.server.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.Parameter.ParameterAccessLevel;
import ch.bruker.jac.config.Parameter.ParameterStorageClass;
import ch.bruker.jac.config.SimpleInt32Parameter;
import ch.bruker.jac.logic.ApplicationSupervision;
import ch.bruker.jac.main.JFramework;
import ch.bruker.jac.server.web.WebServer;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SOAP endpoint published on the web server's HttpServer as JFramework does it, called over loopback
 * with a SOAP request as clients built from its WSDL send it.
 */
public class SoapServerTest {

	private static WebServer webServer;
	private static SoapServer soapServer;
	private static URL endpoint;

	@BeforeClass
	public static void startServer() throws Exception {
		Configuration configuration = new Configuration();
		configuration.addParameter("TEST_INT", new SimpleInt32Parameter(7, 0, 100, 1, ParameterStorageClass.VOLATILE, "", ParameterAccessLevel.PAR_PUBLIC));

		webServer = new WebServer();
		webServer.startup(InetAddress.getByName("127.0.0.1"), configuration, new ApplicationSupervision(), null);
		soapServer = new SoapServer();
		soapServer.initialize(configuration);
		soapServer.run(webServer.getHttpServer());

		endpoint = new URL("http://127.0.0.1:" + JFramework.getWebServerPort() + "/ws/JacSoapControl");
	}

	@AfterClass
	public static void stop() {
		soapServer.shutdown();
		webServer.shutdown();
	}

	/** the fault as SOAP clients built from the WSDL see it: detail JacParamNotAvailable with parId and statement */
	@Test
	public void unknownParameterIdAnswersJacParamNotAvailableFault() throws Exception {
		String request = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
				+ "<ns:getParameters xmlns:ns=\"http://soap.server.jac.bruker.ch/\"><parIds>TEST_INT</parIds><parIds>NO_SUCH_PARAMETER</parIds></ns:getParameters>"
				+ "</S:Body></S:Envelope>";
		HttpURLConnection connection = (HttpURLConnection) endpoint.openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.getOutputStream().write(request.getBytes("UTF-8"));

		assertEquals(HttpURLConnection.HTTP_INTERNAL_ERROR, connection.getResponseCode());
		String fault = new Scanner(connection.getErrorStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(fault, fault.contains("<parId>NO_SUCH_PARAMETER</parId>"));
		assertTrue(fault, fault.contains("<statement>parameter unknown</statement>"));
	}
}

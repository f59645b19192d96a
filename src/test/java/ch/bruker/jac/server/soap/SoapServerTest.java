package ch.bruker.jac.server.soap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.Parameter.ParameterAccessLevel;
import ch.bruker.jac.config.Parameter.ParameterStorageClass;
import ch.bruker.jac.config.SimpleBooleanParameter;
import ch.bruker.jac.config.SimpleByteArrayParameter;
import ch.bruker.jac.config.SimpleDoubleParameter;
import ch.bruker.jac.config.SimpleEnumParameter;
import ch.bruker.jac.config.SimpleFloatParameter;
import ch.bruker.jac.config.SimpleInt32Parameter;
import ch.bruker.jac.config.SimpleLongParameter;
import ch.bruker.jac.config.SimpleStringParameter;
import ch.bruker.jac.logic.ApplicationSupervision;
import ch.bruker.jac.main.JFramework;
import ch.bruker.jac.server.web.WebServer;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Scanner;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SOAP endpoint published on the web server's HttpServer as JFramework does it, called over loopback
 * by a JAX-WS client built from the WSDL the endpoint serves.
 */
public class SoapServerTest {

	private static final byte[] BYTES = { 1, 2, 3 };

	private static Configuration configuration;
	private static WebServer webServer;
	private static SoapServer soapServer;
	private static URL endpoint;
	private static JacSoapControl client;

	@BeforeClass
	public static void startServerAndConnect() throws Exception {
		configuration = new Configuration();
		configuration.addParameter("TEST_INT", new SimpleInt32Parameter(7, 0, 100, 1, ParameterStorageClass.VOLATILE, "", ParameterAccessLevel.PAR_PUBLIC));
		configuration.addParameter("TEST_ENUM", new SimpleEnumParameter(1, 0, 1, new String[] { "off", "on" }, ParameterStorageClass.VOLATILE, "", ParameterAccessLevel.PAR_PUBLIC));
		configuration.addParameter("TEST_FLOAT", new SimpleFloatParameter(1.5f, -10f, 10f, 0.1f, ParameterStorageClass.VOLATILE, "", ParameterAccessLevel.PAR_PUBLIC));
		configuration.addParameter("TEST_DOUBLE", new SimpleDoubleParameter(2.25, -10, 10, 0.01, ParameterStorageClass.VOLATILE, "", ParameterAccessLevel.PAR_PUBLIC));
		configuration.addParameter("TEST_STRING", new SimpleStringParameter("abc", ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_PUBLIC));
		configuration.addParameter("TEST_BOOL", new SimpleBooleanParameter(true, "yes", "no", ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_PUBLIC));
		configuration.addParameter("TEST_BYTES", new SimpleByteArrayParameter(BYTES, ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_PUBLIC));
		configuration.addParameter("TEST_LONG", new SimpleLongParameter(1234567890123L, 0, Long.MAX_VALUE, 1, ParameterStorageClass.VOLATILE, "", ParameterAccessLevel.PAR_READ_ONLY));

		webServer = new WebServer();
		webServer.startup(InetAddress.getByName("127.0.0.1"), configuration, new ApplicationSupervision(), null);
		soapServer = new SoapServer();
		soapServer.initialize(configuration);
		soapServer.run(webServer.getHttpServer());

		endpoint = new URL("http://127.0.0.1:" + JFramework.getWebServerPort() + "/ws/JacSoapControl");
		client = Service.create(new URL(endpoint + "?wsdl"), new QName("http://soap.server.jac.bruker.ch/", "JacSoapControlImplService"))
				.getPort(JacSoapControl.class);
	}

	@AfterClass
	public static void stop() {
		soapServer.shutdown();
		webServer.shutdown();
	}

	@Test
	public void clientReadsEachTypeAndPushesAValue() throws Exception {
		JacPropertyExt[] p = client.getParameters(new String[] {
				"TEST_INT", "TEST_ENUM", "TEST_FLOAT", "TEST_DOUBLE", "TEST_STRING", "TEST_BOOL", "TEST_BYTES", "TEST_LONG" });

		assertEquals("TEST_INT", p[0].parId);
		assertEquals(7, p[0].value.Int32Val());
		assertEquals(100, p[0].max.Int32Val());
		assertEquals("on", p[1].allowedValues[1].name);
		assertEquals(1.5f, p[2].value.FloatVal(), 0f);
		assertEquals(2.25, p[3].value.DoubleVal(), 0);
		assertEquals("abc", p[4].value.StringVal());
		assertSame(JacSoapCommon.JacValueTypes.EMPTY, p[4].min.discriminator());
		assertTrue(p[5].value.BooleanVal());
		assertEquals("no", p[5].allowedValues[1].name);
		assertArrayEquals(BYTES, p[6].value.ByteArrayVal());
		// issue 13.1: a long parameter (e.g. CU5_SAMPLE_REM_START_TIME) broke the whole reply
		assertEquals(1234567890123.0, p[7].value.DoubleVal(), 0);

		JacSoapCommon.JacProperty property = new JacSoapCommon.JacProperty();
		property.parId = "TEST_INT";
		property.value = new JacSoapCommon.JacValueType();
		property.value.Int32Val(42);
		client.pushParameters(0, new JacSoapCommon.JacProperty[] { property });
		assertEquals(42, ((Int32Parameter) configuration.getParameter("TEST_INT")).getValue());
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

package ch.bruker.jac.server.corba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
import ch.bruker.jac.main.JFramework;
import ch.bruker.jac.server.corba.ifc.jac.JacControl;
import ch.bruker.jac.server.corba.ifc.jac.JacControlHelper;
import ch.bruker.jac.server.corba.ifc.jac.JacControlPackage.JacPropertyExt;
import ch.bruker.jac.server.corba.ifc.jac.JacParamNotAvailable;
import ch.bruker.jac.server.corba.ifc.jacCommon.JacProperty;
import ch.bruker.jac.server.corba.ifc.jacCommon.JacValueType;
import ch.bruker.jac.server.corba.ifc.jacCommon.JacValueTypes;

import java.net.InetAddress;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;

/**
 * The CORBA server started as JFramework does it (on the ORB class CorbaServer names), reached over loopback
 * by corbaloc from a client ORB set up like TestClient's.
 */
public class CorbaServerTest {

	private static final byte[] BYTES = { 1, 2, 3 };

	private static Configuration configuration;
	private static CorbaServer server;
	private static ORB clientOrb;
	private static JacControl jacControl;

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

		server = new CorbaServer();
		server.initialize(InetAddress.getByName("127.0.0.1"), configuration);
		Thread serverThread = new Thread(new Runnable() {
			public void run() {
				server.run();
			}
		});
		serverThread.setDaemon(true);
		serverThread.start();

		Properties props = new Properties();
		props.put("org.omg.CORBA.ORBClass", "com.sun.corba.se.impl.orb.ORBImpl");
		clientOrb = ORB.init(new String[0], props);
		jacControl = JacControlHelper.narrow(clientOrb.string_to_object(
				"corbaloc::127.0.0.1:" + JFramework.getCorbaPort() + "/JacController"));
	}

	@AfterClass
	public static void stop() {
		clientOrb.shutdown(false);
		server.shutdown();
	}

	@Test
	public void clientReadsEachTypeAndPushesAValue() throws Exception {
		JacPropertyExt[] p = jacControl.getParameters(new String[] {
				"TEST_INT", "TEST_ENUM", "TEST_FLOAT", "TEST_DOUBLE", "TEST_STRING", "TEST_BOOL", "TEST_BYTES" });

		assertEquals("TEST_INT", p[0].parId);
		assertEquals(7, p[0].value.Int32Val());
		assertEquals(100, p[0].max.Int32Val());
		assertEquals("on", p[1].allowedValues[1].name);
		assertEquals(1.5f, p[2].value.FloatVal(), 0f);
		assertEquals(2.25, p[3].value.DoubleVal(), 0);
		assertEquals("abc", p[4].value.StringVal());
		assertSame(JacValueTypes.ValueEmpty, p[4].min.discriminator());
		assertTrue(p[5].value.BooleanVal());
		assertEquals("no", p[5].allowedValues[1].name);
		assertArrayEquals(BYTES, p[6].value.ByteArrayVal());

		JacValueType value = new JacValueType();
		value.Int32Val(42);
		jacControl.pushParameters(0, new JacProperty[] { new JacProperty("TEST_INT", value) });
		assertEquals(42, ((Int32Parameter) configuration.getParameter("TEST_INT")).getValue());
	}

	@Test
	public void unknownParameterIdAnswersJacParamNotAvailable() throws Exception {
		try {
			jacControl.getParameters(new String[] { "TEST_INT", "NO_SUCH_PARAMETER" });
			fail("read of an unknown parameter answered");
		} catch (JacParamNotAvailable e) {
			assertEquals("NO_SUCH_PARAMETER", e.parId);
		}
		JacValueType value = new JacValueType();
		value.Int32Val(1);
		try {
			jacControl.pushParameters(0, new JacProperty[] { new JacProperty("NO_SUCH_PARAMETER", value) });
			fail("push to an unknown parameter accepted");
		} catch (JacParamNotAvailable e) {
			assertEquals("NO_SUCH_PARAMETER", e.parId);
		}
	}

	/** a long parameter (e.g. CU5_SAMPLE_REM_START_TIME) is answered as a double and does not break the whole reply */
	@Test
	public void longParameterIsAnsweredAsDouble() throws Exception {
		JacPropertyExt[] p = jacControl.getParameters(new String[] { "TEST_LONG", "TEST_INT" });

		assertEquals(1234567890123.0, p[0].value.DoubleVal(), 0);
		assertEquals(0.0, p[0].min.DoubleVal(), 0);
		assertEquals("TEST_INT", p[1].parId);
	}

	/** a CORBA port already taken (here by the running server) leaves initialize and run returning, the JVM and the first server going on */
	@Test(timeout = 30000)
	public void takenPortEndsNeitherInitializeNorRunNorTheProgram() throws Exception {
		CorbaServer second = new CorbaServer();

		second.initialize(InetAddress.getByName("127.0.0.1"), configuration);
		second.run();

		assertEquals("abc", jacControl.getParameters(new String[] { "TEST_STRING" })[0].value.StringVal());
	}
}

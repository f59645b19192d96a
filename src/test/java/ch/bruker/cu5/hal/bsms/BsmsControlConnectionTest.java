package ch.bruker.cu5.hal.bsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.lorneno.nmr.sc.bsms.BsmsParamNotAvailable;
import de.lorneno.nmr.sc.bsms.standin.BsmsStandIn;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;

/**
 * The BSMS client connection reading a parameter by corbaloc from a loopback BSMS stand-in.
 */
public class BsmsControlConnectionTest {

	private static final String URL = "corbaloc::127.0.0.1:5523/BsmsProxyServerControl1";

	private static ORB bsmsOrb;
	private static BsmsControlConnection connection;

	@BeforeClass
	public static void startBsmsAndConnect() throws Exception {
		bsmsOrb = BsmsStandIn.serve("127.0.0.1", 5523, "BsmsProxyServerControl1",
				new BsmsStandIn(Collections.singletonMap("VTC_SAFE_TEMP_CRP", "38.5")));

		connection = new BsmsControlConnection(URL, BsmsConnectionManager.ConnectionType.IMMEDIATELY_DISCONNECT);
		connection.connect();
	}

	@AfterClass
	public static void stop() {
		connection.disconnect();
		connection.shutdown();
		bsmsOrb.shutdown(false);
	}

	@Test
	public void readsTheCrpSafetyTemperature() throws Exception {
		assertEquals(38.5f, connection.getParameters(new String[] { "VTC_SAFE_TEMP_CRP" })[0].value.FloatVal(), 0f);
		try {
			connection.getParameters(new String[] { "NO_SUCH_PARAMETER" });
			fail("unknown BSMS parameter answered");
		} catch (BsmsParamNotAvailable e) {
			assertEquals("NO_SUCH_PARAMETER", e.parId);
		}
	}
}

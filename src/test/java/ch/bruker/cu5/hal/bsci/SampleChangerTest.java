package ch.bruker.cu5.hal.bsci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import ch.bruker.bsci.ctrlServer.standin.BsciStandIn;
import ch.bruker.cu5.config.Cu5Definitions.SampleChangerStatus;
import ch.bruker.jac.config.Configuration;
import ch.bruker.util.BUtil;

import java.lang.reflect.Method;
import java.net.ServerSocket;

import javax.xml.ws.Endpoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The emergency sample removal of the sample changer against a BSCI SOAP stand-in on loopback.
 */
public class SampleChangerTest {

	private BsciStandIn bsci;
	private Endpoint endpoint;
	private int port;
	private SampleChanger sampleChanger;

	@Before
	public void setUp() throws Exception {
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		bsci = new BsciStandIn("sample-1");
		endpoint = BsciStandIn.serve("127.0.0.1", port, bsci);
		sampleChanger = new SampleChanger(new Configuration());
	}

	@After
	public void tearDown() {
		endpoint.stop();
	}

	@Test
	public void findsTheServerAmongTheTriedPortsAndRemovesTheSample() throws Exception {
		sampleChanger.bsciHostIp.setValue("127.0.0.1");
		sampleChanger.bsciStartPort.setValue(port - 2);
		Method find = SampleChanger.class.getDeclaredMethod("findBsciSoapServerUrl");
		find.setAccessible(true);
		String url = (String) find.invoke(sampleChanger);

		assertEquals("http://127.0.0.1:" + port + "/ws/BasicSampleChangerControl", url);
		assertTrue(sampleChanger.connect(url).removeSampleFromBstForEmergencyReason());
		assertEquals(1, bsci.getEmergencyRemovals());
	}

	@Test
	public void noRemovalWithoutSpectrometerNetwork() {
		assumeTrue(BUtil.getBrukerSystemType() == BUtil.BrukerSystemType.UNKNOWN);

		assertFalse(sampleChanger.removeSampleFromBstForEmergencyReason());
		assertEquals(SampleChangerStatus.REMOVNG_SAMPLE_NOT_POSSIBLE.value, sampleChanger.sampleChangerStatus.getValue());
		assertEquals(0, bsci.getEmergencyRemovals());
	}
}

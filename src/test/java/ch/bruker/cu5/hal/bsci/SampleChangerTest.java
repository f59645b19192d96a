package ch.bruker.cu5.hal.bsci;

import static org.junit.Assert.assertEquals;

import ch.bruker.bsci.ctrlServer.standin.BsciStandIn;
import ch.bruker.cu5.config.Cu5Definitions.SampleChangerCommand;
import ch.bruker.cu5.config.Cu5Definitions.SampleChangerStatus;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.JacPublicDefinitions.ConfigurationError;
import ch.bruker.jac.config.JacPublicDefinitions.UserLevel;
import ch.bruker.util.BUtil;

import java.util.Scanner;
import java.util.Vector;

import javax.xml.ws.Endpoint;

import org.junit.Test;
import org.junit.runner.JUnitCore;

/**
 * The emergency sample removal pushed as CU5_SAMPLE_CHANGER_COMMAND, against the BSCI SOAP stand-in on loopback.
 */
public class SampleChangerTest {

	private static final int BSCI_PORT = 9199;
	/**
	 * SampleChanger only asks the BSCI server on a spectrometer network (an eth0:0 address); a network namespace of
	 * the test's own, with such an alias on a veth pair, stands in for one (nothing leaves the namespace)
	 */
	private static final String SPECTROMETER_NETWORK = "ip link set lo up && ip link add eth0 type veth peer name spect0"
			+ " && ip addr add 198.18.99.2/24 dev eth0 label eth0:0 && ip link set eth0 up && exec \"$@\"";

	@Test
	public void removeCommandRemovesTheSampleThroughTheBsciServer() throws Exception {
		if (BUtil.getBrukerSystemType() != BUtil.BrukerSystemType.AV4_PLUS) {
			Process test = new ProcessBuilder("unshare", "--net", "sh", "-c", SPECTROMETER_NETWORK, "sh",
					System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
					JUnitCore.class.getName(), SampleChangerTest.class.getName()).redirectErrorStream(true).start();
			String output = new Scanner(test.getInputStream(), "UTF-8").useDelimiter("\\A").next();
			assertEquals(output, 0, test.waitFor());
			return;
		}
		Endpoint bsci = BsciStandIn.serve("127.0.0.1", BSCI_PORT, new BsciStandIn("sample-1"));
		try {
			Configuration config = new Configuration();
			SampleChanger sampleChanger = new SampleChanger(config);
			config.loadPersistentParameterValues(); // as at the start of the program: the initial update of the command
			Vector<Integer> key = new Vector<Integer>();
			config.getAuthenication().validateUser("service", "<password>", UserLevel.SERVICE.value, key);

			config.updateStringParameter("CU5_BSCI_HOST_IP", "127.0.0.1", key.get(0));
			config.updateIntParameter("CU5_BSCI_PORT", BSCI_PORT, key.get(0));
			assertEquals(ConfigurationError.JAC_DEF_OK,
					config.updateIntParameter("CU5_SAMPLE_CHANGER_COMMAND", SampleChangerCommand.EM_SAMPLE_REMOVE.value, key.get(0)));

			long deadline = System.currentTimeMillis() + 15000;
			while (sampleChanger.sampleChangerStatus.getValue() != SampleChangerStatus.SAMPLE_REMOVED.value
					&& System.currentTimeMillis() < deadline) {
				Thread.sleep(100);
			}
			assertEquals("Sample Removed", sampleChanger.sampleChangerStatus.getValueDescription());
		} finally {
			bsci.stop();
		}
	}
}

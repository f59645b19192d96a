package ch.bruker.jac.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.bruker.bfb.nodetree.BfbNodeTreeManagerIfc;
import ch.bruker.jac.JacUtil;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.ByteArrayParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.JacPublicDefinitions.SystemType;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.jac.logic.JacController;
import ch.bruker.util.Bis;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Data logging: once the parameter set is announced (Configuration.parameterSetChanged, as JFramework does at start),
 * the periodically logged parameters of the JAC controller are written to the live log file as its header describes,
 * and MONITORING_PARAMETERS_XML lists them.
 */
public class ParameterLoggerTest {

	@Test
	public void periodicallyLoggedParameterIsWrittenToLiveLogAndListedForMonitoring() throws Exception {
		Configuration configuration = controllerConfigurationWithBis();
		((Int32Parameter) configuration.getParameter("JAC_SUPPLY_VOLTAGE")).setValue(24);

		configuration.parameterSetChanged();

		String monitoring = new String(((ByteArrayParameter) configuration.getParameter("MONITORING_PARAMETERS_XML")).getValue());
		assertTrue(monitoring, monitoring.contains("id=\"JAC_SUPPLY_VOLTAGE\""));
		assertFalse(monitoring, monitoring.contains("id=\"JAC_TIMER_1\""));

		File liveLog = new File(JacUtil.JAC_LIVELOG_RAM_TEMP_PATH);
		Element header = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(liveLog, DataLogger.CURRENT_HEADER_FILE_NAME)).getDocumentElement();
		int lineLength = Integer.parseInt(text(header, "logline_length"));
		Element param = null;
		NodeList params = header.getElementsByTagName("parameter");
		for (int i = 0; i < params.getLength(); i++) {
			if (text((Element) params.item(i), "id").equals("JAC_SUPPLY_VOLTAGE")) {
				param = (Element) params.item(i);
			}
		}
		assertNotNull("JAC_SUPPLY_VOLTAGE in the log header", param);
		int position = Integer.parseInt(text(param, "position_in_byte_sequence"));
		int byteSize = Integer.parseInt(text(param, "byte_size"));
		int bits = Integer.parseInt(text(param, "bit_resolution"));
		double min = Double.parseDouble(text(param, "min_value"));
		double max = Double.parseDouble(text(param, "max_value"));

		// the first periodic row (every JAC_DEFAULT_LOGGING_INTERVAL = 2 s) holds absolute values
		Double logged = null;
		long deadline = System.currentTimeMillis() + 10000;
		while (logged == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(200);
			byte[] rows = Files.readAllBytes(new File(liveLog, DataLogger.LIVE_DATA_FILE1_NAME).toPath());
			for (int row = 0; logged == null && row + lineLength <= rows.length; row += lineLength) {
				if (rows[row] == DataLogger.ABSOLUTE_DATA_ROW) {
					long raw = 0;
					for (int i = 0; i < byteSize; i++) {
						raw = raw << 8 | (rows[row + position + i] & 0xff);
					}
					raw >>= 8 * byteSize - bits;
					logged = min + (raw - 2) * (max - min) / ((1L << bits) - 4);
				}
			}
		}
		assertNotNull("no periodic row in the live log", logged);
		assertEquals(24, logged, 0.5);
	}

	/** a change of the logging resolution while no data logger exists (bad BIS) must not stop the logging timer */
	@Test
	public void resolutionChangeWithoutDataLoggerKeepsHardwareTimeRunning() throws Exception {
		Configuration configuration = controllerConfigurationWithBis();
		configuration.parameterSetChanged();
		((StringParameter) configuration.getParameter("APPLICATION_BIS")).setValue("");
		configuration.parameterSetChanged();

		((Int32Parameter) configuration.getParameter("JAC_HIGH_RES_LOGGING_INTERVAL")).setValue(1);
		((BooleanParameter) configuration.getParameter("JAC_HIGH_RES_LOGGING")).setValue(true);
		Thread.sleep(1500);
		Int32Parameter hardwareTime = (Int32Parameter) configuration.getParameter("HARDWARE_TIME");
		int before = hardwareTime.getValue();
		Thread.sleep(2500);
		assertTrue("HARDWARE_TIME stopped at " + before, hardwareTime.getValue() > before);
	}

	/** a JAC controller's configuration whose application BIS gives the log header's generator and hardware id */
	private Configuration controllerConfigurationWithBis() {
		Configuration configuration = new Configuration();
		BfbNodeTreeManagerIfc nodeTree = (BfbNodeTreeManagerIfc) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {BfbNodeTreeManagerIfc.class}, (proxy, method, args) -> null);
		new JacController(configuration, nodeTree, null);
		((StringParameter) configuration.getParameter("APPLICATION_BIS")).setValue(new String(Bis.updateChecksum((
				"$Bis,1,20200101,2048,JAC,1#\n$Production,Z140000,00001,00.00,1,BCH,20200101#\n$Name,CU5 TEST#\n"
				+ "$Type,1.0," + SystemType.CU5.value + ",0,cu5#\n$EndBis,").getBytes())).trim());
		return configuration;
	}

	private static String text(Element element, String tag) {
		return element.getElementsByTagName(tag).item(0).getTextContent().trim();
	}
}

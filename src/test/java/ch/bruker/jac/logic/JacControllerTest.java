package ch.bruker.jac.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.bruker.bfb.nodetree.BfbNodeTreeManagerIfc;
import ch.bruker.jac.JacUtil;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.JacPublicDefinitions.SystemType;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.util.Bis;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The application BIS stored in flash gives the system type while the controllers are constructed.
 */
public class JacControllerTest {

	@Test
	public void storedApplicationBisGivesSystemTypeAtStart() throws Exception {
		String bis = new String(Bis.updateChecksum(("$Bis,1,20200101,2048,JAC,1#\n"
				+ "$Production,Z140000,00001,00.00,1,BCH,20200101#\n"
				+ "$Name,CU5 TEST#\n"
				+ "$Type,1.0," + SystemType.CU5.value + ",0,cu5#\n"
				+ "$EndBis,").getBytes())).trim();
		File bisFile = new File(JacUtil.JAC_PARAM_FLASH_PATH + "APPLICATION_BIS");
		bisFile.getParentFile().mkdirs();
		byte[] savedBisFile = bisFile.exists() ? Files.readAllBytes(bisFile.toPath()) : null;
		try {
			Files.write(bisFile.toPath(), ("String:" + bis.length() + ":" + bis).getBytes());
			Configuration configuration = new Configuration();

			newController(configuration);

			assertEquals(SystemType.CU5.value, ((Int32Parameter) configuration.getParameter("JAC_SYSTEM_TYPE")).getValue());
		} finally {
			if (savedBisFile == null) {
				bisFile.delete();
			} else {
				Files.write(bisFile.toPath(), savedBisFile);
			}
		}
	}

	/** an empty field in a BIS group (no serial number yet) keeps the fields after it at their own index */
	@Test
	public void emptySerialNumberKeepsEclAtItsIndexAtStartUp() throws Exception {
		Configuration configuration = new Configuration();
		JacController controller = newController(configuration);
		((StringParameter) configuration.getParameter("APPLICATION_BIS")).setValue(new String(Bis.updateChecksum((
				"$Bis,1,20200101,2048,JAC,1#\n$Production,Z140000,,00.03,1,BCH,20200101#\n$Name,CU5 TEST#\n"
				+ "$Type,1.0," + SystemType.CU5.value + ",0,cu5#\n$EndBis,").getBytes())).trim());

		controller.startUp(configuration);

		assertEquals("", ((StringParameter) configuration.getParameter("APPLICATION_SERIAL_NUMBER")).getValue());
		String systemInfo = ((StringParameter) configuration.getParameter("JAC_SYSTEM_INFO")).getValue();
		assertTrue(systemInfo, systemInfo.contains("\nECL: 00.03\n"));
	}

	private JacController newController(Configuration configuration) {
		BfbNodeTreeManagerIfc nodeTree = (BfbNodeTreeManagerIfc) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {BfbNodeTreeManagerIfc.class}, (proxy, method, args) -> null);
		return new JacController(configuration, nodeTree, null);
	}
}

package ch.bruker.jac.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ch.bruker.jac.JacUtil;
import ch.bruker.jac.config.Parameter.ParameterAccessLevel;
import ch.bruker.jac.config.Parameter.ParameterStorageClass;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;

/**
 * Non-volatile parameters saved to their flash files and loaded at the next start keep their values.
 */
public class ParameterFileTest {

	private static final String[] NAMES = {"TEST_FILE_INT", "TEST_FILE_LONG", "TEST_FILE_FLOAT", "TEST_FILE_DOUBLE",
			"TEST_FILE_BOOL", "TEST_FILE_STRING", "TEST_FILE_BINARY", "PERIODICALLY_SAVED_DATA"};

	/** contents of the flash files before the test, null if there was none */
	private final TreeMap<String, byte[]> savedFiles = new TreeMap<String, byte[]>();

	/** adds the test parameters with their defaults to a new configuration */
	private Configuration start() {
		Configuration configuration = new Configuration();
		ParameterStorageClass nv = ParameterStorageClass.NON_VOLATILE;
		ParameterAccessLevel pub = ParameterAccessLevel.PAR_PUBLIC;
		configuration.addParameter("TEST_FILE_INT", new SimpleInt32Parameter(0, -1000, 1000, 1, nv, "", pub));
		configuration.addParameter("TEST_FILE_LONG", new SimpleLongParameter(0, -1000, 1000, 1, nv, "", pub));
		configuration.addParameter("TEST_FILE_FLOAT", new SimpleFloatParameter(0, -1000, 1000, 1, nv, "", pub));
		configuration.addParameter("TEST_FILE_DOUBLE", new SimpleDoubleParameter(0, -1000, 1000, 1, nv, "", pub));
		configuration.addParameter("TEST_FILE_BOOL", new SimpleBooleanParameter(false, nv, pub));
		configuration.addParameter("TEST_FILE_STRING", new SimpleStringParameter("", nv, pub));
		configuration.addParameter("TEST_FILE_BINARY", new SimpleByteArrayParameter(new byte[0], nv, pub));
		return configuration;
	}

	@Test
	public void savedValuesAreLoadedAtTheNextStart() throws Exception {
		new File(JacUtil.JAC_PARAM_FLASH_PATH).mkdirs();
		for (String name : NAMES) {
			File file = new File(JacUtil.JAC_PARAM_FLASH_PATH + name);
			savedFiles.put(name, file.exists() ? Files.readAllBytes(file.toPath()) : null);
		}
		Configuration configuration = start();
		((Int32Parameter) configuration.getParameter("TEST_FILE_INT")).setValue(-123);
		((LongParameter) configuration.getParameter("TEST_FILE_LONG")).setValue(456);
		((FloatParameter) configuration.getParameter("TEST_FILE_FLOAT")).setValue(1.25f);
		((DoubleParameter) configuration.getParameter("TEST_FILE_DOUBLE")).setValue(-2.5);
		((BooleanParameter) configuration.getParameter("TEST_FILE_BOOL")).setValue(true);
		((StringParameter) configuration.getParameter("TEST_FILE_STRING")).setValue("a:b\nc");
		((ByteArrayParameter) configuration.getParameter("TEST_FILE_BINARY")).setValue(new byte[] {0, 58, -1, 10});
		configuration.enableFlashWriting();
		configuration.saveParametersToPermanentFile();

		Configuration restarted = start();
		restarted.loadPersistentParameterValues();
		assertEquals(-123, ((Int32Parameter) restarted.getParameter("TEST_FILE_INT")).getValue());
		assertEquals(456, ((LongParameter) restarted.getParameter("TEST_FILE_LONG")).getValue());
		assertEquals(1.25f, ((FloatParameter) restarted.getParameter("TEST_FILE_FLOAT")).getValue(), 0f);
		assertEquals(-2.5, ((DoubleParameter) restarted.getParameter("TEST_FILE_DOUBLE")).getValue(), 0.0);
		assertEquals(true, ((BooleanParameter) restarted.getParameter("TEST_FILE_BOOL")).getValue());
		assertEquals("a:b\nc", ((StringParameter) restarted.getParameter("TEST_FILE_STRING")).getValue());
		assertArrayEquals(new byte[] {0, 58, -1, 10}, ((ByteArrayParameter) restarted.getParameter("TEST_FILE_BINARY")).getValue());
	}

	/** puts the flash files back as they were */
	@After
	public void restoreFiles() throws Exception {
		for (String name : savedFiles.keySet()) {
			File file = new File(JacUtil.JAC_PARAM_FLASH_PATH + name);
			if (savedFiles.get(name) == null) {
				file.delete();
			} else {
				Files.write(file.toPath(), savedFiles.get(name));
			}
		}
	}
}

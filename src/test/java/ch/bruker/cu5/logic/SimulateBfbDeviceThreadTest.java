package ch.bruker.cu5.logic;

import static org.junit.Assert.assertTrue;

import ch.bruker.bfb.nodetree.BfbNodeTreeManager;
import ch.bruker.bfb.nodetree.BfbNodeTreeManagerIfc;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5State;
import ch.bruker.cu5.logic.feature.Cu5ControlFeature;
import ch.bruker.jac.JacUtil;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.logic.JacController;
import ch.bruker.jac.main.JFramework;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The built-in simulation: SimulateBfbDeviceThread reads the board files of dist/sim from /tmp/jac/app and feeds the
 * CU5 that JacController builds with the CU5 MainController; fsm_cold puts the unit into COLD.
 * debug_simbfb only counts when JFramework is loaded (HAS_SIMULATED_BFB_DEVICES_FROM_READER), which the test cannot
 * rely on, so without the flag it starts the thread as Cu5Controller does with it.
 */
public class SimulateBfbDeviceThreadTest {

	private static final Path APP = Paths.get(JacUtil.JAC_RAM_TEMP_PATH);
	private static final Path BIS = Paths.get(JacUtil.JAC_PARAM_FLASH_PATH, "APPLICATION_BIS");

	/** the files the test writes, with their content before (null: there was none) */
	private final Map<Path, byte[]> saved = new HashMap<Path, byte[]>();
	private final Configuration config = new Configuration();
	private BfbNodeTreeManager nodeTreeManager;
	private JacController jacController;
	private SimulateBfbDeviceThread simulation;

	@Before
	public void setUp() throws Exception {
		save(BIS);
		save(APP.resolve("fsm_cold"));
		Files.createDirectories(BIS.getParent());
		Files.copy(Paths.get("dist/APPLICATION_BIS"), BIS, StandardCopyOption.REPLACE_EXISTING); // a CU5, as cu5.sh installs it
		Files.createDirectories(APP);
		for (File board : new File("dist/sim").listFiles()) {
			save(APP.resolve(board.getName()));
			Files.copy(board.toPath(), APP.resolve(board.getName()), StandardCopyOption.REPLACE_EXISTING);
		}
		String cu5io = new String(Files.readAllBytes(APP.resolve("debug_cu5io.txt")), "UTF-8");
		Files.write(APP.resolve("debug_cu5io.txt"), cu5io.replace("main gas pressure, bar\n!6\n", "main gas pressure, bar\n!5.5\n").getBytes("UTF-8"));

		// as JFramework starts the logic; the node tree hands on, and shows which listener is the Cu5Controller
		nodeTreeManager = new BfbNodeTreeManager(config);
		final Cu5Controller[] cu5Controller = new Cu5Controller[1];
		BfbNodeTreeManagerIfc nodeTree = (BfbNodeTreeManagerIfc) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BfbNodeTreeManagerIfc.class }, (proxy, method, args) -> {
					if (args != null && args[0] instanceof Cu5Controller) {
						cu5Controller[0] = (Cu5Controller) args[0];
					}
					return method.invoke(nodeTreeManager, args);
				});
		jacController = new JacController(config, nodeTree, MainController.class.getName());
		jacController.startUp(config);
		if (!JFramework.HAS_SIMULATED_BFB_DEVICES_FROM_READER) {
			simulation = new SimulateBfbDeviceThread(cu5Controller[0], config, (Cu5ControlFeature) cu5Controller[0].features.get(0));
			simulation.initialize(config);
		}
	}

	@After
	public void tearDown() throws Exception {
		if (simulation != null) {
			simulation.interrupt();
			simulation.join(2000);
		}
		jacController.shutDown();
		nodeTreeManager.stopAndShutdown();
		for (Map.Entry<Path, byte[]> file : saved.entrySet()) {
			if (file.getValue() == null) {
				Files.deleteIfExists(file.getKey());
			} else {
				Files.write(file.getKey(), file.getValue());
			}
		}
	}

	@Test
	public void fixedBoardFileValueReachesItsParameterAndFsmColdGivesCold() throws Exception {
		waitFor(() -> ((FloatParameter) config.getParameter("CU5_MAIN_GAS_PRESSURE")).getValue() == 5.5f);

		Files.createFile(APP.resolve("fsm_cold"));

		waitFor(() -> ((EnumParameter) config.getParameter("CU5_FSM_STATE")).getValue() == Cu5State.COLD.value);
		waitFor(() -> !Files.exists(APP.resolve("fsm_cold"))); // done with it
	}

	private void save(Path file) throws Exception {
		saved.put(file, Files.exists(file) ? Files.readAllBytes(file) : null);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}
}

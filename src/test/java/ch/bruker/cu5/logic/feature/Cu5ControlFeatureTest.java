package ch.bruker.cu5.logic.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5Command;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5State;
import ch.bruker.cu5.hal.HardwareAbstraction;
import ch.bruker.cu5.logic.sim.PressureSimulator;
import ch.bruker.cu5.logic.sim.TempAndCompressorSimulator;
import ch.bruker.cu5.logic.sim.VacuumSimulator;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.JacBisParameter;
import ch.bruker.jac.config.JacPublicDefinitions.SystemType;
import ch.bruker.jac.config.Parameter.ParameterAccessLevel;
import ch.bruker.jac.config.Parameter.ParameterStorageClass;
import ch.bruker.jac.config.SimpleEnumParameter;
import ch.bruker.jac.config.SimpleStringParameter;
import ch.bruker.jac.config.SimpleTimeDiscreteBooleanEventParameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.jac.hal.JacHardwareAbstraction;
import ch.bruker.jac.logic.BoardConnectedBooleanParameter;
import ch.bruker.util.email.EmailSender;

import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs the CU5 control feature one second per tick, fed by the plant simulators of ch.bruker.cu5.logic.sim
 * (the way SimulateBfbDeviceThread feeds the board values) on a warm unit with all cables plugged in.
 */
public class Cu5ControlFeatureTest {

	private Configuration config;
	private Cu5ControlFeature feature;
	private PressureSimulator pressureSim = new PressureSimulator();
	private VacuumSimulator vacuumSim = new VacuumSimulator();
	private TempAndCompressorSimulator tempSim = new TempAndCompressorSimulator();

	@Before
	public void setUp() {
		config = new Configuration();
		new JacHardwareAbstraction(config);
		addFrameworkParameters();
		HardwareAbstraction hal = new HardwareAbstraction(config);

		// as Cu5Controller builds and starts the feature
		feature = new Cu5ControlFeature(config, new EmailSender(config), false);
		new Cu5LogUtil().initialize(config);
		feature.initialize(config);

		pressureSim.initialize(config);
		vacuumSim.initialize(config);
		tempSim.initialize(config);

		// board values without a simulator (as in the debug file): cables plugged in, sample and bottom warm
		setFloat("CU5_SAMPLE_TEMPERATURE", 295f);
		setFloat("CU5_BOTTOM_TEMPERATURE", 295f);
		setFloat("CU5_RID_CRP", 6800f);
		setFloat("CU5_RID_BOTTOM", 4700f);
		setFloat("CU5_RID_BSNL", 1000f);
		setFloat("CU5_FAN1_SPEED", 2000f);

		hal.cu5IoBoardAdded(null);
		feature.ioBoardConnected();
	}

	@Test
	public void cooldownCommandLeavesWarmForCooldown() {
		runUntil(Cu5State.POWERED_DOWN);

		command(Cu5Command.COOLDOWN);
		tick(); // the command is read
		tick(); // the state changes

		assertEquals(Cu5State.PREPARE_COOLDOWN.value, fsmState());
	}

	@Test
	public void coldDismountIsRefusedWhileWarm() {
		((BooleanParameter) config.getParameter("CU5_HAS_COLD_DISMOUNT")).setValueAndUpdate(true); // offers COLD DISMOUNT
		runUntil(Cu5State.POWERED_DOWN);

		command(Cu5Command.UNPLUG);
		tick();
		tick();

		assertEquals(Cu5State.POWERED_DOWN.value, fsmState());
		assertFalse(((BooleanParameter) config.getParameter("CU5_COLD_DISMOUNT")).getValue());
	}

	@Test
	public void overheatedSampleSwitchesTheVtHeaterOffWithItsError() {
		tick();
		assertTrue(booleanParameter("CU5_SW10_BVT_ENABLE"));

		setFloat("CU5_SAMPLE_TEMPERATURE", 400f); // above the 368.15 K limit
		tick();

		assertFalse(booleanParameter("CU5_SW10_BVT_ENABLE"));
		String error = ((StringParameter) config.getParameter("ERROR")).getValue();
		assertTrue(error, error.startsWith(Cu5Err.Safety_E_SAMPLE_TEMPERATURE_Boundary.errorCode));
	}

	/** Parameters that JacController, BfbNodeTreeManager, MainController and Cu5Controller add before the feature is built. */
	private void addFrameworkParameters() {
		TreeMap<Integer, String> types = new TreeMap<Integer, String>();
		types.put(SystemType.CU5.value, "cu5");
		SimpleEnumParameter systemType = new SimpleEnumParameter(SystemType.CU5.value, types, ParameterStorageClass.VOLATILE, "",
				ParameterAccessLevel.PAR_READ_ONLY);
		config.addParameter("JAC_SYSTEM_TYPE", systemType, "System type", "");
		config.addParameter("JAC_SYSTEM_NAME", new SimpleStringParameter("Undefined system", ParameterStorageClass.VOLATILE,
				ParameterAccessLevel.PAR_PUBLIC), "System name", "");
		config.addParameter("JAC_BIS", new JacBisParameter(), "Jac BIS", "");

		BoardConnectedBooleanParameter power24VOk = new BoardConnectedBooleanParameter();
		power24VOk.setValue(true);
		config.addParameter("JAC_24V_POWER_OK", power24VOk, "24V power ok", "");

		TreeMap<Integer, String> ledStates = new TreeMap<Integer, String>();
		ledStates.put(0, "off");
		ledStates.put(1, "on");
		ledStates.put(2, "flash");
		ledStates.put(3, "flash slow");
		for (String led : new String[] { "COLD", "WARM", "UNPLUG", "ERROR" }) {
			config.addParameter("CU5_LED_" + led + "_STATE", new SimpleEnumParameter(0, ledStates, ParameterStorageClass.VOLATILE, "",
					ParameterAccessLevel.PAR_PROTECTED), "Led", "");
		}
		config.addParameter("CU5_MICS_SEND_MAIL_FAILED", new SimpleTimeDiscreteBooleanEventParameter(false, ParameterAccessLevel.PAR_PUBLIC),
				"MICS send mail failed", "");
	}

	/** One second: plant step, board values into the sensor parameters, control loop. */
	private void tick() {
		pressureSim.simLoop();
		vacuumSim.simLoop();
		tempSim.simLoop();

		setFloat("CU5_INSERT_TEMPERATURE", tempSim.getInsertT());
		setFloat("CU5_PREAMP_TEMPERATURE", tempSim.getPreampT());
		setFloat("CU5_STAGE1_TEMPERATURE", tempSim.getStage1T());
		setFloat("CU5_STAGE2_TEMPERATURE", tempSim.getStage2T());
		setFloat("CU5_CCIN_TEMPERATURE", tempSim.getCcinT());
		setFloat("CU5_CCOUT_TEMPERATURE", tempSim.getCcoutT());
		setFloat("CU5_WCIN_TEMPERATURE", tempSim.getWcinT());
		setFloat("CU5_WCOUT_TEMPERATURE", tempSim.getWcoutT());
		setFloat("CU5_HESUP_PRESSURE", pressureSim.getHeSup());
		setFloat("CU5_HERET_PRESSURE", pressureSim.getHeRet());
		setFloat("CU5_CRP_VACUUM", vacuumSim.getVacCrp());
		setFloat("CU5_CU_VACUUM", vacuumSim.getVacCu());
		setFloat("CU5_PARTIAL_LOAD_VACUUM", vacuumSim.getVacPl());
		((BooleanParameter) config.getParameter("CU5_TP_ON_SPEED")).setValue(vacuumSim.getTpOnSpeed());
		((BooleanParameter) config.getParameter("CU5IO_COMPRESSOR_OK")).setValue(tempSim.getCompressorOn());

		feature.loop();
	}

	private void runUntil(Cu5State state) {
		for (int i = 0; i < 600 && fsmState() != state.value; i++) {
			tick();
		}
		assertEquals(state.value, fsmState());
	}

	private void command(Cu5Command command) {
		((EnumParameter) config.getParameter("CU5_FSM_COMMAND")).setValueAndUpdate(command.value);
	}

	private int fsmState() {
		return ((EnumParameter) config.getParameter("CU5_FSM_STATE")).getValue();
	}

	private boolean booleanParameter(String name) {
		return ((BooleanParameter) config.getParameter(name)).getValue();
	}

	private void setFloat(String name, float value) {
		((FloatParameter) config.getParameter(name)).setValue(value);
	}
}

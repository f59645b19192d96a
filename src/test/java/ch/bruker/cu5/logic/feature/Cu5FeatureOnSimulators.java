package ch.bruker.cu5.logic.feature;

import static org.junit.Assert.assertEquals;

import ch.bruker.cu5.config.Cu5Definitions.VacuumState;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5State;
import ch.bruker.cu5.hal.HardwareAbstraction;
import ch.bruker.cu5.logic.feature.fsm.main.Cu5Fsm.Cu5FsmTarget;
import ch.bruker.cu5.logic.feature.fsm.vacuum.VacuumFsm.VacuumFsmTarget;
import ch.bruker.cu5.logic.sim.BsnlSimulator;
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

import java.util.Map;
import java.util.TreeMap;

/**
 * Test support: the CU5 control feature as Cu5Controller builds it for a system type, run one second per tick on the
 * plant simulators of ch.bruker.cu5.logic.sim (the way SimulateBfbDeviceThread feeds the board values), on a warm
 * unit with all cables plugged in and the CU5 IO board connected.
 */
public class Cu5FeatureOnSimulators {

	public final Configuration config = new Configuration();
	public final HardwareAbstraction hal;
	public final Cu5ControlFeature feature;
	private final PressureSimulator pressureSim = new PressureSimulator();
	private final VacuumSimulator vacuumSim = new VacuumSimulator();
	private final TempAndCompressorSimulator tempSim = new TempAndCompressorSimulator();
	private final BsnlSimulator bsnlSim = new BsnlSimulator(tempSim);
	private final Map<String, Float> heldBoardValues = new TreeMap<String, Float>();

	public Cu5FeatureOnSimulators(SystemType systemType) {
		new JacHardwareAbstraction(config);
		addFrameworkParameters(systemType);
		hal = new HardwareAbstraction(config);

		// as Cu5Controller builds and starts the feature
		feature = new Cu5ControlFeature(config, new EmailSender(config), systemType == SystemType.CU5_MRI);
		new Cu5LogUtil().initialize(config);
		feature.initialize(config);
		// no BSNL system, whatever this machine's flash holds (the feature loads it from there when built)
		((BooleanParameter) config.getParameter("CU5_DEFINE_BSNL_SYSTEM")).setValue(false);

		pressureSim.initialize(config);
		vacuumSim.initialize(config);
		tempSim.initialize(config);
		bsnlSim.initialize(config);

		// board values without a simulator (as in the debug file): cables plugged in, sample and bottom warm, gas supplies
		// and turbo pump fine
		setFloat("CU5_SAMPLE_TEMPERATURE", 295f);
		setFloat("CU5_BOTTOM_TEMPERATURE", 295f);
		setFloat("CU5_RID_CRP", 6800f);
		setFloat("CU5_RID_COMPRESSOR", 1500f);
		setFloat("CU5_RID_BOTTOM", 4700f);
		setFloat("CU5_RID_BSNL", 1000f); // no BSNL
		setFloat("CU5_FAN1_SPEED", 2000f);
		setFloat("CU5_MAIN_GAS_PRESSURE", 6f);
		setFloat("CU5_BACKUP_GAS_PRESSURE", 4.5f);
		((BooleanParameter) config.getParameter("CU5_TP_NO_ERROR")).setValue(true);

		hal.cu5IoBoardAdded(null);
		feature.ioBoardConnected();
	}

	/** Parameters that JacController, BfbNodeTreeManager, MainController and Cu5Controller add before the feature is built. */
	private void addFrameworkParameters(SystemType type) {
		TreeMap<Integer, String> types = new TreeMap<Integer, String>();
		types.put(type.value, type.name());
		SimpleEnumParameter systemType = new SimpleEnumParameter(type.value, types, ParameterStorageClass.VOLATILE, "",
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
		for (String led : new String[] { "LED_COLD", "LED_WARM", "LED_UNPLUG", "LED_ERROR", "MRI_LED_HEATER", "MRI_LED_TEMPLO",
				"MRI_LED_TEMPHI", "MRI_LED_ERROR" }) {
			config.addParameter("CU5_" + led + "_STATE", new SimpleEnumParameter(0, ledStates, ParameterStorageClass.VOLATILE, "",
					ParameterAccessLevel.PAR_PROTECTED), "Led", "");
		}
		TreeMap<Integer, String> colors = new TreeMap<Integer, String>();
		for (int color = 0; color <= 6; color++) {
			colors.put(color, "color " + color);
		}
		config.addParameter("CU5_MRI_LED_HEATER_COLOR", new SimpleEnumParameter(4, colors, ParameterStorageClass.VOLATILE, "",
				ParameterAccessLevel.PAR_PROTECTED), "Led heater color", "");
		TreeMap<Integer, String> beeps = new TreeMap<Integer, String>();
		for (int beep = 1; beep <= 4; beep++) {
			beeps.put(beep, "beep " + beep);
		}
		config.addParameter("CU5_MRI_HMI_BUZZER", new SimpleEnumParameter(2, beeps, ParameterStorageClass.VOLATILE, "",
				ParameterAccessLevel.PAR_PROTECTED), "MRI HMI buzzer", "");
		config.addParameter("CU5_MICS_SEND_MAIL_FAILED", new SimpleTimeDiscreteBooleanEventParameter(false, ParameterAccessLevel.PAR_PUBLIC),
				"MICS send mail failed", "");
	}

	/** One second: plant step, board values into the sensor parameters, control loop. */
	public void tick() {
		pressureSim.simLoop();
		vacuumSim.simLoop();
		tempSim.simLoop();
		bsnlSim.simLoop();

		setFloat("CU5_INSERT_TEMPERATURE", tempSim.getInsertT());
		setFloat("CU5_PREAMP_TEMPERATURE", tempSim.getPreampT());
		setFloat("CU5_STAGE1_TEMPERATURE", tempSim.getStage1T());
		setFloat("CU5_STAGE2_TEMPERATURE", tempSim.getStage2T());
		setFloat("CU5_CCIN_TEMPERATURE", tempSim.getCcinT());
		setFloat("CU5_CCOUT_TEMPERATURE", tempSim.getCcoutT());
		setFloat("CU5_WCIN_TEMPERATURE", tempSim.getWcinT());
		setFloat("CU5_WCOUT_TEMPERATURE", tempSim.getWcoutT());
		setFloat("CU5_LCOUT_TEMPERATURE", bsnlSim.getLcOutT());
		setFloat("CU5_MRI_RF_WIN_TEMPERATURE", tempSim.getMriTemp());
		setFloat("CU5_MRI_RF_WIN_LIM_TEMPERATURE", tempSim.getMriSafetyTemp());
		setFloat("CU5_HESUP_PRESSURE", pressureSim.getHeSup());
		setFloat("CU5_HERET_PRESSURE", pressureSim.getHeRet());
		setFloat("CU5_CRP_VACUUM", vacuumSim.getVacCrp());
		setFloat("CU5_CU_VACUUM", vacuumSim.getVacCu());
		setFloat("CU5_PARTIAL_LOAD_VACUUM", vacuumSim.getVacPl());
		((BooleanParameter) config.getParameter("CU5_TP_ON_SPEED")).setValue(vacuumSim.getTpOnSpeed());
		((BooleanParameter) config.getParameter("CU5IO_COMPRESSOR_OK")).setValue(tempSim.getCompressorOn());
		// BSNL IO board
		setFloat("CU5_N2_PRESSURE", bsnlSim.getBsnlP());
		setFloat("CU5_BSNL_TEMPERATURE", bsnlSim.getBsnlT());
		for (Map.Entry<String, Float> held : heldBoardValues.entrySet()) {
			setFloat(held.getKey(), held.getValue());
		}

		feature.loop();
	}

	public void runUntil(Cu5State state) {
		for (int i = 0; i < 600 && fsmState() != state.value; i++) {
			tick();
		}
		assertEquals(state.value, fsmState());
	}

	/** As SimulateBfbDeviceThread does for the file fsm_cold: plant cold, controllers on, main FSM to COLD, vacuum to part load. */
	public void makeCold() {
		Cu5Modules modules = feature.cu5Modules;
		pressureSim.loadColdValues();
		vacuumSim.loadPartialLoadVacGoodValues();
		tempSim.loadColdValues();
		bsnlSim.loadColdValues();
		modules.initTeCoVar();
		modules.preampTeCoEnabled.setValue(true);
		modules.preampTeCo.preloadIntegrator(10.4f);
		modules.insertTeCoSetPoint.setValue(17.4f);
		modules.insertTeCoEnabled.setValue(true);
		modules.insertTeCo.preloadIntegrator(1.6f);
		modules.cu5Fsm.setTarget(Cu5FsmTarget.T_COLD);
		modules.cu5Fsm.registerTransitionTo(Cu5State.COLD);
		modules.vacuumFsm.setTarget(VacuumFsmTarget.T_PART);
		modules.vacuumFsm.registerTransitionTo(VacuumState.PART_LOAD);
		tick();
		modules.emergencyGasSystem.emergencyGasSystemOn();
	}

	/** From the next tick on the board reads this value instead of its simulator's (a leak or fault of the plant). */
	public void holdFloat(String name, float value) {
		heldBoardValues.put(name, value);
	}

	/** Writes a command (or any enum parameter) as a client does. */
	public void command(String name, int value) {
		((EnumParameter) config.getParameter(name)).setValueAndUpdate(value);
	}

	public int fsmState() {
		return enumValue("CU5_FSM_STATE");
	}

	public int enumValue(String name) {
		return ((EnumParameter) config.getParameter(name)).getValue();
	}

	public boolean booleanValue(String name) {
		return ((BooleanParameter) config.getParameter(name)).getValue();
	}

	public float floatValue(String name) {
		return ((FloatParameter) config.getParameter(name)).getValue();
	}

	/** @return the last error (or info) the unit reported, its code first */
	public String error() {
		return ((StringParameter) config.getParameter("ERROR")).getValue();
	}

	public void setFloat(String name, float value) {
		((FloatParameter) config.getParameter(name)).setValue(value);
	}
}

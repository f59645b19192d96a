/*
 * Sets up and drives the CU5 control: the constructor builds the IO layer, the sample changer, the
 * module container and three helpers that share it, and adds five reset-to-default parameters to
 * the configuration. initialize links those reset parameters to their target parameters, sets
 * logging, GUI and display settings, initializes every sub object, and starts a timer that calls
 * autonomosLoop after 5000 ms and then every 1000 ms. loop runs in a fixed order: sensor
 * substitution and derived values, then the state machines, safety checks, controllers and
 * power-failure handling. A power failure or an IO board disconnect calls restart, which sends
 * every state machine back to its start state and disables the controllers. The constructor must
 * run before initialize, because initialize registers targets on the reset parameters that the
 * constructor creates.
 */
package ch.bruker.cu5.logic.feature;

import ch.bruker.cu5.config.Cu5Definitions.BsnlDetailedState;
import ch.bruker.cu5.config.Cu5Definitions.BsnlState;
import ch.bruker.cu5.config.Cu5Definitions.Cu5DetailedState;
import ch.bruker.cu5.config.Cu5Definitions.VacuumDetailedState;
import ch.bruker.cu5.config.Cu5Definitions.VacuumState;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5State;
import ch.bruker.cu5.config.CuPublicCommon.BsnlEnabledState;
import ch.bruker.cu5.hal.bsci.SampleChanger;
import ch.bruker.cu5.logic.feature.fsm.liq.checks.BsnlChecks;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.Parameter.ParameterAccessLevel;
import ch.bruker.jac.config.Parameter.ParameterLogType;
import ch.bruker.jac.config.RealTimeGmtParameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.jac.logic.BTimer;
import ch.bruker.jac.logic.monitoring.MonitoringXmlByteArrayParameter;
import ch.bruker.jac.logic.parameterHistory.ParameterHistory;
import ch.bruker.util.BUtil;
import ch.bruker.util.email.EmailSender;

import java.awt.Color;
import java.util.TimerTask;

/** feature class for the CU5 control
 **/
public class Cu5ControlFeature extends AbstractFeature{

	/**
	 * IO layer, built first in the constructor and handed to Cu5Modules; initialize later sets the
	 * log type, colour and GUI preselection of most of its parameters.
	 */
	private Cu5Io cu5Io;
	private SampleChanger sampleChanger;
	/**
	 * Holds the state machines, controllers, safety checks and flags used by loop and restart; the
	 * same instance is passed to bsnlChecks, serviceCounters and systemInfoLogger, so all of them
	 * share its state.
	 */
	public  Cu5Modules cu5Modules;
	private BsnlChecks bsnlChecks;
	private ServiceCounters serviceCounters;
	private SystemInfoLogger systemInfoLogger;

	/**
	 * Only increased in ioBoardConnected and only printed there; nothing resets it, so it counts
	 * every connect event since construction.
	 */
	private int cu5IoBoardConnectionEventCount = 0;
	
	
	// reset to default
	ResetToDefaultParameter resetBottomPIDToDefault;
	/**
	 * Each reset parameter is created and added to config in the constructor but has no targets
	 * until setParametersToReset runs at the start of initialize.
	 */
	ResetToDefaultParameter resetInsertPIDToDefault;
	ResetToDefaultParameter resetPreampPIDToDefault;
	ResetToDefaultParameter resetBSNLPIDToDefault;
	ResetToDefaultParameter resetComprSupTimeoutsToDefault;
	
	
	
	/**
	 * Construction order matters: cu5Io must exist before Cu5Modules gets it, and cu5Modules must
	 * exist before the three helpers that receive it. mriSystem is forwarded to Cu5Modules and
	 * read back later as cu5Modules.mriSystem.
	 */
	public Cu5ControlFeature(Configuration config, EmailSender emailSender, boolean mriSystem) {
		super(config);

		BUtil.println("Cu5ControlFeature constructor start");
		cu5Io = new Cu5Io(config);
		sampleChanger = new SampleChanger(config);
		// Receives the cu5Io created just above and the mriSystem flag that initialize, loop and
		// restart later read back as cu5Modules.mriSystem.
		cu5Modules = new Cu5Modules(cu5Io, config, mriSystem);
		bsnlChecks = new BsnlChecks(config, emailSender, cu5Modules);
		serviceCounters = new ServiceCounters(config, cu5Modules);
		systemInfoLogger = new SystemInfoLogger(config, cu5Modules);
		
		// reset to default 
		// bottom PID
		resetBottomPIDToDefault = new ResetToDefaultParameter(ParameterAccessLevel.PAR_PROTECTED);
		// Adds the parameter to config under this name with PAR_PROTECTED access; the three bottom
		// PID parameters are attached later in setParametersToReset.
		config.addParameter("RESET_BOTTOM_PID_TO_DEFAULT", resetBottomPIDToDefault, "Reset PID to default", "");
		// insert PID 
		resetInsertPIDToDefault = new ResetToDefaultParameter(ParameterAccessLevel.PAR_PROTECTED);
		config.addParameter("RESET_INSERT_PID_TO_DEFAULT", resetInsertPIDToDefault, "Reset PID to default", "");
		// Preamp PID 
		resetPreampPIDToDefault = new ResetToDefaultParameter(ParameterAccessLevel.PAR_PROTECTED);
		config.addParameter("RESET_PREAMP_PID_TO_DEFAULT", resetPreampPIDToDefault, "Reset PID to default", "");
		
		// BSNL PID
		resetBSNLPIDToDefault = new ResetToDefaultParameter(ParameterAccessLevel.PAR_PROTECTED);
		config.addParameter("RESET_BSNL_PID_TO_DEFAULT", resetBSNLPIDToDefault, "Reset PID to default", "");
		
		// compressorsupervision timeouts
		resetComprSupTimeoutsToDefault = new ResetToDefaultParameter(ParameterAccessLevel.PAR_PROTECTED);
		// The four compressor supervision timeouts it resets are registered at the end of
		// setParametersToReset.
		config.addParameter("RESET_COMPR_TIMEOUTS_TO_DEFAULT"	, resetComprSupTimeoutsToDefault, "Reset timeouts to default", "");

		BUtil.println("Cu5ControlFeature constructor done");
	}
	
	

	/**
	 * Runs once after construction. It attaches the reset targets, initializes the error class,
	 * cu5Io and the sample changer, sets logging and GUI options, initializes the module container
	 * and helpers, renames the supply parameters, sets the monitoring blacklist, and starts the
	 * autonomous timer last. It looks parameters up by name, so they must already be in config
	 * when it begins.
	 */
	@Override
	public void initialize(Configuration config) {

		BUtil.println("Cu5ControlFeature initialize start");
		// Runs first so that the five reset parameters know their targets before anything else is
		// set up.
		setParametersToReset(config);
		// Gives Cu5Err the GMT clock and time zone parameters plus the parameter of
		// cu5Modules.dummyCrp before cu5Io and the other sub objects are initialized.
		Cu5Err.init((RealTimeGmtParameter)config.getParameter("REAL_TIME_GMT"),
				(StringParameter) config.getParameter("TIME_ZONE"),
				cu5Modules.dummyCrp.getParameter());
		cu5Io.initialize(config);
		sampleChanger.initialize(config);
		// Turns off pushed logging for the clock and time zone parameters only; their other log
		// settings are left unchanged.
		config.getParameter("JAC_MICS_GMT_TIME").setParamPushedLogging(false);
		config.getParameter("TIME_ZONE").setParamPushedLogging(false);
		
		// For each signal below, PERIODICALLY_LOGGED adds it to the periodic log, setGuiColor
		// gives its curve a fixed colour, and setDefaultSelectedOnGui(true) shows it without the
		// user picking it.
		cu5Io.getRealInsertTempHist().getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.getRealInsertTempHist().getParameter().setGuiColor(new Color(255, 153, 153));
		
		// The software insert temperature is preselected on the GUI, while the history parameter
		// set just above only gets periodic logging and a colour.
		cu5Modules.insertTemperatureSw.getParameter().setDefaultSelectedOnGui(true);
		cu5Modules.insertTemperatureSw.getParameter().setGuiColor(new Color(255, 0, 0));

		cu5Io.stage1Temperature.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.stage1Temperature.getParameter().setGuiColor(new Color(0, 0, 255));
		cu5Io.stage1Temperature.getParameter().setDefaultSelectedOnGui(true);

		cu5Io.stage2Temperature.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.stage2Temperature.getParameter().setGuiColor(new Color(255, 230, 0));
		cu5Io.stage2Temperature.getParameter().setDefaultSelectedOnGui(true);
		
		cu5Io.crpVacuum.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.crpVacuum.getParameter().setGuiColor(new Color(102, 0, 102));
		cu5Io.crpVacuum.getParameter().setDefaultSelectedOnGui(true);

		cu5Io.getRealPreampTempHist().getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.getRealPreampTempHist().getParameter().setGuiColor(new Color(153, 255, 102));
		
		cu5Modules.preampTemperatureSw.getParameter().setDefaultSelectedOnGui(true);
		cu5Modules.preampTemperatureSw.getParameter().setGuiColor(new Color(0, 255, 0));
		
		cu5Io.ccInTemperature.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.ccInTemperature.getParameter().setGuiColor(new Color(255, 0, 255));
		cu5Io.ccInTemperature.getParameter().setDefaultSelectedOnGui(true);
		
		cu5Io.ccOutTemperature.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.ccOutTemperature.getParameter().setGuiColor(new Color(0, 0, 0));
		cu5Io.ccOutTemperature.getParameter().setDefaultSelectedOnGui(true);
		
		cu5Io.wcInTemperature.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.wcInTemperature.getParameter().setGuiColor(new Color(153, 153, 153));
		cu5Io.wcInTemperature.getParameter().setDefaultSelectedOnGui(true);
		
		cu5Io.wcOutTemperature.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.wcOutTemperature.getParameter().setGuiColor(new Color(255, 127, 0));
		cu5Io.wcOutTemperature.getParameter().setDefaultSelectedOnGui(true);
		
		cu5Io.sampleTemperature.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		// Fixes the displayed axis of the sample temperature to 0..400; only the display changes,
		// not the value.
		cu5Io.sampleTemperature.getParameter().setDisplayedRange(0.0f, 400.0f);
		cu5Io.sampleTemperature.getParameter().setDefaultSelectedOnGui(true);
		cu5Io.sampleTemperature.getParameter().setGuiColor(new Color(102, 102, 0));

		cu5Io.bottomTemperature.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.bottomTemperature.getParameter().setGuiColor(new Color(204, 204, 0));
		
		cu5Io.heSupplyPressure.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.heSupplyPressure.getParameter().setDefaultSelectedOnGui(true);
		// Both helium pressures use the same 0..25 displayed range so their curves can be compared
		// on one scale.
		cu5Io.heSupplyPressure.getParameter().setDisplayedRange(0.0f, 25.0f);
		cu5Io.heSupplyPressure.getParameter().setGuiColor(new Color(0, 255, 255));
		
		cu5Io.heReturnPressure.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.heReturnPressure.getParameter().setDefaultSelectedOnGui(true);
		cu5Io.heReturnPressure.getParameter().setDisplayedRange(0.0f, 25.0f);
		cu5Io.heReturnPressure.getParameter().setGuiColor(new Color(255, 170, 255));
		
		cu5Io.cuVacuum.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.cuVacuum.getParameter().setGuiColor(new Color(0, 0, 160));
		cu5Io.cuVacuum.getParameter().setDefaultSelectedOnGui(true);

		cu5Io.lcOutTemperature.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.lcOutTemperature.getParameter().setGuiColor(new Color(191, 0, 96));
		
		cu5Io.mainGasPressure.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.backupGasPressure.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.vtGasPressure.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.fan1Speed.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		// The three MRI parameters are configured only when the system was built with mriSystem
		// true.
		if (cu5Modules.mriSystem) {
			cu5Io.mriTemperature.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
			cu5Io.mriSafetyTemperature.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
			cu5Io.sw12MriAlarm.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		}
		// The partial load vacuum gets a wider displayed range, 0..1000, than the other sensors.
		cu5Io.partialLoadVacuum.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.partialLoadVacuum.getParameter().setDisplayedRange(0.0f, 1000.0f);

		cu5Io.roughingPumpCurrent.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.hxCurrent.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.cu5IoBoardTemperature.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.ridBottom.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.ridCompressor.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.ridCrp.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.ridBsnl.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		// These four parameters are looked up by name in config instead of through cu5Io, so a
		// wrong name only fails here at runtime.
		config.getParameter("CU5_T_V5_HE_SUP_LOG").setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		config.getParameter("CU5_T_V8_HE_DUMP_LOG").setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		config.getParameter("CU5_T_V5_HE_SUP_B").setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		config.getParameter("CU5_T_V8_HE_DUMP_B").setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		// Changes only the displayed name of this PWM parameter; its config name stays the same
		// for lookups.
		config.getParameter("BSNL_IO_CONTROLLER1_HEATER1_PWM").setDisplayedName("HQ Heater");
		
		
		// Decided once from serviceDefineBsnlSystem at initialize. On a system without BSNL, all
		// the BSNL parameters are set to NOT_LOGGED; otherwise the else branch logs and preselects
		// them. loop instead reads cu5Modules.bsnlSystem on every cycle.
		if (!cu5Modules.serviceDefineBsnlSystem.getValue()) {
			cu5Modules.bsnlFsmState.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
			cu5Modules.bsnlEnabled.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
			cu5Modules.bsnlDetailedState.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
			cu5Modules.bsnlEnabled.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
			cu5Modules.bsnlN2PressureStartupLimit.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
			cu5Modules.bsnlN2PressureLeakyLimit.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
			cu5Modules.bsnlLeaky.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
			cu5Modules.bsnlZboLostErrorEnable.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
			cu5Modules.bsnlStatus.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
			cu5Io.bsnlTemperature.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
			cu5Io.n2Pressure.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
			cu5Modules.bsnlAverageZbo.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
			cu5Modules.bsnlCoSetPoint.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
			// The sensor substitution fields take setLogType directly, without getParameter as the
			// other entries use.
			cu5Modules.sensorSubstitution.bsnlCoSensor.setLogType(ParameterLogType.NOT_LOGGED);
			cu5Modules.sensorSubstitution.bsnlCoSensorWarmup.setLogType(ParameterLogType.NOT_LOGGED);
			cu5Modules.cu5Controllers.bsnlHQHeaterWatt.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
			cu5Modules.bsnlHQTeCoEnabled.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
			cu5Modules.bsnlHQTeCoSetpoint.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
			cu5Io.pwmBsnlHeater.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
			cu5Modules.cu5Controllers.bsnlCoMaxOutput.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
			cu5Modules.bsnlCoPidPN2.kp.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
			cu5Modules.bsnlCoPidPN2.ti.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
			cu5Modules.bsnlCoPidPN2.td.getParameter().setLogType(ParameterLogType.NOT_LOGGED);
		}
		else { // BSNL system
			// lcOutTemperature gets its GUI preselection only on a BSNL system; its periodic
			// logging and colour were set earlier for every system.
			cu5Io.bsnlTemperature.getParameter().setDefaultSelectedOnGui(true);
			cu5Io.lcOutTemperature.getParameter().setDefaultSelectedOnGui(true);
			cu5Io.bsnlTemperature.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
			cu5Io.bsnlTemperature.getParameter().setGuiColor(new Color(153, 51, 255));
			cu5Io.n2Pressure.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
			// The N2 pressure uses a 0..50 displayed range, twice the 0..25 of the helium
			// pressures.
			cu5Io.n2Pressure.getParameter().setDisplayedRange(0.0f, 50.0f);
			cu5Io.n2Pressure.getParameter().setGuiColor(new Color(255, 204, 153));
			cu5Io.ln2LevelPercent.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
			cu5Io.ln2LevelPercent.getParameter().setGuiColor(new Color(0, 153, 255));
			cu5Io.lcoutBsnlTDiff.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		}

		// The compressor water and room values and the three difference values below are logged
		// whether or not BSNL is present.
		cu5Io.compressorWaterFlow.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.compressorWaterTemp.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.compressorRoomTemp.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);

		cu5Io.wcoutPreampTDiff.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.ccoutCCinDiff.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);
		cu5Io.heSupHeRetDiff.getParameter().setLogType(ParameterLogType.PERIODICALLY_LOGGED);

		
		
		// The sub objects are initialized only after the display settings, with cu5Modules first,
		// so the three helpers that share it start with a set-up container.
		cu5Modules.initialize(config);
		bsnlChecks.initialize(config);
		serviceCounters.initialize(config);
		systemInfoLogger.initialize(config);
		
		// The four parameters are read by name; the two casts below need the temperature
		// parameters to be Int32Parameter, or a ClassCastException is thrown.
		Parameter superCapVoltage = config.getParameter("JAC_SUPERCAP_VOLTAGE");
		Parameter supplyVoltage = config.getParameter("JAC_SUPPLY_VOLTAGE");
		Parameter superCapTemperature = config.getParameter("JAC_SUPERCAP_TEMP");
		Parameter cpuTemperature = config.getParameter("JAC_CPU_TEMP");
		// Each call puts a prefix in front of the current displayed name, e.g. a name "Supply"
		// becomes "S41: Supply"; running initialize a second time would give "S41: S41: Supply".
		superCapVoltage.setDisplayedName("S40: " + superCapVoltage.getDisplayedName());
		supplyVoltage.setDisplayedName("S41: " + supplyVoltage.getDisplayedName());
		superCapTemperature.setDisplayedName("S42: " + superCapTemperature.getDisplayedName());
		cpuTemperature.setDisplayedName("S43: " + cpuTemperature.getDisplayedName());
		((Int32Parameter)superCapTemperature).setDisplayedRange(0, 400);
		((Int32Parameter)cpuTemperature).setDisplayedRange(0, 400);
		
		// Removes command, button, history and reset parameters from the remote monitoring XML by
		// name, before the timer starts.
		setRemoteMonitoringParams((MonitoringXmlByteArrayParameter)config.getParameter("MONITORING_PARAMETERS_XML"));
		// The timer is started as the last step of initialize, so autonomosLoop never runs before
		// the sub objects are initialized.
		BTimer timer = new BTimer("Cu5ControlFeature auto loop", true);
		timer.schedule(new TimerTask() {
			
			// Runs on the timer instead of through loop: first 5000 ms after scheduling, then with
			// a period of 1000 ms.
			@Override
			public void run() {
				// Any exception from autonomosLoop is printed here instead of being thrown out of
				// run.
				try {
					autonomosLoop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 
		5000, //first execution
		1000); //periodically

		BUtil.println("Cu5ControlFeature initialize done");
	}
	
	/**
	 * Entries are plain names, so a renamed parameter has to be changed here as well, or it will
	 * show up in monitoring again.
	 */
	private void setRemoteMonitoringParams(MonitoringXmlByteArrayParameter param) {
		param.blacklist("BSNL_IO_BUTTON_PUSHED");
		param.blacklist("CU5_BSNL_COMMAND");
		param.blacklist("CU5_BSNL_HMI_COMMAND");
		param.blacklist("CU5_FSM_COMMAND");
		param.blacklist("CU5_HERET_PRESSURE_HIST");
		param.blacklist("CU5_HESUP_PRESSURE_HIST");
		param.blacklist("CU5_INSERT_HEATER_POWER_HIST");
		param.blacklist("CU5_INSERT_TEMPERATURE_DEV_HIST");
		param.blacklist("CU5_PREAMP_HEATER_POWER_HIST");
		param.blacklist("CU5_PREAMP_TEMPERATURE_DEV_HIST");
		param.blacklist("RESET_MRI_PID_TO_DEFAULT");
	}

	/**
	 * Called from the timer task, not from loop. Each call runs the BSNL checks, then the
	 * autonomous steps of the CU5 and BSNL state machines, then the service counters, all on the
	 * same shared cu5Modules.
	 */
	public void autonomosLoop() {
		
		bsnlChecks.loop();
		cu5Modules.cu5Fsm.autonomousLoop();
		cu5Modules.bsnlFsm.autonomousLoop();		
		serviceCounters.autonomousLoop();
	}
	
	/**
	 * One control cycle. The order is sensor substitution, parameter histories and derived values;
	 * then each main state machine followed by its detailed machine; then MRI modules; then
	 * sw20TpRemPrio is set to sw3TpOn OR sw21TpStandbyAndResetError; then safety checks,
	 * controllers and power-failure handling; then counters, gas system, statistics and logging.
	 */
	@Override
	public void loop() {
		// Substitution and derived values are refreshed before the state machines run, the same
		// pair that restart calls.
		cu5Modules.sensorSubstitution.loop();
		ParameterHistory.updateAllHistories();
		cu5Modules.updateDerivedParameters();

		//loop first cu5Fsm, then cu5DetailedFsm
		cu5Modules.cu5Fsm.callLoop();
		if (!cu5Modules.cu5Fsm.hasRegisteredTransition()) {
			cu5Modules.cu5DetailedFsm.callLoop();
		}
		
		// Read on every cycle. When it is false, only bsnlFsm.loop() runs instead of callLoop, and
		// bsnlDetailedFsm is not run at all.
		if (cu5Modules.bsnlSystem.getValue()) {
			cu5Modules.bsnlFsm.callLoop();
			if (!cu5Modules.bsnlFsm.hasRegisteredTransition()) {
				cu5Modules.bsnlDetailedFsm.callLoop();
			}
		} else {
			cu5Modules.bsnlFsm.loop();
		}
		// The vacuum machines run on every system, with the same rule that skips the detailed
		// machine in a cycle with a registered transition.
		cu5Modules.vacuumFsm.callLoop();
		if (!cu5Modules.vacuumFsm.hasRegisteredTransition()) {
			cu5Modules.vacuumDetailedFsm.callLoop();
		}
		
		// MRI specific
		if(cu5Modules.mriSystem)
			cu5Modules.mriModules.loop();
		
		// handle HW buttons
		cu5Io.sw20TpRemPrio.setValue(cu5Io.sw3TpOn.getValue() || cu5Io.sw21TpStandbyAndResetError.getValue());
		
		// safety checks
		cu5Modules.cu5Safety.cyclicPreampTemperatureCheck();
		// The three safety checks run after the state machines and before the controllers, so the
		// controllers below run after this cycle's checks.
		cu5Modules.cu5Safety.cyclicVTcheckOk();
		cu5Modules.cu5Safety.check24VCableSafety();

		
		//run controllers
		cu5Modules.cu5Controllers.loop();
		// After the controllers, the turbo pump, compressor, He fill counter and cold dismount run
		// once per cycle in this order.
		cu5Modules.turboPump.loop();
		cu5Modules.compressor.loop();
		cu5Modules.cu5HeFillCounter.loop();
		cu5Modules.cpColdDismount.loop();
		
		
		// power failure handling
		if (cu5Modules.cu5Safety.check24VPowerFailure()) {
			//in an enabled BSNL system we don't want to raise the short power failure error.
			if (!cu5Modules.bsnlSystem.getValue() || cu5Modules.bsnlEnabled.getValue().intValue() != BsnlEnabledState.ENABLED.value) {
				// Raised unless the system is a BSNL system whose bsnlEnabled equals ENABLED; e.g.
				// bsnlSystem true with bsnlEnabled not ENABLED still raises it.
				Cu5Err.Global_ShortPowerFailure.raise();
			}
			// The restart runs whenever check24VPowerFailure is true, even when the error above
			// was not raised; there is no return, so the rest of the cycle still runs.
			restart();
		}
		
		// These last four steps run on every cycle, also right after a restart in the same cycle.
		serviceCounters.loop();
		cu5Modules.emergencyGasSystem.loop();
		cu5Modules.stateStatistics.loop();
		systemInfoLogger.loop();
	}
	
	/**
	 * Passes the firmware download event on to the three objects that handle it.
	 */
	@Override
	public void onBfbFirmwareDownload() {
		bsnlChecks.onBfbFirmwareDownload();
		cu5Modules.bsnlFsm.onBfbFirmwareDownload();
		cu5Modules.compressorWaterChecks.onBfbFirmwareDownload();
	}

	/**
	 * Unlike a power failure, a disconnect always raises its error and then calls the same
	 * restart.
	 */
	@Override
	public void ioBoardDisconnected() {
		BUtil.println("CU/5 IO Board Disconnected from CU/5 feature.");
		Cu5Err.Global_IOBoardDisconnected.raise();
		restart();
	}
	
	/**
	 * Registers start transitions on all six state machines, disables seven controllers, refreshes
	 * substitution and derived values, then restarts the MRI modules (only when mriSystem is true)
	 * and five other modules. It is shared by power-failure handling in loop and by
	 * ioBoardDisconnected.
	 */
	private void restart() {
		cu5Modules.cu5Fsm.registerTransitionTo(Cu5State.STARTUP);
		cu5Modules.cu5DetailedFsm.registerTransitionTo(Cu5DetailedState.STARTUP__INITIALIZE);
		cu5Modules.bsnlFsm.registerTransitionTo(BsnlState.OFF);
		cu5Modules.bsnlDetailedFsm.registerTransitionTo(BsnlDetailedState.OFF_OFF);
		cu5Modules.vacuumFsm.registerTransitionTo(VacuumState.STARTUP);
		cu5Modules.vacuumDetailedFsm.registerTransitionTo(VacuumDetailedState.STARTUP__STARTUP);
		
		// These seven enable flags are cleared so no controller stays on after the restart; the
		// state machines have to enable them again.
		cu5Modules.insertTeCoEnabled.setValue(false);
		cu5Modules.preampTeCoEnabled.setValue(false);
		cu5Modules.bottomTeCoEnabled.setValue(false);
		cu5Modules.bsnlCoEnabled.setValue(false);
		cu5Modules.stage1TeCoEnabled.setValue(false);
		cu5Modules.hxTeCoEnabled.setValue(false);
		cu5Modules.bsnlHQTeCoEnabled.setValue(false);
		// The same substitution and derived value pair that begins loop, so values are current
		// right after the reset.
		cu5Modules.sensorSubstitution.loop();
		cu5Modules.updateDerivedParameters();

		if(cu5Modules.mriSystem)
			cu5Modules.mriModules.restart();
		
		// The listed modules are restarted only after the state machines and controller flags have
		// been reset.
		systemInfoLogger.restart();
		cu5Modules.cu5Safety.restart();
		cu5Modules.stateStatistics.restart();
		cu5Modules.vacuumMonitor.restart();
		cu5Modules.turboPump.restart();
		cu5Modules.compressor.restart();
	}

	/**
	 * Clears the sensor substitution state and deltas on every connect, then counts and prints the
	 * event; it does not restart the state machines.
	 */
	@Override
	public void ioBoardConnected() {
		cu5Modules.sensorSubstitution.resetDeltasAndSensorSubstitution();
		cu5IoBoardConnectionEventCount++;
		BUtil.println("CU/5 IO board connected to CU/5 feature. Event count " + cu5IoBoardConnectionEventCount);
	}
	
	/**
	 * Attaches target parameters by name to the five reset parameters made in the constructor: 3
	 * bottom, 6 BSNL, 18 insert, 21 preamp and 4 compressor supervision timeouts.
	 */
	private void setParametersToReset(Configuration config) {
		
		//Bottom PID 
		resetBottomPIDToDefault.registerParameterForReset(config.getParameter("CU5_BOTTOM_TECO_KP"));
		resetBottomPIDToDefault.registerParameterForReset(config.getParameter("CU5_BOTTOM_TECO_TI"));
		resetBottomPIDToDefault.registerParameterForReset(config.getParameter("CU5_BOTTOM_TECO_TD"));
		
		// BSNL PID
		resetBSNLPIDToDefault.registerParameterForReset(config.getParameter("CU5_BSNL_CO_KP_PBSNL"));
		resetBSNLPIDToDefault.registerParameterForReset(config.getParameter("CU5_BSNL_CO_TI_PBSNL"));
		resetBSNLPIDToDefault.registerParameterForReset(config.getParameter("CU5_BSNL_CO_TD_PBSNL"));
		// The BSNL group resets two PID sets: the PBSNL triple above and the WARMUP_LCOUT triple.
		resetBSNLPIDToDefault.registerParameterForReset(config.getParameter("CU5_BSNL_CO_KP_WARMUP_LCOUT"));
		resetBSNLPIDToDefault.registerParameterForReset(config.getParameter("CU5_BSNL_CO_TI_WARMUP_LCOUT"));
		resetBSNLPIDToDefault.registerParameterForReset(config.getParameter("CU5_BSNL_CO_TD_WARMUP_LCOUT"));

		// Insert PID
		//Startup
		resetInsertPIDToDefault.registerParameterForReset(config.getParameter("CU5_INSERT_TECO_KP_INSERT"));
		// Insert startup covers two KP/TI/TD sets, INSERT and CCOUT; the warmup block adds four
		// more sets, for 18 parameters in total.
		resetInsertPIDToDefault.registerParameterForReset(config.getParameter("CU5_INSERT_TECO_TI_INSERT"));
		resetInsertPIDToDefault.registerParameterForReset(config.getParameter("CU5_INSERT_TECO_TD_INSERT"));
		resetInsertPIDToDefault.registerParameterForReset(config.getParameter("CU5_INSERT_TECO_KP_CCOUT"));
		resetInsertPIDToDefault.registerParameterForReset(config.getParameter("CU5_INSERT_TECO_TI_CCOUT"));
		resetInsertPIDToDefault.registerParameterForReset(config.getParameter("CU5_INSERT_TECO_TD_CCOUT"));
		//Warmup
		resetInsertPIDToDefault.registerParameterForReset(config.getParameter("CU5_INSERT_TECO_KP_WARMUP_INSERT"));
		resetInsertPIDToDefault.registerParameterForReset(config.getParameter("CU5_INSERT_TECO_TI_WARMUP_INSERT"));
		resetInsertPIDToDefault.registerParameterForReset(config.getParameter("CU5_INSERT_TECO_TD_WARMUP_INSERT"));
		resetInsertPIDToDefault.registerParameterForReset(config.getParameter("CU5_INSERT_TECO_KP_WARMUP_CCIN"));
		resetInsertPIDToDefault.registerParameterForReset(config.getParameter("CU5_INSERT_TECO_TI_WARMUP_CCIN"));
		resetInsertPIDToDefault.registerParameterForReset(config.getParameter("CU5_INSERT_TECO_TD_WARMUP_CCIN"));
		resetInsertPIDToDefault.registerParameterForReset(config.getParameter("CU5_INSERT_TECO_KP_WARMUP_CCOUT"));
		resetInsertPIDToDefault.registerParameterForReset(config.getParameter("CU5_INSERT_TECO_TI_WARMUP_CCOUT"));
		resetInsertPIDToDefault.registerParameterForReset(config.getParameter("CU5_INSERT_TECO_TD_WARMUP_CCOUT"));
		resetInsertPIDToDefault.registerParameterForReset(config.getParameter("CU5_INSERT_TECO_KP_WARMUP_STAGE2"));
		resetInsertPIDToDefault.registerParameterForReset(config.getParameter("CU5_INSERT_TECO_TI_WARMUP_STAGE2"));
		resetInsertPIDToDefault.registerParameterForReset(config.getParameter("CU5_INSERT_TECO_TD_WARMUP_STAGE2"));
		
		// Preamp PID
		//Startup
		resetPreampPIDToDefault.registerParameterForReset(config.getParameter("CU5_PREAMP_TECO_KP_PREAMP"));
		// Preamp startup covers three sets, PREAMP, WCIN and WCOUT; the warmup block adds four,
		// for 21 parameters in total.
		resetPreampPIDToDefault.registerParameterForReset(config.getParameter("CU5_PREAMP_TECO_TI_PREAMP"));
		resetPreampPIDToDefault.registerParameterForReset(config.getParameter("CU5_PREAMP_TECO_TD_PREAMP"));
		resetPreampPIDToDefault.registerParameterForReset(config.getParameter("CU5_PREAMP_TECO_KP_WCIN"));
		resetPreampPIDToDefault.registerParameterForReset(config.getParameter("CU5_PREAMP_TECO_TI_WCIN"));
		resetPreampPIDToDefault.registerParameterForReset(config.getParameter("CU5_PREAMP_TECO_TD_WCIN"));
		resetPreampPIDToDefault.registerParameterForReset(config.getParameter("CU5_PREAMP_TECO_KP_WCOUT"));
		resetPreampPIDToDefault.registerParameterForReset(config.getParameter("CU5_PREAMP_TECO_TI_WCOUT"));
		resetPreampPIDToDefault.registerParameterForReset(config.getParameter("CU5_PREAMP_TECO_TD_WCOUT"));
		//Warmup
		resetPreampPIDToDefault.registerParameterForReset(config.getParameter("CU5_PREAMP_TECO_KP_WARMUP_PREAMP"));
		resetPreampPIDToDefault.registerParameterForReset(config.getParameter("CU5_PREAMP_TECO_TI_WARMUP_PREAMP"));
		resetPreampPIDToDefault.registerParameterForReset(config.getParameter("CU5_PREAMP_TECO_TD_WARMUP_PREAMP"));
		resetPreampPIDToDefault.registerParameterForReset(config.getParameter("CU5_PREAMP_TECO_KP_WARMUP_WCIN"));
		resetPreampPIDToDefault.registerParameterForReset(config.getParameter("CU5_PREAMP_TECO_TI_WARMUP_WCIN"));
		resetPreampPIDToDefault.registerParameterForReset(config.getParameter("CU5_PREAMP_TECO_TD_WARMUP_WCIN"));
		resetPreampPIDToDefault.registerParameterForReset(config.getParameter("CU5_PREAMP_TECO_KP_WARMUP_WCOUT"));
		resetPreampPIDToDefault.registerParameterForReset(config.getParameter("CU5_PREAMP_TECO_TI_WARMUP_WCOUT"));
		resetPreampPIDToDefault.registerParameterForReset(config.getParameter("CU5_PREAMP_TECO_TD_WARMUP_WCOUT"));
		resetPreampPIDToDefault.registerParameterForReset(config.getParameter("CU5_PREAMP_TECO_KP_WARMUP_STAGE1"));
		resetPreampPIDToDefault.registerParameterForReset(config.getParameter("CU5_PREAMP_TECO_TI_WARMUP_STAGE1"));
		resetPreampPIDToDefault.registerParameterForReset(config.getParameter("CU5_PREAMP_TECO_TD_WARMUP_STAGE1"));

		// compressorsupervision timeouts
		resetComprSupTimeoutsToDefault.registerParameterForReset(config.getParameter("CU5_CCA_CONNECTION_MISSING_TIMEOUT"));
		// These compressor supervision timeouts are reset by the parameter registered as
		// RESET_COMPR_TIMEOUTS_TO_DEFAULT.
		resetComprSupTimeoutsToDefault.registerParameterForReset(config.getParameter("CU5_COMPRESSOR_WATER_SENSOR_MISSING_TIMEOUT"));
		resetComprSupTimeoutsToDefault.registerParameterForReset(config.getParameter("CU5_COMPRESSOR_WATER_SENSOR_WARNING_TIMEOUT"));
		resetComprSupTimeoutsToDefault.registerParameterForReset(config.getParameter("CU5_COMPRESSOR_WATER_SENSOR_ERROR_TIMEOUT"));
		
	}

		
}

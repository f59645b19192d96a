/*
 * Creates and wires the configuration parameters, the PID temperature controller, the selftune and
 * two linked state machines for the MRI heater, then runs them once per cycle. The constructor
 * builds parameters and adds them to the configuration. initialize must run after it: it looks up
 * further parameters by name, builds the controller and selftune from histories made in the
 * constructor, and hands each state machine the other. loop runs the coarse machine, runs the
 * detailed one only when the coarse one registered no transition, and turns the heater power into
 * a PWM duty cycle. restart resets the coarse machine and disables temperature control.
 */
package ch.bruker.cu5.logic.feature.fsm.mri;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5GuiGroupDefinitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions;
import ch.bruker.cu5.logic.feature.Cu5Io;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.cu5.logic.feature.HeaterResistanceParameter;
import ch.bruker.cu5.logic.feature.ResetToDefaultParameter;
import ch.bruker.cu5.logic.feature.controllers.ControllerEnableBooleanParameter;
import ch.bruker.cu5.logic.feature.controllers.ControllerType;
import ch.bruker.cu5.logic.feature.controllers.PIDControllerV3;
import ch.bruker.cu5.logic.feature.controllers.PIDSet;
import ch.bruker.cu5.logic.feature.controllers.Selftune;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.JacDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleEnumParameter;
import ch.bruker.jac.config.SimpleFloatParameter;
import ch.bruker.jac.config.SimpleStringParameter;
import ch.bruker.jac.config.SimpleTimeDiscreteControlParameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.jac.logic.parameterHistory.BooleanHistory;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;
import ch.bruker.jac.logic.parameterHistory.Int32History;

import java.util.TreeMap;

public class MriModules {
	public Cu5Io cu5Io;
	public Cu5Modules cu5Modules;
	public MriHeaterFsm mriHeaterFsm;
	public MriHeaterDetailedFsm mriHeaterDetailedFsm;
	/**
	 * Histories over the published coarse and detailed heater state enum parameters; both start at
	 * their OFF value.
	 */
	public Int32History mriHeaterState, mriHeaterDetailedState;
	/**
	 * The three command channels share one label map and NO_COMMAND default. They differ only in
	 * name, GUI group and access level: public, public and protected.
	 */
	public SimpleTimeDiscreteControlParameter mriHeaterCommand;
	public SimpleTimeDiscreteControlParameter mriHeaterHmiCommand;
	public SimpleTimeDiscreteControlParameter mriHeaterServiceCommand;
	public EnumParameter mriHmiBuzzerParameter;
	public BooleanParameter enableBuzzer;
	public PIDControllerV3 mriTeCo;
	public BooleanHistory mriTeCoEnabled;
	/**
	 * Kept private because it is only needed to link it to the setpoint in the constructor.
	 */
	private MriSetpintIncrementCmdParameter mriSetpointIncrementCommand;
	public FloatHistory mriTeCoSetPoint;
	public PIDSet mriTeCoPid;
	private ResetToDefaultParameter resetPidToDefault;
	/**
	 * Volatile, read-only history starting at 0; initialize passes it to the PID controller next
	 * to the gain set.
	 */
	public FloatHistory floatHistory0FConst;
	public FloatHistory mriHeaterResistance;
	public FloatHistory mriHeaterWatt;
	/**
	 * Read-only maximum heater power, default 23 W within 0 to 100 W. It is shared by the
	 * resistance parameter, the controller and the selftune.
	 */
	public FloatHistory mriTeCoMaxOutput;
	public StringParameter mriStatusText;
	public Selftune selftune;
	/**
	 * Looked up by name in initialize and null until then, so setLeds must not run before
	 * initialize. ledHeaterColor is looked up but not set by setLeds.
	 */
	public EnumParameter ledHeater, ledTempLo, ledTempHi, ledError, ledHeaterColor;
	
	/**
	 * Only creates and registers parameters. Nothing here reads cu5Io histories beyond taking the
	 * reference, so the state machines exist but are not yet initialized.
	 */
	public MriModules(Cu5Modules cu5Modules, Configuration config) {
		this.cu5Modules = cu5Modules;
		this.cu5Io = cu5Modules.cu5Io;
		
		// helper parameter for the controllers
		floatHistory0FConst = new FloatHistory(
			new SimpleFloatParameter(
					0f, 
					0, 
					0, 
					1, 
					Parameter.ParameterStorageClass.VOLATILE, 
					"5.1", 
					Parameter.ParameterAccessLevel.PAR_READ_ONLY
			)
		);
		
		// The map holds labels for the real commands only. NO_COMMAND is passed separately as the
		// range default, which keeps the idle value out of the selectable labels.
		TreeMap<Integer, String> mrihc = new TreeMap<Integer,String>();
		mrihc.put(Cu5PublicDefinitions.MriHeaterCommand.OFF.value, "Disable Heater");
		mrihc.put(Cu5PublicDefinitions.MriHeaterCommand.ON.value, "Enable Heater");
		mrihc.put(Cu5PublicDefinitions.MriHeaterCommand.SELFTUNE.value, "Start Selftune");
		mrihc.put(Cu5PublicDefinitions.MriHeaterCommand.RESET_ERROR.value, "Reset");
		mrihc.put(Cu5PublicDefinitions.MriHeaterCommand.MUTE_ALARM.value, "Mute Alarm");
		
		mriHeaterCommand = new SimpleTimeDiscreteControlParameter(
			"CU5_MRI_HEATER_COMMAND", Cu5GuiGroupDefinitions.TeCoMri.CU5_MRI_HEATER_COMMAND, Parameter.IsDefaultSelected.NO, "Command",
			new EnumParameter.EnumParameterRange(Cu5PublicDefinitions.MriHeaterCommand.NO_COMMAND.value, mrihc),
			Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC, Parameter.ParameterLogType.NOT_LOGGED
		).addto(config);
			
		mriHeaterHmiCommand = new SimpleTimeDiscreteControlParameter(
				"CU5_MRI_HEATER_HMI_COMMAND", Cu5GuiGroupDefinitions.TeCoMri.CU5_MRI_HEATER_HMI_COMMAND, Parameter.IsDefaultSelected.NO, "Hmi Command",
				new EnumParameter.EnumParameterRange(Cu5PublicDefinitions.MriHeaterCommand.NO_COMMAND.value, mrihc),
				Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC, Parameter.ParameterLogType.NOT_LOGGED
			).addto(config);
		
		mriHeaterServiceCommand = new SimpleTimeDiscreteControlParameter(
				"CU5_MRI_HEATER_SERVICE_COMMAND", Cu5GuiGroupDefinitions.TeCoMri.CU5_MRI_HEATER_SERVICE_COMMAND, Parameter.IsDefaultSelected.NO, "Service Command",
				new EnumParameter.EnumParameterRange(Cu5PublicDefinitions.MriHeaterCommand.NO_COMMAND.value, mrihc),
				Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PROTECTED, Parameter.ParameterLogType.NOT_LOGGED
			).addto(config);
		
		// Coarse state labels. The default is OFF, and this is the only state parameter here that
		// is periodically logged.
		TreeMap<Integer, String> mrihs = new TreeMap<Integer,String>();
		mrihs.put(Cu5PublicDefinitions.MriHeaterState.OFF.value, "OFF");
		mrihs.put(Cu5PublicDefinitions.MriHeaterState.ERROR.value, "ERROR");
		mrihs.put(Cu5PublicDefinitions.MriHeaterState.TRANSIENT.value, "TRANSIENT");
		mrihs.put(Cu5PublicDefinitions.MriHeaterState.ON.value, "ON");
		mrihs.put(Cu5PublicDefinitions.MriHeaterState.SELFTUNE.value, "SELFTUNE");
		mriHeaterState = new Int32History(new SimpleEnumParameter(
				"CU5_MRI_HEATER_STATE", Cu5GuiGroupDefinitions.TeCoMri.CU5_MRI_HEATER_STATE, Parameter.IsDefaultSelected.NO, "State", 
				new EnumParameter.EnumParameterRange(Cu5PublicDefinitions.MriHeaterState.OFF.value, mrihs), 
				Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PROTECTED, Parameter.ParameterLogType.PERIODICALLY_LOGGED).addto(config));
		
		// Created without arguments. Its links to the detailed machine and to cu5Modules are set
		// later by callInitialize in initialize.
		mriHeaterFsm = new MriHeaterFsm();
		
		// Labels are not unique: SELFTUNE__DONE and TRANSIENT__DONE both show "DONE", so the
		// displayed text alone does not identify the detailed state.
		TreeMap<Integer, String> mrihds = new TreeMap<Integer, String>();
		mrihds.put(Cu5Definitions.MriHeaterDetailedState.OFF__OFF.value,"OFF");
		mrihds.put(Cu5Definitions.MriHeaterDetailedState.SELFTUNE__SELFTUNE.value,"SELFTUNE");
		mrihds.put(Cu5Definitions.MriHeaterDetailedState.SELFTUNE__ERROR_ABORT.value,"ERROR");
		mrihds.put(Cu5Definitions.MriHeaterDetailedState.SELFTUNE__DONE.value,"DONE");
		mrihds.put(Cu5Definitions.MriHeaterDetailedState.ERROR__WAIT.value,"WAIT");
		mrihds.put(Cu5Definitions.MriHeaterDetailedState.ERROR__WARMUP.value,"WARMUP");
		mrihds.put(Cu5Definitions.MriHeaterDetailedState.TRANSIENT__TRANSIENT.value, "TRANSIENT");
		mrihds.put(Cu5Definitions.MriHeaterDetailedState.TRANSIENT__DONE.value, "DONE");
		mrihds.put(Cu5Definitions.MriHeaterDetailedState.ON__ON.value, "ON");
		mriHeaterDetailedState = new Int32History(new SimpleEnumParameter("CU5_MRI_HEATER_DETAILED_STATE",
				Cu5GuiGroupDefinitions.TeCoMri.CU5_MRI_HEATER_DETAILED_STATE, Parameter.IsDefaultSelected.NO, "Detailed State", new EnumParameter.EnumParameterRange(
						Cu5Definitions.MriHeaterDetailedState.OFF__OFF.value, mrihds), 
						Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PROTECTED, Parameter.ParameterLogType.NOT_LOGGED).addto(config));
		// Like the coarse machine, only constructed here; initialize links it.
		mriHeaterDetailedFsm = new MriHeaterDetailedFsm();
			
		// Starts disabled. initialize registers the PID controller with this enable parameter, so
		// toggling it before initialize has no controller attached.
		mriTeCoEnabled = new BooleanHistory( new ControllerEnableBooleanParameter(
				"CU5_MRI_TECO_ENABLED", Cu5GuiGroupDefinitions.TeCoMri.CU5_MRI_TECO_ENABLED, Parameter.IsDefaultSelected.NO, "Enabled",
				new BooleanParameter.BooleanParameterRange(false, "enabled", "disabled"),
				Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PROTECTED, Parameter.ParameterLogType.NOT_LOGGED).addto(config)
				,2
		);
						
		// Values are in kelvin: default 303.15 K (30 °C), range 276.15 to 318.15 K (3 to 45 °C),
		// step 0.1 K. It is non-volatile, so a changed setpoint is stored rather than reset to the
		// default.
		mriTeCoSetPoint = new FloatHistory( new MriSetpointParameter (
				 "CU5_MRI_TECO_SETPOINT", Cu5GuiGroupDefinitions.TeCoMri.CU5_MRI_TECO_SETPOINT, Parameter.IsDefaultSelected.NO, "Setpoint", 
				 new FloatParameter.FloatParameterRange(303.15f, 276.15f, 318.15f),
				 new FloatParameter.FloatParameterResolution(.1f,"5.1","K"),
				 Parameter.ParameterStorageClass.NON_VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC, Parameter.ParameterLogType.PERIODICALLY_LOGGED
				,config ).addto(config)
				,2
		);
		
		// A step of 1 K equals a step of 1 °C, so the labels in °C match the kelvin setpoint.
		TreeMap<Integer, String> mriinc = new TreeMap<Integer,String>();
		mriinc.put(Cu5Definitions.MriSetpointIncrementCommand.MINUS_1K.value, "-1°C");
		mriinc.put(Cu5Definitions.MriSetpointIncrementCommand.PLUS_1K.value, "+1°C");
		// Increment Setpoint Command
		mriSetpointIncrementCommand = (MriSetpintIncrementCmdParameter) new MriSetpintIncrementCmdParameter(
				"CU5_MRI_TECO_SP_INCCMD", Cu5GuiGroupDefinitions.TeCoMri.CU5_MRI_TECO_SP_INCCMD, Parameter.IsDefaultSelected.NO, "Setpoint Inc.",
				new EnumParameter.EnumParameterRange(Cu5Definitions.MriSetpointIncrementCommand.NO_COMMAND.value,mriinc), 
				Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC, Parameter.ParameterLogType.NOT_LOGGED).addto(config);
			
		// Must come after the setpoint history exists, since it takes the setpoint's parameter
		// from it.
		mriSetpointIncrementCommand.registerSetpoint(mriTeCoSetPoint.getParameter());
		
		// Gain defaults: Kp 2.0 W/K, Ti 120, Td 0. They are non-volatile and public, like the
		// setpoint.
		mriTeCoPid = new PIDSet( config,
				2.0f, "Kp", "W/K", "CU5_MRI_TECO_KP", Cu5GuiGroupDefinitions.TeCoMri.CU5_MRI_TECO_KP, 120.0f, "Ti", "CU5_MRI_TECO_TI", Cu5GuiGroupDefinitions.TeCoMri.CU5_MRI_TECO_TI, 0.0f,   "Td","CU5_MRI_TECO_TD",Cu5GuiGroupDefinitions.TeCoMri.CU5_MRI_TECO_TD,Parameter.ParameterStorageClass.NON_VOLATILE,Parameter.ParameterAccessLevel.PAR_PUBLIC, 1, false);
		
		// Registered by explicit name instead of addto. The three gain parameters below are the
		// ones this reset covers, so any new gain must also be registered here to be reset.
		resetPidToDefault = new ResetToDefaultParameter( Parameter.ParameterAccessLevel.PAR_PUBLIC);
		config.addParameter("RESET_MRI_PID_TO_DEFAULT", resetPidToDefault, "Reset PID to default", "");
		resetPidToDefault.registerParameterForReset(mriTeCoPid.kp.getParameter());
		resetPidToDefault.registerParameterForReset(mriTeCoPid.ti.getParameter());
		resetPidToDefault.registerParameterForReset(mriTeCoPid.td.getParameter());
		
		// mri heater parameters
		mriTeCoMaxOutput = new FloatHistory( new SimpleFloatParameter(
				"CU5_MRI_HEATER_MAX_POWER", Cu5GuiGroupDefinitions.TeCoMri.CU5_MRI_HEATER_MAX_POWER, Parameter.IsDefaultSelected.NO,
				"H8 Mri heater max. power",
				new FloatParameter.FloatParameterRange(23f, 0f, 100f, 0f, 100f),
				new FloatParameter.FloatParameterResolution(0.1f,"5.1","W"),
				Parameter.ParameterStorageClass.VOLATILE,Parameter.ParameterAccessLevel.PAR_READ_ONLY,Parameter.ParameterLogType.NOT_LOGGED).addto(config));
		
		// mri heater resistance
		mriHeaterResistance = new FloatHistory( new HeaterResistanceParameter(
				"CU5_MRI_HEATER_RESISTANCE", Cu5GuiGroupDefinitions.TeCoMri.CU5_MRI_HEATER_RESISTANCE, Parameter.IsDefaultSelected.NO,
				"H8 Mri heater resistance",
				new FloatParameter.FloatParameterRange(25f, 0f, 1e3f, 0f, 1e3f),
				new FloatParameter.FloatParameterResolution(0.1f,"5.1","Ohm"),
				Parameter.ParameterStorageClass.VOLATILE,Parameter.ParameterAccessLevel.PAR_PROTECTED,Parameter.ParameterLogType.NOT_LOGGED, mriTeCoMaxOutput.getParameter()).addto(config));
		
		// mri heater power
		mriHeaterWatt = new FloatHistory( new SimpleFloatParameter(
				"CU5_MRI_HEATER_POWER", Cu5GuiGroupDefinitions.TeCoMri.CU5_MRI_HEATER_POWER, Parameter.IsDefaultSelected.NO,
				"H8 Mri Heater",
				new FloatParameter.FloatParameterRange(0f, 0f, 13.7f, 0f, 20f),
				new FloatParameter.FloatParameterResolution(0.01f,"5.2","W"),
				Parameter.ParameterStorageClass.VOLATILE,Parameter.ParameterAccessLevel.PAR_PROTECTED,Parameter.ParameterLogType.PERIODICALLY_LOGGED).addto(config));
		
		// Plain string parameter starting as "-", added to the configuration under an explicit
		// name like the reset parameter.
		mriStatusText = new SimpleStringParameter("-",Parameter.ParameterStorageClass.VOLATILE,Parameter.ParameterAccessLevel.PAR_PUBLIC); config.addParameter("CU5_MRI_HEATER_STATUS_TEXT", mriStatusText,"Mri heater status", "");
	}
	
	/**
	 * initializes the mri modules, all config objects defined inside this view must be initialized
	 * @param config pointer to the configuration object
	 */
	public void initialize(Configuration config) {
		// These casts fail with a ClassCastException if a parameter of that name has another type.
		mriHmiBuzzerParameter =  (EnumParameter)config.getParameter("CU5_MRI_HMI_BUZZER");
		enableBuzzer = (BooleanParameter)config.getParameter("CU5_BUZZER_ENABLE");
		ledHeater = (EnumParameter) config.getParameter("CU5_MRI_LED_HEATER_STATE");
		ledTempLo = (EnumParameter) config.getParameter("CU5_MRI_LED_TEMPLO_STATE");
		ledTempHi = (EnumParameter) config.getParameter("CU5_MRI_LED_TEMPHI_STATE");
		ledError  = (EnumParameter) config.getParameter("CU5_MRI_LED_ERROR_STATE");
		ledHeaterColor  = (EnumParameter) config.getParameter("CU5_MRI_LED_HEATER_COLOR");
		
		//! little hack for right displayed range
		cu5Io.mriTemperature.getParameter().setDisplayedRange (276.15f, 318.15f );
		// Matches the displayed range of both measured temperatures to the 276.15 to 318.15 K
		// setpoint range.
		cu5Io.mriSafetyTemperature.getParameter().setDisplayedRange (276.15f, 318.15f );

		// Built here, not in the constructor, because it needs the cu5Io temperature history. It
		// shares mriHeaterWatt with loop, which converts that power into PWM.
		mriTeCo = new PIDControllerV3( cu5Io.mriTemperature, mriTeCoSetPoint, mriHeaterWatt, mriTeCoPid, floatHistory0FConst, mriTeCoMaxOutput, null, ControllerType.MRI );
		((ControllerEnableBooleanParameter)mriTeCoEnabled.getParameter()).registerController(mriTeCo);
		// Uses the same setpoint, temperature, power, max output and gain set as the controller,
		// so selftune and normal control act on one shared set of histories.
		selftune = new Selftune(mriTeCoSetPoint,cu5Io.mriTemperature,mriHeaterWatt,mriTeCoMaxOutput,mriTeCoPid);
		// Each machine receives the other, so both must exist before either is initialized. The
		// detailed machine also gets this object and so sees the controller and selftune made
		// above.
		mriHeaterFsm.callInitialize(mriHeaterDetailedFsm, cu5Modules);
		mriHeaterDetailedFsm.callInitialize(mriHeaterFsm, cu5Io, this);
	}

	/**
	 * Sets the MRI leds
	 * @param stateHeaterLed The MRI heater LED state
	 * @param stateTempLoLed The MRI Tempereature Lo LED state
	 * @param stateTempHiLed The MRI Tempereature Hi LED state
	 * @param stateErrorLed The MRI ERROR LED state
	 */
	public void setLeds(JacDefinitions.HmiLedState stateHeaterLed, JacDefinitions.HmiLedState stateTempLoLed, JacDefinitions.HmiLedState stateTempHiLed, JacDefinitions.HmiLedState stateErrorLed)
	{
		// Writes the numeric value of each LED state into its enum parameter, in the order heater,
		// low, high, error.
		ledHeater.setValue(stateHeaterLed.value);
		ledTempLo.setValue(stateTempLoLed.value);
		ledTempHi.setValue(stateTempHiLed.value);
		ledError.setValue(stateErrorLed.value);
	}
	
	/**
	 * FSM loop and pwm update
	 */
	public void loop() {
		// The coarse machine runs first so a transition it registers can suppress the detailed
		// machine in the same cycle. The PWM step runs on every cycle regardless. Example: 23 W
		// into 25 Ω gives sqrt(575) ≈ 23.98 V, about 99.9 % of 24 V; 13.7 W gives sqrt(342.5) ≈
		// 18.51 V, about 77.1 %.
		mriHeaterFsm.callLoop();
		if(!mriHeaterFsm.hasRegisteredTransition()) // don't call detailed FSM if a transition was executed
		{
			mriHeaterDetailedFsm.callLoop();
		}
		// duty cycle in percent: heater voltage sqrt(P*R) relative to 24 V
		cu5Io.pwmMriHeater.setValueBestEffort((float) Math.sqrt( mriHeaterWatt.getValue()*mriHeaterResistance.getValue() )*100/24 );
	}
	
	/**
	 * restarts the fsm and disables the temperatur control
	 */
	public void restart() {

		// The machine is reset first, then temperature control is switched off through the enable
		// parameter, which carries the registered controller.
		mriHeaterFsm.restart();
		mriTeCoEnabled.setValue(false);
	}
}

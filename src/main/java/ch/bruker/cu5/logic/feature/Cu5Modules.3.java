package ch.bruker.cu5.logic.feature;

import ch.bruker.cu5.config.Cu5Definitions.ControllerProcess;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5StateIndicatorState;
import ch.bruker.cu5.config.CuPublicCommon.Icon;
import ch.bruker.cu5.config.NextServiceDays;
import ch.bruker.cu5.config.NextServiceGmt;
import ch.bruker.cu5.logic.feature.controllers.ControllerEnableBooleanParameter;
import ch.bruker.cu5.logic.feature.controllers.ControllerType;
import ch.bruker.cu5.logic.feature.controllers.PIDControllerV3;
import ch.bruker.cu5.logic.feature.controllers.PIDSet;
import ch.bruker.cu5.logic.feature.controllers.SafePwmOnOffController;
import ch.bruker.cu5.logic.feature.fsm.liq.BsnlDetailedFsm;
import ch.bruker.cu5.logic.feature.fsm.liq.BsnlFsm;
import ch.bruker.cu5.logic.feature.fsm.main.Cu5DetailedFsm;
import ch.bruker.cu5.logic.feature.fsm.main.Cu5Fsm;
import ch.bruker.cu5.logic.feature.fsm.main.Cu5StateStatistics;
import ch.bruker.cu5.logic.feature.fsm.mri.MriModules;
import ch.bruker.cu5.logic.feature.fsm.vacuum.VacuumDetailedFsm;
import ch.bruker.cu5.logic.feature.fsm.vacuum.VacuumFsm;
import ch.bruker.cu5.logic.feature.safety.CompressorWaterChecks;
import ch.bruker.cu5.logic.feature.safety.Cu5Safety;
import ch.bruker.cu5.logic.feature.safety.EmergencyGasSystem;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.JacDefinitions.HmiLedState;
import ch.bruker.jac.config.RealTimeGmtParameter;
import ch.bruker.jac.config.SimpleTimeDiscreteControlParameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.jac.logic.parameterHistory.BooleanHistory;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;
import ch.bruker.util.BUtil;

public class Cu5Modules {
	public enum StateIndicatorColor {
		RED("FF0000"),
		GREEN("00FF00"),
		BLUE("0000FF"),
		YELLOW("FFFF00"),
		ORANGE("FF8210"),
		WHITE("FFFFFF"),
		GREY("A0A0A0");

		public String value;

		StateIndicatorColor(String color) {
			value = color;
		}

	}


    public Cu5Io cu5Io;
    public Cu5Compressor compressor;
    public SensorSubstitution sensorSubstitution;
    public EmergencyGasSystem emergencyTempSystem;
    public Cu5Controllers cu5Controllers;
    public boolean mriSystem;
    public MriModules mriModules;
    public Cu5StateStatistics stateStatistics;
    public CompressorWaterChecks compressorWaterChecks;
    public Cu5HeFillCounter cu5HeFillCounter;
    public Cu5Safety cu5Safety;
	public EnumParameter systemType;

	public FloatHistory preampTemperatureSw;
	public FloatHistory insertTemperatureSw;
    public Cu5Fsm cu5Fsm;
    public Cu5DetailedFsm cu5DetailedFsm;
	public SimpleTimeDiscreteControlParameter cu5FsmCommand;
	public CpColdDismountBooleanParameter cpColdDismount;
	public HasCpColdDismountBooleanParameter hasColdDismount;
	public BsnlFsm bsnlFsm;
	public BsnlDetailedFsm bsnlDetailedFsm;
	public BooleanHistory dummyCrp;

    public VacuumFsm vacuumFsm;
    public VacuumDetailedFsm vacuumDetailedFsm;

	public FloatHistory floatHistory0FConst;
	public FloatHistory floatHistory100FConst;

	public BooleanHistory hxTeCoEnabled;
	public BooleanHistory stage1TeCoEnabled;

	public PIDControllerV3 bottomTeCo;
	public BooleanHistory bottomTeCoEnabled;
	public FloatHistory bottomTeCoSetPoint;
	public PIDSet bottomTeCoPid;

    public PIDControllerV3 preampTeCo = null;
    public BooleanHistory preampTeCoEnabled;
    public FloatHistory preampTeCoSetPoint;
    public FloatHistory preampTeCoSetPointWarmup;
    public PIDSet preampTeCoPidPreamp;

    public PIDControllerV3 insertTeCo = null;
	public BooleanHistory insertTeCoEnabled;
	public FloatHistory insertTeCoSetPoint;
	public FloatHistory insertTeCoSetPointWarmup;
    public PIDSet insertTeCoPidInsert;

	public PIDControllerV3 bsnlCo;
	public BooleanHistory bsnlCoEnabled;
	public FloatHistory bsnlCoSetPoint;
	public FloatHistory bsnlCoSetPointWarmup;
	public PIDSet bsnlCoPidPN2;
	public FloatHistory bsnlCoMaxOutputWarmupConst;

    public SafePwmOnOffController bsnlHQTeCo;
    public BooleanHistory bsnlHQTeCoEnabled;
    public FloatHistory bsnlHQTeCoSetpoint;
    public SafePwmOnOffController stage1TeCo;
    public SafePwmOnOffController hxTeCo;


    public BooleanParameter ignoreStage1Sensor;

	public RealTimeGmtParameter realTimeGmt;
	public NextServiceGmt nextServiceGmt;
	public NextServiceDays nextServiceDays;

	public EnumParameter ledCold;
	public EnumParameter ledWarm;
	public EnumParameter ledUnplug;
	public EnumParameter ledError;

	public EnumParameter globalStateIcon;
	public StringParameter stateIndicatorColor;
	public StringParameter stateIndicatorOffColor;
	public EnumParameter stateIndicatorState;

	public StringParameter bsnlStateIndicatorColor;
	public StringParameter bsnlStateIndicatorOffColor;
	public EnumParameter bsnlStateIndicatorState;


    public void initialize(Configuration config) {

    	systemType = (EnumParameter) config.getParameter("JAC_SYSTEM_TYPE");

		ledCold = (EnumParameter) config.getParameter("CU5_LED_COLD_STATE");
		ledWarm = (EnumParameter) config.getParameter("CU5_LED_WARM_STATE");
		ledUnplug = (EnumParameter) config.getParameter("CU5_LED_UNPLUG_STATE");
		ledError = (EnumParameter) config.getParameter("CU5_LED_ERROR_STATE");

		cpColdDismount.registerUnplugLed(ledUnplug);

		hasColdDismount.registerFsmCommand(cu5FsmCommand);
		hasColdDismount.updateRelatedObjects();

    	sensorSubstitution.initialize(config);

    	bottomTeCo = new PIDControllerV3(
                cu5Io.bottomTemperature, //io, process
                bottomTeCoSetPoint, //setpoint
                cu5Controllers.bottomHeaterWatt, //output
				bottomTeCoPid,
				floatHistory0FConst, 				//min output
				cu5Controllers.bottomTeCoMaxOutput,	//max output
				null, ControllerType.BOTTOM);		//robot controller
        ((ControllerEnableBooleanParameter)bottomTeCoEnabled.getParameter()).registerController(bottomTeCo);

    	insertTeCo = new PIDControllerV3(
				insertTemperatureSw, //io, process
				insertTeCoSetPoint, //setpoint
				cu5Controllers.insertHeaterWatt, //output
				insertTeCoPidInsert,
				floatHistory0FConst, 				//min output
				cu5Controllers.insertTeCoMaxOutput,	//max output
				null, ControllerType.INSERT);		//robot controller
        ((ControllerEnableBooleanParameter)insertTeCoEnabled.getParameter()).registerController(insertTeCo);
		sensorSubstitution.insertTeCoSensor.registerController(insertTeCo);
		sensorSubstitution.insertTeCoSensorWarmup.registerController(insertTeCo);

    	insertTeCo.setSetpointParameterHistory(ControllerProcess.COOL, insertTeCoSetPoint);
    	insertTeCo.setSetpointParameterHistory(ControllerProcess.WARM, insertTeCoSetPointWarmup);

		cu5Controllers.insertTeCoProcess.registerController(insertTeCo);

		insertTeCo.setMaxOutputParameterHistory(ControllerProcess.COOL, cu5Controllers.insertTeCoMaxOutput);
		insertTeCo.setMaxOutputParameterHistory(ControllerProcess.WARM, cu5Controllers.insertTeCoMaxOutput);

		
        preampTeCo = new PIDControllerV3(
                preampTemperatureSw, //io, process
                preampTeCoSetPoint, //setpoint
                cu5Controllers.preampHeaterWatt, //output
                preampTeCoPidPreamp,
				floatHistory0FConst, //min output
				cu5Controllers.preampTeCoMaxOutput,	//max output
				null, ControllerType.PREAMP);		//robot controller
		((ControllerEnableBooleanParameter)preampTeCoEnabled.getParameter()).registerController(preampTeCo);
		sensorSubstitution.preampTeCoSensor.registerController(preampTeCo);
		sensorSubstitution.preampTeCoSensorWarmup.registerController(preampTeCo);
		preampTeCo.setSetpointParameterHistory(ControllerProcess.COOL, preampTeCoSetPoint);
		preampTeCo.setSetpointParameterHistory(ControllerProcess.WARM, preampTeCoSetPointWarmup);
		
		cu5Controllers.preampTeCoProcess.registerController(preampTeCo);
		preampTeCo.setMaxOutputParameterHistory(ControllerProcess.COOL, cu5Controllers.preampTeCoMaxOutput);
		preampTeCo.setMaxOutputParameterHistory(ControllerProcess.WARM, cu5Controllers.preampTeCoMaxOutput);
		
        bsnlCo = new PIDControllerV3(
                cu5Io.n2Pressure, //io, process
                bsnlCoSetPoint, //setpoint
                cu5Controllers.bsnlHeaterWatt, //output
                bsnlCoPidPN2,
				floatHistory0FConst, //min output
				cu5Controllers.bsnlCoMaxOutput,	//max output
                null, ControllerType.BSNL);		//robot controller
        ((ControllerEnableBooleanParameter)bsnlCoEnabled.getParameter()).registerController(bsnlCo);
		sensorSubstitution.bsnlCoSensor.registerController(bsnlCo);
		sensorSubstitution.bsnlCoSensorWarmup.registerController(bsnlCo);
        bsnlCo.setSetpointParameterHistory(ControllerProcess.COOL, bsnlCoSetPoint);
		bsnlCo.setSetpointParameterHistory(ControllerProcess.WARM, bsnlCoSetPointWarmup);
		
		cu5Controllers.bsnlCoProcess.registerController(bsnlCo);
		bsnlCo.setMaxOutputParameterHistory(ControllerProcess.COOL, cu5Controllers.bsnlCoMaxOutput);
		bsnlCo.setMaxOutputParameterHistory(ControllerProcess.WARM, bsnlCoMaxOutputWarmupConst);
		
		
		
		bsnlHQTeCo = new SafePwmOnOffController(
				cu5Io.bsnlHQPwmHeater,//output
				floatHistory100FConst,//MaxOut
				cu5Io.bsnlTemperature,//io, process
				bsnlHQTeCoSetpoint,//setpoint
				7.5f//hysteresis
				);
		((ControllerEnableBooleanParameter)bsnlHQTeCoEnabled.getParameter()).registerController(bsnlHQTeCo);
		
		stage1TeCo =  new SafePwmOnOffController(
				cu5Io.pwmStage1Heater, 
				floatHistory100FConst,
    			cu5Io.stage1Temperature, 
    			312.5f,
    			2.5f
				);
		((ControllerEnableBooleanParameter)stage1TeCoEnabled.getParameter()).registerController(stage1TeCo);
		
		hxTeCo = new SafePwmOnOffController(
				cu5Io.pwmHxHeater, 
				floatHistory100FConst,
    			cu5Io.stage1Temperature, 
    			297.5f,
    			2.5f
				);
		((ControllerEnableBooleanParameter)hxTeCoEnabled.getParameter()).registerController(hxTeCo);
		
		
		
    	cu5Controllers.initialize(config);
    	
    	// Call sub Fsms
    	cu5Fsm.callInitialize(cu5DetailedFsm, cu5Io, this);
    	cu5DetailedFsm.callInitialize(cu5Fsm, cu5Io, this);

        vacuumFsm.callInitialize(vacuumDetailedFsm, cu5Io, this);
        vacuumDetailedFsm.callInitialize(vacuumFsm, cu5Io, this);

        bsnlFsm.callInitialize(config, bsnlDetailedFsm, cu5Io, this);
        bsnlDetailedFsm.callInitialize(bsnlFsm, cu5Io, this);
        
		if(mriSystem) {
			mriModules.initialize(config);
		}

		cu5Safety.initialize(config);

		compressor.initialize(config);

		emergencyTempSystem.initialize(config);
		
		compressorWaterChecks.initialize(config);

		cu5HeFillCounter.initialize(config);
		
		realTimeGmt = (RealTimeGmtParameter) config.getParameter("REAL_TIME_GMT");
		nextServiceDays = (NextServiceDays) config.getParameter("CU5_NEXT_SERVICE_DAYS");
		nextServiceGmt = (NextServiceGmt) config.getParameter("CU5_NEXT_SERVICE_GMT");

		stateStatistics.invalidateProcess();
    }

    /**
     * Sets initial values for
     * - temperature controllers process: COOL
     * - insert setpoint temperature, returns to DEFAULT
     * - BSNL controller enabling: false
     */
    public void initTeCoVar() {
    	// reset Temperature Controllers
		cu5Controllers.insertTeCoProcess.setValueAndUpdate(ControllerProcess.COOL.value);
		insertTeCoSetPoint.getParameter().resetToDefault();

		cu5Controllers.preampTeCoProcess.setValueAndUpdate(ControllerProcess.COOL.value);
		
		bsnlCoEnabled.setValue(false);
		cu5Controllers.bsnlCoProcess.setValueAndUpdate(ControllerProcess.COOL.value);
    }

	public void setLeds(
			HmiLedState stateColdLed, 
			HmiLedState stateWarmLed, 
			HmiLedState stateUnplugLed, 
			HmiLedState stateErrorLed) {
		ledCold.setValue(stateColdLed.value);
		ledWarm.setValue(stateWarmLed.value);
		ledUnplug.setValue(stateUnplugLed.value);
		ledError.setValue(stateErrorLed.value);
	}

	public void setGuiIndicators(Cu5StateIndicatorState state, StateIndicatorColor color, Icon icon) {
		this.setGuiIndicators(state, color, StateIndicatorColor.GREY, icon);
	}
	
	public void setGuiIndicators(Cu5StateIndicatorState state, StateIndicatorColor color, StateIndicatorColor offColor, Icon icon) {
		stateIndicatorState.setValue(state.value);
		stateIndicatorColor.setValue(color.value);
		stateIndicatorOffColor.setValue(offColor.value);
		globalStateIcon.setValue(icon.value);
	}

	public void setBsnlGuiIndicators(Cu5StateIndicatorState state, StateIndicatorColor color) {
		this.setBsnlGuiIndicators(state, color, StateIndicatorColor.GREY);
	}
	
	public void setBsnlGuiIndicators(Cu5StateIndicatorState state, StateIndicatorColor color, StateIndicatorColor offColor) {
		bsnlStateIndicatorState.setValue(state.value);
		bsnlStateIndicatorColor.setValue(color.value);
		bsnlStateIndicatorOffColor.setValue(offColor.value);
	}

	/**
	 * Return the lowest temperature of a list or relevant temperatures.
	 * Measured warmer than 400K is ignored.
	 * @return temperature in K
	 */
	public float getLowestRelevantTemperature() {
		float tLowest = 400.0f;
		float t;
		t = preampTemperatureSw.getValue();
		if(BUtil.isReal(t))
			tLowest = (t <= tLowest) ? t : tLowest;
		t = insertTemperatureSw.getValue();
		if(BUtil.isReal(t))
			tLowest = (t <= tLowest) ? t : tLowest;
		if(!ignoreStage1Sensor.getValue()) {
		t = cu5Io.stage1Temperature.getValue();
		if(BUtil.isReal(t))
			tLowest = (t <= tLowest) ? t : tLowest;
		}
		t = cu5Io.stage2Temperature.getValue();
		if(BUtil.isReal(t))
			tLowest = (t <= tLowest) ? t : tLowest;

		t = cu5Io.wcInTemperature.getValue();
		if(BUtil.isReal(t))
			tLowest = (t <= tLowest) ? t : tLowest;

		t = cu5Io.wcOutTemperature.getValue();
		if(BUtil.isReal(t))
			tLowest = (t <= tLowest) ? t : tLowest;

		t = cu5Io.ccInTemperature.getValue();
		if(BUtil.isReal(t))
			tLowest = (t <= tLowest) ? t : tLowest;

		t = cu5Io.ccOutTemperature.getValue();
		if(BUtil.isReal(t))
			tLowest = (t <= tLowest) ? t : tLowest;

		t = cu5Io.lcOutTemperature.getValue();
		if(BUtil.isReal(t))
			tLowest = (t <= tLowest) ? t : tLowest;
			
		return tLowest;
	}

	/**
	 * Special Function to handle V15CrpVac properly. If set to true in DummyCrp mode,
	 * the value is not reseted to false. This is to be sure that by dummy mode the
	 * open valve doesn't annoy the GUI with a false marked opened valve.
	 */
	public void setV15CrpVac(boolean open) {
		if(!dummyCrp.getValue() || open == true)
			cu5Io.getV15CrpVacHist().setValue(open);
	}

	/**
	 * Returns the value of the v15CrpVac
	 */
	public boolean getV15CrpVac() {
		return cu5Io.getV15CrpVacHist().getValue();
	}

	/**
	 * Return the history position. 0 is the youngest entry, 1 one timeframe older, 2 two zime frames and so on.
	 */
	public boolean getV15CrpVac(int historyPos) {
		return cu5Io.getV15CrpVacHist().getValue(historyPos);
	}

	/**
	 * Updates derived parameters.
	 * This is in order to provide a interface to filter functions based on filter history for IO
	 * Parameters.
	 * After this call has been done, the IO History will be updated with derived History values.
	 */
	public void updateDerivedParameters(){
		cu5Io.updateFilteredParameters();
		updateDiffenrenceParameters();
	}

	/**
	 * Difference parameters calculation
	 *
	 */
	private void updateDiffenrenceParameters() {
		cu5Io.wcoutPreampTDiff.setValueBestEffort(cu5Io.wcOutTemperature.getValue() - preampTemperatureSw.getValue());
		cu5Io.ccoutCCinDiff.setValueBestEffort(cu5Io.ccOutTemperature.getValue() - cu5Io.ccInTemperature.getValue());
		cu5Io.heSupHeRetDiff.setValueBestEffort(cu5Io.heSupplyPressure.getValue() - cu5Io.heReturnPressure.getValue());
		cu5Io.lcoutBsnlTDiff.setValueBestEffort(cu5Io.lcOutTemperature.getValue() - cu5Io.bsnlTemperature.getValue());
	}
}

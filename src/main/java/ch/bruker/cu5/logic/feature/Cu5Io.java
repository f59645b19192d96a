/*
 * Gathers the cooling unit's IO readings and outputs as history-wrapped configuration parameters
 * and derives a few values from them. The constructor creates and registers one switch parameter
 * and four difference parameters in the Configuration. initialize() then looks up the remaining
 * parameters by key and wraps most of them in Float, Boolean, Int32 or String histories. It also
 * builds two unregistered filtered copies of the compressor water sensors. The turbopump methods
 * evaluate recent drive-power samples, and updateFilteredParameters writes running averages into
 * the filtered copies, so initialize() must run before any of these methods.
 */
package ch.bruker.cu5.logic.feature;

import ch.bruker.cu5.config.Cu5GuiGroupDefinitions;
import ch.bruker.cu5.hal.CmuIoLedParameter;
import ch.bruker.cu5.hal.Cu5IoPwmV5ValveBooleanParameter;
import ch.bruker.cu5.hal.Cu5IoPwmV8ValveBooleanParameter;
import ch.bruker.cu5.hal.Cu5IoPwmValveBooleanParameter;
import ch.bruker.cu5.hal.Cu5IoTurbopumpCommandParameter;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SensorValueFloatParameter;
import ch.bruker.jac.config.SimpleBooleanParameter;
import ch.bruker.jac.config.SimpleTimeDiscreteBooleanEventParameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.jac.logic.BoardConnectedBooleanParameter;
import ch.bruker.jac.logic.parameterHistory.BooleanHistory;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;
import ch.bruker.jac.logic.parameterHistory.Int32History;
import ch.bruker.jac.logic.parameterHistory.StringHistory;
import ch.bruker.util.BUtil;

public class Cu5Io {

    /**
     * Used both as the history argument for compressor water flow and temperature in initialize()
     * and as the loop bound in updateFilteredParameters, so an average covers at most this many
     * samples: the newest one plus 59 earlier ones.
     */
    private static final int COMPR_SENSOR_AVG_TIME = 60;

    /**
     * Valve booleans encode closed as true and open as false for both V4 and V8, so comparisons
     * should use these constants rather than literal booleans.
     */
    public static final boolean V4_OPEN = false;
    public static final boolean V4_CLOSE = true;
    public static final boolean V8_OPEN = false;
    public static final boolean V8_CLOSE = true;


    /**
     * These board and sensor presence flags are fetched by key in initialize() and stay null until
     * it has run.
     */
    public BoardConnectedBooleanParameter cu5IoBoardAvailable;
    public BoardConnectedBooleanParameter bsnlIoBoardAvailable;

    public BoardConnectedBooleanParameter cmuCcaAvailable;
    public BoardConnectedBooleanParameter ln2SensorAvailable; // Liquid Nitrogen Sensor

    public FloatHistory cu5IoHeaterPwmFrequency;
    public FloatHistory cu5IoMriHeaterPwmFrequency;
    public FloatHistory cu5IoValvePwmFrequency;

    public FloatHistory insertVoltage;

    /**
     * Kept private and reachable only through getRealInsertTempHist(), as are the preamp
     * temperature and V15 histories through their getters.
     */
    private FloatHistory insertTemperatureReal;

    public FloatHistory stage1Temperature;
    public FloatHistory stage2Temperature;
    public FloatHistory crpVacuum;
    private FloatHistory preamplifierTemperatureReal;
    public FloatHistory ccInTemperature;
    public FloatHistory ccOutTemperature;
    public FloatHistory wcInTemperature;
    public FloatHistory wcOutTemperature;
    public FloatHistory lcOutTemperature;
    public FloatHistory sampleTemperature;
    public FloatHistory bottomTemperature;
    public FloatHistory heSupplyPressure;
    public FloatHistory heReturnPressure;
    public FloatHistory cuVacuum;
    public FloatHistory mainGasPressure;
    public FloatHistory backupGasPressure;
    public FloatHistory vtGasPressure;
    public FloatHistory fan1Speed;
    public FloatHistory fan2Speed;
    public FloatHistory mriTemperature;
    public FloatHistory mriSafetyTemperature;
    public FloatHistory partialLoadVacuum;
    public FloatHistory reserveTemperature;
    public FloatHistory roughingPumpCurrent;
    public FloatHistory hxCurrent;
    public FloatHistory cu5IoBoardTemperature;
    public FloatHistory ridCrp;
    public FloatHistory ridCompressor;
    public FloatHistory ridBottom;
    public FloatHistory ridBsnl;
    public FloatHistory ridVBsnl;

    public BooleanHistory diTpNoError;
    public BooleanHistory diTpHighPower;
    public BooleanHistory diTpRes;
    public BooleanHistory diTpOnSpeed;

    public FloatHistory pwmBsnlHeater;
    public FloatHistory pwmStage1Heater;
    public FloatHistory pwmHxHeater;
    public FloatHistory pwmInsertHeater;
    public FloatHistory pwmPreampHeater;
    public FloatHistory pwmBottomHeater;
    public FloatHistory pwmMriHeater;

    /**
     * The raw valve parameter is kept next to a BooleanHistory built around the same object, so
     * writes go to the parameter and the history reads them back.
     */
    public Cu5IoPwmValveBooleanParameter valve4WULoopBsnl; // Water Bypass Loop
    public BooleanHistory valve4WULoopBsnlHist;

    public Cu5IoPwmValveBooleanParameter valve6ComprSup; // V6 He Compressor
    public Cu5IoPwmValveBooleanParameter valve7ComprRet; // V7 He Compressor

    public Cu5IoPwmValveBooleanParameter valve9WUBypass; // Water Bypass Loop
    public Cu5IoPwmValveBooleanParameter valve10CooldownBypass; // Cool Down Bypass
    public BooleanHistory valve10CooldownBypassHist;


    /**
     * V5 and V8 are held as their own specialised parameter types with no history wrapper, unlike
     * the plain valve histories below.
     */
    public Cu5IoPwmV5ValveBooleanParameter valve5HeSupBool;

    public Cu5IoPwmV8ValveBooleanParameter valve8HeDumpBool;
    public BooleanHistory valve18Partload;
    public BooleanHistory sw6PreampOff;
    /**
     * Unlike the other histories, this one is built and registered in the constructor, so it is
     * non-null as soon as the object exists, before initialize() runs.
     */
    public BooleanHistory sw6SafePreampOff;
    public BooleanHistory sw12MriAlarm;
    public BooleanHistory sw20TpRemPrio;
    public BooleanHistory sw21TpStandbyAndResetError;
    public BooleanHistory sw3TpOn;
    public BooleanHistory sw2RpOn;

    public BooleanHistory valve11ProbeVac;
    public BooleanHistory valve12ColdboxVac;
    private BooleanHistory valve15CrpVac;
    public BooleanHistory valve17VBsnl;
    public BooleanHistory valve21;
    public BooleanHistory valve22;
    public BooleanHistory valve23;

    public Int32History cmuIoHeaterPwmFrequency;

    public FloatHistory n2Pressure;
    public FloatHistory bsnlTemperature;

    public SimpleTimeDiscreteBooleanEventParameter bsnlIoButtonPushed;
    public BooleanHistory bsnlIoBuzzerOn;
    public FloatHistory bsnlHQPwmHeater;
    public CmuIoLedParameter bsnlLedJumbo;
    public CmuIoLedParameter bsnlLedMics;
    public CmuIoLedParameter bsnlLedCompressor;

    public FloatHistory compressorWaterFlow;
    /**
     * Holds the averages written by updateFilteredParameters; the unfiltered histories above
     * supply the raw samples.
     */
    public FloatHistory compressorWaterFlowFiltered;
    public FloatHistory compressorWaterTemp;
    public FloatHistory compressorWaterTempFiltered;
    public FloatHistory compressorRoomTemp;
    public BooleanHistory compressorFlowLed;

    public FloatHistory ln2LevelPercent;

    public Cu5IoTurbopumpCommandParameter turboPumpCommand;
    public StringHistory turbopumpErrorCode;
    public Int32History turbopumpActualSpeed;
    public FloatHistory turbopumpDrvCurrent;
    public Int32History turbopumpDrvPower;
    public FloatHistory turbopumpDrvVoltage;
    public Int32History turbopumpOpHrsPump;
    public StringHistory turbopumpFwVersion;
    public Int32History turbopumpPumpCycles;
    public Int32History turbopumpTempElec;
    public Int32History turbopumpTempPmpBot;
    public Int32History turbopumpTempMotor;
    public StringHistory turbopumpElectronicsName;
    public StringHistory turbopumpHwVersion;

    /**
     * The four difference histories are created and registered by the constructor, with NaN as the
     * initial value.
     */
    public FloatHistory wcoutPreampTDiff;
    public FloatHistory ccoutCCinDiff;
    public FloatHistory heSupHeRetDiff;
    public FloatHistory lcoutBsnlTDiff;

    /**
     * Runs before initialize() and only adds parameters to config; it reads nothing from it, so it
     * does not depend on other parameters already being registered.
     */
    public Cu5Io(Configuration config) {

        // addto(config) registers the new parameter under CU5_SAFE_SW6_PREAMP_OFF, and the
        // returned parameter is then wrapped in the history.
        sw6SafePreampOff = new BooleanHistory(new SimpleBooleanParameter(
                "CU5_SAFE_SW6_PREAMP_OFF",
                Cu5GuiGroupDefinitions.DigitalOutputs.CU5_SAFE_SW6_PREAMP_OFF,
                Parameter.IsDefaultSelected.NO,
                "SW6: Preamp Supply", // Displayed Name
                new BooleanParameter.BooleanParameterRange(false, "disabled", "enabled"),
                Parameter.ParameterStorageClass.VOLATILE,
                Parameter.ParameterAccessLevel.PAR_PROTECTED,
                Parameter.ParameterLogType.PERIODICALLY_LOGGED)
                .addto(config));

        // The NaN default means the difference reads as not-a-number until a value is set. The
        // accepted range is -400 to 400 with a 0.01 step and a "5.2" format.
        wcoutPreampTDiff = new FloatHistory(new SensorValueFloatParameter(
                Float.NaN,
                -400.0f,
                400.0f,
                0.01f,
                Parameter.ParameterStorageClass.VOLATILE,
                "5.2",
                Parameter.ParameterAccessLevel.PAR_PUBLIC)
        );
        // The displayed window of 0 to 10 is much narrower than the accepted range, so a negative
        // or large difference can be held but falls outside the display.
        wcoutPreampTDiff.getParameter().setDisplayedRange(0.f, 10.f);
        wcoutPreampTDiff.getParameter().setLogHeaderInfo(Cu5GuiGroupDefinitions.Differences.CU5_WCOUT_M_PREAMP_TEMP, Parameter.ParameterLogType.NOT_LOGGED);
        // Registers the parameter under its key with a display name and unit; setLogHeaderInfo
        // above marks it NOT_LOGGED.
        config.addParameter("CU5_WCOUT_M_PREAMP_TEMP", wcoutPreampTDiff.getParameter(), "WCout - Preamp Temp.", "K");

        ccoutCCinDiff = new FloatHistory(new SensorValueFloatParameter(
                Float.NaN,
                -400.0f,
                400.0f,
                0.01f,
                Parameter.ParameterStorageClass.VOLATILE,
                "5.2",
                Parameter.ParameterAccessLevel.PAR_PUBLIC)
        );
        ccoutCCinDiff.getParameter().setDisplayedRange(0.f, 10.f);
        ccoutCCinDiff.getParameter().setLogHeaderInfo(Cu5GuiGroupDefinitions.Differences.CU5_CCOUT_M_CCIN_TEMP, Parameter.ParameterLogType.NOT_LOGGED);
        config.addParameter("CU5_CCOUT_M_CCIN_TEMP", ccoutCCinDiff.getParameter(), "CCout - CCin Temp.", "K");

        // The pressure difference uses a smaller accepted range of -50 to 50 bar and a 0 to 25
        // display window, unlike the temperature differences.
        heSupHeRetDiff = new FloatHistory(new SensorValueFloatParameter(
                Float.NaN,
                -50.0f,
                50.0f,
                0.01f,
                Parameter.ParameterStorageClass.VOLATILE,
                "5.2",
                Parameter.ParameterAccessLevel.PAR_PUBLIC)
        );
        heSupHeRetDiff.getParameter().setDisplayedRange(0.f, 25.f);
        heSupHeRetDiff.getParameter().setLogHeaderInfo(Cu5GuiGroupDefinitions.Differences.CU5_HESUP_M_HERET_PRESS, Parameter.ParameterLogType.NOT_LOGGED);
        config.addParameter("CU5_HESUP_M_HERET_PRESS", heSupHeRetDiff.getParameter(), "HeSup - HeRet Pressure", "bar");

        lcoutBsnlTDiff = new FloatHistory(new SensorValueFloatParameter(
                Float.NaN,
                -400.0f,
                400.0f,
                0.01f,
                Parameter.ParameterStorageClass.VOLATILE,
                "5.2",
                Parameter.ParameterAccessLevel.PAR_PUBLIC)
        );
        lcoutBsnlTDiff.getParameter().setDisplayedRange(0.f, 10.f);
        lcoutBsnlTDiff.getParameter().setLogHeaderInfo(Cu5GuiGroupDefinitions.Differences.CU5_LCOUT_M_BSNL_TEMP, Parameter.ParameterLogType.NOT_LOGGED);
        config.addParameter("CU5_LCOUT_M_BSNL_TEMP", lcoutBsnlTDiff.getParameter(), "LCout - BSNL Temp.", "K");
    }


    /**
     * Config must already hold a parameter of the cast type under each key used here. A parameter
     * of another type makes the cast throw ClassCastException, and the methods below read these
     * fields, so they must not be called before this one.
     */
    public void initialize(Configuration config) {

        // A missing key leaves the field null, because casting null succeeds in Java.
        cu5IoBoardAvailable = (BoardConnectedBooleanParameter) config.getParameter("CU5_IO_BOARD_AVAILABLE");
        bsnlIoBoardAvailable = (BoardConnectedBooleanParameter) config.getParameter("CU5_BSNL_IO_BOARD_AVAILABLE");

        cmuCcaAvailable = (BoardConnectedBooleanParameter) config.getParameter("CU5_CCA_AVAILABLE");
        ln2SensorAvailable = (BoardConnectedBooleanParameter) config.getParameter("CU5_LN2_SENSOR_AVAILABLE");

        cu5IoHeaterPwmFrequency = new FloatHistory((FloatParameter) config.getParameter("CU5_IO_HEATER_PWM_FREQUENCY"));
        cu5IoMriHeaterPwmFrequency = new FloatHistory((FloatParameter) config.getParameter("CU5_IO_MRI_HEATER_PWM_FREQUENCY"));
        cu5IoValvePwmFrequency = new FloatHistory((FloatParameter) config.getParameter("CU5_IO_VALVE_PWM_FREQUENCY"));

        // Histories that need past samples get an explicit second integer argument. The turbopump
        // power history, for example, gets 31, and the methods below read back up to 30 of its
        // samples.
        insertTemperatureReal = new FloatHistory((FloatParameter) config.getParameter("CU5_INSERT_TEMPERATURE"), 301);
        insertVoltage = new FloatHistory((FloatParameter) config.getParameter("CU5_INSERT_VOLTAGE"));
        stage1Temperature = new FloatHistory((FloatParameter) config.getParameter("CU5_STAGE1_TEMPERATURE"), 31);
        stage2Temperature = new FloatHistory((FloatParameter) config.getParameter("CU5_STAGE2_TEMPERATURE"), 301);

        crpVacuum = new FloatHistory((FloatParameter) config.getParameter("CU5_CRP_VACUUM"), 610);
        preamplifierTemperatureReal = new FloatHistory((FloatParameter) config.getParameter("CU5_PREAMP_TEMPERATURE"), 31);

        ccInTemperature = new FloatHistory((FloatParameter) config.getParameter("CU5_CCIN_TEMPERATURE"), 301);
        ccOutTemperature = new FloatHistory((FloatParameter) config.getParameter("CU5_CCOUT_TEMPERATURE"), 301);
        wcInTemperature = new FloatHistory((FloatParameter) config.getParameter("CU5_WCIN_TEMPERATURE"), 31);
        wcOutTemperature = new FloatHistory((FloatParameter) config.getParameter("CU5_WCOUT_TEMPERATURE"), 31);
        lcOutTemperature = new FloatHistory((FloatParameter) config.getParameter("CU5_LCOUT_TEMPERATURE"), 2);
        sampleTemperature = new FloatHistory((FloatParameter) config.getParameter("CU5_SAMPLE_TEMPERATURE"));
        bottomTemperature = new FloatHistory((FloatParameter) config.getParameter("CU5_BOTTOM_TEMPERATURE"), 2);
        heSupplyPressure = new FloatHistory((FloatParameter) config.getParameter("CU5_HESUP_PRESSURE"), 671);
        heReturnPressure = new FloatHistory((FloatParameter) config.getParameter("CU5_HERET_PRESSURE"), 61);
        cuVacuum = new FloatHistory((FloatParameter) config.getParameter("CU5_CU_VACUUM"), 610);
        mainGasPressure = new FloatHistory((FloatParameter) config.getParameter("CU5_MAIN_GAS_PRESSURE"), 6);
        backupGasPressure = new FloatHistory((FloatParameter) config.getParameter("CU5_BACKUP_GAS_PRESSURE"));
        vtGasPressure = new FloatHistory((FloatParameter) config.getParameter("CU5_VT_GAS_PRESSURE"));
        fan1Speed = new FloatHistory((FloatParameter) config.getParameter("CU5_FAN1_SPEED"));
        fan2Speed = new FloatHistory((FloatParameter) config.getParameter("CU5_FAN2_SPEED"));
        mriTemperature = new FloatHistory((FloatParameter) config.getParameter("CU5_MRI_RF_WIN_TEMPERATURE"), 6);
        mriSafetyTemperature = new FloatHistory((FloatParameter) config.getParameter("CU5_MRI_RF_WIN_LIM_TEMPERATURE"));

        partialLoadVacuum = new FloatHistory((FloatParameter) config.getParameter("CU5_PARTIAL_LOAD_VACUUM"), 12);

        roughingPumpCurrent = new FloatHistory((FloatParameter) config.getParameter("CU5_RP_CURRENT"));
        hxCurrent = new FloatHistory((FloatParameter) config.getParameter("CU5_HX_CURRENT"));

        cu5IoBoardTemperature = new FloatHistory((FloatParameter) config.getParameter("CU5_CU5IO_BOARD_TEMPERATURE"));
        ridCrp = new FloatHistory((FloatParameter) config.getParameter("CU5_RID_CRP"));
        ridCompressor = new FloatHistory((FloatParameter) config.getParameter("CU5_RID_COMPRESSOR"));
        ridBottom = new FloatHistory((FloatParameter) config.getParameter("CU5_RID_BOTTOM"));
        ridBsnl = new FloatHistory((FloatParameter) config.getParameter("CU5_RID_BSNL"));
        ridVBsnl = new FloatHistory((FloatParameter) config.getParameter("CU5_RID_VBSNL"));

        diTpNoError = new BooleanHistory((BooleanParameter) config.getParameter("CU5_TP_NO_ERROR"));
        diTpHighPower = new BooleanHistory((BooleanParameter) config.getParameter("CU5_TP_HIGH_POWER"));
        diTpOnSpeed = new BooleanHistory((BooleanParameter) config.getParameter("CU5_TP_ON_SPEED"), 6);

        pwmBsnlHeater = new FloatHistory((FloatParameter) config.getParameter("CU5_PWM_BSNL_HEATER"));
        pwmStage1Heater = new FloatHistory((FloatParameter) config.getParameter("CU5_PWM_STAGE1_HEATER"));
        pwmHxHeater = new FloatHistory((FloatParameter) config.getParameter("CU5_PWM_HX_HEATER"));
        pwmInsertHeater = new FloatHistory((FloatParameter) config.getParameter("CU5_PWM_INSERT_HEATER"));
        pwmPreampHeater = new FloatHistory((FloatParameter) config.getParameter("CU5_PWM_PREAMP_HEATER"));
        pwmBottomHeater = new FloatHistory((FloatParameter) config.getParameter("CU5_PWM_BOTTOM_HEATER"));
        pwmMriHeater = new FloatHistory((FloatParameter) config.getParameter("CU5_PWM_MRI_HEATER"));

        // valve4WULoopBsnl and valve4WULoopBsnlHist refer to the same parameter object; the same
        // holds for valve10CooldownBypass and its history below.
        valve4WULoopBsnl = (Cu5IoPwmValveBooleanParameter) config.getParameter("CU5_PWM_V4_WC_BYPASS_B");
        valve4WULoopBsnlHist = new BooleanHistory(valve4WULoopBsnl, 61);

        valve6ComprSup = (Cu5IoPwmValveBooleanParameter) config.getParameter("CU5_PWM_V6_HECOMP_SUP_B");
        valve7ComprRet = (Cu5IoPwmValveBooleanParameter) config.getParameter("CU5_PWM_V7_HECOMP_RET_B");

        valve9WUBypass = (Cu5IoPwmValveBooleanParameter) config.getParameter("CU5_PWM_V9_WU_BYPASS_B");
        valve10CooldownBypass = (Cu5IoPwmValveBooleanParameter) config.getParameter("CU5_PWM_V10_CD_BYPASS_B");
        valve10CooldownBypassHist = new BooleanHistory(valve10CooldownBypass, 2);

        valve5HeSupBool = (Cu5IoPwmV5ValveBooleanParameter) config.getParameter("CU5_T_V5_HE_SUP_B");

        valve8HeDumpBool = (Cu5IoPwmV8ValveBooleanParameter) config.getParameter("CU5_T_V8_HE_DUMP_B");
        valve18Partload = new BooleanHistory((BooleanParameter) config.getParameter("CU5_V18_PARTIAL_LOAD"), 12);

        sw6PreampOff = new BooleanHistory((BooleanParameter) config.getParameter("CU5_SW6_PREAMP_OFF"));
        sw12MriAlarm = new BooleanHistory((BooleanParameter) config.getParameter("CU5_SW12_MRI_ALARM"));
        sw20TpRemPrio = new BooleanHistory((BooleanParameter) config.getParameter("CU5_SW20_TP_REM_PRIO"));
        sw21TpStandbyAndResetError = new BooleanHistory((BooleanParameter) config.getParameter("CU5_SW21_TP_RESET_ERROR"), 6);
        sw3TpOn = new BooleanHistory((BooleanParameter) config.getParameter("CU5_SW3_TP_ON"));
        sw2RpOn = new BooleanHistory((BooleanParameter) config.getParameter("CU5_SW2_RP_ON"));

        valve11ProbeVac = new BooleanHistory((BooleanParameter) config.getParameter("CU5_V11_PROBE_VACUUM"), 6);
        valve12ColdboxVac = new BooleanHistory((BooleanParameter) config.getParameter("CU5_V12_COLDBOX_VACUUM"), 6);
        valve15CrpVac = new BooleanHistory((BooleanParameter) config.getParameter("CU5_V15_CRP_VACUUM"), 6);
        valve17VBsnl = new BooleanHistory((BooleanParameter) config.getParameter("CU5_V17_BSNL"));

        valve21 = new BooleanHistory((BooleanParameter) config.getParameter("CU5_V21_RES1"));
        valve22 = new BooleanHistory((BooleanParameter) config.getParameter("CU5_V22_RES2"));
        valve23 = new BooleanHistory((BooleanParameter) config.getParameter("CU5_V23_RES3"));

        cmuIoHeaterPwmFrequency = new Int32History((Int32Parameter) config.getParameter("BSNL_IO_HEATER_PWM_FREQUENCY"));

        n2Pressure = new FloatHistory((FloatParameter) config.getParameter("CU5_N2_PRESSURE"));
        bsnlTemperature = new FloatHistory((FloatParameter) config.getParameter("CU5_BSNL_TEMPERATURE"));

        bsnlIoBuzzerOn = new BooleanHistory((BooleanParameter) config.getParameter("BSNL_IO_BUZZER_ON"));
        bsnlHQPwmHeater = new FloatHistory((FloatParameter) config.getParameter("BSNL_IO_CONTROLLER1_HEATER1_PWM"));

        bsnlLedJumbo = (CmuIoLedParameter) config.getParameter("BSNL_IO_JUMBO_LED_COLOR");
        bsnlLedMics = (CmuIoLedParameter) config.getParameter("BSNL_IO_MICS_LED_COLOR");
        bsnlLedCompressor = (CmuIoLedParameter) config.getParameter("BSNL_IO_COMPRESSOR_LED_COLOR");

        // The compressor water flow history is sized with COMPR_SENSOR_AVG_TIME so that
        // updateFilteredParameters can read back that many samples.
        compressorWaterFlow = new FloatHistory((FloatParameter) config.getParameter("CU5_COMPRESSOR_WATER_FLOW"), COMPR_SENSOR_AVG_TIME);

        // The filtered parameter copies default, min, max, step, storage class, format and access
        // level from the source, so averaged values stay within the same limits. It is not added
        // to config here.
        compressorWaterFlowFiltered = new FloatHistory(new SensorValueFloatParameter(
                compressorWaterFlow.getParameter().getDefaultValue(),
                compressorWaterFlow.getParameter().getMin(),
                compressorWaterFlow.getParameter().getMax(),
                compressorWaterFlow.getParameter().getStepSize(),
                compressorWaterFlow.getParameter().getStorageClass(),
                compressorWaterFlow.getParameter().getFormat(),
                compressorWaterFlow.getParameter().getAccessLevel())
        );

        // Copies the displayed name and unit as well, so the filtered value is labelled like its
        // raw source.
        compressorWaterFlowFiltered.getParameter().setDisplayedNameAndUnit(
                compressorWaterFlow.getParameter().getDisplayedName(),
                compressorWaterFlow.getParameter().getUnit());

        compressorWaterTemp = new FloatHistory((FloatParameter) config.getParameter("CU5_COMPRESSOR_WATER_TEMP"),COMPR_SENSOR_AVG_TIME);
        // Built the same way as the flow copy, taking every setting from the raw water temperature
        // parameter.
        compressorWaterTempFiltered = new FloatHistory(new SensorValueFloatParameter(
                compressorWaterTemp.getParameter().getDefaultValue(),
                compressorWaterTemp.getParameter().getMin(),
                compressorWaterTemp.getParameter().getMax(), compressorWaterTemp.getParameter().getStepSize(),
                compressorWaterTemp.getParameter().getStorageClass(),
                compressorWaterTemp.getParameter().getFormat(),
                compressorWaterTemp.getParameter().getAccessLevel())
        );

        compressorWaterTempFiltered.getParameter().setDisplayedNameAndUnit(
                compressorWaterTemp.getParameter().getDisplayedName(),
                compressorWaterTemp.getParameter().getUnit());

        compressorRoomTemp = new FloatHistory((FloatParameter) config.getParameter("CU5_COMPRESSOR_ROOM_TEMP"));

        compressorFlowLed = new BooleanHistory((BooleanParameter) config.getParameter("CCA_COMPRESSOR_FLOW_LED"));

        ln2LevelPercent = new FloatHistory((FloatParameter) config.getParameter("CU5_N2_LEVEL"));

        // The turbopump command is kept as the raw parameter type, without a history, while the
        // pump readings below are wrapped in histories.
        turboPumpCommand = (Cu5IoTurbopumpCommandParameter) config.getParameter("TURBOPUMP_COMMAND");
        turbopumpErrorCode = new StringHistory((StringParameter) config.getParameter("TURBOPUMP_ERROR_CODE"), 2);
        turbopumpActualSpeed = new Int32History((Int32Parameter) config.getParameter("TURBOPUMP_ACTUAL_SPEED"));
        turbopumpDrvCurrent = new FloatHistory((FloatParameter) config.getParameter("TURBOPUMP_DRV_CURRENT"));
        // Both hasTurbopumpHighPower and getTurbopumpDrvPowerFilter53 read back through this
        // history.
        turbopumpDrvPower = new Int32History((Int32Parameter) config.getParameter("TURBOPUMP_DRV_POWER"), 31);
        turbopumpDrvVoltage = new FloatHistory((FloatParameter) config.getParameter("TURBOPUMP_DRV_VOLTAGE"));
        turbopumpOpHrsPump = new Int32History((Int32Parameter) config.getParameter("TURBOPUMP_OP_HRS_PUMP"));
        turbopumpFwVersion = new StringHistory((StringParameter) config.getParameter("TURBOPUMP_FW_VERSION"));
        turbopumpPumpCycles = new Int32History((Int32Parameter) config.getParameter("TURBOPUMP_PUMP_CYCLES"));
        turbopumpTempElec = new Int32History((Int32Parameter) config.getParameter("TURBOPUMP_TEMP_ELEC"));
        turbopumpTempPmpBot = new Int32History((Int32Parameter) config.getParameter("TURBOPUMP_TEMP_PMP_BOT"));
        turbopumpTempMotor = new Int32History((Int32Parameter) config.getParameter("TURBOPUMP_TEMP_MOTOR"));

        turbopumpElectronicsName = new StringHistory((StringParameter) config.getParameter("TURBOPUMP_ELEC_NAME"));
        turbopumpHwVersion = new StringHistory((StringParameter) config.getParameter("TURBOPUMP_HW_VERSION"));
    }


    // A pump has high power, if the power reaches highPowerLimit at least 15 out of the last 30 times
    // or reaches criticalPowerLimit at least 4 out of the last 5 times.
    public boolean hasTurbopumpHighPower(int highPowerLimit, int criticalPowerLimit) {
        // Each counter counts the samples at or above its limit; getValue(-i) reads the sample i
        // steps back, with i = 0 as the newest.
        int cHighPwr = 0;
        int cCriticalHighPwr = 0;
        // The high-power window covers offsets 0 to -29, which is 30 samples.
        for(int i = 0; i < 30; ++i) {
            if (turbopumpDrvPower.getValue(-i) >= highPowerLimit) {
                cHighPwr++;
            }
        }

        // The critical window is the newest 5 samples, which also lie inside the 30-sample window,
        // so one sample can count toward both conditions.
        for(int i = 0; i < 5; ++i) {
            if (turbopumpDrvPower.getValue(-i) >= criticalPowerLimit) {
                cCriticalHighPwr++;
            }
        }

        // Example with limits 300 and 400: if the newest five powers are 410, 420, 390, 405 and
        // 415, four reach 400, so the result is true even if the older 25 samples are all low.
        return cHighPwr >= 15 || cCriticalHighPwr >= 4;
    }

    // This method tries to filter the turbopump power values from changes of measurement ranges.
    // The design is made for 5 values measurement period.
    // The method looks for two largest differences between an actual power value and average power value.
    // It then disregards these values.
    public int getTurbopumpDrvPowerFilter53() {
        // avg is a float so the mean of five integer powers keeps its fraction before the
        // deviations are compared.
        float avg = 0.f;
        float twr = 0.f;
        int turbopumpDrvPowerHighestIndexDiff = 0;
        int turbopumpDrvPowerSecondHighestIndexDiff = 0;
        final int historySize = 5;

        // number of values kept after dropping the two peaks
        final int modulo = 3;
        // Sums the newest five samples, offsets 0 to -4.
        for(int k = 0; k < historySize; k++) {
            avg += turbopumpDrvPower.getValue(-k);
        }

        // Example: powers 100, 102, 500, 98 and 101 (newest first) sum to 901, giving avg = 180.2.
        avg /= historySize;

        // Strict > keeps the earliest index on a tie. Starting from index 0, the example picks
        // index 2 (500, deviation 319.8).
        for(int j = 0; j < historySize; j++) { // Local maximum of difference
            if (Math.abs(turbopumpDrvPower.getValue(-j) - avg) > Math.abs(turbopumpDrvPower.getValue(-turbopumpDrvPowerHighestIndexDiff) - avg)) {
                turbopumpDrvPowerHighestIndexDiff = j;
            }
        }

        // The second index starts at 0, so when the largest deviation is itself at index 0 it is
        // moved to 1. This keeps the two dropped indices distinct.
        if (turbopumpDrvPowerSecondHighestIndexDiff == turbopumpDrvPowerHighestIndexDiff) {
            turbopumpDrvPowerSecondHighestIndexDiff = 1;
        }

        // Skips the index already chosen. In the example the start candidate is index 0 (deviation
        // 80.2), and index 3 replaces it (98, deviation 82.2). The second dropped value can
        // therefore be an ordinary sample.
        for(int i = 0; i < historySize; i++) { // Local maximum of difference not being the maximum one
            if (i != turbopumpDrvPowerHighestIndexDiff && Math.abs(turbopumpDrvPower.getValue(-i) - avg) > Math.abs(turbopumpDrvPower.getValue(-turbopumpDrvPowerSecondHighestIndexDiff) - avg)) {
                turbopumpDrvPowerSecondHighestIndexDiff = i;
            }
        }

        // Because the two dropped indices always differ, exactly three samples remain, which
        // matches the divisor modulo.
        for(int i = 0; i < historySize; i++) {
            if (i != turbopumpDrvPowerHighestIndexDiff && i != turbopumpDrvPowerSecondHighestIndexDiff) {
                twr += turbopumpDrvPower.getValue(-i);
            }
        }
        // In the example the remaining samples are 100, 102 and 101, so twr = 303 and the mean is
        // 101.0.
        avg = twr / modulo;
        // Math.round on a float gives an int, rounding halves up, so 101.5 would become 102.
        return Math.round(avg);
    }

    /**
     * Returns the history itself, not a copy, so callers see the same samples this class holds.
     */
    public FloatHistory getRealInsertTempHist() {
        return insertTemperatureReal;
    }


    public FloatHistory getRealPreampTempHist() {
        return preamplifierTemperatureReal;
    }

    /**
     * Exposes the private V15 history built in initialize(); it is null before then.
     */
    public BooleanHistory getV15CrpVacHist() {
        return valve15CrpVac;
    }


    // Averages the compressor sensor values back to the first unreal one.
    protected void updateFilteredParameters() {
        // With no history to read, the else branch copies the current value unchanged.
        if (compressorWaterFlow.getHistorySize() > 0) {
            // The newest sample is always included, and the loop then adds earlier samples until
            // it meets one that BUtil.isUnReal flags.
            float avg = compressorWaterFlow.getValue(0);

            int i;
            // On break, i equals the number of samples summed so far, including the newest; if no
            // sample is flagged, the loop ends with i = 60.
            for (i = 1; i < Cu5Io.COMPR_SENSOR_AVG_TIME; ++i) {
                float v = compressorWaterFlow.getValue(-i);
                if (BUtil.isUnReal(v)) {
                    break;
                }
                avg += v;
            }

            // Example: newest 10, previous 12, the one before flagged, so the loop breaks at i = 2
            // and the value set is 22 / 2 = 11.
            compressorWaterFlowFiltered.getParameter().setValueBestEffort(avg / i);
        } else {
            // With an empty history the filtered value simply mirrors the raw parameter.
            compressorWaterFlowFiltered.getParameter().setValueBestEffort(compressorWaterFlow.getValue());
        }

        // Same averaging as for the water flow, applied to the water temperature history with the
        // same 60-sample limit.
        if (compressorWaterTemp.getHistorySize() > 0) {
            float avg = compressorWaterTemp.getValue(0);

            int i;
            for (i = 1; i < Cu5Io.COMPR_SENSOR_AVG_TIME; ++i) {
                float v = compressorWaterTemp.getValue(-i);
                if (BUtil.isUnReal(v)) {
                    break;
                }
                avg += v;
            }
            // Divides by the count of samples summed; with 60 valid samples this is the mean of
            // the newest 60.
            compressorWaterTempFiltered.getParameter().setValueBestEffort(avg / i);

        } else {

            // An empty temperature history also falls back to copying the current raw value.
            compressorWaterTempFiltered.getParameter().setValueBestEffort(compressorWaterTemp.getValue());
        }
    }


}

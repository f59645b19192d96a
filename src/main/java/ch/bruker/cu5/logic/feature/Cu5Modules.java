package ch.bruker.cu5.logic.feature;

import ch.bruker.cu5.config.NextServiceDays;
import ch.bruker.cu5.config.NextServiceGmt;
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
import ch.bruker.cu5.logic.feature.safety.VacuumMonitor;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.RealTimeGmtParameter;
import ch.bruker.jac.config.SimpleTimeDiscreteControlParameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.jac.logic.parameterHistory.BooleanHistory;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;
import ch.bruker.jac.logic.parameterHistory.Int32History;

public class Cu5Modules {

    public Cu5Io cu5Io;
    public Cu5TurboPump turboPump;
    public Cu5Compressor compressor;
    public SensorSubstitution sensorSubstitution;
    public EmergencyGasSystem emergencyTempSystem;
    public VacuumMonitor vacuumMonitor;
    public Cu5Controllers cu5Controllers;
    public boolean mriSystem;

    public MriModules mriModules;
    public Cu5StateStatistics stateStatistics;
    public CompressorWaterChecks compressorWaterChecks;
    public Cu5HeFillCounter cu5HeFillCounter;

    private ProductionSensors productionSensors;
    public InsertSeptointTuning insertSeptointTuning;
    public Cu5Safety cu5Safety;

    public EnumParameter systemType;

    public FloatHistory preampTemperatureSw;
    public FloatHistory insertTemperatureSw;
    public BooleanHistory insertTemperatureRealErrorEnable;
    public BooleanHistory preampTemperatureRealErrorEnable;

    public Cu5Fsm cu5Fsm;
    public Cu5DetailedFsm cu5DetailedFsm;
    public Int32History cu5State;
    public Int32History cu5StateIcon;
    public Int32History cu5StateBeforeShutdown;
    public Int32History cu5DetailedState;
    public SimpleTimeDiscreteControlParameter cu5FsmCommand;
    public SimpleTimeDiscreteControlParameter cu5FsmServiceCommand;

    public EnumParameter tcType;

    public CpColdDismountBooleanParameter cpColdDismount;
    public HasCpColdDismountBooleanParameter hasColdDismount;

    public Int32History preampTempStatus;
    public Int32History insertTempStatus;

    public boolean continueWithCooldown;

    public BsnlFsm bsnlFsm;
    public BsnlDetailedFsm bsnlDetailedFsm;

    public Int32History bsnlFsmState;
    public Int32History bsnlDetailedState;

    public SimpleTimeDiscreteControlParameter bsnlHmiCommand;
    public SimpleTimeDiscreteControlParameter bsnlCommand;

    public Int32History bsnlEnabled;
    public BooleanHistory serviceDefineBsnlSystem;
    public BooleanHistory bsnlSystem;
    public BooleanHistory dummyCrp;

    public FloatHistory bsnlN2PressureStartupLimit;
    public FloatHistory bsnlN2PressureLeakyLimit;
    public FloatHistory bsnlN2LevelStartupLimit;
    public FloatHistory bsnlHeaterPowerPreloadIfCold;

    public BooleanHistory bsnlLeaky;
    public Int32History bsnlStatus;
    public FloatHistory bsnlAverageZbo;
    public BooleanHistory bsnlZboLostErrorEnable;
    public BooleanHistory sendEmailUponUnexpectedWarmup;

    public Int32Parameter overWriteDummyCrp;

    public VacuumFsm vacuumFsm;
    public VacuumDetailedFsm vacuumDetailedFsm;

    public Int32History vacuumState;
    public Int32History vacuumDetailedState;
    public Int32History vacuumCommand;

    public BooleanHistory crpEndtest;
    public BooleanHistory crpProduction;

    public Int32History continuePumpingAfterWarmup;

    public FloatHistory improveVacuumDuration;

    public FloatHistory floatHistory0FConst;
    public FloatHistory floatHistory100FConst;


    //Temperature Control
    public BooleanHistory hxTeCoEnabled;
    public BooleanHistory stage1TeCoEnabled;

    public PIDControllerV3 bottomTeCo;
    public BooleanHistory bottomTeCoEnabled;
    public FloatHistory bottomTeCoSetPoint;
    public PIDSet bottomTeCoPid;

    public enum StateIndicatorColor {
        RED("FF0000"),
        GREEN("00FF00"),
        BLUE("0000FF"),
        YELLOW("FFFF00"),
        ORANGE("FF8210"),
        WHITE("FFFFFF"),
        GREY("A0A0A0");

        public String value;
        private StateIndicatorColor(String color) {
            value = color;
        }
    }

    // Preamp Temperature Control Elements
    public PIDControllerV3 preampTeCo = null;
    public BooleanHistory preampTeCoEnabled;
    public FloatHistory preampTeCoSetPoint;
    public FloatHistory preampTeCoSetPointWarmup;
    public PIDSet preampTeCoPidPreamp;
    public PIDSet preampTeCoPidWCout;
    public PIDSet preampTeCoPidWCin;
    public PIDSet preampTeCoPidStage1;
    public PIDSet preampTeCoPidPreampWarmup;
    public PIDSet preampTeCoPidWCoutWarmup;
    public PIDSet preampTeCoPidWCinWarmup;
    public PIDSet preampTeCoPidStage1Warmup;

    // Insert Temperature Control Elements
    public PIDControllerV3 insertTeCo = null;
    public BooleanHistory insertTeCoEnabled;
    public FloatHistory insertTeCoSetPoint;
    public BooleanHistory insertTeCoSetPointManualEnable;
    public FloatHistory insertTeCoSetPointManual;
    public FloatHistory insertTeCoSetPointDummyCrp;
    public FloatHistory insertTeCoSetPointWarmup;
    public PIDSet insertTeCoPidInsert;
    public PIDSet insertTeCoPidCCin;
    public PIDSet insertTeCoPidCCout;
    public PIDSet insertTeCoPidStage2;
    public PIDSet insertTeCoPidInsertWarmup;
    public PIDSet insertTeCoPidCCinWarmup;
    public PIDSet insertTeCoPidCCoutWarmup;
    public PIDSet insertTeCoPidStage2Warmup;

    public BooleanParameter insertTeCoPowerMarginTypeManual;
    public FloatParameter insertTeCoPowerManualMargin;
    public FloatParameter maxTeCoInsertSetpoint;

    //BSNL Temperature Control Elements
    public PIDControllerV3 bsnlCo;
    public BooleanHistory bsnlCoEnabled;
    public FloatHistory bsnlCoSetPoint;
    public FloatHistory bsnlCoSetPointWarmup;
    public PIDSet bsnlCoPidPN2;
    public PIDSet bsnlCoPidLCOut;
    public FloatHistory bsnlCoMaxOutputWarmupConst;

    //BSNL HQ Temperature Controller
    public SafePwmOnOffController bsnlHQTeCo;
    public BooleanHistory bsnlHQTeCoEnabled;
    public FloatHistory bsnlHQTeCoSetpoint;

    // Stage 1 Temperature Controller
    public SafePwmOnOffController stage1TeCo;

    //Heat Exchanger Temperature Controller
    public SafePwmOnOffController hxTeCo;



    //sampleTemperature
    public Int32History sampleTemperatureRange;
    public FloatParameter sampleTemperatureLimitLow;
    public FloatParameter sampleTemperatureLimitHigh;
    public FloatParameter picsProbeTemperatureLimitLow;
    public FloatParameter picsProbeTemperatureLimitHigh;
    public FloatParameter picsProbeHeaterTemperatureLimitLow;
    public FloatParameter picsProbeHeaterTemperatureLimitHigh;
    public FloatParameter vtuProbeTemperatureLimitLow;
    public FloatParameter vtuProbeTemperatureLimitHigh;
    public FloatParameter vtuProbeHeaterTemperatureLimitLow;
    public FloatParameter vtuProbeHeaterTemperatureLimitHigh;


// Inventory Elements

    public StringParameter picsProductionProductId;
    public StringParameter picsProductionSerialNumber;
    public StringParameter picsProductionEcl;
    public StringParameter picsProductionVariant;
    public StringParameter picsProductionDate;
    public StringParameter picsProductionLocation;
    public StringParameter picsName;
    public StringParameter picsProbeType;
    public StringParameter picsProbeVariant;
    public StringParameter topspinCustomerInfo;
    public StringParameter topspinVersion;
    public StringParameter topspinBuildNumber;
    public StringParameter topspinBuildDate;


//Ergo
    public BooleanHistory autoInsertSetpointTuning;
    public FloatParameter vtuTargetTemperature;
    public FloatParameter picsSampleDiameter;
    public FloatParameter picsVTtoCryoPenetration;
    public BooleanParameter ignoreStage1Sensor;

    //Time Control
    public RealTimeGmtParameter realTimeGmt;
    public NextServiceGmt nextServiceGmt;
    public NextServiceDays nextServiceDays;
    public long cu5ioStartupTime;

    //System Control
    public FloatParameter cooldownTimeout;
    public FloatParameter activeWarmupTimeout;
    public FloatParameter partialLoadCalibPressure;
    public BooleanHistory backupGasInstalled;
    public Int32History backupGasTime;
    public BooleanHistory coldPowerOutageOccurred;
    public BooleanHistory coolAfterBreakdownOn;
    public FloatParameter compressorFillTarget;
    public FloatParameter compressorFillTargetAct;
    public BooleanParameter autoCompressorFillTargetDetection;
    public final float compFillPressTolerance = 0.1f;    // tolerance for reaching fill target
    public final int compDumpTimeMax = 60;    // max. pump-down
    public final int compFillTimeMax = 60;    // max. fill-up
    public final float heLeakTestWarningChange = -0.005f;
    public FloatParameter heLeakTestMaxChange;
    public BooleanHistory crpVacCheckBeforeCooldown;
    public FloatHistory crpVacCheckXMaxInc10Min;
    public Int32History crpVacCheckYDecreasingTime;
    public Int32History crpVacCheckZIncTimeout;
    public FloatHistory crpVacCheckVMaxDecYMin;

    public final float minHeBottlePressure = 21.0f;  // bar
    public final float minHeFillPressure = 19.5f;    // bar
    public final int maxHeFillTime = 30;  // min
    public final float compFillPressLeak = 10.0f;

    public final int compStartupTime = 30; // sec, time for compressor to start up
    public final int compressorSettleTime = 20; // sec, time for compressor to settle after filling

    public final float hePressHighFactor = 1.04f; // Leak check: high starting pressure
    public final float hePressLowFactor = 0.142f; // Leak check: min. remaining pressure

    public final float maxPreampSetPointUnderrun = 2.0f;

    public final float insertTeCoTiInsert20K = 70.0f;
    public final float insertTeCoTiInsert45K = 700.0f;

    public Int32History numberOfFushLoops;

    // other temperature related limits

    public final float flushMinTemp = 275.0f;
    public final float readyWarmTempPowerDown = 277.0f;
    public final float warmupMaxTemp = 273.0f;
    public final float readyWarmTempWarmup = 290.0f;
    public FloatParameter keepWarmTime;
    public final float recoolMaxTemp = 250.0f;

    public final float insertWarnLimit = 5.0f;
    public final float insertErrorLimit = 15.0f;
    public final float insertAbortLimit = 20.0f;
    public final float preampWarnLimit = 2.0f;
    public final float preampErrorLimit = 13.0f;
    public final float preampAbortLimit = 14.0f;

    public final int tpHighPowerLimit = 30;  // W
    public final int tpCriticalPowerLimit = 65; // W

    // LED parameters
    public EnumParameter ledCold; // LED #1 Cryo-Cooler cooling
    public EnumParameter ledWarm; // LED #2 Warmup procedure
    public EnumParameter ledUnplug; // LED #3 Mains disconnect
    public EnumParameter ledError; // LED #4 SERVICE
    public EnumParameter globalStateIcon;

    public StringParameter stateIndicatorColor;
    public StringParameter stateIndicatorOffColor;
    public EnumParameter stateIndicatorState;

    public StringParameter bsnlStateIndicatorColor;
    public StringParameter bsnlStateIndicatorOffColor;
    public EnumParameter bsnlStateIndicatorState;
}

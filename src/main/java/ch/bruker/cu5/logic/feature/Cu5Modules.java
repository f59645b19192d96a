/*
 * Gathers the cooling unit's runtime objects and configuration parameters into one shared object
 * that the other modules receive and then read and write through public fields. The constructor
 * first builds the helper modules. It then creates every command, state, setpoint, PID gain, limit
 * and indicator parameter and registers each with the Configuration. Last, it builds the helpers
 * that need that full set. initialize must then run once: it looks up parameters this class does
 * not create, builds the temperature controllers, wires each to its enable, setpoint, process and
 * sensor-substitution parameters, and initializes the paired state machines. The remaining methods
 * run after that to reset controllers, drive LEDs and GUI indicators, and compute derived values.
 */
package ch.bruker.cu5.logic.feature;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5Definitions.ControllerProcess;
import ch.bruker.cu5.config.Cu5GuiGroupDefinitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5StateIndicatorState;
import ch.bruker.cu5.config.CuPublicCommon;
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
import ch.bruker.cu5.logic.feature.safety.VacuumMonitor;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.JacDefinitions.HmiLedState;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.RealTimeGmtParameter;
import ch.bruker.jac.config.SensorValueFloatParameter;
import ch.bruker.jac.config.SimpleBooleanParameter;
import ch.bruker.jac.config.SimpleEnumParameter;
import ch.bruker.jac.config.SimpleFloatParameter;
import ch.bruker.jac.config.SimpleInt32Parameter;
import ch.bruker.jac.config.SimpleStringParameter;
import ch.bruker.jac.config.SimpleTimeDiscreteControlParameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.jac.logic.parameterHistory.BooleanHistory;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;
import ch.bruker.jac.logic.parameterHistory.Int32History;
import ch.bruker.util.BUtil;

import java.util.TreeMap;

/**
 * Apart from construction and wiring, the class holds only a few small helpers. Every field except
 * productionSensors is public, so each module handed this instance reads and writes the same
 * parameter objects. Renaming or retyping any field therefore changes an interface shared with
 * those modules.
 */
public class Cu5Modules {

    /**
     * Supplied by the caller and stored first. The controllers, getLowestRelevantTemperature, the
     * V15 valve helpers and updateDiffenrenceParameters all read their sensor values, heater
     * outputs and valve history from this object, and most helper modules built in the constructor
     * receive it too.
     */
    public Cu5Io cu5Io;
    public Cu5TurboPump turboPump;
    public Cu5Compressor compressor;
    public SensorSubstitution sensorSubstitution;
    public EmergencyGasSystem emergencyGasSystem;
    public VacuumMonitor vacuumMonitor;
    public Cu5Controllers cu5Controllers;
    /**
     * Fixed at construction. When it is false, mriModules stays null and initialize skips it, so
     * any code that reads mriModules has to check this flag first.
     */
    public boolean mriSystem;

    public MriModules mriModules;
    public Cu5StateStatistics stateStatistics;
    public CompressorWaterChecks compressorWaterChecks;
    public Cu5HeFillCounter cu5HeFillCounter;

    /**
     * The only private field. It is built from config alone, without the IO object or this
     * instance.
     */
    private ProductionSensors productionSensors;
    public InsertSeptointTuning insertSeptointTuning;
    public Cu5Safety cu5Safety;

    /**
     * Assigned only in initialize, by looking up JAC_SYSTEM_TYPE and casting the result. It is
     * null until then.
     */
    public EnumParameter systemType;

    //sensors
    public FloatHistory preampTemperatureSw;
    /**
     * Along with preampTemperatureSw above, this is the process value for the insert and preamp
     * controllers built in initialize. Both are also readings in getLowestRelevantTemperature and
     * operands in updateDiffenrenceParameters. The constructor creates both near its end as
     * read-only, periodically logged sensor-value parameters.
     */
    public FloatHistory insertTemperatureSw;
    public BooleanHistory insertTemperatureRealErrorEnable;
    public BooleanHistory preampTemperatureRealErrorEnable;

    //fsm
    public Cu5Fsm cu5Fsm;
    /**
     * Paired with cu5Fsm. In initialize each receives the other through callInitialize, together
     * with the IO object and this instance. Both are built in the constructor with no arguments.
     */
    public Cu5DetailedFsm cu5DetailedFsm;
    /**
     * Wraps the CU5_FSM_STATE enum parameter. Its labels come from the same map used for
     * cu5StateBeforeShutdown. It is volatile and periodically logged.
     */
    public Int32History cu5State;
    public Int32History cu5StateIcon;
    /**
     * Shares the state label map with cu5State but is stored SAVE_PERIODICALLY and is read-only.
     * This makes it the one main-state value here that is persisted.
     */
    public Int32History cu5StateBeforeShutdown;
    public Int32History cu5DetailedState;
    /**
     * The public command channel. It accepts only COOLDOWN, WARMUP and UNPLUG (shown as COLD
     * DISMOUNT). The service channel below is protected and also offers NO_FLUSH_COOLDOWN and
     * DEBUG_HALT.
     */
    public SimpleTimeDiscreteControlParameter cu5FsmCommand;
    public SimpleTimeDiscreteControlParameter cu5FsmServiceCommand;

    public EnumParameter tcType;

    /**
     * Kept with its concrete type so that initialize can call registerUnplugLed on it, which is
     * why it is not wrapped in a history like most other booleans.
     */
    public CpColdDismountBooleanParameter cpColdDismount;
    /**
     * Kept with its concrete type for registerFsmCommand and updateRelatedObjects, which
     * initialize calls in that order on the public command parameter.
     */
    public HasCpColdDismountBooleanParameter hasColdDismount;

    public Int32History preampTempStatus;
    public Int32History insertTempStatus;

    /**
     * A plain field, not a registered parameter. It is neither stored nor listed in the
     * configuration, and it starts false by Java default.
     */
    public boolean continueWithCooldown;

    //bsnl
    public BsnlFsm bsnlFsm;
    /**
     * Paired with bsnlFsm in initialize, the same way as the main and vacuum state machines.
     */
    public BsnlDetailedFsm bsnlDetailedFsm;

    public Int32History bsnlFsmState;
    public Int32History bsnlDetailedState;

    public SimpleTimeDiscreteControlParameter bsnlHmiCommand;
    public SimpleTimeDiscreteControlParameter bsnlCommand;

    /**
     * Non-volatile and read-only. It wraps the enabled or disabled enum.
     */
    public Int32History bsnlEnabled;
    /**
     * Stored EARLY_LOADED_NON_VOLATILE with protected access, whereas bsnlSystem below is volatile
     * and read-only. Only this one uses its own parameter class, ServiceDefineBsnlSystemParameter.
     */
    public BooleanHistory serviceDefineBsnlSystem;
    public BooleanHistory bsnlSystem;
    /**
     * Read by setV15CrpVac. While this is true, the valve history can only be set to true.
     */
    public BooleanHistory dummyCrp;

    /**
     * The four BSNL limits are non-volatile and protected. The first two are declared in mbar, the
     * level limit in %, and the preload in W.
     */
    public FloatHistory bsnlN2PressureStartupLimit;
    public FloatHistory bsnlN2PressureLeakyLimit;
    public FloatHistory bsnlN2LevelStartupLimit;
    public FloatHistory bsnlHeaterPowerPreloadIfCold;

    /**
     * These BSNL status values are volatile and read-only. None of them is persisted.
     */
    public BooleanHistory bsnlLeaky;
    public Int32History bsnlStatus;
    public FloatHistory bsnlAverageZbo;
    public BooleanHistory bsnlZboLostErrorEnable;
    public BooleanHistory sendEmailUponUnexpectedWarmup;

    /**
     * Held as the bare enum parameter, not as a history. It offers auto, overwrite false and
     * overwrite true.
     */
    public Int32Parameter overWriteDummyCrp;

    //vacuum fsm
    public VacuumFsm vacuumFsm;
    /**
     * Paired with vacuumFsm in initialize through callInitialize.
     */
    public VacuumDetailedFsm vacuumDetailedFsm;

    public Int32History vacuumState;
    public Int32History vacuumDetailedState;
    /**
     * Unlike the main and BSNL command channels, the vacuum command is a plain Int32History over
     * an enum parameter, not a SimpleTimeDiscreteControlParameter.
     */
    public Int32History vacuumCommand;

    /**
     * Both CRP flags are non-volatile and have PAR_PRIVATE access, the most restricted level used
     * in this class.
     */
    public BooleanHistory crpEndtest;
    public BooleanHistory crpProduction;

    public Int32History continuePumpingAfterWarmup;

    public FloatHistory improveVacuumDuration;

    /**
     * Fixed 0 and 100 values used as controller limits. floatHistory0FConst is the minimum output
     * of all four PID controllers, and floatHistory100FConst is the maximum output of all three
     * PWM on-off controllers. They are never passed to addto or addParameter, so they stay out of
     * the configuration.
     */
    public FloatHistory floatHistory0FConst;
    public FloatHistory floatHistory100FConst;


    //Temperature Control
    public BooleanHistory hxTeCoEnabled;
    public BooleanHistory stage1TeCoEnabled;

    /**
     * Built in initialize, not in the constructor. It is null until then and has no
     * process-specific setpoints or sensor substitution attached.
     */
    public PIDControllerV3 bottomTeCo;
    public BooleanHistory bottomTeCoEnabled;
    public FloatHistory bottomTeCoSetPoint;
    public PIDSet bottomTeCoPid;

    /**
     * Each constant carries a six-digit hex string in value. setGuiIndicators and
     * setBsnlGuiIndicators write that string into the indicator color parameters. The constructor
     * seeds the on color with WHITE and the off color with GREY.
     */
    public enum StateIndicatorColor {
        RED("FF0000"),
        GREEN("00FF00"),
        BLUE("0000FF"),
        YELLOW("FFFF00"),
        ORANGE("FF8210"),
        WHITE("FFFFFF"),
        GREY("A0A0A0");

        /**
         * This string is what reaches the color parameters. The enum name itself is never written.
         */
        public String value;
        private StateIndicatorColor(String color) {
            value = color;
        }
    }

    // Preamp Temperature Control Elements
    public PIDControllerV3 preampTeCo = null;
    /**
     * The eight preamp PIDSets fall into two groups, cold and warm. Each group has one set per
     * sensor: Preamp, WCin, WCout and Stage1. Only preampTeCoPidPreamp is handed to the controller
     * when it is built.
     */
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
    /**
     * The insert group mirrors the preamp one, with eight PIDSets for the NMR coil, CCin, CCout
     * and Stage2 sensors, cold and warm. It adds a manual minimum setpoint, a setpoint for dummy
     * CRP, and a power-margin choice.
     */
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
    /**
     * Fixed at 34.6. initialize registers it as the WARM maximum output for bsnlCo, while COOL
     * uses cu5Controllers.bsnlCoMaxOutput.
     */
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
    /**
     * A plain long that is not set in this class and starts at 0 by Java default.
     */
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
    /**
     * Negative, like the whole range given to heLeakTestMaxChange (-0.1 to 0). Its magnitude of
     * 0.005 is a quarter of the 0.02 that leads that parameter's range.
     */
    public final float heLeakTestWarningChange = -0.005f;
    public FloatParameter heLeakTestMaxChange;
    public BooleanHistory crpVacCheckBeforeCooldown;
    public FloatHistory crpVacCheckXMaxInc10Min;
    public Int32History crpVacCheckYDecreasingTime;
    public Int32History crpVacCheckZIncTimeout;
    public FloatHistory crpVacCheckVMaxDecYMin;

    /**
     * minHeBottlePressure lies 1.5 bar above minHeFillPressure (21.0 against 19.5). Both are
     * fixed, not configurable.
     */
    public final float minHeBottlePressure = 21.0f;  // bar
    public final float minHeFillPressure = 19.5f;    // bar
    public final int maxHeFillTime = 30;  // min
    public final float compFillPressLeak = 10.0f;

    public final int compStartupTime = 30; // sec, time for compressor to start up
    public final int compressorSettleTime = 20; // sec, time for compressor to settle after filling
    public final int OneSec = 1; // timer ticks per second (the FSM loops run once per second)

    public final float hePressHighFactor = 1.04f; // Leak check: high starting pressure
    public final float hePressLowFactor = 0.142f; // Leak check: min. remaining pressure

    /**
     * Fixed, not configurable, unlike the preamp setpoints it sits beside.
     */
    public final float maxPreampSetPointUnderrun = 2.0f;

    /**
     * These two fixed Ti values differ from the 233.099991 passed as Ti to every insert PIDSet
     * below.
     */
    public final float insertTeCoTiInsert20K = 70.0f;
    public final float insertTeCoTiInsert45K = 700.0f;

    /**
     * Its Int32ParameterRange is given 10, 2 and 40. It is non-volatile and protected.
     */
    public Int32History numberOfFushLoops;

    // other temperature related limits

    public final float flushMinTemp = 275.0f;
    public final float readyWarmTempPowerDown = 277.0f;
    public final float warmupMaxTemp = 273.0f;
    public final float readyWarmTempWarmup = 290.0f;
    /**
     * The one configurable value in this group of temperature limits. Its range leads with 45.0
     * and it is declared in minutes.
     */
    public FloatParameter keepWarmTime;
    public final float recoolMaxTemp = 250.0f;

    /**
     * Each sensor's limits rise from warn to error to abort: insert 5 to 15 to 20, preamp 2 to 13
     * to 14. The preamp error and abort limits sit only 1 apart.
     */
    public final float insertWarnLimit = 5.0f;
    public final float insertErrorLimit = 15.0f;
    public final float insertAbortLimit = 20.0f;
    public final float preampWarnLimit = 2.0f;
    public final float preampErrorLimit = 13.0f;
    public final float preampAbortLimit = 14.0f;

    /**
     * The critical turbo pump power limit of 65 W is more than twice the high limit of 30 W.
     */
    public final int tpHighPowerLimit = 30;  // W
    public final int tpCriticalPowerLimit = 65; // W

    // LED parameters
    public EnumParameter ledCold; // LED #1 Cryo-Cooler cooling
    public EnumParameter ledWarm; // LED #2 Warmup procedure
    public EnumParameter ledUnplug; // LED #3 Mains disconnect
    public EnumParameter ledError; // LED #4 SERVICE
    /**
     * Enum of icon names. It is written only through setGuiIndicators.
     */
    public EnumParameter globalStateIcon;

    /**
     * Both colors and the state are read-only to clients and are changed only through
     * setGuiIndicators.
     */
    public StringParameter stateIndicatorColor;
    public StringParameter stateIndicatorOffColor;
    public EnumParameter stateIndicatorState;

    /**
     * The BSNL indicator has the same layout but no icon. It is written through
     * setBsnlGuiIndicators.
     */
    public StringParameter bsnlStateIndicatorColor;
    public StringParameter bsnlStateIndicatorOffColor;
    public EnumParameter bsnlStateIndicatorState;

  /**
   * Runs in a fixed order: early helpers first, then every parameter, then the helpers that need
   * those parameters. Helpers built early receive this while most fields are still null. The final
   * constants are already set, because Java runs field initializers before the constructor body.
   */
  public Cu5Modules(Cu5Io cu5Io, Configuration config, boolean mriSystem)
  {
    // Apart from the final constants, these two fields are the only ones assigned before the early
    // helpers receive this instance.
    this.cu5Io = cu5Io;
    this.mriSystem = mriSystem;
    // Compressor, turbo pump, water checks, emergency gas, vacuum monitor and setpoint tuning all
    // receive this instance. Any of them that reads a parameter field inside its constructor gets
    // null, because those fields are assigned further down.
    compressor = new Cu5Compressor(config, cu5Io, this);
    turboPump = new Cu5TurboPump(config, cu5Io, this);
    compressorWaterChecks = new CompressorWaterChecks(config, this);
    emergencyGasSystem = new EmergencyGasSystem(config, cu5Io, this);
    vacuumMonitor = new VacuumMonitor(cu5Io, this);
    productionSensors = new ProductionSensors(config);
    cu5HeFillCounter = new Cu5HeFillCounter(config, cu5Io);
    insertSeptointTuning = new InsertSeptointTuning(cu5Io, this);

    // mriModules is only created on MRI systems and receives this instance and config.
    if (mriSystem)
    {
      mriModules = new MriModules(this, config);
    }

    // Maps each main command value to its label for the public command parameter. The NO_COMMAND
    // value is passed separately to the range and has no label in the map.
    TreeMap<Integer, String> mctm = new TreeMap<>();

    mctm.put(Cu5PublicDefinitions.Cu5Command.COOLDOWN.value, "COOLDOWN");
    mctm.put(Cu5PublicDefinitions.Cu5Command.WARMUP.value, "WARMUP");
    mctm.put(Cu5PublicDefinitions.Cu5Command.UNPLUG.value, "COLD DISMOUNT");

    // Volatile, public and not logged. addto(config) registers the parameter and returns it for
    // storage here.
    cu5FsmCommand = new SimpleTimeDiscreteControlParameter(
      "CU5_FSM_COMMAND", Cu5GuiGroupDefinitions.Cu5Fsm.FSM_COMMAND, Parameter.IsDefaultSelected.NO,
      "Command",
      new EnumParameter.EnumParameterRange(Cu5PublicDefinitions.Cu5Command.NO_COMMAND.value, mctm),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PUBLIC,
      Parameter.ParameterLogType.NOT_LOGGED).addto(config);

    // A separate map for the service channel. It holds the three public commands plus
    // NO_FLUSH_COOLDOWN and DEBUG_HALT, five labels in all.
    TreeMap<Integer, String> sctm = new TreeMap<>();

    sctm.put(Cu5PublicDefinitions.Cu5Command.COOLDOWN.value, "COOLDOWN");
    sctm.put(Cu5PublicDefinitions.Cu5Command.WARMUP.value, "WARMUP");
    sctm.put(Cu5PublicDefinitions.Cu5Command.UNPLUG.value, "COLD DISMOUNT");
    sctm.put(Cu5PublicDefinitions.Cu5Command.NO_FLUSH_COOLDOWN.value, "NOFLUSH COOLDOWN");
    sctm.put(Cu5PublicDefinitions.Cu5Command.DEBUG_HALT.value, "DEBUG HALT");

    // Same type as the public channel but with PAR_PROTECTED access, so the extra commands are
    // offered only at that level.
    cu5FsmServiceCommand = new SimpleTimeDiscreteControlParameter(
      "CU5_SERVICE_FSM_COMMAND", Cu5GuiGroupDefinitions.Cu5Fsm.SERVICE_COMMAND, Parameter.IsDefaultSelected.NO,
      "Command",
      new EnumParameter.EnumParameterRange(Cu5PublicDefinitions.Cu5Command.NO_COMMAND.value, sctm),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PROTECTED,
      Parameter.ParameterLogType.NOT_LOGGED).addto(config);


    // Shared by cu5State and cu5StateBeforeShutdown. Because both are handed this same map object,
    // adding a state label here changes both parameters.
    TreeMap<Integer, String> mtm = new TreeMap<>();

    mtm.put(Cu5PublicDefinitions.Cu5State.STARTUP.value, "Startup");
    mtm.put(Cu5PublicDefinitions.Cu5State.POWER_DOWN.value, "Powerdown - Please Wait!");
    mtm.put(Cu5PublicDefinitions.Cu5State.POWERED_DOWN.value, "Warm");
    mtm.put(Cu5PublicDefinitions.Cu5State.PREPARE_COOLDOWN_NOFLUSH.value, "Preparing Cooldown w/o Flush");
    mtm.put(Cu5PublicDefinitions.Cu5State.PREPARE_COOLDOWN.value, "Preparing Cooldown");
    mtm.put(Cu5PublicDefinitions.Cu5State.RECOOL.value, "Re-Cooldown");
    mtm.put(Cu5PublicDefinitions.Cu5State.COOLDOWN.value, "Cooldown");
    mtm.put(Cu5PublicDefinitions.Cu5State.COLD.value, "Cold");
    mtm.put(Cu5PublicDefinitions.Cu5State.COLD_STABILIZING.value, "Cold Instable");
    mtm.put(Cu5PublicDefinitions.Cu5State.WARMUP.value, "Warmup - Please Wait!");
    mtm.put(Cu5PublicDefinitions.Cu5State.DEBUG_HALT.value, "Debug Halt");


    // Volatile, protected and periodically logged. Its range begins at STARTUP.
    cu5State = new Int32History(
      (new SimpleEnumParameter("CU5_FSM_STATE",
      Cu5GuiGroupDefinitions.Cu5Fsm.CU5_FSM_STATE, Parameter.IsDefaultSelected.YES,
      "State",
      new EnumParameter.EnumParameterRange(Cu5PublicDefinitions.Cu5State.STARTUP.value, mtm),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PROTECTED,
      Parameter.ParameterLogType.PERIODICALLY_LOGGED)).addto(config),
      2);

    // Its range begins at POWERED_DOWN instead of STARTUP. Unlike cu5State, it gets no second
    // constructor argument for Int32History.
    cu5StateBeforeShutdown = new Int32History(
      (new SimpleEnumParameter("CU5_FSM_STATE_BEFORE_SHUTDOWN",
      Cu5GuiGroupDefinitions.Cu5Fsm.CU5_FSM_STATE_BEFORE_SHUTDOWN, Parameter.IsDefaultSelected.NO,
      "State before Shutdown",
      new EnumParameter.EnumParameterRange(Cu5PublicDefinitions.Cu5State.POWERED_DOWN.value, mtm),
      Parameter.ParameterStorageClass.SAVE_PERIODICALLY,
      Parameter.ParameterAccessLevel.PAR_READ_ONLY,
      Parameter.ParameterLogType.NOT_LOGGED)).addto(config));

    // Built without arguments. Its links to the detailed FSM, the IO object and this instance
    // arrive only in initialize.
    cu5Fsm = new Cu5Fsm();

    // Labels for the detailed main states. Many labels repeat across main states (INITIALIZE,
    // DONE, ERROR_POWERDOWN), so only the key tells them apart.
    TreeMap<Integer, String> mdtm = new TreeMap<>();

    mdtm.put(Cu5Definitions.Cu5DetailedState.STARTUP__INITIALIZE.value, "STARTUP");
    mdtm.put(Cu5Definitions.Cu5DetailedState.STARTUP__CHECK_BSNL_SYS.value, "CHECK_BSNL_SYSTEM");
    mdtm.put(Cu5Definitions.Cu5DetailedState.STARTUP__CHECK_DUMMY_CRP.value, "POWERUP");
    mdtm.put(Cu5Definitions.Cu5DetailedState.STARTUP__CHECK_COMPRESSOR.value, "CHECK_COMPRESSOR");
    mdtm.put(Cu5Definitions.Cu5DetailedState.STARTUP__DONE.value, "DONE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.POWERED_DOWN__INITIALIZE.value, "INITIALIZE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.POWER_DOWN__INITIALIZE.value, "INITIALIZE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.POWER_DOWN__WAIT_VAC_PUMPS_OFF.value, "WAIT_VAC_PUMPS_OFF");
    mdtm.put(Cu5Definitions.Cu5DetailedState.POWER_DOWN__PASSIVE_WARMUP.value, "PASSIVE_WARMUP");
    mdtm.put(Cu5Definitions.Cu5DetailedState.POWER_DOWN__DISCONNECT_AND_DUMP.value, "DISCONNECT_AND_DUMP");
    mdtm.put(Cu5Definitions.Cu5DetailedState.POWER_DOWN__WAIT_RELEASE_PRESS.value, "WAIT_RELEASE_PRESS");
    mdtm.put(Cu5Definitions.Cu5DetailedState.POWER_DOWN__DONE.value, "DONE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN_NOFLUSH__INITIALIZE.value, "INITIALIZE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN_NOFLUSH__CHECK_HE_BOTTLE.value, "CHECK_HE_BOTTLE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN_NOFLUSH__LEAKTEST.value, "LEAKTEST");
    mdtm.put(Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN_NOFLUSH__WAIT_RELEASE_PRESS.value,  "WAIT_RELEASE_PRESS");
    mdtm.put(Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN_NOFLUSH__EVACUATE.value, "EVACUATE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN_NOFLUSH__DONE.value, "DONE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN_NOFLUSH__ERROR_POWERDOWN.value, "ERROR_POWERDOWN");
    mdtm.put(Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN__INITIALIZE.value, "INITIALIZE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN__WAIT_LIQ_WARM.value, "WAIT_LIQ_WARM");
    mdtm.put(Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN__CHECK_HE_BOTTLE.value, "CHECK_HE_BOTTLE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN__LEAKTEST.value, "LEAKTEST");
    mdtm.put(Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN__WAIT_RELEASE_PRESS.value, "WAIT_RELEASE_PRESS");

    mdtm.put(Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN__EVACUATE.value, "EVACUATE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN__PREP_FLUSH_LOOP.value, "PREP_FLUSH_LOOP");
    mdtm.put(Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN__FLUSH_FILL_HE.value, "FLUSH_FILL_HE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN__FLUSH_FILLED_HE.value, "FLUSH_FILLED_HE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN__FLUSH_DUMP_HE.value, "FLUSH_DUMP_HE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN__DONE.value, "DONE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN__ERROR_POWERDOWN.value, "ERROR_POWERDOWN");
    mdtm.put(Cu5Definitions.Cu5DetailedState.RECOOL__INITIALIZE.value, "INITIALIZE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.RECOOL__DONE.value, "DONE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.RECOOL__WAIT_VACUUM.value, "WAIT_VACUUM");
    mdtm.put(Cu5Definitions.Cu5DetailedState.RECOOL__EXIT_FLUSH.value, "EXIT_FLUSH");
    mdtm.put(Cu5Definitions.Cu5DetailedState.RECOOL__EXIT_WARMUP.value, "EXIT_WARMUP");
    mdtm.put(Cu5Definitions.Cu5DetailedState.RECOOL__ERROR_POWERDOWN.value, "ERROR_POWERDOWN");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COOLDOWN__INITIALIZE.value,  "INITIALIZE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COOLDOWN__FILL_SYST_HE.value,  "FILL_SYST_HE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COOLDOWN__CONNECT_COMPR.value, "CONNECT_COMPR");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COOLDOWN__REDUCE_COMPR_HE.value, "REDUCE_COMPR_HE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COOLDOWN__REFILL_COMPRE_HE.value, "REFILL_COMPRE_HE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COOLDOWN__VAC_CHECK.value, "VAC_CHECK");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COOLDOWN__COMPRESSOR_ON.value, "COMPRESSOR_ON");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COOLDOWN__COOLDOWN.value, "COOLDOWN");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COOLDOWN__WAIT_WARMUP_HILL.value, "WAIT_WARMUP_HILL");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COOLDOWN__WAIT_PREAMP_STABLE.value, "WAIT_PREAMP_STABLE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COOLDOWN__DETECT_TT.value,  "DETECT_TT");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COOLDOWN__WAIT_INSERT_STABLE.value,  "WAIT_INSERT_STABLE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COOLDOWN__DONE.value, "DONE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COOLDOWN__ERROR_WARMUP.value, "ERROR_WARMUP");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COOLDOWN__ERROR_POWERDOWN.value, "ERROR_POWERDOWN");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COLD__COLD.value, "COLD");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COLD__COMPR_BREAKDOWN.value, "COMPR_BREAKDOWN");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COLD__ERROR_WARMUP.value, "ERROR_WARMUP");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COLD__ERROR_POWERDOWN.value, "ERROR_POWERDOWN");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__INITIALIZE.value, "INITIALIZE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__WAIT_PREAMP_STABLE.value, "WAIT_PREAMP_STABLE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__DETECT_TT.value, "DETECT_TT");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__WAIT_INSERT_STABLE.value, "WAIT_INSERT_STABLE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__INITIALIZE.value, "INITIALIZE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__DONE.value, "DONE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__ERROR_WARMUP.value, "ERROR_WARMUP");
    mdtm.put(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__ERROR_POWERDOWN.value, "ERROR_POWERDOWN");
    mdtm.put(Cu5Definitions.Cu5DetailedState.WARMUP__INITIALIZE.value, "INITIALIZE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.WARMUP__SOFTSTART_WARMUP.value, "SOFTSTART_WARMUP");
    mdtm.put(Cu5Definitions.Cu5DetailedState.WARMUP__WAIT_COMPR_OFF.value, "WAIT_COMPR_OFF");
    mdtm.put(Cu5Definitions.Cu5DetailedState.WARMUP__WAIT_DIS_COLDHEAD.value, "WAIT_DIS_COLDHEAD");
    mdtm.put(Cu5Definitions.Cu5DetailedState.WARMUP__WAIT_COMPR_ON.value,  "WAIT_COMPR_ON");
    mdtm.put(Cu5Definitions.Cu5DetailedState.WARMUP__WARMUP.value, "WARMUP");
    mdtm.put(Cu5Definitions.Cu5DetailedState.WARMUP__DONE.value, "DONE");
    mdtm.put(Cu5Definitions.Cu5DetailedState.WARMUP__ERROR_POWERDOWN.value, "ERROR_POWERDOWN");
    mdtm.put(Cu5Definitions.Cu5DetailedState.DEBUG_HALT__DEBUG_HALT.value, "DEBUG HALT");

    // Volatile, protected and periodically logged. It starts from STARTUP__INITIALIZE.
    cu5DetailedState = new Int32History(
      (new SimpleEnumParameter("CU5_DETAILED_STATE",
      Cu5GuiGroupDefinitions.Cu5Fsm.DETAILED_STATE, Parameter.IsDefaultSelected.NO,
      "Detailed State",
      new EnumParameter.EnumParameterRange(Cu5Definitions.Cu5DetailedState.STARTUP__INITIALIZE.value, mdtm),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PROTECTED,
      Parameter.ParameterLogType.PERIODICALLY_LOGGED)).addto(config),
      2);

    cu5DetailedFsm = new Cu5DetailedFsm();

    // vacuum fsm
    TreeMap<Integer, String> vctm = new TreeMap<>();

    vctm.put(Cu5Definitions.VacuumCommand.OFF.value, "IDLE");
    vctm.put(Cu5Definitions.VacuumCommand.FULLLOAD.value, "FULLLOAD");
    vctm.put(Cu5Definitions.VacuumCommand.PARTLOAD.value, "PARTLOAD");
    vctm.put(Cu5Definitions.VacuumCommand.MANUAL.value, "MANUAL");
    vctm.put(Cu5Definitions.VacuumCommand.RESET_ERROR.value, "RESET_ERROR");
    vctm.put(Cu5Definitions.VacuumCommand.CB_FULLLOAD.value, "CB FULLLOAD");
    vctm.put(Cu5Definitions.VacuumCommand.CB_PARTLOAD.value, "CB PARTLOAD");

    // Protected rather than public, and not logged.
    vacuumCommand = new Int32History(
      new SimpleEnumParameter("CU5_VACUUM_COMMAND",
      Cu5GuiGroupDefinitions.VacuumFSM.VACUUM_COMMAND, Parameter.IsDefaultSelected.NO,
      "Command",
      new EnumParameter.EnumParameterRange(Cu5Definitions.VacuumCommand.OFF.value, vctm),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PROTECTED,
      Parameter.ParameterLogType.NOT_LOGGED).addto(config));


    // Labels for the vacuum states. The CB variants each have their own key and label.
    TreeMap<Integer, String> vtm = new TreeMap<>();

    vtm.put(Cu5Definitions.VacuumState.STARTUP.value, "STARTUP");
    vtm.put(Cu5Definitions.VacuumState.PUMPS_OFF.value, "PUMPS_OFF");
    vtm.put(Cu5Definitions.VacuumState.START_PUMPS.value, "START_PUMPS");
    vtm.put(Cu5Definitions.VacuumState.FULL_LOAD.value, "FULL_LOAD");
    vtm.put(Cu5Definitions.VacuumState.PART_LOAD.value, "PART_LOAD");
    vtm.put(Cu5Definitions.VacuumState.STOP_PUMPS.value, "STOP_PUMPS");
    vtm.put(Cu5Definitions.VacuumState.ERROR.value, "ERROR");
    vtm.put(Cu5Definitions.VacuumState.MANUAL.value, "MANUAL");
    vtm.put(Cu5Definitions.VacuumState.CB_FULL_LOAD.value, "CB_FULL_LOAD");
    vtm.put(Cu5Definitions.VacuumState.CB_PART_LOAD.value, "CB_PART_LOAD");
    vtm.put(Cu5Definitions.VacuumState.CB_START_PUMPS.value, "CB_START_PUMPS");

    // Read-only and periodically logged. Its range starts at STARTUP.
    vacuumState = new Int32History(
      (new SimpleEnumParameter("CU5_VACUUM_FSM_STATE",
      Cu5GuiGroupDefinitions.VacuumFSM.VACUUM_STATE, Parameter.IsDefaultSelected.NO,
      "State",
      new EnumParameter.EnumParameterRange(Cu5Definitions.VacuumState.STARTUP.value, vtm),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_READ_ONLY,
      Parameter.ParameterLogType.PERIODICALLY_LOGGED)).addto(config));

    vacuumFsm = new VacuumFsm();

    // Labels for the detailed vacuum states. Labels such as RP_START and ERROR repeat across
    // states, so the key identifies the state.
    TreeMap<Integer, String> vdtm = new TreeMap<>();

    vdtm.put(Cu5Definitions.VacuumDetailedState.STARTUP__STARTUP.value, "STARTUP");
    vdtm.put(Cu5Definitions.VacuumDetailedState.STARTUP__DONE.value, "DONE");
    vdtm.put(Cu5Definitions.VacuumDetailedState.PUMPS_OFF__PUMPS_OFF.value, "PUMPS_OFF");
    vdtm.put(Cu5Definitions.VacuumDetailedState.START_PUMPS__RP_START.value, "RP_START");
    vdtm.put(Cu5Definitions.VacuumDetailedState.START_PUMPS__RP_START_WAIT_FOR_RETRY.value, "RP_START_WAIT_FOR_RETRY");
    vdtm.put(Cu5Definitions.VacuumDetailedState.START_PUMPS__RP_ON_CHECK_RP_TO_VPL.value, "RP_ON_CHECK_RP_TO_VPL");
    vdtm.put(Cu5Definitions.VacuumDetailedState.START_PUMPS__RP_ON_CHECK_RP_TO_OP.value, "RP_ON_CHECK_RP_TO_OP");
    vdtm.put(Cu5Definitions.VacuumDetailedState.START_PUMPS__TP_START_STANDBY_CRP.value, "TP_START_STANDBY_CRP");
    vdtm.put(Cu5Definitions.VacuumDetailedState.START_PUMPS__CHECK_RP_TO_CRP.value, "CHECK_RP_TO_CRP");
    vdtm.put(Cu5Definitions.VacuumDetailedState.START_PUMPS__RETRY_OPERATOR_TUBE.value,  "RETRY_OPERATOR_TUBE");
    vdtm.put(Cu5Definitions.VacuumDetailedState.START_PUMPS__TP_RECOVER_CRASH_CRP.value, "TP_RECOVER_CRASH_CRP");
    vdtm.put(Cu5Definitions.VacuumDetailedState.START_PUMPS__TP_START_STANDBY_CB.value, "TP_START_STANDBY_CB");
    vdtm.put(Cu5Definitions.VacuumDetailedState.START_PUMPS__CHECK_RP_TO_CB.value, "CHECK_RP_TO_CB");
    vdtm.put(Cu5Definitions.VacuumDetailedState.START_PUMPS__TP_RECOVER_CRASH_CB.value, "TP_RECOVER_CRASH_CB");
    vdtm.put(Cu5Definitions.VacuumDetailedState.START_PUMPS__TP_START_FS.value, "TP_START_FS");
    vdtm.put(Cu5Definitions.VacuumDetailedState.START_PUMPS__TP_ON_CHECK_PIRANI.value, "TP_ON_CHECK_PIRANI");
    vdtm.put(Cu5Definitions.VacuumDetailedState.START_PUMPS__TP_ON_24_HOURS.value, "TP_ON_24_HOURS");
    vdtm.put(Cu5Definitions.VacuumDetailedState.START_PUMPS__DONE.value, "DONE");
    vdtm.put(Cu5Definitions.VacuumDetailedState.START_PUMPS__ERROR.value, "ERROR");
    vdtm.put(Cu5Definitions.VacuumDetailedState.PART_LOAD__RP_STOP_CLOSE_VPL.value, "RP_STOP_CLOSE_VPL");
    vdtm.put(Cu5Definitions.VacuumDetailedState.PART_LOAD__RP_OFF.value, "RP_OFF");
    vdtm.put(Cu5Definitions.VacuumDetailedState.PART_LOAD__RP_START.value, "RP_START");
    vdtm.put(Cu5Definitions.VacuumDetailedState.PART_LOAD__RP_START_WAIT_FOR_RETRY.value, "RP_START_WAIT_FOR_RETRY");
    vdtm.put(Cu5Definitions.VacuumDetailedState.PART_LOAD__RP_ON_CHECK_RP_TO_VPL.value, "RP_ON_CHECK_RP_TO_VPL");
    vdtm.put(Cu5Definitions.VacuumDetailedState.PART_LOAD__RP_ON_CHECK_RP_TO_ALL.value, "RP_ON_CHECK_RP_TO_ALL");
    vdtm.put(Cu5Definitions.VacuumDetailedState.PART_LOAD__RP_ON.value, "RP_ON");
    vdtm.put(Cu5Definitions.VacuumDetailedState.PART_LOAD__DONE.value, "DONE");
    vdtm.put(Cu5Definitions.VacuumDetailedState.PART_LOAD__ERROR.value, "ERROR");
    vdtm.put(Cu5Definitions.VacuumDetailedState.FULL_LOAD__FULL_LOAD.value, "FULL_LOAD");
    vdtm.put(Cu5Definitions.VacuumDetailedState.FULL_LOAD__ERROR.value, "ERROR");
    vdtm.put(Cu5Definitions.VacuumDetailedState.STOP_PUMPS__DECIDE.value, "DECIDE");
    vdtm.put(Cu5Definitions.VacuumDetailedState.STOP_PUMPS__RP_START.value, "RP_START");
    vdtm.put(Cu5Definitions.VacuumDetailedState.STOP_PUMPS__RP_START_WAIT_FOR_RETRY.value, "RP_START_WAIT_FOR_RETRY");
    vdtm.put(Cu5Definitions.VacuumDetailedState.STOP_PUMPS__RP_ON_CHECK_RP_TO_VPL.value, "RP_ON_CHECK_RP_TO_VPL");
    vdtm.put(Cu5Definitions.VacuumDetailedState.STOP_PUMPS__RP_ON_STOP_TP.value, "RP_ON_STOP_TP");
    vdtm.put(Cu5Definitions.VacuumDetailedState.STOP_PUMPS__DONE.value, "DONE");
    vdtm.put(Cu5Definitions.VacuumDetailedState.STOP_PUMPS__ERROR.value, "ERROR");
    vdtm.put(Cu5Definitions.VacuumDetailedState.ERROR__DECIDE.value, "DECIDE");
    vdtm.put(Cu5Definitions.VacuumDetailedState.ERROR__KEEP_TP_RUNNING.value, "KEEP_TP_RUNNING");
    vdtm.put(Cu5Definitions.VacuumDetailedState.ERROR__STOPPING_TP.value, "STOPPING_TP");
    vdtm.put(Cu5Definitions.VacuumDetailedState.ERROR__TP_STOPPED.value, "TP_STOPPED");
    vdtm.put(Cu5Definitions.VacuumDetailedState.MANUAL__MANUAL.value, "MANUAL");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_PART_LOAD__RP_STOP_CLOSE_VPL.value, "RP_STOP_CLOSE_VPL");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_PART_LOAD__RP_OFF.value, "RP_OFF");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_PART_LOAD__RP_START.value, "RP_START");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_PART_LOAD__RP_START_WAIT_FOR_RETRY.value, "RP_START_WAIT_FOR_RETRY");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_PART_LOAD__RP_ON_CHECK_RP_TO_VPL.value, "RP_ON_CHECK_RP_TO_VPL");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_PART_LOAD__RP_ON_CHECK_RP_TO_ALL.value, "RP_ON_CHECK_RP_TO_ALL");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_PART_LOAD__RP_ON.value, "RP_ON");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_PART_LOAD__DONE.value, "DONE");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_PART_LOAD__ERROR.value, "ERROR");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_FULL_LOAD__FULL_LOAD.value, "FULL_LOAD");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_FULL_LOAD__ERROR.value, "ERROR");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_START_PUMPS__RP_START.value, "RP_START");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_START_PUMPS__RP_START_WAIT_FOR_RETRY.value, "RP_START_WAIT_FOR_RETRY");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_START_PUMPS__RP_ON_CHECK_RP_TO_VPL.value, "RP_ON_CHECK_RP_TO_VPL");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_START_PUMPS__RP_ON_CHECK_RP_TO_V11.value, "RP_ON_CHECK_RP_TO_V11");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_START_PUMPS__TP_START_STANDBY_CB.value, "TP_START_STANDBY_CB");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_START_PUMPS__CHECK_RP_TO_CB.value, "CHECK_RP_TO_CB");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_START_PUMPS__TP_RECOVER_CRASH_CB.value, "TP_RECOVER_CRASH_CB");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_START_PUMPS__TP_START_FS.value, "TP_START_FS");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_START_PUMPS__TP_ON_CHECK_PIRANI.value, "TP_ON_CHECK_PIRANI");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_START_PUMPS__TP_ON_24_HOURS.value, "TP_ON_24_HOURS");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_START_PUMPS__DONE.value, "DONE");
    vdtm.put(Cu5Definitions.VacuumDetailedState.CB_START_PUMPS__ERROR.value, "ERROR");

    // Protected and periodically logged. It starts at STARTUP__STARTUP.
    vacuumDetailedState = new Int32History(
      (new SimpleEnumParameter("CU5_VACUUM_FSM_DETAILED_STATE",
      Cu5GuiGroupDefinitions.VacuumFSM.VACUUM_DETAILED_STATE, Parameter.IsDefaultSelected.NO,
      "Detailed State",
      new EnumParameter.EnumParameterRange(Cu5Definitions.VacuumDetailedState.STARTUP__STARTUP.value, vdtm),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PROTECTED,
      Parameter.ParameterLogType.PERIODICALLY_LOGGED)).addto(config));

    vacuumDetailedFsm = new VacuumDetailedFsm();

    // Each BSNL command parameter gets its own two-entry map, even though the entries are the
    // same.
    TreeMap<Integer, String> lhtm = new TreeMap<>();

    lhtm.put(CuPublicCommon.BsnlCommand.ENABLE.value, "Enable BSNL");
    lhtm.put(CuPublicCommon.BsnlCommand.DISABLE.value, "Disable BSNL");

    // Both BSNL command channels are public, volatile and not logged. They differ only in key,
    // group and label.
    bsnlHmiCommand = new SimpleTimeDiscreteControlParameter(
      "CU5_BSNL_HMI_COMMAND",
      Cu5GuiGroupDefinitions.BsnlFSM.BSNL_HMI_COMMAND, Parameter.IsDefaultSelected.NO,
      "Bsnl Hmi Command",
      new EnumParameter.EnumParameterRange(CuPublicCommon.BsnlCommand.NO_COMMAND.value, lhtm),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PUBLIC,
      Parameter.ParameterLogType.NOT_LOGGED).addto(config);

    TreeMap<Integer, String> ltm = new TreeMap<>();

    ltm.put(CuPublicCommon.BsnlCommand.ENABLE.value, "Enable BSNL");
    ltm.put(CuPublicCommon.BsnlCommand.DISABLE.value, "Disable BSNL");

    // Same entries as the HMI channel, built from a separate map object.
    bsnlCommand = new SimpleTimeDiscreteControlParameter(
      "CU5_BSNL_COMMAND",
      Cu5GuiGroupDefinitions.BsnlFSM.BSNL_COMMAND, Parameter.IsDefaultSelected.NO,
      "Bsnl Command",
      new EnumParameter.EnumParameterRange(CuPublicCommon.BsnlCommand.NO_COMMAND.value, ltm),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PUBLIC,
      Parameter.ParameterLogType.NOT_LOGGED).addto(config);

    TreeMap<Integer, String> letm = new TreeMap<>();

    letm.put(CuPublicCommon.BsnlEnabledState.ENABLED.value, "enabled");
    letm.put(CuPublicCommon.BsnlEnabledState.DISABLED.value, "disabled");

    // Read-only and event-logged, and it keeps its value across restarts because it is
    // non-volatile.
    bsnlEnabled = new Int32History(
      (new SimpleEnumParameter("CU5_BSNL_ENABLED",
      Cu5GuiGroupDefinitions.BsnlFSM.CU5_BSNL_ENABLED, Parameter.IsDefaultSelected.NO,
      "BSNL Enable State",
      new EnumParameter.EnumParameterRange(CuPublicCommon.BsnlEnabledState.ENABLED.value, letm),
      Parameter.ParameterStorageClass.NON_VOLATILE,
      Parameter.ParameterAccessLevel.PAR_READ_ONLY,
      Parameter.ParameterLogType.EVENT_LOGGED)).addto(config));

    // Five labels for the coarse BSNL states.
    TreeMap<Integer, String> lfsmtm = new TreeMap<>();

    lfsmtm.put(Cu5Definitions.BsnlState.OFF.value, "Off");
    lfsmtm.put(Cu5Definitions.BsnlState.OFF_ERROR.value, "Error");
    lfsmtm.put(Cu5Definitions.BsnlState.PREPARE_COOLDOWN.value,  "Prepare Cooldown");
    lfsmtm.put(Cu5Definitions.BsnlState.ON.value, "On");
    lfsmtm.put(Cu5Definitions.BsnlState.CHECK_V4_CLOSED.value, "Checking V4 closed");

    bsnlFsmState = new Int32History(
      new SimpleEnumParameter("CU5_BSNL_FSM_STATE",
      Cu5GuiGroupDefinitions.BsnlFSM.BSNL_STATE, Parameter.IsDefaultSelected.NO,
      "BSNL Fsm State",
      new EnumParameter.EnumParameterRange(Cu5Definitions.BsnlState.OFF.value, lfsmtm),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_READ_ONLY,
      Parameter.ParameterLogType.PERIODICALLY_LOGGED).addto(config));

    // The only state machine here whose constructor takes config.
    bsnlFsm = new BsnlFsm(config);

    // Labels for the detailed BSNL states, covering the OFF, PREPARE_COOLDOWN, ON and
    // CHECK_V4_CLOSED groups.
    TreeMap<Integer, String> ldtm = new TreeMap<>();

    ldtm.put(Cu5Definitions.BsnlDetailedState.OFF_OFF.value, "OFF");
    ldtm.put(Cu5Definitions.BsnlDetailedState.OFF_ERROR.value, "ERROR");
    ldtm.put(Cu5Definitions.BsnlDetailedState.PREPARE_COOLDOWN_INITIALIZE.value, "INIT");
    ldtm.put(Cu5Definitions.BsnlDetailedState.PREPARE_COOLDOWN_CHECK_PN2.value, "CHECK_PN2");
    ldtm.put(Cu5Definitions.BsnlDetailedState.PREPARE_COOLDOWN_CHECK_LN2.value, "CHECK_LN2");
    ldtm.put(Cu5Definitions.BsnlDetailedState.PREPARE_COOLDOWN_WAIT_COMPR_ON.value, "WAIT_COMPR_ON");
    ldtm.put(Cu5Definitions.BsnlDetailedState.PREPARE_COOLDOWN_DONE.value, "DONE");
    ldtm.put(Cu5Definitions.BsnlDetailedState.ON_COOLDOWN.value, "COOLDOWN");
    ldtm.put(Cu5Definitions.BsnlDetailedState.ON_PARTIAL_LOAD.value, "PARTIAL_LOAD");
    ldtm.put(Cu5Definitions.BsnlDetailedState.ON_ZERO_BOILOFF.value, "ZERO_BOILOFF");
    ldtm.put(Cu5Definitions.BsnlDetailedState.ON_INSUFF_COOL_POWER.value, "INSUFF_COOL_POWER");
    ldtm.put(Cu5Definitions.BsnlDetailedState.ON_ERROR_LIQ_OFF.value, "ERROR_LIQ_OFF");
    ldtm.put(Cu5Definitions.BsnlDetailedState.CHECK_V4_CLOSED_DECIDE.value, "DECIDE");
    ldtm.put(Cu5Definitions.BsnlDetailedState.CHECK_V4_CLOSED_BSNL_COOL1.value, "CHECK_COOL1");
    ldtm.put(Cu5Definitions.BsnlDetailedState.CHECK_V4_CLOSED_BSNL_COOL2.value, "CHECK_COOL2");
    ldtm.put(Cu5Definitions.BsnlDetailedState.CHECK_V4_CLOSED_BSNL_COLD1.value, "CHECK_COLD1");
    ldtm.put(Cu5Definitions.BsnlDetailedState.CHECK_V4_CLOSED_BSNL_COLD2.value, "CHECK_COLD2");
    ldtm.put(Cu5Definitions.BsnlDetailedState.CHECK_V4_CLOSED_ERROR_WARMUP_SYSTEM.value, "ERROR_WARMUP_SYSTEM");
    ldtm.put(Cu5Definitions.BsnlDetailedState.CHECK_V4_CLOSED_WARMUP_SYSTEM.value, "WARMUP_SYSTEM");
    ldtm.put(Cu5Definitions.BsnlDetailedState.CHECK_V4_CLOSED_DONE.value, "DONE");

    bsnlDetailedState = new Int32History(
      ( new SimpleEnumParameter("CU5_BSNL_FSM_DETAILED_STATE",
      Cu5GuiGroupDefinitions.BsnlFSM.BSNL_DETAILED_STATE, Parameter.IsDefaultSelected.NO,
      "BSNL Detailed State",
      new EnumParameter.EnumParameterRange(Cu5Definitions.BsnlDetailedState.OFF_OFF.value, ldtm),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PROTECTED,
      Parameter.ParameterLogType.PERIODICALLY_LOGGED)).addto(config));

    // Built without arguments and linked to bsnlFsm in initialize.
    bsnlDetailedFsm = new BsnlDetailedFsm();

    // The only boolean stored EARLY_LOADED_NON_VOLATILE, and it uses its own parameter class.
    serviceDefineBsnlSystem = new BooleanHistory(new ServiceDefineBsnlSystemParameter(
      "CU5_DEFINE_BSNL_SYSTEM",
      Cu5GuiGroupDefinitions.Cu5Fsm.DEFINE_BSNL_SYSTEM, Parameter.IsDefaultSelected.NO,
      "BSNL System",
      new BooleanParameter.BooleanParameterRange(false, "yes", "no"),
      Parameter.ParameterStorageClass.EARLY_LOADED_NON_VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PROTECTED,
      Parameter.ParameterLogType.EVENT_LOGGED).addto(config));

    bsnlSystem = new BooleanHistory((new SimpleBooleanParameter("CU5_BSNL_SYSTEM",
      Cu5GuiGroupDefinitions.Cu5Fsm.BSNL_SYSTEM, Parameter.IsDefaultSelected.NO,
      "BSNL System",
      new BooleanParameter.BooleanParameterRange(false, "yes", "no"),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_READ_ONLY,
      Parameter.ParameterLogType.EVENT_LOGGED)).addto(config));

    // Read-only and volatile, so its value is set at runtime rather than restored from storage.
    // setV15CrpVac reads it.
    dummyCrp = new BooleanHistory((new SimpleBooleanParameter(
      "CU5_DUMMY_CRP",
      Cu5GuiGroupDefinitions.Cu5Fsm.DUMMY_CRP, Parameter.IsDefaultSelected.NO,
      "Dummy CRP",
      new BooleanParameter.BooleanParameterRange(false, "yes", "no"),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_READ_ONLY,
      Parameter.ParameterLogType.EVENT_LOGGED)).addto(config));

    TreeMap<Integer, String> odcrptm = new TreeMap<>();

    odcrptm.put(Cu5Definitions.OverwriteDummyCrp.AUTO_DETECTED.value, "auto");
    odcrptm.put(Cu5Definitions.OverwriteDummyCrp.OVERWRITE_FALSE.value, "overwrite: false");
    odcrptm.put(Cu5Definitions.OverwriteDummyCrp.OVERWRITE_TRUE.value, "overwrite: true");

    // Stored directly, not wrapped in a history. Its range starts at AUTO_DETECTED.
    overWriteDummyCrp = new SimpleEnumParameter("CU5_OVERWRITE_DUMMY_CRP",
      Cu5GuiGroupDefinitions.Cu5Fsm.OVERWRITE_DUMMY_CRP, Parameter.IsDefaultSelected.NO,
      "Overwrite Dummy CRP",
      new EnumParameter.EnumParameterRange(Cu5Definitions.OverwriteDummyCrp.AUTO_DETECTED.value, odcrptm),
      Parameter.ParameterStorageClass.NON_VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PROTECTED,
      Parameter.ParameterLogType.EVENT_LOGGED).addto(config);

    // Declared in mbar. Its range starts with 15.
    bsnlN2PressureStartupLimit = new FloatHistory((new SimpleFloatParameter("CU5_PN2_STARTUP_LIMIT",
      Cu5GuiGroupDefinitions.BsnlFSM.CU5_PN2_STARTUP_LIMIT, Parameter.IsDefaultSelected.NO,
      "PN2 startup limit",
      new FloatParameter.FloatParameterRange(15, 0, 50, 0, 50),
      new FloatParameter.FloatParameterResolution(0.1f, "3.1", "mbar"),
      Parameter.ParameterStorageClass.NON_VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PROTECTED,
      Parameter.ParameterLogType.EVENT_LOGGED)).addto(config));

    // Declared in mbar. Its range starts with 3.
    bsnlN2PressureLeakyLimit = new FloatHistory((new SimpleFloatParameter("CU5_PN2_LEAKY_LIMIT",
      Cu5GuiGroupDefinitions.BsnlFSM.CU5_PN2_LEAKY_LIMIT, Parameter.IsDefaultSelected.NO,
      "PN2 leaky limit",
      new FloatParameter.FloatParameterRange(3, 0, 50, 0, 50),
      new FloatParameter.FloatParameterResolution(0.1f, "3.1", "mbar"),
      Parameter.ParameterStorageClass.NON_VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PROTECTED,
      Parameter.ParameterLogType.EVENT_LOGGED)).addto(config));

    // Declared in %. Its range starts with 100.
    bsnlN2LevelStartupLimit = new FloatHistory((new SimpleFloatParameter("CU5_LN2_STARTUP_LIMIT",
      Cu5GuiGroupDefinitions.BsnlFSM.CU5_LN2_STARTUP_LIMIT, Parameter.IsDefaultSelected.NO,
      "N2 level startup limit",
      new FloatParameter.FloatParameterRange(100, 0, 100, 0, 50),
      new FloatParameter.FloatParameterResolution(0.1f, "4.1", "%"),
      Parameter.ParameterStorageClass.NON_VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PROTECTED,
      Parameter.ParameterLogType.EVENT_LOGGED)).addto(config));

    // Declared in W. Its range begins 30 with a bound of 52.4.
    bsnlHeaterPowerPreloadIfCold = new FloatHistory((new SimpleFloatParameter("CU5_BSNL_PRELOAD_HP", Cu5GuiGroupDefinitions.BsnlFSM.CU5_LN2_STARTUP_LIMIT, Parameter.IsDefaultSelected.NO,
      "Heater power preload after cold start",
      new FloatParameter.FloatParameterRange(30, 0, 52.4f, 0, 60),
      new FloatParameter.FloatParameterResolution(0.1f, "3.1", "W"),
      Parameter.ParameterStorageClass.NON_VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PROTECTED,
      Parameter.ParameterLogType.EVENT_LOGGED)).addto(config));

    // Volatile, read-only and not logged. Shown as a whole-number percentage (resolution 1, format
    // "3.0").
    bsnlAverageZbo = new FloatHistory((new SimpleFloatParameter("CU5_AVERAGE_ZBO",
      Cu5GuiGroupDefinitions.BsnlFSM.CU5_AVERAGE_ZBO, Parameter.IsDefaultSelected.NO,
      "Average ZBO",
      new FloatParameter.FloatParameterRange(0, 0, 100, 0, 100),
      new FloatParameter.FloatParameterResolution(1, "3.0", "%"),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_READ_ONLY,
      Parameter.ParameterLogType.NOT_LOGGED)).addto(config));

    // Volatile, read-only and not logged.
    bsnlLeaky = new BooleanHistory(new SimpleBooleanParameter("CU5_BSNL_LEAKY",
      Cu5GuiGroupDefinitions.BsnlFSM.CU5_BSNL_LEAKY, Parameter.IsDefaultSelected.NO, "BSNL Leaky",
      new BooleanParameter.BooleanParameterRange(false, "yes", "no"),
      Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_READ_ONLY,
      Parameter.ParameterLogType.NOT_LOGGED).addto(config));

    // Non-volatile and protected. It is the only BSNL boolean here whose range leads with true.
    bsnlZboLostErrorEnable = new BooleanHistory(new SimpleBooleanParameter("CU5_ZBO_LOST_ERROR_ENABLE",
      Cu5GuiGroupDefinitions.BsnlFSM.CU5_ZBO_LOST_ERROR_ENABLE, Parameter.IsDefaultSelected.NO,
      "Zbo lost error",
      new BooleanParameter.BooleanParameterRange(true, "enabled", "disabled"),
      Parameter.ParameterStorageClass.NON_VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PROTECTED,
      Parameter.ParameterLogType.EVENT_LOGGED).addto(config));

    // Public and non-volatile. Its range leads with false.
    sendEmailUponUnexpectedWarmup = new BooleanHistory(new SimpleBooleanParameter("CU5_EMAIL_UNEXP_WARMUP",
      Cu5GuiGroupDefinitions.Cu5Fsm.CU5_EMAIL_UNEXP_WARMUP, Parameter.IsDefaultSelected.NO,
      "Send email upon unexpected warmup",
      new BooleanParameter.BooleanParameterRange(false, "enabled", "disabled"),
      Parameter.ParameterStorageClass.NON_VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PUBLIC,
      Parameter.ParameterLogType.EVENT_LOGGED).addto(config));


    // Maps each liquefaction state value to a combined status label. The leaky variants have their
    // own keys.
    TreeMap<Integer, String> bsnlstm = new TreeMap<>();

    bsnlstm.put(Cu5PublicDefinitions.LiquefactionState.STANDBY.value, "Standby, Enabled");
    bsnlstm.put(Cu5PublicDefinitions.LiquefactionState.STANDBY_LEAKY.value, "Standby, Enabled, Leaky");
    bsnlstm.put(Cu5PublicDefinitions.LiquefactionState.OFF.value, "OFF");
    bsnlstm.put(Cu5PublicDefinitions.LiquefactionState.OFF_LEAKY.value, "OFF, Leaky");
    bsnlstm.put(Cu5PublicDefinitions.LiquefactionState.ERROR.value, "Standby, Error");
    bsnlstm.put(Cu5PublicDefinitions.LiquefactionState.ERROR_LEAKY.value, "Standby, Error, Leaky");
    bsnlstm.put(Cu5PublicDefinitions.LiquefactionState.PREP_CD_WAIT_SENS.value, "ON, Waiting for Sensors");
    bsnlstm.put(Cu5PublicDefinitions.LiquefactionState.PREP_CD_WAIT_PRESS.value, "ON, Error, Leaky?");
    bsnlstm.put(Cu5PublicDefinitions.LiquefactionState.PREP_CD_WAIT_N2LEVEL.value, "ON, Waiting for useful N2 level");
    bsnlstm.put(Cu5PublicDefinitions.LiquefactionState.PREP_CD_WAIT_COMPRESSOR.value, "ON, Waiting for Compressor");
    bsnlstm.put(Cu5PublicDefinitions.LiquefactionState.ON_COOLDOWN.value, "ON, Cooldown");
    bsnlstm.put(Cu5PublicDefinitions.LiquefactionState.ON_INSUFF_PWR.value, "ON, Insufficient Cooling Power");
    bsnlstm.put(Cu5PublicDefinitions.LiquefactionState.PARTIAL_LOAD.value, "ON, Partial Liquefaction");
    bsnlstm.put(Cu5PublicDefinitions.LiquefactionState.ZERO_BOILOFF.value, "ON, Zero Boil Off");

    // Volatile, read-only and periodically logged. Its range starts at OFF.
    bsnlStatus = new Int32History(
      (new SimpleEnumParameter("CU5_BSNL_STATUS",
      Cu5GuiGroupDefinitions.BsnlFSM.CU5_BSNL_STATUS, Parameter.IsDefaultSelected.NO,
      "BSNL State",
      new EnumParameter.EnumParameterRange(Cu5PublicDefinitions.LiquefactionState.OFF.value, bsnlstm),
      Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_READ_ONLY,
      Parameter.ParameterLogType.PERIODICALLY_LOGGED)).addto(config));

    // Constructed first and then registered with a separate addto call. The field keeps the
    // concrete type needed for registerUnplugLed in initialize.
    cpColdDismount = new CpColdDismountBooleanParameter(
      "CU5_COLD_DISMOUNT", Cu5GuiGroupDefinitions.Cu5Fsm.CU5_COLD_DISMOUNT,
       ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
      "Cold dismount",
      new BooleanParameter.BooleanParameterRange(false, "active", "inactive"),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_READ_ONLY,
      ch.bruker.jac.config.Parameter.ParameterLogType.NOT_LOGGED);
    cpColdDismount.addto(config);

    // Registered the same way. It is non-volatile, so the setting survives restarts.
    hasColdDismount = new HasCpColdDismountBooleanParameter(
      "CU5_HAS_COLD_DISMOUNT",
      Cu5GuiGroupDefinitions.Configuration.CU5_HAS_COLD_DISMOUNT, ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
      "Cold dismount possible",
      new BooleanParameter.BooleanParameterRange(false, "on", "off"),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
      ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED);
    hasColdDismount.addto(config);

    // Built with a shorter SimpleFloatParameter constructor that takes no key, and never
    // registered. Both constant histories stay private to the controllers.
    floatHistory0FConst = new FloatHistory(
      new SimpleFloatParameter(0, 0, 0, 1, Parameter.ParameterStorageClass.VOLATILE, "5.1",
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_READ_ONLY));

    floatHistory100FConst = new FloatHistory(
      new SimpleFloatParameter(100, 100, 100, 1, Parameter.ParameterStorageClass.VOLATILE, "5.1",
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_READ_ONLY));

    // Fixed at 34.6. It is the WARM maximum output that initialize gives to bsnlCo.
    bsnlCoMaxOutputWarmupConst = new FloatHistory(
      new SimpleFloatParameter(34.6f, 0, 34.6f, 0.1f, Parameter.ParameterStorageClass.VOLATILE, "5.1",
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_READ_ONLY));

    // Each ControllerEnableBooleanParameter gets a controller registered on it in initialize. The
    // HX and Stage1 enables are periodically logged, while the preamp, insert and BSNL enables are
    // not logged.
    hxTeCoEnabled = new BooleanHistory(new ControllerEnableBooleanParameter(
      "CU5_HX_TECO_ENABLED",
      Cu5GuiGroupDefinitions.Heaters.CU5_HX_TECO_ENABLED, ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
      "Hx Heater Controller",
      new BooleanParameter.BooleanParameterRange(false, "enabled", "disabled"),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
      ch.bruker.jac.config.Parameter.ParameterLogType.PERIODICALLY_LOGGED).addto(config));

    stage1TeCoEnabled = new BooleanHistory((new ControllerEnableBooleanParameter(
      "CU5_STAGE1_TECO_ENABLED",
      Cu5GuiGroupDefinitions.Heaters.CU5_STAGE1_TECO_ENABLED, ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
      "H1 Stage1 Heater Controller",
      new BooleanParameter.BooleanParameterRange(false, "enabled", "disabled"),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
      ch.bruker.jac.config.Parameter.ParameterLogType.PERIODICALLY_LOGGED)).addto(config));

    // bottom teco
    bottomTeCoEnabled = new BooleanHistory((new ControllerEnableBooleanParameter(
      "CU5_BOTTOM_TECO_ENABLED",
      Cu5GuiGroupDefinitions.TeCoBottom.CU5_BOTTOM_TECO_ENABLED, ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
      "State",
      new BooleanParameter.BooleanParameterRange(false, "enabled", "disabled"),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
      ch.bruker.jac.config.Parameter.ParameterLogType.PERIODICALLY_LOGGED)).addto(config),
      2);



    // Non-volatile setpoint in K. Its range leads with 298.0.
    bottomTeCoSetPoint = new FloatHistory((new SimpleFloatParameter(
      "CU5_BOTTOM_TECO_SETPOINT",
      Cu5GuiGroupDefinitions.TeCoBottom.CU5_BOTTOM_TECO_SETPOINT, ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
      "Setpoint",
      new FloatParameter.FloatParameterRange(298.0f, 0.0f, 400.0f, 0.0f, 400.0f),
      new FloatParameter.FloatParameterResolution(0.1f, "5.1", "K"),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
      ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED)).addto(config),
      2);


    // The only PIDSet for the bottom controller. Its Kp, Ti and Td are passed with their own keys
    // and groups.
    bottomTeCoPid = new PIDSet(config,
      1.2207031f, "Kp", "W/K", "CU5_BOTTOM_TECO_KP",
      Cu5GuiGroupDefinitions.TeCoBottom.CU5_BOTTOM_TECO_KP,
      35.0f, "Ti", "CU5_BOTTOM_TECO_TI",
      Cu5GuiGroupDefinitions.TeCoBottom.CU5_BOTTOM_TECO_TI,
      0.0f, "Td", "CU5_BOTTOM_TECO_TD",
      Cu5GuiGroupDefinitions.TeCoBottom.CU5_BOTTOM_TECO_TD);
//preamp teco

    preampTeCoEnabled = new BooleanHistory((new ControllerEnableBooleanParameter(
      "CU5_PREAMP_TECO_ENABLED",
      Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_ENABLED, ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
      "Enabled",
      new BooleanParameter.BooleanParameterRange(false, "enabled", "disabled"),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
      ch.bruker.jac.config.Parameter.ParameterLogType.NOT_LOGGED)).addto(config),
      2);


    // The cold setpoint leads its range with 77.0 and the warm one with 305.0. Both are
    // non-volatile, and initialize registers them as the COOL and WARM setpoints of preampTeCo.
    preampTeCoSetPoint = new FloatHistory((new SimpleFloatParameter(
      "CU5_PREAMP_TECO_SETPOINT",
      Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_SETPOINT, ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
      "Cold Setpoint",
      new FloatParameter.FloatParameterRange(77.0f, 0, 400, 0, 400),
      new FloatParameter.FloatParameterResolution(0.1f, "5.1", "K"),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
      ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED)).addto(config),
      2);


    preampTeCoSetPointWarmup = new FloatHistory((new SimpleFloatParameter(
      "CU5_PREAMP_TECO_SETPOINT_WARMUP",
      Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_SETPOINT_WARMUP, ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
      "Warm Setpoint",
      new FloatParameter.FloatParameterRange(305.0f, 0, 400, 0, 400),
      new FloatParameter.FloatParameterResolution(0.1f, "5.1", "K"),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
      ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED)).addto(config),
      2);


    //cold pids
    preampTeCoPidPreamp = new PIDSet(config,
      3.3081055f, "Cold Kp (T Preamp)", "W/K", "CU5_PREAMP_TECO_KP_PREAMP",
      Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_KP_PREAMP,
      163.099991f, "Cold Ti (T Preamp)",
      "CU5_PREAMP_TECO_TI_PREAMP", Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_TI_PREAMP,
      20.0f, "Cold Td (T Preamp)",
      "CU5_PREAMP_TECO_TD_PREAMP", Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_TD_PREAMP);

    // The WCin and Preamp sets share Kp 3.3081055. WCout and Stage1 use 1.6540527, half of that
    // (1.6540527 × 2 = 3.3081054). The cold sets use Ti 163.1 and Td 20.
    preampTeCoPidWCin = new PIDSet(config,
      3.3081055f, "Cold Kp (T WCin)", "W/K", "CU5_PREAMP_TECO_KP_WCIN",
      Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_KP_WCIN,
      163.099991f, "Cold Ti (T WCin)",
      "CU5_PREAMP_TECO_TI_WCIN", Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_TI_WCIN,
      20.0f, "Cold Td (T WCin)",
      "CU5_PREAMP_TECO_TD_WCIN", Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_TD_WCIN);

    preampTeCoPidWCout = new PIDSet(config,
      1.6540527f, "Cold Kp (T WCout)", "W/K", "CU5_PREAMP_TECO_KP_WCOUT",
      Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_KP_WCOUT,
      163.099991f, "Cold Ti (T WCout)",
      "CU5_PREAMP_TECO_TI_WCOUT", Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_TI_WCOUT,
      20.0f, "Cold Td (T WCout)",
      "CU5_PREAMP_TECO_TD_WCOUT", Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_TD_WCOUT);

    preampTeCoPidStage1 = new PIDSet(config,
      1.6540527f, "Cold Kp (T Stage1)", "W/K", "CU5_PREAMP_TECO_KP_STAGE1",
      Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_KP_STAGE1,
      163.099991f, "Cold Ti (T Stage1)",
      "CU5_PREAMP_TECO_TI_STAGE1", Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_TI_STAGE1,
      20.0f, "Cold Td (T Stage1)",
      "CU5_PREAMP_TECO_TD_STAGE1", Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_TD_STAGE1);

    //warmup pids
    preampTeCoPidPreampWarmup = new PIDSet(config,
      3.3081055f, "Warm Kp (T Preamp)", "W/K", "CU5_PREAMP_TECO_KP_WARMUP_PREAMP",
      Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_KP_WARMUP_PREAMP,
      123.900002f, "Warm Ti (T Preamp)",
      "CU5_PREAMP_TECO_TI_WARMUP_PREAMP", Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_TI_WARMUP_PREAMP,
      0.0f, "Warm Td (T Preamp)",
      "CU5_PREAMP_TECO_TD_WARMUP_PREAMP", Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_TD_WARMUP_PREAMP);

    // The warm sets keep the cold Kp values but use Ti 123.9 and Td 0.
    preampTeCoPidWCinWarmup = new PIDSet(config,
      3.3081055f, "Warm Kp (T WCin)", "W/K", "CU5_PREAMP_TECO_KP_WARMUP_WCIN",
      Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_KP_WARMUP_WCIN,
      123.900002f, "Warm Ti (T WCin)",
      "CU5_PREAMP_TECO_TI_WARMUP_WCIN", Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_TI_WARMUP_WCIN,
      0.0f, "Warm Td (T WCin)",
      "CU5_PREAMP_TECO_TD_WARMUP_WCIN", Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_TD_WARMUP_WCIN);

    preampTeCoPidWCoutWarmup = new PIDSet(config,
      1.6540527f, "Warm Kp (T WCout)", "W/K", "CU5_PREAMP_TECO_KP_WARMUP_WCOUT",
      Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_KP_WARMUP_WCOUT,
      123.900002f, "Warm Ti (T WCout)",
      "CU5_PREAMP_TECO_TI_WARMUP_WCOUT", Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_TI_WARMUP_WCOUT,
      0.0f, "Warm Td (T WCout)",
      "CU5_PREAMP_TECO_TD_WARMUP_WCOUT", Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_TD_WARMUP_WCOUT);

    preampTeCoPidStage1Warmup = new PIDSet(config,
      1.6540527f, "Warm Kp (T Stage1)", "W/K", "CU5_PREAMP_TECO_KP_WARMUP_STAGE1",
      Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_KP_WARMUP_STAGE1,
      123.900002f, "Warm Ti (T Stage1)",
      "CU5_PREAMP_TECO_TI_WARMUP_STAGE1", Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_TI_WARMUP_STAGE1,
      0.0f, "Warm Td (T Stage1)",
      "CU5_PREAMP_TECO_TD_WARMUP_STAGE1", Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_TD_WARMUP_STAGE1);
  // insert teco
  insertTeCoEnabled = new BooleanHistory((new ControllerEnableBooleanParameter(
    "CU5_INSERT_TECO_ENABLED",
    Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_ENABLED, ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
    "Enabled",
    new BooleanParameter.BooleanParameterRange(false, "enabled", "disabled"),
    ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE,
    ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
    ch.bruker.jac.config.Parameter.ParameterLogType.NOT_LOGGED)).addto(config),
    2);


  // Unlike the other controller setpoints, the insert cold setpoint is volatile and not logged.
  // initTeCoVar also calls resetToDefault on it.
  insertTeCoSetPoint = new FloatHistory((new SimpleFloatParameter(
    "CU5_INSERT_TECO_SETPOINT",
    Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_SETPOINT, ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
    "Cold Setpoint",
    new FloatParameter.FloatParameterRange(4.000000f, 0f, 400f, 0f, 400f),
    new FloatParameter.FloatParameterResolution(0.1f, "5.1", "K"),
    ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE,
    ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
    ch.bruker.jac.config.Parameter.ParameterLogType.NOT_LOGGED)).addto(config),
    2);


  // Non-volatile warm setpoint. Its range leads with 297. initialize registers it as the WARM
  // setpoint of insertTeCo.
  insertTeCoSetPointWarmup = new FloatHistory((new SimpleFloatParameter(
    "CU5_INSERT_TECO_SETPOINT_WARMUP",
    Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_SETPOINT_WARMUP, ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
    "Warm Setpoint",
    new FloatParameter.FloatParameterRange(297f, 0f, 400f, 0f, 400f),
    new FloatParameter.FloatParameterResolution(0.1f, "5.1", "K"),
    ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE,
    ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
    ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED)).addto(config),
    2);


  // The manual minimum cold setpoint and its enable flag are both labelled "Min. Cold Setpoint"
  // and are both non-volatile.
  insertTeCoSetPointManual = new FloatHistory((new SimpleFloatParameter(
    "CU5_INSERT_TECO_SETPOINT_MANUAL",
    Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_SETPOINT_MANUAL, ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
    "Min. Cold Setpoint",
    new FloatParameter.FloatParameterRange(0, 0, 400, 0, 400),
    new FloatParameter.FloatParameterResolution(0.1f, "5.1", "K"),
    ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE,
    ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
    ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED)).addto(config),
    2);

  // A separate setpoint for dummy CRP operation. Its range leads with 20.
  insertTeCoSetPointDummyCrp = new FloatHistory((new SimpleFloatParameter(
    "CU5_INSERT_TECO_SETPOINT_DUMMY",
    Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_SETPOINT_DUMMY, ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
    "Dummy CRP Setpoint",
    new FloatParameter.FloatParameterRange(20, 0, 400, 0, 400),
    new FloatParameter.FloatParameterResolution(0.1f, "5.1", "K"),
    ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE,
    ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
    ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED)).addto(config),
    2);

  insertTeCoSetPointManualEnable = new BooleanHistory((new SimpleBooleanParameter(
    "CU5_INSERT_TECO_SP_MAN_ENABLED",
    Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_SP_MAN_ENABLED, ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
    "Min. Cold Setpoint",
    new BooleanParameter.BooleanParameterRange(false, "enabled", "disabled"),
    ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE,
    ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
    ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED)).addto(config));

  // Only this set is handed to insertTeCo when it is built. CCout and Stage2 use Kp 1.8066406,
  // half of the 3.6132812 used by Insert and CCin (1.8066406 × 2 = 3.6132812). Every insert set
  // shares Ti 233.1 and Td 0.
  insertTeCoPidInsert = new PIDSet(config,
    3.6132812f, "Cold Kp (T NMR Coil)", "W/K", "CU5_INSERT_TECO_KP_INSERT",
    Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_KP_INSERT,
    233.099991f, "Cold Ti (T NMR Coil)",
    "CU5_INSERT_TECO_TI_INSERT", Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_TI_INSERT,
    0.0f, "Cold Td (T NMR Coil)",
    "CU5_INSERT_TECO_TD_INSERT", Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_TD_INSERT);

  insertTeCoPidCCin = new PIDSet(config,
    3.6132812f, "Cold Kp (T CCin)", "W/K", "CU5_INSERT_TECO_KP_CCIN",
    Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_KP_CCIN,
    233.099991f, "Cold Ti (T CCin)",
    "CU5_INSERT_TECO_TI_CCIN", Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_TI_CCIN,
    0.0f, "Cold Td (T CCin)",
    "CU5_INSERT_TECO_TD_CCIN", Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_TD_CCIN);

  insertTeCoPidCCout = new PIDSet(config,
    1.8066406f, "Cold Kp (T CCout)", "W/K", "CU5_INSERT_TECO_KP_CCOUT",
    Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_KP_CCOUT,
    233.099991f, "Cold Ti (T CCout)",
    "CU5_INSERT_TECO_TI_CCOUT", Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_TI_CCOUT,
    0.0f, "Cold Td (T CCout)",
    "CU5_INSERT_TECO_TD_CCOUT", Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_TD_CCOUT);

  insertTeCoPidStage2 = new PIDSet(config,
    1.8066406f, "Cold Kp (T Stage2)", "W/K", "CU5_INSERT_TECO_KP_STAGE2",
    Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_KP_STAGE2,
    233.099991f, "Cold Ti (T Stage2)",
    "CU5_INSERT_TECO_TI_STAGE2", Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_TI_STAGE2,
    0.0f, "Cold Td (T Stage2)",
    "CU5_INSERT_TECO_TD_STAGE2", Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_TD_STAGE2);

  // The warm insert sets repeat the cold gains exactly.
  insertTeCoPidInsertWarmup = new PIDSet(config,
    3.6132812f, "Warm Kp (T NMR Coil)", "W/K", "CU5_INSERT_TECO_KP_WARMUP_INSERT",
    Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_KP_WARMUP_INSERT,
    233.099991f, "Warm Ti (T NMR Coil)",
    "CU5_INSERT_TECO_TI_WARMUP_INSERT", Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_TI_WARMUP_INSERT,
    0.0f, "Warm Td (T NMR Coil)",
    "CU5_INSERT_TECO_TD_WARMUP_INSERT", Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_TD_WARMUP_INSERT);

  insertTeCoPidCCinWarmup = new PIDSet(config,
    3.6132812f, "Warm Kp (T CCin)", "W/K", "CU5_INSERT_TECO_KP_WARMUP_CCIN",
    Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_KP_WARMUP_CCIN,
    233.099991f, "Warm Ti (T CCin)",
    "CU5_INSERT_TECO_TI_WARMUP_CCIN", Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_TI_WARMUP_CCIN,
    0.0f,"Warm Td (T CCin)",
    "CU5_INSERT_TECO_TD_WARMUP_CCIN", Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_TD_WARMUP_CCIN);

  insertTeCoPidCCoutWarmup = new PIDSet(config,
    1.8066406f, "Warm Kp (T CCout)", "W/K", "CU5_INSERT_TECO_KP_WARMUP_CCOUT",
    Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_KP_WARMUP_CCOUT,
    233.099991f, "Warm Ti (T CCout)",
    "CU5_INSERT_TECO_TI_WARMUP_CCOUT", Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_TI_WARMUP_CCOUT,
    0.0f, "Warm Td (T CCout)",
    "CU5_INSERT_TECO_TD_WARMUP_CCOUT", Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_TD_WARMUP_CCOUT);

  insertTeCoPidStage2Warmup = new PIDSet(config,
    1.8066406f, "Warm Kp (T Stage2)", "W/K", "CU5_INSERT_TECO_KP_WARMUP_STAGE2",
    Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_KP_WARMUP_STAGE2,
    233.099991f, "Warm Ti (T Stage2)",
    "CU5_INSERT_TECO_TI_WARMUP_STAGE2", Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_TI_WARMUP_STAGE2,
    0.0f, "Warm Td (T Stage2)",
    "CU5_INSERT_TECO_TD_WARMUP_STAGE2", Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_TD_WARMUP_STAGE2);

  // Selects the manual power margin. The margin value itself is the following float, declared in
  // W.
  insertTeCoPowerMarginTypeManual = new SimpleBooleanParameter(
    "CU5_INSERT_TECO_POWER_MARGIN_MANUAL",
    Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_POWER_MARGIN_MANUAL,
    ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
    "Manual Power Margin",
    new BooleanParameter.BooleanParameterRange(false, "enabled", "disabled"),
    ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE,
    ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
    ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED).addto(config);

  insertTeCoPowerManualMargin = new SimpleFloatParameter(
    "CU5_INSERT_TECO_POWER_MARGIN",
    Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_POWER_MARGIN,
    ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
    "Manual Power Margin",
    new FloatParameter.FloatParameterRange(0.740000f, 0f, 100f, 0f, 100f),
    new FloatParameter.FloatParameterResolution(0.1f, "5.1", "W"),
    ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE,
    ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
    ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED).addto(config);

  // Declared in K. Its range leads with 45 and is given a bound of 300.
  maxTeCoInsertSetpoint = new SimpleFloatParameter(
    "CU5_INSERT_TECO_MAX_SETPOINT",
    Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_MAX_SETPOINT,
    Parameter.IsDefaultSelected.NO,
    "Max. Cold Setpoint",
    new FloatParameter.FloatParameterRange(45,0, 300,0, 300),
    new FloatParameter.FloatParameterResolution(0.1f, "5.1", "K"),
    Parameter.ParameterStorageClass.NON_VOLATILE,
    Parameter.ParameterAccessLevel.PAR_PROTECTED,
    Parameter.ParameterLogType.EVENT_LOGGED).addto(config);
  // bsnl controller
    bsnlCoEnabled = new BooleanHistory((new ControllerEnableBooleanParameter(
    "CU5_BSNL_CO_ENABLED",
      Cu5GuiGroupDefinitions.CoBsnl.CU5_BSNL_CO_ENABLED, ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
    "Enabled",
    new BooleanParameter.BooleanParameterRange(false, "enabled", "disabled"),
    ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE,
    ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
    ch.bruker.jac.config.Parameter.ParameterLogType.NOT_LOGGED)).addto(config),
    2);


    // Declared in mbar, unlike the other setpoints in K. Its range is given -250 and 250 along
    // with 0 and 40.
    bsnlCoSetPoint = new FloatHistory((new SimpleFloatParameter(
            "CU5_BSNL_CO_SETPOINT",
            Cu5GuiGroupDefinitions.CoBsnl.CU5_BSNL_CO_SETPOINT, ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
            "Cold Setpoint",
            new FloatParameter.FloatParameterRange(7.000000f, -250f, 250f, 0f, 40f),
            new FloatParameter.FloatParameterResolution(0.1f, "5.1", "mbar"),
            ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE,
            ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
            ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED)).addto(config),
            2);

    // The BSNL warm setpoint is declared in K while the cold one is in mbar. This matches the
    // W/mbar gain of bsnlCoPidPN2 and the W/K gain of bsnlCoPidLCOut.
    bsnlCoSetPointWarmup = new FloatHistory((new SimpleFloatParameter(
          "CU5_BSNL_CO_SETPOINT_WARMUP",
          Cu5GuiGroupDefinitions.CoBsnl.CU5_BSNL_CO_SETPOINT_WARMUP, ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
          "Warm Setpoint",
          new FloatParameter.FloatParameterRange(290f, 0f, 400f, 0f, 400f),
          new FloatParameter.FloatParameterResolution(0.1f, "5.1", "K"),
          ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE,
          ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
          ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED)).addto(config),
          2);


    //cold pids
    bsnlCoPidPN2 = new PIDSet(config,
            0.703125f, "Cold Kp (P BSNL)", "W/mbar", "CU5_BSNL_CO_KP_PBSNL",
            Cu5GuiGroupDefinitions.CoBsnl.CU5_BSNL_CO_KP_PBSNL,
            175.000000f, "Cold Ti (P BSNL)",
            "CU5_BSNL_CO_TI_PBSNL", Cu5GuiGroupDefinitions.CoBsnl.CU5_BSNL_CO_TI_PBSNL,
            0.000000f, "Cold Td (P BSNL)",
            "CU5_BSNL_CO_TD_PBSNL", Cu5GuiGroupDefinitions.CoBsnl.CU5_BSNL_CO_TD_PBSNL);

    // Labelled and keyed as a warm set for the LCout temperature, with Kp 4.21875 and Ti 70.
    bsnlCoPidLCOut = new PIDSet(config,
            4.218750f, "Warm Kp (T LCout)", "W/K", "CU5_BSNL_CO_KP_WARMUP_LCOUT",
            Cu5GuiGroupDefinitions.CoBsnl.CU5_BSNL_CO_KP_WARMUP_LCOUT,
            70.000000f, "Warm Ti (T LCout)",
            "CU5_BSNL_CO_TI_WARMUP_LCOUT", Cu5GuiGroupDefinitions.CoBsnl.CU5_BSNL_CO_TI_WARMUP_LCOUT,
            0.000000f, "Warm Td (T LCout)",
            "CU5_BSNL_CO_TD_WARMUP_LCOUT", Cu5GuiGroupDefinitions.CoBsnl.CU5_BSNL_CO_TD_WARMUP_LCOUT);

    // Periodically logged, like the HX and Stage1 enables.
    bsnlHQTeCoEnabled = new BooleanHistory(((new ControllerEnableBooleanParameter("CU5_BSNL_HQ_TECO_ENABLED",
        Cu5GuiGroupDefinitions.Heaters.CU5_BSNL_HQ_TECO_ENABLED,
        Parameter.IsDefaultSelected.NO,
        "HQ Heater Controller",
        new BooleanParameter.BooleanParameterRange(false, "enabled", "disabled"),
        Parameter.ParameterStorageClass.VOLATILE,
        Parameter.ParameterAccessLevel.PAR_PROTECTED,
        Parameter.ParameterLogType.PERIODICALLY_LOGGED)).addto(config)));

    // A configurable setpoint in K that leads with 292.5. bsnlHQTeCo reads it, while the Stage1
    // and HX on-off controllers use fixed numbers.
    bsnlHQTeCoSetpoint = new FloatHistory(((new SimpleFloatParameter("CU5_BSNL_HQ_TECO_SETPOINT",
         Cu5GuiGroupDefinitions.Heaters.CU5_BSNL_HQ_TECO_SETPOINT,
         Parameter.IsDefaultSelected.NO,
         "HQ Setpoint",
         new FloatParameter.FloatParameterRange(292.5f, 0, 400, 0, 400),
         new FloatParameter.FloatParameterResolution(0.1f, "5.1", "K"),
         Parameter.ParameterStorageClass.NON_VOLATILE,
         Parameter.ParameterAccessLevel.PAR_PROTECTED,
         Parameter.ParameterLogType.EVENT_LOGGED)).addto(config)), 2);

    // Both real-temperature error enables are non-volatile, protected and event-logged, and both
    // lead with false.
    insertTemperatureRealErrorEnable = new BooleanHistory(
        ((new SimpleBooleanParameter(
            "CU5_INSERT_TEMP_REAL_ERROR_ENABLE",
            Cu5GuiGroupDefinitions.Configuration.CU5_INSERT_TEMPERATURE_REAL_ERROR_ENABLE,
            Parameter.IsDefaultSelected.NO,
            "Real NMR Coil temp. error enable",
            new BooleanParameter.BooleanParameterRange(false, "enabled", "disabled"),
            Parameter.ParameterStorageClass.NON_VOLATILE,
            Parameter.ParameterAccessLevel.PAR_PROTECTED,
            Parameter.ParameterLogType.EVENT_LOGGED)).addto(config)));

    preampTemperatureRealErrorEnable = new BooleanHistory(
        ((new SimpleBooleanParameter(
            "CU5_PREAMP_TEMP_REAL_ERROR_ENABLE",
            Cu5GuiGroupDefinitions.Configuration.CU5_CU5_PREAMP_TEMP_REAL_ERROR_ENABLEE,
            Parameter.IsDefaultSelected.NO,
            "Real preamp temp. error enable",
            new BooleanParameter.BooleanParameterRange(false, "enabled", "disabled"),
            Parameter.ParameterStorageClass.NON_VOLATILE,
            Parameter.ParameterAccessLevel.PAR_PROTECTED,
            Parameter.ParameterLogType.EVENT_LOGGED)).addto(config)));

    // Three pumping options after warmup: off, coldbox only, or coldbox and CRP.
    TreeMap<Integer, String> cpawtm = new TreeMap<>();

    cpawtm.put(Cu5Definitions.WarmPumpOptions.OFF.value, "Off");
    cpawtm.put(Cu5Definitions.WarmPumpOptions.PUMP_COLDBOX.value, "Coldbox");
    cpawtm.put(Cu5Definitions.WarmPumpOptions.PUMP_ALL.value, "CB and CRP");

    // Non-volatile and protected. Its range starts at OFF.
    continuePumpingAfterWarmup = new Int32History((new SimpleEnumParameter(
      "CU5_CONTINUE_PUMPING_AFTER_WARMUP",
      Cu5GuiGroupDefinitions.Cu5Fsm.CONTINUE_PUMPING_AFTER_WARMUP, Parameter.IsDefaultSelected.NO,
      "Continue pumping after warmup",
      new EnumParameter.EnumParameterRange(Cu5Definitions.WarmPumpOptions.OFF.value, cpawtm),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
      ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED)).addto(config));


    // PAR_PRIVATE and non-volatile.
    crpEndtest = new BooleanHistory((new SimpleBooleanParameter("CU5_CRP_ENDTEST",
      Cu5GuiGroupDefinitions.Cu5Fsm.CU5_CRP_ENDTEST, Parameter.IsDefaultSelected.NO,
      "CU5 for CRP Endtest",
      new BooleanParameter.BooleanParameterRange(false, "enabled", "disabled"),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PRIVATE,
      ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED)).addto(config));


    crpProduction = new BooleanHistory(((new SimpleBooleanParameter("CU5_CRP_PRODUCTION",
      Cu5GuiGroupDefinitions.Cu5Fsm.CU5_CRP_PRODUCTION, Parameter.IsDefaultSelected.NO,
      "CU5 for CRP Production",
      new BooleanParameter.BooleanParameterRange(false, "enabled", "disabled"),
      Parameter.ParameterStorageClass.NON_VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PRIVATE,
      Parameter.ParameterLogType.EVENT_LOGGED)).addto(config)));

    // Declared in hours. Its range leads with 0.8 and is given a bound of 336.
    improveVacuumDuration = new FloatHistory((new SimpleFloatParameter("CU5_IMPROVE_VACUUM_TIME",
      Cu5GuiGroupDefinitions.VacuumFSM.CU5_IMPROVE_VACUUM_TIME, Parameter.IsDefaultSelected.NO,
      "Improve Vacuum Duration",
      new FloatParameter.FloatParameterRange(0.8f, 0.0f, 336.0f, 0.0f, 5.0f),
      new FloatParameter.FloatParameterResolution(0.1f, ".1", "h"),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PUBLIC,
      ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED)).addto(config));

    // Volatile and read-only, so it starts from its range value on every start and is event-logged
    // when it changes.
    coldPowerOutageOccurred = new BooleanHistory(
        ((new SimpleBooleanParameter("CU5_COLD_POWER_OUTAGE_OCCURRED",
            Cu5GuiGroupDefinitions.MiscCu5.COLD_POWER_OUTAGE_OCCURRED, Parameter.IsDefaultSelected.NO,
            "Cold power outage",
            new BooleanParameter.BooleanParameterRange(false, "true", "false"),
            Parameter.ParameterStorageClass.VOLATILE,
            Parameter.ParameterAccessLevel.PAR_READ_ONLY,
            Parameter.ParameterLogType.EVENT_LOGGED)).addto(config)));

    // Turns on the pre-cooldown vacuum check. The four limits that follow are non-volatile and not
    // logged: two in mV and two in minutes.
    crpVacCheckBeforeCooldown = new BooleanHistory(((new SimpleBooleanParameter("CU5_CRP_VAC_CHECK_BEFORE_CD",
      Cu5GuiGroupDefinitions.Configuration.CRP_VAC_CHECK_BEFORE_CD, Parameter.IsDefaultSelected.NO,
      "Vac check before cooldown",
      new BooleanParameter.BooleanParameterRange(false, "enabled", "disabled"),
      Parameter.ParameterStorageClass.NON_VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PROTECTED,
      Parameter.ParameterLogType.EVENT_LOGGED)).addto(config)));

    // Maximum increase, in mV. Its range leads with 5.
    crpVacCheckXMaxInc10Min = new FloatHistory((new SimpleFloatParameter("CRP_VAC_CHECK_MAX_INC",
      Cu5GuiGroupDefinitions.Configuration.CRP_VAC_CHECK_MAX_INC, Parameter.IsDefaultSelected.NO,
      "Vac check max. vacuum increse",
      new FloatParameter.FloatParameterRange(5, 0, 1000, 0, 1000),
      new FloatParameter.FloatParameterResolution(0.1f, "5.1", "mV"),
      Parameter.ParameterStorageClass.NON_VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PROTECTED,
      Parameter.ParameterLogType.NOT_LOGGED)).addto(config));

    // Timeout for an increase, in minutes. Its range leads with 30.
    crpVacCheckZIncTimeout = new Int32History(((new SimpleInt32Parameter("CRP_VAC_CHECK_INC_TIMEOUT",
    Cu5GuiGroupDefinitions.Configuration.CRP_VAC_CHECK_INC_TIMEOUT, Parameter.IsDefaultSelected.NO,
    "Vac check vacuum increase timeout",
    new Int32Parameter.Int32ParameterRange(30, 0, 1000),
    new Int32Parameter.Int32ParameterResolution(1, "min"),
    Parameter.ParameterStorageClass.NON_VOLATILE,
    Parameter.ParameterAccessLevel.PAR_PROTECTED,
    Parameter.ParameterLogType.NOT_LOGGED)).addto(config)));

    // Decreasing time, in minutes. Its range leads with 5.
    crpVacCheckYDecreasingTime = new Int32History(((new SimpleInt32Parameter("CRP_VAC_CHECK_DEC_TIME",
      Cu5GuiGroupDefinitions.Configuration.CRP_VAC_CHECK_DEC_TIME, Parameter.IsDefaultSelected.NO,
      "Vac check vacuum decreasing time",
      new Int32Parameter.Int32ParameterRange(5, 0, 1000),
      new Int32Parameter.Int32ParameterResolution(1, "min"),
      Parameter.ParameterStorageClass.NON_VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PROTECTED,
      Parameter.ParameterLogType.NOT_LOGGED)).addto(config)));

    // Maximum decrease, in mV. Its range leads with 50.
    crpVacCheckVMaxDecYMin = new FloatHistory((new SimpleFloatParameter("CRP_VAC_CHECK_MAX_DEC",
      Cu5GuiGroupDefinitions.Configuration.CRP_VAC_CHECK_MAX_DEC, Parameter.IsDefaultSelected.NO,
      "Vac check max. vacuum decrease",
      new FloatParameter.FloatParameterRange(50, 0, 1000, 0, 1000),
      new FloatParameter.FloatParameterResolution(0.1f, "5.1", "mV"),
      Parameter.ParameterStorageClass.NON_VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PROTECTED,
      Parameter.ParameterLogType.NOT_LOGGED)).addto(config));

    // Non-volatile. Its range leads with true.
    coolAfterBreakdownOn = new BooleanHistory(((new SimpleBooleanParameter("CU5_COOLAFTER_BREAKDOWN_ON",
      Cu5GuiGroupDefinitions.Configuration.COOLAFTER_BREAKDOWN_ON, Parameter.IsDefaultSelected.NO,
      "Cool after breakdown",
      new BooleanParameter.BooleanParameterRange(true, "enabled", "disabled"),
      Parameter.ParameterStorageClass.NON_VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PROTECTED,
      Parameter.ParameterLogType.EVENT_LOGGED)).addto(config)));

    // The stored target is non-volatile, while the actual target below is volatile. The
    // auto-detection flag chooses between the two roles. Both are declared in bar with a bound of
    // 30.
    compressorFillTarget =  new SimpleFloatParameter("CU5_COMPR_FILL_TARGET",
      Cu5GuiGroupDefinitions.Configuration.COMPR_FILL_TARGET, Parameter.IsDefaultSelected.NO,
      "Compressor fill target",
      new FloatParameter.FloatParameterRange(15f, 0f, 30),
      new FloatParameter.FloatParameterResolution(0.1f, "2.1", "bar"),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
      ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED).addto(config);

    compressorFillTargetAct = new SimpleFloatParameter("CU5_COMPR_FILL_TARGET_ACT",
      Cu5GuiGroupDefinitions.Configuration.COMPR_FILL_TARGET_ACT, Parameter.IsDefaultSelected.NO,
      "Act. compressor fill target",
      new FloatParameter.FloatParameterRange(17.5f, 0f, 30),
      new FloatParameter.FloatParameterResolution(0.1f, "2.1", "bar"),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
      ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED).addto(config);

    // Non-volatile and protected. Its range leads with true.
    autoCompressorFillTargetDetection = new SimpleBooleanParameter("CU5_COMPR_FILL_TARGET_DETECTION",
      Cu5GuiGroupDefinitions.Configuration.CU5_COMPR_FILL_TARGET_DETECTION,
      ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
      "Auto compressor fill target",
      new BooleanParameter.BooleanParameterRange(true, "enabled", "disabled"),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
      ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED).addto(config);

    // Declared in bar/min with the range -0.1 to 0, so a valid value is never positive.
    heLeakTestMaxChange = new SimpleFloatParameter("CU5_HE_LEAK_TEST_MAX_DELTA",
      Cu5GuiGroupDefinitions.Configuration.CU5_HE_LEAK_TEST_MAX_DELTA, Parameter.IsDefaultSelected.NO,
      "He leak test max. delta",
      new FloatParameter.FloatParameterRange(-0.02f, -0.1f, 0f),
      new FloatParameter.FloatParameterResolution(0.001f, "4.3", "bar/min"),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
      ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED).addto(config);

    // Unlike the other maps, the labels here come from each constant's own description, so label
    // text is changed in Cu5TemperatureRange rather than here.
    TreeMap<Integer, String> trtm = new TreeMap<>();

    trtm.put(Cu5Definitions.Cu5TemperatureRange.FROM_PICS.value, Cu5Definitions.Cu5TemperatureRange.FROM_PICS.description);
    trtm.put(Cu5Definitions.Cu5TemperatureRange.LT.value, Cu5Definitions.Cu5TemperatureRange.LT.description);
    trtm.put(Cu5Definitions.Cu5TemperatureRange.ET.value, Cu5Definitions.Cu5TemperatureRange.ET.description);
    trtm.put(Cu5Definitions.Cu5TemperatureRange.STANDARD_OLD.value, Cu5Definitions.Cu5TemperatureRange.STANDARD_OLD.description);
    trtm.put(Cu5Definitions.Cu5TemperatureRange.STANDARD.value, Cu5Definitions.Cu5TemperatureRange.STANDARD.description);
    trtm.put(Cu5Definitions.Cu5TemperatureRange.XT.value, Cu5Definitions.Cu5TemperatureRange.XT.description);

    // Public and non-volatile. Its range starts at FROM_PICS.
    sampleTemperatureRange = new Int32History((new SimpleEnumParameter("CU5_TEMPERATURE_RANGE",
      Cu5GuiGroupDefinitions.Configuration.CU5_TEMPERATURE_RANGE, Parameter.IsDefaultSelected.NO,
      "Sample Temperature Range",
      new EnumParameter.EnumParameterRange(Cu5Definitions.Cu5TemperatureRange.FROM_PICS.value, trtm),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PUBLIC,
      ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED)).addto(config));

    // Every limit here is a sensor-value parameter whose range leads with Float.NaN. The sample
    // and PICS limits are given -200, while the VTU ones below are given 0.
    sampleTemperatureLimitLow = new SensorValueFloatParameter(
      "CU5_SAMPLE_TEMPERATURE_LIMIT_LOW",
      Cu5GuiGroupDefinitions.Configuration.SAMPLE_TEMPERATURE_LIMIT_LOW,
      Parameter.IsDefaultSelected.NO,
      "Sample Temp. Limit Low",
      new FloatParameter.FloatParameterRange(Float.NaN, -200, 1500),
      new FloatParameter.FloatParameterResolution(0.1f, "5.1", "K"),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_READ_ONLY,
      Parameter.ParameterLogType.EVENT_LOGGED).addto(config);

    sampleTemperatureLimitHigh =  new SensorValueFloatParameter(
      "CU5_SAMPLE_TEMPERATURE_LIMIT_HIGH",
      Cu5GuiGroupDefinitions.Configuration.SAMPLE_TEMPERATURE_LIMIT_HIGH,
      Parameter.IsDefaultSelected.NO,
      "Sample Temp. Limit High",
      new FloatParameter.FloatParameterRange(Float.NaN, -200, 1500),
      new FloatParameter.FloatParameterResolution(0.1f, "5.1", "K"),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_READ_ONLY,
      Parameter.ParameterLogType.EVENT_LOGGED).addto(config);

    picsProbeTemperatureLimitLow = new SensorValueFloatParameter(
      "PICS_PROBE_TEMPERATURE_LIMIT_LOW",
      Cu5GuiGroupDefinitions.PicsValues.PICS_PROBE_TEMPERATURE_LIMIT_LOW,
      Parameter.IsDefaultSelected.NO,
      "PICS Low Sample Temp. Limit",
      new FloatParameter.FloatParameterRange(Float.NaN, -200, 1500),
      new FloatParameter.FloatParameterResolution(0.1f, "5.1", "K"),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PUBLIC,
      Parameter.ParameterLogType.NOT_LOGGED).addto(config);

    picsProbeTemperatureLimitHigh =  new SensorValueFloatParameter(
      "PICS_PROBE_TEMPERATURE_LIMIT_HIGH",
      Cu5GuiGroupDefinitions.PicsValues.PICS_PROBE_TEMPERATURE_LIMIT_HIGH,
      Parameter.IsDefaultSelected.NO,
      "PICS High Sample Temp. Limit",
      new FloatParameter.FloatParameterRange(Float.NaN, -200, 1500),
      new FloatParameter.FloatParameterResolution(0.1f, "5.1", "K"),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PUBLIC,
      Parameter.ParameterLogType.NOT_LOGGED).addto(config);

    picsProbeHeaterTemperatureLimitLow = new SensorValueFloatParameter(
      "PICS_PROBE_HEATER_TEMPERATURE_LIMIT_LOW",
      Cu5GuiGroupDefinitions.PicsValues.PICS_PROBE_HEATER_TEMPERATURE_LIMIT_LOW,
      Parameter.IsDefaultSelected.NO,
      "PICS Low Sample Heater Temp. Limit",
      new FloatParameter.FloatParameterRange(Float.NaN, -200, 1500),
      new FloatParameter.FloatParameterResolution(0.1f, "5.1", "K"),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PUBLIC,
      Parameter.ParameterLogType.NOT_LOGGED).addto(config);

    picsProbeHeaterTemperatureLimitHigh =  new SensorValueFloatParameter(
      "PICS_PROBE_HEATER_TEMPERATURE_LIMIT_HIGH",
      Cu5GuiGroupDefinitions.PicsValues.PICS_PROBE_HEATER_TEMPERATURE_LIMIT_HIGH,
      Parameter.IsDefaultSelected.NO,
      "PICS High Sample Heater Temp. Limit",
      new FloatParameter.FloatParameterRange(Float.NaN, -200, 1500),
      new FloatParameter.FloatParameterResolution(0.1f, "5.1", "K"),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PUBLIC,
      Parameter.ParameterLogType.NOT_LOGGED).addto(config);

    // The VTU limits use 0 where the PICS and sample limits use -200.
    vtuProbeTemperatureLimitLow = new SensorValueFloatParameter(
      "VTU_PROBE_TEMPERATURE_LIMIT_LOW",
      Cu5GuiGroupDefinitions.PicsValues.VTU_PROBE_TEMPERATURE_LIMIT_LOW,
      Parameter.IsDefaultSelected.NO,
      "VTU Low Sample Temp. Limit",
      new FloatParameter.FloatParameterRange(Float.NaN, 0, 1500),
      new FloatParameter.FloatParameterResolution(0.1f, "5.1", "K"),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PUBLIC,
      Parameter.ParameterLogType.NOT_LOGGED).addto(config);

    vtuProbeTemperatureLimitHigh =  new SensorValueFloatParameter(
      "VTU_PROBE_TEMPERATURE_LIMIT_HIGH",
      Cu5GuiGroupDefinitions.PicsValues.VTU_PROBE_TEMPERATURE_LIMIT_HIGH,
      Parameter.IsDefaultSelected.NO,
      "VTU High Sample Temp. Limit",
      new FloatParameter.FloatParameterRange(Float.NaN, 0, 1500),
      new FloatParameter.FloatParameterResolution(0.1f, "5.1", "K"),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PUBLIC,
      Parameter.ParameterLogType.NOT_LOGGED).addto(config);

    vtuProbeHeaterTemperatureLimitLow = new SensorValueFloatParameter(
      "VTU_PROBE_HEATER_TEMPERATURE_LIMIT_LOW",
      Cu5GuiGroupDefinitions.PicsValues.VTU_PROBE_HEATER_TEMPERATURE_LIMIT_LOW,
      Parameter.IsDefaultSelected.NO,
      "VTU Low Sample Heater Temp. Limit",
      new FloatParameter.FloatParameterRange(Float.NaN, 0, 1500),
      new FloatParameter.FloatParameterResolution(0.1f, "5.1", "K"),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PUBLIC,
      Parameter.ParameterLogType.NOT_LOGGED).addto(config);

    vtuProbeHeaterTemperatureLimitHigh =  new SensorValueFloatParameter(
      "VTU_PROBE_HEATER_TEMPERATURE_LIMIT_HIGH",
      Cu5GuiGroupDefinitions.PicsValues.VTU_PROBE_HEATER_TEMPERATURE_LIMIT_HIGH,
      Parameter.IsDefaultSelected.NO,
      "VTU High Sample Heater Temp. Limit",
      new FloatParameter.FloatParameterRange(Float.NaN, 0, 1500),
      new FloatParameter.FloatParameterResolution(0.1f, "5.1", "K"),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PUBLIC,
      Parameter.ParameterLogType.NOT_LOGGED).addto(config);

    // Each string starts empty and goes to config.addParameter with its key, label and an empty
    // final argument.
    picsProbeType = new SimpleStringParameter("", Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
    config.addParameter("PICS_PROBE_TYPE", picsProbeType, "PICS Probe Type", "");

    picsProbeVariant = new SimpleStringParameter("", Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
    config.addParameter("PICS_PROBE_VARIANT", picsProbeVariant, "PICS Probe Variant", "");

    picsProductionProductId = new SimpleStringParameter("", Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
    config.addParameter("PICS_PRODUCTION_PRODUCT_ID", picsProductionProductId, "PICS Production ID", "");

    picsProductionSerialNumber = new SimpleStringParameter("", Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
    config.addParameter("PICS_PRODUCTION_SERIAL_NUMBER", picsProductionSerialNumber,"PICS Serial Number", "");

    picsProductionEcl = new SimpleStringParameter("", Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
    config.addParameter("PICS_PRODUCTION_ECL", picsProductionEcl,"PICS ECL", "");

    picsProductionVariant = new SimpleStringParameter("", Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
    config.addParameter("PICS_PRODUCTION_VARIANT", picsProductionVariant, "PICS Variant", "");

    picsProductionDate = new SimpleStringParameter("", Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
    config.addParameter("PICS_PRODUCTION_DATE", picsProductionDate, "PICS Production Date", "");

    picsProductionLocation = new SimpleStringParameter("", Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
    config.addParameter("PICS_PRODUCTION_LOCATION", picsProductionLocation, "PICS Production Location", "");

    picsName = new SimpleStringParameter("", Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
    config.addParameter("PICS_NAME", picsName, "PICS Name", "");

    topspinCustomerInfo = new SimpleStringParameter("", Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
    config.addParameter("TOPSPIN_CUSTOMER_INFO", topspinCustomerInfo,"Customer Info", "");

    topspinVersion = new SimpleStringParameter("", Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
    config.addParameter("TOPSPIN_VERSION", topspinVersion,"TopSpin Version", "");

    topspinBuildNumber = new SimpleStringParameter("", Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
    config.addParameter("TOPSPIN_BUILD_NUMBER", topspinBuildNumber,"TopSpin Build Number", "");

    topspinBuildDate = new SimpleStringParameter("", Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
    config.addParameter("TOPSPIN_BUILD_DATE", topspinBuildDate,"TopSpin Build Date", "");

    // The on color starts as WHITE's value and the off color as GREY's. The three-argument
    // setGuiIndicators writes the same GREY later.
    stateIndicatorColor = new SimpleStringParameter(StateIndicatorColor.WHITE.value,
      ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_READ_ONLY);
    config.addParameter("CU5_STATE_INDICATOR_COLOR", stateIndicatorColor,"State Indicator Color", "");

    stateIndicatorOffColor = new SimpleStringParameter(StateIndicatorColor.GREY.value,
      ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_READ_ONLY);
    config.addParameter("CU5_STATE_INDICATOR_OFF_COLOR", stateIndicatorOffColor, "State Indicator Off Color", "");

    // Its group is VacuumFSM.CU5_EVAP_EXP. Its range leads with true.
    autoInsertSetpointTuning = new BooleanHistory(new SimpleBooleanParameter("CU5_AUTO_INS_SP_TUNE",
      Cu5GuiGroupDefinitions.VacuumFSM.CU5_EVAP_EXP, Parameter.IsDefaultSelected.NO,
      "VT to NMR Coil Setpoint Tuning",
      new BooleanParameter.BooleanParameterRange(true, "enabled", "disabled"),
      Parameter.ParameterStorageClass.NON_VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PROTECTED,
      Parameter.ParameterLogType.EVENT_LOGGED).addto(config));

    // Public and volatile, in K, with a range that leads with Float.NaN.
    vtuTargetTemperature = new SensorValueFloatParameter(
      "VTU_TARGET_TEMPERATURE",
      Cu5GuiGroupDefinitions.PicsValues.VTU_TARGET_TEMPERATURE,
      Parameter.IsDefaultSelected.NO,
      "VTU sample target temp.",
      new FloatParameter.FloatParameterRange(Float.NaN, 0, 1500),
      new FloatParameter.FloatParameterResolution(0.1f, "5.1", "K"),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PUBLIC,
      Parameter.ParameterLogType.NOT_LOGGED).addto(config);

    // Declared in mm. Its range leads with Float.NaN.
    picsSampleDiameter = new SensorValueFloatParameter("PICS_PROBESAMPLE_DIAMETER",
      Cu5GuiGroupDefinitions.PicsValues.PICS_PROBESAMPLE_DIAMETER,
      Parameter.IsDefaultSelected.NO, "PICS sample diameter",
      new FloatParameter.FloatParameterRange(Float.NaN, 0, 1000),
      new FloatParameter.FloatParameterResolution(0.1f, "5.1", "mm"),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PUBLIC,
      Parameter.ParameterLogType.NOT_LOGGED).addto(config);

    // Declared in mW/K and allowed to be negative down to -1500.
    picsVTtoCryoPenetration = new SensorValueFloatParameter("PICS_PROBECRYO_VTTOCRYO",
      Cu5GuiGroupDefinitions.PicsValues.PICS_PROBECRYO_VTTOCRYO,
      Parameter.IsDefaultSelected.NO, "PICS vt to cryo penetration",
      new FloatParameter.FloatParameterRange(Float.NaN, -1500, 1500),
      new FloatParameter.FloatParameterResolution(0.1f, "3.1", "mW/K"),
      Parameter.ParameterStorageClass.VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PUBLIC,
      Parameter.ParameterLogType.NOT_LOGGED).addto(config);

    // When true, getLowestRelevantTemperature skips cu5Io.stage1Temperature.
    ignoreStage1Sensor = new SimpleBooleanParameter("CU5_IGNORE_STAGE1_TEMP",
      Cu5GuiGroupDefinitions.Configuration.CU5_IGNORE_STAGE1_TEMP,
      Parameter.IsDefaultSelected.NO, "Ignore S2: Stage1 temperature",
      new BooleanParameter.BooleanParameterRange(false, "enabled", "disabled"),
      Parameter.ParameterStorageClass.NON_VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PROTECTED,
      Parameter.ParameterLogType.EVENT_LOGGED).addto(config);


    // Shared by stateIndicatorState and bsnlStateIndicatorState, so both offer the same four
    // choices.
    TreeMap<Integer, String> instm = new TreeMap<>();

    instm.put(Cu5PublicDefinitions.Cu5StateIndicatorState.OFF.value, "Off");
    instm.put(Cu5PublicDefinitions.Cu5StateIndicatorState.ON.value, "On");
    instm.put(Cu5PublicDefinitions.Cu5StateIndicatorState.FLASH.value, "Flash");
    instm.put(Cu5PublicDefinitions.Cu5StateIndicatorState.FLASH_SLOW.value, "FlashSlow");


    // Built with the shorter SimpleEnumParameter constructor and registered by addParameter. The
    // main indicator starts at ON, the BSNL one at OFF.
    stateIndicatorState = new SimpleEnumParameter(Cu5PublicDefinitions.Cu5StateIndicatorState.ON.value,
      instm,
      ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE,
      "",
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_READ_ONLY);
    config.addParameter("CU5_STATE_INDICATOR_STATE",stateIndicatorState,"State Indicator State", "");


    // Icon labels for globalStateIcon. setGuiIndicators writes these through each Icon's value.
    TreeMap<Integer, String> itm = new TreeMap<>();

    itm.put(CuPublicCommon.Icon.TIME.value, "time");
    itm.put(CuPublicCommon.Icon.COOLDOWN.value, "cooldown");
    itm.put(CuPublicCommon.Icon.COLD.value, "cold");
    itm.put(CuPublicCommon.Icon.WARMUP.value, "warmup");
    itm.put(CuPublicCommon.Icon.WARM.value, "warm");
    itm.put(CuPublicCommon.Icon.ERROR.value, "error");
    itm.put(CuPublicCommon.Icon.MANUAL.value, "manual");

    // Starts at TIME. It is read-only to clients.
    globalStateIcon = new SimpleEnumParameter(CuPublicCommon.Icon.TIME.value,
      itm,
      ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE,
      "",
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_READ_ONLY);
    config.addParameter("CU5_FSM_STATE_ICON", globalStateIcon, "State Icon", "");

    bsnlStateIndicatorColor = new SimpleStringParameter(StateIndicatorColor.WHITE.value,
      ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_READ_ONLY);
    config.addParameter("CU5_BSNL_STATE_INDICATOR_COLOR", bsnlStateIndicatorColor, "BSNL State Indicator Color", "");

    bsnlStateIndicatorOffColor = new SimpleStringParameter(StateIndicatorColor.GREY.value,
      ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_READ_ONLY);
    config.addParameter("CU5_BSNL_STATE_INDICATOR_OFF_COLOR", bsnlStateIndicatorOffColor, "BSNL State Indicator Off Color", "");

    // Starts at OFF, while the main indicator starts at ON.
    bsnlStateIndicatorState = new SimpleEnumParameter(Cu5PublicDefinitions.Cu5StateIndicatorState.OFF.value,
      instm,
      ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE,
      "",
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_READ_ONLY);
    config.addParameter("CU5_BSNL_STATE_INDICATOR_STATE",bsnlStateIndicatorState,"BSNL State Indicator State", "");

    // Read-only, volatile and not logged. Declared in mbar, with -6 and 6 passed to its range.
    partialLoadCalibPressure = new SimpleFloatParameter("CU5_PARTIAL_LOAD_CALIB",
      Cu5GuiGroupDefinitions.Configuration.PARTIAL_LOAD_CALIB, Parameter.IsDefaultSelected.NO,
      "Partload Pressure Calibration",
      new FloatParameter.FloatParameterRange(0.000000f, -6.000000f, 6.000000f),
      new FloatParameter.FloatParameterResolution(0.100000f, "2.1", "mbar"),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_READ_ONLY,
      ch.bruker.jac.config.Parameter.ParameterLogType.NOT_LOGGED).addto(config);

    // Stored SAVE_PERIODICALLY and read-only.
    backupGasInstalled = new BooleanHistory((new SimpleBooleanParameter("CU5_BACKUP_GAS_INSTALLED",
      Cu5GuiGroupDefinitions.Configuration.CU5_BACKUP_GAS_INSTALLED, Parameter.IsDefaultSelected.NO,
      "Backup Gas Supply",
      new BooleanParameter.BooleanParameterRange(false, "installed", "not detected"),
      Parameter.ParameterStorageClass.SAVE_PERIODICALLY,
      Parameter.ParameterAccessLevel.PAR_READ_ONLY,
      ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED)).addto(config));

    // Declared in minutes. Its range is given 10, 0 and 28800.
    backupGasTime = new Int32History(((new SimpleInt32Parameter("CU5_BACKUP_GAS_TIME",
      Cu5GuiGroupDefinitions.Configuration.CU5_BACKUP_GAS_TIME,
      Parameter.IsDefaultSelected.NO,
      "Backup Gas Reserve",
      new Int32Parameter.Int32ParameterRange(10, 0, 28800),
      new Int32Parameter.Int32ParameterResolution(1, "min"),
      Parameter.ParameterStorageClass.NON_VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PROTECTED,
      Parameter.ParameterLogType.EVENT_LOGGED)).addto(config)));

    // In minutes. Its range leads with 270.
    cooldownTimeout = new SimpleFloatParameter("CU5_COOLDOWN_TIMEOUT",
      Cu5GuiGroupDefinitions.Configuration.CU5_COOLDOWN_TIMEOUT, Parameter.IsDefaultSelected.NO, "Cooldown timeout",
      new FloatParameter.FloatParameterRange(270, 0, 10000, 0, 1000),
      new FloatParameter.FloatParameterResolution(1.0f, "5.0", "min"),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
      ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED).addto(config);

    // In minutes. Its range leads with 600.
    activeWarmupTimeout = new SimpleFloatParameter("CU5_ACTIVEWARMUP_TIMEOUT",
      Cu5GuiGroupDefinitions.Configuration.CU5_ACTIVEWARMUP_TIMEOUT, Parameter.IsDefaultSelected.NO,
      "Active warump timeout",
      new FloatParameter.FloatParameterRange(600, 0, 10000, 0, 1000),
      new FloatParameter.FloatParameterResolution(1.0f, "5.0", "min"),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
      ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED).addto(config);

    // Its range leads with 45.0, in minutes.
    keepWarmTime = new SimpleFloatParameter("CU5_KEEP_WARM_TIME",
      Cu5GuiGroupDefinitions.Configuration.CU5_KEEP_WARM_TIME, Parameter.IsDefaultSelected.NO,
      "Keep warm time after warmup",
      new FloatParameter.FloatParameterRange(45.0f, 0.0f, 10000.0f, 0.0f, 1000.0f),
      new FloatParameter.FloatParameterResolution(1.0f, "5.0", "min"),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED,
      ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED).addto(config);

    TreeMap<Integer, String> ttttm = new TreeMap<>();

    ttttm.put(Cu5Definitions.TCType.UNDEFINED.value, "unknown");
    ttttm.put(Cu5Definitions.TCType.TYPE_C.value, "type c");
    ttttm.put(Cu5Definitions.TCType.TYPE_D.value, "type d");

    // Cast to EnumParameter because the field uses the interface type. It is read-only and
    // volatile and starts at UNDEFINED.
    tcType =  (EnumParameter) new SimpleEnumParameter("CU5_TC_TYPE",
      Cu5GuiGroupDefinitions.Configuration.CU5_TC_TYPE,
      ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
      "TC Type",
      new EnumParameter.EnumParameterRange(Cu5Definitions.TCType.UNDEFINED.value, ttttm),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_READ_ONLY,
      ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED).addto(config);

    // Four preamp cold-status labels, from OK to severe deviation.
    TreeMap<Integer, String> ptstm = new TreeMap<>();

    ptstm.put(Cu5PublicDefinitions.PreampTempColdStatus.OK.value, "OK");
    ptstm.put(Cu5PublicDefinitions.PreampTempColdStatus.WARMUP_NEEDED_SOON.value, "Warmup needed soon");
    ptstm.put(Cu5PublicDefinitions.PreampTempColdStatus.EXCESSIVE.value, "Excessive");
    ptstm.put(Cu5PublicDefinitions.PreampTempColdStatus.SEVERE_DEVIATION.value, "Severe deviation");

    // Read-only, volatile and event-logged. It starts at OK.
    preampTempStatus = new Int32History(new SimpleEnumParameter("CU5_PREAMP_TEMP_STATUS",
      Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TEMP_STATUS, ch.bruker.jac.config.Parameter.IsDefaultSelected.NO, "Preamp temp status",
      new EnumParameter.EnumParameterRange(Cu5PublicDefinitions.PreampTempColdStatus.OK.value, ptstm),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_READ_ONLY,
      ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED).addto(config));

    // Three insert cold-status labels, one fewer than the preamp status.
    TreeMap<Integer, String> itstm = new TreeMap<>();

    itstm.put(Cu5PublicDefinitions.InsertTempColdStatus.OK.value, "OK");
    itstm.put(Cu5PublicDefinitions.InsertTempColdStatus.SLIGHT_OVERHEAT.value, "Slight overheat");
    itstm.put(Cu5PublicDefinitions.InsertTempColdStatus.SEVERE_DEVIATION.value, "Severe deviation");

    // Read-only, volatile and event-logged. It starts at OK.
    insertTempStatus = new Int32History(new SimpleEnumParameter("CU5_INSERT_TEMP_STATUS",
      Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TEMP_STATUS, ch.bruker.jac.config.Parameter.IsDefaultSelected.NO, "NMR Coil temp status",
      new EnumParameter.EnumParameterRange(Cu5PublicDefinitions.InsertTempColdStatus.OK.value, itstm),
      ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE,
      ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_READ_ONLY,
      ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED).addto(config));

    // The count of flush loops. Non-volatile and protected.
    numberOfFushLoops = new Int32History((new SimpleInt32Parameter("CU5_NUMBER_OF_FLUSH_LOOPS",
      Cu5GuiGroupDefinitions.Configuration.CU5_NUMBER_OF_FLUSH_LOOPS,
      Parameter.IsDefaultSelected.NO,
      "Number of flush loops",
      new Int32Parameter.Int32ParameterRange(10, 2, 40),
       new Int32Parameter.Int32ParameterResolution( 1, ""),
      Parameter.ParameterStorageClass.NON_VOLATILE,
      Parameter.ParameterAccessLevel.PAR_PROTECTED,
      Parameter.ParameterLogType.EVENT_LOGGED)).addto(config));

    // Resolution 0.01 K with format "5.2", finer than the 0.1 K used by the setpoints. Its range
    // leads with Float.NaN.
    insertTemperatureSw = new FloatHistory((new SensorValueFloatParameter(
    "CU5_INSERT_TEMPERATURE_SW",
    Cu5GuiGroupDefinitions.Sensors.CU5_INSERT_TEMPERATURE_SW, ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
    "S1s: NMR Coil Temperature",
    new FloatParameter.FloatParameterRange(Float.NaN, 0.000000f, 400.000000f, 0.000000f, 400.000000f),
    new FloatParameter.FloatParameterResolution(0.010000f, "5.2", "K"),
    ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE,
    ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_READ_ONLY,
    ch.bruker.jac.config.Parameter.ParameterLogType.PERIODICALLY_LOGGED)).addto(config),
    301);


  // Same form as the insert sensor value, but its Int32History gets 31 where the insert one gets
  // 301.
  preampTemperatureSw = new FloatHistory((new SensorValueFloatParameter(
    "CU5_PREAMP_TEMPERATURE_SW",
    Cu5GuiGroupDefinitions.Sensors.CU5_PREAMP_TEMPERATURE_SW, ch.bruker.jac.config.Parameter.IsDefaultSelected.NO,
    "S5s: Preamp Temperature",
    new FloatParameter.FloatParameterRange(Float.NaN, 0.000000f, 400.000000f, 0.000000f, 400.000000f),
    new FloatParameter.FloatParameterResolution(0.010000f, "5.2", "K"),
    ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE,
    ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_READ_ONLY,
    ch.bruker.jac.config.Parameter.ParameterLogType.PERIODICALLY_LOGGED)).addto(config),
    31);

     //other
    sensorSubstitution = new SensorSubstitution(config, cu5Io, this);
    // Built after every parameter above, so each of these four helpers receives this with all
    // constructor-assigned fields already set. initialize later reads bottomHeaterWatt, the
    // max-output and process histories from cu5Controllers.
    cu5Controllers = new Cu5Controllers(config, cu5Io, this);
    cu5Safety = new Cu5Safety(cu5Io, this);
    stateStatistics = new Cu5StateStatistics(config, cu5Io, this);
  }

    /**
     * Must run once after the constructor and before any periodic use. It fetches external
     * parameters, builds and wires the controllers, initializes cu5Controllers and the state
     * machines, then the other helpers, and finally resets the state statistics.
     */
    public void initialize(Configuration config) {

    	// The casts throw ClassCastException if a key maps to another type. A missing key leaves
    	// the field null.
    	systemType = (EnumParameter) config.getParameter("JAC_SYSTEM_TYPE");

		// The four LED parameters are fetched before registerUnplugLed, which needs ledUnplug to
		// be non-null.
		ledCold = (EnumParameter) config.getParameter("CU5_LED_COLD_STATE");
		ledWarm = (EnumParameter) config.getParameter("CU5_LED_WARM_STATE");
		ledUnplug = (EnumParameter) config.getParameter("CU5_LED_UNPLUG_STATE");
		ledError = (EnumParameter) config.getParameter("CU5_LED_ERROR_STATE");

		cpColdDismount.registerUnplugLed(ledUnplug);

		// The FSM command is registered before updateRelatedObjects, so that update sees the
		// command parameter.
		hasColdDismount.registerFsmCommand(cu5FsmCommand);
		hasColdDismount.updateRelatedObjects();

    	// Runs before the controller wiring below, which calls registerController on members of
    	// sensorSubstitution.
    	sensorSubstitution.initialize(config);

    	// Process cu5Io.bottomTemperature, output cu5Controllers.bottomHeaterWatt, limits 0 and
    	// cu5Controllers.bottomTeCoMaxOutput. No per-process setpoints or sensor substitution are
    	// added for it.
    	bottomTeCo = new PIDControllerV3(
                cu5Io.bottomTemperature, //io, process
                bottomTeCoSetPoint, //setpoint
                cu5Controllers.bottomHeaterWatt, //output
				bottomTeCoPid,
				floatHistory0FConst, 				//min output
				cu5Controllers.bottomTeCoMaxOutput,	//max output
				null, ControllerType.BOTTOM);		//robot controller
        ((ControllerEnableBooleanParameter)bottomTeCoEnabled.getParameter()).registerController(bottomTeCo);

    	// Built with the cold insert setpoint and the insert-sensor PID set. The registrations
    	// below connect it to the enable flag, both substitution sensors and the process
    	// parameter.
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

    	// COOL uses insertTeCoSetPoint and WARM uses insertTeCoSetPointWarmup, so switching
    	// insertTeCoProcess selects between the two setpoints.
    	insertTeCo.setSetpointParameterHistory(ControllerProcess.COOL, insertTeCoSetPoint);
    	insertTeCo.setSetpointParameterHistory(ControllerProcess.WARM, insertTeCoSetPointWarmup);

		cu5Controllers.insertTeCoProcess.registerController(insertTeCo);

		// Both processes share cu5Controllers.insertTeCoMaxOutput.
		insertTeCo.setMaxOutputParameterHistory(ControllerProcess.COOL, cu5Controllers.insertTeCoMaxOutput);
		insertTeCo.setMaxOutputParameterHistory(ControllerProcess.WARM, cu5Controllers.insertTeCoMaxOutput);

		
        // Built the same way as insertTeCo: process preampTemperatureSw, cold and warm setpoints,
        // and one shared max output for both processes.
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
		
        // Controls on cu5Io.n2Pressure, with the cold setpoint in mbar and bsnlCoPidPN2.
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
		// WARM caps the output at the fixed 34.6 of bsnlCoMaxOutputWarmupConst, while COOL uses
		// cu5Controllers.bsnlCoMaxOutput.
		bsnlCo.setMaxOutputParameterHistory(ControllerProcess.WARM, bsnlCoMaxOutputWarmupConst);
		
		
		
		// On-off PWM control of cu5Io.bsnlHQPwmHeater against cu5Io.bsnlTemperature. It uses the
		// configurable setpoint, a hysteresis of 7.5 and a maximum of 100.
		bsnlHQTeCo = new SafePwmOnOffController(
				cu5Io.bsnlHQPwmHeater,//output
				floatHistory100FConst,//MaxOut
				cu5Io.bsnlTemperature,//io, process
				bsnlHQTeCoSetpoint,//setpoint
				7.5f//hysteresis
				);
		((ControllerEnableBooleanParameter)bsnlHQTeCoEnabled.getParameter()).registerController(bsnlHQTeCo);
		
		// Fixed setpoint 312.5 with hysteresis 2.5 on cu5Io.stage1Temperature.
		stage1TeCo =  new SafePwmOnOffController(
				cu5Io.pwmStage1Heater, 
				floatHistory100FConst,
    			cu5Io.stage1Temperature, 
    			312.5f,
    			2.5f
				);
		((ControllerEnableBooleanParameter)stage1TeCoEnabled.getParameter()).registerController(stage1TeCo);
		
		// Also reads cu5Io.stage1Temperature, but with a fixed setpoint of 297.5 and hysteresis
		// 2.5. Its output is cu5Io.pwmHxHeater.
		hxTeCo = new SafePwmOnOffController(
				cu5Io.pwmHxHeater, 
				floatHistory100FConst,
    			cu5Io.stage1Temperature, 
    			297.5f,
    			2.5f
				);
		((ControllerEnableBooleanParameter)hxTeCoEnabled.getParameter()).registerController(hxTeCo);
		
		
		
    	// Called only after all seven controllers exist and are registered.
    	cu5Controllers.initialize(config);
    	
    	// Call sub Fsms
    	cu5Fsm.callInitialize(cu5DetailedFsm, cu5Io, this);
    	// Each pair is initialized in both directions, with each side receiving the other. The
    	// state machines therefore run after every controller field is set, but before the time
    	// and next-service fields are looked up.
    	cu5DetailedFsm.callInitialize(cu5Fsm, cu5Io, this);

        vacuumFsm.callInitialize(vacuumDetailedFsm, cu5Io, this);
        vacuumDetailedFsm.callInitialize(vacuumFsm, cu5Io, this);

        bsnlFsm.callInitialize(config, bsnlDetailedFsm, cu5Io, this);
        bsnlDetailedFsm.callInitialize(bsnlFsm, cu5Io, this);
        
		// Safe from null only because mriModules is created under the same flag in the
		// constructor.
		if(mriSystem) {
			mriModules.initialize(config);
		}

		// Safety, compressor, emergency gas, water checks and the He fill counter are initialized
		// after the state machines, in this order.
		cu5Safety.initialize(config);

		compressor.initialize(config);

		emergencyGasSystem.initialize(config);
		
		compressorWaterChecks.initialize(config);

		cu5HeFillCounter.initialize(config);
		
		// Fetched by key and cast. Until this line runs, all three fields are null.
		realTimeGmt = (RealTimeGmtParameter) config.getParameter("REAL_TIME_GMT");
		nextServiceDays = (NextServiceDays) config.getParameter("CU5_NEXT_SERVICE_DAYS");
		nextServiceGmt = (NextServiceGmt) config.getParameter("CU5_NEXT_SERVICE_GMT");

		// Runs last, after all wiring is done.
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
		// Only the insert setpoint is reset. The preamp and BSNL setpoints keep their current
		// values.
		insertTeCoSetPoint.getParameter().resetToDefault();

		cu5Controllers.preampTeCoProcess.setValueAndUpdate(ControllerProcess.COOL.value);
		
		// The BSNL controller is disabled before its process is set to COOL. The insert and preamp
		// controllers keep their enable state.
		bsnlCoEnabled.setValue(false);
		cu5Controllers.bsnlCoProcess.setValueAndUpdate(ControllerProcess.COOL.value);
    }

	/**
	 * Writes each HmiLedState's value into the matching LED parameter. It needs initialize to have
	 * assigned the four LED fields first.
	 */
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

	/**
	 * Delegates with GREY as the off color, the same value the constructor uses at start.
	 */
	public void setGuiIndicators(Cu5StateIndicatorState state, StateIndicatorColor color, Icon icon) {
		this.setGuiIndicators(state, color, StateIndicatorColor.GREY, icon);
	}
	
	/**
	 * Writes the state, both colors and the icon. The colors are written as each constant's hex
	 * string, not as the enum name.
	 */
	public void setGuiIndicators(Cu5StateIndicatorState state, StateIndicatorColor color, StateIndicatorColor offColor, Icon icon) {
		stateIndicatorState.setValue(state.value);
		stateIndicatorColor.setValue(color.value);
		stateIndicatorOffColor.setValue(offColor.value);
		globalStateIcon.setValue(icon.value);
	}

	/**
	 * Delegates with GREY as the off color.
	 */
	public void setBsnlGuiIndicators(Cu5StateIndicatorState state, StateIndicatorColor color) {
		this.setBsnlGuiIndicators(state, color, StateIndicatorColor.GREY);
	}
	
	/**
	 * Updates the BSNL indicator without touching the icon, which belongs to the main indicator
	 * only.
	 */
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
		// Starts at 400 K, so readings above 400 never win. If every reading is rejected or above
		// 400, the method returns 400.0.
		float tLowest = 400.0f;
		float t;
		// The preamp and insert readings come from the substituted software values, and the rest
		// come from cu5Io directly. For example, preamp 80.2, stage2 35.0 and the others at 300 or
		// rejected by BUtil.isReal gives 35.0.
		t = preampTemperatureSw.getValue();
		if(BUtil.isReal(t))
			tLowest = (t <= tLowest) ? t : tLowest;
		t = insertTemperatureSw.getValue();
		if(BUtil.isReal(t))
			tLowest = (t <= tLowest) ? t : tLowest;
		// When ignoreStage1Sensor is true, the stage1 reading is skipped entirely, leaving eight
		// readings.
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
			
		// The result is at most 400.0 and equals the smallest accepted reading otherwise.
		return tLowest;
	}

	/**
	 * Special Function to handle V15CrpVac properly. If set to true in DummyCrp mode,
	 * the value is not reseted to false. This is to be sure that by dummy mode the
	 * open valve doesn't annoy the GUI with a false marked opened valve.
	 */
	public void setV15CrpVac(boolean open) {
		// When dummyCrp is false, any value is written. When it is true, only true is written, so
		// open=false is dropped and the history keeps its last value.
		if(!dummyCrp.getValue() || open == true)
			cu5Io.getV15CrpVacHist().setValue(open);
	}

	/**
	 * Returns the value of the v15CrpVac
	 */
	public boolean getV15CrpVac() {
		// Returns the youngest entry of the valve history, as the history-position overload does
		// with 0.
		return cu5Io.getV15CrpVacHist().getValue();
	}

	/**
	 * Return the history position. 0 is the youngest entry, 1 one timeframe older, 2 two zime frames and so on.
	 */
	public boolean getV15CrpVac(int historyPos) {
		// historyPos counts back in time frames: 0 is the youngest, 1 the one before.
		return cu5Io.getV15CrpVacHist().getValue(historyPos);
	}

	/**
	 * Updates derived parameters.
	 * This is in order to provide a interface to filter functions based on filter history for IO
	 * Parameters.
	 * After this call has been done, the IO History will be updated with derived History values.
	 */
	public void updateDerivedParameters(){
		// Filtering runs before the differences, so the differences use whatever values the IO
		// objects hold after updateFilteredParameters.
		cu5Io.updateFilteredParameters();
		updateDiffenrenceParameters();
	}

	/**
	 * Difference parameters calculation
	 *
	 */
	private void updateDiffenrenceParameters() {
		// Each difference is the first value minus the second, written with setValueBestEffort.
		// For example, wcOut 85.0 and preamp 80.0 give 5.0. By Java float rules, a NaN on either
		// side makes the difference NaN.
		cu5Io.wcoutPreampTDiff.setValueBestEffort(cu5Io.wcOutTemperature.getValue() - preampTemperatureSw.getValue());
		cu5Io.ccoutCCinDiff.setValueBestEffort(cu5Io.ccOutTemperature.getValue() - cu5Io.ccInTemperature.getValue());
		cu5Io.heSupHeRetDiff.setValueBestEffort(cu5Io.heSupplyPressure.getValue() - cu5Io.heReturnPressure.getValue());
		cu5Io.lcoutBsnlTDiff.setValueBestEffort(cu5Io.lcOutTemperature.getValue() - cu5Io.bsnlTemperature.getValue());
	}
}

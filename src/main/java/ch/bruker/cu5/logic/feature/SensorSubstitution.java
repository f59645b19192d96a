package ch.bruker.cu5.logic.feature;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5Definitions.ControllerSensor;
import ch.bruker.cu5.config.Cu5GuiGroupDefinitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions.SensorCurve;
import ch.bruker.cu5.logic.feature.controllers.ControllerType;
import ch.bruker.cu5.logic.feature.controllers.PIDSet;
import ch.bruker.cu5.logic.feature.safety.SensorBoundaryCheck;
import ch.bruker.jac.config.BooleanParameter.BooleanParameterRange;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.EnumParameter.EnumParameterRange;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.FloatParameter.FloatParameterRange;
import ch.bruker.jac.config.FloatParameter.FloatParameterResolution;
import ch.bruker.jac.config.Parameter.IsDefaultSelected;
import ch.bruker.jac.config.Parameter.ParameterAccessLevel;
import ch.bruker.jac.config.Parameter.ParameterLogType;
import ch.bruker.jac.config.Parameter.ParameterStorageClass;
import ch.bruker.jac.config.SensorValueFloatParameter;
import ch.bruker.jac.config.SimpleBooleanParameter;
import ch.bruker.jac.config.SimpleEnumParameter;
import ch.bruker.jac.logic.parameterHistory.BooleanHistory;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;
import ch.bruker.util.BUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * This class allows to substitute a faulty temperature or pressure sensor on a
 * temporary basis with another.
 */
public class SensorSubstitution {

    /**
     * Supplies the raw sensor histories that initialize puts into the maps and that loop reads
     * each cycle.
     */
    private Cu5Io cu5Io;

    /**
     * Supplies the PID sets, the software temperature outputs, the dummy CRP flag and the
     * thermocouple type that this class reads and writes.
     */
    private Cu5Modules cu5Modules;

    /**
     * Cool-phase controller sensor choice for the insert, limited to the entries of istm with
     * T_INSERT as the range default; loop calls updateRelatedObjects on it whenever the active
     * insert sensor changes.
     */
    protected Cu5CoSensorParameter insertTeCoSensor;

    /**
     * Warm-phase counterpart of insertTeCoSensor; its option list also holds T_STAGE2, which is
     * also its range default.
     */
    protected Cu5CoSensorParameter insertTeCoSensorWarmup;

    /**
     * Sensor the user asks for; loop copies it into insertTempSensorAct when auto substitution is
     * off, or once after resetDeltasAndSensorSubstitution when it is on.
     */
    EnumParameter insertTempSensorSet;

    /**
     * Sensor actually in use for the insert; loop writes it each enabled cycle and uses it to
     * choose which low-level history feeds insertTemperatureSw.
     */
    EnumParameter insertTempSensorAct;

    /**
     * Active insert sensor seen at the end of the previous remap; a mismatch with
     * insertTempSensorAct is what triggers the PID remap in loop.
     */
    private int  lastInsertTempSensorAct;

    /**
     * Cool-phase controller sensor choice for the preamp, over the entries of pstm with T_PREAMP
     * as the range default.
     */
    protected Cu5CoSensorParameter preampTeCoSensor;

    /**
     * Warm-phase preamp choice; its list also holds T_STAGE1, while its range default is T_WC_IN.
     */
    protected Cu5CoSensorParameter preampTeCoSensorWarmup;

    /**
     * Preamp sensor the user asks for, applied the same way as insertTempSensorSet.
     */
    EnumParameter preampTempSensorSet;

    /**
     * Preamp sensor actually in use; selects the low-level history copied into
     * preampTemperatureSw.
     */
    EnumParameter preampTempSensorAct;

    /**
     * Preamp counterpart of lastInsertTempSensorAct.
     */
    private int  lastPreampTempSensorAct;

    /**
     * One-shot request set by resetDeltasAndSensorSubstitution; the next loop pass that runs the
     * switch logic restarts from the Set values and then clears it.
     */
    private boolean resetAutoSubstitution=false;

    /**
     * BSNL cool-phase sensor choice, whose only option is P_N2.
     */
    protected Cu5CoSensorParameter bsnlCoSensor;

    /**
     * BSNL warm-phase sensor choice, whose only option is T_LC_OUT.
     */
    protected Cu5CoSensorParameter bsnlCoSensorWarmup;

    // Mapping sensors to real values, input for safety system
    public  FloatHistory insertTemperatureReal;

    /**
     * History over the CU5_PREAMP_TEMPERATURE parameter, built in initialize and mapped as the
     * low-level T_PREAMP reading.
     */
    public  FloatHistory preampTemperatureReal;

    // mapping of used sensors to real value sensors used for tempering
    TreeMap<ControllerSensor, FloatHistory> lowLevelSubstitutionMap = new TreeMap<ControllerSensor, FloatHistory>();

    // mapping of sensors from higher level functions to used sensors;
    TreeMap<ControllerSensor, FloatHistory> highLevelSubstitutionMap = new TreeMap<ControllerSensor, FloatHistory>();

    // Mapping of insert temperature PIDs used temperature sensors to real value
    // sensors
    TreeMap<ControllerSensor, PIDSet> lowLevelInsertPidMap = new TreeMap<ControllerSensor, PIDSet>();

    /**
     * Warm-phase insert PID sets keyed by the sensors that insertTempSensorAct can hold; looked up
     * when the active insert sensor changes.
     */
    TreeMap<ControllerSensor, PIDSet> lowLevelInsertPidWarmupMap = new TreeMap<ControllerSensor, PIDSet>();

    // mapping of sensors from higher level functions to used sensor PIDs
    TreeMap<ControllerSensor, PIDSet> highLevelInsertPidMap = new TreeMap<ControllerSensor, PIDSet>();

    /**
     * Warm-phase insert PID sets handed to controllers; its T_INSERT entry is replaced whenever
     * the active insert sensor changes.
     */
    TreeMap<ControllerSensor, PIDSet> highLevelInsertPidWarmupMap = new TreeMap<ControllerSensor, PIDSet>();

    // Mapping of preamp temperature PIDs used temperature sensors to real value
    // sensors
    TreeMap<ControllerSensor, PIDSet> lowLevelPreampPidMap = new TreeMap<ControllerSensor, PIDSet>();

    /**
     * Warm-phase preamp PID sets keyed by active preamp sensor, the source for remapping
     * highLevelPreampPidWarmupMap.
     */
    TreeMap<ControllerSensor, PIDSet> lowLevelPreampPidWarmupMap = new TreeMap<ControllerSensor, PIDSet>();

    // mapping of sensors from higher level functions to used sensor PIDs
    TreeMap<ControllerSensor, PIDSet> highLevelPreampPidMap = new TreeMap<ControllerSensor, PIDSet>();

    /**
     * Warm-phase preamp PID sets handed to controllers; its T_PREAMP entry follows the active
     * preamp sensor.
     */
    TreeMap<ControllerSensor, PIDSet> highLevelPreampPidWarmupMap = new TreeMap<ControllerSensor, PIDSet>();

    // Mapping of BSNL PIDs
    TreeMap<ControllerSensor, PIDSet> highLevelBsnlPidMap = new TreeMap<ControllerSensor, PIDSet>();

    /**
     * Warm-phase BSNL PID sets; they are never remapped, so only T_LC_OUT is ever found here.
     */
    TreeMap<ControllerSensor, PIDSet> highLevelBsnlPidWarmupMap = new TreeMap<ControllerSensor, PIDSet>();

    /**
     * Temperature difference WCout and preamp temperature
     */
    public  FloatHistory preampWcOutDelta;

    public  FloatHistory preampWcOutWithDelta;

    /**
     * Last CC out minus coil temperature difference taken while both readings were valid; volatile
     * and read-only, restored to default by resetDeltasAndSensorSubstitution.
     */
    public  FloatHistory insertCcOutDelta;

    public  FloatHistory insertCcOutWithDelta;

    /**
     * When true, loop moves the insert from T_INSERT to T_CC_OUT_DELTA on its own once the coil
     * reading is not real while CC out is.
     */
    public BooleanHistory autoInsertSensorSubstitution;

    /**
     * When true, loop moves the preamp from T_PREAMP to T_WC_OUT_DELTA on its own once the preamp
     * reading is not real while WC out is.
     */
    public BooleanHistory autoPreampSensorSubstitution;

    /**
     * Coil sensor curve parameter fetched in initialize; determineInsertTempSensorCurve reads it
     * and may overwrite it.
     */
    private EnumParameter insertTCurve;

    /**
     * Stays false until checkDummyCrp has run; until then loop leaves the Act parameters
     * untouched, so the dummy CRP decision is made before any automatic switching.
     */
    private boolean dummyCrpWasSet = false;

    /**
     * Only creates parameters and registers each with config; the maps stay empty until initialize
     * runs.
     */
    public SensorSubstitution(Configuration config, Cu5Io cu5Io, Cu5Modules cu5Modules) {
        // Both references are kept for initialize and loop, which read fields of these objects.
        this.cu5Io      = cu5Io;
        this.cu5Modules = cu5Modules;

        // TE CO SENSOR
        // -------------
        TreeMap<Integer, String> istm = new TreeMap<Integer, String>();
        // Option maps go from sensor identifier value to the label shown for it; the range default
        // must be one of the keys.
        istm.put(Cu5Definitions.ControllerSensor.T_INSERT.value, "S1s: T NMR Coil");
        istm.put(Cu5Definitions.ControllerSensor.T_CC_IN.value, "S6: T CC in");
        istm.put(Cu5Definitions.ControllerSensor.T_CC_OUT.value, "S7: T CC out");
        istm.put(Cu5Definitions.ControllerSensor.T_CC_OUT_DELTA.value, "S7d: T CC out + Delta");

        // The COOL process value and this instance go to the sensor parameter, which later calls
        // back into getControllerPid or getControllerHistory.
        this.insertTeCoSensor = (Cu5CoSensorParameter) new Cu5CoSensorParameter("CU5_INSERT_TECO_SENSOR", // Name
                Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_SENSOR,// gui group
                IsDefaultSelected.NO, // default selected
                "Cold Controller Sensor", // Description
                new EnumParameterRange(Cu5Definitions.ControllerSensor.T_INSERT.value, istm),
                ParameterStorageClass.NON_VOLATILE, // Storage class
                ParameterAccessLevel.PAR_PROTECTED, // Access level
                ParameterLogType.EVENT_LOGGED, // LogLevel
                Cu5Definitions.ControllerProcess.COOL, // process value
                this).addto(config);

        // Extends the same option map, so the warm-phase parameter built next offers the four cool
        // options plus stage 2.
        istm.put(Cu5Definitions.ControllerSensor.T_STAGE2.value, "S3: T Stage 2");
        // Defaults to T_STAGE2, which is absent from the insert low-level PID map but present in
        // both high-level insert maps.
        this.insertTeCoSensorWarmup = (Cu5CoSensorParameter) new Cu5CoSensorParameter("CU5_INSERT_TECO_SENSOR_WARMUP", // Name
                Cu5GuiGroupDefinitions.TeCoInsert.CU5_INSERT_TECO_SENSOR_WARMUP,// gui group
                IsDefaultSelected.NO, // default selected
                "Warm Controller Sensor", // Description
                new EnumParameterRange(Cu5Definitions.ControllerSensor.T_STAGE2.value, istm),
                ParameterStorageClass.NON_VOLATILE, // Storage class
                ParameterAccessLevel.PAR_PROTECTED, // Access level
                ParameterLogType.EVENT_LOGGED, // LogLevel
                Cu5Definitions.ControllerProcess.WARM, // process value
                this).addto(config);

        // Preamp option list: the real preamp sensor, WC in, WC out and the derived WC out plus
        // delta.
        TreeMap<Integer, String> pstm = new TreeMap<Integer, String>();
        pstm.put(Cu5Definitions.ControllerSensor.T_PREAMP.value, "S5s: T Preamp");
        pstm.put(Cu5Definitions.ControllerSensor.T_WC_IN.value, "S8: T WC in");
        pstm.put(Cu5Definitions.ControllerSensor.T_WC_OUT.value, "S9: T WC out");
        pstm.put(Cu5Definitions.ControllerSensor.T_WC_OUT_DELTA.value, "S9d: T WC out + delta");

        // Cool preamp controller defaults to the real preamp sensor.
        this.preampTeCoSensor = (Cu5CoSensorParameter) new Cu5CoSensorParameter("CU5_PREAMP_TECO_SENSOR", // Name
                Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_SENSOR,// gui group
                IsDefaultSelected.NO, // default selected
                "Cold Controller Sensor", // Description
                new EnumParameterRange(Cu5Definitions.ControllerSensor.T_PREAMP.value, pstm),
                ParameterStorageClass.NON_VOLATILE, // Storage class
                ParameterAccessLevel.PAR_PROTECTED, // Access level
                ParameterLogType.EVENT_LOGGED, // LogLevel
                Cu5Definitions.ControllerProcess.COOL, // process value
                this).addto(config);

        // Adds stage 1 so the warm-phase preamp parameter below offers five choices.
        pstm.put(Cu5Definitions.ControllerSensor.T_STAGE1.value, "S2: T Stage 1");
        // Defaults to WC in rather than to the newly added stage 1.
        this.preampTeCoSensorWarmup = (Cu5CoSensorParameter) new Cu5CoSensorParameter("CU5_PREAMP_TECO_SENSOR_WARMUP", // Name
                Cu5GuiGroupDefinitions.TeCoPreamp.CU5_PREAMP_TECO_SENSOR_WARMUP,// gui
                                                                                 // group
                IsDefaultSelected.NO, // default selected
                "Warm Controller Sensor", // Description
                new EnumParameterRange(Cu5Definitions.ControllerSensor.T_WC_IN.value, pstm),
                ParameterStorageClass.NON_VOLATILE, // Storage class
                ParameterAccessLevel.PAR_PROTECTED, // Access level
                ParameterLogType.EVENT_LOGGED, // LogLevel
                Cu5Definitions.ControllerProcess.WARM, // process value
                this).addto(config);

        // P CO SENSOR
        // +++++++++++++
        TreeMap<Integer, String> bstm = new TreeMap<Integer, String>();
        // BSNL cool control has a single pressure option.
        bstm.put(Cu5Definitions.ControllerSensor.P_N2.value, "S17: P N2");

        // Because the range holds only P_N2, getControllerPid for BSNL in the cool phase can only
        // succeed for that sensor.
        this.bsnlCoSensor = (Cu5CoSensorParameter) new Cu5CoSensorParameter("CU5_BSNL_CO_SENSOR", // Name
                Cu5GuiGroupDefinitions.CoBsnl.CU5_BSNL_CO_SENSOR,// gui group
                IsDefaultSelected.NO, // default selected
                "Cold Controller Sensor", // Description
                new EnumParameterRange(Cu5Definitions.ControllerSensor.P_N2.value, bstm),
                ParameterStorageClass.NON_VOLATILE, // Storage class
                ParameterAccessLevel.PAR_PROTECTED, // Access level
                ParameterLogType.EVENT_LOGGED, // LogLevel
                Cu5Definitions.ControllerProcess.COOL, // process value
                this).addto(config);

        // A separate map is used because the warm BSNL option set does not include P_N2.
        TreeMap<Integer, String> bstmw = new TreeMap<Integer, String>();
        // The single warm-phase BSNL option.
        bstmw.put(Cu5Definitions.ControllerSensor.T_LC_OUT.value, "S19: T LC out");

        // Defaults to, and can only hold, T_LC_OUT.
        this.bsnlCoSensorWarmup = (Cu5CoSensorParameter) new Cu5CoSensorParameter("CU5_BSNL_CO_SENSOR_WARMUP", // Name
                Cu5GuiGroupDefinitions.CoBsnl.CU5_BSNL_CO_SENSOR_WARMUP,// gui
                                                                        // group
                IsDefaultSelected.NO, // default selected
                "Warm Controller Sensor", // Description
                new EnumParameterRange(Cu5Definitions.ControllerSensor.T_LC_OUT.value, bstmw),
                ParameterStorageClass.NON_VOLATILE, // Storage class
                ParameterAccessLevel.PAR_PROTECTED, // Access level
                ParameterLogType.EVENT_LOGGED, // LogLevel
                Cu5Definitions.ControllerProcess.WARM, // process value
                this).addto(config);

        // SENSOR SUBSTITUTION CONFIGURATION
        // INSERT
        // -------
        TreeMap<Integer, String> istmll = new TreeMap<Integer, String>();// lowLevel
        // Choices for the active and requested insert sensor: the coil, CC out, or CC out with
        // delta; CC in is not offered here.
        istmll.put(Cu5Definitions.ControllerSensor.T_INSERT.value, "S1: T NMR Coil");
        istmll.put(Cu5Definitions.ControllerSensor.T_CC_OUT.value, "S7: T CC out");
        istmll.put(Cu5Definitions.ControllerSensor.T_CC_OUT_DELTA.value, "S7d: T CC out + Delta");

        // Active insert sensor; loop overwrites it once switching is enabled, and checkDummyCrp
        // forces it to T_CC_OUT when a dummy CRP is present.
        this.insertTempSensorAct = (EnumParameter) new SimpleEnumParameter("CU5_INSERT_TEMP_SENSOR", // Name
                Cu5GuiGroupDefinitions.SensorSubstitution.CU5_INSERT_TEMP_SENSOR,// gui
                                                                                 // group
                IsDefaultSelected.NO, // default selected
                "S1s: NMR Coil Temp Sensor, Act", // Description
                new EnumParameterRange(Cu5Definitions.ControllerSensor.T_CC_OUT.value, istmll),
                ParameterStorageClass.NON_VOLATILE, // Storage class
                ParameterAccessLevel.PAR_PUBLIC, // Access level
                ParameterLogType.EVENT_LOGGED// LogLevel
        ).addto(config);

        // Requested insert sensor, defaulting to the coil sensor.
        this.insertTempSensorSet = (EnumParameter) new SimpleEnumParameter("CU5_INSERT_TEMP_SENSOR_SET", // Name
                Cu5GuiGroupDefinitions.SensorSubstitution.CU5_INSERT_TEMP_SENSOR_SET,// gui
                                                                                     // group
                IsDefaultSelected.NO, // default selected
                "S1s: NMR Coil Temp Sensor, Set", // Description
                new EnumParameterRange(Cu5Definitions.ControllerSensor.T_INSERT.value, istmll),
                ParameterStorageClass.NON_VOLATILE, // Storage class
                ParameterAccessLevel.PAR_PUBLIC, // Access level
                ParameterLogType.EVENT_LOGGED// LogLevel
        ).addto(config);

        // PREAMP
        // ----------
        TreeMap<Integer, String> pstmll = new TreeMap<Integer, String>();// lowLevel
        // Choices for the active and requested preamp sensor.
        pstmll.put(Cu5Definitions.ControllerSensor.T_PREAMP.value, "S5: T Preamp");
        pstmll.put(Cu5Definitions.ControllerSensor.T_WC_IN.value, "S8: T WC in");
        pstmll.put(Cu5Definitions.ControllerSensor.T_WC_OUT.value, "S9: T WC out");
        pstmll.put(Cu5Definitions.ControllerSensor.T_WC_OUT_DELTA.value, "S9d: T WC out + delta");

        // Active preamp sensor; range default T_WC_OUT_DELTA, forced to T_WC_OUT by checkDummyCrp
        // when a dummy CRP is present.
        this.preampTempSensorAct = (EnumParameter) new SimpleEnumParameter("CU5_PREAMP_TEMP_SENSOR", // Name
                Cu5GuiGroupDefinitions.SensorSubstitution.CU5_PREAMP_TEMP_SENSOR,// gui
                                                                                 // group
                IsDefaultSelected.NO, // default selected
                "S5s: Preamp Temp Sensor, Act", // Description
                new EnumParameterRange(Cu5Definitions.ControllerSensor.T_WC_OUT_DELTA.value, pstmll),
                ParameterStorageClass.NON_VOLATILE, // Storage class
                ParameterAccessLevel.PAR_PUBLIC, // Access level
                ParameterLogType.EVENT_LOGGED// LogLevel
        ).addto(config);

        // Requested preamp sensor, defaulting to the real preamp sensor.
        this.preampTempSensorSet = (EnumParameter) new SimpleEnumParameter("CU5_PREAMP_TEMP_SENSOR_SET", // Name
                Cu5GuiGroupDefinitions.SensorSubstitution.CU5_PREAMP_TEMP_SENSOR_SET,// gui
                                                                                     // group
                IsDefaultSelected.NO, // default selected
                "S5s: Preamp Temp Sensor, Set", // Description
                new EnumParameterRange(Cu5Definitions.ControllerSensor.T_PREAMP.value, pstmll),
                ParameterStorageClass.NON_VOLATILE, // Storage class
                ParameterAccessLevel.PAR_PUBLIC, // Access level
                ParameterLogType.EVENT_LOGGED// LogLevel
        ).addto(config);

        // Volatile and read-only; loop overwrites it with WC out minus preamp temperature whenever
        // both are valid now and one sample earlier, so it holds the last good difference after a
        // sensor drops out.
        this.preampWcOutDelta = new FloatHistory(new SensorValueFloatParameter("CU5_PREAMP_WC_OUT_DELTA", // Name
                                                 Cu5GuiGroupDefinitions.Configuration.CU5_PREAMP_WC_OUT_DELTA, // gui
                                                                                                               // group
                                                 IsDefaultSelected.NO, // default
                                                                       // selected
                                                 "Preamp WC out delta", //$NON-NLS-1$
                                                 new FloatParameterRange(1.5f, -1f, 5f, -1f, 5f), // Range
                                                 new FloatParameterResolution(0.1f, "5.1", "K"),
                                                 ParameterStorageClass.VOLATILE, // RAM
                                                                                 // only
                                                 ParameterAccessLevel.PAR_READ_ONLY, // Access
                                                                                     // level
                                                 ParameterLogType.NOT_LOGGED)// no
                                                                             // logging
                .addto(config));

        // Written every loop pass, including when inputs are not real, so it can carry NaN.
        this.preampWcOutWithDelta = new FloatHistory(new SensorValueFloatParameter("CU5_PREAMP_WC_OUT_WITH_DELTA", // Name
                                                     Cu5GuiGroupDefinitions.Sensors.CU5_PREAMP_WC_OUT_DWITH_ELTA, // gui
                                                                                                                   // group
                                                     IsDefaultSelected.NO, // default
                                                                           // selected
                                                     "Preamp WC out with delta", //$NON-NLS-1$
                                                     new FloatParameterRange(Float.NaN, 0f, 400f, 0f, 400f), // Range
                                                     new FloatParameterResolution(0.1f, "5.1", "K"),
                          ParameterStorageClass.VOLATILE, // RAM
                                                                                 // only
                                                     ParameterAccessLevel.PAR_READ_ONLY, // Access
                                                                                          // level
                                                     ParameterLogType.NOT_LOGGED)// no
                                                                                  // logging
                .addto(config));

        // Written by loop only while both CC out and coil readings are valid, otherwise left at
        // its last value.
        this.insertCcOutDelta = new FloatHistory(new SensorValueFloatParameter("CU5_INSERT_CC_OUT_DELTA", // Name
                Cu5GuiGroupDefinitions.Configuration.CU5_INSERT_CC_OUT_DELTA, // gui
                                                                              // group
                IsDefaultSelected.NO, // default selected
                "Insert CC out delta", //$NON-NLS-1$
                new FloatParameterRange(1.0f, -5f, 5f, -1f, 5f), // Range
                new FloatParameterResolution(0.1f, "5.1", "K"),
                ParameterStorageClass.VOLATILE, // RAM
                // only
                ParameterAccessLevel.PAR_READ_ONLY, // Access
                                                    // level
                ParameterLogType.NOT_LOGGED)// no
                                            // logging
                .addto(config));

        // Written unconditionally every loop pass from CC out and the stored delta.
        this.insertCcOutWithDelta = new FloatHistory(new SensorValueFloatParameter("CU5_INSERT_CC_OUT_WITH_DELTA", // Name
                                                     Cu5GuiGroupDefinitions.Sensors.CU5_INSERT_CC_OUT_WITH_DELTA, // gui
                                                                                                                   // group
                                                     IsDefaultSelected.NO, // default
                                                                           // selected
                                                     "Preamp CC out with delta", //$NON-NLS-1$
                                                     new FloatParameterRange(Float.NaN, 0f, 400f, 0f, 400f), // Range
                                                     new FloatParameterResolution(0.1f, "5.1", "K"),
                         ParameterStorageClass.VOLATILE, // RAM
                                                                                 // only
                                                     ParameterAccessLevel.PAR_READ_ONLY, // Access
                                                                                          // level
                                                     ParameterLogType.NOT_LOGGED)// no
                                                                                  // logging
                .addto(config));

        // Non-volatile, so the auto-substitution choice survives restarts; range default is
        // enabled.
        this.autoInsertSensorSubstitution = new BooleanHistory(new SimpleBooleanParameter("CU5_INSERT_TEMP_AUTO_SUBSTITUTION", // Name
                                                                                Cu5GuiGroupDefinitions.Configuration.CU5_INSERT_TEMP_AUTO_SUBSTITUTION,// guiGroup
                                                               IsDefaultSelected.NO, // guiRowSelected
                                                               "Auto insert sensor substitution", // title
                                                               new BooleanParameterRange(true, "enabled", "disabled"),
                                                               ParameterStorageClass.NON_VOLATILE, // StaticParameter
                                                               ParameterAccessLevel.PAR_PROTECTED, // AccessLevel
                                                               ParameterLogType.EVENT_LOGGED) // LogLevel
                .addto(config));

        // Same shape as the insert flag but gates only the preamp branch in loop.
        this.autoPreampSensorSubstitution = new BooleanHistory(new SimpleBooleanParameter("CU5_PREAMP_TEMP_AUTO_SUBSTITUTION", // Name
                                                                               Cu5GuiGroupDefinitions.Configuration.CU5_INSERT_TEMP_AUTO_SUBSTITUTION,// guiGroup
                                                               IsDefaultSelected.NO, // guiRowSelected
                                                               "Auto preamp sensor substitution", // title
                                                               new BooleanParameterRange(true, "enabled", "disabled"),
                                                               ParameterStorageClass.NON_VOLATILE, // StaticParameter
                                                               ParameterAccessLevel.PAR_PROTECTED, // AccessLevel
                                                               ParameterLogType.EVENT_LOGGED) // LogLevel
                .addto(config));

    }

    /**
     * Must be called after the constructor and after CU5_INSERT_TEMPERATURE,
     * CU5_PREAMP_TEMPERATURE and CU5_INSERT_T_CURVE exist in config; otherwise the casts or later
     * getValue calls fail.
     */
    public void initialize(Configuration config) {
        // initialize temperature monitoring
        insertTemperatureReal = new FloatHistory((FloatParameter) config.getParameter("CU5_INSERT_TEMPERATURE"));
        // Cast to FloatParameter throws ClassCastException if the named parameter has another
        // type.
        preampTemperatureReal = new FloatHistory((FloatParameter) config.getParameter("CU5_PREAMP_TEMPERATURE"));

        // fill all available sensors
        // ==========================
        // low level sensors to calculate mapping sets
        // --------------------------------------

        // --------------
        // TeCo sensors:
        // --------------
        lowLevelSubstitutionMap.put(ControllerSensor.T_CC_OUT, cu5Io.ccOutTemperature);
        // The low-level T_PREAMP and T_INSERT entries point at the real hardware readings, while
        // the high-level map points at the software outputs; that split is what lets substitution
        // stay invisible to controllers.
        lowLevelSubstitutionMap.put(ControllerSensor.T_PREAMP, preampTemperatureReal);
        lowLevelSubstitutionMap.put(ControllerSensor.T_INSERT, insertTemperatureReal);
        // Entries here are candidates for setSensorValue; any key missing from this map yields NaN
        // in the software temperature.
        lowLevelSubstitutionMap.put(ControllerSensor.T_CC_IN, cu5Io.ccInTemperature);
        lowLevelSubstitutionMap.put(ControllerSensor.T_LC_OUT, cu5Io.lcOutTemperature);
        // BSNL pressure is mapped too, even though only temperature substitution reads this map.
        lowLevelSubstitutionMap.put(ControllerSensor.P_N2, cu5Io.n2Pressure);

        // warmup
        lowLevelSubstitutionMap.put(ControllerSensor.T_WC_IN, cu5Io.wcInTemperature);
        lowLevelSubstitutionMap.put(ControllerSensor.T_WC_OUT, cu5Io.wcOutTemperature);
        lowLevelSubstitutionMap.put(ControllerSensor.T_BOTTOM, cu5Io.bottomTemperature);
        lowLevelSubstitutionMap.put(ControllerSensor.T_BSNL, cu5Io.bsnlTemperature);

        // further sensors
        lowLevelSubstitutionMap.put(ControllerSensor.T_STAGE1, cu5Io.stage1Temperature);
        lowLevelSubstitutionMap.put(ControllerSensor.T_STAGE2, cu5Io.stage2Temperature);
        lowLevelSubstitutionMap.put(ControllerSensor.T_SAMPLE, cu5Io.sampleTemperature);
        lowLevelSubstitutionMap.put(ControllerSensor.LEVEL_LN2, cu5Io.ln2LevelPercent);
        lowLevelSubstitutionMap.put(ControllerSensor.P_HE_RET, cu5Io.heReturnPressure);
        lowLevelSubstitutionMap.put(ControllerSensor.P_HE_SUP, cu5Io.heSupplyPressure);
        // The CRP vacuum history is also what loop checks before running the boundary checks.
        lowLevelSubstitutionMap.put(ControllerSensor.VAC_CRP, cu5Io.crpVacuum);
        lowLevelSubstitutionMap.put(ControllerSensor.VAC_CU, cu5Io.cuVacuum);

        // calculated values:
        lowLevelSubstitutionMap.put(ControllerSensor.T_WC_OUT_DELTA, preampWcOutWithDelta);
        // T_CC_OUT_DELTA resolves to insertCcOutWithDelta, filled in loop as CC out minus the
        // stored delta.
        lowLevelSubstitutionMap.put(ControllerSensor.T_CC_OUT_DELTA, insertCcOutWithDelta);

        // --------------------------------------------------------------------------------
        // map higher-level sensors to appropriate low-level sensors for each utility class
        // --------------------------------------------------------------------------------

        // INSERT TEMP controller uses
        lowLevelInsertPidMap.put(ControllerSensor.T_INSERT, cu5Modules.insertTeCoPidInsert);
        // CC out and CC out with delta share one PID set because both control on the CC out
        // measurement.
        lowLevelInsertPidMap.put(ControllerSensor.T_CC_OUT, cu5Modules.insertTeCoPidCCout);
        // Only T_INSERT, T_CC_OUT and T_CC_OUT_DELTA are needed here, matching the values
        // insertTempSensorAct can hold.
        lowLevelInsertPidMap.put(ControllerSensor.T_CC_OUT_DELTA, cu5Modules.insertTeCoPidCCout);

        // set sensor identification to sensors of cool phase
        highLevelInsertPidMap.put(ControllerSensor.T_INSERT, cu5Modules.insertTeCoPidInsert);
        // CC in and stage 2 have their own PID sets for controllers that pick those sensors
        // directly.
        highLevelInsertPidMap.put(ControllerSensor.T_CC_IN, cu5Modules.insertTeCoPidCCin);
        highLevelInsertPidMap.put(ControllerSensor.T_CC_OUT, cu5Modules.insertTeCoPidCCout);
        // Stage 2 is listed because the warm-phase insert option list offers it.
        highLevelInsertPidMap.put(ControllerSensor.T_STAGE2, cu5Modules.insertTeCoPidStage2);
        // Delta maps to the CC out PID set in the high-level map too.
        highLevelInsertPidMap.put(ControllerSensor.T_CC_OUT_DELTA, cu5Modules.insertTeCoPidCCout);

        // Warm low-level insert map mirrors the high-level warm map but is never modified, so it
        // remains the source for remaps.
        lowLevelInsertPidWarmupMap.put(ControllerSensor.T_INSERT, cu5Modules.insertTeCoPidInsertWarmup);
        // These extra keys are never looked up during remap because insertTempSensorAct cannot
        // hold them.
        lowLevelInsertPidWarmupMap.put(ControllerSensor.T_CC_IN, cu5Modules.insertTeCoPidCCinWarmup);
        // CC out warm PID set, reached after remap when the active insert sensor is CC out.
        lowLevelInsertPidWarmupMap.put(ControllerSensor.T_CC_OUT, cu5Modules.insertTeCoPidCCoutWarmup);
        // Stage 2 warm PID set for completeness of the warm lookups.
        lowLevelInsertPidWarmupMap.put(ControllerSensor.T_STAGE2, cu5Modules.insertTeCoPidStage2Warmup);
        // Delta again reuses the CC out warm PID set.
        lowLevelInsertPidWarmupMap.put(ControllerSensor.T_CC_OUT_DELTA, cu5Modules.insertTeCoPidCCoutWarmup);

        // set sensor identification to sensors of warmup phase
        highLevelInsertPidWarmupMap.put(ControllerSensor.T_INSERT, cu5Modules.insertTeCoPidInsertWarmup);
        // High-level warm insert map starts identical to the low-level one; only the T_INSERT
        // entry changes later.
        highLevelInsertPidWarmupMap.put(ControllerSensor.T_CC_IN, cu5Modules.insertTeCoPidCCinWarmup);
        // CC out warm PID set for controllers that choose CC out directly.
        highLevelInsertPidWarmupMap.put(ControllerSensor.T_CC_OUT, cu5Modules.insertTeCoPidCCoutWarmup);
        // Stage 2 warm PID set, matching the warm option default T_STAGE2.
        highLevelInsertPidWarmupMap.put(ControllerSensor.T_STAGE2, cu5Modules.insertTeCoPidStage2Warmup);
        // Delta uses the CC out warm PID set.
        highLevelInsertPidWarmupMap.put(ControllerSensor.T_CC_OUT_DELTA, cu5Modules.insertTeCoPidCCoutWarmup);

        // PREAMP TEMP controller uses
        lowLevelPreampPidMap.put(ControllerSensor.T_PREAMP, cu5Modules.preampTeCoPidPreamp);
        // Preamp low-level maps include WC in and stage 1, although preampTempSensorAct offers
        // only preamp, WC in, WC out and the delta.
        lowLevelPreampPidMap.put(ControllerSensor.T_WC_IN, cu5Modules.preampTeCoPidWCin);
        // WC out and WC out with delta share one preamp PID set.
        lowLevelPreampPidMap.put(ControllerSensor.T_WC_OUT, cu5Modules.preampTeCoPidWCout);
        // Stage 1 is present but is not among the values preampTempSensorAct can hold.
        lowLevelPreampPidMap.put(ControllerSensor.T_STAGE1, cu5Modules.preampTeCoPidStage1);
        // Delta reuses the WC out PID set.
        lowLevelPreampPidMap.put(ControllerSensor.T_WC_OUT_DELTA, cu5Modules.preampTeCoPidWCout);

        // set sensor identification to sensors of preamp controller for cold phase
        highLevelPreampPidMap.put(ControllerSensor.T_PREAMP, cu5Modules.preampTeCoPidPreamp);
        // High-level cool preamp map starts as a copy of the low-level one; T_PREAMP is replaced
        // on remap.
        highLevelPreampPidMap.put(ControllerSensor.T_WC_IN, cu5Modules.preampTeCoPidWCin);
        // WC out cool PID set for direct WC out control.
        highLevelPreampPidMap.put(ControllerSensor.T_WC_OUT, cu5Modules.preampTeCoPidWCout);
        // Stage 1 cool PID set.
        highLevelPreampPidMap.put(ControllerSensor.T_STAGE1, cu5Modules.preampTeCoPidStage1);
        // Delta reuses the WC out cool PID set.
        highLevelPreampPidMap.put(ControllerSensor.T_WC_OUT_DELTA, cu5Modules.preampTeCoPidWCout);

        // PREAMP TEMP controller uses for warmup
        lowLevelPreampPidWarmupMap.put(ControllerSensor.T_PREAMP, cu5Modules.preampTeCoPidPreampWarmup);
        // Warm-phase preamp PID sets indexed by active preamp sensor.
        lowLevelPreampPidWarmupMap.put(ControllerSensor.T_WC_IN, cu5Modules.preampTeCoPidWCinWarmup);
        // WC out warm PID set.
        lowLevelPreampPidWarmupMap.put(ControllerSensor.T_WC_OUT, cu5Modules.preampTeCoPidWCoutWarmup);
        // Stage 1 warm PID set, matching the stage 1 entry added to the warm preamp options.
        lowLevelPreampPidWarmupMap.put(ControllerSensor.T_STAGE1, cu5Modules.preampTeCoPidStage1Warmup);
        // Delta reuses the WC out warm PID set.
        lowLevelPreampPidWarmupMap.put(ControllerSensor.T_WC_OUT_DELTA, cu5Modules.preampTeCoPidWCoutWarmup);

        // set sensor identification to sensors of preamp controller for warmup
        // phase
        highLevelPreampPidWarmupMap.put(ControllerSensor.T_PREAMP, cu5Modules.preampTeCoPidPreampWarmup);
        // High-level warm preamp map; T_PREAMP follows the active preamp sensor after remap.
        highLevelPreampPidWarmupMap.put(ControllerSensor.T_WC_IN, cu5Modules.preampTeCoPidWCinWarmup);
        // WC out warm PID set.
        highLevelPreampPidWarmupMap.put(ControllerSensor.T_WC_OUT, cu5Modules.preampTeCoPidWCoutWarmup);
        // Stage 1 warm PID set.
        highLevelPreampPidWarmupMap.put(ControllerSensor.T_STAGE1, cu5Modules.preampTeCoPidStage1Warmup);
        // Delta reuses the WC out warm PID set.
        highLevelPreampPidWarmupMap.put(ControllerSensor.T_WC_OUT_DELTA, cu5Modules.preampTeCoPidWCoutWarmup);

        // --------------
        // BSNL sensors:
        // --------------
        highLevelBsnlPidMap.put(ControllerSensor.P_N2, cu5Modules.bsnlCoPidPN2);

        // BSNL warm phase has only the LC out PID set, matching its single warm option.
        highLevelBsnlPidWarmupMap.put(ControllerSensor.T_LC_OUT, cu5Modules.bsnlCoPidLCOut);

        // fill all high level sensors
        highLevelSubstitutionMap.put(ControllerSensor.T_CC_OUT, cu5Io.ccOutTemperature);
        // T_PREAMP and T_INSERT resolve to the software temperatures that loop fills from the
        // active sensor, so controllers asking for these sensors get the substituted value.
        highLevelSubstitutionMap.put(ControllerSensor.T_PREAMP, cu5Modules.preampTemperatureSw);
        highLevelSubstitutionMap.put(ControllerSensor.T_INSERT, cu5Modules.insertTemperatureSw);
        // Remaining high-level entries resolve to the same histories as the low-level map, so
        // asking for them gives the raw reading.
        highLevelSubstitutionMap.put(ControllerSensor.T_CC_IN, cu5Io.ccInTemperature);
        // LC out history, also the warm BSNL control sensor.
        highLevelSubstitutionMap.put(ControllerSensor.T_LC_OUT, cu5Io.lcOutTemperature);
        // N2 pressure history, also the cool BSNL control sensor.
        highLevelSubstitutionMap.put(ControllerSensor.P_N2, cu5Io.n2Pressure);

        // warmup
        highLevelSubstitutionMap.put(ControllerSensor.T_WC_IN, cu5Io.wcInTemperature);
        // WC out raw history, distinct from the derived delta history.
        highLevelSubstitutionMap.put(ControllerSensor.T_WC_OUT, cu5Io.wcOutTemperature);
        // Bottom temperature is mapped even though getControllerPid returns no PID set for BOTTOM.
        highLevelSubstitutionMap.put(ControllerSensor.T_BOTTOM, cu5Io.bottomTemperature);
        highLevelSubstitutionMap.put(ControllerSensor.T_BSNL, cu5Io.bsnlTemperature);

        // further sensors
        highLevelSubstitutionMap.put(ControllerSensor.T_STAGE1, cu5Io.stage1Temperature);
        // Stage 2 history for warm-phase insert control.
        highLevelSubstitutionMap.put(ControllerSensor.T_STAGE2, cu5Io.stage2Temperature);
        // Sample temperature history, passed through unchanged.
        highLevelSubstitutionMap.put(ControllerSensor.T_SAMPLE, cu5Io.sampleTemperature);
        highLevelSubstitutionMap.put(ControllerSensor.LEVEL_LN2, cu5Io.ln2LevelPercent);
        highLevelSubstitutionMap.put(ControllerSensor.P_HE_RET, cu5Io.heReturnPressure);
        highLevelSubstitutionMap.put(ControllerSensor.P_HE_SUP, cu5Io.heSupplyPressure);
        // CRP vacuum history, passed through unchanged.
        highLevelSubstitutionMap.put(ControllerSensor.VAC_CRP, cu5Io.crpVacuum);
        highLevelSubstitutionMap.put(ControllerSensor.VAC_CU, cu5Io.cuVacuum);

        // calculated values
        highLevelSubstitutionMap.put(ControllerSensor.T_WC_OUT_DELTA, preampWcOutWithDelta);
        // Derived histories are exposed to controllers under their own identifiers as well.
        highLevelSubstitutionMap.put(ControllerSensor.T_CC_OUT_DELTA, insertCcOutWithDelta);

        // actual sensors initialization
        lastInsertTempSensorAct = ControllerSensor.T_INSERT.value;
        // The starting values match the T_INSERT and T_PREAMP entries of the high-level PID maps,
        // so the first loop pass remaps whenever the Act parameters hold anything else, such as
        // their T_CC_OUT and T_WC_OUT_DELTA range defaults.
        lastPreampTempSensorAct = ControllerSensor.T_PREAMP.value;

        // temperature curve (configuration)
        insertTCurve = (EnumParameter) config.getParameter("CU5_INSERT_T_CURVE");
    }

    public void loop() {

        // Check for boundaries on getRealPreampTempHist() and getRealInsertTempHist()
        // only if the CRP vacuum reading is valid
        if (BUtil.isReal(cu5Io.crpVacuum.getValue())) {
            // Both the enable flag and a boundary hit are needed; raiseOnlyEvery limits how often
            // the same error is raised.
            if (cu5Modules.insertTemperatureRealErrorEnable.getValue()
                    && SensorBoundaryCheck.checkSensor(cu5Io.getRealInsertTempHist(), ResultingAction.NoEffect, true)) {
                // Insert temperature boundary error, rate-limited by raiseOnlyEvery.
                Cu5Err.Safety_E_INSERT_TEMPERATURE_Boundary.raiseOnlyEvery(3600);
            }

            // Same check for the real preamp temperature with its own enable flag.
            if (cu5Modules.preampTemperatureRealErrorEnable.getValue()
                    && SensorBoundaryCheck.checkSensor(cu5Io.getRealPreampTempHist(), ResultingAction.NoEffect, true)) {
                // Preamp temperature boundary error, rate-limited by raiseOnlyEvery.
                Cu5Err.Safety_E_PREAMP_TEMPERATURE_Boundary.raiseOnlyEvery(3600);
            }
        }

        // ----------------------------------------------------------------------------
        // Calculate temperature delta between WC out and preamp to maintain the delta
        // between these two during warmup and cooldown.
        // Attention: this needs to be done only if both temperature sensors are
        // represented by valid numbers
        // ----------------------------------------------------------------------------
        float preampTemp = cu5Io.getRealPreampTempHist().getValue();
        // Read from the parameter rather than the history, then used below both for the delta and
        // for the preamp outage check.
        float wcOutTemp = cu5Io.wcOutTemperature.getParameter().getValue();
        // A nonempty history and real current and previous samples of both readings are all
        // required, so the delta stays frozen at its last good value as soon as either sensor
        // reads not real.
        if ((cu5Io.getRealPreampTempHist().getHistorySize() > 0) && BUtil.isReal(preampTemp) && BUtil.isReal(wcOutTemp)
                && BUtil.isReal(cu5Io.getRealPreampTempHist().getValue(-1)) && BUtil.isReal(cu5Io.wcOutTemperature.getValue(-1))) {
            // Example: WC out 80 K and preamp 77 K give a delta of 3 K.
            float wcOutDelta = wcOutTemp - preampTemp;
            preampWcOutDelta.getParameter().setValue(wcOutDelta);
        }
        float wcoutWithDelta = cu5Io.wcOutTemperature.getValue() - preampWcOutDelta.getValue();
        // now limit further between WcIn and WcOut - but only if available
        if (BUtil.isReal(cu5Io.wcInTemperature.getValue())) {
            // check which is the NOT inverted value and use min/max with that.
            if (cu5Io.wcInTemperature.getValue() < cu5Io.wcOutTemperature.getValue()) {
                // not inverted
                wcoutWithDelta = Math.max(cu5Io.wcInTemperature.getValue(), Math.min(cu5Io.wcOutTemperature.getValue(), wcoutWithDelta));
            } else {
                // IS inverted
                wcoutWithDelta = Math.min(cu5Io.wcInTemperature.getValue(), Math.max(cu5Io.wcOutTemperature.getValue(), wcoutWithDelta));
            }
        }

        preampWcOutWithDelta.setValue(wcoutWithDelta);

        // ----------------------------------------------------------------------------
        // Calculate temperature delta between CCOut and NMR coil to maintain the
        // delta between these two during warmup.
        // Attention: this needs to be done only if both temperature sensors are
        // represented by valid numbers
        // ----------------------------------------------------------------------------
        float insertTemp = cu5Io.getRealInsertTempHist().getValue();
        // Read from the history, unlike WC out above; both values also drive the insert outage
        // check.
        float ccOutTemp = cu5Io.ccOutTemperature.getValue();
        // Same freezing rule as the WC out delta: the CC out difference only updates while both
        // readings are real now and one sample earlier.
        if ((cu5Io.getRealInsertTempHist().getHistorySize() > 0) && BUtil.isReal(insertTemp) && BUtil.isReal(ccOutTemp)
                && BUtil.isReal(cu5Io.getRealInsertTempHist().getValue(-1)) && BUtil.isReal(cu5Io.ccOutTemperature.getValue(-1))) {
            float ccOutDelta = ccOutTemp - insertTemp;
            insertCcOutDelta.getParameter().setValue(ccOutDelta);
        }
        insertCcOutWithDelta.setValue(cu5Io.ccOutTemperature.getValue() - insertCcOutDelta.getValue());

        // evaluate if sensors have to be switched
        if (dummyCrpWasSet && !cu5Modules.dummyCrp.getValue()) {
            // Starting from the current active value makes an automatic switch sticky: once at
            // T_CC_OUT_DELTA it stays there until a reset or until auto mode is turned off.
            int insertTempSensor = insertTempSensorAct.getValue();
            if (autoInsertSensorSubstitution.getValue()) {
                // With a type C thermocouple the coil sensor is replaced by CC out regardless of
                // the request or of the reading.
                if (Cu5Definitions.TCType.getTCType(cu5Modules.tcType.getValue()) == Cu5Definitions.TCType.TYPE_C) {
                    insertTempSensor = Cu5Definitions.ControllerSensor.T_CC_OUT.value;// insert-temperature
                                                                                      // is
                                                                                      // simulated
                                                                                      // by
                                                                                      // CCout
                                                                                      // sensor
                } else {
                    // After a reset the request replaces the sticky active value for this one
                    // pass.
                    if (resetAutoSubstitution) {
                        insertTempSensor = insertTempSensorSet.getValue();
                    }

                    if ((insertTempSensor != Cu5Definitions.ControllerSensor.T_INSERT.value)
                            && (insertTempSensor != Cu5Definitions.ControllerSensor.T_CC_OUT_DELTA.value)) {
                        insertTempSensor = Cu5Definitions.ControllerSensor.T_INSERT.value;
                    }

                    // check if CCout is valid and insert is NOT
                    if ((insertTempSensor == Cu5Definitions.ControllerSensor.T_INSERT.value) && BUtil.isUnReal(insertTemp) && BUtil.isReal(ccOutTemp)) {
                        // Printed on every pass that performs the switch.
                        BUtil.println("NMR Coil temperature sensor outage. Using CCout temperature with fixed delta "
                                + "instead.");
                        insertTempSensor = Cu5Definitions.ControllerSensor.T_CC_OUT_DELTA.value;
                    }
                }
            } else {
                // Manual mode still swaps a coil request for CC out with a type C thermocouple;
                // any other request is used as is.
                if ((Cu5Definitions.TCType.getTCType(cu5Modules.tcType.getValue()) == Cu5Definitions.TCType.TYPE_C)
                        && (insertTempSensorSet.getValue() == Cu5Definitions.ControllerSensor.T_INSERT.value)) {
                    insertTempSensor = Cu5Definitions.ControllerSensor.T_CC_OUT.value;// insert-temperature
                                                                                      // is
                                                                                      // simulated
                                                                                      // by
                                                                                      // CCout
                                                                                      // sensor
                } else {
                    // Manual mode follows the request directly, including T_CC_OUT.
                    insertTempSensor = insertTempSensorSet.getValue();
                }
            }

            // Written on every enabled pass; the change check below decides whether anything
            // downstream is updated.
            insertTempSensorAct.setValue(insertTempSensor);

            // Preamp selection follows the insert logic minus the thermocouple case.
            int preampTempSensor = preampTempSensorAct.getValue();
            if (autoPreampSensorSubstitution.getValue()) {
                // Reset starts the preamp choice from the request once.
                if (resetAutoSubstitution) {
                    preampTempSensor = preampTempSensorSet.getValue();
                }

                // WC in or WC out are brought back to the real preamp sensor in auto mode.
                if ((preampTempSensor != Cu5Definitions.ControllerSensor.T_PREAMP.value)
                        && (preampTempSensor != Cu5Definitions.ControllerSensor.T_WC_OUT_DELTA.value)) {
                    preampTempSensor = Cu5Definitions.ControllerSensor.T_PREAMP.value;
                }

                // check if WCout is valid and preamp is NOT
                if ((preampTempSensor == Cu5Definitions.ControllerSensor.T_PREAMP.value) && BUtil.isUnReal(preampTemp) && BUtil.isReal(wcOutTemp)) {
                    BUtil.println("Preamp temperature sensor outage. Using WCout temperature with fixed delta "
                            + "instead.");
                    preampTempSensor = Cu5Definitions.ControllerSensor.T_WC_OUT_DELTA.value;
                }
            } else {
                // Manual mode uses the request as is.
                preampTempSensor = preampTempSensorSet.getValue();
            }

            // Written on every enabled pass.
            preampTempSensorAct.setValue(preampTempSensor);

            // reset auto substitution has to be reset AFTER the check
            resetAutoSubstitution = false;
        }

        // determine used sensor to be used by TeCo
        // ----------------------------------------
        ControllerSensor insertSensor = ControllerSensor.getControllerSensor(insertTempSensorAct.getValue());
        // Copies the selected low-level reading into the software insert temperature every pass,
        // whether or not switching is enabled.
        setSensorValue(cu5Modules.insertTemperatureSw, insertSensor);
        ControllerSensor preampSensor = ControllerSensor.getControllerSensor(preampTempSensorAct.getValue());
        // Same copy for the software preamp temperature.
        setSensorValue(cu5Modules.preampTemperatureSw, preampSensor);

        // update objects with actual sensor if necessary
        // ----------------------------------------------
        //controller
        if (insertTempSensorAct.getValue() != lastInsertTempSensorAct) {
            // update insert temperature PID set
            highLevelInsertPidMap.put(ControllerSensor.T_INSERT, lowLevelInsertPidMap.get(insertSensor));
            // Redirects warm-phase T_INSERT lookups to the PID set for the newly active sensor;
            // for T_CC_OUT or T_CC_OUT_DELTA that is the CC out warm set.
            highLevelInsertPidWarmupMap.put(ControllerSensor.T_INSERT, lowLevelInsertPidWarmupMap.get(insertSensor));

            // update insert sensor readings
            insertTeCoSensor.updateRelatedObjects();
            // Both the cool and the warm sensor parameters are refreshed so they pick up the new
            // PID set.
            insertTeCoSensorWarmup.updateRelatedObjects();

            // Recorded only after the maps and related objects are updated, so a change is acted
            // on exactly once.
            lastInsertTempSensorAct = insertTempSensorAct.getValue();
        }

        //controller
        if (preampTempSensorAct.getValue() != lastPreampTempSensorAct) {
            // update preamp temperature PID set
            highLevelPreampPidMap.put(ControllerSensor.T_PREAMP, lowLevelPreampPidMap.get(preampSensor));
            // Redirects warm-phase T_PREAMP lookups, for example to the WC out warm set when the
            // active sensor is T_WC_OUT_DELTA.
            highLevelPreampPidWarmupMap.put(ControllerSensor.T_PREAMP, lowLevelPreampPidWarmupMap.get(preampSensor));

            // update preamp sensor readings
            preampTeCoSensor.updateRelatedObjects();
            // Refreshes both the cool and the warm preamp sensor parameters.
            preampTeCoSensorWarmup.updateRelatedObjects();

            // Recorded last so the next pass sees no change until the active sensor moves again.
            lastPreampTempSensorAct = preampTempSensorAct.getValue();
        }
    }

    /**
     * Writes NaN when usedSensor has no low-level entry, since the resulting null access lands in
     * the catch block; the stack trace is printed before the fallback.
     */
    private void setSensorValue(FloatHistory sensor, Cu5Definitions.ControllerSensor usedSensor) {
        try {
            // usedSensor comes from getControllerSensor, so the identifier stored in the Act
            // parameter must have a matching low-level entry for a real value.
            FloatHistory lowLevelSensor = lowLevelSubstitutionMap.get(usedSensor);

            // update link
            sensor.setValue(lowLevelSensor.getValue());

        } catch (Exception e) // for example null pointer
        {
            // debug
            e.printStackTrace();
            // NaN marks the software temperature as not real, which downstream isReal checks can
            // detect.
            sensor.setValue(Float.NaN);
        }
    }

    /**
     * Get controller history for use by controller functions.
     *
     * @param sensor
     *            controller sensor
     *
     * @return history object
     */
    public FloatHistory getControllerHistory(Cu5Definitions.ControllerSensor sensor) {
        // Returns null for sensors without a high-level entry; for T_INSERT and T_PREAMP it
        // returns the software temperatures that loop fills.
        return highLevelSubstitutionMap.get(sensor);
    }

    /**
     * Picks the cool or warm high-level map for the controller type and looks up the sensor; a
     * null result is logged and returned to the caller.
     */
    public PIDSet getControllerPid(ControllerType controllerType, Cu5Definitions.ControllerProcess cw,
                                   Cu5Definitions.ControllerSensor sensor) {
        // Both maps stay null for types without PID maps, which forces the null result below.
        Map<ControllerSensor, PIDSet> warmMap = null;
        Map<ControllerSensor, PIDSet> coolMap = null;

        // BOTTOM and unknown types leave the maps null.
        switch (controllerType) {
            case INSERT:
                coolMap = highLevelInsertPidMap;
                warmMap = highLevelInsertPidWarmupMap;
                break;
            case PREAMP:
                coolMap = highLevelPreampPidMap;
                warmMap = highLevelPreampPidWarmupMap;
                break;
            // BOTTOM has no PID maps here, so every lookup for it returns null.
            case BOTTOM:
                break;
            case BSNL:
                coolMap = highLevelBsnlPidMap;
                warmMap = highLevelBsnlPidWarmupMap;
                break;
            // The default branch only logs and falls through to the null handling.
            default:
                BUtil.println("SensorSubstitution.getControllerPid(): unknown type " + controllerType);
        }

        PIDSet pidSet = null;
        // A process other than COOL or WARM also gives null.
        if ((cw == Cu5Definitions.ControllerProcess.COOL) && (coolMap != null)) {
            // For INSERT with T_INSERT this returns the set chosen at the last remap, for example
            // the CC out set during an outage.
            pidSet = coolMap.get(sensor);
        } else if ((cw == Cu5Definitions.ControllerProcess.WARM) && (warmMap != null)) {
            // Warm-phase lookups use the warm maps remapped in the same way.
            pidSet = warmMap.get(sensor);
        }
        // Logs which combination failed, for example BSNL with T_LC_OUT in the cool phase.
        if (pidSet == null) {
            BUtil.println("SensorSubstitution.getControllerPid(): sensor not found for process " + cw + ", sensor " + sensor
                          + " and controller type " + controllerType);
        }
        // Callers must handle a null PID set.
        return pidSet;
    }

    /**
     * Restores both deltas to their defaults and asks the next enabled loop pass to restart sensor
     * selection from the Set values.
     */
    public void resetDeltasAndSensorSubstitution() {
        insertCcOutDelta.getParameter().resetToDefault();
        preampWcOutDelta.getParameter().resetToDefault();
        // Takes effect only on a loop pass where switching runs, that is after checkDummyCrp and
        // without a dummy CRP.
        resetAutoSubstitution = true;
    }

    /**
     * Decides whether a dummy CRP is present, forces the CC out and WC out sensors if so, and then
     * enables sensor switching in loop by setting dummyCrpWasSet.
     */
    public void checkDummyCrp() {

        // Without a BSNL system the dummy CRP flag is always cleared.
        if (cu5Modules.bsnlSystem.getValue()) {
            // Automatic detection runs only when the overwrite setting is AUTO_DETECTED; the other
            // two settings force the flag.
            if (cu5Modules.overWriteDummyCrp.getValue() == Cu5Definitions.OverwriteDummyCrp.AUTO_DETECTED.value) {
                // is preamp disconnected?
                if (BUtil.isUnReal(cu5Io.getRealPreampTempHist().getValue())) {
                    // no preamp temperature available: check voltage of the NMR insert
                    // to decide whether a dummy CRP is connected
                    String logString = "Dummy CRP detection: NMR insert voltage: " + cu5Io.insertVoltage.getValue() + ". ";
                    // Both bounds are exclusive: a reading of 0.33 marks a dummy CRP, while 0.3 or
                    // 0.37 does not.
                    if ((cu5Io.insertVoltage.getValue() > 0.3f) && (cu5Io.insertVoltage.getValue() < 0.37f)) {
                        BUtil.println(logString + "Dummy CRP detected"); //$NON-NLS-1$
                        // Set only when the preamp temperature is not real and the insert voltage
                        // falls inside the window.
                        cu5Modules.dummyCrp.setValue(true);
                    } else {
                        BUtil.println(logString + "No dummy CRP detected"); //$NON-NLS-1$
                        cu5Modules.dummyCrp.setValue(false);
                    }
                } else {
                    // valid preamp temperature, so no dummy CRP is connected
                    BUtil.println("Preamplifier temperature is " + cu5Io.getRealPreampTempHist().getValue()
                                  + "K, no Dummy CRP connected");
                    // A real preamp temperature alone rules out a dummy CRP.
                    cu5Modules.dummyCrp.setValue(false);
                }
            } else if (cu5Modules.overWriteDummyCrp.getValue() == Cu5Definitions.OverwriteDummyCrp.OVERWRITE_TRUE.value) {

                // Manual overwrite to true skips any detection.
                BUtil.println("Dummy CRP manually set to true");
                cu5Modules.dummyCrp.setValue(true);
            } else // False
            {
                // Any value other than AUTO_DETECTED or OVERWRITE_TRUE clears the flag.
                BUtil.println("Dummy CRP manually set to false");
                cu5Modules.dummyCrp.setValue(false);
            }
        } else {
            // Always false if no BSNL system is installed
            BUtil.println("No BSNL system, no dummy CRP");
            // Ensures loop's substitution logic is not suppressed on systems without BSNL.
            cu5Modules.dummyCrp.setValue(false);
        }

        // with a dummy CRP use CCout and WCout sensors and turn off the emergency gas system
        if (cu5Modules.dummyCrp.getValue()) {

            // Written only when different, so an unchanged value is not set again.
            if (insertTempSensorAct.getValue() != Cu5Definitions.ControllerSensor.T_CC_OUT.value) {
                insertTempSensorAct.setValue(Cu5Definitions.ControllerSensor.T_CC_OUT.value);
            }
            if (preampTempSensorAct.getValue() != Cu5Definitions.ControllerSensor.T_WC_OUT.value) {
                preampTempSensorAct.setValue(Cu5Definitions.ControllerSensor.T_WC_OUT.value);
            }

            // Turned off only on the dummy CRP path; nothing here turns it back on.
            cu5Modules.emergencyGasSystem.emergencyGasSystemOff();
        }

        // Set on every call, even when no dummy CRP is found, which unlocks the switching branch
        // in loop.
        dummyCrpWasSet = true;

    } // checkDummyCrp()

    /**
     * Determine the sensor curve to use for NMR coil sensor (if enabled).
     */
    public void determineInsertTempSensorCurve() {
        // Automatic curve selection is skipped when the curve is taken from PICS and also when a
        // dummy CRP is present.
        if (insertTCurve.getValue() != Cu5PublicDefinitions.SensorCurve.FROM_PICS.value) {
            // T curve from PICS not set
            if (!cu5Modules.dummyCrp.getValue()) {
                // Uses the real coil reading, not the substituted software temperature.
                float insertTemp = insertTemperatureReal.getValue();
                float ccinTemp = cu5Io.ccInTemperature.getValue();
                float stage2Temp = cu5Io.stage2Temperature.getValue();
                // Starting from the current curve means no change is written unless one of the two
                // rules below fires.
                SensorCurve actTempCurve = SensorCurve.getSensorCurve(insertTCurve.getValue());
                SensorCurve newTempCurve = actTempCurve;
                // All three readings must be real and above 273 K.
                if (BUtil.isReal(insertTemp) && (insertTemp > 273.0f) && BUtil.isReal(ccinTemp) && (ccinTemp > 273.0f) && BUtil.isReal(stage2Temp)
                        && (stage2Temp > 273.0f)) {
                    // T curve can only be automatically determined if CC IN and stage 2 temperatures
                    // are approx. identical and the NMR coil temperature differs from the CC IN
                    // temperature by more than 10K
                    if (Math.abs(ccinTemp - stage2Temp) < 5.0f) {
                        // Example: CC in 295 K, stage 2 293 K (within 5 K), coil 280 K gives 295 >
                        // 290, so SI_410; coil 310 K gives 310 > 305, so DT_470; coil 290 K keeps
                        // the current curve.
                        if (ccinTemp > (insertTemp + 10.0f)) {
                            // NMR coil reads too low: use SI410 curve
                            newTempCurve = SensorCurve.SI_410;
                        } else if (insertTemp > (ccinTemp + 10.0f)) {
                            // NMR coil reads too high: use DT470 curve
                            newTempCurve = SensorCurve.DT_470;
                        }
                        // Compared against the stored curve so the parameter is written and logged
                        // only on a real change.
                        if (newTempCurve != SensorCurve.getSensorCurve(insertTCurve.getValue())) {
                            // Stores the curve identifier value back into the configuration
                            // parameter.
                            insertTCurve.setValue(newTempCurve.value);
                            BUtil.println("SensorSubstitution.determineInsertTempSensorCurve(): NMR Coil temp curve changed to " + newTempCurve);
                        }
                    }
                }
            }
        }
    }

}

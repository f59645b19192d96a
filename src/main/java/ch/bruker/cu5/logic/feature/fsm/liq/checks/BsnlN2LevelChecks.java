/*
 * Supervises the liquid-nitrogen level for the BSNL feature. The constructor registers tunable
 * limits and timeouts in the configuration. initialize() later reads some of these back by name,
 * so the constructor must run first. It builds one CheckError per condition, each pairing a check
 * with an action and a timeout. The connection, sensor and level errors go, in that order, into a
 * CheckDependentError that getChecks(BsnlEnabledState) hands out. loop() adds the zero boil-off
 * degradation error to the level set on entering that state and removes it on leaving.
 */
package ch.bruker.cu5.logic.feature.fsm.liq.checks;

import static ch.bruker.cu5.config.Cu5GuiGroupDefinitions.Cu5Supervision.CU5_LN2_CONNECTION_MISSING_TIMEOUT;
import static ch.bruker.cu5.config.Cu5GuiGroupDefinitions.Cu5Supervision.CU5_N2LEVEL_LIMIT_LOWEST;
import static ch.bruker.cu5.config.Cu5GuiGroupDefinitions.Cu5Supervision.CU5_N2LEVEL_LIMIT_MIN;
import static ch.bruker.cu5.config.Cu5GuiGroupDefinitions.Cu5Supervision.CU5_N2_LEVEL_LIMIT_LOWEST_TIMEOUT;
import static ch.bruker.cu5.config.Cu5GuiGroupDefinitions.Cu5Supervision.CU5_N2_LEVEL_LIMIT_MIN_TIMEOUT;
import static ch.bruker.cu5.config.Cu5GuiGroupDefinitions.Cu5Supervision.CU5_N2_LEVEL_SENSOR_MISSING_TIMEOUT;
import static ch.bruker.cu5.config.Cu5GuiGroupDefinitions.Cu5Supervision.CU5_ZBO_N2LEVEL_DEGRADATION_LIMIT;
import static ch.bruker.cu5.config.Cu5GuiGroupDefinitions.Cu5Supervision.CU5_ZBO_N2LEVEL_DEGRADATION_TIMEOUT;
import static ch.bruker.cu5.logic.feature.fsm.liq.BsnlFsm.BsnlFsmTarget.T_ON;
import static ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED;
import static ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE;

import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedColor;
import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions;
import ch.bruker.cu5.config.CuPublicCommon.BsnlEnabledState;
import ch.bruker.cu5.logic.feature.error.CheckAction;
import ch.bruker.cu5.logic.feature.error.CheckAction.Cu5EmailHeader;
import ch.bruker.cu5.logic.feature.error.CheckDependentError;
import ch.bruker.cu5.logic.feature.error.CheckError;
import ch.bruker.cu5.logic.feature.error.CheckErrorCheckIfc;
import ch.bruker.cu5.logic.feature.error.CheckErrorIfc;
import ch.bruker.cu5.logic.feature.error.CheckErrorSet;
import ch.bruker.cu5.logic.feature.error.checks.N2LevelZboDropCheck;
import ch.bruker.cu5.logic.feature.error.checks.SimpleBooleanCheck;
import ch.bruker.cu5.logic.feature.error.checks.SimpleFloatCheck;
import ch.bruker.cu5.logic.feature.safety.CompoundTarget;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.Parameter.ParameterAccessLevel;
import ch.bruker.jac.config.Parameter.ParameterLogType;
import ch.bruker.jac.config.Parameter.ParameterStorageClass;
import ch.bruker.jac.config.SimpleFloatParameter;
import ch.bruker.jac.config.SimpleInt32Parameter;

import java.util.Vector;

public class BsnlN2LevelChecks extends BsnlFeature {

    /**
     * Default 120 s, range 0 to 1000 in steps of 1; it is also the base for the temporary timeout
     * set in onBfbFirmwareDownload().
     */
    private SimpleInt32Parameter ln2ConnectionMissingTimeout = new SimpleInt32Parameter(120, 0, 1000, 1,
            ParameterStorageClass.NON_VOLATILE, "", ParameterAccessLevel.PAR_PROTECTED);
    /**
     * Fails while the boolean CU5_LN2_SENSOR_AVAILABLE check fails; it is first in the priority
     * vector.
     */
    private CheckError<CompoundTarget, Cu5EmailHeader> errorLn2ConnectionMissing;

    /**
     * Both level timeouts default to 20 s; the matching limits are kept only in the configuration,
     * not as fields.
     */
    private SimpleInt32Parameter n2LevelBelowOptimumTimeout;
    private SimpleInt32Parameter n2LevelBelowMinimumTimeout;
    private CheckError<CompoundTarget, Cu5EmailHeader> errorN2LevelBelowOptimum;
    private CheckError<CompoundTarget, Cu5EmailHeader> errorN2LevelBelowMinimum;

    private SimpleInt32Parameter errorN2LevelSensorMissingTimeout;
    private CheckError<CompoundTarget, Cu5EmailHeader> errorN2LevelSensorMissing;

    /**
     * Default 25 s, a little longer than the other level timeouts.
     */
    private SimpleInt32Parameter n2LevelDegradationTimeout;
    private CheckError<CompoundTarget, Cu5EmailHeader> errorN2LevelDegaradation;

    private CheckDependentError<CompoundTarget, Cu5EmailHeader> ln2LevelErrors;
    /**
     * Kept as a field because loop() must drive it every cycle, not only while its error is in the
     * set.
     */
    private N2LevelZboDropCheck n2LevelZboDropCheck;

    private CheckDependentError<CompoundTarget, Cu5EmailHeader> ln2LevelDegaradationError;

    private EnumParameter bsnlDetailedStateParameter;
    /**
     * Starts at the int default 0, so the first loop() sees a change unless the detailed state
     * value is 0.
     */
    private int lastBsnlDetailedState;

    /**
     * Holds the below-optimum and below-minimum errors; loop() adds and removes the degradation
     * error in place.
     */
    private CheckErrorSet<CompoundTarget, Cu5EmailHeader> n2LevelLevelErrors;

    public BsnlN2LevelChecks(Configuration config) {
        super(config);
        // Each parameter gets a log header and EVENT_LOGGED, so its changes are event logged; the
        // string passed to addParameter is the name initialize() uses.
        ln2ConnectionMissingTimeout.setLogHeaderInfo(CU5_LN2_CONNECTION_MISSING_TIMEOUT, ParameterLogType.EVENT_LOGGED);
        config.addParameter("CU5_LN2_CONNECTION_MISSING_TIMEOUT", ln2ConnectionMissingTimeout, "Ln2 sensor connection timeout", "s");
        /**
         * Minimum of the optimum operation interval of LN2. If the value falls below this limit, a warning
         * will be sent out.
         */
        FloatParameter n2LevelLow = new SimpleFloatParameter(60f, 0f, 100f, 0.1f, NON_VOLATILE, ".1", PAR_PROTECTED);
        n2LevelLow.setLogHeaderInfo(CU5_N2LEVEL_LIMIT_MIN, ParameterLogType.EVENT_LOGGED);
        // initialize() fetches this by this exact name for the below-optimum check; renaming it
        // breaks that lookup.
        config.addParameter("CU5_N2_LEVEL_LIMIT_MIN", n2LevelLow, "Optimum N2 level limit", "%");
        n2LevelBelowOptimumTimeout = new SimpleInt32Parameter(20, 0, 1000, 1, NON_VOLATILE, "", PAR_PROTECTED);
        n2LevelBelowOptimumTimeout.setLogHeaderInfo(CU5_N2_LEVEL_LIMIT_MIN_TIMEOUT, ParameterLogType.EVENT_LOGGED);
        config.addParameter("CU5_N2_LEVEL_LIMIT_MIN_TIMEOUT", n2LevelBelowOptimumTimeout, "Below optimum N2 level timeout", "s");
        /**
         * The minimum absolute LN2 value at which the system can be operated.
         */
        FloatParameter n2LevelTooLow = new SimpleFloatParameter(20f, 0f, 100f, 0.1f, NON_VOLATILE, ".1", PAR_PROTECTED);
        n2LevelTooLow.setLogHeaderInfo(CU5_N2LEVEL_LIMIT_LOWEST, ParameterLogType.EVENT_LOGGED);
        // The registered name (ABSOLUTE_MINIMUM) differs from its log header constant
        // (LIMIT_LOWEST); initialize() looks it up by the registered name.
        config.addParameter("CU5_ABSOLUTE_MINIMUM_N2_LEVEL", n2LevelTooLow, "Minimum N2 level", "%");
        n2LevelBelowMinimumTimeout = new SimpleInt32Parameter(20, 0, 1000, 1, NON_VOLATILE, "", PAR_PROTECTED);
        n2LevelBelowMinimumTimeout.setLogHeaderInfo(CU5_N2_LEVEL_LIMIT_LOWEST_TIMEOUT, ParameterLogType.EVENT_LOGGED);
        config.addParameter("CU5_N2_LEVEL_LIMIT_LOWEST_TIMEOUT", n2LevelBelowMinimumTimeout, "Below minimum N2 level timeout", "s");
        errorN2LevelSensorMissingTimeout = new SimpleInt32Parameter(20, 0, 1000, 1, NON_VOLATILE, "", PAR_PROTECTED);
        errorN2LevelSensorMissingTimeout.setLogHeaderInfo(CU5_N2_LEVEL_SENSOR_MISSING_TIMEOUT, ParameterLogType.EVENT_LOGGED);
        config.addParameter("CU5_N2_LEVEL_SENSOR_MISSING_TIMEOUT", errorN2LevelSensorMissingTimeout, "N2 level sensor missing timeout", "s");
        /**
         * Maximum allowed N2 level drop per day during zero boil-off. A larger drop raises an error.
         */
        FloatParameter n2LevelDegradationLimit = new SimpleFloatParameter(2f, 0.15f, 100f, 0.1f, NON_VOLATILE, ".1", PAR_PROTECTED);
        // The lower bound of 0.15 keeps the allowed drop per day above zero.
        n2LevelDegradationLimit.setLogHeaderInfo(CU5_ZBO_N2LEVEL_DEGRADATION_LIMIT, ParameterLogType.EVENT_LOGGED);
        // Read back by initialize() under this name and passed to the ZBO drop check.
        config.addParameter("CU5_ZBO_N2LEVEL_DEGRADATION_LIMIT", n2LevelDegradationLimit, "Max. N2 level drop during ZBO", "%/d");
        n2LevelDegradationTimeout = new SimpleInt32Parameter(25, 0, 1000, 1, NON_VOLATILE, "", PAR_PROTECTED);
        n2LevelDegradationTimeout.setLogHeaderInfo(CU5_ZBO_N2LEVEL_DEGRADATION_TIMEOUT, ParameterLogType.EVENT_LOGGED);
        config.addParameter("CU5_ZBO_N2LEVEL_DEGRADATION_TIMEOUT", n2LevelDegradationTimeout, "N2 level drop timeout", "s");
    }


    /**
     * Requires every parameter named here to be registered already, including the limits this
     * class's constructor added.
     */
    @Override
    public void initialize(Configuration config) {
        // Shared by loop() and the ZBO drop check.
        bsnlDetailedStateParameter = (EnumParameter) config.getParameter("CU5_BSNL_FSM_DETAILED_STATE");

        // Yellow LED, with buzzer and alarm output off.
        errorLn2ConnectionMissing = new CheckError<>(
                new SimpleBooleanCheck((BooleanParameter) config.getParameter("CU5_LN2_SENSOR_AVAILABLE")),
                new CheckAction(Cu5EmailHeader.NO_LN2_CONN,
                                CmuIoLedColor.LED_YELLOW,
                                CmuIoLedColor.LED_GREEN,
                                CmuIoLedColor.LED_GREEN,
                                CheckAction.Buzzer.OFF,
                                CheckAction.AlarmOutput.OFF,
                                new CompoundTarget(T_ON)),
                ln2ConnectionMissingTimeout,
                "Ln2 sensor adapter connection missing",
                Cu5PublicDefinitions.Cu5Error.ERROR_LN2_LEVEL_SENSOR_CONNECTION_MISSING.value);
        // OK while CU5_N2_LEVEL is greater than or equal to the optimum limit; red LED, buzzer and
        // alarm output on.
        errorN2LevelBelowOptimum = new CheckError<>(
                new SimpleFloatCheck(
                        (FloatParameter)config.getParameter("CU5_N2_LEVEL"),
                        CheckErrorCheckIfc.OkOperation.GREATER_EQUAL,
                        (FloatParameter)config.getParameter("CU5_N2_LEVEL_LIMIT_MIN"),
                        1.f
                ),
                new CheckAction(Cu5EmailHeader.LN2_NEEDED,
                                CmuIoLedColor.LED_RED,
                                CmuIoLedColor.LED_GREEN,
                                CmuIoLedColor.LED_GREEN,
                                CheckAction.Buzzer.ON,
                                CheckAction.AlarmOutput.ON,
                                new CompoundTarget(T_ON)),
                n2LevelBelowOptimumTimeout,
                "N2 level below optimum",
                Cu5PublicDefinitions.Cu5Error.WARNING_LN2_LEVEL_LOW.value);
        // Compares the same sensor value with the lower absolute limit. With the defaults, a level
        // of 15 % is below both 60 % and 20 %, so this check and the optimum check fail together.
        errorN2LevelBelowMinimum = new CheckError<>(
                new SimpleFloatCheck(
                        (FloatParameter)config.getParameter("CU5_N2_LEVEL"),
                        CheckErrorCheckIfc.OkOperation.GREATER_EQUAL,
                        (FloatParameter)config.getParameter("CU5_ABSOLUTE_MINIMUM_N2_LEVEL"),
                        1.f
                ),
                new CheckAction(Cu5EmailHeader.LN2_NEEDED_IMMEDIATELY,
                                CmuIoLedColor.LED_RED,
                                CmuIoLedColor.LED_GREEN,
                                CmuIoLedColor.LED_GREEN,
                                CheckAction.Buzzer.ON,
                                CheckAction.AlarmOutput.ON,
                                new CompoundTarget(T_ON)),
                n2LevelBelowMinimumTimeout,
                "N2 level below minimum",
                Cu5PublicDefinitions.Cu5Error.ERROR_LN2_LEVEL_TOO_LOW.value);
        // Applies ORDINARY_NUMBER to the level value instead of comparing it with a limit; yellow
        // LED, no buzzer or alarm.
        errorN2LevelSensorMissing = new CheckError<>(
                new SimpleFloatCheck((FloatParameter)config.getParameter("CU5_N2_LEVEL"), CheckErrorCheckIfc.OkOperation.ORDINARY_NUMBER),
                new CheckAction(Cu5EmailHeader.NO_LN2_CONN,
                                CmuIoLedColor.LED_YELLOW,
                                CmuIoLedColor.LED_GREEN,
                                CmuIoLedColor.LED_GREEN,
                                CheckAction.Buzzer.OFF,
                                CheckAction.AlarmOutput.OFF,
                                new CompoundTarget(T_ON)),
                errorN2LevelSensorMissingTimeout,
                "N2 level sensor missing",
                Cu5PublicDefinitions.Cu5Error.ERROR_LN2_LEVEL_SENSOR_MISSING.value
        );
        // Reads the filtered level rather than the raw one, plus the per-day limit and the
        // detailed state.
        n2LevelZboDropCheck = new N2LevelZboDropCheck(
                (FloatParameter)config.getParameter("CU5_N2_LEVEL_FILTERED"),
                (FloatParameter)config.getParameter("CU5_ZBO_N2LEVEL_DEGRADATION_LIMIT"),
                this.bsnlDetailedStateParameter,
                0.1f);
        // Not added to any set here; loop() puts it into the level set only while the system is in
        // zero boil-off.
        errorN2LevelDegaradation = new CheckError<>(
                n2LevelZboDropCheck,
                new CheckAction(Cu5EmailHeader.LN2_DEGRADATION,
                                CmuIoLedColor.LED_YELLOW,
                                CmuIoLedColor.LED_GREEN,
                                CmuIoLedColor.LED_GREEN,
                                CheckAction.Buzzer.OFF,
                                CheckAction.AlarmOutput.OFF,
                                new CompoundTarget(T_ON)),
                n2LevelDegradationTimeout,
                "N2 level dropped during ZBO",
                Cu5PublicDefinitions.Cu5Error.ERROR_LN2_LEVEL_ZBO_DEGRADATION.value

        );
        n2LevelLevelErrors = new CheckErrorSet<>();
        n2LevelLevelErrors.add(errorN2LevelBelowOptimum);
        n2LevelLevelErrors.add(errorN2LevelBelowMinimum);

        // Entries are added from connection to sensor to level set, the order the dependent error
        // receives.
        Vector<CheckErrorIfc<CompoundTarget, Cu5EmailHeader>> ln2LevelErrorPriorityVector = new Vector<>();

        ln2LevelErrorPriorityVector.add(errorLn2ConnectionMissing);
        ln2LevelErrorPriorityVector.add(errorN2LevelSensorMissing);
        ln2LevelErrorPriorityVector.add(n2LevelLevelErrors);

        // The level set is stored in the vector as an object, and loop() edits that same set, so
        // the dependent error need not be rebuilt.
        ln2LevelErrors = new CheckDependentError<>(ln2LevelErrorPriorityVector);
    }

    /**
     * Acts only on a change of the detailed state. For example, X→ZERO_BOILOFF adds the
     * degradation error, ZERO_BOILOFF→Y removes it, and Y→Z does nothing, so it is never added
     * twice.
     */
    @Override
    public void loop() {
        // Runs every cycle, even outside zero boil-off.
        n2LevelZboDropCheck.loop();
        int bsnlDetailedState = bsnlDetailedStateParameter.getValue();
        if (bsnlDetailedState != lastBsnlDetailedState) {
            if (bsnlDetailedState == Cu5Definitions.BsnlDetailedState.ON_ZERO_BOILOFF.value) {
                n2LevelLevelErrors.add(errorN2LevelDegaradation);
            } else if (lastBsnlDetailedState == Cu5Definitions.BsnlDetailedState.ON_ZERO_BOILOFF.value) {
                n2LevelLevelErrors.remove(errorN2LevelDegaradation);
            }
            // Updated only on a change, so the next comparison is against the state just handled.
            lastBsnlDetailedState = bsnlDetailedState;
        }
    }

    @Override
    public void ioBoardDisconnected() {
        // do nothing
    }

    @Override
    public void ioBoardConnected() {
        // do nothing
    }

    /**
     * Returns null, so no checks depend on the detailed state; all checks come from the other
     * overload.
     */
    @Override
    public CheckErrorIfc<CompoundTarget, Cu5EmailHeader> getChecks(Cu5Definitions.BsnlDetailedState bsnlDetailedState) {
        return null;
    }


    /**
     * Returns the same object whatever the enabled state is.
     */
    @Override
    public CheckErrorIfc<CompoundTarget, Cu5EmailHeader> getChecks(BsnlEnabledState bsnlEnabled) {
        return ln2LevelErrors;
    }


    /**
     * Raises the connection timeout during a firmware download to at least 60 s: the default 120
     * stays 120, and a configured 30 becomes 60.
     */
    @Override
    public void onBfbFirmwareDownload() {
        errorLn2ConnectionMissing.setTemporaryTimeout(Math.max(ln2ConnectionMissingTimeout.getValue(), 60));
    }

}

/*
 * Builds the liquefier supervision checks that apply while the IO interface board is connected.
 * The constructor registers limit and timeout parameters in the configuration. initialize then
 * creates one CheckError per condition from those parameters and from measured values looked up by
 * name. getChecks picks a composite of these errors according to the detailed liquefier state. The
 * constructor must run before initialize, because the float limits exist only as constructor
 * locals and are read back from config by name, and getChecks needs initialize to have filled the
 * error fields. onBfbFirmwareDownload temporarily lengthens the connection-missing timeout.
 */
package ch.bruker.cu5.logic.feature.fsm.liq.checks;

import static ch.bruker.cu5.config.Cu5GuiGroupDefinitions.Cu5Supervision.*;
import static ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_PROTECTED;
import static ch.bruker.jac.config.Parameter.ParameterAccessLevel.PAR_READ_ONLY;
import static ch.bruker.jac.config.Parameter.ParameterLogType.EVENT_LOGGED;
import static ch.bruker.jac.config.Parameter.ParameterStorageClass.NON_VOLATILE;
import static ch.bruker.jac.config.Parameter.ParameterStorageClass.VOLATILE;
import static ch.bruker.util.BUtil.println;

import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedColor;
import ch.bruker.cu5.config.Cu5Definitions.BsnlDetailedState;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5Error;
import ch.bruker.cu5.config.CuPublicCommon.BsnlEnabledState;
import ch.bruker.cu5.logic.feature.error.CheckAction;
import ch.bruker.cu5.logic.feature.error.CheckAction.AlarmOutput;
import ch.bruker.cu5.logic.feature.error.CheckAction.Buzzer;
import ch.bruker.cu5.logic.feature.error.CheckAction.Cu5EmailHeader;
import ch.bruker.cu5.logic.feature.error.CheckDependentError;
import ch.bruker.cu5.logic.feature.error.CheckError;
import ch.bruker.cu5.logic.feature.error.CheckErrorCheckIfc.OkOperation;
import ch.bruker.cu5.logic.feature.error.CheckErrorIfc;
import ch.bruker.cu5.logic.feature.error.CheckErrorSet;
import ch.bruker.cu5.logic.feature.error.checks.SimpleBooleanCheck;
import ch.bruker.cu5.logic.feature.error.checks.SimpleFloatCheck;
import ch.bruker.cu5.logic.feature.fsm.liq.BsnlFsm.BsnlFsmTarget;
import ch.bruker.cu5.logic.feature.safety.CompoundTarget;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.SimpleFloatParameter;
import ch.bruker.jac.config.SimpleInt32Parameter;

import java.util.Vector;

/**
 * Liquefier checks to be executed when the IO interface board is connected
 */
public class BsnlIoBdChecks extends BsnlFeature {
  /**
   * Timeout for communication problems with Bsnl BD
   */
  private SimpleInt32Parameter bsnlioConnectionMissingTimeout =
    new SimpleInt32Parameter(
      120,  //defValue
      0,  //minValue
      1000,  //maxValue
      1,  // default granularity
      NON_VOLATILE, // parameter storage class
      "",  // resolution display
      PAR_PROTECTED   // parameter access type
    );

  /**
   * Built on the CU5_BSNL_IO_BOARD_AVAILABLE boolean; both composites place it as the first entry,
   * ahead of every measured-value check.
   */
  private CheckError<CompoundTarget, Cu5EmailHeader> errorBsnlIoConnectionMissing;

  /**
   * Each timeout parameter here is set in the constructor and later handed to the CheckError
   * declared beside it in initialize.
   */
  private SimpleInt32Parameter heaterPowerAboveLimitTimeout;
  private CheckError<CompoundTarget, Cu5EmailHeader> errorHeaterPowerAboveLimit;

  private SimpleInt32Parameter n2PressureBelowLimitTimeout;
  private CheckError<CompoundTarget, Cu5EmailHeader> errorN2PressureBelowLimit;
  /**
   * Public, unlike the other errors; getChecks uses it only in PREPARE_COOLDOWN_CHECK_PN2, and its
   * action targets T_ON with the buzzer off.
   */
  public CheckError<CompoundTarget, Cu5EmailHeader> errorN2PressureCooldwon;

  private SimpleInt32Parameter n2PressureQuenchTimeout;
  private CheckError<CompoundTarget, Cu5EmailHeader> errorN2PressureQuench;

  private SimpleInt32Parameter temperatureBelowLimitTimeout;
  private CheckError<CompoundTarget, Cu5EmailHeader> errorTemperatureBelowLimit;

  private SimpleInt32Parameter temperatureSensorMissingTimeout;
  private CheckError<CompoundTarget, Cu5EmailHeader> errorTemperatureSensorMissing;


  /**
   * Creates a new Bsnl IO BD errors.
   *
   * @param config external reference to the top-level configuration
   */
  public BsnlIoBdChecks(Configuration config) {
    // The float limits below are held only in locals, so config is the sole place initialize can
    // find them, under exactly these names.
    super(config);

    // -------------------------------------
    // CU5_BSNL_IO_CONNECTION_MISSING_TIMEOUT
    // -------------------------------------
    bsnlioConnectionMissingTimeout.setLogHeaderInfo(CU5_BSNL_IO_CONNECTION_MISSING_TIMEOUT, EVENT_LOGGED);
    // This timeout already exists as a field initializer; it defaults to 120 s within 0 to 1000 s,
    // and onBfbFirmwareDownload reads it again.
    config.addParameter("CU5_BSNL_IO_CONNECTION_MISSING_TIMEOUT", bsnlioConnectionMissingTimeout, "BSNL io connection timeout", "s");
    
    // -------------------------------------
    // CU5_BSNL_HEATER_POWER_LIMIT_MAX
    // -------------------------------------
    FloatParameter heaterPowerLimitMax =
        new SimpleFloatParameter(  40.0f,   // default value
                                   0.0f,    // min value
                                   1000.0f, // max value
                                   0.1f,    // granularity
                                   NON_VOLATILE, // parameter storage class
                                   ".1",    // resolution display
                                   PAR_PROTECTED); // parameter access type
    // Defaults to 40 W with 0.1 W steps in the range 0 to 1000 W; initialize fetches it by this
    // name as the heater power upper bound.
    heaterPowerLimitMax.setLogHeaderInfo(CU5_BSNL_HEATER_POWER_LIMIT_MAX, EVENT_LOGGED);
    config.addParameter("CU5_BSNL_HEATER_POWER_LIMIT_MAX", heaterPowerLimitMax, "Heater power max.", "W");

    // -------------------------------------
    // CU5_BSNL_HEATER_POWER_LIMIT_MAX_TIMEOUT
    // -------------------------------------
    heaterPowerAboveLimitTimeout =
        new SimpleInt32Parameter(
            2,      // defValue
            0,      // minValue
            1000,   // maxValue
            1,      // granularity
            NON_VOLATILE, // parameter storage class
            "",     // resolution display
            PAR_PROTECTED); // view type
    heaterPowerAboveLimitTimeout.setLogHeaderInfo(CU5_BSNL_HEATER_POWER_LIMIT_MAX_TIMEOUT, EVENT_LOGGED);
    // Defaults to 2 s, the shortest default timeout among these checks.
    config.addParameter("CU5_BSNL_HEATER_POWER_LIMIT_MAX_TIMEOUT", heaterPowerAboveLimitTimeout, "Heater power max. timeout", "s");

   // -------------------------------------
   // CU5_N2_PRESSURE_LIMIT_MIN
   // -------------------------------------
    FloatParameter n2PressureLimitMin =
        new SimpleFloatParameter(  2.0f,   // default value
                                   -100.0f,    // min value
                                   100.0f, // max value
                                   0.1f,    // granularity
                                   NON_VOLATILE, // parameter storage class
                                   ".1",    // resolution display
                                   PAR_PROTECTED); // parameter access type
    // Range -100 to 100 mbar with a 2 mbar default, so negative limits are accepted; it is the
    // lower bound for the N2 pressure check.
    n2PressureLimitMin.setLogHeaderInfo(CU5_N2_PRESSURE_LIMIT_MIN, EVENT_LOGGED);
    config.addParameter("CU5_N2_PRESSURE_LIMIT_MIN", n2PressureLimitMin, "N2 pressure min.", "mbar");

   // -------------------------------------
   // CU5_N2_PRESSURE_LIMIT_MIN_TIMEOUT
   // -------------------------------------
    n2PressureBelowLimitTimeout =
        new SimpleInt32Parameter(
            30,  // defValue
            0,   // minValue
            1000,  // maxValue
            1,     // granularity
            NON_VOLATILE, // parameter storage class
            "",     // resolution display
            PAR_PROTECTED); // view type
    n2PressureBelowLimitTimeout.setLogHeaderInfo(CU5_N2_PRESSURE_LIMIT_MIN_TIMEOUT, EVENT_LOGGED);
    // Defaults to 30 s before the low-pressure error is passed to its CheckError.
    config.addParameter("CU5_N2_PRESSURE_LIMIT_MIN_TIMEOUT", n2PressureBelowLimitTimeout, "N2 pressure min. timeout", "s");


    // -------------------------------------
    // CU5_N2_PRESSURE_LIMIT_QUENCH
    // -------------------------------------
     FloatParameter n2PressureLimitQuench =
         new SimpleFloatParameter(  220.0f,   // default value
                                    0.0f,    // min value
                                    250.0f, // max value
                                    0.1f,    // granularity
                                    NON_VOLATILE, // parameter storage class
                                    ".1",    // resolution display
                                    PAR_PROTECTED); // parameter access type
     n2PressureLimitQuench.setLogHeaderInfo(CU5_N2_PRESSURE_LIMIT_QUENCH, EVENT_LOGGED);
     // Defaults to 220 mbar with a 250 mbar ceiling; unlike the minimum above, it serves as an
     // upper bound.
     config.addParameter("CU5_N2_PRESSURE_LIMIT_QUENCH", n2PressureLimitQuench, "N2 pressure quench", "mbar");

    // -------------------------------------
    // CU5_N2_PRESSURE_LIMIT_QUENCH_TIMEOUT
    // -------------------------------------
     n2PressureQuenchTimeout =
         new SimpleInt32Parameter(
             5,  // defValue
             0,   // minValue
             1000,  // maxValue
             1,     // granularity
             NON_VOLATILE, // parameter storage class
             "",     // resolution display
             PAR_PROTECTED); // view type
     n2PressureQuenchTimeout.setLogHeaderInfo(CU5_N2_PRESSURE_LIMIT_QUENCH_TIMEOUT, EVENT_LOGGED);
     // Defaults to 5 s, much shorter than the 30 s allowed for low pressure.
     config.addParameter("CU5_N2_PRESSURE_LIMIT_QUENCH_TIMEOUT", n2PressureQuenchTimeout, "N2 pressure quench timeout", "s");


    // -------------------------------------
    // CU5_BSNL_TEMPERATURE_LIMIT_MIN
    // -------------------------------------
     FloatParameter temperatureLimitMin =
         new SimpleFloatParameter(  72.5f,   // default value
                                    0.0f,    // min value
                                    500.0f, // max value
                                    0.1f,    // granularity
                                    NON_VOLATILE, // parameter storage class
                                    ".1",    // resolution display
                                    PAR_PROTECTED); // parameter access type
     temperatureLimitMin.setLogHeaderInfo(CU5_BSNL_TEMPERATURE_LIMIT_MIN, EVENT_LOGGED);
     // Lower temperature bound with a 72.5 K default, settable from 0 to 500 K.
     config.addParameter("CU5_BSNL_TEMPERATURE_LIMIT_MIN", temperatureLimitMin, "BSNL temperature min.", "K");

   // -------------------------------------
   // CU5_BSNL_TEMPERATURE_LIMIT_MIN_TIMEOUT
   // -------------------------------------
     temperatureBelowLimitTimeout =
         new SimpleInt32Parameter(
             20,  // defValue
             0,  // minValue
             1000,  // maxValue
             1,     // granularity
             NON_VOLATILE, // parameter storage class
             "",     // resolution display
             PAR_PROTECTED); // view type
     temperatureBelowLimitTimeout.setLogHeaderInfo(CU5_BSNL_TEMPERATURE_LIMIT_MIN_TIMEOUT, EVENT_LOGGED);
     // Defaults to 20 s for the below-limit temperature error.
     config.addParameter("CU5_BSNL_TEMPERATURE_LIMIT_MIN_TIMEOUT", temperatureBelowLimitTimeout,
         "BSNL temp. min. timeout", "s");

   // -------------------------------------
   // CU5_BSNL_TEMPERATURE_MISSING_TIMEOUT
   // -------------------------------------
     temperatureSensorMissingTimeout =
         new SimpleInt32Parameter(
             20,  // defValue
             0,  // minValue
             1000,  // maxValue
             1,     // granularity
             NON_VOLATILE, // parameter storage class
             "",     // resolution display
             PAR_PROTECTED); // view type
     temperatureSensorMissingTimeout.setLogHeaderInfo(CU5_BSNL_TEMPERATURE_MISSING_TIMEOUT, EVENT_LOGGED);
     // Has the same 20 s default as the below-limit timeout but is a separate parameter, so the
     // two can be set independently.
     config.addParameter("CU5_BSNL_TEMPERATURE_MISSING_TIMEOUT", temperatureSensorMissingTimeout,
         "BSNL temp. sensor missing timeout", "s");

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void initialize(Configuration config) {
    // Set the local pointers and create the errors.

    errorBsnlIoConnectionMissing =
 new CheckError<>( // OK check
      new SimpleBooleanCheck(
        (BooleanParameter) config.getParameter("CU5_BSNL_IO_BOARD_AVAILABLE")),
      // action on error
      new CheckAction(
        Cu5EmailHeader.NO_BSNLIO_CONN,
        CmuIoLedColor.LED_RED,
        CmuIoLedColor.LED_GREEN,
        CmuIoLedColor.LED_GREEN,
        Buzzer.ON, AlarmOutput.ON,
        new CompoundTarget(BsnlFsmTarget.T_OFF_ERROR)),
        bsnlioConnectionMissingTimeout,
        "BSNL IO Bd connection missing",
        Cu5Error.ERROR_BSNLIO_CONNECTION_MISSING.value);

    // Like the connection check above, which casts CU5_BSNL_IO_BOARD_AVAILABLE to
    // BooleanParameter, these checks fetch measured values by names this class never registers, so
    // config must hold them with matching types when initialize runs. Heater power uses
    // SMALLER_EQUAL against the 40 W default limit, with 0.5 as the fourth argument. On error it
    // lights the red LED, switches buzzer and alarm on, and targets T_OFF_ERROR.
    errorHeaterPowerAboveLimit =
 new CheckError<>( // OK check
        new SimpleFloatCheck(
            (FloatParameter) config.getParameter("CU5_BSNL_HEATER_POWER"),
            OkOperation.SMALLER_EQUAL,
            (FloatParameter) config.getParameter("CU5_BSNL_HEATER_POWER_LIMIT_MAX"),
            0.5f),
        // action on error
        new CheckAction(
            Cu5EmailHeader.HEATER_P_HIGH,
            CmuIoLedColor.LED_RED,
            CmuIoLedColor.LED_GREEN,
            CmuIoLedColor.LED_GREEN,
            Buzzer.ON, AlarmOutput.ON,
            new CompoundTarget(BsnlFsmTarget.T_OFF_ERROR)),
        heaterPowerAboveLimitTimeout,
        "BSNL Heater power above limit" ,
        Cu5Error.ERROR_HEATER_POWER_TOO_HIGH.value);

    // Uses GREATER_EQUAL against the minimum, 2 mbar by default, with 0.5 as the fourth argument.
    // Its target is plain T_OFF, the only error here that does not target T_OFF_ERROR.
    errorN2PressureBelowLimit =
 new CheckError<>( // OK check
        new SimpleFloatCheck(
            (FloatParameter) config.getParameter("CU5_N2_PRESSURE"),
            OkOperation.GREATER_EQUAL,
            (FloatParameter) config.getParameter("CU5_N2_PRESSURE_LIMIT_MIN"),
            0.5f),
        // action on error
        new CheckAction(
            Cu5EmailHeader.N2_P_TOO_LOW,
            CmuIoLedColor.LED_RED,
            CmuIoLedColor.LED_GREEN,
            CmuIoLedColor.LED_GREEN,
            Buzzer.ON, AlarmOutput.ON,
            new CompoundTarget(BsnlFsmTarget.T_OFF)),
        n2PressureBelowLimitTimeout,
        "BSNL N2 pressure below limit" ,
        Cu5Error.ERROR_PRESSURE_TOO_LOW.value);  // error flag for this error event

    // Reads the same CU5_N2_PRESSURE as the low-pressure check but with SMALLER_EQUAL, so with
    // defaults the pressure must stay between 2 and 220 mbar. The fourth argument here is 10.0,
    // far wider than the 0.5 of the other pressure checks.
    errorN2PressureQuench =
 new CheckError<>( // OK check
          new SimpleFloatCheck(
            (FloatParameter) config.getParameter("CU5_N2_PRESSURE"),
            OkOperation.SMALLER_EQUAL,
            (FloatParameter) config.getParameter("CU5_N2_PRESSURE_LIMIT_QUENCH"),
            10.0f),
              // action on error
            new CheckAction(
              Cu5EmailHeader.QUENCH,
              CmuIoLedColor.LED_RED,
              CmuIoLedColor.LED_GREEN,
              CmuIoLedColor.LED_GREEN,
              Buzzer.ON, AlarmOutput.ON,
              new CompoundTarget(BsnlFsmTarget.T_OFF_ERROR)),
            n2PressureQuenchTimeout,
            "Quench detected",
            Cu5Error.ERROR_PRESSURE_QUENCH.value);

    // ORDINARY_NUMBER takes no limit or margin argument, so this check tests the temperature
    // reading itself rather than comparing it with a parameter. It shares the CHECK_SYSTEM email
    // header with the below-limit temperature error.
    errorTemperatureSensorMissing =
 new CheckError<>( // OK check
          new SimpleFloatCheck(
            (FloatParameter) config.getParameter("CU5_BSNL_TEMPERATURE"),
            OkOperation.ORDINARY_NUMBER),
          // action on error
          new CheckAction(
           Cu5EmailHeader.CHECK_SYSTEM,
           CmuIoLedColor.LED_RED,
           CmuIoLedColor.LED_GREEN,
           CmuIoLedColor.LED_GREEN,
           Buzzer.ON, AlarmOutput.ON,
           new CompoundTarget(BsnlFsmTarget.T_OFF_ERROR)),
        temperatureSensorMissingTimeout,
        "BSNL temperature sensor missing",
        Cu5Error.ERROR_BSNL_TEMP_SENSOR_MISSING.value);  // error flag for this error event

    // Uses GREATER_EQUAL against the 72.5 K default minimum, with 1.0 as the fourth argument.
    errorTemperatureBelowLimit =
 new CheckError<>( // OK check
          new SimpleFloatCheck(
            (FloatParameter) config.getParameter("CU5_BSNL_TEMPERATURE"),
            OkOperation.GREATER_EQUAL,
            (FloatParameter) config.getParameter("CU5_BSNL_TEMPERATURE_LIMIT_MIN"),
            1.0f),
          // action on error
          new CheckAction(
           Cu5EmailHeader.CHECK_SYSTEM,
           CmuIoLedColor.LED_RED,
           CmuIoLedColor.LED_GREEN,
           CmuIoLedColor.LED_GREEN,
           Buzzer.ON, AlarmOutput.ON,
           new CompoundTarget(BsnlFsmTarget.T_OFF_ERROR)),
        temperatureBelowLimitTimeout,
        "BSNL temperature below limit",
        Cu5Error.ERROR_BSNL_TEMP_TOO_LOW.value);  // error flag for this error event

    // Pinned to 0 s because minimum, maximum and default are all 0; the parameter is volatile and
    // read-only and is never added to config, so no one can change it through the configuration.
    SimpleInt32Parameter cooldownPressureCheckTimeoutConst = new SimpleInt32Parameter(0, 0, 0, 1,
        VOLATILE, "1", PAR_READ_ONLY);
    // Given an empty display name and the unit s, since it is never registered under a parameter
    // name.
    cooldownPressureCheckTimeoutConst.setDisplayedNameAndUnit("", "s");
    // Compares CU5_N2_PRESSURE, with GREATER_EQUAL and a 0.05 hysteresis, against
    // CU5_PN2_STARTUP_LIMIT, a limit this class does not register. It reuses the
    // ERROR_PRESSURE_TOO_LOW code of the low-pressure check, but its action keeps the target at
    // T_ON with the buzzer off.
    errorN2PressureCooldwon =
 new CheckError<>( // OK check
          new SimpleFloatCheck(
            (FloatParameter) config.getParameter("CU5_N2_PRESSURE"),
            OkOperation.GREATER_EQUAL,
            (FloatParameter) config.getParameter("CU5_PN2_STARTUP_LIMIT"),
            0.05f), // hysteresis
           // action on error
           new CheckAction(
            Cu5EmailHeader.N2_P_TOO_LOW_CD,
            CmuIoLedColor.LED_RED,
            CmuIoLedColor.LED_GREEN,
            CmuIoLedColor.LED_GREEN,
            Buzzer.OFF, AlarmOutput.ON,
            new CompoundTarget(BsnlFsmTarget.T_ON)),
            cooldownPressureCheckTimeoutConst,
            "BSNL N2 pressure too low for immediate startup. Waiting for pN2 to increase" ,
            Cu5Error.ERROR_PRESSURE_TOO_LOW.value);
  }   // initialize

  /**
   * {@inheritDoc}
   */
  @Override
  public CheckErrorIfc<CompoundTarget, Cu5EmailHeader> getChecks(BsnlEnabledState bsnlEnabled) {
    // Returns null for every enabled state; in this class only the detailed-state overload
    // supplies checks.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public CheckErrorIfc<CompoundTarget, Cu5EmailHeader> getChecks(BsnlDetailedState bsnlDetailedState) {
    // Stays null for the listed no-check states and for the default branch.
    CheckErrorIfc<CompoundTarget, Cu5EmailHeader> errors = null;  // No checks by default
    // Switching on a null state throws NullPointerException before any case is reached.
    switch (bsnlDetailedState) {
      case OFF_OFF:
      case OFF_ERROR:
      case PREPARE_COOLDOWN_INITIALIZE:
      case CHECK_V4_CLOSED_DECIDE:
      case CHECK_V4_CLOSED_BSNL_COOL1:
      case CHECK_V4_CLOSED_BSNL_COOL2:
      case CHECK_V4_CLOSED_BSNL_COLD1:
      case CHECK_V4_CLOSED_BSNL_COLD2:
      case CHECK_V4_CLOSED_ERROR_WARMUP_SYSTEM:
      case CHECK_V4_CLOSED_WARMUP_SYSTEM:
      case CHECK_V4_CLOSED_DONE:
        // no errors to check in the states listed above
        break;
      // The only state whose checks include errorN2PressureCooldwon.
      case PREPARE_COOLDOWN_CHECK_PN2:
        errors = getCooldownChecks(true);
        break;
      // The remaining cooldown preparation states get the same cooldown set without the
      // startup-pressure check.
      case PREPARE_COOLDOWN_WAIT_COMPR_ON:
      case PREPARE_COOLDOWN_CHECK_LN2:
      case PREPARE_COOLDOWN_DONE:
        errors = getCooldownChecks(false);
        break;
      // All ON states, including ON_ERROR_LIQ_OFF, share the normal-operation set.
      case ON_COOLDOWN:
      case ON_PARTIAL_LOAD:
      case ON_ZERO_BOILOFF:
      case ON_INSUFF_COOL_POWER:
      case ON_ERROR_LIQ_OFF:
        errors = getOnChecks();
        break;

      // Reached only by a constant not listed above; it prints the state and returns null, as the
      // no-check states do.
      default: // The state must be in enumeration. This case should not occur
        println("CmuIoBdChecks.getChecks(): undefined state: " + bsnlDetailedState);
    }
    return errors;
  }
  /**
   * get properly sorted set of check for normal operation
   * @return set of errors to check during normal operation
   */
  private CheckErrorIfc<CompoundTarget, Cu5EmailHeader> getOnChecks() {
    // Define the temperature sensor errors.
    Vector<CheckErrorIfc<CompoundTarget, Cu5EmailHeader>> onTemperatureSensorErrorPriorityVector =  new Vector<CheckErrorIfc<CompoundTarget,Cu5EmailHeader>>();
    // Sensor-missing is added before below-limit; both checks read CU5_BSNL_TEMPERATURE.
    onTemperatureSensorErrorPriorityVector.add(errorTemperatureSensorMissing);
    onTemperatureSensorErrorPriorityVector.add(errorTemperatureBelowLimit);
    CheckDependentError<CompoundTarget, Cu5EmailHeader> onTemperatureSensorErrors =
      new CheckDependentError<>(onTemperatureSensorErrorPriorityVector);

    // Define the heater power errors.
    Vector<CheckErrorIfc<CompoundTarget, Cu5EmailHeader>> onHeaterPowerErrorPriorityVector =
        new Vector<>();
    // Heater power gets a one-entry group here, whereas getCooldownChecks passes the bare error to
    // the set.
    onHeaterPowerErrorPriorityVector.add(errorHeaterPowerAboveLimit);
    CheckDependentError<CompoundTarget, Cu5EmailHeader> onHeaterPowerErrors =
        new CheckDependentError<> (onHeaterPowerErrorPriorityVector);

    // Define the pressure errors.
    Vector<CheckErrorIfc<CompoundTarget, Cu5EmailHeader>> onN2PressureErrorPriorityVector =  new Vector<CheckErrorIfc<CompoundTarget,Cu5EmailHeader>>();
    // Quench is added before low pressure; both checks read CU5_N2_PRESSURE.
    onN2PressureErrorPriorityVector.add(errorN2PressureQuench);
    onN2PressureErrorPriorityVector.add(errorN2PressureBelowLimit);
    CheckDependentError<CompoundTarget, Cu5EmailHeader> onN2PressureErrors =
      new CheckDependentError<>(onN2PressureErrorPriorityVector);

    // Collect them all together in the order they should be checked.
    CheckErrorSet<CompoundTarget, Cu5EmailHeader> onBsnlIoErrors = new CheckErrorSet<>(onHeaterPowerErrors);
    // The set starts with the heater group, and pressure and temperature are appended after it in
    // that order.
    onBsnlIoErrors.add(onN2PressureErrors);
    onBsnlIoErrors.add(onTemperatureSensorErrors);

    // Create set of higher priority CU5 errors
    Vector<CheckErrorIfc<CompoundTarget, Cu5EmailHeader>> onBsnlIoBoardErrorPriorityVector =  new Vector<CheckErrorIfc<CompoundTarget, Cu5EmailHeader>>();

    // The connection check takes the first slot, and the whole measured-value set is nested as the
    // second.
    onBsnlIoBoardErrorPriorityVector.add(errorBsnlIoConnectionMissing);
    onBsnlIoBoardErrorPriorityVector.add(onBsnlIoErrors);
    CheckDependentError<CompoundTarget, Cu5EmailHeader> onBsnlIoBoardErrors =
      new CheckDependentError<>(onBsnlIoBoardErrorPriorityVector);

    // Each call builds new containers around the same CheckError instances from initialize, so
    // every returned composite shares those leaves and whatever state they hold; before initialize
    // runs, the leaves are null.
    return onBsnlIoBoardErrors;
  }

  /**
   * get properly sorted set of check for cool down operation
   * @param checkPN2 is check of N2 pressure enabled
   * @return set of errors to check during cool down operation
   */
  private CheckErrorIfc<CompoundTarget, Cu5EmailHeader> getCooldownChecks(boolean checkPN2) {
    // Define the temperature sensor errors.
    Vector<CheckErrorIfc<CompoundTarget, Cu5EmailHeader>> cooldownTemperatureSensorErrorPriorityVector =  new Vector<CheckErrorIfc<CompoundTarget,Cu5EmailHeader>>();
    // Same temperature pair and order as in normal operation.
    cooldownTemperatureSensorErrorPriorityVector.add(errorTemperatureSensorMissing);
    cooldownTemperatureSensorErrorPriorityVector.add(errorTemperatureBelowLimit);
    CheckDependentError<CompoundTarget, Cu5EmailHeader> cooldownTemperatureSensorErrors =
      new CheckDependentError<>(cooldownTemperatureSensorErrorPriorityVector);

    // Define the pressure errors.
    Vector<CheckErrorIfc<CompoundTarget, Cu5EmailHeader>> cooldownN2PressureErrorPriorityVector =  new Vector<CheckErrorIfc<CompoundTarget,Cu5EmailHeader>>();
    // During cooldown the pressure group holds only the quench check; errorN2PressureBelowLimit is
    // not checked here.
    cooldownN2PressureErrorPriorityVector.add(errorN2PressureQuench);
    CheckDependentError<CompoundTarget, Cu5EmailHeader> cooldownN2PressureErrors =
      new CheckDependentError<>(cooldownN2PressureErrorPriorityVector);

    // Collect them all together in the order they should be checked.
    CheckErrorSet<CompoundTarget, Cu5EmailHeader> cooldownBsnlIoErrors = new CheckErrorSet<>(errorHeaterPowerAboveLimit);
    // The heater error seeds this set directly, with pressure and temperature groups added after
    // it.
    cooldownBsnlIoErrors.add(cooldownN2PressureErrors);
    cooldownBsnlIoErrors.add(cooldownTemperatureSensorErrors);
    // When enabled, the startup-pressure check is appended last, after the temperature group.
    if (checkPN2) {
      cooldownBsnlIoErrors.add(errorN2PressureCooldwon);
    }

    // Create set of higher priority CU5 errors
    Vector<CheckErrorIfc<CompoundTarget, Cu5EmailHeader>> cooldownBsnlIoBoardErrorPriorityVector =  new Vector<CheckErrorIfc<CompoundTarget, Cu5EmailHeader>>();

    // The same two-level layout as getOnChecks, with the connection check ahead of the nested set.
    cooldownBsnlIoBoardErrorPriorityVector.add(errorBsnlIoConnectionMissing);
    cooldownBsnlIoBoardErrorPriorityVector.add(cooldownBsnlIoErrors);
    CheckDependentError<CompoundTarget, Cu5EmailHeader> cooldownBsnlIoBoardErrors =
      new CheckDependentError<>(cooldownBsnlIoBoardErrorPriorityVector);

    // A new composite is built on each call; only the checkPN2 flag changes its contents.
    return cooldownBsnlIoBoardErrors;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void loop() {

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onBfbFirmwareDownload() {
    // Takes the larger of the configured timeout and 60 s; the 120 s default stays 120 s, while a
    // setting of 30 s becomes 60 s. The parameter itself is left unchanged.
    errorBsnlIoConnectionMissing.setTemporaryTimeout(Math.max(
      bsnlioConnectionMissingTimeout.getValue(), 60));
  }


  /**
   * Does nothing when the board disconnects; no checks are added or removed here.
   */
  @Override
  public void ioBoardDisconnected() {
  }


  /**
   * Does nothing on reconnect either; getChecks rebuilds its composites on every call.
   */
  @Override
  public void ioBoardConnected() {
  }


}

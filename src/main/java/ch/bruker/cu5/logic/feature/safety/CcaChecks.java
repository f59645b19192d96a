/*
 * Builds the supervision of the CCA connection and the compressor cooling water as a tree of
 * checks. The constructor creates the timeout parameters and registers all but one with the
 * configuration. initialize looks up sensor and setting parameters by name, wraps each condition
 * in a CheckError with its action, timeout and error code, and nests these in priority lists and
 * sets. loop keeps the checked set in step with the compressor supervision setting and drives the
 * compressor flow LED. initialize must run before loop, getChecks, getCooldownWarningChecks or
 * onBfbFirmwareDownload, because the check fields are only assigned there.
 */
package ch.bruker.cu5.logic.feature.safety;

import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedColor;
import ch.bruker.cu5.config.Cu5GuiGroupDefinitions.Cu5Supervision;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5CompressorSupervisionType;
import ch.bruker.cu5.logic.feature.Cu5Io;
import ch.bruker.cu5.logic.feature.FeatureIfc;
import ch.bruker.cu5.logic.feature.ResultingAction;
import ch.bruker.cu5.logic.feature.error.CheckAction;
import ch.bruker.cu5.logic.feature.error.CheckAction.AlarmOutput;
import ch.bruker.cu5.logic.feature.error.CheckAction.Buzzer;
import ch.bruker.cu5.logic.feature.error.CheckAction.Cu5EmailHeader;
import ch.bruker.cu5.logic.feature.error.CheckDependentError;
import ch.bruker.cu5.logic.feature.error.CheckError;
import ch.bruker.cu5.logic.feature.error.CheckErrorCheckIfc;
import ch.bruker.cu5.logic.feature.error.CheckErrorIfc;
import ch.bruker.cu5.logic.feature.error.CheckErrorSet;
import ch.bruker.cu5.logic.feature.error.checks.SimpleBooleanCheck;
import ch.bruker.cu5.logic.feature.error.checks.SimpleFloatCheck;
import ch.bruker.cu5.logic.feature.fsm.main.Cu5Fsm.Cu5FsmTarget;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.Parameter.ParameterAccessLevel;
import ch.bruker.jac.config.Parameter.ParameterLogType;
import ch.bruker.jac.config.Parameter.ParameterStorageClass;
import ch.bruker.jac.config.SimpleInt32Parameter;
import ch.bruker.util.BUtil;

import static ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5Error.ERROR_CCA_CONNECTION_MISSING;
import static ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5Error.ERROR_COMPRESSOR_FLOW_MISSING;
import static ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5Error.ERROR_COMPRESSOR_TEMP_MISSING;
import static ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5Error.ERROR_COMPRESSOR_WATER;
import static ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5Error.ERROR_WARNING_COMPRESSOR_WATER;
import static ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5Error.WARNING_COMPRESSOR_WATER;

import java.util.Vector;

/**
 * Supervises the CCA connection and the compressor cooling water (flow and temperature sensors and the
 * flow/temperature curve). The single checks are combined by priority with CheckDependentError; the combined
 * checks are enabled or disabled depending on the compressor supervision type.
 */
public final class CcaChecks implements FeatureIfc
{
  /**
   * Shared IO: the filtered compressor water flow and temperature parameters are read from it, and
   * the compressor flow LED is written through it.
   */
  private final Cu5Io cu5Io;

  // compressor supervision setting
  private EnumParameter compressorSupervisionType;
  /**
   * Supervision type in force when setCheckedErrors last applied it. Comparing against it lets
   * loop rebuild the checked set only when the setting changes.
   */
  private int lastCompressorSupervisionType;

  // -------------------------------------------Checked Errors
  // CCA connection
  private SimpleInt32Parameter ccaConnectionMissingTimeout;
  private CheckError<CompoundTarget, Cu5EmailHeader> errorCcaConnectionMissing;

  // CCA not supplied with water
  private SimpleInt32Parameter errorCompressorWaterSensorMissingTimeout;
  /**
   * The flow and temperature missing checks are shared by all three water groups below, so one
   * instance of each feeds the warning, error-warning and error paths.
   */
  private CheckError<CompoundTarget,Cu5EmailHeader> errorCompressorFlowMissing;
  private CheckError<CompoundTarget,Cu5EmailHeader> errorCompressorTempMissing;

  // CCA water outside error region
  private SimpleInt32Parameter errorCompressorWaterSensorWarningTimeout;
  private SimpleInt32Parameter errorCompressorWaterSensorErrorTimeout;
  private CheckError<CompoundTarget,Cu5EmailHeader> errorCompressorWaterCurveWarning;
  private CheckError<CompoundTarget,Cu5EmailHeader> errorCompressorWaterCurveErrorWarning;
  /**
   * The three curve checks differ as follows. The warning one uses CompressorWaterWarningCheck
   * with the warning timeout and a static OperationContinues action. The error-warning one uses
   * CompressorWaterErrorCheck with the warning timeout and a static WarmupExpected action. The
   * error one uses CompressorWaterErrorCheck with the error timeout, the T_DOWN target and a
   * dynamic resulting action.
   */
  private CheckError<CompoundTarget,Cu5EmailHeader> errorCompressorWaterCurveError;

  // all CCA water checks
  CheckErrorSet<CompoundTarget, Cu5EmailHeader> ccaWaterErrors;

  // all CCA checks
  CheckDependentError<CompoundTarget, Cu5EmailHeader> cmuCcaErrors;

  // all CCA checks + compressor off
  CheckDependentError<CompoundTarget, Cu5EmailHeader> cmuCcaErrorsPlus;
  /**
   * Set handed out by getChecks. initialize creates it holding cmuCcaErrorsPlus, and
   * setCheckedErrors then removes or re-adds that group to follow the supervision type.
   */
  CheckErrorSet<CompoundTarget, Cu5EmailHeader> cmuCcaCheckedErrors;

  // compressor off check, without timeout
  private SimpleInt32Parameter compressorMissingTimeoutConst;
  /**
   * Built without an action, text or error code, and timed by compressorMissingTimeoutConst.
   */
  private CheckError<CompoundTarget, Cu5EmailHeader> errorCompressorOff;


  /**
   * Only creates the parameters. The checks that use them are built in initialize, which takes the
   * configuration again to look up parameters by name.
   */
  public CcaChecks( Configuration cfg, Cu5Io cu5Io )
  {
    this.cu5Io = cu5Io;

    // Values are in seconds, as registered with unit "s". The connection, sensor-missing and
    // warning timeouts share the arguments 600, 0, 10000, while the error timeout below uses 3600
    // and 65000.
    ccaConnectionMissingTimeout = new SimpleInt32Parameter(600, 0, 10000, 1, ParameterStorageClass.NON_VOLATILE, "",
                                                           ParameterAccessLevel.PAR_PROTECTED );
    ccaConnectionMissingTimeout.setLogHeaderInfo( Cu5Supervision.CU5_CCA_CONNECTION_MISSING_TIMEOUT, ParameterLogType.EVENT_LOGGED );
    cfg.addParameter( "CU5_CCA_CONNECTION_MISSING_TIMEOUT",ccaConnectionMissingTimeout, "CCA connection timeout", "s" );

    errorCompressorWaterSensorMissingTimeout = new SimpleInt32Parameter(600, 0, 10000, 1, ParameterStorageClass.NON_VOLATILE, "",
                                                                        ParameterAccessLevel.PAR_PROTECTED );
    errorCompressorWaterSensorMissingTimeout.setLogHeaderInfo( Cu5Supervision.CU5_COMPRESSOR_WATER_SENSOR_MISSING_TIMEOUT, ParameterLogType.EVENT_LOGGED );
    cfg.addParameter("CU5_COMPRESSOR_WATER_SENSOR_MISSING_TIMEOUT", errorCompressorWaterSensorMissingTimeout,
                    "Compr. water sensor missing timeout", "s");

    errorCompressorWaterSensorWarningTimeout = new SimpleInt32Parameter(600, 0, 10000, 1, ParameterStorageClass.NON_VOLATILE, "",
                                                                        ParameterAccessLevel.PAR_PROTECTED );
    errorCompressorWaterSensorWarningTimeout.setLogHeaderInfo( Cu5Supervision.CU5_COMPRESSOR_WATER_SENSOR_WARNING_TIMEOUT, ParameterLogType.EVENT_LOGGED );
    cfg.addParameter("CU5_COMPRESSOR_WATER_SENSOR_WARNING_TIMEOUT", errorCompressorWaterSensorWarningTimeout,
                    "Compr. water sensor warning timeout", "s");

    errorCompressorWaterSensorErrorTimeout = new SimpleInt32Parameter(3600, 0, 65000, 1, ParameterStorageClass.NON_VOLATILE, "",
                                                                      ParameterAccessLevel.PAR_PROTECTED );
    errorCompressorWaterSensorErrorTimeout.setLogHeaderInfo( Cu5Supervision.CU5_COMPRESSOR_WATER_SENSOR_ERROR_TIMEOUT,
                                                             ParameterLogType.EVENT_LOGGED);
    cfg.addParameter("CU5_COMPRESSOR_WATER_SENSOR_ERROR_TIMEOUT", errorCompressorWaterSensorErrorTimeout,
                    "Compr. water sensor error timeout", "s");

    // Volatile, read-only and never registered with cfg. All of its numeric arguments are zero
    // except the last, so it gives errorCompressorOff a fixed timeout rather than a user setting.
    compressorMissingTimeoutConst = new SimpleInt32Parameter(0, 0, 0, 1, ParameterStorageClass.VOLATILE, "",
                                                             ParameterAccessLevel.PAR_READ_ONLY );
  }


  public void initialize( Configuration cfg )
  {
    compressorSupervisionType = (EnumParameter)cfg.getParameter( "CU5_COMPRESSOR_SUPERVION" );
    // Watches the compressor-on switch input. It is placed first in cmuCcaErrorsPlus, ahead of
    // every CCA check.
    errorCompressorOff = new CheckError<>( new SimpleBooleanCheck( (BooleanParameter)cfg.getParameter( "CU5IO_SW7_COMPRESSOR_ON" ) ), compressorMissingTimeoutConst );

    errorCcaConnectionMissing = new CheckError<>( new SimpleBooleanCheck( (BooleanParameter)cfg.getParameter("CU5_CCA_AVAILABLE") ),
                                        new CheckAction( Cu5EmailHeader.NO_CCA_CONN, CmuIoLedColor.LED_YELLOW, CmuIoLedColor.LED_YELLOW, CmuIoLedColor.LED_GREEN, Buzzer.OFF, AlarmOutput.ON, new CompoundTarget() ),
                                         ccaConnectionMissingTimeout, "CCA connection missing", ERROR_CCA_CONNECTION_MISSING.value );

    // Both missing-sensor checks read the same filtered parameters that the curve checks use. They
    // share errorCompressorWaterSensorMissingTimeout, so changing that parameter changes the delay
    // of both.
    errorCompressorFlowMissing = new CheckError<>( new SimpleFloatCheck( cu5Io.compressorWaterFlowFiltered.getParameter(), CheckErrorCheckIfc.OkOperation.ORDINARY_NUMBER ),
                                       new CheckAction( Cu5EmailHeader.COMPR_FLOW_MISSING, CmuIoLedColor.LED_YELLOW, CmuIoLedColor.LED_YELLOW, CmuIoLedColor.LED_GREEN, Buzzer.OFF, AlarmOutput.ON, new CompoundTarget() ),
                                        errorCompressorWaterSensorMissingTimeout, "Compressor flow sensor missing", ERROR_COMPRESSOR_FLOW_MISSING.value );

    errorCompressorTempMissing = new CheckError<>( new SimpleFloatCheck( cu5Io.compressorWaterTempFiltered.getParameter(), CheckErrorCheckIfc.OkOperation.ORDINARY_NUMBER ),
                                       new CheckAction( Cu5EmailHeader.COMPR_TEMP_MISSING, CmuIoLedColor.LED_YELLOW, CmuIoLedColor.LED_YELLOW, CmuIoLedColor.LED_GREEN, Buzzer.OFF, AlarmOutput.ON, new CompoundTarget() ),
                                        errorCompressorWaterSensorMissingTimeout, "Compressor water temp. sensor missing", ERROR_COMPRESSOR_TEMP_MISSING.value );

    errorCompressorWaterCurveWarning = new CheckError<>( new CompressorWaterWarningCheck( cu5Io.compressorWaterFlowFiltered.getParameter(), cu5Io.compressorWaterTempFiltered.getParameter() ),
                                                                   new CheckAction( Cu5EmailHeader.COMPR_WATER, CmuIoLedColor.LED_YELLOW, CmuIoLedColor.LED_YELLOW, CmuIoLedColor.LED_GREEN, Buzzer.ON, AlarmOutput.ON, new CompoundTarget()  ),
                                                                   errorCompressorWaterSensorWarningTimeout, "Compressor cooling water flow/temperature out of spec", WARNING_COMPRESSOR_WATER.value );
    // The curve warning keeps a static OperationContinues action, unlike the error check below,
    // which gets a dynamic one.
    errorCompressorWaterCurveWarning.setStaticResultingAction( ResultingAction.OperationContinues );

    // This is the only water check whose action carries a non-default main target (T_DOWN). It is
    // also the only one with red LEDs on the error timeout.
    errorCompressorWaterCurveError = new CheckError<>( new CompressorWaterErrorCheck( cu5Io.compressorWaterFlowFiltered.getParameter(), cu5Io.compressorWaterTempFiltered.getParameter() ),
                                                                 new CheckAction( Cu5EmailHeader.COMPR_WATER, CmuIoLedColor.LED_RED, CmuIoLedColor.LED_RED, CmuIoLedColor.LED_GREEN, Buzzer.ON, AlarmOutput.ON, new CompoundTarget( Cu5FsmTarget.T_DOWN ) ),
                                                                 errorCompressorWaterSensorErrorTimeout, "Compressor cooling water flow/temperature out of spec", ERROR_COMPRESSOR_WATER.value );
    errorCompressorWaterCurveError.setDynamicResultingActinEnabled( true );

    // This check uses the same CompressorWaterErrorCheck logic as the error check, but it has the
    // shorter warning timeout and the default target.
    errorCompressorWaterCurveErrorWarning = new CheckError<>( new CompressorWaterErrorCheck( cu5Io.compressorWaterFlowFiltered.getParameter(), cu5Io.compressorWaterTempFiltered.getParameter() ),
                                                                        new CheckAction( Cu5EmailHeader.COMPR_WATER, CmuIoLedColor.LED_RED, CmuIoLedColor.LED_RED, CmuIoLedColor.LED_GREEN, Buzzer.ON, AlarmOutput.ON, new CompoundTarget() ),
                                                                        errorCompressorWaterSensorWarningTimeout, "Compressor cooling water flow/temperature out of spec", ERROR_WARNING_COMPRESSOR_WATER.value );
    errorCompressorWaterCurveErrorWarning.setStaticResultingAction( ResultingAction.WarmupExpected );

    // water warnings
    Vector<CheckErrorIfc<CompoundTarget,Cu5EmailHeader>> ccaWaterWarningPriorityVector = new Vector<>();
    // The vector order gives the priority, as the class comment states. A missing flow or
    // temperature sensor therefore ranks ahead of the curve check that reads those sensors.
    ccaWaterWarningPriorityVector.add( errorCompressorFlowMissing );
    ccaWaterWarningPriorityVector.add( errorCompressorTempMissing );
    ccaWaterWarningPriorityVector.add( errorCompressorWaterCurveWarning );
    CheckDependentError<CompoundTarget,Cu5EmailHeader> ccaWaterWarningErrors = new CheckDependentError<>( ccaWaterWarningPriorityVector );

    // water error warnings
    Vector<CheckErrorIfc<CompoundTarget,Cu5EmailHeader>> ccaWaterErrorWarningPriorityVector = new Vector<>();
    ccaWaterErrorWarningPriorityVector.add( errorCompressorFlowMissing );
    ccaWaterErrorWarningPriorityVector.add( errorCompressorTempMissing );
    ccaWaterErrorWarningPriorityVector.add( errorCompressorWaterCurveErrorWarning );
    CheckDependentError<CompoundTarget,Cu5EmailHeader> ccaWaterErrorWarningErrors = new CheckDependentError<>( ccaWaterErrorWarningPriorityVector );

    // water errors
    Vector<CheckErrorIfc<CompoundTarget,Cu5EmailHeader>> ccaWaterErrorPriorityVector = new Vector<>();
    ccaWaterErrorPriorityVector.add( errorCompressorFlowMissing );
    ccaWaterErrorPriorityVector.add( errorCompressorTempMissing );
    ccaWaterErrorPriorityVector.add( errorCompressorWaterCurveError );
    CheckDependentError<CompoundTarget,Cu5EmailHeader> ccaWaterErrorErrors = new CheckDependentError<>( ccaWaterErrorPriorityVector );

    // all water errors
    ccaWaterErrors = new CheckErrorSet<>( ccaWaterWarningErrors  );
    ccaWaterErrors.add( ccaWaterErrorWarningErrors );
    ccaWaterErrors.add( ccaWaterErrorErrors );

    // warning merge
    Vector<CheckErrorIfc<CompoundTarget,Cu5EmailHeader>> ccaErrorPriorityVector = new Vector<>();
    // The missing CCA connection ranks ahead of all water checks.
    ccaErrorPriorityVector.add( errorCcaConnectionMissing );
    ccaErrorPriorityVector.add( ccaWaterErrors );

    cmuCcaErrors = new CheckDependentError<>( ccaErrorPriorityVector );

    // warning merge + compressor off
    Vector<CheckErrorIfc<CompoundTarget,Cu5EmailHeader>> ccaErrorPriorityVectorPlus = new Vector<>();
    // The compressor-off check comes first in this group only. getCooldownWarningChecks returns
    // cmuCcaErrors, which does not include it.
    ccaErrorPriorityVectorPlus.add( errorCompressorOff );
    ccaErrorPriorityVectorPlus.add( cmuCcaErrors );

    cmuCcaErrorsPlus = new CheckDependentError<>( ccaErrorPriorityVectorPlus);
    cmuCcaCheckedErrors = new CheckErrorSet<>( cmuCcaErrorsPlus );

    // Stores the current type first, then passes force=true, so the set is applied once here even
    // though the type has not changed.
    lastCompressorSupervisionType = compressorSupervisionType.getValue();
    setCheckedErrors( true );
  }


  public CheckErrorIfc<CompoundTarget,Cu5EmailHeader> getChecks()
  {
    return cmuCcaCheckedErrors;
  }


  /**
   * Returns cmuCcaErrors directly, so the result does not depend on the supervision type that
   * setCheckedErrors applies to cmuCcaCheckedErrors.
   */
  public CheckErrorIfc<CompoundTarget,Cu5EmailHeader> getCooldownWarningChecks()
  {
    return cmuCcaErrors;
  }


  public void loop()
  {
    // Passes force=false, so the checked set is rebuilt only on the first loop after the setting
    // changes.
    setCheckedErrors( false );

    // The LED lights only under ON, and only while either missing-sensor check reports a problem.
    // Under OFF, AUTO_ON or any other value it is switched off.
    if ( compressorSupervisionType.getValue() == Cu5CompressorSupervisionType.ON.value )
    {
      if ( errorCompressorFlowMissing.hasProblemIndependentOfCheck() || errorCompressorTempMissing.hasProblemIndependentOfCheck() )
      {
        cu5Io.compressorFlowLed.setValue( true );
      }
      else
      {
        cu5Io.compressorFlowLed.setValue( false );
      }
    }
    else
    {
      cu5Io.compressorFlowLed.setValue( false );
    }
  }


  private void setCheckedErrors( boolean force )
  {
    int type = compressorSupervisionType.getValue();
    // force is true only from initialize. Otherwise an unchanged type returns without logging or
    // touching the set.
    if (  type != lastCompressorSupervisionType || force )
    {
      BUtil.println( "Compressor supervision type is: " + compressorSupervisionType.getValue() );

      // OFF and AUTO_ON both drop cmuCcaErrorsPlus, so switching from OFF to AUTO_ON removes it
      // again and leaves the set empty of it. Only ON adds it back.
      if (type == Cu5CompressorSupervisionType.OFF.value || type == Cu5CompressorSupervisionType.AUTO_ON.value )
      {
        cmuCcaCheckedErrors.remove( cmuCcaErrorsPlus );
      }
      else if ( type == Cu5CompressorSupervisionType.ON.value )
      {
        cmuCcaCheckedErrors.add( cmuCcaErrorsPlus );
      }
      else
      {
        // An unknown value leaves the set as it was.
        BUtil.println( "CmuCcaChecks.setCheckedErrors(): Unknown compressor type: " + compressorSupervisionType.getValue() );
      }

      BUtil.println( "New cca checks:" );
      BUtil.print( cmuCcaCheckedErrors.printChecks( "" ) );
      // The unknown-type branch also updates this value, so its message is printed once per change
      // and not on every loop.
      lastCompressorSupervisionType = type;
    }
  }


  public void onBfbFirmwareDownload()
  {
    // Sets a temporary timeout of at least 60 s. For example, a setting of 30 gives 60, and a
    // setting of 600 stays 600.
    errorCcaConnectionMissing.setTemporaryTimeout( Math.max( ccaConnectionMissingTimeout.getValue(), 60 ) );
  }


  /**
   * Neither board event changes any check here.
   */
  public void ioBoardConnected()
  {
  }

  public void ioBoardDisconnected() {}

}

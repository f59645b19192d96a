/*
 * Defines the BSNL checks for the CU/5 IO board connection and the LC out temperature sensor, and
 * the parameters that tune them. The constructor registers the timeout and limit parameters in the
 * configuration, and initialize later looks them up by name to build the CheckError objects, so
 * construction must come first. getChecks(BsnlDetailedState) picks a set of these errors by state
 * and wraps it in a new CheckDependentError each call. getChecks(BsnlEnabledState) returns a
 * separate connection error whose action targets T_ON, and firmware downloads lengthen that
 * error's timeout only.
 */
package ch.bruker.cu5.logic.feature.fsm.liq.checks;

import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedColor;
import ch.bruker.cu5.config.Cu5Definitions.BsnlDetailedState;
import ch.bruker.cu5.config.Cu5GuiGroupDefinitions.Cu5Supervision;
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
import ch.bruker.cu5.logic.feature.error.checks.SimpleBooleanCheck;
import ch.bruker.cu5.logic.feature.error.checks.SimpleFloatCheck;
import ch.bruker.cu5.logic.feature.fsm.liq.BsnlFsm.BsnlFsmTarget;
import ch.bruker.cu5.logic.feature.safety.CompoundTarget;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.Parameter.ParameterAccessLevel;
import ch.bruker.jac.config.Parameter.ParameterLogType;
import ch.bruker.jac.config.Parameter.ParameterStorageClass;
import ch.bruker.jac.config.SimpleFloatParameter;
import ch.bruker.jac.config.SimpleInt32Parameter;

import java.util.Vector;

/**
 * Collection of checks for BSNL errors. 
 * 
 * <P>
 *  Currently implemented 
 *  <UL>
 *   <li>CU/5 IO Bd connection missing
 *   <li>LC out temperature below limit
 *   <li>LC out sensor missing
 *  </UL>
 */
public class BsnlCu5IoBdChecks extends BsnlFeature
{
	/**
	 * Connection timeout, registered below in seconds, and shared by both IO connection errors and
	 * by the firmware download floor.
	 */
	private SimpleInt32Parameter cu5IoConnectionMissingTimeout = new SimpleInt32Parameter( 120, 0, 1000, 1, ParameterStorageClass.NON_VOLATILE, "", ParameterAccessLevel.PAR_PROTECTED );
	/**
	 * State-dependent connection error whose action drives the FSM to T_OFF_ERROR; it is used only
	 * inside the dependent error sets.
	 */
	private CheckError<CompoundTarget, Cu5EmailHeader> errorCu5IoConnectionMissing;
	/**
	 * Second error on the same availability flag and timeout, returned through
	 * getChecks(BsnlEnabledState) whatever the detailed state is; its action targets T_ON and
	 * sends the NO_CU5IO_CONN email header.
	 */
	private CheckError<CompoundTarget, Cu5EmailHeader> errorCu5IoConnectionMissingIndependentLoop;

	private SimpleInt32Parameter lcOutSensorMissingTimeout;
	private CheckError<CompoundTarget, Cu5EmailHeader> errorLCoutSensorMissing;

	private SimpleInt32Parameter lcOutTemperatureBelowLimitTimeout;
	private CheckError<CompoundTarget, Cu5EmailHeader> errorLCoutTemperatureBelowLimit;

	/**
	 * Only creates and registers parameters; the error objects stay null until initialize runs.
	 */
	public BsnlCu5IoBdChecks( Configuration config )
	{
		super( config );

		cu5IoConnectionMissingTimeout.setLogHeaderInfo( Cu5Supervision.CU5_CU5_IO_CONNECTION_MISSING_TIMEOUT, ParameterLogType.EVENT_LOGGED );
		config.addParameter( "CU5_CU5_IO_CONNECTION_MISSING_TIMEOUT", cu5IoConnectionMissingTimeout, "CU/5 io connection timeout", "s" );

		lcOutSensorMissingTimeout = new SimpleInt32Parameter( 20, 0, 1000, 1, ParameterStorageClass.NON_VOLATILE, "", ParameterAccessLevel.PAR_PROTECTED );
		lcOutSensorMissingTimeout.setLogHeaderInfo( Cu5Supervision.CU5_LCOUT_TEMPERATURE_MISSING_TIMEOUT, ParameterLogType.EVENT_LOGGED );
		config.addParameter( "CU5_LCOUT_TEMPERATURE_MISSING_TIMEOUT", lcOutSensorMissingTimeout, "LC out temp. sensor missing timeout", "s" );

		// Kept in a local variable only, so initialize reaches it again through
		// config.getParameter("CU5_LCOUT_TEMPERATURE_LIMIT_MIN"); renaming the key here breaks
		// that lookup.
		FloatParameter lcOutTemperatureLimitMin = new SimpleFloatParameter( 70.f, 0.f, 500.f, 0.1f, ParameterStorageClass.NON_VOLATILE, ".1", ParameterAccessLevel.PAR_PROTECTED );
		lcOutTemperatureLimitMin.setLogHeaderInfo( Cu5Supervision.CU5_LCOUT_TEMPERATURE_LIMIT_MIN, ParameterLogType.EVENT_LOGGED );
		config.addParameter( "CU5_LCOUT_TEMPERATURE_LIMIT_MIN", lcOutTemperatureLimitMin, "LC out temperature min.", "K" );

		lcOutTemperatureBelowLimitTimeout = new SimpleInt32Parameter( 20, 0, 1000, 1, ParameterStorageClass.NON_VOLATILE, "", ParameterAccessLevel.PAR_PROTECTED );
		lcOutTemperatureBelowLimitTimeout.setLogHeaderInfo( Cu5Supervision.CU5_LCOUT_TEMPERATURE_LIMIT_MIN_TIMEOUT, ParameterLogType.EVENT_LOGGED );
		config.addParameter( "CU5_LCOUT_TEMPERATURE_LIMIT_MIN_TIMEOUT", lcOutTemperatureBelowLimitTimeout, "LC out temp. min. timeout", "s" );
	}

	/**
	 * Each error is built only while its field is still null, so calling this again keeps the
	 * existing objects and whatever state they hold.
	 */
	@Override
	public void initialize( Configuration config )
	{
		if (errorCu5IoConnectionMissing == null) {
			errorCu5IoConnectionMissing = new CheckError<CompoundTarget, Cu5EmailHeader>(
					new SimpleBooleanCheck( (BooleanParameter) config.getParameter( "CU5_IO_BOARD_AVAILABLE" ) ),
					new CheckAction( CmuIoLedColor.LED_RED, CmuIoLedColor.LED_GREEN, CmuIoLedColor.LED_GREEN, Buzzer.ON, AlarmOutput.ON, new CompoundTarget(BsnlFsmTarget.T_OFF_ERROR )),
					cu5IoConnectionMissingTimeout,
					"CU/5 IO Bd connection missing",
					Cu5Error.ERROR_CU5IO_CONNECTION_MISSING.value);
		}

		// The check is OK while the LC out temperature is an ordinary number and reports this
		// error once that stops holding for lcOutSensorMissingTimeout.
		if (errorLCoutSensorMissing == null) {
			errorLCoutSensorMissing = new CheckError<CompoundTarget, Cu5EmailHeader>(
					new SimpleFloatCheck( (FloatParameter)config.getParameter( "CU5_LCOUT_TEMPERATURE" ), OkOperation.ORDINARY_NUMBER ),
					new CheckAction( Cu5EmailHeader.CHECK_SYSTEM, CmuIoLedColor.LED_RED, CmuIoLedColor.LED_GREEN, CmuIoLedColor.LED_GREEN, Buzzer.ON, AlarmOutput.ON, new CompoundTarget(BsnlFsmTarget.T_OFF_ERROR)),
					lcOutSensorMissingTimeout,
					"LC out temperature sensor missing",
					Cu5Error.ERROR_LCOUT_TEMP_SENSOR_MISSING.value);
		}

		// The check is OK while the LC out temperature is greater than or equal to the
		// CU5_LCOUT_TEMPERATURE_LIMIT_MIN value, which is created with 70 and has unit K.
		if (errorLCoutTemperatureBelowLimit == null) {
			errorLCoutTemperatureBelowLimit = new CheckError<CompoundTarget, Cu5EmailHeader>(
					new SimpleFloatCheck( (FloatParameter)config.getParameter( "CU5_LCOUT_TEMPERATURE" ), OkOperation.GREATER_EQUAL, (FloatParameter)config.getParameter( "CU5_LCOUT_TEMPERATURE_LIMIT_MIN" ), 1.f ),
					new CheckAction( Cu5EmailHeader.CHECK_SYSTEM, CmuIoLedColor.LED_RED, CmuIoLedColor.LED_GREEN, CmuIoLedColor.LED_GREEN, Buzzer.ON, AlarmOutput.ON, new CompoundTarget(BsnlFsmTarget.T_OFF_ERROR)),
					lcOutTemperatureBelowLimitTimeout,
					"LC out temperature below limit",
					Cu5Error.ERROR_LCOUT_TEMP_TOO_LOW.value);
		}

		// Same check, timeout, message and error code as errorCu5IoConnectionMissing; the only
		// difference is the action, with an email header and target T_ON instead of T_OFF_ERROR.
		if (errorCu5IoConnectionMissingIndependentLoop == null) {
			errorCu5IoConnectionMissingIndependentLoop = new CheckError<CompoundTarget, Cu5EmailHeader>(
					new SimpleBooleanCheck( (BooleanParameter) config.getParameter( "CU5_IO_BOARD_AVAILABLE" ) ),
					new CheckAction( Cu5EmailHeader.NO_CU5IO_CONN, CmuIoLedColor.LED_RED, CmuIoLedColor.LED_GREEN, CmuIoLedColor.LED_GREEN, Buzzer.ON, AlarmOutput.ON, new CompoundTarget(BsnlFsmTarget.T_ON )),
					cu5IoConnectionMissingTimeout,
					"CU/5 IO Bd connection missing",
					Cu5Error.ERROR_CU5IO_CONNECTION_MISSING.value);
		}
	}

	/**
	 * Returns null for the listed idle and V4 states. Any other state, including enum values added
	 * later, falls to default and gets the full running set.
	 */
	@Override
	public CheckErrorIfc<CompoundTarget, Cu5EmailHeader> getChecks( BsnlDetailedState state )
	{
		CheckErrorIfc<CompoundTarget, Cu5EmailHeader> errors = null;

		switch(state) {
			// no checks in these states
			case OFF_OFF:
			case OFF_ERROR:
			case CHECK_V4_CLOSED_DECIDE:
			case CHECK_V4_CLOSED_BSNL_COOL1:
			case CHECK_V4_CLOSED_BSNL_COOL2:
			case CHECK_V4_CLOSED_BSNL_COLD1:
			case CHECK_V4_CLOSED_BSNL_COLD2:
			case CHECK_V4_CLOSED_ERROR_WARMUP_SYSTEM:
			case CHECK_V4_CLOSED_WARMUP_SYSTEM:
			case CHECK_V4_CLOSED_DONE:
				break;

			// prepare cooldown: IO Bd connection and LC out sensor only
			case PREPARE_COOLDOWN_INITIALIZE:
			case PREPARE_COOLDOWN_CHECK_PN2:
			case PREPARE_COOLDOWN_WAIT_COMPR_ON:
			case PREPARE_COOLDOWN_CHECK_LN2:
			case PREPARE_COOLDOWN_DONE:
				errors = getPrepareCooldownChecks();
				break;

			// For example, a state outside both case lists gets all three errors, while
			// PREPARE_COOLDOWN_CHECK_LN2 gets only two and skips the low-temperature limit.
			default:
				errors = getRunningChecks();
		}

		return( errors );
	}

	/**
	 * Builds a new wrapper on each call around the shared CheckError instances, so any state kept
	 * in those errors survives switching between sets.
	 */
	private CheckErrorIfc<CompoundTarget, Cu5EmailHeader> getPrepareCooldownChecks()
	{
		// The list order, with connection first and sensor second, is the order
		// CheckDependentError receives.
		Vector<CheckErrorIfc<CompoundTarget, Cu5EmailHeader>> prepcooldownLCoutSensorErrorPriorityVector = new Vector<CheckErrorIfc<CompoundTarget, Cu5EmailHeader>>();
		prepcooldownLCoutSensorErrorPriorityVector.add( errorCu5IoConnectionMissing );
		prepcooldownLCoutSensorErrorPriorityVector.add( errorLCoutSensorMissing );

		CheckDependentError<CompoundTarget, Cu5EmailHeader> prepcooldownErrors = new CheckDependentError<CompoundTarget, Cu5EmailHeader>( prepcooldownLCoutSensorErrorPriorityVector );
		return( prepcooldownErrors );
	}

	/**
	 * Same order as the prepare-cooldown set, with the low-temperature check added last, after the
	 * sensor-missing check that guards the same temperature reading.
	 */
	private CheckErrorIfc<CompoundTarget, Cu5EmailHeader> getRunningChecks()
	{
		Vector<CheckErrorIfc<CompoundTarget, Cu5EmailHeader>> runningLCoutSensorErrorPriorityVector = new Vector<CheckErrorIfc<CompoundTarget, Cu5EmailHeader>>();
		runningLCoutSensorErrorPriorityVector.add( errorCu5IoConnectionMissing );
		runningLCoutSensorErrorPriorityVector.add( errorLCoutSensorMissing );
		runningLCoutSensorErrorPriorityVector.add( errorLCoutTemperatureBelowLimit );

		CheckDependentError<CompoundTarget, Cu5EmailHeader> runningErrors = new CheckDependentError<CompoundTarget, Cu5EmailHeader>( runningLCoutSensorErrorPriorityVector );
		return( runningErrors );
	}

	@Override
	public void loop()
	{
		// nothing to do
	}

	/**
	 * Sets a temporary timeout of at least 60 s. A configured value of 20 gives 60, and 120 gives
	 * 120. The method needs initialize to have run, because it dereferences the independent error.
	 */
	@Override
	public void onBfbFirmwareDownload()
	{
		// during firmware download allow at least 60 s for the IO Bd connection
		// NOTE: only the loop independent error is affected
		errorCu5IoConnectionMissingIndependentLoop.setTemporaryTimeout( Math.max(cu5IoConnectionMissingTimeout.getValue(), 60 ));
	}

	/**
	 * Returns the connection error only when BSNL is ENABLED. For any other value, including null,
	 * it returns null and no checks run.
	 */
	@Override
	public CheckErrorIfc<CompoundTarget, Cu5EmailHeader> getChecks(BsnlEnabledState bsnlEnabled)
	{
		if (bsnlEnabled == BsnlEnabledState.ENABLED) {
			return errorCu5IoConnectionMissingIndependentLoop;
		} else {
			return null;
		}
	}

	@Override
	public void ioBoardDisconnected() {
		// No action to do
	}

	@Override
	public void ioBoardConnected() {
		// No action to do
	}
}

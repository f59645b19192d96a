/*
 * Defines one check that watches the MICS connection through the JAC_MICS_GMT_TIME parameter. It
 * is active only through the enabled-state path and never per detailed state. Its action targets
 * T_ON, keeps the buzzer and alarm output off and sets the third LED to red. The constructor
 * registers the timeout; initialize builds the error from configuration, and both getChecks and
 * isMicsConnectionMissing rely on that having happened.
 */
package ch.bruker.cu5.logic.feature.fsm.liq.checks;

import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedColor;
import ch.bruker.cu5.config.Cu5Definitions.BsnlDetailedState;
import ch.bruker.cu5.config.Cu5GuiGroupDefinitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5Error;
import ch.bruker.cu5.config.CuPublicCommon.BsnlEnabledState;
import ch.bruker.cu5.logic.feature.error.CheckAction;
import ch.bruker.cu5.logic.feature.error.CheckAction.AlarmOutput;
import ch.bruker.cu5.logic.feature.error.CheckAction.Buzzer;
import ch.bruker.cu5.logic.feature.error.CheckAction.Cu5EmailHeader;
import ch.bruker.cu5.logic.feature.error.CheckError;
import ch.bruker.cu5.logic.feature.error.CheckErrorIfc;
import ch.bruker.cu5.logic.feature.fsm.liq.BsnlFsm.BsnlFsmTarget;
import ch.bruker.cu5.logic.feature.safety.CompoundTarget;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.MicsRealTimeGmtParameter;
import ch.bruker.jac.config.Parameter.ParameterAccessLevel;
import ch.bruker.jac.config.Parameter.ParameterLogType;
import ch.bruker.jac.config.Parameter.ParameterStorageClass;
import ch.bruker.jac.config.SimpleInt32Parameter;

public final class BsnlMicsChecks extends BsnlFeature
{
	/**
	 * Registered below in seconds; it is created with 900 and allows values up to 100000, a wider
	 * range than the IO board timeouts.
	 */
	private SimpleInt32Parameter micsConnectionMissingTimeout = new SimpleInt32Parameter( 900, 0, 100000, 1, ParameterStorageClass.NON_VOLATILE, "", ParameterAccessLevel.PAR_PROTECTED );
	private CheckError<CompoundTarget, Cu5EmailHeader> errorMicsConnectionMissing;

	public BsnlMicsChecks( Configuration config )
	{
		super( config );

		micsConnectionMissingTimeout.setLogHeaderInfo( Cu5GuiGroupDefinitions.Cu5Supervision.CU5_MICS_CONNECTION_MISSING_TIMEOUT, ParameterLogType.EVENT_LOGGED );
		config.addParameter( "CU5_MICS_CONNECTION_MISSING_TIMEOUT", micsConnectionMissingTimeout, "MICS connection timeout", "s" );
	}

	@Override
	public void initialize( Configuration config )
	{
		// Unlike the IO board checks, this has no null guard, so each call replaces the error
		// object and drops any state held by the previous one.
		errorMicsConnectionMissing = new CheckError<CompoundTarget, Cu5EmailHeader>( 
				new MicsConnectedCheck( (MicsRealTimeGmtParameter) config.getParameter( "JAC_MICS_GMT_TIME" ), false ), 
				new CheckAction( Cu5EmailHeader.NO_MICS_CONN, CmuIoLedColor.LED_GREEN, CmuIoLedColor.LED_GREEN, CmuIoLedColor.LED_RED, Buzzer.OFF, AlarmOutput.OFF, new CompoundTarget( BsnlFsmTarget.T_ON)), 
				micsConnectionMissingTimeout, 
				"MICS connection missing",
				Cu5Error.ERROR_MICS_CONNECTION_MISSING.value );
	}

	/**
	 * Always null, so this check never takes part in the state-dependent sets.
	 */
	@Override
	public CheckErrorIfc<CompoundTarget, Cu5EmailHeader> getChecks( BsnlDetailedState state )
	{
		return( null );
	}

	@Override
	public CheckErrorIfc<CompoundTarget, Cu5EmailHeader> getChecks( BsnlEnabledState bsnlEnabled )
	{
		if (bsnlEnabled == BsnlEnabledState.ENABLED) {
			// independent of direct state
			return errorMicsConnectionMissing;
		} else {
			return null;
		}
	}

	@Override
	public void loop()
	{
		// nothing to do
	}

	@Override
	public void onBfbFirmwareDownload()
	{
		// nothing to do
	}

	/**
	 * Reports the error's own problem flag through hasProblemIndependentOfCheck, separately from
	 * whether the check is being evaluated. It needs initialize to have run first.
	 */
	public boolean isMicsConnectionMissing()
	{
		return errorMicsConnectionMissing.hasProblemIndependentOfCheck();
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

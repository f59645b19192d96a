/*
 * Abstract base for BSNL check features. Each subclass supplies errors through two getChecks
 * variants, one keyed by the detailed FSM state and one by the enabled state. A null return means
 * nothing is checked.
 */
package ch.bruker.cu5.logic.feature.fsm.liq.checks;

import ch.bruker.cu5.config.Cu5Definitions.BsnlDetailedState;
import ch.bruker.cu5.config.CuPublicCommon.BsnlEnabledState;
import ch.bruker.cu5.logic.feature.AbstractFeature;
import ch.bruker.cu5.logic.feature.error.CheckAction.Cu5EmailHeader;
import ch.bruker.cu5.logic.feature.error.CheckErrorIfc;
import ch.bruker.cu5.logic.feature.safety.CompoundTarget;
import ch.bruker.jac.config.Configuration;

public abstract class BsnlFeature extends AbstractFeature
{
	public enum BsnlCheckFeatureEnum
	{
		CU5,
		BSNL_IO,
		N2_LEVEL,
		POWER,
		MICS
	};

	public BsnlFeature( Configuration config )
	{
		super( config );
	}

	/**
	 * Chooses the errors for the current detailed FSM state.
	 */
	public abstract CheckErrorIfc<CompoundTarget, Cu5EmailHeader> getChecks( BsnlDetailedState state );

	/**
	 * Chooses errors that apply regardless of the detailed state.
	 */
	public abstract CheckErrorIfc<CompoundTarget, Cu5EmailHeader> getChecks( BsnlEnabledState bsnlEnabled );
}

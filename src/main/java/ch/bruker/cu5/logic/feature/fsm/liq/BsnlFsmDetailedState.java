/*
 * Base for the detailed states that main BSNL states register with BsnlDetailedFsm, mostly as
 * anonymous subclasses that override enter and loop.
 */
package ch.bruker.cu5.logic.feature.fsm.liq;

import ch.bruker.cu5.config.Cu5Definitions.BsnlDetailedState;
import ch.bruker.jac.logic.genericFSM.GenericTimeDiscreteFSMState;

public class BsnlFsmDetailedState extends GenericTimeDiscreteFSMState<BsnlDetailedState> {
	BsnlFsmDetailedState(BsnlDetailedState ID) {
		super(ID);
	}

	/**
	 * Does nothing by default, so a subclass that needs no entry action can leave it out.
	 */
	@Override
	public void enter(BsnlDetailedState fromPreviousState) {		
	}
}

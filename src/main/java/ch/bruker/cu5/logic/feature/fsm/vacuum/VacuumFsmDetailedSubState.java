/*
 * Gives detailed vacuum sub-states a do-nothing entry action, so a plain instance, as used for the
 * DONE and ERROR states, needs no overrides.
 */
package ch.bruker.cu5.logic.feature.fsm.vacuum;

import ch.bruker.cu5.config.Cu5Definitions.VacuumDetailedState;
import ch.bruker.jac.logic.genericFSM.GenericTimeDiscreteFSMState;

public class VacuumFsmDetailedSubState extends GenericTimeDiscreteFSMState<VacuumDetailedState>{
	VacuumFsmDetailedSubState(VacuumDetailedState ID) {
		super(ID);
	}
	@Override public void enter(VacuumDetailedState fromPreviousState) {}
}

/*
 * Runs the MANUAL vacuum state: entry asks for the single MANUAL__MANUAL sub-state, which
 * overrides nothing, so this class sets no outputs and triggers no transitions.
 */
package ch.bruker.cu5.logic.feature.fsm.vacuum;

import ch.bruker.cu5.config.Cu5Definitions.VacuumDetailedState;
import ch.bruker.cu5.config.Cu5Definitions.VacuumState;

public class StateManualOperation extends VacuumFsmState {

    public StateManualOperation(VacuumFsm fsm) {
        super(VacuumState.MANUAL, fsm);
    }

    @Override
    public void enter(VacuumState fromPreviousState) {
        detailedFSM.registerTransitionTo(VacuumDetailedState.MANUAL__MANUAL, true);
    }

    @Override
    public void defineSubStates() {
        // MANUAL__MANUAL
        detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.MANUAL__MANUAL) {
        });
    }
}

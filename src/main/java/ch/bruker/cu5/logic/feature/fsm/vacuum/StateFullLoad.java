/*
 * Runs the FULL_LOAD vacuum state: entry asks for FULL_LOAD__FULL_LOAD, whose loop is empty, so
 * this class changes no outputs itself.
 */
package ch.bruker.cu5.logic.feature.fsm.vacuum;

import ch.bruker.cu5.config.Cu5Definitions.VacuumDetailedState;
import ch.bruker.cu5.config.Cu5Definitions.VacuumState;

public class StateFullLoad extends VacuumFsmState {

    public StateFullLoad(VacuumFsm fsm) {
        super(VacuumState.FULL_LOAD, fsm);
    }

    @Override
    public void enter(VacuumState fromPreviousState) {

        detailedFSM.registerTransitionTo(VacuumDetailedState.FULL_LOAD__FULL_LOAD, true);
    }

    @Override
    public void defineSubStates() {

        // FULL_LOAD__FULL_LOAD
        detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.FULL_LOAD__FULL_LOAD) {
            @Override
            public void loop() {
            }
        });

        // FULL_LOAD__ERROR
        detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.FULL_LOAD__ERROR));

    }

}

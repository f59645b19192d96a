/*
 * ON state of the MRI heater state machine: entry selects the single detailed sub-state ON__ON and
 * sets the TECO enable flag, each loop recalculates the TECO output, and leaving clears the flag
 * unless the next state is TRANSIENT.
 */
package ch.bruker.cu5.logic.feature.fsm.mri;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions;

public class StateMriHeaterOn extends MriHeaterFsmState {
    StateMriHeaterOn(MriHeaterFsm fsm) {
        super(Cu5PublicDefinitions.MriHeaterState.ON, fsm);
    }

    @Override
    public void enter(Cu5PublicDefinitions.MriHeaterState fromPreviousState) {
        super.enter(fromPreviousState);
        detailedFsm.registerTransitionTo(Cu5Definitions.MriHeaterDetailedState.ON__ON, true);

        // activate the TECO
        mriModules.mriTeCoEnabled.setValue(true);
    }

    @Override
    public void defineSubStates() {
        detailedFsm.addState(new MriHeaterFsmDetailedState(Cu5Definitions.MriHeaterDetailedState.ON__ON) {
            @Override
            public void enter(Cu5Definitions.MriHeaterDetailedState fromPreviousState) {
            }

            @Override
            public void loop() {
            }
        });
    }

    @Override
    public void loop() {
        // Runs on every loop of this main state; the sub-state has no behaviour of its own.
        mriModules.mriTeCo.calculateOutput();
    }

    @Override
    public void leave(Cu5PublicDefinitions.MriHeaterState toNextState) {
        // the TRANSIENT state keeps the TECO active, so only deactivate it for other states
        if (toNextState != Cu5PublicDefinitions.MriHeaterState.TRANSIENT) {
            mriModules.mriTeCoEnabled.setValue(false);
        }
    }
}

/*
 * Off state of the MRI heater state machine: entering it selects the single detailed sub-state
 * OFF__OFF, whose enter and loop do nothing, and leaving it does nothing. It does not clear the
 * TECO enable flag itself; the leave methods of the ON and TRANSIENT states do that when moving
 * here.
 */
package ch.bruker.cu5.logic.feature.fsm.mri;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions;

public class StateMriHeaterOff extends MriHeaterFsmState {
    StateMriHeaterOff(MriHeaterFsm fsm) {
        super(Cu5PublicDefinitions.MriHeaterState.OFF, fsm);
    }

    @Override
    public void enter(Cu5PublicDefinitions.MriHeaterState fromPreviousState) {
        super.enter(fromPreviousState);
        detailedFsm.registerTransitionTo(Cu5Definitions.MriHeaterDetailedState.OFF__OFF, true);
    }

    @Override
    public void defineSubStates() {
        detailedFsm.addState(new MriHeaterFsmDetailedState(Cu5Definitions.MriHeaterDetailedState.OFF__OFF) {
            @Override
            public void enter(Cu5Definitions.MriHeaterDetailedState fromPreviousState) {
            }

            @Override
            public void loop() {
            }
        });
    }

    @Override
    public void leave(Cu5PublicDefinitions.MriHeaterState toNextState) {
    }
}

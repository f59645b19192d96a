/*
 * TRANSIENT state of the MRI heater state machine: entry enables the TECO and starts the detailed
 * sub-state TRANSIENT__TRANSIENT, and every main loop recalculates the TECO output. The sub-state
 * counts loops where the MRI temperature lies within 1 K of the setpoint. It moves to
 * TRANSIENT__DONE once that count exceeds 10, or once the elapsed time passes five minutes.
 * TRANSIENT__DONE does nothing, so the main state stays here until something else changes it.
 * Leaving clears the enable flag unless the next state is ON or TRANSIENT.
 */
package ch.bruker.cu5.logic.feature.fsm.mri;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions;

public class StateMriHeaterTransient extends MriHeaterFsmState {
    StateMriHeaterTransient(MriHeaterFsm fsm) {
        super(Cu5PublicDefinitions.MriHeaterState.TRANSIENT, fsm);
    }

    @Override
    public void enter(Cu5PublicDefinitions.MriHeaterState fromPreviousState) {
        super.enter(fromPreviousState);
        detailedFsm.registerTransitionTo(Cu5Definitions.MriHeaterDetailedState.TRANSIENT__TRANSIENT, true);
        // this temporarily activates the TECO
        mriModules.mriTeCoEnabled.setValue(true);
    }

    @Override
    public void defineSubStates() {
        detailedFsm.addState(new MriHeaterFsmDetailedState(Cu5Definitions.MriHeaterDetailedState.TRANSIENT__TRANSIENT) {
            // Counts in-band loops since the sub-state was entered; it is not reset when the
            // temperature leaves the band, so the eleven in-band readings need not be consecutive.
            private int counter = 0;
            @Override
            public void enter(Cu5Definitions.MriHeaterDetailedState fromPreviousState) {
                counter = 0;
            }

            @Override
            public void loop() {
                // monitor actual temperature for a certain time
                if ((cu5Io.mriTemperature.getValue() < (mriModules.mriTeCoSetPoint.getValue() + 1f))
                        && (cu5Io.mriTemperature.getValue() > (mriModules.mriTeCoSetPoint.getValue() - 1f))) {
                    counter++;
                    // Example: with a setpoint of 300.0, readings strictly between 299.0 and 301.0
                    // count, and the transition is registered on the eleventh such loop.
                    if (counter > 10) {
                        registerTransitionTo(Cu5Definitions.MriHeaterDetailedState.TRANSIENT__DONE);
                    }
                } else if (detailedFsm.elapsedTimeSec() > (5L * 60L)) {
                    // worst case only five minutes
                    registerTransitionTo(Cu5Definitions.MriHeaterDetailedState.TRANSIENT__DONE);
                }
            }
        });
        detailedFsm.addState(new MriHeaterFsmDetailedState(Cu5Definitions.MriHeaterDetailedState.TRANSIENT__DONE) {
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
        mriModules.mriTeCo.calculateOutput();
    }

    @Override
    public void leave(Cu5PublicDefinitions.MriHeaterState toNextState) {
        // the ON and TRANSIENT states keep the TECO active, so only deactivate it for other states
        if ((toNextState != Cu5PublicDefinitions.MriHeaterState.ON) && (toNextState != Cu5PublicDefinitions.MriHeaterState.TRANSIENT)) {
            mriModules.mriTeCoEnabled.setValue(false);
        }
    }
}

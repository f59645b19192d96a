/*
 * Runs the heater self-tune phase. Entering moves the detailed state machine into its running
 * sub-state and starts the tune. That sub-state's loop watches for completion, abort or a
 * 15-minute timeout, and both end sub-states set the target back to ON. While the phase is active,
 * each loop computes the tune's output, and leaving to any state other than ON or TRANSIENT stops
 * the tune.
 */
package ch.bruker.cu5.logic.feature.fsm.mri;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions;

public class StateMriHeaterSelftune extends MriHeaterFsmState {
    StateMriHeaterSelftune(MriHeaterFsm fsm) {
        super(Cu5PublicDefinitions.MriHeaterState.SELFTUNE, fsm);
    }

    @Override
    public void enter(Cu5PublicDefinitions.MriHeaterState fromPreviousState) {
        super.enter(fromPreviousState);
        // Puts the detailed machine in the running sub-state so that its loop starts checking the
        // tune's outcome.
        detailedFsm.registerTransitionTo(Cu5Definitions.MriHeaterDetailedState.SELFTUNE__SELFTUNE, true);
        mriModules.selftune.startSelftune();
    }

    @Override
    public void defineSubStates() {
        detailedFsm.addState(new MriHeaterFsmDetailedState(Cu5Definitions.MriHeaterDetailedState.SELFTUNE__SELFTUNE) {
            @Override
            public void enter(Cu5Definitions.MriHeaterDetailedState fromPreviousState) {
            }

            @Override
            public void loop() {
                // check for self tune done
                if (mriModules.selftune.hasCompleted()) {
                    // Completion is checked before abort, so a tune reporting both is treated as
                    // done.
                    registerTransitionTo(Cu5Definitions.MriHeaterDetailedState.SELFTUNE__DONE);
                } else if (mriModules.selftune.hasAborted()) {
                    registerTransitionTo(Cu5Definitions.MriHeaterDetailedState.SELFTUNE__ERROR_ABORT);
                } else if (detailedFsm.elapsedTimeSec() > (15L * 60L)) {
                    // worst case only 15 min
                    mriModules.selftune.stopSelftune();
                    // The limit is 15 × 60 = 900 seconds in this detailed machine. The tune is
                    // stopped just above because the abort sub-state only changes the target.
                    registerTransitionTo(Cu5Definitions.MriHeaterDetailedState.SELFTUNE__ERROR_ABORT);
                }
            }
        });
        detailedFsm.addState(new MriHeaterFsmDetailedState(Cu5Definitions.MriHeaterDetailedState.SELFTUNE__ERROR_ABORT) {
            @Override
            public void enter(Cu5Definitions.MriHeaterDetailedState fromPreviousState) {
                // simply return to ON state
                fsm.setTarget(MriHeaterFsm.MriHeaterFsmTarget.T_ON);
            }

            @Override
            public void loop() {
            }
        });
        // Ends the same way as the abort sub-state: only the target goes back to ON.
        detailedFsm.addState(new MriHeaterFsmDetailedState(Cu5Definitions.MriHeaterDetailedState.SELFTUNE__DONE) {
            @Override
            public void enter(Cu5Definitions.MriHeaterDetailedState fromPreviousState) {
                // simply return to ON state
                fsm.setTarget(MriHeaterFsm.MriHeaterFsmTarget.T_ON);
            }

            @Override
            public void loop() {
            }
        });
    }

    @Override
    public void loop() {
        // Runs on every loop of this state whichever sub-state is active, so output is still
        // calculated after DONE until the state changes.
        mriModules.selftune.calculateOutput();
    }

    @Override
    public void leave(Cu5PublicDefinitions.MriHeaterState toNextState) {
        // For example, leaving to ON after DONE skips stopSelftune.
        if ((toNextState != Cu5PublicDefinitions.MriHeaterState.ON) && (toNextState != Cu5PublicDefinitions.MriHeaterState.TRANSIENT)) {
            // remove control
            mriModules.selftune.stopSelftune();
        }
    }
}

/*
 * Prepares the start of a cooldown as one main state of the BsnlFsm. Its detailed machine steps
 * from INITIALIZE through the PN2 and LN2 checks, then waits for the compressor, then reaches
 * DONE. Entry resets the detailed machine to INITIALIZE. The N2 pressure checks in CHECK_LN2 and
 * WAIT_COMPR_ON can send it back to CHECK_PN2, so the sequence repeats until the pressure stays
 * above bsnlN2PressureLeakyLimit.
 */
package ch.bruker.cu5.logic.feature.fsm.liq;

import ch.bruker.cu5.config.Cu5Definitions.BsnlDetailedState;
import ch.bruker.cu5.config.Cu5Definitions.BsnlState;
import ch.bruker.util.BUtil;

public class StatePrepareCooldown extends BsnlFsmState {

    StatePrepareCooldown(BsnlFsm fsm) {
        super(BsnlState.PREPARE_COOLDOWN, fsm);
    }

    @Override
    public void enter(BsnlState fromPreviousState) {
        super.enter(fromPreviousState);
        detailedFsm.registerTransitionTo(BsnlDetailedState.PREPARE_COOLDOWN_INITIALIZE, true);
    }

    @Override
    public void defineSubStates() {
        detailedFsm.addState(new BsnlFsmDetailedState(BsnlDetailedState.PREPARE_COOLDOWN_INITIALIZE) {
            @Override
            public void enter(BsnlDetailedState fromPreviousState) {
                // fsm.onCooldownStart runs on each entry into INITIALIZE, before its first loop
                // pass.
                fsm.onCooldownStart();
            }

            @Override
            public void loop() {
                // proceed once the timer runs and the state checks report no problem.
                if (detailedFsm.timer > 0 && !fsm.stateChecks.get(stateID).hasProblem()) {
                    registerTransitionTo(BsnlDetailedState.PREPARE_COOLDOWN_CHECK_PN2);
                }
            }
        });
        detailedFsm.addState(new BsnlFsmDetailedState(BsnlDetailedState.PREPARE_COOLDOWN_CHECK_PN2) {
            @Override
            public void enter(BsnlDetailedState fromPreviousState) {
            }

            @Override
            public void loop() {
                // proceed once the timer runs and the state checks report no problem.
                if (detailedFsm.timer > 0 && !fsm.stateChecks.get(stateID).hasProblem()) {
                    registerTransitionTo(BsnlDetailedState.PREPARE_COOLDOWN_CHECK_LN2);
                }
            }

            @Override
            public void leave(BsnlDetailedState toNextState) {
                // The buzzer output is cleared on every exit from CHECK_PN2, including the step to
                // CHECK_LN2.
                cu5Io.bsnlIoBuzzerOn.setValue(false);
            }
        });
        detailedFsm.addState(new BsnlFsmDetailedState(BsnlDetailedState.PREPARE_COOLDOWN_CHECK_LN2) {
            @Override
            public void loop() {
                // Nothing happens until BUtil.isReal accepts the N2 pressure reading. A pressure
                // at or below bsnlN2PressureLeakyLimit returns to CHECK_PN2. Otherwise the level
                // must be unusable or at or below bsnlN2LevelStartupLimit to move on; with a limit
                // of 10, a level of 8 moves on and a level of 25 keeps waiting.
                if (BUtil.isReal(cu5Io.n2Pressure.getValue())) {
                    float n2Level = cu5Io.ln2LevelPercent.getValue();
                    if (cu5Io.n2Pressure.getValue() <= cu5Modules.bsnlN2PressureLeakyLimit.getValue()) {
                        registerTransitionTo(BsnlDetailedState.PREPARE_COOLDOWN_CHECK_PN2);
                    } else {
                        if (BUtil.isUnReal(n2Level) ||
                                cu5Io.ln2LevelPercent.getValue() <= cu5Modules.bsnlN2LevelStartupLimit.getValue()) {
                            // check passed. next step, wait for the compressor.
                            registerTransitionTo(BsnlDetailedState.PREPARE_COOLDOWN_WAIT_COMPR_ON);
                        }
                    }
                }
            }
        });
        detailedFsm.addState(new BsnlFsmDetailedState(BsnlDetailedState.PREPARE_COOLDOWN_WAIT_COMPR_ON) {
            @Override
            public void loop() {
                if (BUtil.isReal(cu5Io.n2Pressure.getValue())) {
                    // The test here is a strict <, while CHECK_LN2 uses <=. A pressure exactly at
                    // the limit therefore stays in this sub-state and waits for
                    // isCompressorRunning instead of going back to CHECK_PN2.
                    if (cu5Io.n2Pressure.getValue() < cu5Modules.bsnlN2PressureLeakyLimit.getValue()) {
                        registerTransitionTo(BsnlDetailedState.PREPARE_COOLDOWN_CHECK_PN2);
                    } else {
                        if (cu5Modules.compressor.isCompressorRunning()) {
                            registerTransitionTo(BsnlDetailedState.PREPARE_COOLDOWN_DONE);
                        }
                    }
                }
            }
        });
        detailedFsm.addState(new BsnlFsmDetailedState(BsnlDetailedState.PREPARE_COOLDOWN_DONE) {
            @Override
            public void loop() {
                // empty, stay here until main state changes to next state.
            }
        });
    }

    @Override
    public void leave(BsnlState toNextState) {
        // empty
    }
}

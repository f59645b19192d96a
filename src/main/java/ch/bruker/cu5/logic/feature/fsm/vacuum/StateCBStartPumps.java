/*
 * Runs the cold-box pump start-up as one top-level vacuum state whose work is split into detailed
 * sub-states registered in defineSubStates. Entering starts at RP_START, which switches RP on and
 * waits for partialLoadVacuum to fall. The vacuum is then checked through the partial-load valve
 * or V11, TP is brought to standby, the cold-box valve is opened, and TP is run at full speed for
 * 24 hours before DONE. Most waiting steps end in a timeout or evacuation-curve check that raises
 * a Cu5Err and moves to ERROR. The sub-states share initiallyPartLoad and detailedFSM's counter
 * and timer.
 */
package ch.bruker.cu5.logic.feature.fsm.vacuum;

import ch.bruker.cu5.config.Cu5Definitions.VacuumDetailedState;
import ch.bruker.cu5.config.Cu5Definitions.VacuumState;
import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.util.BUtil;

public class StateCBStartPumps extends VacuumFsmState {

    /**
     * Set in RP_START's enter when TP was already running but RP or valve18 was off; read by
     * RP_START's loop to choose the VPL check instead of the V11 check.
     */
    protected boolean initiallyPartLoad = false;

    public StateCBStartPumps(VacuumFsm fsm) {
        super(VacuumState.CB_START_PUMPS, fsm);
    }

    @Override
    public void enter(VacuumState fromPreviousState) {
        detailedFSM.registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__RP_START, true);
        // Clearing the counter here gives each entry into this state a fresh limit of three RP
        // start attempts; RP_START itself does not reset it.
        detailedFSM.counter = 0;
    }

    @Override
    public void defineSubStates() {
        // CB_START_PUMPS__RP_START
        detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_START_PUMPS__RP_START) {
            @Override
            public void enter(VacuumDetailedState fromState) {
                // V11 is closed first so that the valve11ProbeVac read in the check below always
                // sees false.
                cu5Io.valve11ProbeVac.setValue(false);
                cu5Modules.setV15CrpVac(false);
                initiallyPartLoad = false;

                // An already running TP decides between reusing it and stopping everything;
                // otherwise TP is forced off and RP is started from scratch.
                if (cu5Io.diTpOnSpeed.getValue()) {
                    if (cu5Io.sw3TpOn.getValue() && !cu5Io.valve11ProbeVac.getValue()
                            && cu5Io.valve12ColdboxVac.getValue()) {
                        // Full-load setup is already in place, so the RP pump-down is skipped and
                        // TP goes straight to full speed.
                        if (cu5Io.sw2RpOn.getValue() && cu5Io.valve18Partload.getValue()) {
                            BUtil.println("Vacuum: CB_START_PUMPS__RP_START detected all read for full load");
                            registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__TP_START_FS);
                        } else {
                            BUtil.println(
                                    "Vacuum: CB_START_PUMPS__RP_START detected all read for CB partial load, trying to start CB full load");
                            // Partial load is switched to full load by closing valve18 and forcing
                            // RP on; the loop then routes through RP_ON_CHECK_RP_TO_VPL.
                            initiallyPartLoad = true;
                            cu5Io.valve18Partload.setValue(false);
                            cu5Io.sw2RpOn.setValue(true);
                        }

                    } else {
                        BUtil.println("Vacuum: CB_START_PUMPS__RP_START TP on speed, stopping before startup");
                        // TP on speed without the matching switch and valve pattern is treated as
                        // an unknown state, and the whole FSM leaves for STOP_PUMPS.
                        fsm.registerTransitionTo(VacuumState.STOP_PUMPS);
                    }
                } else {
                    cu5Io.valve12ColdboxVac.setValue(false);
                    cu5Io.sw3TpOn.setValue(false);
                    // Starts a standby/reset pulse that the loop ends at timer 1.
                    cu5Io.sw21TpStandbyAndResetError.setValue(true);

                    cu5Io.valve18Partload.setValue(false);
                    cu5Io.sw2RpOn.setValue(true);
                }
            }

            @Override
            public void loop() {

                if (detailedFSM.timer > 0) {
                    if (detailedFSM.timer == 1) {
                        // Timer 0 is skipped, and timer 1 only ends the reset pulse, so pressure
                        // is first judged from timer 2.
                        cu5Io.sw21TpStandbyAndResetError.setValue(false);
                    } else if (cu5Io.partialLoadVacuum.getValue() < 100.0f) {
                        // Below 100 mbar, consider RP on
                        detailedFSM.counter = 0;
                        // Success clears the retry counter, so later failures start counting again
                        // from zero.
                        if (initiallyPartLoad) {
                            registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__RP_ON_CHECK_RP_TO_VPL);
                        } else {
                            registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__RP_ON_CHECK_RP_TO_V11);
                        }
                    } else if (checkEvacuationCurve(60, 100f)) {
                        // Evacuation too slow, stop and retry
                        registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__RP_START_WAIT_FOR_RETRY);
                    }
                }
            }
        });

        // CB_START_PUMPS__RP_START_WAIT_FOR_RETRY
        detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_START_PUMPS__RP_START_WAIT_FOR_RETRY) {
            @Override
            public void enter(VacuumDetailedState fromState) {
                cu5Io.sw2RpOn.setValue(false);
                // The counter goes up once per failed pump-down: the third entry makes it 3, and
                // the first loop with timer at most 5 raises RPStartFailed.
                detailedFSM.counter++;
            }

            @Override
            public void loop() {
                // Waits with RP off before retrying; the retry check comes first, so an error can
                // only be raised in the first few ticks after entry.
                if (detailedFSM.timer > 5) {
                    registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__RP_START);
                } else if (detailedFSM.counter >= 3) {
                    Cu5Err.VacuumFSM_SP_RPStartFailed.raise();
                    registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__ERROR);
                }
            }
        });

        // CB_START_PUMPS__RP_ON_CHECK_RP_TO_VPL
        detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_START_PUMPS__RP_ON_CHECK_RP_TO_VPL) {
            @Override
            public void loop() {
                if (detailedFSM.timer > 10) {
                    // The offset -10 reading must also be below 10 mbar, so the value has to hold,
                    // not just dip once.
                    if (cu5Io.partialLoadVacuum.getValue(-10) < 10.0f) {
                        // Reopening valve18 and returning to RP_START makes its enter see RP on
                        // and valve18 open, so it jumps to TP_START_FS.
                        cu5Io.valve18Partload.setValue(true);
                        registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__RP_START);
                    }
                }

                // No evacuation curve here, only a fixed limit of 180 timer units.
                if (detailedFSM.timer > 180) {
                    Cu5Err.VacuumFSM_SP_BadRPVacuumPLClosed.raise();
                    registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__ERROR);
                }
            }
        });

        // CB_START_PUMPS__RP_ON_CHECK_RP_TO_V11
        detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_START_PUMPS__RP_ON_CHECK_RP_TO_V11) {
            @Override
            public void enter(VacuumDetailedState fromState) {
                // Valve18 is opened on entry, so this check measures the vacuum with that valve
                // open.
                cu5Io.valve18Partload.setValue(true);
            }

            @Override
            public void loop() {
                if (detailedFSM.timer > 10 && cu5Io.partialLoadVacuum.getValue(-10) < 10.0f) {
                    registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__TP_START_STANDBY_CB);
                } else if (checkEvacuationCurve(600, 10f)) {
                    Cu5Err.VacuumFSM_SP_BadRPVacuumV11Closed.raise();
                    registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__ERROR);
                }
            }
        });

        // CB_START_PUMPS__TP_START_STANDBY_CB
        detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_START_PUMPS__TP_START_STANDBY_CB) {
            @Override
            public void enter(VacuumDetailedState fromState) {
                cu5Io.sw3TpOn.setValue(true);
                cu5Io.sw21TpStandbyAndResetError.setValue(true);
            }

            @Override
            public void loop() {
                if (detailedFSM.timer > 10) {
                    // TP must be on speed both now and at offset -5, and hasTurbopumpHighPower(30,
                    // 65) must be false, before the cold box is opened.
                    if (cu5Io.diTpOnSpeed.getValue() && cu5Io.diTpOnSpeed.getValue(-5)
                            && !cu5Io.hasTurbopumpHighPower(30, 65)) {
                        registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__CHECK_RP_TO_CB);
                        return;
                    }
                }
                // Not an else: a state that is still failing after 600 raises TPStandbyFailed even
                // if it passed the speed check earlier.
                if (detailedFSM.timer > 600) {
                    Cu5Err.VacuumFSM_SP_TPStandbyFailed.raise();
                    registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__ERROR);
                }
            }
        });

        // CB_START_PUMPS__CHECK_RP_TO_CB
        detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_START_PUMPS__CHECK_RP_TO_CB) {
            @Override
            public void enter(VacuumDetailedState fromState) {
                // Opening the cold box against a running TP is what the crash check below watches.
                cu5Io.valve12ColdboxVac.setValue(true);
            }

            @Override
            public void loop() {
                // Pressure and TP are only judged after 60 timer units, so the opened cold box has
                // time to pump down.
                if (detailedFSM.timer > 60) {
                    if (cu5Io.partialLoadVacuum.getValue() < 10.0f) {
                        if (cu5Io.sw3TpOn.getValue()) {
                            if (cu5Io.diTpOnSpeed.getValue() && !cu5Io.hasTurbopumpHighPower(30, 65)) {
                                registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__TP_START_FS);
                            } else {
                                // While the pressure is fine, TP gets up to 1800 timer units to
                                // reach speed with low power.
                                if (detailedFSM.timer > 1800) {
                                    Cu5Err.VacuumFSM_SP_TPStandbyFailedCB.raise();
                                    registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__ERROR);
                                }
                            }
                        } else {
                            registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__TP_START_STANDBY_CB);
                        }
                    }

                }

                // Runs every loop, even before timer 60: a TP that drops off speed or sees more
                // than 50 mbar counts as crashed.
                if (cu5Io.sw3TpOn.getValue()) {
                    if (!cu5Io.diTpOnSpeed.getValue() || cu5Io.partialLoadVacuum.getValue() > 50.0f) {
                        Cu5Err.VacuumFSM_SP_TPCrashedOnColdboxOpen.raise();
                        // Closing the cold box and switching TP fully off lets RP alone recover
                        // the vacuum in TP_RECOVER_CRASH_CB.
                        cu5Io.valve12ColdboxVac.setValue(false);
                        cu5Io.sw3TpOn.setValue(false);
                        cu5Io.sw21TpStandbyAndResetError.setValue(false);
                        registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__TP_RECOVER_CRASH_CB);
                        return;
                    }
                } else {
                    if (checkEvacuationCurve(600, 10f)) {
                        Cu5Err.VacuumFSM_SP_BadRPVacuumCB.raise();
                        registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__ERROR);
                    }

                }
            }
        });

        // CB_START_PUMPS__TP_RECOVER_CRASH_CB
        detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_START_PUMPS__TP_RECOVER_CRASH_CB) {
            @Override
            public void enter(VacuumDetailedState fromState) {
            }

            @Override
            public void loop() {
                // Once RP has held the vacuum below 10 mbar, CHECK_RP_TO_CB reopens the cold box;
                // with TP off, it then goes back through TP_START_STANDBY_CB.
                if (detailedFSM.timer > 60 && cu5Io.partialLoadVacuum.getValue(-10) < 10.0f) {
                    registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__CHECK_RP_TO_CB);
                } else if (checkEvacuationCurve(600, 10f)) {
                    Cu5Err.VacuumFSM_SP_BadRPVacuumCB.raise();
                    registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__ERROR);
                }
            }
        });

        // CB_START_PUMPS__TP_START_FS
        detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_START_PUMPS__TP_START_FS) {
            @Override
            public void enter(VacuumDetailedState fromState) {
                cu5Io.sw3TpOn.setValue(true);
                // Clearing sw21 takes TP out of standby, so this state runs it at full speed.
                cu5Io.sw21TpStandbyAndResetError.setValue(false);
                cu5Io.valve12ColdboxVac.setValue(true);

            }

            @Override
            public void loop() {
                if (detailedFSM.timer > 10) {
                    if (cu5Io.diTpOnSpeed.getValue()) {
                        registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__TP_ON_CHECK_PIRANI);
                    }
                }

                // Both checks can pass in the same loop; the timeout is not skipped by a speed
                // success.
                if (detailedFSM.timer > 600) {
                    Cu5Err.VacuumFSM_SP_TPStartFailed.raise();
                    registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__ERROR);
                }

            }
        });

        // CB_START_PUMPS__TP_ON_CHECK_PIRANI
        detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_START_PUMPS__TP_ON_CHECK_PIRANI) {
            @Override
            public void enter(VacuumDetailedState fromState) {
                // Passes straight through on entry, so its loop is never meant to do work.
                registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__TP_ON_24_HOURS);
            }

            @Override
            public void loop() {

            }
        });

        // CB_START_PUMPS__TP_ON_24_HOURS
        detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_START_PUMPS__TP_ON_24_HOURS) {
            @Override
            public void enter(VacuumDetailedState fromState) {
            }

            @Override
            public void loop() {
                // Uses elapsedTimeSec rather than timer; 24*60*60 is 86400 seconds.
                if (detailedFSM.elapsedTimeSec() > 24 * 60 * 60) {
                    registerTransitionTo(VacuumDetailedState.CB_START_PUMPS__DONE);
                }
            }
        });

        // CB_START_PUMPS__DONE
        detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_START_PUMPS__DONE));

        // CB_START_PUMPS__ERROR
        detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_START_PUMPS__ERROR));

    }

    /**
     * Fixed curve shape: a delay of 3, tau of 15 % of maxTime, and 20 mbar of evaporation
     * allowance; true means the evacuation is failing.
     */
    private boolean checkEvacuationCurve(int maxTime, float targetPressure) {
        return checkEvacuationCurve(3, 0.15f * maxTime, 20.0f, maxTime, targetPressure);
    }

    private boolean checkEvacuationCurve(int maxDelay, float tau, float initialEvaporationPressure, int maxTime,
            float targetPressure) {
        float maxAllowedPressure = targetPressure;
        // The allowance shrinks linearly with timer: for maxTime 60, it adds 20 at timer 3, 11 at
        // timer 30 and 1 at timer 60.
        maxAllowedPressure += initialEvaporationPressure * (maxTime - detailedFSM.timer + maxDelay) / maxTime;
        // The exponential term allows 1000 mbar at timer equal to maxDelay and then decays: for
        // maxTime 60 (tau 9), the limit for target 100 is 1120 at timer 3, about 160.8 at timer 30
        // and about 102.8 at timer 60.
        maxAllowedPressure += 1e3 * Math.exp((maxDelay - detailedFSM.timer) / tau);

        // From maxTime on, any pressure above the target fails, whatever the curve allows.
        if (detailedFSM.timer >= maxTime) {
            if (cu5Io.partialLoadVacuum.getValue() > targetPressure) {
                return true;
            }

        }

        // Otherwise the pressure must stay below the curve; a reading equal to the limit already
        // counts as a failure.
        if (cu5Io.partialLoadVacuum.getValue() < maxAllowedPressure) {
            return false;
        }
        return true;
    }

}

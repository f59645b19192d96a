/*
 * Prepares a cooldown without a flush step by running a detailed sub-FSM that steps from
 * INITIALIZE through CHECK_HE_BOTTLE, LEAKTEST, WAIT_RELEASE_PRESS and EVACUATE to DONE, with
 * ERROR_POWERDOWN reached from INITIALIZE, CHECK_HE_BOTTLE, LEAKTEST, WAIT_RELEASE_PRESS and
 * EVACUATE. The outer enter sets LEDs and GUI indicators, starts the process-time estimate,
 * restarts safety monitoring and registers INITIALIZE as the first sub-state. The sub-states share
 * the cu5Io valves and sensors, cu5Modules and the detailedFsm timer, and each decides its next
 * step in enter or loop. Several of them, and the outer leave, close the He supply valve V5.
 */
package ch.bruker.cu5.logic.feature.fsm.main;

import ch.bruker.cu5.config.Cu5Definitions.Cu5DetailedState;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5State;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5StateIndicatorState;
import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.Cu5Modules.StateIndicatorColor;
import ch.bruker.cu5.logic.feature.fsm.mri.MriHeaterFsm;
import ch.bruker.cu5.logic.feature.fsm.vacuum.VacuumFsm;
import ch.bruker.jac.config.JacDefinitions.HmiLedState;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;
import ch.bruker.util.BUtil;

import static ch.bruker.cu5.config.Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN_NOFLUSH__CHECK_HE_BOTTLE;
import static ch.bruker.cu5.config.Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN_NOFLUSH__DONE;
import static ch.bruker.cu5.config.Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN_NOFLUSH__ERROR_POWERDOWN;
import static ch.bruker.cu5.config.Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN_NOFLUSH__EVACUATE;
import static ch.bruker.cu5.config.Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN_NOFLUSH__INITIALIZE;
import static ch.bruker.cu5.config.Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN_NOFLUSH__LEAKTEST;
import static ch.bruker.cu5.config.Cu5Definitions.Cu5DetailedState.PREPARE_COOLDOWN_NOFLUSH__WAIT_RELEASE_PRESS;
import static ch.bruker.cu5.config.Cu5Definitions.VacuumState.FULL_LOAD;
import static ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5State.PREPARE_COOLDOWN_NOFLUSH;
import static ch.bruker.cu5.config.CuPublicCommon.Icon.COOLDOWN;
import static ch.bruker.cu5.logic.feature.ResultingAction.CooldownAborted;
import static ch.bruker.cu5.logic.feature.ResultingAction.CooldownContinues;
import static ch.bruker.cu5.logic.feature.ResultingAction.CooldownWillAbort;
import static ch.bruker.cu5.logic.feature.safety.VacuumMonitor.VacuumLimit.LIMIT_400_5P5_MV;
import static ch.bruker.cu5.logic.feature.safety.VacuumMonitor.getVacuumLimit;
import static ch.bruker.cu5.logic.feature.safety.VacuumMonitor.isNewVacuumSensor;

public class StatePrepareCooldownNoFlush extends MainFsmState {
    StatePrepareCooldownNoFlush(Cu5Fsm fsm) {
        super(PREPARE_COOLDOWN_NOFLUSH, fsm);
    }

    @Override
    public void enter(Cu5State fromPreviousState) {
        super.enter(fromPreviousState);

        detailedFsm.registerTransitionTo(PREPARE_COOLDOWN_NOFLUSH__INITIALIZE, true);

        cu5Modules.setLeds(HmiLedState.FLASH_SLOW, HmiLedState.ON, HmiLedState.OFF, HmiLedState.OFF);
        cu5Modules.setGuiIndicators(Cu5StateIndicatorState.FLASH_SLOW, StateIndicatorColor.BLUE, COOLDOWN);

        // The expected process length is a fixed 20 minutes (1200 s) for this preparation plus the
        // estimated cooldown time, e.g. 1200 + 36000 = 37200 s when the cooldown estimate is 10
        // hours.
        int estNoFlushTimeSec = 20 * 60;
        int estCdTimeSec = cu5Modules.stateStatistics.getEstimatedCooldownTimeSec();
        cu5Modules.stateStatistics.startNewProcess(estNoFlushTimeSec + estCdTimeSec);

        cu5Modules.cu5Safety.restart();

        cu5Modules.bottomTeCoEnabled.setValue(true);
    }

    @Override
    public void defineSubStates() {
        // Sets the starting configuration: compressor off but coldhead enabled, HX and stage-1
        // TeCo off, and V4 to V10 closed except the He dump valve V8, which is opened.
        detailedFsm.addState(new MainFsmDetailedState(PREPARE_COOLDOWN_NOFLUSH__INITIALIZE) {
            @Override
            public void enter(Cu5DetailedState fromPreviousState) {

                cu5Modules.initTeCoVar();
                cu5Modules.insertTeCoEnabled.setValue(true);
                // The preamp TeCo is enabled only when no dummy CRP is configured.
                cu5Modules.preampTeCoEnabled.setValue(!cu5Modules.dummyCrp.getValue());
                cu5Modules.compressor.setCompressor(false);
                cu5Modules.compressor.setColdheadEnable(true);
                cu5Modules.hxTeCoEnabled.setValue(false);
                cu5Modules.stage1TeCoEnabled.setValue(false);

                cu5Io.valve4WULoopBsnl.setValue(false);
                cu5Io.valve5HeSupBool.setValue(false);
                cu5Io.valve6ComprSup.setValue(false);
                cu5Io.valve7ComprRet.setValue(false);
                cu5Io.valve8HeDumpBool.setValue(true);
                cu5Io.valve9WUBypass.setValue(false);
                cu5Io.valve10CooldownBypass.setValue(false);

                // A true result from the readiness check is treated as failure and leads straight
                // to ERROR_POWERDOWN; only otherwise is the MRI heater notified and the bottle
                // check started.
                if (cu5Modules.cu5Safety.checkSystemReadyForCooldown(CooldownAborted, false)) {
                    registerTransitionTo(PREPARE_COOLDOWN_NOFLUSH__ERROR_POWERDOWN);
                } else {
                    if (cu5Modules.mriSystem) {
                        cu5Modules.mriModules.mriHeaterFsm.handleEvent(MriHeaterFsm.MriHeaterFsmEvent.MAIN_FSM_COOLDOWN);
                    }
                    registerTransitionTo(PREPARE_COOLDOWN_NOFLUSH__CHECK_HE_BOTTLE);
                }
            }

            @Override
            public void leave(Cu5DetailedState toNextState) {
                // Runs on every exit from INITIALIZE, so the bsnlHQ TeCo is disabled on both the
                // error branch and the normal branch.
                cu5Modules.bsnlHQTeCoEnabled.setValue(false);
            }
        });

        // Fills the He circuit from the bottle by opening supply valve V5 with V8 open and V4
        // closed, while the return pressure is watched in loop.
        detailedFsm.addState(new MainFsmDetailedState(PREPARE_COOLDOWN_NOFLUSH__CHECK_HE_BOTTLE) {
            @Override
            public void enter(Cu5DetailedState fromPreviousState) {
                cu5Io.valve4WULoopBsnl.setValue(false);
                cu5Io.valve5HeSupBool.setValue(true);
                cu5Io.valve8HeDumpBool.setValue(true);

                // If the vacuum FSM refuses the full target, a manual-vacuum error is raised but
                // the He check still goes on.
                if (!cu5Modules.vacuumFsm.setTargetFromMainFsm(VacuumFsm.VacuumFsmTarget.T_FULL)) {
                    Cu5Err.MainFSM_ManualVacuum.raise();
                }
            }

            @Override
            public void loop() {
                // Return pressure above 21 shows the bottle delivered enough He; V5 is closed at
                // once so the leak test starts from a sealed volume.
                if (cu5Io.heReturnPressure.getValue() > 21.0f) {
                    cu5Io.valve5HeSupBool.setValue(false);
                    registerTransitionTo(PREPARE_COOLDOWN_NOFLUSH__LEAKTEST);
                }

                // If return pressure has not passed 21 within 60 seconds, the He supply is
                // reported as too low and the sequence goes to ERROR_POWERDOWN.
                if (detailedFsm.elapsedTimeSec() > 60) {
                    Cu5Err.MainFSM_PrepCD_LowHeSup.raise();
                    registerTransitionTo(PREPARE_COOLDOWN_NOFLUSH__ERROR_POWERDOWN);
                }
            }

            @Override
            public void leave(Cu5DetailedState toNextState) {
                // V5 is closed whichever sub-state follows, including the error path.
                cu5Io.valve5HeSupBool.setValue(false);
            }
        });

        // Holds the pressurized circuit closed and, after 2 minutes of settling, judges tightness
        // by the slope of the return pressure.
        detailedFsm.addState(new MainFsmDetailedState(PREPARE_COOLDOWN_NOFLUSH__LEAKTEST) {
            @Override
            public void enter(Cu5DetailedState fromPreviousState) {
                cu5Io.valve5HeSupBool.setValue(false);
            }

            @Override
            public void loop() {
                if (detailedFsm.timer > 2 * 60) { // wait 2 minutes
                    FloatHistory.ABValue abLinReg = cu5Io.heReturnPressure.linearRegression(61);  // results in lin reg over 60 seconds
                    float pressureChange = abLinReg.a * 60f;  // change of pressure in bar per minute
                    BUtil.println("NoFlush leaktest, he ret pressure change: " + pressureChange
                                            + " bar/min at " + abLinReg.b + " bar");
                    // Example: a change of -0.01234 bar/min gives abs*10000 = 123.4, cast to 123,
                    // divided by 10 gives 12.3 mbar/min; the limit is formatted the same way for
                    // the message.
                    float pressureChangeMbarAbs = ((int) (Math.abs(pressureChange) * 10000)) / 10f; // round to 1 digit after comma
                    float pressureLimitMbarAbs = ((int) (Math.abs(cu5Modules.heLeakTestMaxChange.getValue()) * 10000)) / 10f;

                    // heLeakTestMaxChange is compared as a negative slope. With a limit of -0.02,
                    // a change of -0.03 aborts, -0.01 only warns because it is below -0.005, and
                    // -0.003 passes silently.
                    if (pressureChange < cu5Modules.heLeakTestMaxChange.getValue()) {
                        // critical pressure decay:
                        cu5Io.valve8HeDumpBool.setValue(false);
                        // V8 is closed just before this, and the abort error carries the measured
                        // and allowed loss. The return below keeps V4 closed and skips
                        // WAIT_RELEASE_PRESS.
                        Cu5Err.MainFSM_HePressureLoss.raise(CooldownAborted,
                                "He pressure loss of " + pressureChangeMbarAbs + " mbar / min. detected, > "+pressureLimitMbarAbs+" mbar / min");
                        registerTransitionTo(PREPARE_COOLDOWN_NOFLUSH__ERROR_POWERDOWN);
                        return;
                    } else if (pressureChange < -0.005f) {
                        // Non ciritcal pressure decay:
                        Cu5Err.MainFSM_HePressureLossWarning.raise(CooldownContinues,
                                "He pressure loss of " + pressureChangeMbarAbs + " mbar / min. detected. Expect elevated He consumption during cold operation.");
                    }
                    // V4 opens only once the leak test has passed or only warned.
                    cu5Io.valve4WULoopBsnl.setValue(true);

                    registerTransitionTo(PREPARE_COOLDOWN_NOFLUSH__WAIT_RELEASE_PRESS);
                }
            }
        });

        // Closes the dump valve V8 and waits for the supply pressure to fall, with a 2-minute
        // limit.
        detailedFsm.addState(new MainFsmDetailedState(PREPARE_COOLDOWN_NOFLUSH__WAIT_RELEASE_PRESS) {
            @Override
            public void enter(Cu5DetailedState fromPreviousState) {
                cu5Io.valve8HeDumpBool.setValue(false);
            }

            @Override
            public void loop() {
                // Supply pressure below 0.15 means the pressure has been released. After 120 s
                // without that, a return pressure above 0.5 is reported as a V8 defect, and
                // otherwise evacuation begins anyway.
                if (cu5Io.heSupplyPressure.getValue() < 0.15f) {
                    registerTransitionTo(PREPARE_COOLDOWN_NOFLUSH__EVACUATE);
                } else if (detailedFsm.elapsedTimeSec() > 120) {
                    if (cu5Io.heReturnPressure.getValue() > 0.5f) {
                        Cu5Err.MainFSM_PrepCD_V8Defect.raise();
                        registerTransitionTo(PREPARE_COOLDOWN_NOFLUSH__ERROR_POWERDOWN);
                    } else {
                        registerTransitionTo(PREPARE_COOLDOWN_NOFLUSH__EVACUATE);
                    }
                }
            }
        });

        detailedFsm.addState(new MainFsmDetailedState(PREPARE_COOLDOWN_NOFLUSH__EVACUATE) {
            // Ensures the invalid-vacuum warning in loop is raised at most once per visit; enter
            // resets it each time EVACUATE is entered.
            private boolean errorRaised = false;
            @Override
            public void enter(Cu5DetailedState fromPreviousState) {
                // V8 is opened again before pumping down.
                cu5Io.valve8HeDumpBool.setValue(true);
                errorRaised = false;
            }

            @Override
            public void loop() {
                // DONE is reached only when every condition holds together: at least 10 s in the
                // state, filtered turbopump drive power below 24, TP switched on, V11 and V12 set,
                // V15 set or a dummy CRP, TP standby/reset off, CRP vacuum above its
                // sensor-dependent limit and CU vacuum above 400.
                if( detailedFsm.timer >= 10 // housekeeping: wait 10 seconds to recognize vacuum pumps and no flush state
                    && cu5Io.getTurbopumpDrvPowerFilter53() < 24
                    && cu5Io.sw3TpOn.getValue()
                    && cu5Io.valve11ProbeVac.getValue(-5)
                    && cu5Io.valve12ColdboxVac.getValue(-5)
                    && (cu5Modules.getV15CrpVac(-5) || cu5Modules.dummyCrp.getValue())
                    && !cu5Io.sw21TpStandbyAndResetError.getValue(-5)
                    && cu5Io.crpVacuum.getValue() > getVacuumLimit(cu5Io.crpVacuum, LIMIT_400_5P5_MV)
                    && cu5Io.cuVacuum.getValue() > 400 ) {

                    registerTransitionTo(PREPARE_COOLDOWN_NOFLUSH__DONE);
                } else if (detailedFsm.timer > 2 * 3600){ // wait for 2 hours, if it does not reach 400 / 5.5mbar raise error
                    if (cu5Io.crpVacuum.getValue() <= getVacuumLimit(cu5Io.crpVacuum, LIMIT_400_5P5_MV)) {
                        // The CRP error differs by sensor type, matching the sensor-dependent
                        // limit used by getVacuumLimit.
                        if (isNewVacuumSensor(cu5Io.crpVacuum)) {
                            Cu5Err.MainFSM_PrepCD_CRPVacuumNotReached.raise();
                        } else {
                            Cu5Err.MainFSM_PrepCD_CRPVacuumNotReachedOldSensor.raise();
                        }
                    } else if (cu5Io.cuVacuum.getValue() <= 400) {
                        Cu5Err.MainFSM_PrepCD_CUVacuumNotReached.raise();
                    } else if (cu5Io.getTurbopumpDrvPowerFilter53() >= 24) {
                        Cu5Err.MainFSM_PrepCD_TPPowerHigh.raise();
                    } else {
                        Cu5Err.MainFSM_PrepCD_InvalidVacuumState.raise();
                    }
                    registerTransitionTo(PREPARE_COOLDOWN_NOFLUSH__ERROR_POWERDOWN);

                } else if (cu5Modules.vacuumState.getValue() == FULL_LOAD.value &&
                           !errorRaised &&
                           (!cu5Io.sw3TpOn.getValue() ||
                            !cu5Io.valve11ProbeVac.getValue() ||
                            !cu5Io.valve12ColdboxVac.getValue() ||
                            !(cu5Modules.dummyCrp.getValue() || cu5Modules.getV15CrpVac()) ||
                            cu5Io.sw21TpStandbyAndResetError.getValue()) ) {

                    // With the vacuum FSM at FULL_LOAD but a pump switch or vacuum valve in the
                    // wrong position, a warning is raised once without a transition; the 2-hour
                    // timeout still decides the outcome.
                    Cu5Err.MainFSM_PrepCD_InvalidVacuumState.raise(CooldownWillAbort);
                    errorRaised = true;
                }
            }
        });

        // Has no behavior of its own and only marks that the evacuation conditions were met.
        detailedFsm.addState(new MainFsmDetailedState(PREPARE_COOLDOWN_NOFLUSH__DONE) {
        });

        // The only action on the error path is closing V5, whichever sub-state led here.
        detailedFsm.addState(new MainFsmDetailedState(PREPARE_COOLDOWN_NOFLUSH__ERROR_POWERDOWN) {
            @Override
            public void enter(Cu5DetailedState fromPreviousState) {
                cu5Io.valve5HeSupBool.setValue(false);
            }

        });
    }

    @Override
    public void leave(Cu5State toNextState) {
        // V5 is closed again on leaving the main state, so it ends closed even when the main FSM
        // leaves from a sub-state that has no leave of its own, such as LEAKTEST or EVACUATE.
        cu5Io.valve5HeSupBool.setValue(false);
    }
}

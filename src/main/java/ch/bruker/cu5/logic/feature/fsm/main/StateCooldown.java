/*
 * Runs the COOLDOWN main state as a chain of detailed sub-states registered on detailedFsm.
 * Entering the main state sets LEDs, GUI indicators, the working compressor fill target and the
 * time estimate, then starts at COOLDOWN__INITIALIZE. The chain sets the valves, fills system He,
 * connects the compressor, reduces or refills compressor He toward compressorFillTargetAct,
 * optionally checks CRP vacuum, starts the compressor, cools down, waits for preamp and insert
 * temperatures to settle, picks the TT type and insert setpoint, and ends in COOLDOWN__DONE.
 * Failures raise a Cu5Err and go to COOLDOWN__ERROR_POWERDOWN or COOLDOWN__ERROR_WARMUP, and
 * several steps are skipped when lastMainFsmState is RECOOL.
 */
package ch.bruker.cu5.logic.feature.fsm.main;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5Definitions.Cu5DetailedState;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5State;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5StateIndicatorState;
import ch.bruker.cu5.config.CuPublicCommon.Icon;
import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.cu5.logic.feature.ResultingAction;
import ch.bruker.cu5.logic.feature.fsm.mri.MriHeaterFsm;
import ch.bruker.cu5.logic.feature.safety.SensorBoundaryCheck;
import ch.bruker.cu5.logic.feature.safety.VacuumMonitor;
import ch.bruker.cu5.logic.feature.safety.VacuumMonitor.VacuumMonitorState;
import ch.bruker.jac.config.JacDefinitions.HmiLedState;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;
import ch.bruker.util.BUtil;

public class StateCooldown extends MainFsmState {
    /**
     * Binds this state to Cu5State.COOLDOWN on the given Cu5Fsm; its sub-states come from
     * defineSubStates.
     */
    StateCooldown(Cu5Fsm cu5Fsm) {
        super(Cu5State.COOLDOWN, cu5Fsm);
    }

    @Override
    public void enter(Cu5State fromPreviousState) {
        // The base enter runs first so the shared state it sets up exists before the detailed FSM
        // is pointed at the first sub-state.
        super.enter(fromPreviousState);
        // Every pass through COOLDOWN restarts the sub-state chain at COOLDOWN__INITIALIZE,
        // whatever detailed state was active before.
        detailedFsm.registerTransitionTo(Cu5DetailedState.COOLDOWN__INITIALIZE, true);
        cu5Modules.setLeds(HmiLedState.FLASH_SLOW, HmiLedState.OFF, HmiLedState.OFF, HmiLedState.OFF);
        cu5Modules.setGuiIndicators(Cu5StateIndicatorState.FLASH_SLOW, Cu5Modules.StateIndicatorColor.BLUE, Icon.COOLDOWN);
        cu5Modules.bottomTeCoEnabled.setValue(true);
        // After a cold power outage the working target is one unit below the configured one, for
        // example 16.0 becomes 15.0; the reduce, refill, compressor-start and cooldown checks all
        // read compressorFillTargetAct, not compressorFillTarget.
        if (cu5Modules.coldPowerOutageOccurred.getValue()) {
            cu5Modules.compressorFillTargetAct.setValue(cu5Modules.compressorFillTarget.getValue() - 1.0f);
        } else {
            cu5Modules.compressorFillTargetAct.setValue(cu5Modules.compressorFillTarget.getValue());
        }
        // Seeds the progress estimate with the full estimated cooldown time; the cooldown
        // sub-state later overwrites it with preamp-based estimates.
        cu5Modules.stateStatistics.updateProcess(cu5Modules.stateStatistics.getEstimatedCooldownTimeSec());
        // Clears sensor deltas and substitutions so values left from an earlier state do not feed
        // this cooldown.
        cu5Modules.sensorSubstitution.resetDeltasAndSensorSubstitution();
    }

    /**
     * Registers the sub-states in chain order; each anonymous state keeps its own fields, so
     * values such as pressureReached or a controller belong to one sub-state only.
     */
    @Override
    public void defineSubStates() {
        detailedFsm.addState(new MainFsmDetailedState(Cu5DetailedState.COOLDOWN__INITIALIZE) {
            // Turns off insert, preamp, HX and stage-1 temperature control with their scale
            // factors reset, keeps the compressor off with the coldhead enabled, puts every valve
            // into its starting position, then moves straight on to the system He fill.
            @Override
            public void enter(Cu5DetailedState fromPreviousState) {
                // deactivate Te control
                cu5Modules.insertTeCo.resetTiScaleFactor();
                cu5Modules.insertTeCo.resetKpScaleFactor();
                cu5Modules.insertTeCoEnabled.setValue(false);
                cu5Modules.preampTeCo.resetTdScaleFactor();
                cu5Modules.preampTeCoEnabled.setValue(false);
                cu5Modules.compressor.setCompressor(false);
                cu5Modules.compressor.setColdheadEnable(true);
                cu5Modules.hxTeCoEnabled.setValue(false);
                cu5Modules.stage1TeCoEnabled.setValue(false);

                // valves
                if (!cu5Modules.bsnlSystem.getValue()) {
                    // valve4WULoopBsnl follows bsnlSystem: false on systems without it, true on
                    // systems with it.
                    cu5Io.valve4WULoopBsnl.setValue(false);
                } else {
                    cu5Io.valve4WULoopBsnl.setValue(true);
                }
                cu5Io.valve5HeSupBool.setValue(false);
                cu5Io.valve6ComprSup.setValue(false);
                cu5Io.valve7ComprRet.setValue(false);
                // valve8HeDumpBool and valve10CooldownBypass start true and the other compressor
                // and He valves start false; later sub-states change these from this baseline.
                cu5Io.valve8HeDumpBool.setValue(true);
                cu5Io.valve9WUBypass.setValue(false);
                cu5Io.valve10CooldownBypass.setValue(true);

                if (cu5Modules.mriSystem) {
                    // On MRI systems the heater FSM is told that the main FSM entered cooldown
                    // before the He steps begin.
                    cu5Modules.mriModules.mriHeaterFsm.handleEvent(MriHeaterFsm.MriHeaterFsmEvent.MAIN_FSM_COOLDOWN);
                }

                registerTransitionTo(Cu5DetailedState.COOLDOWN__FILL_SYST_HE);
            }
        });

        // Fills system He from the supply through valve5HeSupBool until the return pressure passes
        // minHeBottlePressure, then checks the supply pressure before connecting the compressor.
        detailedFsm.addState(new MainFsmDetailedState(Cu5DetailedState.COOLDOWN__FILL_SYST_HE) {

            // Set once the return pressure is high enough; from then on the loop only waits to
            // check the supply pressure.
            boolean pressureReached = false;

            @Override
            public void enter(Cu5DetailedState fromPreviousState) {
                // Cleared on every entry so a value from an earlier cooldown cannot skip the
                // pressure wait.
                pressureReached = false;
                // After RECOOL without a cold power outage the fill is skipped; otherwise valve5
                // opens only if the return pressure is below minHeFillPressure, and a higher
                // return pressure also skips the fill.
                if (lastMainFsmState == Cu5State.RECOOL && !cu5Modules.coldPowerOutageOccurred.getValue()) {
                    registerTransitionTo(Cu5DetailedState.COOLDOWN__CONNECT_COMPR);
                } else {
                    if (cu5Io.heReturnPressure.getValue() < cu5Modules.minHeFillPressure) {
                        cu5Io.valve5HeSupBool.setValue(true);
                    } else {
                        registerTransitionTo(Cu5DetailedState.COOLDOWN__CONNECT_COMPR);
                    }
                }
            }

            @Override
            public void loop() {
                // The timeout is an equality test on the timer, so it fires on the one pass where
                // the timer equals 30 seconds; reaching the pressure resets the timer to 0 first,
                // so after that this branch is not reached before the 3-second check below acts.
                if (detailedFsm.timer == 30 * cu5Modules.OneSec) {
                    Cu5Err.MainFSM_CoolDown_HeFillFailed.raise();
                    registerTransitionTo(Cu5DetailedState.COOLDOWN__ERROR_POWERDOWN);
                } else {
                    if (!pressureReached) {
                        if (cu5Io.heReturnPressure.getValue() > cu5Modules.minHeBottlePressure) {
                            pressureReached = true;
                            // Restarts the timer so the supply-pressure check below runs 3 seconds
                            // after the return pressure was reached.
                            detailedFsm.timer = 0;
                        }
                    }
                }
                if (pressureReached) {
                    if (detailedFsm.timer == 3 * cu5Modules.OneSec) {
                        // With minHeBottlePressure at, for example, 5.0, a supply of 4.8 raises
                        // HeSupplyLow and powers down, while 5.2 closes valve5 and connects the
                        // compressor.
                        if (cu5Io.heSupplyPressure.getValue() < cu5Modules.minHeBottlePressure) {
                            Cu5Err.MainFSM_CoolDown_HeSupplyLow.raise();
                            registerTransitionTo(Cu5DetailedState.COOLDOWN__ERROR_POWERDOWN);
                        } else {
                            cu5Io.valve5HeSupBool.setValue(false);
                            registerTransitionTo(Cu5DetailedState.COOLDOWN__CONNECT_COMPR);
                        }
                    }
                }
            }

            @Override
            public void leave(Cu5DetailedState toNextState) {
                // valve5HeSupBool is set false on every exit, including the error and skip paths,
                // so the supply is not left open.
                cu5Io.valve5HeSupBool.setValue(false);
            }
        });

        detailedFsm.addState(new MainFsmDetailedState(Cu5DetailedState.COOLDOWN__CONNECT_COMPR) {

            @Override
            public void enter(Cu5DetailedState fromPreviousState) {
                // Sets both compressor valves true and then waits; enter itself does no check.
                cu5Io.valve6ComprSup.setValue(true);
                cu5Io.valve7ComprRet.setValue(true);
            }

            @Override
            public void loop() {
                // After 120 seconds a supply pressure below 10.0 raises CompFillPressLeak and
                // powers down; any higher value goes on to the He reduction step.
                if (detailedFsm.timer >= 120 * cu5Modules.OneSec) {
                    if (cu5Io.heSupplyPressure.getValue() < 10.0f) {
                        Cu5Err.MainFSM_CoolDown_CompFillPressLeak.raise();
                        registerTransitionTo(Cu5DetailedState.COOLDOWN__ERROR_POWERDOWN);
                    } else {
                        registerTransitionTo(Cu5DetailedState.COOLDOWN__REDUCE_COMPR_HE);
                    }
                }
            }
        });


        // Lowers compressor He toward compressorFillTargetAct by pulsing valve8HeDumpBool through
        // a ComprHePressureController, with a cap on total valve-open time.
        detailedFsm.addState(new MainFsmDetailedState(Cu5DetailedState.COOLDOWN__REDUCE_COMPR_HE) {

            // Sum of the values returned by cooldownAdjustLoop2; the log line prints it in
            // seconds, and more than 60 counts as a timeout.
            float cumulatedValveOpenTime = 0.0f;
            // Built once with 20 seconds for this sub-state and reused across cooldowns; init() on
            // entry resets it before each run.
            ComprHePressureController controller = new ComprHePressureController(20 * cu5Modules.OneSec);

            @Override
            public void enter(Cu5DetailedState fromPreviousState) {
                // After RECOOL the reduction is skipped but the refill step is still entered, and
                // that step applies its own RECOOL rule.
                if (lastMainFsmState == Cu5State.RECOOL) {      // don't reduce He after Recool
                    registerTransitionTo(Cu5DetailedState.COOLDOWN__REFILL_COMPRE_HE);
                } else {
                    // Reduction runs only when the supply is at or above target plus tolerance:
                    // with target 15.0 and tolerance 0.5, a supply of 15.3 skips to the refill
                    // step, while 16.0 starts the controller.
                    if (cu5Io.heSupplyPressure.getValue() < cu5Modules.compressorFillTargetAct.getValue() + cu5Modules.compFillPressTolerance) {
                        registerTransitionTo(Cu5DetailedState.COOLDOWN__REFILL_COMPRE_HE);
                    } else {
                        cumulatedValveOpenTime = 0.0f;
                        controller.init();
                    }
                }
            }

            @Override
            public void loop() {
                // The limit is checked before each controller step, so the sum can pass 60 by at
                // most one step's return value before the error is raised.
                if (cumulatedValveOpenTime > 60.0f) {
                    Cu5Err.MainFSM_CoolDown_CompDumpTimeout.raise();
                    registerTransitionTo(Cu5DetailedState.COOLDOWN__ERROR_POWERDOWN);
                } else {
                    if (!controller.isDone()) {
                        // While the controller runs, supply and bypass valves are set true and the
                        // return valve false, and the controller drives valve8HeDumpBool with step
                        // value 0.2.
                        cu5Io.valve6ComprSup.setValue(true);
                        cu5Io.valve7ComprRet.setValue(false);
                        cu5Io.valve9WUBypass.setValue(true);
                        cumulatedValveOpenTime += controller.cooldownAdjustLoop2(cu5Modules.compressorFillTargetAct,
                                                                                 cu5Io.heSupplyPressure,
                                                                                 cu5Io.valve8HeDumpBool,
                                                                                 0.2f, cu5Modules.compFillPressTolerance);
                        // The timer is zeroed on each controller pass, so this state's timer does
                        // not grow while the controller is still working.
                        detailedFsm.timer = 0;
                    } else {
                        BUtil.println("He reduction, total v8 time: " + cumulatedValveOpenTime + "s");
                        // Once isDone() reports true, the controller is stopped on valve8 before
                        // the refill step starts.
                        controller.stop(cu5Io.valve8HeDumpBool);
                        registerTransitionTo(Cu5DetailedState.COOLDOWN__REFILL_COMPRE_HE);
                    }
                }
            }

            @Override
            public void leave(Cu5DetailedState toNextState) {
                // Restores both compressor valves to true, the bypass to false and valve8 to true,
                // the same as after the INITIALIZE step, whether the reduction ran, was skipped or
                // failed.
                cu5Io.valve6ComprSup.setValue(true);
                cu5Io.valve7ComprRet.setValue(true);
                cu5Io.valve9WUBypass.setValue(false);
                cu5Io.valve8HeDumpBool.setValue(true);
            }
        });


        // Raises compressor He toward compressorFillTargetAct by pulsing valve5HeSupBool through
        // its own ComprHePressureController, with the same 60 open-time cap as the reduction step.
        detailedFsm.addState(new MainFsmDetailedState(Cu5DetailedState.COOLDOWN__REFILL_COMPRE_HE) {

            float cumulatedValveOpenTime = 0.0f;
            ComprHePressureController controller = new ComprHePressureController(20 * cu5Modules.OneSec);

            @Override
            public void enter(Cu5DetailedState fromPreviousState) {
                // Unlike the reduction step, refill still runs after RECOOL when a cold power
                // outage occurred, because the lowered target may then call for more He.
                if (lastMainFsmState == Cu5State.RECOOL && !cu5Modules.coldPowerOutageOccurred.getValue()) {      // don't refill He after Recool
                    registerTransitionTo(Cu5DetailedState.COOLDOWN__VAC_CHECK);
                } else {
                    // Refill runs only when the supply is at or below target minus tolerance: with
                    // target 15.0 and tolerance 0.5, a supply of 14.7 skips to the vacuum check,
                    // while 14.0 starts the controller.
                    if (cu5Io.heSupplyPressure.getValue() > cu5Modules.compressorFillTargetAct.getValue() - cu5Modules.compFillPressTolerance) {
                        registerTransitionTo(Cu5DetailedState.COOLDOWN__VAC_CHECK);
                    } else {
                        cumulatedValveOpenTime = 0.0f;
                        controller.init();
                    }
                }
            }

            @Override
            public void loop() {
                if (cumulatedValveOpenTime > 60.0f) {
                    Cu5Err.MainFSM_CoolDown_CompFillTimeout.raise();
                    registerTransitionTo(Cu5DetailedState.COOLDOWN__ERROR_POWERDOWN);
                } else {
                    if (!controller.isDone()) {
                        // Here the supply valve is false and the return and bypass valves true,
                        // the reverse of the reduction step for v6 and v7, and the controller
                        // drives valve5 with the larger step value 0.5.
                        cu5Io.valve6ComprSup.setValue(false);
                        cu5Io.valve7ComprRet.setValue(true);
                        cu5Io.valve9WUBypass.setValue(true);
                        cumulatedValveOpenTime += controller.cooldownAdjustLoop2(cu5Modules.compressorFillTargetAct,
                                                                                 cu5Io.heSupplyPressure,
                                                                                 cu5Io.valve5HeSupBool,
                                                                                 0.5f, cu5Modules.compFillPressTolerance);
                        detailedFsm.timer = 0;
                    } else {
                        BUtil.println("He refill, total v5 time: " + cumulatedValveOpenTime + "s");
                        controller.stop(cu5Io.valve5HeSupBool);
                        registerTransitionTo(Cu5DetailedState.COOLDOWN__VAC_CHECK);
                    }
                }
            }

            @Override
            public void leave(Cu5DetailedState toNextState) {
                // Restores the compressor valves as after reduction and sets valve5 false; the
                // emergency gas system is switched on here on every exit, so on each path into the
                // vacuum check.
                cu5Io.valve6ComprSup.setValue(true);
                cu5Io.valve7ComprRet.setValue(true);
                cu5Io.valve9WUBypass.setValue(false);
                cu5Io.valve5HeSupBool.setValue(false);
                cu5Modules.emergencyGasSystem.emergencyGasSystemOn();
            }
        });

        // Optional CRP vacuum check before the compressor starts: it waits until the vacuum is
        // stationary, then repeats a test with V15 closed until the drop stays within
        // crpVacCheckVMaxDecYMin.
        detailedFsm.addState(new MainFsmDetailedState(Cu5DetailedState.COOLDOWN__VAC_CHECK) {
            // Sub-state of the vacuum check; it is reset to Wait10MinInc on entry and when the
            // check completes.
            private VacCheckState vacCheckState = VacCheckState.Wait10MinInc;
            // Compared with vacCheckState at the top of each loop; a difference logs the new state
            // and zeroes the timer, so every check state times from its own start.
            private VacCheckState lastVacCheckState = VacCheckState.Wait10MinInc;
            // Start value for the decrease test, recorded in DecreaseLoopInit and read after the
            // test time in DecreaseLoopWaitV15Closed.
            private float crpVac0 = 0.0f; // vacuum at start of check loop

            @Override
            public void enter(Cu5DetailedState fromPreviousState) {
                // Runs only if the check is enabled, the CRP is not a dummy and VacuumMonitor
                // accepts the sensor as a new vacuum sensor; otherwise goes straight to compressor
                // start.
                if (cu5Modules.crpVacCheckBeforeCooldown.getValue() && !cu5Modules.dummyCrp.getValue() && VacuumMonitor.isNewVacuumSensor(cu5Io.crpVacuum)) {
                    vacCheckState = VacCheckState.Wait10MinInc;
                } else {
                    registerTransitionTo(Cu5DetailedState.COOLDOWN__COMPRESSOR_ON);
                }
            }

            @Override
            public void loop() {
                // The timer reset occurs on the first loop after a change of state, so each
                // state's wait is measured from that pass.
                if (vacCheckState != lastVacCheckState) {
                    BUtil.println("COOLDOWN__VAC_CHECK: New state: " + vacCheckState);
                    lastVacCheckState = vacCheckState;
                    detailedFsm.timer = 0;
                }
                switch (vacCheckState) {
                    // Needs both more than 600 timer counts and more than 600 history samples, so
                    // getValue(-600) below has a sample to read.
                    case Wait10MinInc:
                        // Wait for crpVacuum stationary after flush-cycle
                        if (detailedFsm.timer > 10 * 60 && cu5Io.crpVacuum.getHistorySize() > 10 * 60) {
                            // The rise over the last 600 samples, for example 3.4 minus 3.1 gives
                            // 0.3; below crpVacCheckXMaxInc10Min counts as stationary and starts
                            // the decrease test, otherwise WaitIncrease waits.
                            float vacIncreaseLastMinutes = cu5Io.crpVacuum.getValue() - cu5Io.crpVacuum.getValue(-600);
                            if (vacIncreaseLastMinutes < cu5Modules.crpVacCheckXMaxInc10Min.getValue()) {
                                Cu5Err.Generic_Info.raiseInfo("CRP-vacuum stationary after flush-cycles");
                                vacCheckState = VacCheckState.DecreaseLoopInit;
                            } else {
                                vacCheckState = VacCheckState.WaitIncrease;
                            }
                        }
                        break;
                    // Waits up to crpVacCheckZIncTimeout times 60 counts for the rise to drop
                    // under the limit; either way, stationary or timed out, it moves on to the
                    // decrease test.
                    case WaitIncrease:
                        // Wait till flush-cycles/vacuum improvement completed or timeout reached
                        if (detailedFsm.timer > cu5Modules.crpVacCheckZIncTimeout.getValue().intValue() * 60) {
                            Cu5Err.Generic_Info.raiseInfo("CRP-vacuum still increasing after timeout");
                            vacCheckState = VacCheckState.DecreaseLoopInit;
                        } else {
                            float vacIncreaseLastMinutes = cu5Io.crpVacuum.getValue() - cu5Io.crpVacuum.getValue(-600);
                            if (vacIncreaseLastMinutes < cu5Modules.crpVacCheckXMaxInc10Min.getValue()) {
                                Cu5Err.Generic_Info.raiseInfo("CRP-vacuum stationary before timeout");
                                vacCheckState = VacCheckState.DecreaseLoopInit;
                            }
                        }
                        break;
                    // Closing V15 here and reopening it in the later states brackets each decrease
                    // test.
                    case DecreaseLoopInit:
                        // Record start vacuum and close V15 for the decrease test
                        crpVac0 = cu5Io.crpVacuum.getValue();
                        cu5Modules.setV15CrpVac(false);
                        vacCheckState = VacCheckState.DecreaseLoopWaitV15Closed;
                        break;
                    case DecreaseLoopWaitV15Closed:
                        if (detailedFsm.timer > cu5Modules.crpVacCheckYDecreasingTime.getValue().intValue() * 60) {
                            Cu5Err.Generic_Info.raiseInfo("CRP-vacuum 1 = " + cu5Io.crpVacuum.getValue() + cu5Io.crpVacuum.getParameter().getUnit()
                                    + "; Decrease rate test time = " + cu5Modules.crpVacCheckYDecreasingTime.getValue() + cu5Modules.crpVacCheckYDecreasingTime.getParameter().getUnit()
                                    + "; Decrease with closed V15 = " + (crpVac0 - cu5Io.crpVacuum.getValue().floatValue()) + cu5Io.crpVacuum.getParameter().getUnit());
                            // With crpVac0 = 5.0, a reading of 4.2 and a limit of 0.5, the drop of
                            // 0.8 exceeds the limit, so V15 reopens and the test repeats after
                            // recovery; a drop of 0.3 completes the check.
                            vacCheckState = (crpVac0 - cu5Io.crpVacuum.getValue() > cu5Modules.crpVacCheckVMaxDecYMin.getValue()) ? VacCheckState.DecreaseLoopOpenV15 : VacCheckState.CheckCompletedOpenV15;
                        }
                        break;
                    // Setting V15 true and moving on in the same pass lets the next loop zero the
                    // timer for the 30 * 60 recovery wait.
                    case DecreaseLoopOpenV15:
                        // Open V15 and wait 30min for recovery, then repeat decrease test
                        cu5Modules.setV15CrpVac(true);
                        vacCheckState = VacCheckState.DecreaseLoopRecoverWaitV15open;
                        break;
                    // After recovery the test restarts at DecreaseLoopInit, which records a new
                    // crpVac0.
                    case DecreaseLoopRecoverWaitV15open:
                        if (detailedFsm.timer > 30 * 60) {
                            vacCheckState = VacCheckState.DecreaseLoopInit;
                        }
                        break;
                    // After a passed test V15 is set true and the state waits the same Y-minute
                    // time before the compressor step.
                    case CheckCompletedOpenV15:
                        // Open V15 and wait Y-minutes, then complete
                        cu5Modules.setV15CrpVac(true);
                        vacCheckState = VacCheckState.CheckCompletedRecoverWaitV15open;
                        break;
                    case CheckCompletedRecoverWaitV15open:
                        if (detailedFsm.timer > cu5Modules.crpVacCheckYDecreasingTime.getValue().intValue() * 60) {
                            // Reset here so that a later entry into this sub-state begins with the
                            // stationary check.
                            vacCheckState = VacCheckState.Wait10MinInc;
                            registerTransitionTo(Cu5DetailedState.COOLDOWN__COMPRESSOR_ON);
                        }
                        break;
                }
            }

            @Override
            public void leave(Cu5DetailedState toNextState) {
                // V15 is set true on every exit from the vacuum check, including when it was
                // skipped.
                cu5Modules.setV15CrpVac(true);
            }
        });

        detailedFsm.addState(new MainFsmDetailedState(Cu5DetailedState.COOLDOWN__COMPRESSOR_ON) {

            @Override
            public void enter(Cu5DetailedState fromPreviousState) {
                // Starts the compressor on entry; the loop checks it at two fixed points in time.
                cu5Modules.compressor.setCompressor(true);
            }

            // At 30 seconds: the vacuum monitor goes to NORMAL unless coming from RECOOL, and a
            // compressor that is not OK or not running raises CompStartTrouble; 60 seconds later
            // the He pressures are checked.
            @Override
            public void loop() {
                // check compressor
                if (detailedFsm.timer == 30 * cu5Modules.OneSec) {
                    // activate vacuum monitor after compressor startup phase; not when coming from RECOOL
                    if (lastMainFsmState != Cu5State.RECOOL) {
                        // After RECOOL the vacuum monitor is set to NORMAL later instead, 10
                        // minutes into the cooldown step.
                        cu5Modules.vacuumMonitor.setVacuumMonitorState(VacuumMonitorState.NORMAL);
                    }
                    if (!cu5Modules.compressor.isCompressorOk() || !cu5Modules.compressor.isCompressorRunning()) {
                        Cu5Err.MainFSM_CoolDown_CompStartTrouble.raise();
                        registerTransitionTo(Cu5DetailedState.COOLDOWN__ERROR_POWERDOWN);
                    }
                } else if (detailedFsm.timer == 30 * cu5Modules.OneSec + 60 * cu5Modules.OneSec) {
                    // one minute after compressor check: check He return pressure decrease
                    if (cu5Io.heReturnPressure.decreasedMoreThan(1.0f, 1 * 60 * cu5Modules.OneSec)) {
                        // A return-pressure drop of more than 1.0 over the last minute raises
                        // HeLeak; only then is the supply compared with the target, and only if
                        // both pass does cooldown proper begin.
                        Cu5Err.MainFSM_HeLeak.raise();
                        registerTransitionTo(Cu5DetailedState.COOLDOWN__ERROR_POWERDOWN);
                    } else if (cu5Io.heSupplyPressure.getValue() < cu5Modules.compressorFillTargetAct.getValue() * 1.04f) {
                        Cu5Err.MainFSM_CoolDown_HeSupplyLow.raise();
                        registerTransitionTo(Cu5DetailedState.COOLDOWN__ERROR_POWERDOWN);
                    } else {
                        // He pressures OK
                        registerTransitionTo(Cu5DetailedState.COOLDOWN__COOLDOWN);
                    }
                }
            }

        });

        // Main cooldown: watches the He supply, enables preamp control and sets valve10 as the
        // preamp cools, and advances once the insert temperature has stopped changing.
        detailedFsm.addState(new MainFsmDetailedState(Cu5DetailedState.COOLDOWN__COOLDOWN) {
            // True once the preamp has gone below its setpoint; with a dummy CRP it starts true
            // because there is no preamp wait.
            private boolean preampSetpointReached = false;
            // Insert temperature change limit used in all five stability windows.
            private float cooldownCompleteInsertDecreaseThreshold = 0.5f;

            @Override
            public void enter(Cu5DetailedState fromPreviousState) {
                if (cu5Modules.dummyCrp.getValue()) {
                    preampSetpointReached = true;
                } else {
                    preampSetpointReached = false;
                }
                // Start time used by the warmup-hill and preamp-stable steps for their timeouts,
                // so the cooldown timeout spans those steps too.
                cooldownStartTimeSec = detailedFsm.currentTimeSec();

            }

            // The supply check runs every pass with the same 4% margin as the compressor step;
            // while it fails nothing else in this loop runs.
            @Override
            public void loop() {
                // check He supply pressure is ok
                if (cu5Io.heSupplyPressure.getValue() < cu5Modules.compressorFillTargetAct.getValue() * 1.04f) {
                    Cu5Err.MainFSM_CoolDown_HeSupplyLow.raise();
                    registerTransitionTo(Cu5DetailedState.COOLDOWN__ERROR_POWERDOWN);
                } else {


                    // Real CRP: the first pass below the preamp setpoint sets the estimate to 45
                    // minutes and enables preamp control; valve10CooldownBypass goes false once
                    // the value is more than 2 below, for example under 38 with a setpoint of 40.
                    if (!cu5Modules.dummyCrp.getValue()) {
                        // open bypass as soon as preamp Te lower than Tepreamp - 2
                        if (cu5Modules.preampTeCo.getProcessValue() < cu5Modules.preampTeCoSetPoint.getValue()) {
                            // preamp setpoint reached

                            if (!preampSetpointReached) {
                                // 45min
                                cu5Modules.stateStatistics.updateProcess(45 * 60L);
                                // Guarded by preampSetpointReached, so the estimate and enable
                                // happen only once per cooldown.
                                cu5Modules.preampTeCoEnabled.setValue(true);
                                preampSetpointReached = true;
                            }

                            if (cu5Modules.preampTeCo.getProcessValue() < cu5Modules.preampTeCoSetPoint.getValue() - 2) {
                                cu5Io.valve10CooldownBypass.setValue(false);
                            }

                        }
                    } else { // CRP is dummy
                        // With a dummy CRP the estimate is the preamp estimate plus 600 s, for
                        // example 1800 becomes 2400; it is written only if the estimate is
                        // positive.
                        int estPreampCoodlownTime = cu5Modules.stateStatistics.getEstimatedPreampCooldownTimeSec();

                        // correct remaining Time
                        int estimatedRemainingTime = estPreampCoodlownTime + 600;
                        if (estPreampCoodlownTime > 0) {
                            cu5Modules.stateStatistics.updateProcess(estimatedRemainingTime);
                        }


                        float lcOutTemp = cu5Io.lcOutTemperature.getValue();
                        // Non-real readings are ignored, so valve10 goes false only for a real
                        // lcOutTemperature below 90.
                        if (BUtil.isReal(lcOutTemp) && lcOutTemp < 90f) {
                            cu5Io.valve10CooldownBypass.setValue(false);
                        }
                    }


                    // wait until insert temperature reached minimum
                    // check last 20, 40, 75, 150 and 300 seconds, if they are stable: advance
                    FloatHistory insertTParam = cu5Modules.insertTeCo.getProcessValueParameterHistory();
                    // Stability is tested only after the preamp setpoint is reached and more than
                    // 300 samples exist; the windows of 300, 150, 75, 40 and 20 must all show a
                    // change under 0.5.
                    if (preampSetpointReached && insertTParam.getHistorySize() > 5 * 60) {

                        if (insertTParam.changedLessThan(cooldownCompleteInsertDecreaseThreshold, 5 * 60) &&
                                insertTParam.changedLessThan(cooldownCompleteInsertDecreaseThreshold, 2 * 60 + 30) &&
                                insertTParam.changedLessThan(cooldownCompleteInsertDecreaseThreshold, 1 * 60 + 15) &&
                                insertTParam.changedLessThan(cooldownCompleteInsertDecreaseThreshold, 40) &&
                                insertTParam.changedLessThan(cooldownCompleteInsertDecreaseThreshold, 20)) {
                            // Dummy CRP sets valve10 false and skips the preamp wait steps, going
                            // straight to TT detection; a real CRP goes on to the warmup-hill
                            // wait.
                            if (cu5Modules.dummyCrp.getValue()) {
                                cu5Io.valve10CooldownBypass.setValue(false);
                                registerTransitionTo(Cu5DetailedState.COOLDOWN__DETECT_TT);
                            } else {
                                registerTransitionTo(Cu5DetailedState.COOLDOWN__WAIT_WARMUP_HILL);
                            }
                            // Returning here skips the vacuum-monitor and timeout checks on the
                            // pass that registered the transition.
                            return; // immediately return after fsm state change
                        }
                    } else {
                        // 45min more than the estimated preamp cooldown time
                        int estimatedRemainingTime = cu5Modules.stateStatistics.getEstimatedPreampCooldownTimeSec() + 45 * 60;
                        // Runs when the preamp is not yet cold or the history is short; this
                        // overwrites any estimate written above on the same pass.
                        cu5Modules.stateStatistics.updateProcess(estimatedRemainingTime);
                    }


                    if (detailedFsm.timer == 10 * 60 * cu5Modules.OneSec) {
                        // The timer test is an equality, so this fires on one pass; it completes
                        // the vacuum-monitor activation put off in the compressor step after
                        // RECOOL.
                        if (lastMainFsmState == Cu5State.RECOOL) {
                            // after RECOOL: activate the vacuum monitor 10 minutes into cooldown
                            cu5Modules.vacuumMonitor.setVacuumMonitorState(VacuumMonitorState.NORMAL);
                        }
                    }

                    // check cooldown timeout
                    if (detailedFsm.elapsedTimeSec() >= cu5Modules.cooldownTimeout.getValue() * 60.0f) {
                        // cooldownTimeout is in minutes: 720 gives a limit of 43200 s; a timeout
                        // goes to the warmup error, not to power-down.
                        Cu5Err.MainFSM_CoolDown_Timeout.raise();
                        registerTransitionTo(Cu5DetailedState.COOLDOWN__ERROR_WARMUP);
                    }
                }
            }

            @Override
            public void leave(Cu5DetailedState toNextState) {
            }
        });


        // Wait until warmup hill of preamp Temp is over,
        // additionally, all LT-Temp CHs could be cold now, so a first very rough shim can be started
        detailedFsm.addState(new MainFsmDetailedState(Cu5DetailedState.COOLDOWN__WAIT_WARMUP_HILL) {
            // Entry sets the vacuum monitor to NORMAL for every path, sets valve10 false, sets the
            // initial insert power margin, and shows the cold indication on LED and GUI.
            @Override
            public void enter(Cu5DetailedState fromPreviousState) {
                cu5Modules.vacuumMonitor.setVacuumMonitorState(VacuumMonitorState.NORMAL);

                //open bypass always before insert and after preamp is cold
                cu5Io.valve10CooldownBypass.setValue(false);

                cu5Modules.insertSeptointTuning.setInitialInsertPowerMargin();

                // indicate ColdCHs on LEDs
                cu5Modules.ledCold.setValue(HmiLedState.FLASH.value);
                cu5Modules.setGuiIndicators(Cu5StateIndicatorState.FLASH, Cu5Modules.StateIndicatorColor.BLUE, Icon.COLD);

                Cu5Err.MainFSM_CoolDown_ColdEnoughToShim.raiseInfo("");

            }

            @Override
            public void loop() {
                // After 30 seconds, a preamp reading lower than the one 30 history samples back
                // means the temperature is falling again and the preamp wait begins.
                if (detailedFsm.timer > 30 * cu5Modules.OneSec) {
                    // Warmup Hill:
                    // check if current preamp temperature is lower than 30s ago
                    if (cu5Modules.preampTeCo.getProcessValueParameterHistory().getValue(0).floatValue() <
                            cu5Modules.preampTeCo.getProcessValueParameterHistory().getValue(-30).floatValue()) {
                        registerTransitionTo(Cu5DetailedState.COOLDOWN__WAIT_PREAMP_STABLE);
                        return;
                    }
                }

                // check cooldown timeout, always, to abort a stuck cooldown
                if (detailedFsm.elapsedTimeSecSince(cooldownStartTimeSec) > cu5Modules.cooldownTimeout.getValue() * 60.0f) {
                    // Measured from cooldownStartTimeSec, so the budget includes time spent in the
                    // cooldown step.
                    Cu5Err.MainFSM_CoolDown_Timeout.raise();
                    registerTransitionTo(Cu5DetailedState.COOLDOWN__ERROR_WARMUP);
                }
            }

            @Override
            public void leave(Cu5DetailedState toNextState) {
                // Preamp control is enabled on leaving, including on the timeout path to the
                // warmup error.
                cu5Modules.preampTeCoEnabled.setValue(true);
            }
        });


        // Wait until heating power in preamp stabilizes
        detailedFsm.addState(new MainFsmDetailedState(Cu5DetailedState.COOLDOWN__WAIT_PREAMP_STABLE) {
            // Nothing to set up; the loop waits for the filtered preamp heater power to settle.
            @Override
            public void enter(Cu5DetailedState fromPreviousState) {
            }

            // The filtered power must be above 0.74 and change less than 0.148 in each of the 300,
            // 150, 75, 40 and 20 windows before TT detection starts.
            @Override
            public void loop() {
                // continuously check if power is stable
                if (
                        cu5Modules.cu5Controllers.preampHeaterWattFiltered.getValue() > 0.74f &&
                                cu5Modules.cu5Controllers.preampHeaterWattFiltered.changedLessThan(0.148f, 5 * 60) &&
                                cu5Modules.cu5Controllers.preampHeaterWattFiltered.changedLessThan(0.148f, 2 * 60 + 30) &&
                                cu5Modules.cu5Controllers.preampHeaterWattFiltered.changedLessThan(0.148f, 1 * 60 + 15) &&
                                cu5Modules.cu5Controllers.preampHeaterWattFiltered.changedLessThan(0.148f, 40) &&
                                cu5Modules.cu5Controllers.preampHeaterWattFiltered.changedLessThan(0.148f, 20)
                ) {
                    registerTransitionTo(Cu5DetailedState.COOLDOWN__DETECT_TT);
                    return;
                }


                // check cooldown timeout, always, to abort a stuck cooldown
                if (detailedFsm.elapsedTimeSecSince(cooldownStartTimeSec) > cu5Modules.cooldownTimeout.getValue() * 60.0f) {
                    // Same cooldown timeout as the warmup-hill step, measured from
                    // cooldownStartTimeSec.
                    Cu5Err.MainFSM_CoolDown_Timeout.raise();
                    registerTransitionTo(Cu5DetailedState.COOLDOWN__ERROR_WARMUP);
                }
            }


        });

        // Detect setpoints (HX/insert) for different thermal clients, Probe temperature (A, B, C, D), update regulation parameters
        detailedFsm.addState(new MainFsmDetailedState(Cu5DetailedState.COOLDOWN__DETECT_TT) {
            // For a real CRP: type D when ccIn and ccOut are below maxTeCoInsertSetpoint and the
            // insert is at most 3 above ccOut, otherwise type C; for example with a max of 30,
            // ccIn 25, ccOut 28 and insert 30 gives D, and insert 32 gives C; with a dummy CRP
            // tcType is left as it is.
            @Override
            public void enter(Cu5DetailedState fromPreviousState) {
                // define which TType (probetemperature model set) is used, based on temps
                if (!cu5Modules.dummyCrp.getValue()) {
                    if (cu5Io.ccInTemperature.getValue() < cu5Modules.maxTeCoInsertSetpoint.getValue()) {
                        // very cold
                        if (cu5Io.ccOutTemperature.getValue() < cu5Modules.maxTeCoInsertSetpoint.getValue() &&
                                cu5Modules.insertTemperatureSw.getValue() <= (cu5Io.ccOutTemperature.getValue() + 3.0f)) {
                            // use TT type D
                            cu5Modules.tcType.setValue(Cu5Definitions.TCType.TYPE_D.value);
                        } else {
                            // very cold and cold
                            // use TT type C
                            cu5Modules.tcType.setValue(Cu5Definitions.TCType.TYPE_C.value);
                        }
                    } else {
                        // use TT type C
                        cu5Modules.tcType.setValue(Cu5Definitions.TCType.TYPE_C.value);
                    }
                }
            }

            @Override
            public void loop() {
                // Runs once, on the pass where the timer equals one second, so the probe
                // temperature can settle after the type switch.
                if (detailedFsm.timer == 1 * cu5Modules.OneSec) {    // probetemp sW settle
                    // check insert temp
                    float insertT = cu5Modules.insertTeCo.getProcessValue();
                    // A sensor that fails the boundary check goes straight to the warmup error.
                    if (SensorBoundaryCheck.checkSensor(cu5Modules.insertTeCo.getProcessValueParameterHistory(), ResultingAction.EmergencyWarmup, false)) {
                        registerTransitionTo(Cu5DetailedState.COOLDOWN__ERROR_WARMUP);
                    } else {

                        // The measured insert temperature is the default setpoint; dummy CRP
                        // replaces it with insertTeCoSetPointDummyCrp.
                        float setpoint = insertT;
                        // "insert"/preamp
                        if (cu5Modules.dummyCrp.getValue()) {
                            setpoint = cu5Modules.insertTeCoSetPointDummyCrp.getValue();
                        } else {
                            if (insertT > cu5Modules.maxTeCoInsertSetpoint.getValue()) {
                                // For a real CRP an insert warmer than maxTeCoInsertSetpoint is
                                // rejected, and return ends this pass without setting any
                                // setpoint.
                                Cu5Err.MainFSM_CoolDown_ProbeTempPoor.raise();
                                registerTransitionTo(Cu5DetailedState.COOLDOWN__ERROR_WARMUP);
                                return;
                            } else {
                                // An enabled manual setpoint is used only when it is above the
                                // measured value, so it can raise the setpoint but never lower it.
                                if (cu5Modules.insertTeCoSetPointManualEnable.getValue() &&
                                        insertT < cu5Modules.insertTeCoSetPointManual.getValue()) {
                                    // correct
                                    setpoint = cu5Modules.insertTeCoSetPointManual.getValue();
                                }
                            }
                        }

                        // Proportional scale falls linearly between setpoints 20 and 40: 30 gives
                        // 1.0 - 0.025 * 10 = 0.75, anything above 40 gives 0.5, and 20 or below
                        // keeps 1.0.
                        float pFactor = 1.0f;
                        if (setpoint > 40.0f) {
                            pFactor = 0.5f;
                        } else if (setpoint > 20.0f) {
                            // 20K: 1.0, 40K: 0.5f
                            // m = -1/40
                            // y = - 1/40 * (x -20) +1.0
                            // y = 0.025 * (20-x) + 1.0f
                            pFactor = 1.0f - 0.025f * (setpoint - 20.0f);
                        }
                        cu5Modules.insertTeCo.setKpScaleFactor(pFactor);

                        // write set point parameter
                        cu5Modules.insertTeCoSetPoint.setValue(setpoint);
                        // Insert control is enabled only after the setpoint and scale are written,
                        // and the tuning module is told about the same setpoint.
                        cu5Modules.insertTeCoEnabled.setValue(true);
                        cu5Modules.insertSeptointTuning.onInitialInsertSetpointSet(setpoint);

                        registerTransitionTo(Cu5DetailedState.COOLDOWN__WAIT_INSERT_STABLE);
                    }
                }
            }
        });

        // Wait until insert temperature is stable
        detailedFsm.addState(new MainFsmDetailedState(Cu5DetailedState.COOLDOWN__WAIT_INSERT_STABLE) {
            @Override
            public void enter(Cu5DetailedState fromPreviousState) {
            }

            @Override
            public void loop() {
                // Insert temperature change limit used in all four stability windows.
                final float inserFreezeThreshold = 0.3f;

                // After more than 15 minutes in this state, cooldown completes even if the insert
                // is not yet stable.
                if (detailedFsm.elapsedTimeSec() > 15 * 60) { //  wait at most 15 minutes
                    registerTransitionTo(Cu5DetailedState.COOLDOWN__DONE);
                } else {
                    //check Insert Temperature over the last # seconds changed less than the freeze threshold
                    FloatHistory insertTParam = cu5Modules.insertTeCo.getProcessValueParameterHistory();

                    // more than two minutes of history required
                    if (insertTParam.getHistorySize() > 2 * 60) {


                        // Needs more than 120 samples; a real CRP also needs the insert within 0.2
                        // of its setpoint (20.15 against 20.0 passes), then windows of 120, 60, 30
                        // and 15 must each change less than 0.3.
                        if ((cu5Modules.dummyCrp.getValue() ||
                                (Math.abs(cu5Modules.insertTeCo.getProcessValue() - cu5Modules.insertTeCoSetPoint.getValue()) < 0.2f)) &&
                                insertTParam.changedLessThan(inserFreezeThreshold, 2 * 60) &&
                                insertTParam.changedLessThan(inserFreezeThreshold, 60) &&
                                insertTParam.changedLessThan(inserFreezeThreshold, 30) &&
                                insertTParam.changedLessThan(inserFreezeThreshold, 15)) {

                            registerTransitionTo(Cu5DetailedState.COOLDOWN__DONE);
                        }
                    }
                }


            }
        });


        // Final sub-state with no actions of its own.
        detailedFsm.addState(new MainFsmDetailedState(Cu5DetailedState.COOLDOWN__DONE) {
        });

        // Sets valve5HeSupBool false when an error leads to power-down.
        detailedFsm.addState(new MainFsmDetailedState(Cu5DetailedState.COOLDOWN__ERROR_POWERDOWN) {
            @Override
            public void enter(Cu5DetailedState fromPreviousState) {
                cu5Io.valve5HeSupBool.setValue(false);
            }
        });

        // Sets valve5HeSupBool false when an error or timeout leads to warmup.
        detailedFsm.addState(new MainFsmDetailedState(Cu5DetailedState.COOLDOWN__ERROR_WARMUP) {
            @Override
            public void enter(Cu5DetailedState fromPreviousState) {
                cu5Io.valve5HeSupBool.setValue(false);
            }
        });
    }

    /**
     * Written on entry to COOLDOWN__COOLDOWN and read by the later wait steps for their shared
     * timeout.
     */
    private double cooldownStartTimeSec = 0;

    /**
     * Steps of the CRP vacuum check, used only by COOLDOWN__VAC_CHECK.
     */
    private enum VacCheckState {Wait10MinInc, WaitIncrease, DecreaseLoopInit, DecreaseLoopWaitV15Closed, DecreaseLoopOpenV15, DecreaseLoopRecoverWaitV15open, CheckCompletedOpenV15, CheckCompletedRecoverWaitV15open}

    @Override
    public void leave(Cu5State toNextState) {
        // valve5HeSupBool is set false whenever the main state is left, whatever sub-state was
        // active.
        cu5Io.valve5HeSupBool.setValue(false);
    }
}

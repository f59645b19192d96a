/*
 * Runs a multi-step check of valve V4 (valve4WULoopBsnl) as one main state of the BsnlFsm, split
 * into detailed sub-states of detailedFsm. On entry the machine goes to CHECK_V4_CLOSED_DECIDE,
 * which sets the valve output and reads the BSNL temperature to pick a path. Above 270 there is no
 * check, above 83 it runs a warming test (COOL1 then COOL2), and otherwise a stage 1 cooling test
 * (COLD1 then COLD2). Each path ends in CHECK_V4_CLOSED_DONE, or in
 * CHECK_V4_CLOSED_ERROR_WARMUP_SYSTEM after an error action is handed to the fsm. The field
 * bsnlTempT0 carries the first reading from one sub-state to the next.
 */
package ch.bruker.cu5.logic.feature.fsm.liq;

import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedColor;
import ch.bruker.cu5.config.Cu5Definitions.BsnlDetailedState;
import ch.bruker.cu5.config.Cu5Definitions.BsnlState;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5Error;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5State;
import ch.bruker.cu5.logic.feature.ResultingAction;
import ch.bruker.cu5.logic.feature.error.CheckAction;
import ch.bruker.cu5.logic.feature.error.CheckAction.AlarmOutput;
import ch.bruker.cu5.logic.feature.error.CheckAction.Buzzer;
import ch.bruker.cu5.logic.feature.error.CheckAction.Cu5EmailHeader;
import ch.bruker.cu5.logic.feature.error.CheckError;
import ch.bruker.cu5.logic.feature.fsm.liq.BsnlFsm.BsnlFsmTarget;
import ch.bruker.cu5.logic.feature.safety.CompoundTarget;
import ch.bruker.cu5.logic.feature.safety.SensorBoundaryCheck;
import ch.bruker.util.BUtil;

public class StateCheckV4Closed extends BsnlFsmState {

    /**
     * Reference reading shared by sub-states. DECIDE stores the BSNL temperature, COOL1 overwrites
     * it after 60 s and COOL2 compares against it. On the cold path COLD1 stores the stage 1
     * temperature here instead and COLD2 compares against that, so which sensor the value came
     * from depends on the path taken.
     */
    private float bsnlTempT0;

    StateCheckV4Closed(BsnlFsm fsm) {
        super(BsnlState.CHECK_V4_CLOSED, fsm);
    }

    @Override
    public void enter(BsnlState fromPreviousState) {
        // The superclass entry runs first, then the detailed machine is pointed at DECIDE, so
        // every visit of this main state starts the path selection again.
        super.enter(fromPreviousState);
        detailedFsm.registerTransitionTo(BsnlDetailedState.CHECK_V4_CLOSED_DECIDE, true);
    }

    @Override
    public void defineSubStates() {
        detailedFsm.addState(new BsnlFsmDetailedState(BsnlDetailedState.CHECK_V4_CLOSED_DECIDE) {
            @Override
            public void enter(BsnlDetailedState fromPreviousState) {
                // The valve output is set on entry, before loop reads any temperature.
                cu5Io.valve4WULoopBsnl.setValue(true);
                // With dummyCrp set and the fsm target already T_OFF_ERROR, a transition to the
                // warmup sub-state is registered instead of running the temperature check.
                if (cu5Modules.dummyCrp.getValue() && fsm.getTarget() == BsnlFsm.BsnlFsmTarget.T_OFF_ERROR) {
                    registerTransitionTo(BsnlDetailedState.CHECK_V4_CLOSED_WARMUP_SYSTEM);
                }
            }

            @Override
            public void loop() {
                // The temperature is read on each loop pass until BUtil.isReal accepts it, and the
                // thresholds pick the path. For example, 300 goes to DONE, 150 goes to COOL1, and
                // exactly 83 goes to COLD1 because both comparisons are strict.
                bsnlTempT0 = cu5Io.bsnlTemperature.getValue();
                if (BUtil.isReal(bsnlTempT0)) {
                    if (bsnlTempT0 > 270) { // already warm, no test needed
                        BUtil.println("CHECK_V4_CLOSED_DECIDE: Bsnl temp: " + bsnlTempT0 + "; No check needed.");
                        registerTransitionTo(BsnlDetailedState.CHECK_V4_CLOSED_DONE);
                        return;
                    } else if  (bsnlTempT0 > 83) {
                        BUtil.println("CHECK_V4_CLOSED_DECIDE: Bsnl temp: " + bsnlTempT0 + "; Cool check needed.");
                        registerTransitionTo(BsnlDetailedState.CHECK_V4_CLOSED_BSNL_COOL1);
                        return;
                    } else {
                        // bsnlTemp is already at or below 83 K.
                        BUtil.println("CHECK_V4_CLOSED_DECIDE: Bsnl temp: " + bsnlTempT0 + "; Cold check needed.");
                        registerTransitionTo(BsnlDetailedState.CHECK_V4_CLOSED_BSNL_COLD1);
                        return;
                    }
                }
                // timeout: we should have a temperature value here in some seconds.
                if (detailedFsm.elapsedTimeSec() > 10) {
                    // The action carries the BSNL_SAFTEY_CHECK_FAILED header, red/green/green
                    // LEDs, buzzer and alarm output on, and target T_OFF_ERROR.
                    // CheckError.errorLogAndSetTime wraps it with the message and error code
                    // before the fsm receives it.
                    fsm.addBsnlActionOnceDeleteAtCdStart(CheckError.errorLogAndSetTime(new CheckAction(
                            Cu5EmailHeader.BSNL_SAFTEY_CHECK_FAILED, CmuIoLedColor.LED_RED, CmuIoLedColor.LED_GREEN,
                            CmuIoLedColor.LED_GREEN, Buzzer.ON, AlarmOutput.ON,
                            new CompoundTarget(BsnlFsmTarget.T_OFF_ERROR)),
                            "BSNL temperature sensor missing. V4 closed check not possible. System warmup.",
                            Cu5Error.ERROR_BSNL_TEMP_SENSOR_MISSING_SYS_WARMUP.value));
                    registerTransitionTo(BsnlDetailedState.CHECK_V4_CLOSED_ERROR_WARMUP_SYSTEM);
                }
            }
        });
        detailedFsm.addState(new BsnlFsmDetailedState(BsnlDetailedState.CHECK_V4_CLOSED_BSNL_COOL1) {
            @Override
            public void loop() {
                // Waits until elapsedTimeSec exceeds 60, then takes a fresh reference value into
                // bsnlTempT0, replacing the DECIDE reading. An unusable reading is retried on
                // later passes until 70 s, after which the missing-sensor error is raised.
                if (detailedFsm.elapsedTimeSec() > 60) {
                    bsnlTempT0 = cu5Io.bsnlTemperature.getValue();
                    if (BUtil.isReal(bsnlTempT0)) {
                        BUtil.println("CHECK_V4_CLOSED_BSNL_COOL1: Bsnl temp 0: " + bsnlTempT0);
                        registerTransitionTo(BsnlDetailedState.CHECK_V4_CLOSED_BSNL_COOL2);
                    } else {
                        if (detailedFsm.elapsedTimeSec() > 70) {
                            fsm.addBsnlActionOnceDeleteAtCdStart(CheckError.errorLogAndSetTime(new CheckAction(
                                    Cu5EmailHeader.BSNL_SAFTEY_CHECK_FAILED, CmuIoLedColor.LED_RED, CmuIoLedColor.LED_GREEN,
                                    CmuIoLedColor.LED_GREEN, Buzzer.ON, AlarmOutput.ON,
                                    new CompoundTarget(BsnlFsmTarget.T_OFF_ERROR)),
                                    "BSNL temperature sensor missing. V4 closed check not possible. System warmup.",
                                    Cu5Error.ERROR_BSNL_TEMP_SENSOR_MISSING_SYS_WARMUP.value));
                            registerTransitionTo(BsnlDetailedState.CHECK_V4_CLOSED_ERROR_WARMUP_SYSTEM);
                        }
                    }
                }
            }
        });
        detailedFsm.addState(new BsnlFsmDetailedState(BsnlDetailedState.CHECK_V4_CLOSED_BSNL_COOL2) {
            @Override
            public void loop() {
                // A second wait of more than 60 s comes before the comparison. The check continues
                // only while the main state is COOLDOWN, COLD or COLD_STABILIZING; any other main
                // state ends it as DONE without an error.
                if (detailedFsm.elapsedTimeSec() > 60) {
                    int mainState = cu5Modules.cu5State.getValue();
                    if (mainState != Cu5State.COOLDOWN.value && mainState != Cu5State.COLD.value &&
                            mainState != Cu5State.COLD_STABILIZING.value) {
                        // main state changed: abort check.
                        BUtil.println("CHECK_V4_CLOSED_BSNL_COOL2: state not cooling or cold anymore, no check.");
                        registerTransitionTo(BsnlDetailedState.CHECK_V4_CLOSED_DONE);
                    } else {
                        float bsnlTempT1 = cu5Io.bsnlTemperature.getValue();
                        if (BUtil.isReal(bsnlTempT1)) {
                            BUtil.println("CHECK_V4_CLOSED_BSNL_COOL2: Bsnl temp 1: " + bsnlTempT1);
                            // The BSNL temperature must rise between the two readings. With T0 =
                            // 120, a reading of 120 or below raises ERROR_V4_TROUBLE, while 121
                            // passes to DONE.
                            if (bsnlTempT1 <= bsnlTempT0) {
                                fsm.addBsnlActionOnceDeleteAtCdStart(CheckError.errorLogAndSetTime(new CheckAction(
                                        Cu5EmailHeader.BSNL_SAFTEY_CHECK_FAILED, CmuIoLedColor.LED_RED, CmuIoLedColor.LED_GREEN,
                                        CmuIoLedColor.LED_GREEN, Buzzer.ON, AlarmOutput.ON,
                                        new CompoundTarget(BsnlFsmTarget.T_OFF_ERROR)),
                                        "BSNL temperature did not rise as expected: Trouble with valve V4. System warmup.",
                                        Cu5Error.ERROR_V4_TROUBLE.value));
                                registerTransitionTo(BsnlDetailedState.CHECK_V4_CLOSED_ERROR_WARMUP_SYSTEM);
                            } else {
                                registerTransitionTo(BsnlDetailedState.CHECK_V4_CLOSED_DONE);
                            }
                        } else {
                            // An unusable reading gets the same 70 s limit as in COOL1.
                            if (detailedFsm.elapsedTimeSec() > 70) {
                                fsm.addBsnlActionOnceDeleteAtCdStart(CheckError.errorLogAndSetTime(new CheckAction(
                                        Cu5EmailHeader.BSNL_SAFTEY_CHECK_FAILED, CmuIoLedColor.LED_RED, CmuIoLedColor.LED_GREEN,
                                        CmuIoLedColor.LED_GREEN, Buzzer.ON, AlarmOutput.ON,
                                        new CompoundTarget(BsnlFsmTarget.T_OFF_ERROR)),
                                        "BSNL temperature sensor missing. V4 closed check not possible. System warmup.",
                                        Cu5Error.ERROR_BSNL_TEMP_SENSOR_MISSING_SYS_WARMUP.value));
                                registerTransitionTo(BsnlDetailedState.CHECK_V4_CLOSED_ERROR_WARMUP_SYSTEM);
                            }
                        }
                    }
                }
            }
        });
        detailedFsm.addState(new BsnlFsmDetailedState(BsnlDetailedState.CHECK_V4_CLOSED_BSNL_COLD1) {
            @Override
            public void enter(BsnlDetailedState fromPreviousState) {
                // Scans the valve4WULoopBsnlHist samples at offsets -1 to -59, and any true sample
                // ends the check as DONE. With 60 or fewer samples stored, the check also ends as
                // DONE.
                if (cu5Io.valve4WULoopBsnlHist.getHistorySize() > 60) {
                    for (int i=1; i<60; i++) {
                        if (cu5Io.valve4WULoopBsnlHist.getValue(-i)) {
                            BUtil.println("CHECK_V4_CLOSED_BSNL_COLD: check not possible, V4 was opened less than 60s ago.");
                            registerTransitionTo(BsnlDetailedState.CHECK_V4_CLOSED_DONE);
                            return;
                        }
                    }
                } else {
                    registerTransitionTo(BsnlDetailedState.CHECK_V4_CLOSED_DONE);
                }
            }

            @Override
            public void loop() {
                // After more than 30 s, the stage 1 temperature, not the BSNL one, becomes the
                // reference in bsnlTempT0.
                if (detailedFsm.elapsedTimeSec() > 30) {
                    bsnlTempT0 = cu5Io.stage1Temperature.getValue();
                    // A true result from SensorBoundaryCheck.checkSensor, or a set
                    // ignoreStage1Sensor flag, ends the check as DONE rather than as an error.
                    if (SensorBoundaryCheck.checkSensor(cu5Io.stage1Temperature, ResultingAction.OperationContinues, false)
                            || cu5Modules.ignoreStage1Sensor.getValue()) {
                        // no valid stage 1 sensor: abort this check.
                        registerTransitionTo(BsnlDetailedState.CHECK_V4_CLOSED_DONE);
                    } else {
                        // Unlike DECIDE, 270 itself counts as warm here because the comparison is
                        // >=.
                        if (bsnlTempT0 >= 270) {
                            // already warm... no test needed.
                            registerTransitionTo(BsnlDetailedState.CHECK_V4_CLOSED_DONE);
                        } else {
                            BUtil.println("CHECK_V4_CLOSED_BSNL_COLD1: Stage 1 temp 0: " + bsnlTempT0);
                            registerTransitionTo(BsnlDetailedState.CHECK_V4_CLOSED_BSNL_COLD2);
                        }
                    }
                }
            }
        });
        detailedFsm.addState(new BsnlFsmDetailedState(BsnlDetailedState.CHECK_V4_CLOSED_BSNL_COLD2) {
            @Override
            public void loop() {
                // Waits until elapsedTimeSec exceeds 90, then applies the same main-state guard as
                // COOL2.
                if (detailedFsm.elapsedTimeSec() > 90) {
                    int mainState = cu5Modules.cu5State.getValue();
                    if (mainState != Cu5State.COOLDOWN.value && mainState != Cu5State.COLD.value &&
                            mainState != Cu5State.COLD_STABILIZING.value) {
                        // main state changed: abort check.
                        BUtil.println("CHECK_V4_CLOSED_BSNL_COOL2: state not cooling or cold anymore, no check.");
                        registerTransitionTo(BsnlDetailedState.CHECK_V4_CLOSED_DONE);
                    } else {
                        // The value is read before the sensor check but is only used once the
                        // check and the ignore flag let it through.
                        float bsnlTempT1 = cu5Io.stage1Temperature.getValue();
                        if (SensorBoundaryCheck.checkSensor(cu5Io.stage1Temperature, ResultingAction.OperationContinues, false)
                                || cu5Modules.ignoreStage1Sensor.getValue()) {
                            // no valid stage 1 sensor: abort this check.
                            registerTransitionTo(BsnlDetailedState.CHECK_V4_CLOSED_DONE);
                        } else {
                            // Check: temperature should have cooled down at least 2 degrees.
                            BUtil.println("CHECK_V4_CLOSED_BSNL_COLD2: Stage 1 temp 1: " + bsnlTempT1);
                            // Stage 1 must have dropped by at least 2. With T0 = 60, a reading of
                            // 59 (a drop of 1) raises ERROR_V4_TROUBLE under the CHECK_SYSTEM
                            // header, while 58 (a drop of 2) passes to DONE. A rising temperature
                            // gives a negative drop and also fails.
                            if ((bsnlTempT0 - bsnlTempT1) < 2) {
                                fsm.addBsnlActionOnceDeleteAtCdStart(CheckError.errorLogAndSetTime(new CheckAction(
                                        Cu5EmailHeader.CHECK_SYSTEM, CmuIoLedColor.LED_RED, CmuIoLedColor.LED_GREEN,
                                        CmuIoLedColor.LED_GREEN, Buzzer.ON, AlarmOutput.ON,
                                        new CompoundTarget(BsnlFsmTarget.T_OFF_ERROR)),
                                        "Stage1 temperature did not decrease as expected: Trouble with valve V4. System warmup.",
                                        Cu5Error.ERROR_V4_TROUBLE.value));
                                registerTransitionTo(BsnlDetailedState.CHECK_V4_CLOSED_ERROR_WARMUP_SYSTEM);
                            } else {
                                registerTransitionTo(BsnlDetailedState.CHECK_V4_CLOSED_DONE);
                            }
                        }
                    }
                }
            }
        });
        // DONE and the two warmup sub-states have empty loops, and no transition out of them is
        // registered in this class.
        detailedFsm.addState(new BsnlFsmDetailedState(BsnlDetailedState.CHECK_V4_CLOSED_DONE) {
            @Override
            public void loop() {
            }
        });
        detailedFsm.addState(new BsnlFsmDetailedState(BsnlDetailedState.CHECK_V4_CLOSED_ERROR_WARMUP_SYSTEM) {
            @Override
            public void loop() {
                // empty
            }
        });
        detailedFsm.addState(new BsnlFsmDetailedState(BsnlDetailedState.CHECK_V4_CLOSED_WARMUP_SYSTEM) {
            @Override
            public void loop() {
                // empty
            }
        });
    }

    /**
     * Nothing is undone when the main state is left, and the valve output set in DECIDE is not
     * reset here.
     */
    @Override
    public void leave(BsnlState toNextState) {
    }
}

/*
 * Runs the power-down (warm-up) sequence of the main state machine as a chain of detailed
 * sub-states. On entry it schedules the first sub-state and starts a progress estimate. The
 * sub-states then turn off heating control and the compressor, set the vacuum system per the
 * pumping option, and wait passively until the lowest relevant temperature passes 277. They then
 * switch off monitoring, close the supply and return valves, and vent supply pressure through the
 * bypass before showing the warm state. The warm-up time estimate is shared by entry and the
 * passive-warmup loop through the multiplier field and the breakpoint tables.
 */
package ch.bruker.cu5.logic.feature.fsm.main;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5Definitions.Cu5DetailedState;
import ch.bruker.cu5.config.Cu5PublicDefinitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5StateIndicatorState;
import ch.bruker.cu5.config.CuPublicCommon;
import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.cu5.logic.feature.fsm.vacuum.VacuumFsm;
import ch.bruker.cu5.logic.feature.safety.VacuumMonitor;
import ch.bruker.jac.config.JacDefinitions;

public class StatePowerDown extends MainFsmState {

  StatePowerDown(Cu5Fsm fsm) {
    super(Cu5PublicDefinitions.Cu5State.POWER_DOWN, fsm);
  }

  @Override
  public void enter(Cu5PublicDefinitions.Cu5State fromPreviousState) {
    super.enter(fromPreviousState);

    // make sure that next state is detailed state power down init
    detailedFsm.registerTransitionTo(Cu5DetailedState.POWER_DOWN__INITIALIZE, true);

    cu5Modules.bottomTeCoEnabled.setValue(true);

    // set prefill target for case of cold power failure
    if (cu5Modules.coldPowerOutageOccurred.getValue()) {
      cu5Modules.compressorFillTargetAct.setValue(cu5Modules.compressorFillTarget.getValue());
      cu5Modules.coldPowerOutageOccurred.setValue(false);
    }

    // calculate estimated warmup/pumpdown time
    estimatedTimeMultiplicator = 1.46f;
    // Both pumping options give 2.9; the OFF option and any other value keep 1.46, so a warm-up
    // with pumping is estimated at about twice as long.
    if (cu5Modules.continuePumpingAfterWarmup.getValue()
        == Cu5Definitions.WarmPumpOptions.PUMP_ALL.value) {
      estimatedTimeMultiplicator = 2.9f;
    } else if (cu5Modules.continuePumpingAfterWarmup.getValue()
        == Cu5Definitions.WarmPumpOptions.PUMP_COLDBOX.value) {
      estimatedTimeMultiplicator = 2.9f;
    }
    // The extra 110 is the budget for the steps after passive warmup; the passive-warmup state
    // sets the remaining time to exactly 110 when it ends.
    cu5Modules.stateStatistics.startNewProcess(getExtimatedRemainingPassivWarmupTimeSec(
        cu5Modules.getLowestRelevantTemperature(), estimatedTimeMultiplicator) + 110);
    // fill counter not used during warmup
    cu5Modules.cu5HeFillCounter.disableCounter();
  }

  @Override
  public void defineSubStates() {
    detailedFsm.addState(
        new MainFsmDetailedState(Cu5DetailedState.POWER_DOWN__INITIALIZE) {

          @Override
          public void enter(Cu5DetailedState fromPreviousState) {
            cu5Modules.tcType.setValue(Cu5Definitions.TCType.UNDEFINED.value);
            cu5Io.valve5HeSupBool.setValue(false);
            cu5Modules.bsnlHQTeCoEnabled.setValue(true);
            // control temperature controller
            cu5Modules.cu5Controllers.insertTeCoProcess
                .setValueAndUpdate(Cu5Definitions.ControllerProcess.WARM.value);
            cu5Modules.insertTeCo.resetTiScaleFactor();
            cu5Modules.insertTeCo.resetKpScaleFactor();
            cu5Modules.insertTeCoEnabled.setValue(false);

            cu5Modules.cu5Controllers.preampTeCoProcess
                .setValueAndUpdate(Cu5Definitions.ControllerProcess.WARM.value);
            cu5Modules.preampTeCoEnabled.setValue(false);
            cu5Modules.cu5Controllers.bsnlCoProcess
                .setValueAndUpdate(Cu5Definitions.ControllerProcess.WARM.value);
            cu5Modules.bsnlCoEnabled.setValue(false);
            // compressor off, coldhead enabled
            cu5Modules.compressor.setCompressor(false);
            cu5Modules.compressor.setColdheadEnable(true);

            cu5Modules.ledCold.setValue(JacDefinitions.HmiLedState.OFF.value);
            cu5Modules.ledWarm.setValue(JacDefinitions.HmiLedState.FLASH_SLOW.value);
            cu5Modules.setGuiIndicators(Cu5StateIndicatorState.FLASH_SLOW,
                Cu5Modules.StateIndicatorColor.GREEN, CuPublicCommon.Icon.WARMUP);
            // disable HX and stage 1 temperature controllers
            cu5Modules.hxTeCoEnabled.setValue(false);
            cu5Modules.stage1TeCoEnabled.setValue(false);

            cu5Io.valve9WUBypass.setValue(false);
            cu5Io.valve10CooldownBypass.setValue(false);

            // reset vacuum system errors
            if (!cu5Modules.vacuumFsm.setTargetFromMainFsm(VacuumFsm.VacuumFsmTarget.T_RESET_ERROR)) {
              Cu5Err.MainFSM_ManualVacuum.raise();
            }
          }

          @Override
          public void loop() {
            // Moves on only after the detailed timer exceeds 5, giving the reset-error target time
            // to act.
            if (detailedFsm.timer > 5) {
              registerTransitionTo(Cu5DetailedState.POWER_DOWN__WAIT_VAC_PUMPS_OFF);
            }
          }
        });

    detailedFsm.addState(
        new MainFsmDetailedState(Cu5DetailedState.POWER_DOWN__WAIT_VAC_PUMPS_OFF) {

          @Override
          public void enter(Cu5DetailedState fromPreviousState) {
            // select vacuum target depending on the pumping option
            if (cu5Modules.continuePumpingAfterWarmup.getValue()
                == Cu5Definitions.WarmPumpOptions.OFF.value) {
              // With pumping off, the state stays here until the loop sees the vacuum state
              // machine settle.
              if (!cu5Modules.vacuumFsm.setTargetFromMainFsm(VacuumFsm.VacuumFsmTarget.T_OFF)) {
                Cu5Err.MainFSM_ManualVacuum.raise();
              }
            } else if (cu5Modules.continuePumpingAfterWarmup.getValue()
                == Cu5Definitions.WarmPumpOptions.PUMP_COLDBOX.value) {
              if (!cu5Modules.vacuumFsm.setTargetFromMainFsm(VacuumFsm.VacuumFsmTarget.T_CBFULL)) {
                Cu5Err.MainFSM_ManualVacuum.raise();
              }
              // The pumping options register the next sub-state right away and do not wait for the
              // vacuum state machine.
              registerTransitionTo(Cu5DetailedState.POWER_DOWN__PASSIVE_WARMUP);
            } else {
              if (!cu5Modules.vacuumFsm.setTargetFromMainFsm(VacuumFsm.VacuumFsmTarget.T_FULL)) {
                Cu5Err.MainFSM_ManualVacuum.raise();
              }
              registerTransitionTo(Cu5DetailedState.POWER_DOWN__PASSIVE_WARMUP);
            }
          }

          @Override
          public void loop() {
            // ERROR and MANUAL also end the wait, so a faulty or hand-run vacuum system cannot
            // block warm-up.
            if (cu5Modules.vacuumFsm.getStateID() == Cu5Definitions.VacuumState.PUMPS_OFF
                || cu5Modules.vacuumFsm.getStateID() == Cu5Definitions.VacuumState.ERROR
                || cu5Modules.vacuumFsm.getStateID() == Cu5Definitions.VacuumState.MANUAL) {
              registerTransitionTo(Cu5DetailedState.POWER_DOWN__PASSIVE_WARMUP);
            }
          }
        });

    detailedFsm.addState(
        new MainFsmDetailedState(Cu5DetailedState.POWER_DOWN__PASSIVE_WARMUP) {

          // wait till temperatures ramp up to a common level

          @Override
          public void enter(Cu5DetailedState fromPreviousState) {}

          @Override
          public void loop() {
            // Refreshes the remaining-time estimate on every loop pass as the temperature rises.
            cu5Modules.stateStatistics.updateProcess(
                getExtimatedRemainingPassivWarmupTimeSec(cu5Modules.getLowestRelevantTemperature(),
                    estimatedTimeMultiplicator) + 110);
            // 277 is the last breakpoint in lowestTemps, where the estimate reaches zero plus the
            // fixed 110.
            if (cu5Modules.getLowestRelevantTemperature() > 277.0f) {
              cu5Modules.stateStatistics.updateProcess(110);
              registerTransitionTo(Cu5DetailedState.POWER_DOWN__DISCONNECT_AND_DUMP);
            }
          }
        });

    detailedFsm.addState(
        new MainFsmDetailedState(Cu5DetailedState.POWER_DOWN__DISCONNECT_AND_DUMP) {

          @Override
          public void enter(Cu5DetailedState fromPreviousState) {
            // Vacuum monitoring and the emergency gas system are switched off before the supply
            // lines are vented.
            cu5Modules.vacuumMonitor.setVacuumMonitorState(VacuumMonitor.VacuumMonitorState.OFF);
            cu5Modules.emergencyGasSystem.emergencyGasSystemOff();
          }

          @Override
          public void loop() {
            if (detailedFsm.timer > 5) {
              registerTransitionTo(Cu5DetailedState.POWER_DOWN__WAIT_RELEASE_PRESS);
            }
          }

          // Runs on any exit from this sub-state, so valves 4 to 8 are always closed before the
          // pressure-release step.
          @Override
          public void leave(Cu5DetailedState toNextState) {
            // set valves
            cu5Io.valve4WULoopBsnl.setValue(false);
            cu5Io.valve5HeSupBool.setValue(false);
            cu5Io.valve6ComprSup.setValue(false);
            cu5Io.valve7ComprRet.setValue(false);
            cu5Io.valve8HeDumpBool.setValue(false);
          }
        });

    detailedFsm.addState(
        new MainFsmDetailedState(Cu5DetailedState.POWER_DOWN__WAIT_RELEASE_PRESS) {

          @Override
          public void enter(Cu5DetailedState fromPreviousState) {
            // If pressure is already below 0.15, the state jumps to DONE and returns before
            // opening the bypass; leave still closes it.
            if (cu5Io.heSupplyPressure.getValue() < 0.15f) {
              registerTransitionTo(Cu5DetailedState.POWER_DOWN__DONE);
              return;
            }

            // The bypass stays open until this sub-state is left; leave closes it on either exit
            // condition.
            cu5Io.valve9WUBypass.setValue(true);
          }

          @Override
          public void loop() {
            // The 60-second limit ends venting even if pressure never falls below 0.15.
            if ((cu5Io.heSupplyPressure.getValue() < 0.15f) ||
                (detailedFsm.elapsedTimeSec() > 60.0d)) {
              registerTransitionTo(Cu5DetailedState.POWER_DOWN__DONE);
            }
          }

          @Override
          public void leave(Cu5DetailedState toNextState) {
            cu5Io.valve9WUBypass.setValue(false);
          }
        });

    detailedFsm.addState(
        new MainFsmDetailedState(Cu5DetailedState.POWER_DOWN__DONE) {
          @Override
          public void enter(Cu5DetailedState fromPreviousState) {
            cu5Modules.ledWarm.setValue(JacDefinitions.HmiLedState.ON.value);
            cu5Modules.ledUnplug.setValue(JacDefinitions.HmiLedState.ON.value);
            cu5Modules.setGuiIndicators(Cu5StateIndicatorState.ON,
                Cu5Modules.StateIndicatorColor.GREEN, CuPublicCommon.Icon.WARM);
          }
        });
  }

  /**
   * Set on every entry into power-down and read by the passive-warmup loop, so both use the same
   * multiplier.
   */
  private float estimatedTimeMultiplicator = 1.0f;

  /**
   * Must be ascending and the same length as lowestGradients, because remTime indexes both with
   * one counter.
   */
  private float[] lowestTemps = new float[]{ // points where gradient changes
      110, 180, 230, 260, 277};
  /**
   * Each value is the rate used for the segment that ends at the matching temperature.
   */
  private float[] lowestGradients = new float[]{ // gradients at points
      0.0305f, 0.01326f, 0.0046296f, 0.0025f, 0.0013889f};

  /**
   * The float result is truncated by the int cast; for example 250 with factor 1.46 gives about
   * 16240 times 1.46, so 23710.
   */
  private int getExtimatedRemainingPassivWarmupTimeSec(float lowestRelevantTemperature,
      float factor) {
    int estimatedTimeSec =
        (int) (factor * remTime(lowestRelevantTemperature, lowestTemps, lowestGradients));
    return estimatedTimeSec;
  }

  /**
   * Walks the breakpoints upward and, for each one above the current temperature, adds distance
   * divided by that segment's rate, then moves to the breakpoint. At 250, the first three are
   * skipped; 10/0.0025 adds 4000, then 17/0.0013889 adds about 12240. Returns zero at or above
   * 277.
   */
  private float remTime(float actTemp, float[] temps, float[] gradients) {
    float remTime = 0.0f;
    for (int i = 0; i < temps.length; i++) {
      if (actTemp < temps[i]) {
        remTime = remTime + (temps[i] - actTemp) / gradients[i];
        // Moving the start to the breakpoint makes the next segment count only its own span.
        actTemp = temps[i];
      }
    }
    return remTime;
  }

}

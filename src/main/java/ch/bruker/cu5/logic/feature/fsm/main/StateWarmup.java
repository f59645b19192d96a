/*
 * Runs the WARMUP main state as a chain of detailed sub-states. The chain is initialize, a soft
 * warm-up that watches crp vacuum, compressor off, coldhead disable, compressor on, active warm-up
 * with controllers in WARM mode, and a timed keep-warm before done. Failures route to an error
 * power-down sub-state. The outer enter and leave set and clear shared outputs, LEDs, GUI
 * indicators and controller enables held in cu5Modules and cu5Io. Several sub-states push an
 * estimated remaining time to stateStatistics, built from a piecewise-linear model over fixed
 * temperature breakpoints.
 */
package ch.bruker.cu5.logic.feature.fsm.main;

import ch.bruker.cu5.config.Cu5Definitions.ControllerProcess;
import ch.bruker.cu5.config.Cu5Definitions.Cu5DetailedState;
import ch.bruker.cu5.config.Cu5Definitions.TCType;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5State;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5StateIndicatorState;
import ch.bruker.cu5.config.CuPublicCommon.Icon;
import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.Cu5Modules.StateIndicatorColor;
import ch.bruker.cu5.logic.feature.ResultingAction;
import ch.bruker.cu5.logic.feature.fsm.vacuum.VacuumFsm.VacuumFsmTarget;
import ch.bruker.cu5.logic.feature.safety.SensorBoundaryCheck;
import ch.bruker.cu5.logic.feature.safety.VacuumMonitor;
import ch.bruker.cu5.logic.feature.safety.VacuumMonitor.VacuumLimit;
import ch.bruker.cu5.logic.feature.safety.VacuumMonitor.VacuumMonitorState;
import ch.bruker.jac.config.JacDefinitions.HmiLedState;
import ch.bruker.util.BUtil;

/** Handles warmup and keepWarm. */
public class StateWarmup extends MainFsmState {

  /**
   * Two-valued flag shared by the soft warm-up and active warm-up sub-states: OK is normal
   * running, NOT_OK means a vacuum drop or a low He supply pressure is being handled.
   */
  @SuppressWarnings("javadoc")
  protected enum WarmupState {
    OK,
    NOT_OK
  };

  StateWarmup(final Cu5Fsm fsm) {
    super(Cu5State.WARMUP, fsm);
  }

  @Override
  public void enter(final Cu5State fromPreviousState) {
    // Common main-state entry runs first, then the detailed FSM is pointed at its first sub-state.
    super.enter(fromPreviousState);
    detailedFsm.registerTransitionTo(Cu5DetailedState.WARMUP__INITIALIZE, true);
    cu5Modules.ledCold.setValue(HmiLedState.OFF.value);
    cu5Modules.ledWarm.setValue(HmiLedState.FLASH.value);
    cu5Modules.setGuiIndicators(
        Cu5StateIndicatorState.FLASH, StateIndicatorColor.GREEN, Icon.WARMUP);
    cu5Modules.bottomTeCoEnabled.setValue(true);
    // After a cold power outage, the active fill target is restored from the configured
    // compressorFillTarget, and the flag is cleared so this happens once per outage.
    if (cu5Modules.coldPowerOutageOccurred.getValue()) {
      cu5Modules.compressorFillTargetAct.setValue(cu5Modules.compressorFillTarget.getValue());
      cu5Modules.coldPowerOutageOccurred.setValue(false);
    }
    cu5Modules.stateStatistics.restart();
    // An OFF vacuum monitor stays OFF; any other mode is switched to its WARMUP mode.
    if (cu5Modules.vacuumMonitor.getVacuumMonitorState() != VacuumMonitorState.OFF) {
      cu5Modules.vacuumMonitor.setVacuumMonitorState(VacuumMonitorState.WARMUP);
    }
  }

  @Override
  public void defineSubStates() {
    // Each sub-state is an anonymous MainFsmDetailedState built once here, so fields declared
    // inside one keep their values across re-entries unless its enter resets them.
    detailedFsm.addState(
        new MainFsmDetailedState(Cu5DetailedState.WARMUP__INITIALIZE) {
          @Override
          public void enter(final Cu5DetailedState fromPreviousState) {
            cu5Io.valve5HeSupBool.setValue(false);
            // Active warm-up is refused when even the lowest relevant temperature is above 273;
            // the error is raised and the sequence goes straight to power-down.
            if (cu5Modules.getLowestRelevantTemperature() > 273f) {
              Cu5Err.MainFSM_Warmup_TooWarmForActiveWU.raise();
              registerTransitionTo(Cu5DetailedState.WARMUP__ERROR_POWERDOWN);
            } else {
              cu5Modules.preampTeCoEnabled.setValue(false);
              cu5Modules.insertTeCo.resetTiScaleFactor();
              cu5Modules.insertTeCo.resetKpScaleFactor();
              cu5Modules.insertTeCoEnabled.setValue(false);
              cu5Modules.bsnlCoEnabled.setValue(false);
              if (cu5Modules.bsnlSystem.getValue()) {
                cu5Modules.cu5Controllers.bsnlHeaterWatt.setValue(
                    Float.valueOf(5.76f));
                cu5Io.valve4WULoopBsnl.setValue(false);
              }
              // A rejected T_FULL vacuum target only raises MainFSM_ManualVacuum; the transition
              // below to soft warm-up still happens.
              if (!cu5Modules.vacuumFsm.setTargetFromMainFsm(VacuumFsmTarget.T_FULL)) {
                Cu5Err.MainFSM_ManualVacuum.raise();
              }
              registerTransitionTo(Cu5DetailedState.WARMUP__SOFTSTART_WARMUP);
            }
          }

          @Override
          public void leave(final Cu5DetailedState toNextState) {}

          @Override
          public void loop() {}
        });
    detailedFsm.addState(
        new MainFsmDetailedState(Cu5DetailedState.WARMUP__SOFTSTART_WARMUP) {
          // Soft warm-up bookkeeping: the OK/NOT_OK phase, the timer value when a drop was seen,
          // the baseline vacuum and the lowest vacuum seen during the current drop.
          @SuppressWarnings("synthetic-access")
          WarmupState softWarmupState = WarmupState.OK;

          @SuppressWarnings("synthetic-access")
          int time = 0;

          @SuppressWarnings("synthetic-access")
          float initialCrpVac = 0, lowestCrpVac = 500;

          @Override
          public void enter(final Cu5DetailedState fromPreviousState) {
            // Without a running compressor the soft warm-up is skipped and the compressor shutdown
            // sub-state is entered directly.
            if (!cu5Modules.compressor.isCompressorRunning()) {
              registerTransitionTo(Cu5DetailedState.WARMUP__WAIT_COMPR_OFF);
            } else {
              initialCrpVac = cu5Io.crpVacuum.getValue();
              cu5Io.valve6ComprSup.setValue(false);
              softWarmupState = WarmupState.OK;
              // Remaining-time estimate is the model's value plus a fixed 1040 seconds for the
              // sub-states still ahead.
              cu5Modules.stateStatistics.updateProcess(
                  1040
                      + getExtimatedRemainingActiveWarmupTimeSec(
                          cu5Modules.getLowestRelevantTemperature()));
            }
          }

          @SuppressWarnings("synthetic-access")
          @Override
          public void loop() {
            // A failed crp vacuum sensor check aborts warm-up into power-down before any vacuum
            // logic runs.
            if (SensorBoundaryCheck.checkSensor(
                cu5Io.crpVacuum, ResultingAction.WarmupAborted, false)) {
              registerTransitionTo(Cu5DetailedState.WARMUP__ERROR_POWERDOWN);
            } else {
              if (softWarmupState == WarmupState.OK) {
                // A drop is detected when vacuum falls more than the delta limit below the
                // baseline, or below the absolute 350 limit; the drop's start time and value are
                // recorded and valve6 is set true.
                if (cu5Io.crpVacuum.getValue()
                        < initialCrpVac
                            - VacuumMonitor.getVacuumLimit(
                                cu5Io.crpVacuum, VacuumLimit.LIMIT_DELTA_50_0P8_MV)
                    || cu5Io.crpVacuum.getValue()
                        < VacuumMonitor.getVacuumLimit(
                            cu5Io.crpVacuum, VacuumLimit.LIMIT_350_5P0_MV)) {
                  time = detailedFsm.timer;
                  lowestCrpVac = cu5Io.crpVacuum.getValue();
                  softWarmupState = WarmupState.NOT_OK;
                  cu5Io.valve6ComprSup.setValue(true);
                }
              } else {
                // find lowest vacuum
                lowestCrpVac = Math.min(cu5Io.crpVacuum.getValue(), lowestCrpVac);
                // Hold time for valve6 depends on how deep the drop went: 30 below the 350 limit,
                // 20 below the 400 limit, otherwise 10, counted in detailedFsm.timer units from
                // the drop start.
                int tFlowOn = 10;
                if (lowestCrpVac
                    < VacuumMonitor.getVacuumLimit(cu5Io.crpVacuum, VacuumLimit.LIMIT_350_5P0_MV)) {
                  tFlowOn = 30;
                } else if (lowestCrpVac
                    < VacuumMonitor.getVacuumLimit(cu5Io.crpVacuum, VacuumLimit.LIMIT_400_5P5_MV)) {
                  tFlowOn = 20;
                }
                // E.g. a drop seen at timer 50 with its lowest value between the two limits ends
                // at timer 70, when valve6 is set false again.
                if (detailedFsm.timer >= time + tFlowOn) {
                  softWarmupState = WarmupState.OK;
                  // Baseline only ever rises, so a later drop is measured against the highest
                  // recovered value.
                  initialCrpVac = Math.max(cu5Io.crpVacuum.getValue(), initialCrpVac);
                  cu5Io.valve6ComprSup.setValue(false);
                }
              }
              // Soft warm-up ends after 900 s, when vacuum falls below the 300 limit, when the
              // insert software temperature exceeds 80, or when the emergency lift is on.
              if (detailedFsm.elapsedTimeSec() > 900.0
                  || cu5Io.crpVacuum.getValue()
                      < VacuumMonitor.getVacuumLimit(cu5Io.crpVacuum, VacuumLimit.LIMIT_300_2P0_MV)
                  || cu5Modules.insertTemperatureSw.getValue() > 80f
                  || cu5Modules.emergencyGasSystem.isEmergencsLiftOn()) {
                registerTransitionTo(Cu5DetailedState.WARMUP__WAIT_COMPR_OFF);
              }
            }
          }
        });
    detailedFsm.addState(
        new MainFsmDetailedState(Cu5DetailedState.WARMUP__WAIT_COMPR_OFF) {
          @Override
          public void enter(final Cu5DetailedState fromPreviousState) {
            // Compressor is stopped and valves 8, 6, 7 and 10 are set true with valve4 false; this
            // valve pattern is held for 60 s.
            cu5Modules.compressor.setCompressor(false);
            cu5Io.valve8HeDumpBool.setValue(true);
            cu5Io.valve4WULoopBsnl.setValue(false);
            cu5Io.valve6ComprSup.setValue(true);
            cu5Io.valve7ComprRet.setValue(true);
            cu5Io.valve10CooldownBypass.setValue(true);
            // Estimate here adds a fixed 140 seconds for the remaining compressor steps.
            cu5Modules.stateStatistics.updateProcess(
                140
                    + getExtimatedRemainingActiveWarmupTimeSec(
                        cu5Modules.getLowestRelevantTemperature()));
          }

          @Override
          public void loop() {
            if (detailedFsm.elapsedTimeSec() > 60) {
              registerTransitionTo(Cu5DetailedState.WARMUP__WAIT_DIS_COLDHEAD);
            }
          }
        });
    detailedFsm.addState(
        new MainFsmDetailedState(Cu5DetailedState.WARMUP__WAIT_DIS_COLDHEAD) {
          @Override
          public void enter(final Cu5DetailedState fromPreviousState) {
            // Coldhead is disabled while the compressor is still off; the sequence waits 10 timer
            // units before restarting the compressor.
            cu5Modules.compressor.setColdheadEnable(false);
            // open valve9 to bypass the WU loop
            cu5Io.valve9WUBypass.setValue(true);
          }

          @Override
          public void loop() {
            if (detailedFsm.timer >= 10) {
              registerTransitionTo(Cu5DetailedState.WARMUP__WAIT_COMPR_ON);
            }
          }
        });
    detailedFsm.addState(
        new MainFsmDetailedState(Cu5DetailedState.WARMUP__WAIT_COMPR_ON) {
          @Override
          public void enter(final Cu5DetailedState fromPreviousState) {
            // Compressor restarts with the valve pattern from the shutdown step still set, then 10
            // timer units pass before active warm-up.
            cu5Modules.compressor.setCompressor(true);
          }

          @Override
          public void loop() {
            if (detailedFsm.timer >= 10) {
              registerTransitionTo(Cu5DetailedState.WARMUP__WARMUP);
            }
          }
        });
    detailedFsm.addState(
        new MainFsmDetailedState(Cu5DetailedState.WARMUP__WARMUP) {
          // Active warm-up state: the He supply phase, the timer value when low pressure was seen,
          // and the keep-warm start time, where NaN means keep-warm has not begun.
          WarmupState warmupHeState = WarmupState.OK;

          int heLeakTime = 0;

          double keepWarmStartSec = Double.NaN;

          @Override
          public void enter(final Cu5DetailedState fromPreviousState) {
            // Each controller's process is set to WARM before its enable, so the controllers start
            // in WARM mode.
            cu5Modules.cu5Controllers.preampTeCoProcess.setValueAndUpdate(ControllerProcess.WARM.value);
            cu5Modules.preampTeCoEnabled.setValue(true);
            cu5Modules.cu5Controllers.insertTeCoProcess.setValueAndUpdate(ControllerProcess.WARM.value);
            cu5Modules.insertTeCoEnabled.setValue(true);
            cu5Modules.cu5Controllers.bsnlCoProcess.setValueAndUpdate(ControllerProcess.WARM.value);
            cu5Modules.bsnlCoEnabled.setValue(true);
            cu5Modules.bsnlHQTeCoEnabled.setValue(true);
            cu5Modules.hxTeCoEnabled.setValue(true);
            cu5Modules.stage1TeCoEnabled.setValue(true);
            warmupHeState = WarmupState.OK;
            keepWarmStartSec = Double.NaN;
          }

          @SuppressWarnings("synthetic-access")
          @Override
          public void loop() {
            // Checks run in order: He sensor validity, the overall timeout, then He pressure; each
            // exit path returns so the keep-warm logic below is skipped.
            if (SensorBoundaryCheck.checkSensor(
                cu5Io.heSupplyPressure, ResultingAction.WarmupAborted, false)) {
              registerTransitionTo(Cu5DetailedState.WARMUP__ERROR_POWERDOWN);
              return;
            } else if (detailedFsm.elapsedTimeSec()
                > 60f * cu5Modules.activeWarmupTimeout.getValue()) {
              // Timeout is activeWarmupTimeout minutes converted to seconds, e.g. 120 gives 7200 s
              // in this sub-state.
              Cu5Err.MainFSM_Warmup_Timeout.raise();
              registerTransitionTo(Cu5DetailedState.WARMUP__ERROR_POWERDOWN);
              return;
            } else {
              if (warmupHeState == WarmupState.OK) {
                // Below 15 the leak error is raised once and only the compressor is stopped; after
                // that the state stays NOT_OK until power-down.
                if (cu5Io.heSupplyPressure.getValue() < 15f) {
                  Cu5Err.MainFSM_HeLeak.raise();
                  warmupHeState = WarmupState.NOT_OK;
                  heLeakTime = detailedFsm.timer;
                  cu5Modules.compressor.setCompressor(false);
                  // On this trigger we dont switch off other coolers
                  return;
                }
              } else {
                // wait 5 sec before shutting down
                if (detailedFsm.timer >= heLeakTime + 5) {
                  // Five timer units after the leak, valves 6 and 7 are set false and power-down
                  // follows; until then the keep-warm logic below keeps running.
                  cu5Io.valve6ComprSup.setValue(false);
                  cu5Io.valve7ComprRet.setValue(false);
                  registerTransitionTo(Cu5DetailedState.WARMUP__ERROR_POWERDOWN);
                  return;
                }
              }
            }
            float minTemp = cu5Modules.getLowestRelevantTemperature();
            // Before keep-warm starts, stateStatistics gets the model estimate each cycle; once
            // every relevant temperature exceeds 290, the start time is latched and the estimate
            // becomes the full keep-warm duration.
            if (Double.isNaN(keepWarmStartSec)) {
              final float pt1EOff = 290f;
              if (minTemp > pt1EOff) {
                BUtil.println("Warmup: keep warming for " + cu5Modules.keepWarmTime.getValue() + "min");
                keepWarmStartSec = detailedFsm.currentTimeSec();
                cu5Modules.stateStatistics.updateProcess(
                    (int) (cu5Modules.keepWarmTime.getValue() * 60f));
              } else {
                cu5Modules.stateStatistics.updateProcess(
                    getExtimatedRemainingActiveWarmupTimeSec(minTemp));
              }
            } else {
              // Done once keepWarmTime minutes have passed since the latch, e.g. 30 min means more
              // than 1800 s.
              if (detailedFsm.elapsedTimeSecSince(keepWarmStartSec)
                  > cu5Modules.keepWarmTime.getValue() * 60f) {
                registerTransitionTo(Cu5DetailedState.WARMUP__DONE);
              }
            }
          }
        });
    // Overrides nothing, and nothing here registers a transition out of it, so sequences that
    // reach it stay there.
    detailedFsm.addState(
        new MainFsmDetailedState(Cu5DetailedState.WARMUP__ERROR_POWERDOWN) {});
    detailedFsm.addState(
        new MainFsmDetailedState(Cu5DetailedState.WARMUP__DONE) {
          @Override
          public void enter(final Cu5DetailedState fromState) {
            // Completed warm-up switches off the emergency gas system and the vacuum monitor.
            cu5Modules.emergencyGasSystem.emergencyGasSystemOff();
            cu5Modules.vacuumMonitor.setVacuumMonitorState(VacuumMonitorState.OFF);
          }
        });
  }

  @Override
  public void leave(final Cu5State toNextState) {
    // Leaving WARMUP, for any next state, disables these controllers, restores the insert set
    // point default and marks the TC type UNDEFINED.
    cu5Modules.insertTeCoEnabled.setValue(false);
    cu5Modules.preampTeCoEnabled.setValue(false);
    cu5Modules.bsnlCoEnabled.setValue(false);
    cu5Modules.hxTeCoEnabled.setValue(false);
    cu5Modules.stage1TeCoEnabled.setValue(false);
    cu5Modules.insertTeCoSetPoint.getParameter().resetToDefault();

    cu5Modules.tcType.setValue(TCType.UNDEFINED.value);
  }

  /**
   * Breakpoint temperatures and matching gradients for the estimate: the two cc-in stages end at
   * 120, where the three lowest-relevant stages begin.
   */
  private float[] ccInTemps = new float[] {89, 120};
  private float[] ccInGradients = new float[] {0.1635f, 0.082f};
  private float[] lowestRelTemps = new float[] {225, 260, 290};
  private float[] lowestRelGradients = new float[] {
    0.050f, 0.03167f, 0.03167f
  };

  // return estimated remaining time in ActiveWarmup in Seconds
  private int getExtimatedRemainingActiveWarmupTimeSec(final float lowestRelevantTemperature) {
    // Sums cc-in time, then lowest-relevant time from at least 120, then keepWarmTime in seconds;
    // e.g. cc-in at 100 gives 243, lowest at 200 gives 500+1105+947, plus 30 min keep-warm,
    // totalling 4595.
    int estimatedTimeSec = 0;
    float tempToContinue = Math.max(cu5Io.ccInTemperature.getValue(), 50f);
    estimatedTimeSec += remTime(cu5Io.ccInTemperature.getValue(), ccInTemps, ccInGradients);

    tempToContinue = Math.max(lowestRelevantTemperature, ccInTemps[ccInTemps.length - 1]);
    estimatedTimeSec += remTime(tempToContinue, lowestRelTemps, lowestRelGradients);

    estimatedTimeSec = (int) (estimatedTimeSec + cu5Modules.keepWarmTime.getValue() * 60f);
    return estimatedTimeSec;
  }

  /**
   * Walks the breakpoints in ascending order; each one still above actTemp adds its gap divided by
   * that stage's gradient, truncated to int, and the next stage starts from the breakpoint.
   */
  private int remTime(float actTemp, final float[] temps, final float[] gradients) {
    int remTime = 0;
    for (int i = 0; i < temps.length; i++) {
      // Breakpoints at or below the current temperature add nothing, so a temperature above the
      // last breakpoint yields 0.
      if (actTemp < temps[i]) {
        remTime += (int) ((temps[i] - actTemp) / gradients[i]);
        actTemp = temps[i];
      }
    }
    return remTime;
  }
}

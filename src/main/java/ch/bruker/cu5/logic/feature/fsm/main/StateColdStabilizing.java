/*
 * Drives the cold stabilizing phase through a chain of detailed sub-states: an initial wait, a
 * wait for the preamp heater power to settle, choosing the thermocouple type and insert setpoint,
 * then a wait for the insert temperature to settle. Entering the main state shows flashing blue
 * cold indicators, sets the statistics target time and starts the chain at INITIALIZE. With a
 * dummy CRP the preamp wait is skipped and insert control is enabled from the start. The cooldown
 * timeout, a too warm insert or a failing insert sensor check lead to ERROR_WARMUP.
 */
package ch.bruker.cu5.logic.feature.fsm.main;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions;
import ch.bruker.cu5.config.CuPublicCommon;
import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.cu5.logic.feature.ResultingAction;
import ch.bruker.cu5.logic.feature.safety.SensorBoundaryCheck;
import ch.bruker.jac.config.JacDefinitions;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;

public class StateColdStabilizing extends MainFsmState {

  StateColdStabilizing(Cu5Fsm fsm) {
    super(Cu5PublicDefinitions.Cu5State.COLD_STABILIZING, fsm);
  }

  @Override
  public void enter(Cu5PublicDefinitions.Cu5State fromPreviousState) {
    super.enter(fromPreviousState);
    detailedFsm.registerTransitionTo(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__INITIALIZE, true);
    cu5Modules.setLeds(JacDefinitions.HmiLedState.FLASH, JacDefinitions.HmiLedState.OFF,
        JacDefinitions.HmiLedState.OFF, JacDefinitions.HmiLedState.OFF);
    cu5Modules.setGuiIndicators(Cu5PublicDefinitions.Cu5StateIndicatorState.FLASH,
        Cu5Modules.StateIndicatorColor.BLUE, CuPublicCommon.Icon.COLD);

    cu5Io.valve5HeSupBool.setValue(false);

    // Without a dummy CRP the insert controller stays off here and is only switched on in
    // DETECT_TT once its setpoint is chosen; with a dummy CRP it runs from the start.
    cu5Modules.insertTeCoEnabled.setValue(cu5Modules.dummyCrp.getValue());
    cu5Modules.bottomTeCoEnabled.setValue(true);

    // set state statistics target time
    long timeMin = cu5Modules.dummyCrp.getValue() ? 60 : 40;
    // Target is passed in seconds: 60 min gives 3600 s for a dummy CRP, 40 min gives 2400 s
    // otherwise.
    cu5Modules.stateStatistics.updateProcess(timeMin * 60L);

    cu5Modules.preampTeCo.resetTdScaleFactor();
  }

  @Override
  public void defineSubStates() {
    detailedFsm.addState(new MainFsmDetailedState(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__INITIALIZE) {
      @Override
      public void enter(Cu5Definitions.Cu5DetailedState fromPreviousState) {
        cu5Io.valve10CooldownBypass.setValue(false);
        cu5Io.valve5HeSupBool.setValue(false);
        if (!cu5Modules.dummyCrp.getValue()) {
          cu5Modules.insertSeptointTuning.setInitialInsertPowerMargin();
        }
      }

      @Override
      public void loop() {
        // A dummy CRP skips WAIT_PREAMP_STABLE and goes straight to DETECT_TT after the longer
        // wait.
        if (cu5Modules.dummyCrp.getValue()) {
          // dummy CRP: 60 minutes wait time
          if (detailedFsm.timer > 3600) {
            registerTransitionTo(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__DETECT_TT);
          }
        } else {
          if (detailedFsm.timer > 300) {
            // 5 minutes wait time
            registerTransitionTo(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__WAIT_PREAMP_STABLE);
          }
        }
      }

      @Override
      public void leave(Cu5Definitions.Cu5DetailedState toNextState) {
      }
    });

    detailedFsm.addState(
        new MainFsmDetailedState(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__WAIT_PREAMP_STABLE) {
          @Override
          public void enter(Cu5Definitions.Cu5DetailedState fromPreviousState) {
          }

          @Override
          public void loop() {
            // Stable means filtered power above 0.74 and a change below 0.148 over each of the
            // window lengths 300, 150, 75, 40 and 20 given to changedLessThan; all six conditions
            // must hold in the same tick.
            if (cu5Modules.cu5Controllers.preampHeaterWattFiltered.getValue() > 0.74F && cu5Modules.cu5Controllers.preampHeaterWattFiltered.changedLessThan(
                0.148F, (short) 300) && cu5Modules.cu5Controllers.preampHeaterWattFiltered.changedLessThan(
                0.148F, (short) 150) && cu5Modules.cu5Controllers.preampHeaterWattFiltered.changedLessThan(
                0.148F, (short) 75) && cu5Modules.cu5Controllers.preampHeaterWattFiltered.changedLessThan(
                0.148F, (short) 40) && cu5Modules.cu5Controllers.preampHeaterWattFiltered.changedLessThan(
                0.148F, (short) 20)) {
              // preamp heater has a stable power
              registerTransitionTo(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__DETECT_TT);
            } else {
              // The timeout is configured in minutes, so a cooldownTimeout of 120 gives 7200 s; it
              // is only checked while the power is not yet stable.
              if (detailedFsm.elapsedTimeSec() > cu5Modules.cooldownTimeout.getValue()
                  * 60.0F) { /* cooldown timeout */
                Cu5Err.MainFSM_CoolDown_Timeout.raise();
                registerTransitionTo(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__ERROR_WARMUP);
              }
            }
          }

          @Override
          public void leave(Cu5Definitions.Cu5DetailedState toNextState) {
          }
        });

    detailedFsm.addState(
        new MainFsmDetailedState(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__DETECT_TT) {
          @Override
          public void enter(Cu5Definitions.Cu5DetailedState fromPreviousState) {
            if (!cu5Modules.dummyCrp.getValue()) {
              // choose the TC type from the cc in/out temperatures
              if (cu5Io.ccInTemperature.getValue() < cu5Modules.maxTeCoInsertSetpoint.getValue()) {
                // Type D needs both cc temperatures below the maximum insert setpoint and the
                // insert reading at most 3 above ccOut, e.g. ccOut 30 allows an insert reading up
                // to 33; any other case picks type C. A dummy CRP leaves tcType unchanged.
                if (cu5Io.ccOutTemperature.getValue() < cu5Modules.maxTeCoInsertSetpoint.getValue() && cu5Modules.insertTemperatureSw.getValue() <= cu5Io.ccOutTemperature.getValue()
                    + 3) {
                  cu5Modules.tcType.setValue(Cu5Definitions.TCType.TYPE_D.value);
                } else {
                  cu5Modules.tcType.setValue(Cu5Definitions.TCType.TYPE_C.value);
                }
              } else {
                // default to type C
                cu5Modules.tcType.setValue(Cu5Definitions.TCType.TYPE_C.value);
              }
            }
          }

          @Override
          public void loop() {
            // Acts only on the tick where the detailed timer equals 1, so the setpoint is chosen
            // once and not on every loop.
            if (detailedFsm.timer == 1) {
              // detect cryo setpoint mode
              // Get current insert temperature
              float insertT = cu5Modules.insertTeCo.getProcessValue();

              // A true result from the sensor check aborts before any setpoint or controller
              // setting is applied.
              if (SensorBoundaryCheck.checkSensor(cu5Modules.insertTeCo.getProcessValueParameterHistory(),
                  ResultingAction.EmergencyWarmup, false)) {
                registerTransitionTo(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__ERROR_WARMUP);
                return;
              } else {
                // The default setpoint holds the insert at its current temperature; the manual
                // setpoint only replaces it when it is higher, and a dummy CRP uses its own
                // setpoint without the maximum check.
                float setpoint = insertT;
                if (cu5Modules.dummyCrp.getValue()) {
                  setpoint = cu5Modules.insertTeCoSetPointDummyCrp.getValue();

                } else if (insertT > cu5Modules.maxTeCoInsertSetpoint.getValue()) {
                  // raise error
                  Cu5Err.MainFSM_CoolDown_ProbeTempPoor.raise();
                  registerTransitionTo(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__ERROR_WARMUP);
                  return;
                } else if (cu5Modules.insertTeCoSetPointManualEnable.getValue() && insertT < cu5Modules.insertTeCoSetPointManual.getValue()) {
                  // use manual set point if it is enabled and insert temperature lower than setpoint
                  setpoint = cu5Modules.insertTeCoSetPointManual.getValue();
                }

                // adapt proportional factor of pi controller
                float pFactor = 1;
                // Kp scale is 1 up to 20, falls linearly by 0.025 per unit to 0.5 at 40 and stays
                // 0.5 above; e.g. setpoint 30 gives 1 - 0.025 * 10 = 0.75.
                if (setpoint > 40) {
                  pFactor = 0.5f;
                } else if (setpoint > 20) {
                  pFactor = 1 - 0.025f * (setpoint - 20);
                }
                cu5Modules.insertTeCo.setKpScaleFactor(pFactor);

                // Enable Insert TeCo control
                cu5Modules.insertTeCoSetPoint.setValue(setpoint);
                cu5Modules.insertTeCoEnabled.setValue(true);
                // Tells the setpoint tuning module the chosen starting setpoint; on a real CRP
                // this follows setInitialInsertPowerMargin from INITIALIZE.
                cu5Modules.insertSeptointTuning.onInitialInsertSetpointSet(setpoint);
                registerTransitionTo(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__WAIT_INSERT_STABLE);
              }
            }
          }
        });

    detailedFsm.addState(new MainFsmDetailedState(
        Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__WAIT_INSERT_STABLE) {
      @Override
      public void enter(Cu5Definitions.Cu5DetailedState fromPreviousState) {
      }

      @Override
      public void loop() {
        // After 900 s the state moves on to DONE anyway, without raising an error.
        if (detailedFsm.elapsedTimeSec() > 900.0) {
          // timeout
          registerTransitionTo(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__DONE);
        } else {

          // get the history of the insert temperature. If the history is large enough and the temerperature is not changing any more of the
          // last two minutes it is ok to continue
          FloatHistory insertTParam = cu5Modules.insertTeCo.getProcessValueParameterHistory();
          // Needs more than 120 history entries, the insert within 0.2 of its setpoint (not
          // required for a dummy CRP) and a change below 0.3 over each of the window lengths 120,
          // 60, 30 and 15.
          if (insertTParam.getHistorySize() > 2 * 60 && (cu5Modules.dummyCrp.getValue()
              || (Math.abs(cu5Modules.insertTeCo.getProcessValue()
              - cu5Modules.insertTeCoSetPoint.getValue()) < 0.2F)) && insertTParam.changedLessThan(
              0.3f, (short) (2 * 60)) && insertTParam.changedLessThan(0.3f, (short) 60)
              && insertTParam.changedLessThan(0.3f, (short) 30)
              && insertTParam.changedLessThan(0.3f, (short) 15)) {
            registerTransitionTo(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__DONE);
          }
        }
      }
    });

    // Overrides nothing, and no transition out of DONE is registered in this class.
    detailedFsm.addState(new MainFsmDetailedState(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__DONE) {
      // nothing special to do. Methods of super class are enough
    });

    detailedFsm.addState(
        new MainFsmDetailedState(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__ERROR_POWERDOWN) {
          @Override
          public void enter(Cu5Definitions.Cu5DetailedState fromPreviousState) {
            cu5Io.valve5HeSupBool.setValue(false);
          }
        });

    detailedFsm.addState(new MainFsmDetailedState(Cu5Definitions.Cu5DetailedState.COLD_STABILIZING__ERROR_WARMUP) {
      @Override
      public void enter(Cu5Definitions.Cu5DetailedState fromPreviousState) {
        cu5Io.valve5HeSupBool.setValue(false);
      }
    });
  }

  @Override
  public void leave(Cu5PublicDefinitions.Cu5State toNextState) {
    // Sets valve5HeSupBool false on every exit from the main state, whichever detailed state is
    // active.
    cu5Io.valve5HeSupBool.setValue(false);
  }
}

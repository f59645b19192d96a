/*
 * Debug halt main state: entering it invalidates the process statistics, shows a steady orange
 * manual indicator and starts its single detailed sub-state, which asks the vacuum FSM for a full
 * vacuum target. Leaving it sets valve5HeSupBool false.
 */
package ch.bruker.cu5.logic.feature.fsm.main;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions;
import ch.bruker.cu5.config.CuPublicCommon;
import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.cu5.logic.feature.fsm.vacuum.VacuumFsm;

/**
 * Debug halt
 */
public class StateDebugHalt extends MainFsmState {
  StateDebugHalt(Cu5Fsm fsm) {
    super(Cu5PublicDefinitions.Cu5State.DEBUG_HALT, fsm);
  }

  @Override
  public void enter(Cu5PublicDefinitions.Cu5State fromPreviousState) {
    super.enter(fromPreviousState);
    detailedFsm.registerTransitionTo(Cu5Definitions.Cu5DetailedState.DEBUG_HALT__DEBUG_HALT, true);
    // Invalidated here, not given a target time as cold stabilizing does.
    cu5Modules.stateStatistics.invalidateProcess();
    cu5Modules.setGuiIndicators(Cu5PublicDefinitions.Cu5StateIndicatorState.ON, Cu5Modules.StateIndicatorColor.ORANGE,
        CuPublicCommon.Icon.MANUAL);
  }

  @Override
  public void defineSubStates() {
    detailedFsm.addState(new MainFsmDetailedState(Cu5Definitions.Cu5DetailedState.DEBUG_HALT__DEBUG_HALT) {
      @Override
      public void enter(Cu5Definitions.Cu5DetailedState fromPreviousState) {
        // A false return from setTargetFromMainFsm is reported as MainFSM_ManualVacuum; the state
        // stays in debug halt either way.
        if (!cu5Modules.vacuumFsm.setTargetFromMainFsm(VacuumFsm.VacuumFsmTarget.T_FULL)) {
          Cu5Err.MainFSM_ManualVacuum.raise();
        }
      }

      @Override
      public void loop() {
      }
    });
  }

  @Override
  public void leave(Cu5PublicDefinitions.Cu5State toNextState) {
    cu5Io.valve5HeSupBool.setValue(false);
  }
}

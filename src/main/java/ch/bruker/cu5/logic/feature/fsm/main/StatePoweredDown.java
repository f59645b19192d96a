/*
 * Powered-down state of the main machine: entering it invalidates the process statistics and sets
 * the bottom TeCo flag, and its loop gives the vacuum machine a partial-pumping target once the
 * timer is reached.
 */
package ch.bruker.cu5.logic.feature.fsm.main;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions;
import ch.bruker.cu5.logic.feature.fsm.vacuum.VacuumFsm;

public class StatePoweredDown extends MainFsmState {

  StatePoweredDown(Cu5Fsm fsm) {
    super(Cu5PublicDefinitions.Cu5State.POWERED_DOWN, fsm);
  }

  @Override
  public void enter(Cu5PublicDefinitions.Cu5State fromPreviousState) {
    super.enter(fromPreviousState);
    cu5Modules.stateStatistics.invalidateProcess();
    cu5Modules.bottomTeCoEnabled.setValue(true);
  }

  @Override
  public void defineSubStates() {

  }

  @Override
  public void loop() {
    // after 24 hours switch from full load to partial pumping
    if (detailedFsm.timer == 86_400) {
      // The timer test is an exact match, so this acts on one pass only; with the cold-box option,
      // the vacuum machine must still be in its cold-box full-load or start-pumps state.
      if (cu5Modules.continuePumpingAfterWarmup.getValue()
          == Cu5Definitions.WarmPumpOptions.PUMP_COLDBOX.value
          && (cu5Modules.vacuumFsm.getStateID() == Cu5Definitions.VacuumState.CB_FULL_LOAD
          || cu5Modules.vacuumFsm.getStateID() == Cu5Definitions.VacuumState.CB_START_PUMPS)) {
        cu5Modules.vacuumFsm.setTargetFromMainFsm(VacuumFsm.VacuumFsmTarget.T_CBPART);
      } else if (cu5Modules.continuePumpingAfterWarmup.getValue()
          == Cu5Definitions.WarmPumpOptions.PUMP_ALL.value
          && (cu5Modules.vacuumFsm.getStateID() == Cu5Definitions.VacuumState.FULL_LOAD
          || cu5Modules.vacuumFsm.getStateID() == Cu5Definitions.VacuumState.START_PUMPS)) {
        // With the pump-all option, the whole-system states are checked instead; any other option
        // or state leaves the vacuum target unchanged.
        cu5Modules.vacuumFsm.setTargetFromMainFsm(VacuumFsm.VacuumFsmTarget.T_PART);
      }
    }
  }
}

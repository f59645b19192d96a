package ch.bruker.cu5.logic.feature.fsm.vacuum;

import ch.bruker.cu5.config.Cu5Definitions.VacuumDetailedState;
import ch.bruker.cu5.config.Cu5Definitions.VacuumState;

/**
 * Manages FSM in the case where the CB is at full load.
 *
 */
public class StateCBFullLoad extends VacuumFsmState {
	public StateCBFullLoad(VacuumFsm thisFsm) {
		super(VacuumState.CB_FULL_LOAD, thisFsm);
	}

	@Override
	public void enter(VacuumState fromPreviousState) {				
		cu5Io.valve11ProbeVac.setValue(false);
		cu5Modules.setV15CrpVac(false);
		detailedFSM.registerTransitionTo(VacuumDetailedState.CB_FULL_LOAD__FULL_LOAD, true);
	}
	
	@Override
	public void defineSubStates() {
		detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_FULL_LOAD__FULL_LOAD) {
			@Override
			public void loop() {
				// nothing to do while at full load
			}
		});
		detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_FULL_LOAD__ERROR));
	}
}

/*
 * Switches the vacuum system fully off. On entry its single sub-state clears the part-load valve,
 * the roughing and turbo pump switches, the standby/reset output, the probe and coldbox valves and
 * V15 via cu5Modules.
 */
package ch.bruker.cu5.logic.feature.fsm.vacuum;

import static ch.bruker.cu5.config.Cu5Definitions.VacuumDetailedState.PUMPS_OFF__PUMPS_OFF;
import static ch.bruker.cu5.config.Cu5Definitions.VacuumState.PUMPS_OFF;

import ch.bruker.cu5.config.Cu5Definitions.VacuumDetailedState;
import ch.bruker.cu5.config.Cu5Definitions.VacuumState;

public class StatePumpsOFF extends VacuumFsmState{

	public StatePumpsOFF(VacuumFsm fsm) {
		super(PUMPS_OFF, fsm);
	}
	
	@Override public void enter(VacuumState fromPreviousState) {
		detailedFSM.registerTransitionTo(PUMPS_OFF__PUMPS_OFF, true);
	}
	
	@Override public void defineSubStates() {	
		detailedFSM.addState(new VacuumFsmDetailedSubState(PUMPS_OFF__PUMPS_OFF) {
			@Override public void enter(VacuumDetailedState fromState) {
				cu5Io.valve18Partload.setValue(false);
				cu5Io.sw2RpOn.setValue(false);
				cu5Io.sw3TpOn.setValue(false);
				cu5Io.sw21TpStandbyAndResetError.setValue(false);
				cu5Io.valve11ProbeVac.setValue(false);
				cu5Io.valve12ColdboxVac.setValue(false);
				cu5Modules.setV15CrpVac(false);
				
				// Leaves the start-attempt counter at zero for whatever state follows.
				detailedFSM.counter = 0;
			}
		});
	}
}

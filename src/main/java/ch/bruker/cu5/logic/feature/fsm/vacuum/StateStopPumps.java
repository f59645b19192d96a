/*
 * Shuts the vacuum system down by switching off the turbopump, closing the probe, coldbox and CRP
 * vacuum valves, and, while the turbopump still spins, holding a roughing-pump vacuum behind it
 * until it stops. Entering STOP_PUMPS restarts the detailed sub-FSM at STOP_PUMPS__DECIDE. From
 * there the sub-states chain through registered transitions that are driven by the sub-FSM timer
 * and by I/O readings. The shared detailedFSM.counter limits roughing-pump start attempts. Each
 * path ends in either STOP_PUMPS__DONE or STOP_PUMPS__ERROR.
 */
package ch.bruker.cu5.logic.feature.fsm.vacuum;

import static ch.bruker.cu5.config.Cu5Definitions.VacuumDetailedState.*;
import static ch.bruker.cu5.config.Cu5Definitions.VacuumState.STOP_PUMPS;

import ch.bruker.cu5.config.Cu5Definitions.VacuumDetailedState;
import ch.bruker.cu5.config.Cu5Definitions.VacuumState;
import ch.bruker.cu5.logic.feature.Cu5Err;

/**
 * <p> Stops the turbopump and closes the probe, coldbox and CRP vacuum valves.
 * <p> If the turbopump is still at speed, the roughing pump is started, the partload valve opened and the sub-FSM waits for the turbopump to stop.
 */
public class StateStopPumps extends VacuumFsmState {

	public StateStopPumps(VacuumFsm fsm) {
		super(STOP_PUMPS, fsm);
	}
	
	/**
	 * Whatever the previous state was, the sequence always starts again from its first sub-state.
	 */
	@Override public void enter(VacuumState fromPreviousState) {
		detailedFSM.registerTransitionTo(STOP_PUMPS__DECIDE, true);
	}
	
	/**
	 * Setup the FSMs states.
	 */
	@Override public void defineSubStates() {		
		
		detailedFSM.addState(new VacuumFsmDetailedSubState(STOP_PUMPS__DECIDE) {
			@Override public void enter(VacuumDetailedState fromState) {
				cu5Io.sw3TpOn.setValue(false);
				// This switch stays set until the DECIDE loop clears it once the timer reaches 1.
				cu5Io.sw21TpStandbyAndResetError.setValue(true);

				// close valves
				cu5Io.valve11ProbeVac.setValue(false);
				cu5Io.valve12ColdboxVac.setValue(false);
				cu5Modules.setV15CrpVac(false);
			}
			
			@Override public void loop() {
				if(detailedFSM.timer >= 1) {
					cu5Io.sw21TpStandbyAndResetError.setValue(false);
					if(cu5Io.diTpOnSpeed.getValue()) { //The turbopump is still at speed: start the roughing pump before it winds down
						// The counter counts failed roughing-pump starts, so each stop sequence
						// begins with a fresh retry budget.
						detailedFSM.counter = 0;
						registerTransitionTo(STOP_PUMPS__RP_START);
					} else {
						registerTransitionTo(STOP_PUMPS__DONE);
					}
				}
			}
		});

		detailedFSM.addState(new VacuumFsmDetailedSubState(STOP_PUMPS__RP_START) {
			@Override public void enter(VacuumDetailedState fromState) {
				cu5Io.sw2RpOn.setValue(true);
			}
			@Override public void loop() {
				// Leaving at 100 lets the next sub-state wait for the stricter threshold of 10
				// before the turbopump is allowed to run down.
				if(cu5Io.partialLoadVacuum.getValue() < 100) registerTransitionTo(STOP_PUMPS__RP_ON_CHECK_RP_TO_VPL); //regardless of timer: just proceed as soon as measurable vacuum is present
				if(detailedFSM.timer > 60) {
					registerTransitionTo(STOP_PUMPS__RP_START_WAIT_FOR_RETRY);
				}
			}
		});

		detailedFSM.addState(new VacuumFsmDetailedSubState(STOP_PUMPS__RP_START_WAIT_FOR_RETRY) {
			@Override public void enter(VacuumDetailedState fromState) {
				cu5Io.sw2RpOn.setValue(false);
				// The counter rises on each entry, starting from 0. The third retry makes it 3,
				// which meets the limit in loop and raises the start failure.
				detailedFSM.counter++;
			}
			@Override public void loop() {
				if(detailedFSM.timer > 5) registerTransitionTo(STOP_PUMPS__RP_START);
				if(detailedFSM.counter >= 3) {
					Cu5Err.VacuumFSM_HP_RPStartFailed.raise();
					registerTransitionTo(STOP_PUMPS__ERROR);
				}
			}
		});

		detailedFSM.addState(new VacuumFsmDetailedSubState(STOP_PUMPS__RP_ON_CHECK_RP_TO_VPL) {
			@Override public void loop() {
				if(cu5Io.partialLoadVacuum.getValue() < 10) registerTransitionTo(STOP_PUMPS__RP_ON_STOP_TP);
				if(detailedFSM.timer > 120) {
					Cu5Err.VacuumFSM_HP_BadRPVacuum.raise();
					registerTransitionTo(STOP_PUMPS__ERROR);
				}
			}
		});

		detailedFSM.addState(new VacuumFsmDetailedSubState(STOP_PUMPS__RP_ON_STOP_TP) {
			// This flag is reset in enter, so the restart error is raised once per stay in this
			// sub-state rather than on every loop.
			boolean suppressRepeatedVacuumFSM_HP_UserRestartedTPError = false;
			@Override public void enter(VacuumDetailedState fromState) {
				suppressRepeatedVacuumFSM_HP_UserRestartedTPError = false;
				cu5Io.sw2RpOn.setValue(true);
				cu5Io.valve18Partload.setValue(true);
			}
			@Override public void loop() {
				if(cu5Io.diTpOnSpeed.getValue() == false) { 
					registerTransitionTo(STOP_PUMPS__DONE);
				}
				if(cu5Io.sw3TpOn.getValue()) {
					if(!suppressRepeatedVacuumFSM_HP_UserRestartedTPError) Cu5Err.VacuumFSM_HP_UserRestartedTP.raise();
					suppressRepeatedVacuumFSM_HP_UserRestartedTPError = true;
				}
				if(detailedFSM.timer > 600) {
					Cu5Err.VacuumFSM_HP_TpStopTimeout.raise();
					registerTransitionTo(STOP_PUMPS__ERROR);
				}
			}
		});
		
		// These two sub-states have no actions and end the sequence.
		detailedFSM.addState(new VacuumFsmDetailedSubState(STOP_PUMPS__DONE));
		detailedFSM.addState(new VacuumFsmDetailedSubState(STOP_PUMPS__ERROR));
	}
	
}

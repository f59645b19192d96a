/*
 * Cycles the part-load vacuum. The part-load valve is closed and the roughing pump switched off,
 * then restarted on high turbopump power or a T_FULL target. A start is tried up to three times,
 * the part-load vacuum is checked, the valve is reopened and the pump runs for an hour before the
 * cycle repeats. detailedFSM.counter counts start attempts and detailedFSM.timer drives every
 * timeout. The cycle ends only in DONE, reached from RP_ON once the target is T_FULL, or in ERROR.
 */
package ch.bruker.cu5.logic.feature.fsm.vacuum;

import static ch.bruker.cu5.config.Cu5Definitions.VacuumDetailedState.*;
import static ch.bruker.cu5.config.Cu5Definitions.VacuumState.PART_LOAD;
import static ch.bruker.cu5.logic.feature.fsm.vacuum.VacuumFsm.VacuumFsmTarget.T_FULL;

import ch.bruker.cu5.config.Cu5Definitions.VacuumDetailedState;
import ch.bruker.cu5.config.Cu5Definitions.VacuumState;
import ch.bruker.cu5.logic.feature.Cu5Err;

/**
 * Sub-FSM to pump the (made-smaller) vacuum system.
 */
public class StatePartLoad extends VacuumFsmState {

	public StatePartLoad(VacuumFsm fsm) {
		super(PART_LOAD, fsm);
	}

	@Override public void enter(VacuumState fromPreviousState) {
		detailedFSM.registerTransitionTo(PART_LOAD__RP_STOP_CLOSE_VPL, true);
	}

	/**
	 * Setup the FSMs states.
	 * <p>Remark: {@link VacuumDetailedState#PART_LOAD__DONE DONE} and {@link VacuumDetailedState#PART_LOAD__ERROR ERROR} have no behaviour of their own and are never left from within this sub-FSM.
	 */
	@Override public void defineSubStates() {		
		
		detailedFSM.addState(new VacuumFsmDetailedSubState(PART_LOAD__RP_STOP_CLOSE_VPL) {
			@Override public void enter(VacuumDetailedState fromState) {
				cu5Io.valve18Partload.setValue(false);
			}
			@Override public void loop() {
				// A T_FULL target goes straight to a pump start with the attempt counter reset.
				// Otherwise the pump is switched off once the timer reaches 120 (seconds, going by
				// the one-hour comment further down).
				if(fsm.getTarget() == T_FULL) {
					detailedFSM.counter = 0;
					registerTransitionTo(PART_LOAD__RP_START);
				} else if(detailedFSM.timer >= 120) {
					registerTransitionTo(PART_LOAD__RP_OFF); 
				}
				// This is evaluated on every tick, independently of the branch above.
				if(cu5Io.hasTurbopumpHighPower(30, 65)){
					//turbopump under high load: backing pressure is rising, switch to full load and start RP
					Cu5Err.VacuumFSM_PL_BufferDecay_VPLClosed.raise();
					fsm.setTarget(T_FULL);
					detailedFSM.counter = 0;
					registerTransitionTo(PART_LOAD__RP_START);
				}
			}
		});

		detailedFSM.addState(new VacuumFsmDetailedSubState(PART_LOAD__RP_OFF) {
			@Override public void enter(VacuumDetailedState fromState) {
				cu5Io.sw2RpOn.setValue(false);
			}
			@Override public void loop() {
				// Example: high power at timer 1800 raises the error and sets T_FULL. At timer
				// 4000 no error is raised and the target is left alone, but the check below still
				// restarts the pump.
				if(cu5Io.hasTurbopumpHighPower(30, 65) && detailedFSM.timer < 60*60){
					//turbopump under high load within the first hour of RP off: backing pressure is rising, switch to full load
					Cu5Err.VacuumFSM_PL_BufferDecay_RPOff.raise();
					fsm.setTarget(T_FULL);
				}
				// Either condition restarts the pump with a fresh attempt count. With neither, the
				// pump stays off.
				if(cu5Io.hasTurbopumpHighPower(30, 65) || fsm.getTarget() == T_FULL) {
					detailedFSM.counter = 0;
					registerTransitionTo(PART_LOAD__RP_START);
				}
			}
		});

		detailedFSM.addState(new VacuumFsmDetailedSubState(PART_LOAD__RP_START) {
			@Override public void enter(VacuumDetailedState fromState) {
				cu5Io.sw2RpOn.setValue(true);
			}
			@Override public void loop() {
				if(cu5Io.partialLoadVacuum.getValue() < 100) registerTransitionTo(PART_LOAD__RP_ON_CHECK_RP_TO_VPL); //regardless of timer: just proceed as soon as measurable vacuum is present	
				if(detailedFSM.timer > 60) registerTransitionTo(PART_LOAD__RP_START_WAIT_FOR_RETRY);
			}
		});

		detailedFSM.addState(new VacuumFsmDetailedSubState(PART_LOAD__RP_START_WAIT_FOR_RETRY) {
			@Override public void enter(VacuumDetailedState fromState) {
				cu5Io.sw2RpOn.setValue(false);
				// The counter was set to 0 before the first RP_START, so the third failed start
				// reaches 3 and trips the error below.
				detailedFSM.counter++;
			}
			@Override public void loop() {
				if(detailedFSM.timer > 5) registerTransitionTo(PART_LOAD__RP_START);
				if(detailedFSM.counter >= 3) {
					Cu5Err.VacuumFSM_PL_RPStartFailed.raise();
					registerTransitionTo(PART_LOAD__ERROR);
				}
			}
		});

		detailedFSM.addState(new VacuumFsmDetailedSubState(PART_LOAD__RP_ON_CHECK_RP_TO_VPL) {
			@Override public void loop() {
				if(cu5Io.partialLoadVacuum.getValue() < 10) registerTransitionTo(PART_LOAD__RP_ON_CHECK_RP_TO_ALL);
				// After 180 the reading decides. A reading of 12 raises a warning showing the
				// value to one decimal and still opens the valve. A reading of 15 or more raises
				// the abort error and ends in ERROR.
				if(detailedFSM.timer > 60*3) {
					if(cu5Io.partialLoadVacuum.getValue() < 15) {
						Cu5Err.VacuumFSM_PL_CriticalRPVacuumWarn.raise("The roughing vacuum pressure dropped to only " + String.format("%.1f", cu5Io.partialLoadVacuum.getValue()) + "mbar after 3 minutes pumping.");
						registerTransitionTo(PART_LOAD__RP_ON_CHECK_RP_TO_ALL);
					} else {
						Cu5Err.VacuumFSM_PL_BadRPVacuumAbort.raise();
						registerTransitionTo(PART_LOAD__ERROR);
					}
					
				}
			}
		});

		detailedFSM.addState(new VacuumFsmDetailedSubState(PART_LOAD__RP_ON_CHECK_RP_TO_ALL) {
			@Override public void enter(VacuumDetailedState fromState) {
				cu5Io.valve18Partload.setValue(true);
			}
			@Override public void loop() {
				// The vacuum must be below 10, and the timer must be past 10 after the valve
				// opened.
				if(cu5Io.partialLoadVacuum.getValue(-10) < 10 && detailedFSM.timer > 10) registerTransitionTo(PART_LOAD__RP_ON);
				// If it never settles within 180, part load is given up. The target becomes
				// T_FULL, so RP_ON hands over to DONE.
				if(detailedFSM.timer > 60*3) {
					Cu5Err.VacuumFSM_PL_BadRPVacuumFullload.raise();
					fsm.setTarget(T_FULL);
					registerTransitionTo(PART_LOAD__RP_ON);
				}
			}
		});

		detailedFSM.addState(new VacuumFsmDetailedSubState(PART_LOAD__RP_ON) {
			@Override public void loop() {
				// After 3600 without a T_FULL target, the cycle restarts by closing the valve
				// again.
				if(fsm.getTarget() == T_FULL) {
					registerTransitionTo(PART_LOAD__DONE);
				}
				else if(detailedFSM.timer > 60*60) registerTransitionTo(PART_LOAD__RP_STOP_CLOSE_VPL);
			}
		});
		
		detailedFSM.addState(new VacuumFsmDetailedSubState(PART_LOAD__DONE));
		detailedFSM.addState(new VacuumFsmDetailedSubState(PART_LOAD__ERROR));
	}
}

package ch.bruker.cu5.logic.feature.fsm.vacuum;

import static ch.bruker.cu5.logic.feature.Cu5Err.VacuumFSM_PL_BadRPVacuumAbort;
import static ch.bruker.cu5.logic.feature.Cu5Err.VacuumFSM_PL_BadRPVacuumFullload;
import static ch.bruker.cu5.logic.feature.Cu5Err.VacuumFSM_PL_BufferDecay_RPOff;
import static ch.bruker.cu5.logic.feature.Cu5Err.VacuumFSM_PL_BufferDecay_VPLClosed;
import static ch.bruker.cu5.logic.feature.Cu5Err.VacuumFSM_PL_CriticalRPVacuumWarn;
import static ch.bruker.cu5.logic.feature.Cu5Err.VacuumFSM_PL_RPStartFailed;

import ch.bruker.cu5.config.Cu5Definitions.VacuumDetailedState;
import ch.bruker.cu5.config.Cu5Definitions.VacuumState;
import ch.bruker.cu5.logic.feature.fsm.vacuum.VacuumFsm.VacuumFsmTarget;

/**
 * Manages FSM in the case where the CB is at partial load.
 *
 */
public class StateCBPartLoad extends VacuumFsmState {

	public StateCBPartLoad(VacuumFsm thisFsm) {
		super(VacuumState.CB_PART_LOAD, thisFsm);
	}

	@Override
	public void defineSubStates() {	
		// Close valve 18; after 120 s switch the roughing pump off
		detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_PART_LOAD__RP_STOP_CLOSE_VPL) {
			@Override
			public void enter(VacuumDetailedState fromState) {
				cu5Io.valve18Partload.setValue(false);
			}

			@Override
			public void loop() {
				if (fsm.getTarget() == VacuumFsmTarget.T_CBFULL) {
					detailedFSM.counter = 0;
					registerTransitionTo(VacuumDetailedState.CB_PART_LOAD__RP_START);
				} else if (detailedFSM.timer >= 120) {
					registerTransitionTo(VacuumDetailedState.CB_PART_LOAD__RP_OFF);
				}
				
				// turbopump at high power -> buffer vacuum decayed, switch to full load
				if ( cu5Io.hasTurbopumpHighPower(30, 65) ) {
					VacuumFSM_PL_BufferDecay_VPLClosed.raise();
					fsm.setTarget(VacuumFsmTarget.T_CBFULL);
					detailedFSM.counter = 0;
					registerTransitionTo(VacuumDetailedState.CB_PART_LOAD__RP_START);
				}
			}
		});
		
		// Switch off pump, wait until the turbopump draws high power or full load is requested
		detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_PART_LOAD__RP_OFF) {
			@Override
			public void enter(VacuumDetailedState fromState) {
				cu5Io.sw2RpOn.setValue(false);	
			}

			@Override
			public void loop() {
				// buffer decayed within one hour -> switch to full load
				if ( cu5Io.hasTurbopumpHighPower(30, 65) && detailedFSM.timer < 60*60) {
					VacuumFSM_PL_BufferDecay_RPOff.raise();
					fsm.setTarget(VacuumFsmTarget.T_CBFULL);
				}
				
				if (cu5Io.hasTurbopumpHighPower(30, 65) || fsm.getTarget() == VacuumFsmTarget.T_CBFULL) {
					detailedFSM.counter = 0;
					registerTransitionTo(VacuumDetailedState.CB_PART_LOAD__RP_START);
				}
			}
		});
				
		// Start roughing pump and wait up to 60 s for the vacuum to drop below 100 mbar, otherwise retry
		detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_PART_LOAD__RP_START) {			
			@Override
			public void enter(VacuumDetailedState fromState) {
				cu5Io.sw2RpOn.setValue(true);
			}

			@Override
			public void loop() {
				// Below 100 mbar, check RP to VPL
				if (cu5Io.partialLoadVacuum.getValue() < 100) {
					registerTransitionTo(VacuumDetailedState.CB_PART_LOAD__RP_ON_CHECK_RP_TO_VPL);
				}
				// Not below 100 mbar after 60 s, retry
				if (detailedFSM.timer > 60) {
					registerTransitionTo(VacuumDetailedState.CB_PART_LOAD__RP_START_WAIT_FOR_RETRY);
				} 
			}
		});
		
		// Vacuum still not below 100 mbar: switch off the RP and wait 5 sec before retrying to start the RP.
		// After 3 attempts raise an error and abort
		detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_PART_LOAD__RP_START_WAIT_FOR_RETRY) {

			@Override
			public void enter(VacuumDetailedState fromState) {
				cu5Io.sw2RpOn.setValue(false);
				// count retry attempts
				detailedFSM.counter++;
			}

			@Override
			public void loop() {
				if (detailedFSM.timer > 5) {
					registerTransitionTo(VacuumDetailedState.CB_PART_LOAD__RP_START);
				}
				if (detailedFSM.counter >= 3) {
					VacuumFSM_PL_RPStartFailed.raise();
					registerTransitionTo(VacuumDetailedState.CB_PART_LOAD__ERROR);
				}
			}
		});
		
		// Wait up to 3 minutes for the roughing vacuum to drop below 10 mbar.
		// If it is then only below 15 mbar, warn and proceed, otherwise abort
		detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_PART_LOAD__RP_ON_CHECK_RP_TO_VPL) {
			@Override
			public void loop() {
				if (cu5Io.partialLoadVacuum.getValue() < 10 ) {
					registerTransitionTo(VacuumDetailedState.CB_PART_LOAD__RP_ON_CHECK_RP_TO_ALL); // Proceed to next step
				} 
				if (detailedFSM.timer > 60*3) { // Roughing pump vacuum did not drop below 10 within 3 minutes
					if(cu5Io.partialLoadVacuum.getValue() < 15) { // Still below 15: warn and proceed
						VacuumFSM_PL_CriticalRPVacuumWarn.raise(
								"The roughing vacuum pressure dropped to only "
								+ String.format("%.1f", cu5Io.partialLoadVacuum.getValue())
								+ "mbar after 3 minutes pumping.");
						registerTransitionTo(VacuumDetailedState.CB_PART_LOAD__RP_ON_CHECK_RP_TO_ALL);
					} else {
						VacuumFSM_PL_BadRPVacuumAbort.raise(); 
						registerTransitionTo(VacuumDetailedState.CB_PART_LOAD__ERROR);
					}						
				}
			}
		});	
				
		// Open valve 18 and wait for the vacuum to be below 10 mbar.
		// If this takes more than 3 minutes, switch to full load
		detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_PART_LOAD__RP_ON_CHECK_RP_TO_ALL) {
			@Override
			public void enter(VacuumDetailedState fromState) {
				cu5Io.valve18Partload.setValue(true);			
			}

			@Override
			public void loop() {
				// Proceed once the vacuum is below 10 mbar and the valve has been open for more than 10 s
				if (cu5Io.partialLoadVacuum.getValue(-10) < 10 && detailedFSM.timer > 10) {
					registerTransitionTo(VacuumDetailedState.CB_PART_LOAD__RP_ON);
				}
				if (detailedFSM.timer > 60*3) { // Vacuum not reached within 3 minutes
					VacuumFSM_PL_BadRPVacuumFullload.raise();
					fsm.setTarget(VacuumFsmTarget.T_CBFULL);
					registerTransitionTo(VacuumDetailedState.CB_PART_LOAD__RP_ON);
				}
			}
		});	
		
		// The pump runs. If full load is requested, move on to done,
		// otherwise close the VPL again after one hour.
		detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_PART_LOAD__RP_ON) {
			@Override
			public void loop() {				
				if (fsm.getTarget() == VacuumFsmTarget.T_CBFULL) {
					registerTransitionTo(VacuumDetailedState.CB_PART_LOAD__DONE);
				} else if (detailedFSM.timer > 60*60) { // after 1 hour
					registerTransitionTo(VacuumDetailedState.CB_PART_LOAD__RP_STOP_CLOSE_VPL);
				}
			}
		});

		detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_PART_LOAD__DONE));
		detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.CB_PART_LOAD__ERROR));
	}
	
	@Override
	public void enter(VacuumState fromPreviousState) {				
		cu5Io.valve11ProbeVac.setValue(false);
		cu5Modules.setV15CrpVac(false);
		detailedFSM.registerTransitionTo(VacuumDetailedState.CB_PART_LOAD__RP_STOP_CLOSE_VPL, true);
	}
}

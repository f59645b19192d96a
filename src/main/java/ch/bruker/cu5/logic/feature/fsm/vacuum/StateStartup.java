/*
 * Passes straight through startup. Entering it jumps to STARTUP__DONE, and STARTUP__STARTUP, if it
 * is ever entered, forwards to DONE both on entry and on each tick.
 */
package ch.bruker.cu5.logic.feature.fsm.vacuum;

import static ch.bruker.cu5.config.Cu5Definitions.VacuumDetailedState.STARTUP__DONE;
import static ch.bruker.cu5.config.Cu5Definitions.VacuumDetailedState.STARTUP__STARTUP;
import static ch.bruker.cu5.config.Cu5Definitions.VacuumState.STARTUP;

import ch.bruker.cu5.config.Cu5Definitions.VacuumDetailedState;
import ch.bruker.cu5.config.Cu5Definitions.VacuumState;

/**
 * This is the FSM's Startup state which doesn't do anything and goes directly to its DONE sub-state.
 */
public class StateStartup extends VacuumFsmState {
	
	StateStartup(VacuumFsm fsm) {
		super(STARTUP, fsm);
	}
	
	@Override public void enter(VacuumState fromPreviousState) {
		// STARTUP__STARTUP is skipped rather than passed through.
		detailedFSM.registerTransitionTo(STARTUP__DONE, true);
	}
	
	@Override public void defineSubStates() {
		detailedFSM.addState(new VacuumFsmDetailedSubState(STARTUP__STARTUP) {

			@Override public void enter(VacuumDetailedState fromState) {
				registerTransitionTo(STARTUP__DONE);
			}
			
			@Override public void loop() {
				registerTransitionTo(STARTUP__DONE);
			}
		});
		
		// The empty anonymous subclass behaves as a plain VacuumFsmDetailedSubState.
		detailedFSM.addState(new VacuumFsmDetailedSubState(STARTUP__DONE) {});
	}
}

/*
 * Keeps the detailed sub-state of the BSNL machine. Each main BsnlFsmState adds its own detailed
 * states to this machine when it is built, and every detailed state change is written to
 * cu5Modules.bsnlDetailedState. callInitialize must run before any transition, because
 * stateChanged reads the cu5Modules it sets.
 */
package ch.bruker.cu5.logic.feature.fsm.liq;

import ch.bruker.cu5.config.Cu5Definitions.BsnlDetailedState;
import ch.bruker.cu5.logic.feature.Cu5Io;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.jac.logic.genericFSM.TimeDiscreteFSMwithTimer;

public class BsnlDetailedFsm extends TimeDiscreteFSMwithTimer<BsnlDetailedState> {
	protected BsnlFsm fsm;
	protected Cu5Modules cu5Modules;
	protected Cu5Io cu5Io;
	public BsnlDetailedFsm() {
		super(2000000000);	
	}
	public void callInitialize(BsnlFsm fsm, Cu5Io cu5Io, Cu5Modules cu5Modules) {
		this.cu5Io = cu5Io;
		this.cu5Modules = cu5Modules;
		this.fsm = fsm;
		// Detailed states come from the main states' defineSubStates rather than from defineStates
		// here, which is why defineStates is empty.
		callDefineStates(BsnlDetailedState.OFF_OFF);
	}
	@Override
	public void stateChanged(BsnlDetailedState lastState, BsnlDetailedState nextState) {
		super.stateChanged(lastState, nextState);
		// Mirrors the numeric value of the new detailed state into the module value after the base
		// class has handled the change.
		cu5Modules.bsnlDetailedState.setValue(nextState.value);
	}
	@Override
	public void defineStates() {

	}
	@Override
	public void loop() {

	}
}

package ch.bruker.cu5.logic.feature.fsm.vacuum;

import static ch.bruker.cu5.config.Cu5Definitions.VacuumDetailedState.STARTUP__STARTUP;

import ch.bruker.cu5.config.Cu5Definitions.VacuumDetailedState;
import ch.bruker.cu5.logic.feature.Cu5Io;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.jac.logic.genericFSM.TimeDiscreteFSMwithTimer;

/**
 * <p> Sub-FSM (=VacuumDetailedFSM) holding the detailed states of the vacuum FSM.
 * <p> {@link #counter} Used by states. Intended to count on how often something happened without increasing the combinatoric complexity by adding/adapting sub-sub stages.
 */
public class VacuumDetailedFsm extends TimeDiscreteFSMwithTimer<VacuumDetailedState>{
	VacuumFsm fsm;
	protected Cu5Modules cu5Modules;
	Cu5Io cu5Io;
	
	public VacuumDetailedFsm() {
		super(30*1000);
	}
	

	public int counter = 0;
	
	public void callInitialize(VacuumFsm fsm, Cu5Io cu5Io, Cu5Modules cu5Modules) { 
		this.fsm = fsm;
		this.cu5Io = cu5Io;
		this.cu5Modules = cu5Modules;
		
		callDefineStates(STARTUP__STARTUP);
	}

	@Override public void defineStates() {}//states are added by the VacuumFsmState subclasses
	
	@Override public void stateChanged(VacuumDetailedState lastState, VacuumDetailedState nextState){
		super.stateChanged(lastState, nextState);
		cu5Modules.vacuumDetailedState.setValue(nextState.value);
	}
	
	@Override public void loop() {}
}

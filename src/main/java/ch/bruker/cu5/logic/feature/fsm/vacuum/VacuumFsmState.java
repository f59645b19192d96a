/*
 * Serves as the base of each top-level vacuum state. It copies the detailed FSM, module and I/O
 * references from the owning VacuumFsm, then has the subclass register its sub-states on that
 * shared detailed FSM.
 */
package ch.bruker.cu5.logic.feature.fsm.vacuum;

import ch.bruker.cu5.config.Cu5Definitions.VacuumState;
import ch.bruker.cu5.logic.feature.Cu5Io;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.jac.logic.genericFSM.GenericTimeDiscreteFSMState;

/**
 * <p>{@link #detailedFSM}: Is the VacuumDetailedState FSM
 * <p>{@link #cu5Io}: Holds the cu5 inputs and outputs
 */
public abstract class VacuumFsmState extends GenericTimeDiscreteFSMState<VacuumState>{
	public VacuumDetailedFsm detailedFSM;
	public VacuumFsm fsm;
	public Cu5Modules cu5Modules;
	public Cu5Io cu5Io;

	VacuumFsmState(VacuumState stateID, VacuumFsm fsm) {
		super(stateID);
		this.detailedFSM = fsm.detailedFsm;
		this.fsm = fsm;
		this.cu5Modules = fsm.cu5Modules;
		this.cu5Io = fsm.cu5Io;
		// This is called from the constructor, so defineSubStates may rely only on the inherited
		// fields set above, and fsm.detailedFsm must already exist.
		defineSubStates();
	}
	public abstract void defineSubStates();

	/**
	 * Top-level states do nothing per tick; their behaviour lives in the detailed sub-states.
	 */
	@Override public void loop() {}
}

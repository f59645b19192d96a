package ch.bruker.cu5.logic.feature.fsm.mri;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.jac.logic.genericFSM.GenericTimeDiscreteFSMState;

/**
 * This class implements a common ancestor for all detailed states of the mri fsm.
 * In detail it stores the last detailed (lower level) fsm state 
 *
 */
public class MriHeaterFsmDetailedState extends
		GenericTimeDiscreteFSMState<Cu5Definitions.MriHeaterDetailedState> {
	protected Cu5Definitions.MriHeaterDetailedState lastDetailedFsmState; //!< internal variable, storing the last detailed state of the fsm

	/**
	 * Constructor
	 * @param ID The detailed mri FSM state ID that should be linked to the given object
	 */
	MriHeaterFsmDetailedState(Cu5Definitions.MriHeaterDetailedState ID) {
		super(ID);
	}
	
	@Override
	public void enter(Cu5Definitions.MriHeaterDetailedState fromPreviousState) {
			lastDetailedFsmState = fromPreviousState;
	}
}

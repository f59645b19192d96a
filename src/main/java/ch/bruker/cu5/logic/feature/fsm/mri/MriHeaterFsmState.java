package ch.bruker.cu5.logic.feature.fsm.mri;

import ch.bruker.cu5.config.Cu5PublicDefinitions;
import ch.bruker.cu5.logic.feature.Cu5Io;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.jac.logic.genericFSM.GenericTimeDiscreteFSMState;

public abstract class MriHeaterFsmState extends GenericTimeDiscreteFSMState<Cu5PublicDefinitions.MriHeaterState>{
	public MriHeaterDetailedFsm detailedFsm;
	public Cu5Io cu5Io;
	public Cu5Modules cu5Modules;
	public MriModules mriModules;
	public MriHeaterFsm fsm;
	
	protected Cu5PublicDefinitions.MriHeaterState lastMriFsmState; //!< internal variable, storing the last state of the fsm
	
	/**
	 * Constructor
	 * @param stateID The mri FSM state ID that should be linked to the given object
	 * @param fsm a pointer to the fsm the state belongs to
	 */
	MriHeaterFsmState(Cu5PublicDefinitions.MriHeaterState stateID, MriHeaterFsm fsm) {
		super(stateID);
		this.detailedFsm = fsm.detailedFsm;
		this.cu5Modules = fsm.cu5Modules;
		this.mriModules = fsm.mriModules;
		this.cu5Io = fsm.cu5Io;
		this.fsm = fsm;
		defineSubStates();
	}
	
	//abstract implementation for definition of the sub states
	public abstract void defineSubStates();

	@Override
	public void enter(Cu5PublicDefinitions.MriHeaterState fromPreviousState) {
		lastMriFsmState = fromPreviousState;
	}
	
	@Override
	public void loop() {
	}
	
}

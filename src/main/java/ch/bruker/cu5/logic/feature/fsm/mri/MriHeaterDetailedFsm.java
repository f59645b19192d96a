package ch.bruker.cu5.logic.feature.fsm.mri;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.logic.feature.Cu5Io;
import ch.bruker.jac.logic.genericFSM.TimeDiscreteFSMwithTimer;

public class MriHeaterDetailedFsm extends
		TimeDiscreteFSMwithTimer<Cu5Definitions.MriHeaterDetailedState> {
	protected MriHeaterFsm fsm; //!< pointer to the mri fsm
	protected MriModules mriModules; //!< pointer to the mri modules
	protected Cu5Io cu5Io; //!< pointer to the cu5 IOs
	
	public MriHeaterDetailedFsm() {
		super(2000000000);
	}
	
	/**
	 * initializes the detailed mri heater fsm
	 * @param fsm pointer to the mri heater fsm
	 * @param cu5Io pointer to the Cu5IOs
	 * @param mriModules pointer to the MriHeaterModules
	 */
	public void callInitialize(MriHeaterFsm fsm, Cu5Io cu5Io, MriModules mriModules) {
		this.cu5Io = cu5Io;
		this.mriModules = mriModules;
		this.fsm = fsm;
		callDefineStates(Cu5Definitions.MriHeaterDetailedState.TRANSIENT__TRANSIENT);
	}
	
	@Override
	public void defineStates() {
	}

	@Override
	public void loop() {
		// do nothing
	}

	@Override
	public void stateChanged(Cu5Definitions.MriHeaterDetailedState lastState, Cu5Definitions.MriHeaterDetailedState nextState) {
		super.stateChanged(lastState, nextState);
		mriModules.mriHeaterDetailedState.setValue(nextState.value);
	}
	
}

/*
 * Base for the main BSNL states. The constructor copies detailedFsm, the modules and the IO from
 * the owning BsnlFsm, then calls defineSubStates so that each subclass can register its detailed
 * states.
 */
package ch.bruker.cu5.logic.feature.fsm.liq;

import ch.bruker.cu5.config.Cu5Definitions.BsnlState;
import ch.bruker.cu5.logic.feature.Cu5Io;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.jac.logic.genericFSM.GenericTimeDiscreteFSMState;

public abstract class BsnlFsmState extends GenericTimeDiscreteFSMState<BsnlState> {
	public BsnlDetailedFsm detailedFsm;
	public Cu5Io cu5Io;
	public Cu5Modules cu5Modules;
	public BsnlFsm fsm;
	protected BsnlState lastMainFsmState;
	
	BsnlFsmState(BsnlState stateID, BsnlFsm fsm) {		
		super(stateID);
		this.detailedFsm = fsm.detailedFsm;
		this.cu5Modules = fsm.cu5Modules;
		this.cu5Io = fsm.cu5Io;
		this.fsm = fsm;
		// Runs inside the super constructor, so subclass fields are not yet set here, and
		// fsm.detailedFsm must already exist.
		defineSubStates();
	}
	@Override
	public void enter(BsnlState fromPreviousState) {
		// Subclasses call super.enter first so this stays current.
		this.lastMainFsmState = fromPreviousState;
	}
	@Override
	public void loop() {
    }
	
	public abstract void defineSubStates();
}

/*
 * Common base for the main FSM states: each state takes the shared detailed FSM, IO and module
 * references from the owning Cu5Fsm, registers its detailed sub-states at construction and records
 * the main state it was entered from.
 */
package ch.bruker.cu5.logic.feature.fsm.main;

import ch.bruker.cu5.config.Cu5PublicDefinitions;
import ch.bruker.cu5.logic.feature.Cu5Io;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.jac.logic.genericFSM.GenericTimeDiscreteFSMState;

public abstract class MainFsmState extends GenericTimeDiscreteFSMState<Cu5PublicDefinitions.Cu5State> {
  public Cu5DetailedFsm detailedFsm;
  public Cu5Io cu5Io;
  public Cu5Modules cu5Modules;
  public Cu5Fsm fsm;

  protected Cu5PublicDefinitions.Cu5State lastMainFsmState;

  MainFsmState(Cu5PublicDefinitions.Cu5State stateID, Cu5Fsm fsm) {
    super(stateID);
    this.detailedFsm = fsm.detailedFsm;
    this.cu5Modules = fsm.cu5Modules;
    this.cu5Io = fsm.cu5Io;
    this.fsm = fsm;
    // Runs after the four fields are set, so subclass sub-state definitions can already use them.
    defineSubStates();
  }

  @Override
  public void enter(Cu5PublicDefinitions.Cu5State fromPreviousState) {
    lastMainFsmState = fromPreviousState;
  }

  public abstract void defineSubStates();

  @Override
  public void loop() {
  }
}

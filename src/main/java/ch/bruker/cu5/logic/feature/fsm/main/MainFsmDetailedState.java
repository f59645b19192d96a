/*
 * A detailed-FSM state with no behaviour of its own beyond recording which detailed state it was
 * entered from.
 */
package ch.bruker.cu5.logic.feature.fsm.main;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.jac.logic.genericFSM.GenericTimeDiscreteFSMState;

/**
 * States in detailed state machine without actual functionality in main fsm.
 * 
 */
public class MainFsmDetailedState extends GenericTimeDiscreteFSMState<Cu5Definitions.Cu5DetailedState>
{
  /**
   * Set in enter; stays null until the state has been entered once.
   */
  protected Cu5Definitions.Cu5DetailedState lastDetailedFsmState;

  MainFsmDetailedState( Cu5Definitions.Cu5DetailedState ID )
  {
    super( ID );
  }

  public void enter( Cu5Definitions.Cu5DetailedState fromPreviousState )
  {
    lastDetailedFsmState = fromPreviousState;
  }
}

package ch.bruker.cu5.logic.feature.fsm.main;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.logic.feature.Cu5Io;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.jac.logic.genericFSM.TimeDiscreteFSMwithTimer;

/**
 * The CU5 detailed FSM sub-machine supposed to display the current state on GUI level.
 */
public class Cu5DetailedFsm extends TimeDiscreteFSMwithTimer<Cu5Definitions.Cu5DetailedState>
{
  //n Instance Variables:
  //
  protected Cu5Fsm fsm;

  protected Cu5Modules cu5Modules;

  protected Cu5Io cu5Io;

  public int counter = 0;

  //n Methods:
  //
  public Cu5DetailedFsm()
  {
    super( 2000000000 );
  }

  public void callInitialize( Cu5Fsm fsm, Cu5Io cu5Io, Cu5Modules cu5Modules )
  {
    this.cu5Io = cu5Io;
    this.cu5Modules = cu5Modules;
    this.fsm = fsm;
    callDefineStates( Cu5Definitions.Cu5DetailedState.STARTUP__INITIALIZE );
  }

  public void defineStates()
  {
  }

  public void loop()
  {
  }

  public void stateChanged( Cu5Definitions.Cu5DetailedState lastState, Cu5Definitions.Cu5DetailedState nextState )
  {
    super.stateChanged( lastState, nextState );// Call parent's first.

    cu5Modules.cu5DetailedState
      .setValue( Integer.valueOf( nextState.value ) );// Display substate on GUI level.
  }
} // Cu5DetailedFsm

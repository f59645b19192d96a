package ch.bruker.jac.logic.genericFSM;

/**
 * simple generic state of the {@link GenericTimeDiscreteFSM}
 *  
 */
public abstract class GenericTimeDiscreteFSMState<StateEnumType> {

  /**
   * create a new TimeDiscreteFSMState with the given ID
   */
  public GenericTimeDiscreteFSMState(StateEnumType stateID) {
    this.stateID = stateID;
  }

  /**
   * override this method to add the code that gets executed, when the state is entered. (comming from lastState)
   * 
   * @param lastState
   *          State from which the current state has been entered.
   */
  public abstract void enter(StateEnumType lastState);

  /**
   * This is the last Loop iteration before the state is left and the next state is entered. The nextState of the TimeDiscreteFSMState that calls leave() is set for the
   * next round or as default it's the same state. It is possible to call registerTransitionTo(nextState) to register a certain state.
   * 
   * @param toNextState
   *          State to which the current state will be left.
   */
  public void leave(StateEnumType toNextState) {
  }

  /**
   * called by the state machine on every loop; calls loop()
   */
  public void callloop() {
    loop();
  }

  /**
   * override this method to add the code that gets executed when state is called
   */
  public void loop() {
  }

  /**
   * register a new state for the next loop iteration<br/>
   * (this meant to be used by the states themselves to register the state for the next loop)
   * 
   * @param nextStateID
   *          is the next state
   */
  public void registerTransitionTo(StateEnumType nextStateID) {
    parentFSM.registerTransitionTo(nextStateID);
  }

  /**
   * the ID value to identify the state (Should be a enum value)
   */
  public StateEnumType stateID;

  /**
   * the parent state machine that controls this state
   */
  GenericTimeDiscreteFSM<StateEnumType> parentFSM;

}

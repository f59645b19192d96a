package ch.bruker.jac.logic.genericFSM;

import ch.bruker.util.BUtil;

import java.util.Hashtable;

/**
 * Generic state machine class
 * 
 */
public abstract class GenericTimeDiscreteFSM<StateEnumType> {

  private final GenericTimeDiscreteFSMState<StateEnumType> NO_STATE_CHANGE = null;

  private GenericTimeDiscreteFSMState<StateEnumType> nextState = NO_STATE_CHANGE; // Only changed in this instance

  private GenericTimeDiscreteFSMState<StateEnumType> state;

  private Hashtable<StateEnumType, GenericTimeDiscreteFSMState<StateEnumType>> states = new Hashtable<StateEnumType, GenericTimeDiscreteFSMState<StateEnumType>>();

  /**
   * defines the states and sets the startup state
   */
  public void callDefineStates(StateEnumType startupState) {
    defineStates();
    this.state = states.get(startupState); // Initialization state
  }

  /**
   * overwrite this method and put addState(new TimeDiscreteFSMState()) statements in it.<br/>
   * this is also the place to define the transitions for the various states.
   */
  public abstract void defineStates();

  /**
   * add a state to the FSM Here you might want to put the transitions to other states using the method registerTransitionTo(TimeDiscreteFSMState
   * toState).
   * 
   * @param state
   *          is the state to add
   */
  public void addState(GenericTimeDiscreteFSMState<StateEnumType> state) {
    if (states.containsKey((state.stateID)))
      throw new IllegalArgumentException("This instance of state " + state.stateID
          + " has already been added to the state machine " + toString());
    states.put(state.stateID, state);
    if ((state.parentFSM) == null) {
      state.parentFSM = this;
    } else {
      // otherwise throw an exception
      throw new IllegalArgumentException("Adding " + state.stateID + " to " + toString()
          + "not possible. This instance of this state is already being used by another state machine: "
          + state.parentFSM.toString());
    }
  }

  /**
   * check if a state is already added to the fsm
   * 
   * @param stateID
   *          ID of the state to check for
   */
  public boolean containsState(StateEnumType stateID) {
    return states.containsKey(stateID);
  }

  /**
   * remove a state from the fsm
   * 
   * @return the removed state if there was a state found for the given ID, null otherwise
   */
  public GenericTimeDiscreteFSMState<StateEnumType> removeState(StateEnumType stateID) {
    if (stateID != null && states.containsKey(stateID)) {
      return states.remove(stateID);
    } else {
      return null;
    }
  }

  /**
   * call the loop of the state machine
   */
  public void callLoop() {
    GenericTimeDiscreteFSMState<StateEnumType> lastState = state; // saving the state if nextState changed
    while (nextState != NO_STATE_CHANGE) { // a state may register another transition while being entered
      BUtil.println(toString() + ": state changes to " + nextState.stateID.toString());
      if ((lastState != null)) {
        lastState.leave(nextState.stateID); // Give the state the chance to do some cleanup.
      }
      state = nextState; // change state
      stateChanged(lastState.stateID, nextState.stateID);
      nextState = NO_STATE_CHANGE;
      if (lastState != null) {
        state.enter(lastState.stateID); // Give the state the chance to do something, when the state is entered.
      }
      lastState = state;
    }
    // run the loop of the current state, then the loop of the state machine

    state.callloop();

    loop();
  }

  /**
   * gets called when the state has changed.<br/>
   * you can overwrite this to react to a changed state.
   */
  public void stateChanged(StateEnumType lastState, StateEnumType nextState) {
  }

  /**
   * this method gets called when callLoop() is called
   */
  public abstract void loop();

  /**
   * register a new state for the next loop iteration<br/>
   * (this meant to be used by the states themselves to register the state for the next loop)
   * 
   * @param nextStateID
   *          is the next state
   */
  public void registerTransitionTo(StateEnumType nextStateID) {
    registerTransitionTo(nextStateID, false);
  }

  /**
   * register a new state for the next loop iteration<br/>
   * (this meant to be used by the states themselves to register the state for the next loop)
   * 
   * @param nextStateID
   *          is the next state
   * @param suppressWarning
   *          if this argument is set to true, no warning is printed in case a different transition has already been registered
   */
  public void registerTransitionTo(StateEnumType nextStateID, boolean suppressWarning) {
    if (!states.containsKey(nextStateID)) {
      throw new NullPointerException("nextStateID " + nextStateID + " is not registered within the state machine " + toString());
    }
    if ((nextState != NO_STATE_CHANGE) && (nextState.stateID != nextStateID) && !suppressWarning) {
      BUtil.println("Warning: A registered transition has been changed! Old registered transition: "
          + nextState.stateID.toString() + " New registered transition: "
          + nextStateID.toString());
    }
    nextState = states.get(nextStateID);
  }

  /**
   * Check if a a transition has already been registered.
   * 
   * @return true if a state is already in the queue, otherwise false.
   */
  public boolean hasRegisteredTransition() {
    if (nextState != NO_STATE_CHANGE) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Return the ID of the registered next state. Without preceding calls to registerTransitionTo, returns the current State.
   */
  public StateEnumType getNextStateID() {
    return (nextState == NO_STATE_CHANGE) ? this.state.stateID : nextState.stateID;
  }

  public String toString() {
    String myName = super.toString();
    myName = myName.substring(myName.lastIndexOf(".") + 1, myName.indexOf("@"));
    return myName;
  }

  public StateEnumType getStateID() {
    return this.state.stateID;
  }
}

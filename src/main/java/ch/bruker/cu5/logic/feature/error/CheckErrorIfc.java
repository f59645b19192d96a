package ch.bruker.cu5.logic.feature.error;

import ch.bruker.cu5.logic.feature.ResultingAction;

import java.util.Vector;

/**
 * Attention: the {@link #update(int)} and {@link #check(int, ResultingAction)} methods in the implementations have to pay attention, that only the first call with a new loopId executes the check operations. further calls with the same loopId are only check and set the state (and lastState). This is necessary because we handle states in the
 * CheckError, instead of transitions. A transition needs to be found and flagged, then deflagged again. This is only possible to implement if not more than one transition is asked and flagged and deflagged in only one call of the logic n time (only one is available to set the flag). That means that a transition flagging would need to be excluded from other transition flagging. To avoid all this trouble, states are used, that imply the appropriate transicion.
 * That is why the actions are fired once and in the CheckErrorSet, we use the getAction() that used the actions of the errors not returning ok in the check() method.
 */
public interface CheckErrorIfc<StateType,EmailHeaderType> {
    
    /** String used as offset in the printChecks method */
    public final static String PRINT_OFFSET = "   ";

    public void update(int loopId);
    public boolean check(int id,ResultingAction actionOnError);
    public void resetIfUnused(int loopId);
    public CheckActionIfc<StateType,EmailHeaderType> getAction();
    public boolean hasProblem();
    /**
     * Checks the internal {@link CheckErrorCheckIfc} with the current values, but not the internal state, raises error if necessary (depending on the raiseError parameter), 
     * that means independent of the history of the internal state and does not change the state.
     * @return true if check is not ok, in this case an error is raised immediately (if raise error is true). false if check is ok.
     */
    public boolean hasProblemIndependentOfCheck(boolean raiseError, ResultingAction actionOnError);
    
    public boolean contains(CheckErrorIfc<StateType,EmailHeaderType> e);
    public Vector<CheckError<StateType,EmailHeaderType>> getAllCheckErrors();
    public String printChecks(String offset);
}

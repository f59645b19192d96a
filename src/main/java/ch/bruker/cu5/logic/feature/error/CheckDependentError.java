/*
 * Chains several error checks in decreasing priority so that only the most important active one
 * decides the response. check walks the children in order and stops at the first one that fails or
 * still has a problem; for a failing child it remembers that child's action for getAction. update
 * and resetIfUnused are forwarded to every child. Children may themselves be chains, so contains,
 * getAllCheckErrors and printChecks recurse through them.
 */
package ch.bruker.cu5.logic.feature.error;

import ch.bruker.cu5.logic.feature.ResultingAction;

import java.util.Vector;

/**
 * A set of CmuErrorInterfaces with priority in decreasing priority
 * order. 
 */
public class CheckDependentError<StateType, EmailHeaderType> implements CheckErrorIfc<StateType, EmailHeaderType> {
    
    protected Vector<CheckErrorIfc<StateType, EmailHeaderType>> errorPriorityFirst;
    protected CheckActionIfc<StateType, EmailHeaderType> cmuAction = null;


    /**
     * The vector is kept by reference, not copied, and an empty vector makes firstElement throw.
     * Until a check fails, getAction returns the action of the highest-priority child.
     */
    public CheckDependentError(Vector<CheckErrorIfc<StateType, EmailHeaderType>> errorPriorityFirst) {
       this.errorPriorityFirst = errorPriorityFirst;
       cmuAction = errorPriorityFirst.firstElement().getAction();
    }
    
    
    public void update(int loopId) {
        for (CheckErrorIfc<StateType, EmailHeaderType> e : errorPriorityFirst) {
            e.update(loopId);
        }
    }

    /**
     * Example: for children A, B and C, A passes with no problem and B fails, so B's action is
     * stored and C is not checked. cmuAction is not reset when all children pass, so getAction
     * keeps the action of the last failing child.
     */
    public boolean check(int loopId, ResultingAction actionOnError) {
        boolean ok = true;
        for (CheckErrorIfc<StateType, EmailHeaderType> e : errorPriorityFirst) {
            if (!e.check(loopId, actionOnError)) {
                cmuAction = e.getAction();
                ok = false;
                break;
            } else {
                //lower priority errors are not checked while this one still has a problem
                if (e.hasProblem()){
                    break;
                }
            }
        }
        return ok;
    }

    public CheckActionIfc<StateType, EmailHeaderType> getAction() {
        return cmuAction;
    }
    
    @Override
	public void resetIfUnused(int loopId) {
		for (CheckErrorIfc<StateType, EmailHeaderType> e : errorPriorityFirst) {
			e.resetIfUnused(loopId);
		}
	}

    /**
     * The || short-circuits, so once a child reports a problem the remaining children are not
     * asked.
     */
    public boolean hasProblem(){
    	boolean problem = false;
    	for (CheckErrorIfc<StateType, EmailHeaderType> e : errorPriorityFirst){
    		problem = problem || e.hasProblem();
    	}
    	return problem;
    }
    
	@Override
	public boolean hasProblemIndependentOfCheck(boolean raiseError,
			ResultingAction actionOnError) {
    	// The same short-circuit applies here: once a problem is found, later children are not
    	// called, and they never see raiseError.
    	boolean problem = false;
    	for (CheckErrorIfc<StateType, EmailHeaderType> e : errorPriorityFirst){
    		problem = problem || e.hasProblemIndependentOfCheck(raiseError, actionOnError);
    	}
    	return problem;
	}
	
	
    
    /**
     * Asks each child in turn, so an error nested inside a sub-chain is found too.
     */
    public boolean contains(CheckErrorIfc<StateType, EmailHeaderType> e) {
        for (CheckErrorIfc<StateType, EmailHeaderType> error : errorPriorityFirst) {
            if (error.contains(e)){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Appends at the end, which is the lowest priority. A null error or one already listed is
     * ignored.
     */
    public void addLowestPriority( CheckErrorIfc<StateType, EmailHeaderType> error) {
        if (error != null && !errorPriorityFirst.contains(error)){
            errorPriorityFirst.add(error);
        }
    }
    
    
    /**
     * Remove error if it is used in this error.
     * @param error
     */
    public void remove(CheckErrorIfc<StateType, EmailHeaderType> error) {
        // Removes only a direct child; an error inside a nested chain is left in place.
        if (error != null) {
            errorPriorityFirst.remove(error);
        }
    }
    
    public Vector<CheckError<StateType, EmailHeaderType>> getAllCheckErrors(){
        Vector<CheckError<StateType, EmailHeaderType>> errors = new Vector<CheckError<StateType,EmailHeaderType>>();
        for (CheckErrorIfc<StateType, EmailHeaderType> setError : errorPriorityFirst) {
            errors.addAll(setError.getAllCheckErrors());
        }
        return errors;
    }

	@Override
	public String printChecks(String offset) {
		// Example with offset "": "priority set start", then "   Prio 1" followed by the first
		// child's lines indented six spaces, and so on for each child, then "priority set end".
		StringBuffer buf = new StringBuffer();
		buf.append(offset + "priority set start\n");
		int i = 1;
		for (CheckErrorIfc<StateType, EmailHeaderType> error : errorPriorityFirst){
			buf.append(offset + "   ");
			buf.append("Prio ");
			buf.append(i);
			buf.append("\n");
			buf.append(error.printChecks(offset + "   " + "   "));
			i++;
		}
		buf.append(offset + "priority set end\n");
		return buf.toString();
	}
}

/*
 * Groups error checks, single errors or nested sets, so that one call per loop updates, checks,
 * resets or prints them all. Each call to check clears the shared combined action and adds the
 * action of every member whose check fails, and getAction returns that combination until the next
 * check. Callers therefore run update, then check, then getAction for the same loop.
 */
package ch.bruker.cu5.logic.feature.error;

import ch.bruker.cu5.logic.feature.ResultingAction;

import java.util.Vector;

/**
 * Set of check errors that are updated and checked together. The actions of the errors that are not ok are combined.
 */
public class CheckErrorSet<StateType,EmailHeaderType> implements CheckErrorIfc<StateType,EmailHeaderType> {

	private final Vector<CheckErrorIfc<StateType,EmailHeaderType>> errorSet = new Vector<CheckErrorIfc<StateType,EmailHeaderType>>();
	
	private CheckCombinedAction<StateType,EmailHeaderType> cmuAction = new CheckCombinedAction<StateType,EmailHeaderType>();
	
	public CheckErrorSet(){
	}
	
	public CheckErrorSet(CheckErrorIfc<StateType,EmailHeaderType> firstError){
		if(firstError != null){
			errorSet.add(firstError);
		}
	}
	
	public void add(CheckErrorIfc<StateType,EmailHeaderType> error){
		// Duplicates are found through equals among direct members only, so an error already
		// inside a nested set can still be added here.
		if((error != null) && (!errorSet.contains(error))){
			errorSet.add(error);
		}
	}
	
	public void remove(CheckErrorIfc<StateType,EmailHeaderType> error){
	    if(error != null){
	        errorSet.remove(error);
	    }
	}
	
	public void update(int loopId){
		for(CheckErrorIfc<StateType,EmailHeaderType> e: errorSet){
			e.update(loopId);
		}
	}
	
	public boolean check(int loopId,ResultingAction actionOnError){
		boolean ok = true;

        // clear previous action combination
        cmuAction.clear();

        // go through all check errors
		for(CheckErrorIfc<StateType,EmailHeaderType> e: errorSet){
			// The loop does not stop at the first failure, so every failing action is combined and
			// every member's check records its state for this loop.
			if( !e.check(loopId,actionOnError)){
				cmuAction.addAction(e.getAction());
				ok = false;
			}
		}
		
		return ok;
	}
	
	
	public CheckActionIfc<StateType,EmailHeaderType> getAction(){
		return cmuAction;
	}
	
	
	public void resetIfUnused(int loopId){
		for(CheckErrorIfc<StateType,EmailHeaderType> e: errorSet){
			e.resetIfUnused(loopId);
		}
	}
	
	public boolean hasProblem(){		
		boolean problem = false;
		for(CheckErrorIfc<StateType,EmailHeaderType> e: errorSet){
			// Once a problem is found, the short-circuit skips hasProblem on the remaining
			// members.
			problem = problem || e.hasProblem();
		}
		return problem;
	}
	
	public boolean hasProblemIndependentOfCheck(boolean raiseError, ResultingAction actionOnError){       
        boolean problem = false;
        for(CheckErrorIfc<StateType,EmailHeaderType> e: errorSet){
            // The call comes before the OR so every member is evaluated and raises its own error,
            // even after an earlier member has already reported a problem.
            problem = e.hasProblemIndependentOfCheck(raiseError,actionOnError) || problem;
        }
        return problem;
    }
	
	/**
	 * Looks only at direct members, while contains also searches nested sets through each member's
	 * contains.
	 */
	public boolean containsRoot(CheckErrorIfc<StateType,EmailHeaderType> e){
		return errorSet.contains(e);
	}

	public boolean contains(CheckErrorIfc<StateType,EmailHeaderType> e){
		boolean contains = false;
		for(CheckErrorIfc<StateType,EmailHeaderType> error: errorSet){
			if(error.contains(e)){
				contains = true;
				break;
			}
		}
		return contains;
	}
	
	public Vector<CheckError<StateType,EmailHeaderType>> getAllCheckErrors(){
		Vector<CheckError<StateType,EmailHeaderType>> errors = new Vector<CheckError<StateType,EmailHeaderType>>();

		for(CheckErrorIfc<StateType,EmailHeaderType> setError: errorSet){
			errors.addAll(setError.getAllCheckErrors());
		}
		return errors;
	}
	
	public Vector<CheckErrorIfc<StateType,EmailHeaderType>> getErrorSet(){
		// Returns the member vector itself, so changes made by the caller change this set.
		return errorSet;
	}
	
	public String printChecks(String offset){
		StringBuffer buf = new StringBuffer();
		buf.append(offset+"set start\n");
		for(CheckErrorIfc<StateType,EmailHeaderType> error: errorSet){
			// Each nesting level adds PRINT_OFFSET, so with offset "" direct members print with
			// three spaces of indentation.
			buf.append(error.printChecks(offset+PRINT_OFFSET));
		}
		buf.append(offset+"set end\n");
		return buf.toString();
	}
	
}

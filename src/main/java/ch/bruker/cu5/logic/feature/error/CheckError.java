package ch.bruker.cu5.logic.feature.error;

import ch.bruker.cu5.logic.feature.Cu5LogUtil;
import ch.bruker.cu5.logic.feature.ResultingAction;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.util.BPeriodicalWatchdog;
import ch.bruker.util.BUtil;

import java.util.Vector;

/**
 * <p>Resetting the state need to be done after all things using the error have been updated and checked.</p>
 */
public class CheckError<StateType,EmailHeaderType> implements CheckErrorIfc<StateType,EmailHeaderType> {

	private CheckErrorCheckIfc.ErrorState state = CheckErrorCheckIfc.ErrorState.OK;
	private CheckErrorCheckIfc.ErrorState lastState = state;
	private int lastUpdateId = 0;
	private int lastCheckId = 0;
	
	private final BPeriodicalWatchdog watchdog;
	private Int32Parameter timeout;
	private final int timeoutSecondsMultiplicator;
	
	private int temporaryTimeout = 0;
	private int temporaryTimeoutCounter = 0;
	
	private CheckAction<StateType,EmailHeaderType> action;
	private CheckErrorCheckIfc errorCheck;
	
	private final String baseErrorString;
	private final String errorNumber;

	private boolean dynamicResultingActinEnabled = false;
	private ResultingAction staticResultingAction = null;

	public CheckError(CheckErrorCheckIfc errorCheck, CheckAction<StateType, EmailHeaderType> action, Int32Parameter timeout, String errorString, String errorNumber){
		this.errorCheck = errorCheck;
		this.action = action;
		this.timeout = timeout;
		timeoutSecondsMultiplicator = 1;
		watchdog = new BPeriodicalWatchdog(0);
		this.baseErrorString = errorString;
		this.errorNumber = errorNumber;
		this.action.setErrorText(this.errorNumber, baseErrorString + " is ok"); // must exist at last after errorNumber has been set
	}
	public CheckError(CheckErrorCheckIfc errorCheck, CheckAction<StateType, EmailHeaderType> action, Int32Parameter timeout, int timeoutSecondsMultiplicator, String errorString, String errorNumber){
		this.errorCheck = errorCheck;
		this.action = action;
		this.timeout = timeout;
		this.timeoutSecondsMultiplicator = timeoutSecondsMultiplicator;
		watchdog = new BPeriodicalWatchdog(0);
		this.baseErrorString = errorString;
		this.errorNumber = errorNumber;
		this.action.setErrorText(this.errorNumber, baseErrorString + " is ok"); // must exist at last after errorNumber has been set
	}	
	public CheckError(CheckErrorCheckIfc errorCheck, Int32Parameter timeout){
		this.errorCheck = errorCheck;
		this.action = null;
		this.timeout = timeout;
		this.errorNumber = "0";
		this.baseErrorString = "";
		timeoutSecondsMultiplicator = 1;
		watchdog = new BPeriodicalWatchdog(0);
	}
	
	public void update(int loopId){
		
		boolean checkOk = true;
		if(loopId != lastUpdateId){
		
    		if(temporaryTimeoutCounter > 0){
    	        // set temporary timeout
    		    watchdog.setTimeoutPeriods(temporaryTimeout);
    		    temporaryTimeoutCounter--; // decrement counter
    		}
    		else{		
    		    // set regular timeout
    		    if(timeout != null){
    		        watchdog.setTimeoutPeriods(timeout.getValue() * timeoutSecondsMultiplicator);
    		    }
    		}
    		
            if (errorCheck.checkOk(lastState)) {
                watchdog.reset();
            }
            else{
                checkOk = watchdog.countAndCheck();
            }
            
    		if(checkOk){
    	        state = CheckErrorCheckIfc.ErrorState.OK;
    		}
    		else{
                state = CheckErrorCheckIfc.ErrorState.ERROR;
    		}
		}

		// remember the id of the current loop that the error was updated successfully
        lastUpdateId = loopId;
		
	}
	
	/**
	 * @param loopId
	 * @return ok: return false==error
	 */
	public synchronized boolean check(int loopId, ResultingAction actionOnError){
		boolean checkOk = state == CheckErrorCheckIfc.ErrorState.OK;
		
	    // remember the id of the current loop that the error was checked successfully
		this.lastCheckId = loopId;
		
		
		if((lastState != state) && (action != null)){
			if(checkOk){
			    if(!hasProblem()){
			        BUtil.println(errorNumber+ " " + baseErrorString + " is ok");
			    }
			}else{
				raiseError(actionOnError, false);
			}
		}
		
		if(loopId != lastUpdateId){
			BUtil.println("CheckError.check(): error was not updated: #" + errorNumber + "#");
		}
		
		lastState = state;
		
		return checkOk;
	}

	private void raiseError(ResultingAction actionOnError, boolean forceActionOnError){
	    String reason = errorCheck.getExactReason();

	    // general aditional error message
	    String errorString = baseErrorString;
	    // add action cause/action description to errorText. Action description can be dynamic (set by check()) or static (set once)
	    if(dynamicResultingActinEnabled || (forceActionOnError && actionOnError !=null)){
	        errorString = baseErrorString + ". " +actionOnError.hmiDescription;
	    }
	    else if(staticResultingAction!=null){
	        errorString = baseErrorString + ". " +staticResultingAction.hmiDescription;
	    }

	    
	    // add/set the values with reason and description to the actions error text
	    if (reason == null || reason.isEmpty()) {
	        action.setErrorText(errorNumber, errorString);
	    }
	    else {
	        action.setErrorText(errorNumber, errorString + ": " + reason);
	    }
	    
	    
	    // write error to CU5 logfile
	    if (action.getErrorTexts().size() > 0) {
	        Cu5LogUtil.errorLog(errorNumber, errorString, action.getErrorTexts().elementAt(0).errorText);
	    } else {
	        Cu5LogUtil.errorLog(errorNumber, errorString);
	    }
	}
	
	/**
	 * Sets the error text of the action and writes the error to the log (including the HMI).
	 * @param action action that receives the error text
	 * @param baseErrorString error message main text
	 * @param errorNumber unique error number for the error
	 * @return return the action
	 */
	public static<StateType,EmailHeaderType> CheckAction<StateType,EmailHeaderType> errorLogAndSetTime(CheckAction<StateType,EmailHeaderType> action, String baseErrorString, String errorNumber){
	    return errorLogAndSetTime(action, baseErrorString, errorNumber, true);
	}
	
    /**
     * Sets the error text of the action and writes the error to the log.
     * @param action action that receives the error text
     * @param baseErrorString error message main text
     * @param errorNumber unique error number for the error
     * @param logToHmi whether the error is also logged to the HMI
     * @return return the action
     */
	public static<StateType,EmailHeaderType> CheckAction<StateType,EmailHeaderType> errorLogAndSetTime(CheckAction<StateType,EmailHeaderType> action, String baseErrorString, String errorNumber, boolean logToHmi){
	    
		if(action != null){
			action.setErrorText(errorNumber, baseErrorString);
	        if (action.getErrorTexts().size() > 0) {
		        if(logToHmi) {
		            Cu5LogUtil.errorLog(errorNumber, baseErrorString, action.getErrorTexts().elementAt(0).errorText);
		        } else {
		            Cu5LogUtil.errorLogNoHmi(errorNumber, action.getErrorTexts().elementAt(0).errorText);
		        }
	        } else {
	            if(logToHmi) {
	                Cu5LogUtil.errorLog(errorNumber, baseErrorString);
	            } else {
	                Cu5LogUtil.errorLogNoHmi(errorNumber, baseErrorString);
	            }
	        }
		}
		return action;
	}
	
	public void resetIfUnused(int loopId){
		if(lastCheckId+1 < loopId){
			watchdog.reset();
			state = CheckErrorCheckIfc.ErrorState.OK;
			lastState = CheckErrorCheckIfc.ErrorState.OK;
		}
	}
	
	/**
	 * Tells if the check is currently failing (timeout counting started).
	 * @return ok: return true==problem
	 */
	public boolean hasProblem(){
		if(watchdog.getElapsedPeriods()>0){
			return true;
		}
		return false;
	}
	
	/**
	 * Tells if the error is set or not.
	 * @return ok: return true==error
	 */
	public boolean hasError(){
	    if(watchdog.getElapsedPeriods()>watchdog.getTimeoutPeriods()){
	        return true;
	    }
	    return false;
	}
	
	public boolean hasProblemIndependentOfCheck(boolean raiseError, ResultingAction actionOnError){
	    boolean problem = !errorCheck.checkOk(null);
	    if(problem && raiseError && action!=null){
	        // rise error
	        raiseError(actionOnError,true);
	    }
	    return problem;
	}
	
	public boolean hasProblemIndependentOfCheck(){
        return hasProblemIndependentOfCheck(false,null);
    }
	
	/**
	 * Returns the action (same object) when an error occurs.
	 * {@link CheckError#resetIfUnused(int)} and {@link CheckError#check(int, ResultingAction)} have to be called first.
	 * @return the action of this error
	 */
	public CheckAction<StateType,EmailHeaderType> getAction(){
		return action;
	}
	
	public boolean contains(CheckErrorIfc<StateType,EmailHeaderType> e){
		return this.equals(e);
	}
	
	public String printChecks(String offset){
		String s = "";
		if(action != null){
			Vector<CheckErrorText<EmailHeaderType>> es = action.getErrorTexts();
			for(CheckErrorText<EmailHeaderType> e: es){
				s = offset+"#"+e.errorNumber+"# "+e.errorText+"; Timeout: "+timeout.getValue()+timeout.getUnit()+"; "+errorCheck.getCheckString()+"; Email: "+action.sendEmail()+
						"; System "+action.getSystemLed().getText()+"; Mics: "+action.micsLed.getText()+"; Compr: "+action.compressorLed.getText()+
						"; Buzzer: "+action.getBuzzerOn()+"; Alarm: "+action.getAlarmOutputOn()+"\n";
			}
		}else{
			if(timeout != null){
				s = offset+"##"+"; Timeout: "+timeout.getValue()+timeout.getUnit()+"; "+errorCheck.getCheckString()+"; no action"+"\n";
			}else{
				s = offset+"##"+"; "+errorCheck.getCheckString()+"; no action"+"\n";
			}
		}
		return s;
	}
	
	public Vector<CheckError<StateType,EmailHeaderType>> getAllCheckErrors(){
		Vector<CheckError<StateType,EmailHeaderType>> errors = new Vector<CheckError<StateType,EmailHeaderType>>(1);
		errors.add(this);
		return errors;
	}
	
	public synchronized void setTemporaryTimeout(int timeoutSeconds){
	    BUtil.println("CheckError(" + baseErrorString + ").setTemporaryTimeout() to " + timeoutSeconds + "s");
	    temporaryTimeout = timeoutSeconds;
	    temporaryTimeoutCounter = timeoutSeconds;
	}
	
	
	
    /**
     * Enables adding the resulting action given to check() to the error text.
     * @param dynamicResultingActinEnabled
     */
    public void setDynamicResultingActinEnabled(boolean dynamicResultingActinEnabled) {
        this.dynamicResultingActinEnabled = dynamicResultingActinEnabled;
    }
    
    /**
     * This resulting action will be displayed if no other action is given by the check() method
     * @param staticResultingAction
     */
    public void setStaticResultingAction(ResultingAction staticResultingAction) {
        this.staticResultingAction = staticResultingAction;
    }
	
	
    
}

package ch.bruker.cu5.logic.feature.error;

/**
 * <p>
 * A check that is evaluated by a {@link CheckError} in its {@link CheckError#update(int)} method.
 * See {@link OkOperation} for operations.
 * </p>
 */
public interface CheckErrorCheckIfc {

    public enum ErrorState{
        OK,ERROR
    }
    
    public enum ParamOperation{
       PLUS, MINUS, MULT, DIV
    }
    
    public enum OkOperation{
        SMALLER, SMALLER_EQUAL, GREATER, GREATER_EQUAL, EQUAL, NOT_EQUAL,
        ORDINARY_NUMBER
    }
    
    /**
     * Implement this method like 
     * <code>return state == CheckErrorCheckIfc.ErrorState.OK;</code> or
     * <code>return state != CheckErrorCheckIfc.ErrorState.OK;</code>
     * @param state state last calculated value
     * @return complete current result of the check operation, including the state if necessary (maybe some kind of state machine is needed)
     */
    public boolean checkOk(ErrorState state);
    
    /**
     * a short description, if necessary. 
     * See {@link #getExactReason()}. 
     * @return the check description
     */
    public String getCheckString();
    
    /**
     * A detailed explanation, why the check() had returned false. 
     * Null is allowed, if there is no detailed reason.
     * @return the reason or null
     */
    public String getExactReason();
    
    
    
}

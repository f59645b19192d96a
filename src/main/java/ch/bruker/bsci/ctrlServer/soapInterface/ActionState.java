/*
 * Holds the state of a sample changer action as an enum value plus a free-text statement, and
 * getLogInfo joins both into one log line.
 */
package ch.bruker.bsci.ctrlServer.soapInterface;

public class ActionState 
{
  public enum ActionStateTypes
  { 
    IDLE,
    ACTION_IN_PROGRESS,
    ACTION_NOT_CARRIED_OUT,
    ACTION_ABORTED,
    ACTION_FAILED        
  }
  public ActionStateTypes action;
  public String statement;
  
  public ActionState()
  {
  }

  public ActionState( ActionStateTypes action, String statement )
  {
    this.action = action;
    this.statement = statement;
  }
  
  public String getLogInfo()
  {
    StringBuilder logInfo = new StringBuilder();
    
    logInfo.append( "State = " );
    
    // Each constant maps to its spaced-out form: ACTION_FAILED with statement "timeout" gives
    // "State = ACTION FAILED, timeout".
    switch( action )
    {
      case IDLE:
        logInfo.append( "IDLE" );
        break;
      case ACTION_IN_PROGRESS:
        logInfo.append( "ACTION IN PROGRESS" );
        break;
      case ACTION_NOT_CARRIED_OUT:
        logInfo.append( "ACTION NOT CARRIED OUT" );
        break;
      case ACTION_ABORTED:
        logInfo.append( "ACTION ABORTED" );
        break;
      case ACTION_FAILED:
        logInfo.append( "ACTION FAILED" );
        break;
    }
        
    logInfo.append( ", " );
    logInfo.append( statement );
    
    return logInfo.toString(); 
  } 
}

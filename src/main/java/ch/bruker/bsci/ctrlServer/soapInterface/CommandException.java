/*
 * Reports a refused or failed sample changer command as a SOAP fault whose CommandFaultInfo bean
 * holds a reason code and a statement. Getters read through that bean. One constructor wraps an
 * existing bean, the other builds it from code and statement. toString appends a phrase chosen by
 * the code, covering command problems (not available, refused, bad arguments, failed, aborted) and
 * device states (busy, locked, error, not available).
 */
package ch.bruker.bsci.ctrlServer.soapInterface;

import javax.xml.ws.WebFault;

/**
 * The WebFault annotation together with getFaultInfo lets JAX-WS carry the CommandFaultInfo bean
 * as the fault detail.
 */
@WebFault(name = "CommandException", targetNamespace = "http://soapInterface.ctrlServer.bsci.bruker.ch/")
public class CommandException extends Exception 
{
  private static final long serialVersionUID = -7139288199233750332L;
  
  /**
   * Codes 0 to 9, kept in CommandFaultInfo.statementId; values 1 to 5 describe the command and
   * values 6 to 9 the device state.
   */
  public static final int unspecific = 0;
  public static final int commandNotAvailable = 1;
  public static final int commandRefused = 2;
  public static final int commandInvalidArguments = 3;
  public static final int commandFailedDueToError = 4;
  public static final int commandAborted = 5;
  public static final int deviceBusy = 6;
  public static final int deviceLocked = 7;
  public static final int deviceInErrorSatate = 8;
  public static final int deviceNotAvailable = 9;
  
  // class members
  private CommandFaultInfo faultInfo;
    
  /**
   * The message comes from statement while getStatement reads the bean, so with this constructor
   * the two can differ.
   */
  public CommandException( String statement, CommandFaultInfo faultInfo ) 
  {
      super( statement );
      this.faultInfo = faultInfo;
  }

  /**
   * The same statement goes into the exception message and the new bean.
   */
  public CommandException( int statementId, String statement ) 
  {
      super( statement );
      this.faultInfo = new CommandFaultInfo( statementId, statement );
  }

  public CommandFaultInfo getFaultInfo() 
  {
      return this.faultInfo;
  }

  public int getStatementId() 
  {
      return this.faultInfo.statementId;
  }

  public String getStatement() 
  {
      return this.faultInfo.statement;
  }

  @Override
  public String toString() 
  {
    // An empty statement is replaced inside the bean itself, so getStatement afterwards returns
    // the default text.
    if( faultInfo.statement.length() == 0 )
    {
      faultInfo.statement = "Command exception from sample changer";
    }
    
    // Example: code 6 with statement "Move" gives "Move, device is busy". Any code outside 1 to 9
    // gives the unspecific text.
    switch( faultInfo.statementId )
    {
      case   commandNotAvailable:
        return new String( faultInfo.statement + ", command not available" );

      case  commandRefused:
        return new String( faultInfo.statement + ", command could not be carried out" );

      case       commandInvalidArguments:
        return new String( faultInfo.statement + ", invalid command argument(s)" );

      case   commandFailedDueToError:
        return new String( faultInfo.statement + ", command failed due to severe error" );

      case        commandAborted:
        return new String( faultInfo.statement + ", command aborted" );

      case deviceBusy:
        return new String( faultInfo.statement + ", device is busy" );

      case        deviceLocked:
        return new String( faultInfo.statement + ", device is locked" );

      case    deviceInErrorSatate:
        return new String( faultInfo.statement + ", device is in error state" );

      case  deviceNotAvailable:
        return new String( faultInfo.statement + ", device is not available / ready" );

      case    unspecific:
      default:
        return new String( faultInfo.statement + ", unspecific Exception" );
    }    
  }
} // class CommandException

/*
 * Fault-detail bean for CommandException: a reason code and a statement, in public fields with an
 * empty constructor for SOAP binding.
 */
package ch.bruker.bsci.ctrlServer.soapInterface;

public class CommandFaultInfo 
{
  public int statementId;
  public String statement;
  
  public CommandFaultInfo()
  {
    
  }
  
  public CommandFaultInfo( int statementId, String statement )
  {
    this.statementId = statementId;
    this.statement = statement;
  }
    
}

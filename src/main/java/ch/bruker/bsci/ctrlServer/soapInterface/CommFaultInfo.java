/*
 * Fault-detail bean for CommException, holding reason code, statement, IP address and port; its
 * public fields and empty constructor let the fault be rebuilt from a SOAP reply.
 */
package ch.bruker.bsci.ctrlServer.soapInterface;

public class CommFaultInfo 
{
  public int statementId;
  public String statement;
  public String ipAddress;
  public int portNumber;
  
  public CommFaultInfo()
  {
    
  }
  
  public CommFaultInfo( int statementId, String statement, String ipAddress, int portNumber )
  {
    this.statementId = statementId;
    this.statement = statement;
    this.ipAddress = ipAddress;
    this.portNumber = portNumber;
  }
    
}

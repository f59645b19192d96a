/*
 * Fault-detail bean for ParameterAccessException: reason code, statement and parameter id, held in
 * public fields with an empty constructor for SOAP binding.
 */
package ch.bruker.bsci.ctrlServer.soapInterface;

public class ParameterAccessFaultInfo 
{
  public int statementId;
  public String statement;
  public String parameterId;
 
  public ParameterAccessFaultInfo()
  {
    
  }
      
  public ParameterAccessFaultInfo( int statementId, String statement, String parameterId )
  {
    this.statementId = statementId;
    this.statement = statement; 
    this.parameterId = parameterId;
  }
    
}

/*
 * Reports a failed parameter read or write as a SOAP fault. The ParameterAccessFaultInfo bean
 * carries a reason code, a statement and the parameter id, and the getters read through to it.
 * Besides the bean there is a public parameterId field, which only the three-value constructor
 * fills. toString builds a sentence naming the parameter and the reason.
 */
package ch.bruker.bsci.ctrlServer.soapInterface;

import javax.xml.ws.WebFault;

/**
 * The WebFault annotation together with getFaultInfo lets JAX-WS carry ParameterAccessFaultInfo as
 * the fault detail.
 */
@WebFault(name = "ParameterAccessException", targetNamespace = "http://soapInterface.ctrlServer.bsci.bruker.ch/")
public class ParameterAccessException extends Exception 
{
  private static final long serialVersionUID = -892036602298363385L;
  
  /**
   * Reason codes 0 to 6; static and dynamic range faults are told apart by separate codes, 5 and
   * 6.
   */
  public static final int unspecific = 0;
  public static final int parameterDoesNotExist = 1;
  public static final int parameterIsProtected = 2;
  public static final int parameterIsReadOnly = 3;
  public static final int parameterTypeMismatch = 4;
  public static final int parameterIsOutOfStaticRange = 5;
  public static final int parameterIsOutOfDynamicRange = 6;
      
  /**
   * Set only by the three-value constructor; getParameterId reads the bean, not this field.
   */
  public String parameterId;
  public ParameterAccessFaultInfo faultInfo;
  
  /**
   * Leaves faultInfo null, so it must be assigned before any getter or toString is used.
   */
  public ParameterAccessException()              
  {
  }
  
  /**
   * Does not fill the parameterId field; the id is available only through the bean.
   */
  public ParameterAccessException( String statement, ParameterAccessFaultInfo faultInfo )  
  {
      super( statement );
      this.faultInfo = faultInfo;
  }

  public ParameterAccessException( int statementId, String statement, String parameterId )  
  {
      super( statement );
      this.parameterId = parameterId;
      this.faultInfo = new ParameterAccessFaultInfo( statementId, statement, parameterId );
  }

  public ParameterAccessFaultInfo getFaultInfo() 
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

  public String getParameterId() 
  {
      return this.faultInfo.parameterId;
  }
  
  @Override
  public String toString()
  {
    // An empty statement is replaced in the bean itself, so getStatement later returns this
    // default.
    if( faultInfo.statement.length() == 0 )
    {
      faultInfo.statement = "Parameter access problem with sample changer";
    }
    
    // Example: code 3, statement "Write" and id "speed" give "Write, parameter speed is read
    // only"; unknown codes take the default branch.
    switch( faultInfo.statementId )
    {
      case parameterDoesNotExist:
        return new String( faultInfo.statement + ", parameter " + faultInfo.parameterId + " does not exist" );
      
      case parameterIsProtected:
        return new String( faultInfo.statement + ", parameter " + faultInfo.parameterId + " is protected" );
        
      case parameterIsReadOnly:
        return new String( faultInfo.statement + ", parameter " + faultInfo.parameterId + " is read only" );
        
      case parameterTypeMismatch:
        return new String( faultInfo.statement + ", value for parameter " + faultInfo.parameterId + " is not of expected type" );
        
      case parameterIsOutOfStaticRange:
        return new String( faultInfo.statement + ", value for parameter " + faultInfo.parameterId + " is out of static range" );

      case parameterIsOutOfDynamicRange:
        return new String( faultInfo.statement + ", value for parameter " + faultInfo.parameterId + " is out of dynamic range" );
                              
      case unspecific:
      default:
        return new String( faultInfo.statement + ", unspcific problem accessing parameter " + faultInfo.parameterId );        
    }
  }
}

/*
 * Reports a communication problem with the sample changer as a SOAP fault. The CommFaultInfo bean
 * holds a reason code, a statement, and the IP address and port involved. Every getter reads
 * straight through to that bean. One constructor wraps an existing bean, the other builds one from
 * the four values, and toString turns the code into a readable sentence ending in address:port.
 */
package ch.bruker.bsci.ctrlServer.soapInterface;

import javax.xml.ws.WebFault;

/**
 * JAX-WS pairs the WebFault annotation with getFaultInfo to map this exception onto a fault whose
 * detail element is the CommFaultInfo bean.
 */
@WebFault(name = "CommException", targetNamespace = "http://soapInterface.ctrlServer.bsci.bruker.ch/")
public class CommException extends Exception{

  private static final long serialVersionUID = -8829814598660323392L;
  
  /**
   * Reason codes stored in CommFaultInfo.statementId; toString handles any code outside this set
   * the same way as unspecific.
   */
  public static final int unspecific = 0;
  public static final int noDeviceFound = 1;
  public static final int unknownSampleChanger = 2;
  public static final int noConnectionEstablished = 3;
  public static final int connectionAttemptFailed = 4;
  public static final int sampleChangerConnectionLost = 5;
        
  private CommFaultInfo faultInfo;
  
  /**
   * The exception message comes from statement while getStatement reads the bean, so with this
   * constructor the two can differ.
   */
  public CommException( String statement, CommFaultInfo faultInfo )  
  {
      super( statement );
      this.faultInfo = faultInfo;
  }

  /**
   * Copies statement into both the exception message and the new bean, so message and getStatement
   * agree.
   */
  public CommException( int statementId, String statement, String ipAddress, int portNumber )  
  {
      super( statement );
      this.faultInfo = new CommFaultInfo( statementId, statement, ipAddress, portNumber );
  }

  public CommFaultInfo getFaultInfo() 
  {
      return this.faultInfo;
  }
  
  /**
   * Like all the getters, this dereferences faultInfo, which both constructors set.
   */
  public int getStatementId() 
  {
      return this.faultInfo.statementId;
  }

  public String getStatement() 
  {
      return this.faultInfo.statement;
  }
  
  public String getIpAddress()
  {
    return this.faultInfo.ipAddress;
  }
  
  public int getPortNumber()
  {
    return this.faultInfo.portNumber;
  }
  
  @Override
  public String toString()
  {
    // An empty statement is overwritten in the bean itself, so later getStatement calls return the
    // default text as well.
    if( faultInfo.statement.length() == 0 )
    {
      faultInfo.statement = "Communication problem with sample changer";
    }
    
    // Example: code 3 with statement "Link down", address "host" and port 4000 gives "Link down,
    // no connection established with host:4000".
    switch( faultInfo.statementId )
    {
      case noDeviceFound:
        return new String( faultInfo.statement + ", no device found at " + faultInfo.ipAddress + ":" + faultInfo.portNumber );
        
      case unknownSampleChanger:
        return new String( faultInfo.statement + ", unknown sample changer at " + faultInfo.ipAddress + ":" + faultInfo.portNumber );
          
      case noConnectionEstablished:
        return new String( faultInfo.statement + ", no connection established with " + faultInfo.ipAddress + ":" + faultInfo.portNumber );
                
      case connectionAttemptFailed:
        return new String( faultInfo.statement + ", failed connection attempt with " + faultInfo.ipAddress + ":" + faultInfo.portNumber );
                
      case sampleChangerConnectionLost:
        return new String( faultInfo.statement + ", connection lost with " + faultInfo.ipAddress + ":" + faultInfo.portNumber );
              
      case unspecific:
      default:
        return new String( faultInfo.statement + ", unspecific problem while trying to communicate with " + faultInfo.ipAddress + ":" + faultInfo.portNumber );
    } 
      
  }
}

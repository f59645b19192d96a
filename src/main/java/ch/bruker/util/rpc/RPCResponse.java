package ch.bruker.util.rpc;

import java.io.Serializable;

/**
 * Defines a Remote Procedure Call (RPC) response that is sent from RPCServer to RPCClient.
 * 
 * <p>
 * This class describes parameters that are returned from the RPCServer to the RPCClient, 
 * having the return information after a RPCRequest was executed.
 * It is used in combination with the classes RPCClient, RPCServer and the interface classes,
 * allowing to call predefined methods on a server.
 * </p>
 *
 */
public class RPCResponse implements Serializable {
  private static final long serialVersionUID = -1278814189943151305L;
  public long               requestID;
  public Object             returnValue;
  public boolean            isException;

  @Override
  public String toString() {
    StringBuffer string = new StringBuffer(200);
    string.append(requestID);
    string.append(':');
    if (isException) {
      string.append("throw:");
    }
    string.append(returnValue == null ? "null" : returnValue.toString());
    return string.toString();
  }
}

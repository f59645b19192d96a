package ch.bruker.util.rpc;

import java.io.Serializable;

/**
 * Defines a Remote Procedure Call (RPC) request that is sent from RPCClient to RPCServer.
 * 
 * <p>
 * This class describes parameters to be sent from RPCClient to RPCServer in order to receive
 * a RPCResponse back from the RPCServer, having the return information. It is used in combination
 * with the classes RPCClient, RPCServer and the interface classes,
 * allowing to call predefined methods on a server.
 * </p>
 *
 */
public class RPCRequest implements Serializable {
  private static final long serialVersionUID = -8676902231185313269L;
  public long               requestID;
  public String             className;
  public String             methodName;
  public Object[]           argumentList;

  @Override
  public String toString() {
    StringBuffer string = new StringBuffer(200);

    string.append(requestID);
    string.append(':');
    string.append(className);
    string.append('.');
    string.append(methodName);
    string.append('(');
    boolean isFirst = true;
    for (Object object : argumentList) {
      if (isFirst == false) {
        string.append(", ");
      }
      isFirst = false;
      string.append(object == null ? "null" : object.toString());
    }
    string.append(')');

    return string.toString();
  }

  public String getMethodSignatureString() {
    StringBuffer string = new StringBuffer(200);

    string.append(className);
    string.append('.');
    string.append(methodName);
    string.append('(');
    boolean isFirst = true;
    for (Object object : argumentList) {
      if (isFirst == false) {
        string.append(", ");
      }
      isFirst = false;
      string.append(object == null ? "null" : object.getClass().getCanonicalName());
    }
    string.append(')');

    return string.toString();
  }
}

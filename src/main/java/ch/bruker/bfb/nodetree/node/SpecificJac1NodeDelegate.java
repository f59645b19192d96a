/*
 * Implements the JAC1 node interface by forwarding each call through
 * rpcClient.callSafeRemoteMethod, identified by this class's name. Event handlers are passed along
 * as arguments, and any returned object is cast to the declared type.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.hubjac1.AbLevelSensorInfo;
import ch.bruker.bfb.nodetree.node.hubjac1.DcoDiagnostics;

public final class SpecificJac1NodeDelegate extends SpecificBfbSensorNodeDelegate
  implements SpecificJac1NodeIfc {
  private static final long serialVersionUID = 3607695439511912782L;

  public SpecificJac1NodeDelegate() {
    // The class name is passed to the superclass, and className is sent with every remote call.
    super(SpecificJac1NodeDelegate.class.getName());
  }

  @Override
  public void startAutomaticMessages() {
    rpcClient.callSafeRemoteMethod(className);
  }

  @Override
  public void stopAutomaticMessages() {
    rpcClient.callSafeRemoteMethod(className);
  }

  @Override
  public AbstractNodeDelegate getJac1NodeDelegate() {
    // A null result casts to null; a result of another type throws ClassCastException.
    return (AbstractNodeDelegate)rpcClient.callSafeRemoteMethod(className);
  }

  @Override
  public DcoDiagnostics getDcoDiagnostics() {
    return (DcoDiagnostics)rpcClient.callSafeRemoteMethod(className);
  }
  
  @Override
  public AbLevelSensorInfo getAbLevelSensorInfo() {
    return (AbLevelSensorInfo)rpcClient.callSafeRemoteMethod(className);
  }

  @Override
  public void registerAbMessageEventHandler(BfbMessageEventHandlerIfc eventHandler) {
    // The handler is sent as the call's argument.
    rpcClient.callSafeRemoteMethod(className, eventHandler);
  }

  @Override
  public void unregisterAbMessageEventHandler(BfbMessageEventHandlerIfc eventHandler) {
    rpcClient.callSafeRemoteMethod(className, eventHandler);
  }


}

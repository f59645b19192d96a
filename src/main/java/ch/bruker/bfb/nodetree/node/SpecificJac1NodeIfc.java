/*
 * Declares the JAC1 node operations shared by SpecificJac1Node, which talks to the node directly,
 * and SpecificJac1NodeDelegate, which forwards them over RPC.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.hubjac1.AbLevelSensorInfo;
import ch.bruker.bfb.nodetree.node.hubjac1.DcoDiagnostics;

public interface SpecificJac1NodeIfc extends SpecificBfbSensorNodeIfc {
  void startAutomaticMessages();
  void stopAutomaticMessages();

  /**
   * Returns the delegate that forwards these same operations.
   */
  AbstractNodeDelegate getJac1NodeDelegate();

  DcoDiagnostics getDcoDiagnostics();
  
  AbLevelSensorInfo getAbLevelSensorInfo();
  void registerAbMessageEventHandler(BfbMessageEventHandlerIfc eventHandler);
  void unregisterAbMessageEventHandler(BfbMessageEventHandlerIfc eventHandler);
}

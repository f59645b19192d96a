/*
 * Turns each incoming message into an AbLevelSensorInfo and passes it to the listener supplied at
 * construction.
 */
package ch.bruker.bfb.nodetree.node.hubjac1;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;

public class Jac1AbMessageEventHandler implements BfbMessageEventHandlerIfc {

  private Jac1AbMessageEventHandlerIfc eventHandler;

  public Jac1AbMessageEventHandler(Jac1AbMessageEventHandlerIfc eventHandler) {
    this.eventHandler = eventHandler;
  }

  @Override
  public void handleMessageReceivedEvent(BfbMessageData messageData) {
  
    // The message needs at least eight entries, or decoding throws before the listener runs.
    this.eventHandler.jac1AbMessageReceived(new AbLevelSensorInfo(messageData.getMessage()));

  }
}

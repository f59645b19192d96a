/*
 * Passes each received message as is to rpcServer, inherited from AbstractEventHandlerDelegate,
 * without decoding it here.
 */
package ch.bruker.bfb.nodetree.node.hubjac1;

import ch.bruker.bfb.AbstractEventHandlerDelegate;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;

public class Jac1AbMessageEventHandlerDelegate
extends AbstractEventHandlerDelegate
implements BfbMessageEventHandlerIfc {

  private static final long serialVersionUID = -2258583584294484742L;


  @Override
  public void handleMessageReceivedEvent(BfbMessageData messageData) {
    rpcServer.sendEvent(messageData);
  }
}

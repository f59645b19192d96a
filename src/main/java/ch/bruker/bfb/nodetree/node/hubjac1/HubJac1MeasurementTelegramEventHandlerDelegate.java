/*
 * Sends each received message unparsed through rpcServer, which comes from
 * AbstractEventHandlerDelegate. Decoding is left to whoever receives the event.
 */
package ch.bruker.bfb.nodetree.node.hubjac1;

import ch.bruker.bfb.AbstractEventHandlerDelegate;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;

public class HubJac1MeasurementTelegramEventHandlerDelegate
    extends AbstractEventHandlerDelegate
    implements BfbMessageEventHandlerIfc {

  private static final long serialVersionUID = 5075053479850373401L;

  
  @Override
  public void handleMessageReceivedEvent(BfbMessageData messageData) {
    rpcServer.sendEvent(messageData);
  }
}

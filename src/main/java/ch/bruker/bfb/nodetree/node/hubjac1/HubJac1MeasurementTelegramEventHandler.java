/*
 * Parses each incoming raw message into a measurement telegram and hands it to the listener given
 * at construction.
 */
package ch.bruker.bfb.nodetree.node.hubjac1;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;

public class HubJac1MeasurementTelegramEventHandler implements BfbMessageEventHandlerIfc {

  private HubJac1MeasurementTelegramEventHandlerIfc eventHandler;

  public HubJac1MeasurementTelegramEventHandler(HubJac1MeasurementTelegramEventHandlerIfc eventHandler) {
    this.eventHandler = eventHandler;
  }

  @Override
  public void handleMessageReceivedEvent(BfbMessageData messageData) {
	  // The message must hold at least three entries, or building the telegram throws before the
	  // listener is called.
	  HubJac1MeasurementTelegram telegram = new HubJac1MeasurementTelegram(messageData);
	  this.eventHandler.hubJac1MeasurementTelegramReceived(telegram);
  }
}

/*
 * Parses id 8 messages with the sensor parser and passes the result to the callback given at
 * construction; any other id is only logged and dropped.
 */
package ch.bruker.bfb.nodetree.node.bfbsensor;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.util.BUtil;

public class BfbSensorMessageEventHandler implements BfbMessageEventHandlerIfc
{
	private BfbSensorMessageParser parser = new BfbSensorMessageParser();
	private BfbSensorMessageEventHandlerIfc eventHandler;
	
	public BfbSensorMessageEventHandler(BfbSensorMessageEventHandlerIfc eventHandler)
	{
		super();
		this.eventHandler = eventHandler;
	}

	@Override
	public void handleMessageReceivedEvent(BfbMessageData messageData) 
	{
		 // id 8: measurement telegram
		 if(messageData.getId() == 8)
		 {
			 // The parser returns null when parsing throws, and that null goes to the callback
			 // unchanged.
			 BfbSensorMessage telegram = parser.parseMeasurementTelegram(messageData.getByteMessage());
			 
			 eventHandler.measurementTelegramReceived(telegram);
		 } 
		 else 
		 {
			 BUtil.println("BfbSensorMessageEventHandler.handleMessageReceivedEvent: unknown event id: "+ messageData.getId());
		 }
	}

}

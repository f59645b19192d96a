/*
 * Dispatches bus messages for one compressor. Id 8 is parsed into a sensor telegram and id 135 is
 * passed on as its raw int message. Both callbacks carry the compressor number set at
 * construction, and any other id is only logged.
 */
package ch.bruker.bfb.nodetree.node.cmucca2;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.nodetree.node.bfbsensor.BfbSensorMessage;
import ch.bruker.bfb.nodetree.node.bfbsensor.BfbSensorMessageParser;
import ch.bruker.util.BUtil;

public class CmuCca2MessageEventHandler implements BfbMessageEventHandlerIfc
{
	private BfbSensorMessageParser parser = new BfbSensorMessageParser();
	private CmuCca2EventHandlerIfc eventHandler;
	/**
	 * Set once in the constructor and sent with every callback this instance makes.
	 */
	int compressorNumber;
	
	public CmuCca2MessageEventHandler(CmuCca2EventHandlerIfc eventHandler, int compressor)
	{
		super();
		this.eventHandler = eventHandler;
		compressorNumber = compressor;
	}

	@Override
	public void handleMessageReceivedEvent(BfbMessageData messageData) 
	{
		 // id 8: measurement telegram, id 135: RS232 message
		 if(messageData.getId() == 8)
		 {
			 // A failed parse yields null, which is forwarded as is.
			 BfbSensorMessage telegram = parser.parseMeasurementTelegram(messageData.getByteMessage());
			 
			 eventHandler.cmuCca2MessageTelegramReceived(telegram, compressorNumber);
		 }
		 else if(messageData.getId() == 135)
		 {
			 eventHandler.cmuCca2Rs232MessageReceived(messageData.getMessage(), compressorNumber);
		 }
		 else 
		 {
			 BUtil.println("BfbSensorMessageEventHandler.handleMessageReceivedEvent: unknown event id: "+ messageData.getId());
		 }
	}
}

/*
 * Parses id 8 messages into a CmuIoInputState and passes it to the callback supplied at
 * construction; any other id is logged and dropped.
 */
package ch.bruker.bfb.nodetree.node.cmuio;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.util.BUtil;

public class CmuIoInputStateEventHandler implements BfbMessageEventHandlerIfc
{
	private CmuIoMessageParser parser = new CmuIoMessageParser();
	private CmuIoInputStateEventHandlerIfc eventHandler;
	
	public CmuIoInputStateEventHandler(CmuIoInputStateEventHandlerIfc eventHandler)
	{
		super();
		this.eventHandler = eventHandler;
	}

	@Override
	public void handleMessageReceivedEvent(BfbMessageData messageData) 
	{
		 // id 8: input state message
		 if(messageData.getId() == 8)
		 {
			 // This is null when parsing failed, and the callback receives it unchanged.
			 CmuIoInputState state = parser.parseInputState(messageData.getByteMessage());
			 
			 eventHandler.cmuIoInputStateReceived(state);
		 } else
		 {
			 BUtil.println("CmuIoInputStateEventHandler.handleMessageReceivedEvent: unknown event id: "+ messageData.getId());
		 }
	}

}

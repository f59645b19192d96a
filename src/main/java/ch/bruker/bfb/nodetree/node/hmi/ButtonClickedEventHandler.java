/*
 * Reports a button click by passing the first message element to the listener as the button id.
 */
package ch.bruker.bfb.nodetree.node.hmi;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;

public class ButtonClickedEventHandler implements BfbMessageEventHandlerIfc
{
	private ButtonClickedEventHandlerIfc eventHandler = null;
	
	public ButtonClickedEventHandler(ButtonClickedEventHandlerIfc eventHandler)
	{
		this.eventHandler = eventHandler;
	}
	
	@Override
	public void handleMessageReceivedEvent(BfbMessageData messageData)
	{
		// An empty message would throw ArrayIndexOutOfBoundsException before the listener is
		// called.
		int id = messageData.getMessage()[0];
		eventHandler.buttonClicked(id);
	}
}

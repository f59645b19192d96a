/*
 * Reports a button press by passing the first message element to the listener as the button id.
 */
package ch.bruker.bfb.nodetree.node.hmi;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;

public class ButtonPressedEventHandler implements BfbMessageEventHandlerIfc
{
	private ButtonPressedEventHandlerIfc eventHandler;

	public ButtonPressedEventHandler(ButtonPressedEventHandlerIfc eventHandler)
	{
		this.eventHandler = eventHandler;
	}

	@Override
	public void handleMessageReceivedEvent(BfbMessageData messageData)
	{
		// An empty message would throw ArrayIndexOutOfBoundsException before the listener is
		// called.
		int id = messageData.getMessage()[0];
		this.eventHandler.buttonPressed(id);
	}
}

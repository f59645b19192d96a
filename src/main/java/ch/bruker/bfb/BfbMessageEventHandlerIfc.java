package ch.bruker.bfb;

import ch.bruker.bfb.message.BfbMessageData;

/**
 * Implemented by code that registers for the data of received BFB messages.
 */
public interface BfbMessageEventHandlerIfc {
	/**
	 * Is called whenever a message was received and an according event handler
	 * was registered.
	 * @param messageData
	 */
	public void handleMessageReceivedEvent(BfbMessageData messageData);
}

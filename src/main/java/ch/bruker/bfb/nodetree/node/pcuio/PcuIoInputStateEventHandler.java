/*
 * Routes received messages by id: input-state messages are parsed into a PcuIoInputState, TP
 * answers are wrapped in a TpCommand, and both go to the PcuIoInputStateEventHandlerIfc given to
 * the constructor.
 */
package ch.bruker.bfb.nodetree.node.pcuio;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.util.BUtil;

public class PcuIoInputStateEventHandler implements BfbMessageEventHandlerIfc {
	
	/**
	 * One parser per handler instance, reused for every input-state message.
	 */
	private PcuIoMessageParser parser = new PcuIoMessageParser();
	private PcuIoInputStateEventHandlerIfc eventHandler;

	public PcuIoInputStateEventHandler(PcuIoInputStateEventHandlerIfc eventHandler) {
		this.eventHandler = eventHandler;
	}

	public void handleMessageReceivedEvent(BfbMessageData messageData) {
		// 6: input state message, 152: TP command answer
		if (messageData.getId() == 6) {
			PcuIoInputState state = parser.parseInputState(messageData.getByteMessage());
			eventHandler.pcuIoInputStateReceived(state);
		} else if (messageData.getId() == 152) {
			eventHandler.pcuIoTpAnswerReceived(new TpCommand(messageData.getMessage()));
		} else {
			// Any other id is only logged and dropped, and nothing reaches the callback.
			BUtil.println("PcuIoInputStateEventHandler.handleMessageReceivedEvent: unknown event id: "+messageData.getId());
		}
	}
}

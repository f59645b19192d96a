/*
 * Forwards every received message unchanged to the inherited rpcServer's sendEvent, without
 * looking at its id.
 */
package ch.bruker.bfb.nodetree.node.pcuio;

import ch.bruker.bfb.AbstractEventHandlerDelegate;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;

public class PcuIoInputStateEventHandlerDelegate extends AbstractEventHandlerDelegate implements BfbMessageEventHandlerIfc {

	private static final long serialVersionUID = 3071406481288777750L;

	public void handleMessageReceivedEvent(BfbMessageData messageData) {
		rpcServer.sendEvent(messageData);
	}
}

/*
 * Forwards each button-clicked message unparsed to the rpcServer inherited from
 * AbstractEventHandlerDelegate, so decoding happens on the receiving side.
 */
package ch.bruker.bfb.nodetree.node.hmi;

import ch.bruker.bfb.AbstractEventHandlerDelegate;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;

public class ButtonClickedEventHandlerDelegate extends AbstractEventHandlerDelegate implements
		BfbMessageEventHandlerIfc
{
	private static final long serialVersionUID = -4121914277111616198L;

	@Override
	public void handleMessageReceivedEvent(BfbMessageData messageData)
	{
		this.rpcServer.sendEvent(messageData);
	}
}

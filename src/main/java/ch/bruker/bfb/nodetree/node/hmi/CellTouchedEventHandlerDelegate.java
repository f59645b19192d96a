/*
 * Forwards each cell-touched message unparsed to the rpcServer inherited from
 * AbstractEventHandlerDelegate, so decoding happens on the receiving side.
 */
package ch.bruker.bfb.nodetree.node.hmi;

import ch.bruker.bfb.AbstractEventHandlerDelegate;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;

public class CellTouchedEventHandlerDelegate extends AbstractEventHandlerDelegate implements
		BfbMessageEventHandlerIfc
{
	private static final long serialVersionUID = -9136362946054378894L;

	@Override
	public void handleMessageReceivedEvent(BfbMessageData messageData)
	{
		this.rpcServer.sendEvent(messageData);
	}
}

/*
 * Forwards every received bus message, unparsed, to the RPC server inherited from the abstract
 * delegate base.
 */
package ch.bruker.bfb.nodetree.node.cmuio;

import ch.bruker.bfb.AbstractEventHandlerDelegate;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;

public class CmuIoInputStateEventHandlerDelegate extends AbstractEventHandlerDelegate implements BfbMessageEventHandlerIfc 
{
	private static final long serialVersionUID = 5269740753423486110L;
	
	@Override
	public void handleMessageReceivedEvent(BfbMessageData messageData) 
	{
		rpcServer.sendEvent(messageData);
	}

}

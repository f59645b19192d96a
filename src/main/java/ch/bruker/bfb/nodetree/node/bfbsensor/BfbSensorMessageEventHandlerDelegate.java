/*
 * Forwards every received bus message, unparsed, to the RPC server inherited from the abstract
 * delegate base.
 */
package ch.bruker.bfb.nodetree.node.bfbsensor;

import ch.bruker.bfb.AbstractEventHandlerDelegate;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;

public class BfbSensorMessageEventHandlerDelegate  extends AbstractEventHandlerDelegate implements BfbMessageEventHandlerIfc 
{
	private static final long serialVersionUID = 5030855874312005692L;
	
	@Override
	public void handleMessageReceivedEvent(BfbMessageData messageData) 
	{
		rpcServer.sendEvent(messageData);
	}

}

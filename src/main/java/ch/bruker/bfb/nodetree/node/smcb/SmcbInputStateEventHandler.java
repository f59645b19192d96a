/*
 * Dispatches received bus messages by id to the SmcbInputStateEventHandlerIfc given at
 * construction. Id 0x91 is decoded by this handler's own SmcbMessageParser into an
 * SmcbDigitalSignalState, and id 0xa3 is wrapped in an SmcbTunnelResponse.
 */
package ch.bruker.bfb.nodetree.node.smcb;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.util.BUtil;

public class SmcbInputStateEventHandler implements BfbMessageEventHandlerIfc {
	
	private SmcbMessageParser parser = new SmcbMessageParser(); 
	private SmcbInputStateEventHandlerIfc eventHandler;
	
	public SmcbInputStateEventHandler(SmcbInputStateEventHandlerIfc eventHandler)
	{
		this.eventHandler = eventHandler;
	}
		
	public void handleMessageReceivedEvent(BfbMessageData messageData) {
		if ( messageData.getId() == 0x91 ) 
		{
			SmcbDigitalSignalState dss = parser.parseDigialSignalState(messageData.getByteMessage());
			eventHandler.smcbDigitalSignalStateReceived(dss);
		} 
		else if ( messageData.getId() == 0xa3 )
		{
			eventHandler.smcbTunnelMsgReceived(new SmcbTunnelResponse(messageData.getByteMessage()));
		}
		else 
		{
			// Any other id is only logged through BUtil.println and dropped without a callback.
			BUtil.println("SmcbInputStateEventHandler.handleMessageReceivedEvent: unknown event id: " + messageData.getId());
		} 				
		
	}
}

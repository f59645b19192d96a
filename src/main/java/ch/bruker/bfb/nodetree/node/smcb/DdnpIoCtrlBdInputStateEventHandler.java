/*
 * Dispatches messages received from the bus by their id. A 0x91 payload is decoded by this
 * handler's own SmcbMessageParser into an SmcbDigitalSignalState, and a 0xa3 payload is wrapped in
 * an SmcbTunnelResponse. Each result goes to the single callback given at construction.
 */
package ch.bruker.bfb.nodetree.node.smcb;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.util.BUtil;

public class DdnpIoCtrlBdInputStateEventHandler implements BfbMessageEventHandlerIfc {
	
	private SmcbMessageParser parser = new SmcbMessageParser(); 
	private DdnpIoCtrlBdInputStateEventHandlerIfc eventHandler;
	
	public DdnpIoCtrlBdInputStateEventHandler(DdnpIoCtrlBdInputStateEventHandlerIfc eventHandler)
	{
		this.eventHandler = eventHandler;
	}
		
	public void handleMessageReceivedEvent(BfbMessageData messageData) {
		if ( messageData.getId() == 0x91 ) 
		{
			SmcbDigitalSignalState dss = parser.parseDigialSignalState(messageData.getByteMessage());
			eventHandler.ddnpIoCtrlBdDigitalSignalStateReceived(dss);
		} 
		else if ( messageData.getId() == 0xa3 )
		{
			eventHandler.ddnpIoCtrlBdTunnelMsgReceived(new SmcbTunnelResponse(messageData.getByteMessage()));
		}
		else 
		{
			// Any other id is only logged, and no callback runs.
			BUtil.println("DdnpIoCtrlBdInputStateEventHandler.handleMessageReceivedEvent: unknown event id: " + messageData.getId());
		} 				
		
	}
}

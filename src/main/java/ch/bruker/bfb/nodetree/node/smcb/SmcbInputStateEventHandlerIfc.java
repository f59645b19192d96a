/*
 * Callback receiving decoded digital signal states and tunnel responses from
 * SmcbInputStateEventHandler.
 */
package ch.bruker.bfb.nodetree.node.smcb;

public interface SmcbInputStateEventHandlerIfc {
	public void smcbDigitalSignalStateReceived(SmcbDigitalSignalState eventObject);
	public void smcbTunnelMsgReceived(SmcbTunnelResponse eventObject);			
}

/*
 * Callback receiving the decoded digital signal states and tunnel responses from
 * DdnpIoCtrlBdInputStateEventHandler.
 */
package ch.bruker.bfb.nodetree.node.smcb;

public interface DdnpIoCtrlBdInputStateEventHandlerIfc {


	public void ddnpIoCtrlBdDigitalSignalStateReceived(SmcbDigitalSignalState eventObject);
	public void ddnpIoCtrlBdTunnelMsgReceived(SmcbTunnelResponse eventObject);
			
}

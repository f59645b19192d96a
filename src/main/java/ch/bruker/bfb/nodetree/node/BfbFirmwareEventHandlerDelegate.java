/*
 * Receives firmware download state changes and sends the state, progress and error reason as one
 * event through the inherited RPC server.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.AbstractEventHandlerDelegate;

public class BfbFirmwareEventHandlerDelegate
extends AbstractEventHandlerDelegate
implements BfbFirmwareEventHandlerIfc {
    private static final long serialVersionUID = -6755944858410506170L;
	
	public BfbFirmwareEventHandlerDelegate(){
	}

	@Override
	public void firmwareStateChanged(DownloadState state, float progress,
			String errorReason) {
		rpcServer.sendEvent(state, progress, errorReason);
	}
	
}

/*
 * Wraps another firmware event handler and passes each download state change, with its progress
 * and error reason, straight on to it.
 */
package ch.bruker.bfb.nodetree.node;

public class BfbFirmwareEventHandler
implements BfbFirmwareEventHandlerIfc {
	
	private BfbFirmwareEventHandlerIfc eventHandler;
	
	public BfbFirmwareEventHandler(BfbFirmwareEventHandlerIfc eventHandler){
		this.eventHandler = eventHandler;
	}

	@Override
	public void firmwareStateChanged(DownloadState state, float progress,
			String errorReason) {
		eventHandler.firmwareStateChanged(state, progress, errorReason);
	}

}

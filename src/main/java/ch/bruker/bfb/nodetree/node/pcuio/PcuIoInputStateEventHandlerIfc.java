package ch.bruker.bfb.nodetree.node.pcuio;

public interface PcuIoInputStateEventHandlerIfc {

	public void pcuIoInputStateReceived(PcuIoInputState state);
	
	/**
	 * Called when a TP command answer has been received.
	 */
	public void pcuIoTpAnswerReceived(TpCommand tpAnswer);

}

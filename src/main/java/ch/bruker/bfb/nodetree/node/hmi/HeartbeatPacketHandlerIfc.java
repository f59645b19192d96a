package ch.bruker.bfb.nodetree.node.hmi;

public interface HeartbeatPacketHandlerIfc
{
	/**
	 * Called if a heart beat packet is received
	 */
	public void heartbeatReceived();
}

/*
 * Sends EPOS frames and tunnels EPOS output to the brake, returning booleans.
 */
package ch.bruker.bfb.nodetree.node.lmcb;

import ch.bruker.bfb.message.BfbMessageData;

public interface SendMaxonCommandsIfc {
	public boolean sendMaxonFrame(BfbMessageData eposFrame);
	public boolean tunnelEposOutputToBrake(boolean maxonOutput);
}

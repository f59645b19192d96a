/*
 * Signals each received heartbeat to the listener and ignores the message content entirely, so any
 * payload counts as a heartbeat.
 */
package ch.bruker.bfb.nodetree.node.hmi;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;

public class HeartbeatPacketHandler implements BfbMessageEventHandlerIfc
{
	private HeartbeatPacketHandlerIfc eventHandler;

	public HeartbeatPacketHandler(HeartbeatPacketHandlerIfc eventHandler)
	{
		this.eventHandler = eventHandler;
	}

	@Override
	public void handleMessageReceivedEvent(BfbMessageData messageData)
	{
		this.eventHandler.heartbeatReceived();
	}
}

/*
 * Turns received bus messages into helium level measurements and passes them, tagged with the plug
 * position given at construction, to a listener.
 */
package ch.bruker.bfb.nodetree.node.helm;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.nodetree.BfbTreePosition;
import ch.bruker.util.BUtil;

public class HeLmMeasurementEventHandler implements BfbMessageEventHandlerIfc
{
	private HeLmMessageParser parser = new HeLmMessageParser();
	private HeLmMeasurementEventHandlerIfc eventHandler;
	private BfbTreePosition bfbPlugPos;

	public HeLmMeasurementEventHandler(HeLmMeasurementEventHandlerIfc eventHandler, BfbTreePosition bfbPlugPos)
	{
		this.eventHandler = eventHandler;
		this.bfbPlugPos = bfbPlugPos;
	}

	@Override
	public void handleMessageReceivedEvent(BfbMessageData messageData)
	{
		// Id 19 is the only message handled here. Any other id is only logged, and the listener is
		// not called.
		if (messageData.getId() == 19)
		{
			// The parser never returns null, so a malformed payload still reaches the listener,
			// with NaN in the values it could not read.
			HeLmMeasurement meas = 
				parser.parseMeasurement(messageData.getByteMessage());
			eventHandler.heLmMeasurementReceived(meas, bfbPlugPos);
		}
		else
		{
			BUtil.println("SmcbInputStateEventHandler.handleMessageReceivedEvent: unknown event id: " + messageData.getId());
		}
	}
}

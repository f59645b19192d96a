/*
 * Callback through which received message data is passed to a listener.
 */
package ch.bruker.bfb;

import ch.bruker.bfb.message.BfbMessageData;

public interface BfbPackageReceiverListener {

	public void messageReceived(BfbMessageData messageData);
}

/*
 * Receives the int array payload of each message with id 0xA3.
 */
package ch.bruker.bfb.nodetree.node.lmcb;

public interface MaxonInputEventHandlerIfc {
	void maxonResponseReceived(int[] data);
}

/*
 * Callback for compressor-unit messages, each tagged with the compressor number fixed in the
 * dispatching handler.
 */
package ch.bruker.bfb.nodetree.node.cmucca2;

import ch.bruker.bfb.nodetree.node.bfbsensor.BfbSensorMessage;

public interface CmuCca2EventHandlerIfc 
{
	void cmuCca2MessageTelegramReceived(BfbSensorMessage telegram, int compressor);
	void cmuCca2Rs232MessageReceived(int[] array, int compressor);
}

/*
 * Callback for each parsed sensor telegram, which is null when parsing failed.
 */
package ch.bruker.bfb.nodetree.node.bfbsensor;

public interface BfbSensorMessageEventHandlerIfc 
{
	 void measurementTelegramReceived(BfbSensorMessage telegram);
}

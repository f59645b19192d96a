/*
 * Callback through which parsed helium level readings are delivered together with their bus
 * position.
 */
package ch.bruker.bfb.nodetree.node.helm;

import ch.bruker.bfb.nodetree.BfbTreePosition;

public interface HeLmMeasurementEventHandlerIfc 
{
	void heLmMeasurementReceived(HeLmMeasurement meas, BfbTreePosition bfbPlugPos);
}

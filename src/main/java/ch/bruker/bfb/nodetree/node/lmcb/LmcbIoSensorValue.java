/*
 * Sensor value whose raw int bits become a float, optionally scaled. A negative multiplier swaps
 * which infinity counts as open and which as shorted.
 */
package ch.bruker.bfb.nodetree.node.lmcb;

import ch.bruker.bfb.nodetree.node.io.AbstractSensorValue;

public class LmcbIoSensorValue extends AbstractSensorValue {
	private static final long serialVersionUID = -2083500785662523723L;

	public LmcbIoSensorValue(int sensorValue) {
		this.sensorValue = Float.intBitsToFloat(sensorValue);
	}
	
	public LmcbIoSensorValue(int sensorValue, float multiplier) {
		this.sensorValue = Float.intBitsToFloat(sensorValue)*multiplier;
	}
}

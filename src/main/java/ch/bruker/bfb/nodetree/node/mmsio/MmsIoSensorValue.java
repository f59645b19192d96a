/*
 * Builds a sensor value from a raw 32-bit word by reading its bits as an IEEE 754 float,
 * optionally scaled by a multiplier.
 */
package ch.bruker.bfb.nodetree.node.mmsio;

import ch.bruker.bfb.nodetree.node.io.AbstractSensorValue;

public class MmsIoSensorValue extends AbstractSensorValue {

	private static final long serialVersionUID = 5083393500312602160L;

	public MmsIoSensorValue(int sensorValue) {
		super();
		this.sensorValue = Float.intBitsToFloat(sensorValue);
	}
	public MmsIoSensorValue(int sensorValue, float multiplier) {
		super();
		// For example the bits 0x3F800000 read as 1.0f, so a multiplier of 1000 stores 1000.0.
		this.sensorValue = Float.intBitsToFloat(sensorValue) * multiplier;
	}
}

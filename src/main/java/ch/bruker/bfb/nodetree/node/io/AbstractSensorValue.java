/*
 * Wraps one float sensor reading decoded from raw int bits, and reads the infinities as fault
 * states: positive infinity means open and negative infinity means shorted.
 */
package ch.bruker.bfb.nodetree.node.io;

import java.io.Serializable;

public class AbstractSensorValue implements Serializable {

	private static final long serialVersionUID = -6664239973833570012L;
	protected float sensorValue;

	public AbstractSensorValue() {
		super();
		this.sensorValue = 0;
	}

	public AbstractSensorValue(int sensorValue) {
		// Reinterprets the bits as an IEEE 754 float, so 0x7F800000 gives positive infinity and
		// isOpen returns true.
		this.sensorValue = Float.intBitsToFloat(sensorValue);
	}

	public boolean isOpen() {
		if (this.sensorValue == Float.POSITIVE_INFINITY)
			return true;

		return false;
	}

	public boolean isShorted() {
		if (this.sensorValue == Float.NEGATIVE_INFINITY)
			return true;

		return false;
	}

	public float getValue() {
		return sensorValue;
	}

	@Override
	public String toString() {
		return Float.toString(sensorValue);
	}
}

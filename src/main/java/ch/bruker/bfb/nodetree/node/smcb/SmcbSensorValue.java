package ch.bruker.bfb.nodetree.node.smcb;

import ch.bruker.bfb.nodetree.node.io.AbstractSensorValue;

/**
 * SMCB analog value: the device sends the raw bits of a float.
 */
public class SmcbSensorValue extends AbstractSensorValue {
	private static final long serialVersionUID = 4519371925648077702L;

	public SmcbSensorValue(int sensorValue) {
		this.sensorValue = Float.intBitsToFloat(sensorValue);
	}
}

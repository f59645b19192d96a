/*
 * Turns a raw 32-bit sensor word into the inherited sensorValue by reading its bits as an IEEE 754
 * float, optionally scaled. One reserved bit pattern marks an open sensor and becomes positive
 * infinity.
 */
package ch.bruker.bfb.nodetree.node.cmuio;

import ch.bruker.bfb.nodetree.node.io.AbstractSensorValue;

public class CmuIoSensorValue extends AbstractSensorValue {

	private static final long serialVersionUID = 2722953206667061552L;

	
    private final static int IEEE_SENSOR_OPEN = 0x7F8DEAD2;


    public CmuIoSensorValue(int sensorValue) {
        if (sensorValue == IEEE_SENSOR_OPEN) {
        	this.sensorValue = Float.POSITIVE_INFINITY;
        } else {
        	this.sensorValue = Float.intBitsToFloat(sensorValue);
        }
    }

    
    public CmuIoSensorValue(int sensorValue, float multiplier) {
        if (sensorValue == IEEE_SENSOR_OPEN) {
        	this.sensorValue = Float.POSITIVE_INFINITY;
        } else {
        	// Scaled only for real readings; an open sensor stays positive infinity even with a
        	// zero or negative multiplier.
        	this.sensorValue = Float.intBitsToFloat(sensorValue) * multiplier;
        }
    }

}

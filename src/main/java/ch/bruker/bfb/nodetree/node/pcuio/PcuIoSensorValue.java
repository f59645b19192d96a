/*
 * Converts a raw 32-bit sensor word into the inherited float sensorValue. Two reserved codes map
 * to infinities, negative for a shorted sensor and positive for an open one. Any other word is
 * reinterpreted bit for bit as an IEEE float and can optionally be scaled.
 */
package ch.bruker.bfb.nodetree.node.pcuio;

import ch.bruker.bfb.nodetree.node.io.AbstractSensorValue;

public class PcuIoSensorValue extends AbstractSensorValue {
	private static final long serialVersionUID = -4476901828736454349L;
	
	private static final int IEEE_SENSOR_UNUSED = 0x7F8DEAD0;
	private static final int IEEE_SENSOR_SHORT = 0x7F8DEAD1;
	private static final int IEEE_SENSOR_OPEN = 0x7F8DEAD2;

	public PcuIoSensorValue(int sensorValue){
		if(sensorValue == IEEE_SENSOR_SHORT){
				this.sensorValue = Float.NEGATIVE_INFINITY;
		}else if(sensorValue == IEEE_SENSOR_OPEN){
				this.sensorValue = Float.POSITIVE_INFINITY;
		}else{  // interpret the raw bits as float
				this.sensorValue= Float.intBitsToFloat(sensorValue);
		}
	}
	
	
	/**
	 * The multiplier applies only to real readings, so a short or open stays an infinity instead
	 * of being scaled.
	 */
	public PcuIoSensorValue(int sensorValue, float multiplier){
		if(sensorValue == IEEE_SENSOR_SHORT){
				this.sensorValue = Float.NEGATIVE_INFINITY;
		}else if(sensorValue == IEEE_SENSOR_OPEN){
				this.sensorValue = Float.POSITIVE_INFINITY;
		}else{  // interpret the raw bits as float
				this.sensorValue = multiplier * (Float.intBitsToFloat(sensorValue));	
		}
	}
	
	/**
	 * Builds a value from the reserved unused code. The constructor has no case for that code, so
	 * the word goes through intBitsToFloat like a normal reading.
	 */
	public static PcuIoSensorValue unused(){
		return new PcuIoSensorValue(IEEE_SENSOR_UNUSED);
	}
	

}

package ch.bruker.bfb.nodetree.node.cu5io;

import ch.bruker.bfb.nodetree.node.io.AbstractSensorValue;

/**
 * Special implementation that does the conversion from integer to
 * a floating point number in the conversion.
 */
public class Cu5IoSensorValue extends AbstractSensorValue
{
	private static final long serialVersionUID = 2334888780908964128L;

	public Cu5IoSensorValue(int sensorValue)
	{
		// This is NOT a dummy piece of code!
		this.sensorValue = Float.intBitsToFloat(sensorValue);
	}

	public Cu5IoSensorValue(int sensorValue, float multiplier)
	{
		// This is NOT a dummy piece of code!
		this.sensorValue = Float.intBitsToFloat(sensorValue) * multiplier;
	}
}

package ch.bruker.bfb.nodetree.node.bfbsensor;

import ch.bruker.bfb.nodetree.node.io.AbstractSensorValue;

public class BfbSensorValue extends AbstractSensorValue
{
    private static final long serialVersionUID = -3994524844754721121L;

    private static final int IEEE_UNUSED = 0x7F8DEAD0;
    private static final int IEEE_PAUSE = 0x7F8DEAD1;
    private static final int IEEE_NO_SENSOR = 0x7F8DEAD2;
    private static final int IEEE_ADC_DEAD = 0x7F8DEAD3;

    private final int sensorValueRaw;
    
	/**
	 * Constructs a new <code>SensorValue</code>, without performing a conversion on the value.
	 *  
	 * @param sensorValue the sensor value
	 */
	public BfbSensorValue(int sensorValue)
    {
		sensorValueRaw = sensorValue;
		if(sensorValue == IEEE_NO_SENSOR)
		{
			this.sensorValue = Float.POSITIVE_INFINITY;
		}
		else
		{
			this.sensorValue = Float.intBitsToFloat(sensorValue);
		}
	}

	/**
	 * Constructs a new <code>SensorValue</code>, performing a conversion an the value by using the provided multiplier.  
	 * 
	 * @param sensorValue A sensor value.
	 * @param multiplier A multiplier to be applied to the provided sensor value.
	 */
	public BfbSensorValue(int sensorValue, float multiplier)
    {
		sensorValueRaw = sensorValue;
		if (sensorValue == IEEE_NO_SENSOR)
		{
			this.sensorValue = Float.POSITIVE_INFINITY;
		}
		else
		{
			this.sensorValue = Float.intBitsToFloat(sensorValue) * multiplier;
		}
	}
	
	public boolean isSensorUsed()
	{
		boolean useSensor = true;

		if(sensorValueRaw == IEEE_UNUSED)
			useSensor = false;
		
		return useSensor;
	}
}

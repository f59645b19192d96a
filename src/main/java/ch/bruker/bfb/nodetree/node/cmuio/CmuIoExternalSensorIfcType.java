/*
 * Codes for how an external sensor is connected, by current or by voltage, each with its integer
 * value.
 */
package ch.bruker.bfb.nodetree.node.cmuio;

public enum CmuIoExternalSensorIfcType
{
	EXT_SENS_20MA_100KPA(0),
	EXT_SENS_10V_100KPA(1),
	EXT_SENS_20MA_A(2),
	EXT_SENS_10V_V(3);
	
	private int value;

	private CmuIoExternalSensorIfcType(int value) 
	{
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}
	
	/**
	 * Maps only to the two non-kPa types: true gives EXT_SENS_10V_V (3), and false gives
	 * EXT_SENS_20MA_A (2).
	 */
	public static CmuIoExternalSensorIfcType getTypeFromBoolean(boolean ifcIsVoltage)
	{
		if(ifcIsVoltage)
			return EXT_SENS_10V_V;

		return EXT_SENS_20MA_A;
	}
}

/*
 * Holds the settings for a helium level measurement. These are the measurement type, an optional
 * train of pre-measurement pulses, the measurement current, and the timing and averaging that
 * follow. The fields are public and filled either by the default constructor, by the
 * superconducting-wire factory, or field by field by HeLmMessageParser.parseConfiguration.
 */
package ch.bruker.bfb.nodetree.node.helm;

public class HeLmConfiguration
{
	public enum MeasurementType
	{
		/**
		 * The int values 0 to 3 match the type byte that parseConfiguration maps back to these
		 * constants.
		 */
		SuperconductingWire(0),
		LVD_channel1(1),
		LVD_channel2(2),
		LVD_channel3(3);

		private int value;
		
		MeasurementType(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}
	
	public HeLmConfiguration()
	{
		// These defaults are what parseConfiguration returns for any field it could not read, with
		// SuperconductingWire as the type when the type byte is missing or unmapped.
		type = MeasurementType.SuperconductingWire;
		numberOfPreMeasurementPulses = 0;
		preMeasurementCurrentMA = 0;
		preMeasurementPulseOnTimeMs = 0;
		preMeasurementPulseOffTimeMs = 0;
		delayMeasurementPulse = 0;
		measurementCurrentMA = 0;
		measurementDelayTimeMs = 0;
		averagedNumberOfMeasurements = 0;
	}

	private HeLmConfiguration(
			MeasurementType type, int numberOfPreMeasurementPulses, int preMeasurementCurrentMA, 
			int preMeasurementPulseOnTimeMs, int preMeasurementPulseOffTimeMs, int delayMeasurementPulse, 
			int measurementCurrentMA, int measurementDelayTimeMs, int averagedNumberOfMeasurements)
	{
		this.type = type;
		this.numberOfPreMeasurementPulses = numberOfPreMeasurementPulses;
		this.preMeasurementCurrentMA = preMeasurementCurrentMA;
		this.preMeasurementPulseOnTimeMs = preMeasurementPulseOnTimeMs;
		this.preMeasurementPulseOffTimeMs = preMeasurementPulseOffTimeMs;
		this.delayMeasurementPulse = delayMeasurementPulse;
		this.measurementCurrentMA = measurementCurrentMA;
		this.measurementDelayTimeMs = measurementDelayTimeMs;
		this.averagedNumberOfMeasurements = averagedNumberOfMeasurements;
	}	
	
	/**
	 * Fixes everything except the three currents and times passed in. There is one pre-pulse, 1 ms
	 * off time, a pulse delay of 1, a 10 ms measurement delay and 10 averaged readings. For
	 * example, (200, 500, 100) gives one 200 mA pulse lasting 500 ms, then a 100 mA measurement.
	 */
	public static HeLmConfiguration getSuperConductingWireConfig(int thawCurrentMA, int thawTimeMs, int measCurrentMA)
	{
		return 
			new HeLmConfiguration(
					MeasurementType.SuperconductingWire, 
					1,
					thawCurrentMA, 
					thawTimeMs, 
					1,
					1,
					measCurrentMA, 
					10, 
					10);
	}
	
	public MeasurementType type;
	public int numberOfPreMeasurementPulses;
	public int preMeasurementCurrentMA;
	public int preMeasurementPulseOnTimeMs;
	public int preMeasurementPulseOffTimeMs;
	public int delayMeasurementPulse;
	public int measurementCurrentMA;
	public int measurementDelayTimeMs;
	public int averagedNumberOfMeasurements;
}

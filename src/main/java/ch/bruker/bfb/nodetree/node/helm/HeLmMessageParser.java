/*
 * Decodes helium level configuration and measurement payloads from raw bytes. A shared
 * BfbParseIndex advances through the message as each value is read. Neither method throws: parse
 * errors are logged with the message as hex, and the partly filled object is returned.
 */
package ch.bruker.bfb.nodetree.node.helm;

import ch.bruker.bfb.message.parser.BfbParseIndex;
import ch.bruker.bfb.message.parser.BfbParseUtil;
import ch.bruker.bfb.nodetree.node.helm.HeLmConfiguration.MeasurementType;
import ch.bruker.util.BConversion;
import ch.bruker.util.BUtil;

import java.io.Serializable;

public class HeLmMessageParser implements Serializable
{
	private static final long serialVersionUID = -3790041958337484585L;
	
	/**
	 * Synchronized, unlike parseMeasurement; each call still uses its own local index and result
	 * object.
	 */
	public synchronized HeLmConfiguration parseConfiguration(byte[] message)
	{
		BfbParseIndex byteIndex = new BfbParseIndex(0);
		HeLmConfiguration config = new HeLmConfiguration();
		
		try
		{
			// The wire order is pulse count byte, pre-current, measurement current, on time, off
			// time, measurement delay, pulse delay, all as shorts, then the averaging byte and the
			// type byte. This order differs from the field order in HeLmConfiguration, so keep it
			// when editing.
			config.numberOfPreMeasurementPulses = BfbParseUtil.getByte(message, byteIndex);
			config.preMeasurementCurrentMA = BfbParseUtil.getShort(message, byteIndex);
			config.measurementCurrentMA = BfbParseUtil.getShort(message, byteIndex);
			config.preMeasurementPulseOnTimeMs = BfbParseUtil.getShort(message, byteIndex);
			config.preMeasurementPulseOffTimeMs = BfbParseUtil.getShort(message, byteIndex);
			config.measurementDelayTimeMs = BfbParseUtil.getShort(message, byteIndex);
			config.delayMeasurementPulse = BfbParseUtil.getShort(message, byteIndex);
			config.averagedNumberOfMeasurements = BfbParseUtil.getByte(message, byteIndex);
			
			// A type byte outside 0 to 3 matches no case and leaves the default
			// SuperconductingWire.
			switch(BfbParseUtil.getByte(message, byteIndex))
			{
				case 0:
					config.type = MeasurementType.SuperconductingWire;
					break;
					
				case 1:
					config.type = MeasurementType.LVD_channel1;
					break;
					
				case 2:
					config.type = MeasurementType.LVD_channel2;
					break;
					
				case 3:
					config.type = MeasurementType.LVD_channel3;
					break;
			}
		} 
		catch (Exception e)
		{
			BUtil.println("HeLmMessageParser.parseConfiguration(): Parse error parsing:" + 
					BConversion.byteArrayToHexString(message));
			e.printStackTrace();
		}
			
		return config;
	}

	public HeLmMeasurement parseMeasurement(byte[] message)
	{
		BfbParseIndex byteIndex = new BfbParseIndex(0);
		HeLmMeasurement meas = new HeLmMeasurement();
		
		try
		{
			// Three consecutive floats; if the message is too short, the values after the failure
			// stay NaN.
			meas.measuredVoltageV = BfbParseUtil.getFloat(message, byteIndex);
			meas.measuredCurrentMA = BfbParseUtil.getFloat(message, byteIndex);
			meas.resistorOhm = BfbParseUtil.getFloat(message, byteIndex);
		} 
		catch (Exception e)
		{
			BUtil.println("HeLmMessageParser.parseMeasurement(): Parse error parsing:" + 
					BConversion.byteArrayToHexString(message));
			e.printStackTrace();
		}

		return meas;
	}
}

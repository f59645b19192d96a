/*
 * Decodes a measurement telegram into a BfbSensorMessage by reading four integer values and then
 * one flag byte through a single parse index.
 */
package ch.bruker.bfb.nodetree.node.bfbsensor;

import ch.bruker.bfb.message.parser.BfbParseIndex;
import ch.bruker.bfb.message.parser.BfbParseUtil;
import ch.bruker.util.BConversion;
import ch.bruker.util.BUtil;

import java.io.Serializable;

public class BfbSensorMessageParser implements Serializable
{
	private static final long serialVersionUID = 256030354501795589L;

	/**
	 * The method uses no fields, so each call builds its own message and index; the lock is on the
	 * parser instance.
	 */
	public synchronized BfbSensorMessage parseMeasurementTelegram(byte[] array)
	{
		BfbSensorMessage sensorValues = new BfbSensorMessage();
		// Each read advances this index, so the put calls must stay in this order to match the
		// byte layout.
		BfbParseIndex byteIndex = new BfbParseIndex(0);
		
		try
		{
			sensorValues.put(BfbSensorPropertyId.FLOAT_VALUE_0, new BfbSensorValue(BfbParseUtil.getInt(array, byteIndex)));
			sensorValues.put(BfbSensorPropertyId.FLOAT_VALUE_1, new BfbSensorValue(BfbParseUtil.getInt(array, byteIndex)));
			sensorValues.put(BfbSensorPropertyId.FLOAT_VALUE_2, new BfbSensorValue(BfbParseUtil.getInt(array, byteIndex)));
			sensorValues.put(BfbSensorPropertyId.FLOAT_VALUE_3, new BfbSensorValue(BfbParseUtil.getInt(array, byteIndex)));
			// FLAGS is stored as a raw Byte, not wrapped in a BfbSensorValue.
			sensorValues.put(BfbSensorPropertyId.FLAGS, BfbParseUtil.getByte(array, byteIndex));
		}
		catch (Exception e)
		{
			BUtil.println("BfbSensorMessageParser.parseMeasurementTelegram(): Parse error parsing:" + BConversion.byteArrayToHexString(array));
			e.printStackTrace();
			// Any exception discards the partly filled message, so the caller gets null instead.
			sensorValues=null;
		}

		return sensorValues;
	}
}

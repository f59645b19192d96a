/*
 * Decodes an input-state byte array into a CmuIoInputState. It reads four integer sensor readings,
 * then a status byte whose bits decide whether three more helium readings follow. All reads
 * advance one parse index, so their order must match the byte layout.
 */
package ch.bruker.bfb.nodetree.node.cmuio;

import ch.bruker.bfb.message.parser.BfbParseIndex;
import ch.bruker.bfb.message.parser.BfbParseUtil;
import ch.bruker.util.BConversion;
import ch.bruker.util.BUtil;

import java.io.Serializable;

public class CmuIoMessageParser implements Serializable
{
	private static final long serialVersionUID = -3279076570296873492L;

	/**
	 * Any exception discards the partly filled state, logs the bytes as hex along with a stack
	 * trace, and returns null.
	 */
	public synchronized CmuIoInputState parseInputState(byte[] array)
	{
		CmuIoInputState inputState = new CmuIoInputState();
		BfbParseIndex byteIndex = new BfbParseIndex(0);
		
		try
		{
			inputState.put(CmuIoInputStatePropertyId.CMU_PT100_TEMPERATURE0, new CmuIoSensorValue(BfbParseUtil.getInt(array, byteIndex)));
			inputState.put(CmuIoInputStatePropertyId.CMU_PT100_TEMPERATURE1, new CmuIoSensorValue(BfbParseUtil.getInt(array, byteIndex)));
			// Only N2_PRESSURE is built with the extra 0.01 argument; the other readings use the
			// one-argument CmuIoSensorValue constructor.
			inputState.put(CmuIoInputStatePropertyId.N2_PRESSURE, new CmuIoSensorValue(BfbParseUtil.getInt(array, byteIndex),0.01f));
			inputState.put(CmuIoInputStatePropertyId.HE_PRESSURE, new CmuIoSensorValue(BfbParseUtil.getInt(array, byteIndex)));

			// Bit 0 flags uncalibrated, bit 1 a pressed button and bit 2 the extended layout. For
			// example, 0x05 gives uncalibrated true, button false and newFormat true.
			byte digIn = BfbParseUtil.getByte(array, byteIndex);
			
			inputState.put(CmuIoInputStatePropertyId.CMU_IO_UNCALIBRATED, (digIn & 0x01)>0);
			inputState.put(CmuIoInputStatePropertyId.CMU_IO_BUTTON_PRESSED, (digIn & 0x02)>0);
			boolean newFormat = (digIn & 0x04)>0;
			inputState.put(CmuIoInputStatePropertyId.CMU_IO_NEW_INPUT_STATE_FORMAT, newFormat);
			
			// For old-format input the parser stops after the status byte, so HE_PRESSURE2 to
			// HE_PRESSURE4 stay absent and getSensorProperty returns null for them.
			if(newFormat)
			{
				// skip three bytes that are not evaluated
				BfbParseUtil.getByte(array, byteIndex);
				// These reads only move the index past the unused bytes, and their results are
				// discarded.
				BfbParseUtil.getByte(array, byteIndex);
				BfbParseUtil.getByte(array, byteIndex);
				
				//get additional sensors HE_PRESSURE2 - HE_PRESSURE4
				inputState.put(CmuIoInputStatePropertyId.HE_PRESSURE2, new CmuIoSensorValue(BfbParseUtil.getInt(array, byteIndex)));
				inputState.put(CmuIoInputStatePropertyId.HE_PRESSURE3, new CmuIoSensorValue(BfbParseUtil.getInt(array, byteIndex)));
				inputState.put(CmuIoInputStatePropertyId.HE_PRESSURE4, new CmuIoSensorValue(BfbParseUtil.getInt(array, byteIndex)));
			}
	        
		} catch (Exception e)
		{
			BUtil.println("CmuIoMessageParser.parseInputState(): Parse error parsing:" + BConversion.byteArrayToHexString(array));
			e.printStackTrace();
			inputState=null;
		}
		return inputState;
	}
	
}

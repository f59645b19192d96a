/*
 * Turns raw PCU I/O messages into typed state objects. parseInputState yields sensor readings and
 * input flags, parseOutputState yields PWM levels, vacuum current and digital outputs, and
 * parseConfiguration yields two PWM frequencies. Each method starts a fresh BfbParseIndex at 0 and
 * reads fields strictly in wire order, so the sequence of read calls is the message layout. Any
 * exception during a read, such as a message shorter than that layout, is logged with the message
 * in hex and makes the method return null instead of a partial result.
 */
package ch.bruker.bfb.nodetree.node.pcuio;

import ch.bruker.bfb.message.parser.BfbParseIndex;
import ch.bruker.bfb.message.parser.BfbParseUtil;
import ch.bruker.util.BConversion;
import ch.bruker.util.BUtil;

import java.io.Serializable;

public class PcuIoMessageParser implements Serializable {
	private static final long serialVersionUID = -6566473561562806366L;
	
	/**
	 * Reads 21 int sensor words, then a digital input byte and a status byte, then an optional
	 * refill-valve word. Callers must handle a null return on malformed input.
	 */
	public synchronized PcuIoInputState parseInputState(byte[] msg){
		PcuIoInputState inputState = new PcuIoInputState();
		
		// Every getInt or getByte call advances this index, so inserting, removing or reordering a
		// put shifts every field read after it.
		BfbParseIndex index = new BfbParseIndex(0);
				
		try {
			inputState.put(PcuIoInputStatePropertyId.PCU_SIPHON_TEMPERATURE, 			new PcuIoSensorValue(BfbParseUtil.getInt(msg, index)));
			inputState.put(PcuIoInputStatePropertyId.PCU_PREAMPLIFIER_TEMPERATURE, 		new PcuIoSensorValue(BfbParseUtil.getInt(msg, index)) );
			inputState.put(PcuIoInputStatePropertyId.PCU_INSERT_TEMPERATURE, 			new PcuIoSensorValue(BfbParseUtil.getInt(msg, index)) );
			// The two-argument form multiplies the decoded float, so a raw 0.0025 here is stored
			// as about 2.5.
			inputState.put(PcuIoInputStatePropertyId.PCU_CRP_VACUUM,					new PcuIoSensorValue(BfbParseUtil.getInt(msg, index), 1000.0f) );
			inputState.put(PcuIoInputStatePropertyId.PCU_SAMPLE_TEMPERATURE,			new PcuIoSensorValue(BfbParseUtil.getInt(msg, index)) );
			inputState.put(PcuIoInputStatePropertyId.PCU_BOTTOM_TEMPERATURE, 		   	new PcuIoSensorValue(BfbParseUtil.getInt(msg, index)) );
			inputState.put(PcuIoInputStatePropertyId.PCU_EXHAUST_TEMPERATURE, 			new PcuIoSensorValue(BfbParseUtil.getInt(msg, index)) );
			inputState.put(PcuIoInputStatePropertyId.PCU_IO_BOARD_TEMPERATURE, 			new PcuIoSensorValue(BfbParseUtil.getInt(msg, index)) );	
			// Scaled down by 100, so a raw 350.0 is stored as 3.5.
			inputState.put(PcuIoInputStatePropertyId.PCU_PARTIAL_LOAD_VACUUM, 			new PcuIoSensorValue(BfbParseUtil.getInt(msg, index), (1f/100f)) );
			inputState.put(PcuIoInputStatePropertyId.PCU_LEAK_DETECTOR_VOLTAGE,			new PcuIoSensorValue(BfbParseUtil.getInt(msg, index)) );	
			
			// Divided by 100000, so a raw 250000.0 is stored as 2.5.
			inputState.put(PcuIoInputStatePropertyId.PCU_MAIN_GAS_PRESSURE, 			new PcuIoSensorValue(BfbParseUtil.getInt(msg, index), (1.0f/100000.0f)) );  
			inputState.put(PcuIoInputStatePropertyId.PCU_BACKUP_GAS_PRESSURE, 			new PcuIoSensorValue(BfbParseUtil.getInt(msg, index), (1.0f/100000.0f)) );
			inputState.put(PcuIoInputStatePropertyId.PCU_DEWAR_PRESSURE0, 				new PcuIoSensorValue(BfbParseUtil.getInt(msg, index), (1.0f/100.0f)) );
			inputState.put(PcuIoInputStatePropertyId.PCU_DEWAR_PRESSURE1, 				new PcuIoSensorValue(BfbParseUtil.getInt(msg, index), (1.0f/100.0f)) );
			inputState.put(PcuIoInputStatePropertyId.PCU_DEWAR_PRESSURE2, 				new PcuIoSensorValue(BfbParseUtil.getInt(msg, index), (1.0f/100.0f)) );
			inputState.put(PcuIoInputStatePropertyId.PCU_DEWAR_PRESSURE3, 				new PcuIoSensorValue(BfbParseUtil.getInt(msg, index), (1.0f/100.0f)) );
			inputState.put(PcuIoInputStatePropertyId.PCU_DEWAR_PRESSURE4, 				new PcuIoSensorValue(BfbParseUtil.getInt(msg, index), (1.0f/100.0f)) );
			
			inputState.put(PcuIoInputStatePropertyId.PCU_RID_CRPC1,						new PcuIoSensorValue(BfbParseUtil.getInt(msg, index)));
			inputState.put(PcuIoInputStatePropertyId.PCU_RID_TFL_ID, 					new PcuIoSensorValue(BfbParseUtil.getInt(msg, index)));
			inputState.put(PcuIoInputStatePropertyId.PCU_RID_BOTTOM, 					new PcuIoSensorValue(BfbParseUtil.getInt(msg, index)));
			inputState.put(PcuIoInputStatePropertyId.PCU_RID_EXHAUST, 					new PcuIoSensorValue(BfbParseUtil.getInt(msg, index)));
			
			// The raw byte is kept under PCU_DIG_INPUTS and is also split into flags, of which
			// only bits 0 to 4 are mapped.
			byte dig = BfbParseUtil.getByte(msg, index);
			inputState.put(PcuIoInputStatePropertyId.PCU_DIG_INPUTS, 					dig);
			inputState.put(PcuIoInputStatePropertyId.PCU_TP_NO_ERROR,					(dig & (1 << 0)) > 0 );
			inputState.put(PcuIoInputStatePropertyId.PCU_TP_HIGH_POWER,					(dig & (1 << 1)) > 0 );
			inputState.put(PcuIoInputStatePropertyId.PCU_TP_RESERVED,					(dig & (1 << 2)) > 0 );
			inputState.put(PcuIoInputStatePropertyId.PCU_TP_ON_SPEED,					(dig & (1 << 3)) > 0 );
			inputState.put(PcuIoInputStatePropertyId.PCU_RP_SUPPLY_STATUS_OK,  			(dig & (1 << 4)) > 0 );
			// The second byte reuses dig, and only its bit 0 is read.
			dig = BfbParseUtil.getByte(msg, index);
			inputState.put(PcuIoInputStatePropertyId.PCU_IO_UNCALIBRATED,				(dig & 0x01) > 0 ); 
			
			// Twenty-one ints and two bytes precede this check. At 86 bytes or fewer no read is
			// attempted and the unused marker is stored, so both message lengths produce the same
			// set of keys.
			if( msg.length > 86) // longer messages carry 4 additional bytes for the refill valve RID
				inputState.put(PcuIoInputStatePropertyId.PCU_RID_REFILL_VALVES,						new PcuIoSensorValue(BfbParseUtil.getInt(msg, index)));
			else
				inputState.put(PcuIoInputStatePropertyId.PCU_RID_REFILL_VALVES,						PcuIoSensorValue.unused());

		} catch (Exception ex) {
			// Anything put before the failure is dropped, because inputState is set to null.
			BUtil.println( "PcuIoMessageParser.parseInputState(): Parse error parsing:" + BConversion.byteArrayToHexString(msg));
			ex.printStackTrace();
			inputState = null;
		}
		return inputState;
	}
	
	
	
	/**
	 * Reads seven PWM floats, one vacuum current float and then three digital output bytes, in
	 * that fixed order.
	 */
	public synchronized PcuIoOutputState parseOutputState(byte[] msg){
		PcuIoOutputState outputState = new PcuIoOutputState();
		
		BfbParseIndex index = new BfbParseIndex(0);
		
		try {
			// PWM values arrive as fractions and are stored as percent, so 0.25 becomes 25.0,
			// which matches the % unit in PcuIoPwmPropertyId.
			outputState.pwmValues.put(PcuIoPwmPropertyId.PCU_PWM_EXHAUST_HEATER0,	100.0f * BfbParseUtil.getFloat(msg, index) );
			outputState.pwmValues.put(PcuIoPwmPropertyId.PCU_PWM_EXHAUST_HEATER1,	100.0f * BfbParseUtil.getFloat(msg, index) );
			outputState.pwmValues.put(PcuIoPwmPropertyId.PCU_PWM_BOTTOM_HEATER,		100.0f * BfbParseUtil.getFloat(msg, index) );
			outputState.pwmValues.put(PcuIoPwmPropertyId.PCU_PWM_VALVE_UP,			100.0f * BfbParseUtil.getFloat(msg, index) );
			outputState.pwmValues.put(PcuIoPwmPropertyId.PCU_PWM_VALVE_DOWN1,		100.0f * BfbParseUtil.getFloat(msg, index) );
			outputState.pwmValues.put(PcuIoPwmPropertyId.PCU_PWM_VALVE_DOWN2,		100.0f * BfbParseUtil.getFloat(msg, index) );
			outputState.pwmValues.put(PcuIoPwmPropertyId.PCU_PWM_VALVE_RESERVE,		100.0f * BfbParseUtil.getFloat(msg, index) );
			
			// Stored unscaled, unlike the PWM channels above.
			outputState.vacuumCurrent.value = BfbParseUtil.getFloat(msg, index);

			byte dig = BfbParseUtil.getByte(msg, index);
			outputState.digOut.put(PcuIoDOPropertyId.PCU_V0_PZERO,				(dig & (1 << 0)) > 0 );
			outputState.digOut.put(PcuIoDOPropertyId.PCU_V1_PIDLE,				(dig & (1 << 1)) > 0 );
			outputState.digOut.put(PcuIoDOPropertyId.PCU_V6_OPERATOR,			(dig & (1 << 2)) > 0 );
			outputState.digOut.put(PcuIoDOPropertyId.PCU_V7_RESERVE2,			(dig & (1 << 3)) > 0 );
			outputState.digOut.put(PcuIoDOPropertyId.PCU_V8_EMERG_LIFT, 		(dig & (1 << 4)) > 0 );
			outputState.digOut.put(PcuIoDOPropertyId.PCU_V9_ACTIVE_WARMUP,		(dig & (1 << 5)) > 0 );
			outputState.digOut.put(PcuIoDOPropertyId.PCU_V10_VT_AIR_ON,			(dig & (1 << 6)) > 0 );
			// Bit 7 still tests correctly on a negative byte: 0x85 widens to 0xFFFFFF85, and
			// masking with 0x80 leaves 128, which is greater than 0.
			outputState.digOut.put(PcuIoDOPropertyId.PCU_V11_VT_AIR_OFF,		(dig & (1 << 7)) > 0 );
			
			// Only bits 0 to 2 of the second byte are mapped.
			dig = BfbParseUtil.getByte(msg, index);
			outputState.digOut.put(PcuIoDOPropertyId.PCU_V12_RESERVE3,			(dig & (1 << 0)) > 0 );
			outputState.digOut.put(PcuIoDOPropertyId.PCU_V13_RESERVE4,			(dig & (1 << 1)) > 0 );
			outputState.digOut.put(PcuIoDOPropertyId.PCU_V14_PARTIAL_LOAD,		(dig & (1 << 2)) > 0 );
			
			// Only bits 0 to 6 of the third byte are mapped.
			dig = BfbParseUtil.getByte(msg, index);
			outputState.digOut.put(PcuIoDOPropertyId.PCU_DO_ENABLE_BVT,			(dig & (1 << 0)) > 0 );
			outputState.digOut.put(PcuIoDOPropertyId.PCU_DO_SAMPLE_SUPPLY_ON,	(dig & (1 << 1)) > 0 );			
			outputState.digOut.put(PcuIoDOPropertyId.PCU_DO_PREAMP_SUPPLY_OFF,	(dig & (1 << 2)) > 0 );
			outputState.digOut.put(PcuIoDOPropertyId.PCU_DO_RP_ON,				(dig & (1 << 3)) > 0 );
			outputState.digOut.put(PcuIoDOPropertyId.PCU_DO_TP_REM_PRIO_ON,		(dig & (1 << 4)) > 0 );
			outputState.digOut.put(PcuIoDOPropertyId.PCU_DO_TP_ON,				(dig & (1 << 5)) > 0 );
			outputState.digOut.put(PcuIoDOPropertyId.PCU_DO_TP_RESET_ERROR_ON,	(dig & (1 << 6)) > 0 );			
		} catch (Exception ex) {
			BUtil.println( "PcuIoMessageParser.parseOutputState(): Parse error parsing:" + BConversion.byteArrayToHexString(msg));
			ex.printStackTrace();
			outputState = null;
		}
		
		return outputState;
	}
	
	/**
	 * Reads two shorts, heater PWM frequency first and valve PWM frequency second, and returns
	 * null on any parse exception.
	 */
	public synchronized PcuIoConfiguration parseConfiguration(byte[] msg)
	{
		PcuIoConfiguration cfg = new PcuIoConfiguration(); 
		
		BfbParseIndex index = new BfbParseIndex(0);
		try
		{
			cfg.heaterPwmFrequency.value = BfbParseUtil.getShort(msg, index);
			cfg.valvePwmFrequency.value  = BfbParseUtil.getShort(msg, index);
		} catch (Exception ex) {
			BUtil.println( "PcuIoMessageParser.parseConfiguration(): Parse error parsing:" + BConversion.byteArrayToHexString(msg));
			ex.printStackTrace();
			cfg = null;
		}
		return cfg;
	}
}

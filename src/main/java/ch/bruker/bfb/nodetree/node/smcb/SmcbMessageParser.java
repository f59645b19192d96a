/*
 * Decodes raw SMCB message payloads into state maps: analog sensor readings, the digital input and
 * output words together with their individual bits, and PWM value and frequency pairs. Each parse
 * method starts a fresh BfbParseIndex at offset 0 and reads fields one after another, so the order
 * of reads must match the field order of the payload. On any exception a method logs the payload
 * as hex, prints the stack trace and returns null rather than a partly filled state. The methods
 * are synchronized on the parser instance, though each call works only on local objects.
 */
package ch.bruker.bfb.nodetree.node.smcb;

import ch.bruker.bfb.message.parser.BfbParseIndex;
import ch.bruker.bfb.message.parser.BfbParseUtil;
import ch.bruker.util.BConversion;
import ch.bruker.util.BUtil;

import java.io.Serializable;

public class SmcbMessageParser implements Serializable {
	
	private static final long serialVersionUID = -483072268817931085L;

	/**
	 * Reads ten consecutive ints and wraps each in an SmcbSensorValue under its property id; the
	 * first int becomes the first PT1000 temperature and the tenth the CPU temperature.
	 */
	public synchronized SmcbAnalogInputState parseAnalogInputState(byte[] messageByteArray)
	{
		SmcbAnalogInputState analogInputState = new SmcbAnalogInputState();		
		// The same index object goes to every read, so each read starts where the previous one
		// stopped; swapping two put lines swaps which property gets which value.
		BfbParseIndex index = new BfbParseIndex(0);


		try {
			// SMCB_PT1000_1_TEMPERATURE	
			analogInputState.put(SmcbAnalogInputStatePropertyId.SMCB_PT1000_1_TEMPERATURE, new SmcbSensorValue(BfbParseUtil.getInt(messageByteArray, index)));	 
			// SMCB_PT1000_2_TEMPERATURE
			analogInputState.put(SmcbAnalogInputStatePropertyId.SMCB_PT1000_2_TEMPERATURE,new SmcbSensorValue(BfbParseUtil.getInt(messageByteArray, index)));	 
			// SMCB_BOARD_TEMPERATURE	
			analogInputState.put(SmcbAnalogInputStatePropertyId.SMCB_BOARD_TEMPERATURE,new SmcbSensorValue(BfbParseUtil.getInt(messageByteArray, index))); 
			// SMCB_SYSTEM_PRESSURE
			analogInputState.put(SmcbAnalogInputStatePropertyId.SMCB_SYSTEM_PRESSURE,new SmcbSensorValue(BfbParseUtil.getInt(messageByteArray, index))); 
			// SMCB_24V_SUPPLY_CURRENT	
			analogInputState.put(SmcbAnalogInputStatePropertyId.SMCB_24V_SUPPLY_CURRENT,new SmcbSensorValue(BfbParseUtil.getInt(messageByteArray, index))); 
			// SMCB_24V_SUPPLY_VOLTAGE	
			analogInputState.put(SmcbAnalogInputStatePropertyId.SMCB_24V_SUPPLY_VOLTAGE,new SmcbSensorValue(BfbParseUtil.getInt(messageByteArray, index))); 
			// SMCB_5V_SUPPLY_VOLTAGE	
			analogInputState.put(SmcbAnalogInputStatePropertyId.SMCB_5V_SUPPLY_VOLTAGE,new SmcbSensorValue(BfbParseUtil.getInt(messageByteArray, index))); 
			// SMCB_3V3_SUPPLY_VOLTAGE	
			analogInputState.put(SmcbAnalogInputStatePropertyId.SMCB_3V3_SUPPLY_VOLTAGE,new SmcbSensorValue(BfbParseUtil.getInt(messageByteArray, index))); 
			// SMCB_24V_DRIVER_VOLTAGE	
			analogInputState.put(SmcbAnalogInputStatePropertyId.SMCB_24V_DRIVER_VOLTAGE,new SmcbSensorValue(BfbParseUtil.getInt(messageByteArray, index))); 
			// SMCB_CPU_TEMPERATURE	
			analogInputState.put(SmcbAnalogInputStatePropertyId.SMCB_CPU_TEMPERATURE,new SmcbSensorValue(BfbParseUtil.getInt(messageByteArray, index))); 
		} catch( Exception e)
		{
			BUtil.println("SmcbMessageParser.parseAnalogInputState(): Parse error parsing:" + BConversion.byteArrayToHexString(messageByteArray));
			e.printStackTrace();
			// Null tells the caller that parsing failed; entries already put before the exception
			// are dropped with the object.
			analogInputState = null;
		}
		
     return analogInputState;
	}
	
	public synchronized SmcbDigitalSignalState parseDigialSignalState(byte[] messageByteArray)
	{
		SmcbDigitalSignalState digitalSignalState = new SmcbDigitalSignalState();
		BfbParseIndex index = new BfbParseIndex(0);
		
		try {
		
			// The first int is the input word and the second the output word; both are stored
			// whole and then split into bits below.
			int di = BfbParseUtil.getInt(messageByteArray, index);
			int dio = BfbParseUtil.getInt(messageByteArray, index);

			digitalSignalState.put(SmcbDigitalSignalStatePropertyId.SMCB_DIG_INPUTS,di);
			digitalSignalState.put(SmcbDigitalSignalStatePropertyId.SMCB_DIG_OUTPUTS,dio);
			
			
			// each signal id is its bit position in the input or output word
			for ( SmcbDigitalSignalStatePropertyId ss :  SmcbDigitalSignalStatePropertyId.values()  )
			{
				// A signal's id is its bit number: with di = 10 (binary 1010) and an Input id of
				// 3, 10 & 8 = 8 is above 0, so that signal is stored as true, while id 2 gives 10
				// & 4 = 0 and false. Ids whose type is neither Input nor Output get no boolean
				// entry.
				if ( ss.getType() == SmcbDigitalSignalStatePropertyId.IoType.Input ) {
					digitalSignalState.put(ss,((di & (1 << ss.getId())) > 0)); 
				} else if ( ss.getType()  == SmcbDigitalSignalStatePropertyId.IoType.Output ) {
					digitalSignalState.put(ss,((dio & (1 << ss.getId()))) > 0); 
				} 
			}

		} catch( Exception e)
		{
			BUtil.println("SmcbMessageParser.parseDigialSignalState(): Parse error parsing:" + BConversion.byteArrayToHexString(messageByteArray));
			e.printStackTrace();
			digitalSignalState = null;
		}
		
		// Null here likewise marks a failed parse rather than an empty state.
		return digitalSignalState;
	}
	
	/**
	 * Reads twelve shorts as six pairs, the value of an output followed by its frequency, for
	 * outputs 1, 204, 207, 209, 301 and 303 in that order.
	 */
	public synchronized SmcbPwmOutputState parsePwmOutputState(byte[] messageByteArray)
	{
		SmcbPwmOutputState pwmOutputState = new SmcbPwmOutputState();
		BfbParseIndex index = new BfbParseIndex(0);

		try {
			// SMCB_PWM_VALUE_OUTPUT_1
			pwmOutputState.put(SmcbPwmPropertyId.SMCB_PWM_VALUE_OUTPUT_1,BfbParseUtil.getShort(messageByteArray, index)); 
			// SMCB_PWM_FREQUENCY_OUTPUT_1
			pwmOutputState.put(SmcbPwmPropertyId.SMCB_PWM_FREQUENCY_OUTPUT_1,BfbParseUtil.getShort(messageByteArray, index)); 
			// SMCB_PWM_VALUE_OUTPUT_204
			pwmOutputState.put(SmcbPwmPropertyId.SMCB_PWM_VALUE_OUTPUT_204,BfbParseUtil.getShort(messageByteArray, index)); 
			// SMCB_PWM_FREQUENCY_OUTPUT_204
			pwmOutputState.put(SmcbPwmPropertyId.SMCB_PWM_FREQUENCY_OUTPUT_204,BfbParseUtil.getShort(messageByteArray, index)); 
			// SMCB_PWM_VALUE_OUTPUT_207
			pwmOutputState.put(SmcbPwmPropertyId.SMCB_PWM_VALUE_OUTPUT_207,BfbParseUtil.getShort(messageByteArray, index)); 
			// SMCB_PWM_FREQUENCY_OUTPUT_207
			pwmOutputState.put(SmcbPwmPropertyId.SMCB_PWM_FREQUENCY_OUTPUT_207,BfbParseUtil.getShort(messageByteArray, index)); 
			// SMCB_PWM_VALUE_OUTPUT_209
			pwmOutputState.put(SmcbPwmPropertyId.SMCB_PWM_VALUE_OUTPUT_209,BfbParseUtil.getShort(messageByteArray, index)); 
			// SMCB_PWM_FREQUENCY_OUTPUT_209
			pwmOutputState.put(SmcbPwmPropertyId.SMCB_PWM_FREQUENCY_OUTPUT_209,BfbParseUtil.getShort(messageByteArray, index)); 
			// SMCB_PWM_VALUE_OUTPUT_301
			pwmOutputState.put(SmcbPwmPropertyId.SMCB_PWM_VALUE_OUTPUT_301,BfbParseUtil.getShort(messageByteArray, index)); 
			// SMCB_PWM_FREQUENCY_OUTPUT_301
			pwmOutputState.put(SmcbPwmPropertyId.SMCB_PWM_FREQUENCY_OUTPUT_301,BfbParseUtil.getShort(messageByteArray, index)); 
			// SMCB_PWM_VALUE_OUTPUT_303
			pwmOutputState.put(SmcbPwmPropertyId.SMCB_PWM_VALUE_OUTPUT_303,BfbParseUtil.getShort(messageByteArray, index)); 
			// SMCB_PWM_FREQUENCY_OUTPUT_303
			pwmOutputState.put(SmcbPwmPropertyId.SMCB_PWM_FREQUENCY_OUTPUT_303,BfbParseUtil.getShort(messageByteArray, index)); 

			
		} catch( Exception e)
		{
			BUtil.println("SmcbMessageParser.parsePwmOutputState(): Parse error parsing:" + BConversion.byteArrayToHexString(messageByteArray));
			e.printStackTrace();
			pwmOutputState = null;
		}
		
		// Callers get null after any read failure, so they must check before using the PWM state.
		return pwmOutputState;
	}

	public byte[] parseTunnelMsg(byte[] byteMessage) {
		return null;
	}
	
}//end class

/*
 * Wraps an error BfbMessageData and turns its first element into a VTA ErrorCode, defaulting to
 * UNDEFINED_ERROR when the value has no constant. Both constructors hand a message to the
 * superclass and then scan the constants against element 0. getMessage prints the decoded code and
 * text for short messages, and the raw code plus the remaining elements for longer ones.
 */
package ch.bruker.bfb.message;

import ch.bruker.util.BConversion;

public class BfbVtaErrorException extends BfbErrorException {
	private static final long serialVersionUID = -325825544787468286L;

	/**
	 * Values 0 to 19 are contiguous, so any first element in that range maps to a named code;
	 * anything else stays UNDEFINED_ERROR.
	 */
	public enum ErrorCode {
		UNDEFINED_ERROR(Integer.MAX_VALUE, "undefined error"),
		NO_ERROR(0, "no error"),
		ILLEGAL_PARAM_CMD(1, "illegal parameter/command"),
		VALUE_OUT_OF_RANGE(2, "value out of range"),
		ADC_INIT_ERROR(3, "ADC init error"),
		BIS_MISSING(4, "BIS missing"),
		
		ADC1_SUPPLY_VOLTAGE_OOR(5, "ADC1 supply voltage out of range"),
		ADC2_SUPPLY_VOLTAGE_OOR(6, "ADC2 supply voltage out of range"),
		
		TEMP_MEAS_SENS1_OPEN(7, "Temperature measurement sensor 1 open / missing"),
		TEMP_MEAS_SENS2_OPEN(8, "Temperature measurement sensor 2 open / missing"),
		HEATER_SAFETY_TEMP_SENS_OPEN(9, "Heater safety temperature sensor open / missing"),
		JUNC_TEMP_SENS_OPEN(10, "Junction temperature sensor open / missing"),
		
		TEMP_MEAS_SENS1_SHORT(11, "Temperature measurement sensor 1 short"),
		TEMP_MEAS_SENS2_SHORT(12, "Temperature measurement sensor 2 short"),
		HEATER_SAFETY_TEMP_SENS_SHORT(13, "Heater safety temperature sensor short"),
		JUNC_TEMP_SENS_SHORT(14, "Junction temperature sensor short"),
		
		TEMP_MEAS_SENS1_GND(15, "Temperature measurement sensor 1 gnd connection"),
		TEMP_MEAS_SENS2_GND(16, "Temperature measurement sensor 2 gnd connection"),
		HEATER_SAFETY_TEMP_SENS_GND(17, "Heater safety temperature sensor gnd connection"),
		JUNC_TEMP_SENS_GND(18, "Junction temperature sensor gnd connection"),
		
		CRCO_ADC2_NO_POWER_OR_FAILURE(19, "CRCO power for ADC2 missing or ADC2 failure");

		private String msg; 
	    private int value; 
	  
	    private ErrorCode(int value, String msg) { 
	        this.msg = msg; 
	        this.value = value;
	    }
	    
	    public String toString() {
	    	return msg;
	    }
	    public int getValue() {
	    	return value;
	    }
	};

	/**
	 * Public and mutable; getMessage checks it for null before using it.
	 */
	public ErrorCode errorCode = ErrorCode.UNDEFINED_ERROR; 

	/**
	 * Constructor which checks the error code which is inside the error message, and sets the appropriate ErrorCode.
	 * @param errorMessage
	 */
	public BfbVtaErrorException(BfbMessageData errorMessage) {
		super(errorMessage);
		// Scans every constant in declaration order and stops at the first whose value equals
		// element 0; an empty message throws here.
		for (ErrorCode e: ErrorCode.values()) {
			if (e.getValue() == errorMessage.getMessage()[0]) {
				this.errorCode = e;
				break;
			}
		}
	}
	
	/**
	 * Constructor which takes another error exception, and sets the appropriate ErrorCode.
	 * @param errorException
	 */
	public BfbVtaErrorException(BfbErrorException errorException) {
		super(errorException.getBfbMessage());
		// Compares against the inherited errorMessageData, which the super call was given, instead
		// of the argument.
		for (ErrorCode e: ErrorCode.values()) {
			if (e.getValue() == errorMessageData.getMessage()[0]) {
				this.errorCode = e;
				break;
			}
		}
	}
	
	
	public String getMessage() {
		// Short case: code 11 gives "11: Temperature measurement sensor 1 short". Longer messages
		// print element 0 unchanged and then the elements from index 1 via BConversion.
		int errorCodeInt = errorMessageData.getMessage()[0];
		if (errorMessageData.getLength() <= 2 && errorCode != null) {
			return errorCode.getValue() + ": " + errorCode.toString();
		} else {
			return errorCodeInt + ": " + BConversion.intArrayToString(errorMessageData.getMessage(),1,true);
		}
	}
	
}

/*
 * Wraps an error BfbMessageData and maps its first element to one of the SMCB ErrorCode constants,
 * keeping UNDEFINED_ERROR when none matches. Either constructor feeds a message to the superclass,
 * then scans the constants against element 0. getMessage uses the decoded text for short messages
 * and otherwise prints the raw code followed by the rest of the payload.
 */
package ch.bruker.bfb.message;

import ch.bruker.util.BConversion;

public class BfbSmcbErrorException extends BfbErrorException {
	private static final long serialVersionUID = 9176606952124136182L;

	/**
	 * Codes are sparse: 9, 20 to 49, 56 and 57 have no constant, so those values leave errorCode
	 * at UNDEFINED_ERROR.
	 */
	public enum ErrorCode {
		UNDEFINED_ERROR(Integer.MAX_VALUE, "undefined error"),
		NO_ERROR(0, "no error"),
		ILLEGAL_PARAM_CMD(1, "illegal parameter/command"),
		VALUE_OUT_OF_RANGE(2, "value out of range"),
		ADC_INIT_ERROR(3, "ADC init error"),
		BIS_MISSING(4, "BIS missing"),
		EMERGENCY_STOP(5, "Emergency stop pressed"),
		I2C_ERROR(6, "I2C error"),
		PNP_DRIVER_EXCEPTION(7, "PNP driver exception"),
		FLASH_ERROR(8, "flash error"),
		TEMP_SENSOR_1_ERROR(10, "temperature meas. sensor 1 open/missing"),
		TEMP_SENSOR_2_ERROR(11, "temperature meas. sensor 2 open/missing"),
		TEMP_BOARD_ERROR(12, "temperature meas. board open/missing"),
		SUPPLY_PRESSURE_ERROR(13, "supply pressure out of range"),
		SUPPLY_CURRENT_ERROR(14, "excessive supply current"),
		SUPPLY_VOLTAGE_ERROR(15, "excessive supply voltage"),
		
		VOLTAGE_5V_ERROR(16, "5V voltage out of range"),
		VOLTAGE_3V3_ERROR(17, "3V3 voltage out of range"),
		DRIVER_VOLTAGE_ERROR(18, "driver voltage out of range"),
		
		CPU_TEMP_ERROR(19, "cpu temperature meas. open/missing"),
		
		UNDEFINED_GPIO(50, "undefined GPIO"),
		WRONG_FLASH_AREA(51, "wrong flash area"),
		SOFTWARE_FAILURE(52, "software failure"),
		WRONG_BIS_CHECKSUM(53, "wrong BIS checksum"),
		WRONG_BIS_FORMAT(54, "wrong BIS format"),
		WRONG_BIS_FAMILY_TYPE(55, "wrong BIS family type"),
		WRONG_NUMBER_OF_ARGS(58, "wrong number of arguments"),
		COMMAND_NOT_IMPLEMTED(59, "command not implemented"),
		FMS_HARDWARE_ERROR(60, "FSM hardware error");
		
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
	public BfbSmcbErrorException(BfbMessageData errorMessage) {
		super(errorMessage);
		// Linear scan over every constant; values are distinct, so at most one matches, and break
		// stops at it.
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
	public BfbSmcbErrorException(BfbErrorException errorException) {
		super(errorException.getBfbMessage());
		// Reads the code from the inherited errorMessageData, which the super call was given,
		// rather than from the argument itself.
		for (ErrorCode e: ErrorCode.values()) {
			if (e.getValue() == errorMessageData.getMessage()[0]) {
				this.errorCode = e;
				break;
			}
		}
	}
	
	public String getMessage() {
		// Element 0 must exist. With getLength() at most 2, code 5 yields "5: Emergency stop
		// pressed" and an unknown code such as 30 yields "2147483647: undefined error". Longer
		// messages print the raw first element, then BConversion.intArrayToString over the
		// elements from index 1.
		int errorCodeInt = errorMessageData.getMessage()[0];
		if (errorMessageData.getLength() <= 2 && errorCode != null) {
			return errorCode.getValue() + ": " + errorCode.toString();
		} else {
			return errorCodeInt + ": " + BConversion.intArrayToString(errorMessageData.getMessage(),1,true);
		}
	}
	
}

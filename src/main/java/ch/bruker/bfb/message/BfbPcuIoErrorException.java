/*
 * Wraps an error BfbMessageData and decodes its first element into an ErrorCode constant, falling
 * back to UNDEFINED_ERROR when no constant matches. Both constructors run the same lookup, one on
 * a raw message and one on another BfbErrorException's message, and getMessage formats the result.
 */
package ch.bruker.bfb.message;

import ch.bruker.util.BConversion;

public class BfbPcuIoErrorException extends BfbErrorException {
	private static final long serialVersionUID = 6248528985020961907L;

	public enum ErrorCode {
		UNDEFINED_ERROR(Integer.MAX_VALUE, "undefined error"),
		NO_ERROR(0, "no error"),
		ILLEGAL_PARAM_CMD(1, "illegal parameter/command"),
		VALUE_OUT_OF_RANGE(2, "value out of range"),
		ADC_INIT_ERROR(3, "ADC init error"),
		BIS_MISSING(4, "BIS missing"),
		ERROR_TP_OVERRUN(5, "turbopump buffer overrun");
		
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
	 * Stays UNDEFINED_ERROR when no code matches element 0; that constant only matches a value of
	 * Integer.MAX_VALUE.
	 */
	public ErrorCode errorCode = ErrorCode.UNDEFINED_ERROR; 

	/**
	 * Constructor which checks the error code which is inside the error message, and sets the appropriate ErrorCode.
	 * @param errorMessage
	 */
	public BfbPcuIoErrorException(BfbMessageData errorMessage) {
		super(errorMessage);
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
	public BfbPcuIoErrorException(BfbErrorException errorException) {
		super(errorException.getBfbMessage());
		for (ErrorCode e: ErrorCode.values()) {
			if (e.getValue() == errorMessageData.getMessage()[0]) {
				this.errorCode = e;
				break;
			}
		}
	}
	
	
	public String getMessage() {
		// Needs a non-empty message. A short message with code 2 gives "2: value out of range", an
		// unmatched code gives "2147483647: undefined error", and a longer message shows the raw
		// code plus elements from index 1.
		int errorCodeInt = errorMessageData.getMessage()[0];
		if (errorMessageData.getLength() <= 2 && errorCode != null) {
			return errorCode.getValue() + ": " + errorCode.toString();
		} else {
			return errorCodeInt + ": " + BConversion.intArrayToString(errorMessageData.getMessage(),1,true);
		}
	}
	
}

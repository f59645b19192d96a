/*
 * Wraps a BfbHmi error reply in an exception that resolves the reply's first element to an
 * ErrorCode constant, falling back to UNDEFINED_ERROR. getMessage formats either that constant or
 * the raw reply.
 */
package ch.bruker.bfb.message;

import ch.bruker.util.BConversion;

public class BfbHmiErrorException  extends BfbErrorException {

    private static final long serialVersionUID = -9085403086395630548L;

    /**
     * BfbHmi error codes.
     */
    public enum ErrorCode {
        UNDEFINED_ERROR      (Integer.MAX_VALUE,     "undefined error"),

        /**
         * No constant covers 0x05 to 0x13, so a reply with such a code maps to UNDEFINED_ERROR.
         */
        NO_ERROR             (0x00,  "no error"),
        ILLEGAL_PARAM_CMD    (0x01,  "illegal parameter/command"),
        VALUE_OUT_OF_RANGE   (0x02,  "value out of range"),
        ADC_INIT_ERROR       (0x03,  "ADC init error"),
        BIS_MISSING          (0x04,  "BIS missing"),

        /* specific HMI error codes */
        CHECKSUM_VALIDATION_ERROR   (0x14,  "Checksum validation error"),
        UNEXPECTED_PACKET_CMD       (0x15,  "Packet/command not expected at this time"),
        MEMORY_OVERFLOW             (0x16,  "Memory overflow"),
        INCOMPATIBLE_CELL_UPDATE    (0x17,  "BFB HMI incompatible graphical cell update"),
        CELL_ID_OOO                 (0x18,  "BFB HMI graphical cell id out of order"),
        INTERNAL_ERR                (0x19,  "Internal error, request for power cycle");
        private String msg;
        private int value;
        
        ErrorCode (int value, String msg) {
            this.msg = msg;
            this.value = value;
        }
        
        @Override
        public String toString() {
            return msg;
        }
        
        public int getValue() {
            return value;
        }
    }
    
    public ErrorCode errorCode;
    

    public BfbHmiErrorException(BfbMessageData errorMessage) {
        super(errorMessage);

        // First match in declaration order wins. The codes here are unique, so break only ends the
        // scan early.
        errorCode = ErrorCode.UNDEFINED_ERROR;
        for (ErrorCode e: ErrorCode.values()) {
            if (e.getValue() == errorMessage.getMessage()[0]) {
                errorCode = e;
                break;
            }
        }
    }
    
    public BfbHmiErrorException(BfbErrorException errorException) {
        super(errorException.getBfbMessage());

        // The lookup uses the inherited errorMessageData, which is set by
        // super(errorException.getBfbMessage()), not the argument itself.
        errorCode = ErrorCode.UNDEFINED_ERROR;
        for (ErrorCode e: ErrorCode.values()) {
            if (e.getValue() == errorMessageData.getMessage()[0]) {
                errorCode = e;
                break;
            }
        }
    }


    @Override
    public String getMessage() {
    	int errorCodeInt = errorMessageData.getMessage()[0];

        // Short replies use the enum text, e.g. [0x16] gives "22: Memory overflow". The null test
        // matters because errorCode is a public field.
        if (errorMessageData.getLength() <= 2 && (errorCode != null)) {
            return (errorCode.value + ": " + errorCode.toString());
        }
        else {
        	// The raw code comes first, followed by the elements after it as converted by
        	// BConversion.
        	return(errorCodeInt + ": " + BConversion.intArrayToString(errorMessageData.getMessage(), 1, true) );
        }
    }
}

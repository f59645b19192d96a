/*
 * Wraps a BfbMmsIo error reply in an exception whose errorCode is looked up from the reply's first
 * element. Only the five shared codes are defined, so any other code becomes UNDEFINED_ERROR.
 */
package ch.bruker.bfb.message;

import ch.bruker.util.BConversion;

public class BfbMmsIoErrorException  extends BfbErrorException {

    private static final long serialVersionUID = -5431801953357466564L;
    
    
    /**
     * BfbMmsIo error codes.
     */
    public enum ErrorCode {
        UNDEFINED_ERROR (Integer.MAX_VALUE,     "undefined error"),

        /**
         * This enum has no device-specific codes, so anything from 0x05 up maps to
         * UNDEFINED_ERROR.
         */
        NO_ERROR            (0x00,  "no error"),
        ILLEGAL_PARAM_CMD   (0x01,  "illegal parameter/command"),
        VALUE_OUT_OF_RANGE  (0x02,  "value out of range"),
        ADC_INIT_ERROR      (0x03,  "ADC init error"),
        BIS_MISSING         (0x04,  "BIS missing");
        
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
    

    public BfbMmsIoErrorException(BfbMessageData errorMessage) {
        super(errorMessage);

        // Declaration order decides the first match; the default remains when no value equals the
        // first element, and an empty array throws.
        errorCode = ErrorCode.UNDEFINED_ERROR;
        for (ErrorCode e: ErrorCode.values()) {
            if (e.getValue() == errorMessage.getMessage()[0]) {
                errorCode = e;
                break;
            }
        }
    }

    public BfbMmsIoErrorException(BfbErrorException errorException) {
        super(errorException.getBfbMessage());

        // Uses the inherited errorMessageData set through super(...), not the errorException
        // argument.
        errorCode = ErrorCode.UNDEFINED_ERROR;
        for (ErrorCode e: ErrorCode.values()) {
            if (e.getValue() == errorMessageData.getMessage()[0]) {
                errorCode = e;
                break;
            }
        }
    }


    /**
     * @return the message provided by the last received bfbErrorMessage, if
     * the last bfbErrorMessage contained more than the error code.
     */
    @Override
    public String getMessage() {
        int errorCodeInt = errorMessageData.getMessage()[0];

        // Short replies print the enum value and text, e.g. [0x02] gives "2: value out of range",
        // while an unknown code prints 2147483647.
        if (errorMessageData.getLength() <= 2 && (errorCode != null)) {
            return (errorCode.value + ": " + errorCode.toString());
        }
        else {
            // Longer replies, or a null errorCode, show the received code and the elements after
            // it.
            return (errorCodeInt + ": " + BConversion.intArrayToString(errorMessageData.getMessage(), 1, true));
        }
    }
}

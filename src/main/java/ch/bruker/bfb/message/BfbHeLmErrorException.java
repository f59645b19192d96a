/*
 * Wraps a BfbHeLm error reply in an exception whose errorCode is the enum constant matching the
 * first element of the message data. Both constructors pass the message data to BfbErrorException
 * and then run the same lookup. getMessage later builds its text either from that constant or from
 * the raw reply, depending on the reply's length.
 */
package ch.bruker.bfb.message;

import ch.bruker.util.BConversion;

public class BfbHeLmErrorException extends BfbErrorException {

    private static final long serialVersionUID = -5431801953357466564L;
    
    
    /**
     * BfbHeLm error codes.
     */
    public enum ErrorCode {
        /**
         * Fallback kept when the first message element equals no other code; getMessage prints its
         * Integer.MAX_VALUE code as 2147483647.
         */
        UNDEFINED_ERROR         (Integer.MAX_VALUE,     "undefined error"),

        /**
         * Codes 0x00 to 0x04 are the same as in the Hmi, HubJac1, Lmcb and MmsIo enums; the
         * HeLm-specific codes follow, from 0x05 to 0x11 with no gaps.
         */
        NO_ERROR                (0x00,  "no error"),
        ILLEGAL_PARAM_CMD       (0x01,  "illegal parameter/command"),
        VALUE_OUT_OF_RANGE      (0x02,  "value out of range"),
        ADC_INIT_ERROR          (0x03,  "ADC init error"),
        BIS_MISSING             (0x04,  "BIS missing"),
        
        TESTMODE_DISABLED       (0x05,  "test mode disabled - cmd not available"),
        ADC_SELFCAL_TIMEOUT     (0x06,  "adc selfcalibration timeout"),
        ILLEGAL_MODE_CHANGE     (0x07,  "illegal mode change - switch to sleep first"),
        TESTMODE_WRONG_CODE     (0x08,  "wrong code for entering test mode"),
        MEAS_PARAM_OUT_OF_RANGE (0x09,  "meas. param. out of range"),
        CURRENT_ADJUST_FAILED   (0x0A,  "current adjust failed"),
        NO_RESISTOR_CONNECTED   (0x0B,  "no resistor connected"),

        PRE_MEAS_VOLTAGE_OUT_OF_RANGE   (0x0C, "pre meas. pulse out of operating range (supply voltage)"),
        PRE_MEAS_POWER_OUT_OF_RANGE     (0x0D, "pre meas. pulse out of operating range (power dissipation)"),
        MEAS_VOLTAGE_OUT_OF_RANGE       (0x0E, "meas. pulse out of operating range (supply voltage)"),
        MEAS_POWER_OUT_OF_RANGE         (0x0F, "meas. pulse out of operating range (power dissipation)"),
        NO_VALID_CONFIG_FOUND           (0x10, "no valid configuration found for meas."),
        WRONG_MEAS_MODE                 (0x11, "wrong meas. mode active");
        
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
    
    /**
     * This field is public and writable, so outside code can replace it or set it to null, and
     * getMessage checks for null.
     */
    public ErrorCode errorCode;
    

    public BfbHeLmErrorException(BfbMessageData errorMessage) {
        super(errorMessage);

        // The default is set first so an unknown code such as 0x20 leaves UNDEFINED_ERROR. The
        // loop walks values() in declaration order and stops at the first equal code. An empty
        // message array throws ArrayIndexOutOfBoundsException here.
        errorCode = ErrorCode.UNDEFINED_ERROR;
        for (ErrorCode e: ErrorCode.values()) {
            if (e.getValue() == errorMessage.getMessage()[0]) {
                errorCode = e;
                break;
            }
        }
    }
    
    public BfbHeLmErrorException(BfbErrorException errorException) {
        super(errorException.getBfbMessage());

        // Reads the code from the inherited errorMessageData rather than from errorException, so
        // it uses whatever the super(...) call above left in that field.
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
        
        // A reply length of at most 2 is treated as code only: message [0x0E] gives "14: meas.
        // pulse out of operating range (supply voltage)", with the value printed in decimal.
        if (errorMessageData.getLength() <= 2 && (errorCode != null)) {
            return (errorCode.value + ": " + errorCode.toString());
        }
        else {
            // Longer replies, or a null errorCode, print the raw first element and then
            // BConversion's text for the elements from offset 1 on. An unknown code therefore
            // shows its own number here instead of 2147483647.
            return (errorCodeInt + ": " + BConversion.intArrayToString(errorMessageData.getMessage(), 1, true));
        }
    }
}

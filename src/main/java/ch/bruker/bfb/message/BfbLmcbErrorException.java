/*
 * Translates a BfbLmcb error reply into an exception carrying an ErrorCode constant, found by
 * matching the reply's first element against each constant's value. This enum has the widest code
 * set of the message exceptions here, with several unassigned gaps that fall back to
 * UNDEFINED_ERROR. getMessage formats the constant for short replies and the raw reply otherwise.
 */
package ch.bruker.bfb.message;

import ch.bruker.util.BConversion;

public class BfbLmcbErrorException  extends BfbErrorException {

    private static final long serialVersionUID = 9176606952124136182L;

    /**
     * BfbLmcb error codes.
     */
    public enum ErrorCode {
        UNDEFINED_ERROR         (Integer.MAX_VALUE,     "undefined error"),
        
        /**
         * Codes 0x00 to 0x04 are the ones shared with the other device enums; the LMCB-specific
         * codes start at 0x05.
         */
        NO_ERROR                (0x00,  "no error"),
        ILLEGAL_PARAM_CMD       (0x01,  "illegal parameter/command"),
        VALUE_OUT_OF_RANGE      (0x02,  "value out of range"),
        ADC_INIT_ERROR          (0x03,  "ADC init error"),
        BIS_MISSING             (0x04,  "BIS missing"),
        
        /* specific LMCB error codes */
        EMERGENCY_STOP          (0x05,  "Emergency stop pressed"),
        I2C_ERROR               (0x06,  "I2C error"),
        PNP_DRIVER_EXCEPTION    (0x07,  "PNP driver exception"),
        FLASH_ERROR             (0x08,  "flash error"),
        /**
         * 0x09 is skipped, so a reply with code 9 resolves to UNDEFINED_ERROR.
         */
        TEMP_SENSOR_1_ERROR     (0x0A,  "temperature meas. sensor 1 open/missing"),
        TEMP_SENSOR_2_ERROR     (0x0B,  "temperature meas. sensor 2 open/missing"),
        TEMP_BOARD_ERROR        (0x0C,  "temperature meas. board open/missing"),
        SUPPLY_PRESSURE_ERROR   (0x0D,  "supply pressure out of range"),
        SUPPLY_CURRENT_ERROR    (0x0E,  "excessive supply current"),
        SUPPLY_VOLTAGE_ERROR    (0x0F,  "excessive supply voltage"),
        VOLTAGE_5V_ERROR        (0x10,  "5V voltage out of range"),
        VOLTAGE_3V3_ERROR       (0x11,  "3V3 voltage out of range"),
        DRIVER_VOLTAGE_ERROR    (0x12,  "driver voltage out of range"),
        CPU_TEMP_ERROR          (0x13,  "cpu temperature meas. open/missing"),
        
        /**
         * A second block starts at 0x32. Codes 0x14 to 0x31 and 0x38 to 0x39 have no constant and
         * resolve to UNDEFINED_ERROR.
         */
        UNDEFINED_GPIO          (0x32,  "undefined GPIO"),
        WRONG_FLASH_AREA        (0x33,  "wrong flash area"),
        SOFTWARE_FAILURE        (0x34,  "software failure"),
        WRONG_BIS_CHECKSUM      (0x35,  "wrong BIS checksum"),
        WRONG_BIS_FORMAT        (0x36,  "wrong BIS format"),
        WRONG_BIS_FAMILY_TYPE   (0x37,  "wrong BIS family type"),
        WRONG_NUMBER_OF_ARGS    (0x3A,  "wrong number of arguments"),
        COMMAND_NOT_IMPLEMTED   (0x3B,  "command not implemented"),

        /**
         * Last constant. A new code needs a value not used above, because the lookup keeps only
         * the first equal value in declaration order.
         */
        FMS_HARDWARE_ERROR      (0x3C,  "FSM hardware error");
        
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


    public BfbLmcbErrorException(BfbMessageData errorMessage) {
        super(errorMessage);

        // The default stays when nothing matches, e.g. code 0x20. An empty message array fails
        // with ArrayIndexOutOfBoundsException before any match is tried.
        errorCode = ErrorCode.UNDEFINED_ERROR;
        for (ErrorCode e: ErrorCode.values()) {
            if (e.getValue() == errorMessage.getMessage()[0]) {
                errorCode = e;
                break;
            }
        }
    }

    public BfbLmcbErrorException(BfbErrorException errorException) {
        super(errorException.getBfbMessage());

        // Looks up the inherited errorMessageData that super(errorException.getBfbMessage()) was
        // given, not a field of errorException.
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

        // Replies of length 2 or less print the enum value in decimal with its text, e.g. [0x3C]
        // gives "60: FSM hardware error".
        if (errorMessageData.getLength() <= 2 && (errorCode != null)) {
            return (errorCode.value + ": " + errorCode.toString());
        }
        else {
            // Longer replies keep the device's extra text: the raw code, then BConversion's
            // rendering of the elements starting at offset 1.
            return (errorCodeInt + ": " + BConversion.intArrayToString(errorMessageData.getMessage(), 1, true));
        }
    }
}

/*
 * Maps a BfbHubJac1 error reply to an ErrorCode constant by comparing each constant's value with
 * the first element of the message data. Both constructors hand the data to BfbErrorException
 * before the lookup. getMessage returns either "code: description" for short replies or the raw
 * code followed by the remaining elements.
 */
package ch.bruker.bfb.message;

import ch.bruker.util.BConversion;

public class BfbHubJac1ErrorException extends BfbErrorException {

    private static final long serialVersionUID = -952998848232009385L;

    /**
     * BfbHubJac1 error codes.
     */
    public enum ErrorCode {
        UNDEFINED_ERROR         (Integer.MAX_VALUE,     "undefined error"),
        
        /**
         * The shared codes 0x00 to 0x04 are followed by a gap: 0x05 to 0x13 have no constant and
         * resolve to UNDEFINED_ERROR.
         */
        NO_ERROR                (0x00,  "no error"),
        ILLEGAL_PARAM_CMD       (0x01,  "illegal parameter/command"),
        VALUE_OUT_OF_RANGE      (0x02,  "value out of range"),
        ADC_INIT_ERROR          (0x03,  "ADC init error"),
        BIS_MISSING             (0x04,  "BIS missing"),

        /**
         * The link errors form three runs of five: checksum 0x14 to 0x18, rx FIFO overflow 0x19 to
         * 0x1D and tx FIFO overflow 0x1E to 0x22. Each run goes uplink, then port 0 to port 3, so
         * 0x1B is PORT1_RX_FIFO_OVERFLOW.
         */
        UPLINK_CHECKSUM_ERROR   (0x14,  "uplink checksum error"),
        PORT0_CHECKSUM_ERROR    (0x15,  "port 0 checksum error"),
        PORT1_CHECKSUM_ERROR    (0x16,  "port 1 checksum error"),
        PORT2_CHECKSUM_ERROR    (0x17,  "port 2 checksum error"),
        PORT3_CHECKSUM_ERROR    (0x18,  "port 3 checksum error"),
        UPLINK_RX_FIFO_OVERFLOW (0x19,  "uplink rx fifo overflow"),
        PORT0_RX_FIFO_OVERFLOW  (0x1A,  "port 0 rx fifo overflow"),
        PORT1_RX_FIFO_OVERFLOW  (0x1B,  "port 1 rx fifo overflow"),
        PORT2_RX_FIFO_OVERFLOW  (0x1C,  "port 2 rx fifo overflow"),
        PORT3_RX_FIFO_OVERFLOW  (0x1D,  "port 3 rx fifo overflow"),
        UPLINK_TX_FIFO_OVERFLOW (0x1E,  "uplink tx fifo overflow"),
        PORT0_TX_FIFO_OVERFLOW  (0x1F,  "port 0 tx fifo overflow"),
        PORT1_TX_FIFO_OVERFLOW  (0x20,  "port 1 tx fifo overflow"),
        PORT2_TX_FIFO_OVERFLOW  (0x21,  "port 2 tx fifo overflow"),
        PORT3_TX_FIFO_OVERFLOW  (0x22,  "port 3 tx fifo overflow");
        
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
    
    public BfbHubJac1ErrorException(BfbMessageData errorMessage) {
        super(errorMessage);

        // Starts at UNDEFINED_ERROR and replaces it with the first constant whose value equals the
        // first message element. An empty message array throws ArrayIndexOutOfBoundsException.
        errorCode = ErrorCode.UNDEFINED_ERROR;
        for (ErrorCode e: ErrorCode.values()) {
            if (e.getValue() == errorMessage.getMessage()[0]) {
                errorCode = e;
                break;
            }
        }
    }
    
    public BfbHubJac1ErrorException(BfbErrorException errorException) {
        super(errorException.getBfbMessage());

        // Reads errorMessageData, the inherited field, after super(...) has run, rather than
        // errorException itself.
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

        // With a length of at most 2 the enum supplies the text, so [0x21] yields "33: port 2 tx
        // fifo overflow". An unmatched code instead yields "2147483647: undefined error".
        if (errorMessageData.getLength() <= 2 && (errorCode != null)) {
            return (errorCode.value + ": " + errorCode.toString());
        }
        else {
            // Reached for longer replies or when errorCode was set to null; the code is printed as
            // received, followed by the converted elements from offset 1.
            return (errorCodeInt + ": " + BConversion.intArrayToString(errorMessageData.getMessage(), 1, true));
        }
    }
}

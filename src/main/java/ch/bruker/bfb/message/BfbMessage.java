package ch.bruker.bfb.message;

import ch.bruker.util.BConversion;

/**
 * This class is used as container for all BFB protocol messages.
 */
public class BfbMessage {

    /**
     * This constant describes the maximum possible length of a
     * BFB message.
     */
    public final static int MAX_MESSAGE_LENGTH = 255;
    public final static int MAX_MESSAGE_DATA_LENGTH = MAX_MESSAGE_LENGTH - 1;
    
    private final int length;
    private final int checksum;
    private final BfbMessageData data;
    

    public BfbMessage() {
        length = 0;
        checksum = 0;
        data = null;
    }


    /**
     * Frame layout is [length][length bytes][checksum], so the array needs at least length + 2
     * bytes. For {2, a, b, cs}, length is 2 and the checksum is read from index 3. A length of 0
     * yields null data.
     */
    public BfbMessage(byte[] message) {

        // Length
        length = toUnsigned(message[0]);

        // Convert message bytes (length byte up to checksum byte) to integers
        int[] messageAsInt =
            BConversion.unsignedByteArrayToIntArray(message, length + 2);

        // Checksum
        checksum = messageAsInt[length + 1];

        // Message data
        if (length > 0) {
            data = new BfbMessageData(messageAsInt);
        }
        else {
            data = null;
        }
    }


    public BfbMessage(BfbMessageData data) {
        if (data != null) {
            length = data.getLength();
        }
        else {
            length = 0;
        }
        this.data = data;
        this.checksum = calculateChecksum();
    }


    /**
     * Adds the length byte and the checksum byte.
     */
    public int getTotalLength() {
        return length + 2;
    }


    /**
     * Returns (length + data sum) mod 256. For example, length 3 with a data sum of 300 gives 303
     * % 256 = 47.
     */
    private int calculateChecksum() {

        int sum = length;

        if (data != null) {
            sum += data.getSum();
        }

        /* Modulo 256 */
        sum %= 256;

        return sum;
    }


    public BfbMessageData getMessageData() {

        return data;
    }


    public byte[] getCompleteByteArray() {

        if (data != null) {

            // Message with message length byte and checksum byte
            byte[] completeMessage = new byte[data.getLength() + 2];

            // Length
            completeMessage[0] = (byte)length;

            // MessageId
            completeMessage[1] = (byte)data.getId();

            // Data bytes
            for (int i = 0; i < data.getLength() - 1; i++) {
                completeMessage[i + 2] = (byte)data.message[i];
            }

            // Checksum
            completeMessage[completeMessage.length - 1] = (byte)checksum;

            return completeMessage;
        }
        else {
            // Length 0 with checksum 0 forms a valid empty frame.
            return new byte[2];
        }
    }


    /**
     * Checks the correctness of the checksum of the given message
     * byte array
     * @param message message byte array including length byte and checksum byte
     * @return true if checksum correct, false otherwise
     */
    public static boolean checkChecksum(byte[] message) {

        // Rejects frames shorter than their declared length, before the checksum byte is indexed.
        // An empty array throws here.
        if ((toUnsigned(message[0]) + 2) > message.length) {
            return false;
        }

        int sum = toUnsigned(message[0]);
        for (int i = 0; i < toUnsigned(message[0]); i++) {
            sum += toUnsigned(message[i + 1]);
        }
        if (toUnsigned(message[toUnsigned(message[0]) + 1]) == (sum % 256)) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Java bytes are signed, and masking maps -1 to 255.
     */
    private static final int toUnsigned(byte toConvert) {
        return 0xFF & toConvert;
    }
}

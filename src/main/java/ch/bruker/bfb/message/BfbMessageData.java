package ch.bruker.bfb.message;

import ch.bruker.util.BConversion;
import ch.bruker.util.BUtil;

import java.io.Serializable;

public class BfbMessageData implements Serializable {
    
    private static final long serialVersionUID = 7392791817968318650L;
    
    /**
     * This constant describes the maximum possible length of data 
     * in the data part of a BFB message 
     */
    public final static int MAX_MESSAGE_DATA_DATA_LENGTH =
        BfbMessage.MAX_MESSAGE_DATA_LENGTH - 1;

    /**
     * Id of the BfbMessage
     */
    protected int messageId;

    /**
     * Data part of the message as integer byte array without checksum byte
     */
    protected int[] message;
    


    public BfbMessageData(int messageId) {
        this.messageId = messageId;
        this.message = null;
    }


    public BfbMessageData(int[] completeMessage) {
        if (completeMessage.length == 1) {
            message = null;
            messageId = completeMessage[0];
        }
        else {
            // Data without leading length and messageId byte
            message = new int[completeMessage[0] - 1];
            System.arraycopy(completeMessage, 2, message, 0, message.length);
            messageId = completeMessage[1];
        }
    }


    public BfbMessageData(BfbMessageData rawBfbMessageData) {
        this.messageId = rawBfbMessageData.messageId;
        if (rawBfbMessageData.message != null) {
            this.message = new int[rawBfbMessageData.message.length];
            System.arraycopy(rawBfbMessageData.message, 0, this.message, 0,
                this.message.length);
        }
    }


    public BfbMessageData(int messageId, int[] message) {
        this.messageId = messageId;
        this.message = message;
    }


    public BfbMessageData(int messageId, int messageData) {
        this.messageId = messageId;
        this.message = new int[1];
        this.message[0] = messageData;
    }


    /**
     * Returns the length of the message including the number of data
     * bytes and messageId byte
     * @return the length of the message
     */
    public int getLength() {

        if (message != null) {
            return message.length + 1;
        }
        else {
            return 1;
        }
    }


    /**
     * Returns the sum of the messageId and the data bytes
     * @return the sum of the message data
     */
    public int getSum() {

        int sum = messageId;

        if (message != null) {
            for (int i = 0; i < message.length; i++) {
                sum += message[i];
            }

            return sum;
        }
        else {
            return sum;
        }
    }


    public int getId() {
        return messageId;
    }


    public int[] getMessage() {
        return message;
    }
    

    public byte[] getByteMessage() {
        if (this.message != null) {
            byte[] byteMessage = new byte[message.length];
            for (int i = 0; i < message.length; i++) {
                byteMessage[i] = (byte)message[i];
            }
            return byteMessage;
        }
        else {
            BUtil.println("Error: BfbMessageData getByteMessage() has empty message!");
            return null;
        }
    }
    
    
    /**
     * @return a string representation of the data message.
     */
    public String getStringMessage() {
        if (message != null) {
            return (BConversion.intArrayToString(message, true));
        }
        else {
            return ("");
        }
    }
    
}

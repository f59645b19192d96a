/*
 * Fills a fixed-length int array at caller-chosen positions and then wraps it with a message id
 * into a BfbMessage. Every setter writes in place and returns this, so calls chain. Multi-element
 * values come from BConversion helpers, with little-endian setters and big-endian counterparts.
 */
package ch.bruker.bfb.message.builder;

import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.util.BConversion;

public class BfbMsgBuilder {

    private int[] msg;
    private int msgId = 0;

    /**
     * The array starts all zeros, so any position no setter touches is sent as 0.
     */
    private BfbMsgBuilder(int messageId, int messageLength) {
        this.msgId = messageId;
        this.msg = new int[messageLength];
    }

    public static BfbMsgBuilder Builder(int messageId, int messageLength) {
    	return new BfbMsgBuilder(messageId, messageLength);
    }

    public BfbMessage build() {
    	return new BfbMessage(new BfbMessageData(msgId, msg));
    }


    /**
     * Stores data unmasked; nothing limits it to one byte.
     */
    public BfbMsgBuilder setByte(int index, int data) {
        this.msg[index] = data;
        return this;
    }

    public BfbMsgBuilder setBytes(int index, int[] data) {
        System.arraycopy(data, 0, msg, index, data.length);
        return this;
    }

    /**
     * Fills index to index+3; if fewer than four slots remain, arraycopy throws
     * IndexOutOfBoundsException before writing anything.
     */
    public BfbMsgBuilder setInt(int index, int data) {
        System.arraycopy(BConversion.intToLittleEndianIntArray(data), 0, msg, index, 4);
        return this;
    }

    public BfbMsgBuilder setFloat(int index, float data) {
        System.arraycopy(BConversion.floatToLittleEndianIntArray(data), 0, msg, index, 4);
        return this;
    }

    public BfbMsgBuilder setShort(int index, short data) {
        System.arraycopy(BConversion.shortToLittleEndianIntArray(data), 0, msg, index, 2);
        return this;
    }



    public BfbMsgBuilder setBigEndianInt(int index, int data) {
        System.arraycopy(BConversion.intToIntArray(data), 0, msg, index, 4);
        return this;
    }

    public BfbMsgBuilder setBigEndianFloat(int index, float data) {
        System.arraycopy(BConversion.floatToIntArray(data), 0, msg, index, 4);
        return this;
    }
    public BfbMsgBuilder setBigEndianShort(int index, short data) {
        System.arraycopy(BConversion.shortToIntArray(data), 0, msg, index, 2);
        return this;
    }

}

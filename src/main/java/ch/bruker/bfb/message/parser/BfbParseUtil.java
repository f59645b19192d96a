/*
 * Reads little-endian values from a byte array at a shared cursor, advancing it by each value's
 * width so successive calls walk a packet in order.
 */
package ch.bruker.bfb.message.parser;

import ch.bruker.util.BConversion;

public class BfbParseUtil {
    
    public static byte getByte(final byte[] data, final BfbParseIndex index) {
        return data[index.i++];
    }
    
    public static float getFloat(final byte[] data, final BfbParseIndex index) {
        // The start is kept before advancing, so cursor 6 reads bytes 6 to 9 and leaves 10.
        final int i = index.i;
        index.i += 4;
        return BConversion.byteArrayLittleEndianToFloat(data, i);
    }

    public static int getInt(final byte[] data, final BfbParseIndex index) {
        final int i = index.i;
        index.i += 4;
        return BConversion.byteArrayLittleEndianToInt(data, i);
    }
    
    public static short getShort(final byte[] data, final BfbParseIndex index) {
        final int i = index.i;
        index.i += 2;
        return BConversion.byteArrayLittleEndianToShort(data, i);
    }
}

/*
 * Holds four 16-bit values, either given directly or decoded from the first eight entries of a
 * message.
 */
package ch.bruker.bfb.nodetree.node.hubjac1;

import java.io.Serializable;

public class AbLevelSensorInfo implements Serializable {

    private static final long serialVersionUID = 7012967715915780368L;

    
    public final int value1;
    public final int value2;
    public final int value3;
    public final int value4;
    
    public AbLevelSensorInfo(int value1, int value2, int value3, int value4) {
        super();
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
    }

    // each value is a little-endian 16-bit word
    public AbLevelSensorInfo(int[] message) {
        
        // Example: entries 0x34 and 0x12 give 0x1234, which is 4660. Adding matches OR only while
        // each entry fits in a byte. A message shorter than eight entries throws.
        this.value1 = (message[1] << 8) + message[0];
        this.value2 = (message[3] << 8) + message[2];
        this.value3 = (message[5] << 8) + message[4];
        this.value4 = (message[7] << 8) + message[6];
        
        
    }
    
    
}

/*
 * Decodes a hub's link description, an int array read front to back through one cursor, into
 * read-only fields. The array holds one downlink count, four downlink and four uplink FIFO sizes
 * as two entries each (low byte first), four baud-rate codes, one self-supplied current code and
 * four downlink current codes: 26 entries, indices 0 to 25. All four slots are always filled,
 * whatever the count says. Current codes below 100 step by 10 mA; codes from 100 up step by 100 mA
 * after subtracting 90.
 */
package ch.bruker.bfb.nodetree.node.hub;

import ch.bruker.bfb.BfbUtil;
import ch.bruker.serial.SerialBaudRate;

import java.io.Serializable;

public class BfbHubInfo implements Serializable {

    private static final long serialVersionUID = -7635824343655764982L;

    
    public final int numberOfDownlinks;
    public final int[] downlinkFifoSize;
    public final int[] uplinkFifoSize;
    public final SerialBaudRate[] maxDownlinkBaudrate;
    public final int selfSupplied24VCurrentMa;
    public final int[] maxDownlink24VCurrentMa;
    /**
     * Smallest downlink FIFO among the first numberOfDownlinks links; stays Integer.MAX_VALUE when
     * the count is zero or negative.
     */
    public final int minDownLinkBufferSize;

    public BfbHubInfo(int[] linkInfo) {
        int index=0;
  
        this.numberOfDownlinks = linkInfo[index++];
        
        this.downlinkFifoSize = new int[4];
        this.uplinkFifoSize = new int[4];
        this.maxDownlinkBaudrate = new SerialBaudRate[4];
        this.maxDownlink24VCurrentMa = new int[4];

        int minDownLinkBufferSize = Integer.MAX_VALUE;
        for(int i=0; i<4; i++) {
            this.downlinkFifoSize[i] = linkInfo[index++];
            // The high byte is shifted in above the low byte, e.g. entries 0x00 then 0x02 give
            // 512.
            this.downlinkFifoSize[i] |= linkInfo[index++]<<8;
            // Unused link slots are decoded but kept out of the minimum.
            if (i < numberOfDownlinks) { 
            	minDownLinkBufferSize = Math.min(minDownLinkBufferSize, this.downlinkFifoSize[i]);
            }
        }
        this.minDownLinkBufferSize = minDownLinkBufferSize;
        
        for(int i=0; i<4; i++) {
            this.uplinkFifoSize[i] = linkInfo[index++];
            this.uplinkFifoSize[i] |= linkInfo[index++]<<8;
        }
        for(int i=0; i<4; i++) {
            this.maxDownlinkBaudrate[i] = BfbUtil.getBfbBaudrate(linkInfo[index++]);
        }
        int curr = linkInfo[index++];
        // Example: code 50 gives 500 mA, code 120 gives (120 - 90) * 100 = 3000 mA.
        if (curr < 100) {
            this.selfSupplied24VCurrentMa = curr*10;
        } else {
            this.selfSupplied24VCurrentMa = (curr - 90)*100;
        }
        for(int i=0; i<4; i++) {
            curr = linkInfo[index++];
            if (curr < 100) {
                this.maxDownlink24VCurrentMa[i] = curr*10;
            } else {
                this.maxDownlink24VCurrentMa[i] = (curr - 90)*100;
            }
        }
    }
}

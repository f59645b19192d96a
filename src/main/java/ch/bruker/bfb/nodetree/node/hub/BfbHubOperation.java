/*
 * Holds the port settings to send to a hub: a 5V enable bitmask, a UART enable bitmask and a
 * one-byte 24V current code per port. getIntValues packs them into five ints. The current code
 * uses the same scale that getPort24VCurrentMa decodes. Ports index bits and the four-slot array,
 * so they must lie in 0..3.
 */
package ch.bruker.bfb.nodetree.node.hub;

import java.io.Serializable;

public class BfbHubOperation implements Serializable {

    private static final long serialVersionUID = -1085339508498926719L;

    
    
    private int[] portCurrent24V;
    private int uartEnable;
    private int portEnable5V;


    public BfbHubOperation() {
        this.portEnable5V = 0;
        this.portCurrent24V = new int[4];
        for (int i=0; i<4; i++) {
            this.portCurrent24V[i] = 0;
        }
    }

    /**
     * Copies only the two bitmasks; the 24V current codes stay as they are.
     */
    public void copyEnables(BfbHubOperation other) {
        this.portEnable5V = other.portEnable5V;
        this.uartEnable = other.uartEnable;
    }

    public void enablePort24V(int port, int maxCurrentmA) {
        int setValue = 0;
        // Example: 500 mA becomes code 50 and 2500 mA becomes 25 + 90 = 115, which
        // getPort24VCurrentMa turns back into 2500. Steps below the scale's resolution are
        // truncated.
        if(maxCurrentmA < 1000) {
            setValue = maxCurrentmA / 10;
        } else {
            setValue = maxCurrentmA / 100 + 90;
        }
        // Clamping keeps the code within one byte; a negative current gives 0.
        if(setValue < 0) {
            setValue = 0;
        } else if (setValue > 255) {
            setValue = 255;
        }
        this.portCurrent24V[port] = setValue;
    }

    public void enableUart(int port) {
        this.uartEnable |= (1 << port);
    }

    public void disableUart(int port) {
        this.uartEnable &= ~(1 << port);
    }

    public boolean isUartEnabled(int port) {
        return (this.uartEnable & (1 << port)) > 0;
    }
    
    public void enablePort(int port) {
        this.portEnable5V |= (1 << port);
    }

    public void disablePort(int port) {
        this.portEnable5V &= ~(1 << port);
        // Disabling a port also drops its UART bit and its 24V current.
        this.uartEnable &= ~(1 << port);
        this.portCurrent24V[port] = 0;
    }

    public boolean isPortEnabled(int port) {
        return (this.portEnable5V & (1 << port)) > 0;
    }
    
    public int getPort24VCurrentMa(int port) {
        int curr = this.portCurrent24V[port];
        if (curr < 100) {
            return curr*10;
        } else {
            return (curr - 90)*100;
        }
    }

    public int[] getIntValues() {
        int[] value = new int[5];
        // UART bits go into the high nibble and 5V bits into the low nibble. Example: UART 0b0001
        // and 5V 0b0011 give 0x13. The two masks only stay apart while ports are 0..3.
        value[0] = (this.uartEnable<<4) + this.portEnable5V;
        for (int i=0; i<4;  i++) {
            value[i+1] = this.portCurrent24V[i];
        }
        return value;
    }


}

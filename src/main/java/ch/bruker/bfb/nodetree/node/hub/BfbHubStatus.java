/*
 * Wraps three raw status bytes from a hub and answers per-port questions by testing single bits.
 * In connectedDevices, bits 0 to 3 flag each port and bit 4 flags a power failure. In each supply
 * status, the low nibble gives the port's enable bit and the high nibble its overcurrent bit. The
 * no-argument constructor reports everything as off.
 */
package ch.bruker.bfb.nodetree.node.hub;

import ch.bruker.util.BConversion;

import java.io.Serializable;

public class BfbHubStatus implements Serializable {

  private static final long serialVersionUID = 7970959140207599339L;

  private int connectedDevices;
  private int device5VStatus;
  private int device24VStatus;

  public BfbHubStatus() {
    this.connectedDevices = 0;
    this.device5VStatus = 0;
    this.device24VStatus = 0;
  }

  /**
   * Reads only the first three entries; a shorter array throws.
   */
  public BfbHubStatus(int[] statusData) {
    this.connectedDevices = statusData[0];
    this.device5VStatus = statusData[1];
    this.device24VStatus = statusData[2];
  }

  public boolean hasPowerFailure() {
    if ((this.connectedDevices & 0x10) > 0) {
      return true;
    }
    return false;
  }

  public boolean isConnected(int portNumber) {
    // Shift binds tighter than &, so this tests bit portNumber alone.
    if ((this.connectedDevices & 1 << portNumber) > 0) {
      return true;
    }
    return false;
  }

  public boolean is5VEnabled(int portNumber) {
    if ((this.device5VStatus & 1 << portNumber) > 0) {
      return true;
    }
    return false;
  }

  public boolean has5VOvercurrent(int portNumber) {
    // Example: port 2 tests bit 6 (0x40).
    if ((this.device5VStatus & 1 << (portNumber + 4)) > 0) {
      return true;
    }
    return false;
  }

  public boolean is24VEnabled(int portNumber) {
    if ((this.device24VStatus & 1 << portNumber) > 0) {
      return true;
    }
    return false;
  }

  public boolean has24VOvercurrent(int portNumber) {
    if ((this.device24VStatus & 1 << (portNumber + 4)) > 0) {
      return true;
    }
    return false;
  }

  @Override
  public String toString() {
    int[] array = {this.connectedDevices, this.device5VStatus, this.device24VStatus};
    // Prints the three raw bytes in hex, in field order.
    return BConversion.intArrayToHexString(array);
  }
}

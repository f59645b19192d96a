package ch.bruker.bfb.nodetree;

import ch.bruker.serial.SerialBaudRate;

public interface BfbGenericParentNodeIfc {
    /**Reset the physical connection from the parent to a child node port.
     * @param portNumber The port number of the parent node to reset. */
    void resetPortConnection(int portNumber);
    
    /**Turn on a connection from the parent to a child node port.
     * @param portNumber The port number of the child port to enable. */
    void enablePort(int portNumber);
    
    /** Disconnect the node recognized on this port number.
     * @param portNumber the port number to disable. */
    void disconnectPort(int portNumber);
    
    /** Set the baud rate of the BFB connection from the calling node to the child node connected to the specified port of the calling node.
     * The baud rate of the transmit registers of the calling parent node and the receive registers of the child node at the specified port are set. 
     * The baud rate for receiving data by the calling node are not affected.
     * @param portNumber The port number of the child node to change the baud rate on.
     * @param baudrate   The SerialBaudRate to set.
     */
    void setDownlinkBaudRate(int portNumber, SerialBaudRate baudrate);
    
    /**Get the maximum baud rate for the downlink of this port.
     * @return The maximum possible baud rate for this port.
     */
    SerialBaudRate getDownlinkMaximumBaudRate(int portNumber);
    
    /**Request 24V current from this port. If there is not enough current available, it is up to the caller
     * to shutdown his node to reduce the current consumption.
     * @param portNumber The port number of the child node which requests a 24V current.
     * @param currentMa The current in mA which is needed.
     * @return True if there is enough current.
     */
    boolean request24VCurrent(int portNumber, int currentMa);
    
    /**Release 24V current. The opposite call of the caller to request24VCurrent(int currentMa).
     * @param portNumber The port number of the child node which is going to be shut down.
     * @param currentMa The current in mA which is not needed anymore.
     */
    void release24VCurrent(int portNumber, int currentMa);
    
    /**Reset a usart in the target hardware.
     * @param parentPortNumber The port number on the parent which connects it to the child node.
     */
    void resetUart(int parentPortNumber);
    
    /** Test connection to a node.
     *  @return True, if the node responds.
     */
    boolean testConnection();
    
    /**
     * Sets or clears the clock calibration flag for the child node on the given port.
     * @param portNumber The port number on the parent which connects it to the child node.
     */
    void setClockCalibrationFlag(int portNumber, boolean calibrationRequested);
}

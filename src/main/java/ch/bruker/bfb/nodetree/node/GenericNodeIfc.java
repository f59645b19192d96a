/*
 * The contract shared by the specific nodes and the RPC delegate, covering node identity, status,
 * commands, BIS read and write, baudrate, watchdog, firmware download and event handler
 * registration. It extends Serializable, so implementations can be passed over the RPC link.
 * getGenericDelegate lets a caller reach the generic node's delegate through any implementation.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbEventHandlerType;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.nodetree.BfbTreePosition;
import ch.bruker.serial.SerialBaudRate;

import java.io.Serializable;

public interface GenericNodeIfc extends Serializable{
    void registerFirmwareDownloadEventHandler(
            BfbFirmwareEventHandlerIfc eventHandler);
    void unregisterFirmwareDownloadEventHandler(
            BfbFirmwareEventHandlerIfc eventHandler);
    long getMaxInitialisationTimeMs();
    void disconnect();
    String getFirmwareVersion();
    String getDeviceType();
    int getDeviceTypeInt();
    int getSupplyCurrent24V();
    void registerEventHandler(BfbMessageEventHandlerIfc handler,
            BfbEventHandlerType type);
    void unregisterEventHandler(BfbMessageEventHandlerIfc handler);
    GenericNode.NodeState getStatus();
    boolean sendCommand(int cmd_nr);
    boolean sendAnyCommand(int id, int[] dec);
    int writeWatchdogTimeMilliSeconds(int watchdogTimeMilliSeconds);
    boolean writeBaudrate(SerialBaudRate baudrate);
    String getBis();
    String readBis();
    boolean writeBis(String bis);
    /**
     * The implementations in these files name this parameter firmware and forward the array
     * unchanged.
     */
    boolean startDownloadFirmware(byte[] rawCodeImage);
    String getPositionString();
    BfbTreePosition getPosition();
    SerialBaudRate getMaxBaudrate();
    SerialBaudRate getCurrentBaudrate();
    GenericNodeIfc getGenericDelegate();
	boolean isIdle();
	void debugLoop(boolean start, int numBytesToSend);
	boolean debugLoopRunning();
}

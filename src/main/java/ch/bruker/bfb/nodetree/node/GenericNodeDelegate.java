/*
 * Implements the generic node interface by turning each call into a remote call through the RPC
 * client. Every method passes the class name, plus its own arguments if it has any, and casts the
 * returned object to the declared type. The inherited rpcClient field is transient, so it must be
 * assigned after construction or deserialization before any method runs. Primitive results come
 * back boxed and are then unboxed, so for those methods a null remote result throws
 * NullPointerException.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbEventHandlerType;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.nodetree.BfbTreePosition;
import ch.bruker.serial.SerialBaudRate;

public class GenericNodeDelegate extends AbstractNodeDelegate implements GenericNodeIfc {
	private static final long serialVersionUID = -8490962802000616690L;

    /**
     * Lets a subclass address its remote calls with its own class name.
     */
    public GenericNodeDelegate(String className){
        super(className);
    }

    /**
     * The default addresses calls with this class's fully qualified name.
     */
    public GenericNodeDelegate(){
        super(GenericNodeDelegate.class.getName());
    }
    @Override
    public final void disconnect() {
        // Any value the remote call returns is discarded.
        rpcClient.callSafeRemoteMethod(className);
    }
    @Override
    public final String getBis() {
        return (String) rpcClient.callSafeRemoteMethod(className);
    }
    @Override
    public final SerialBaudRate getCurrentBaudrate() {
        return (SerialBaudRate) rpcClient.callSafeRemoteMethod(className);
    }
    @Override
    public final String getDeviceType() {
        return (String) rpcClient.callSafeRemoteMethod(className);
    }
    @Override
    public final int getDeviceTypeInt() {
        return (Integer) rpcClient.callSafeRemoteMethod(className);
    }
    @Override
    public final String getFirmwareVersion() {
        return (String) rpcClient.callSafeRemoteMethod(className);
    }
    @Override
    public final SerialBaudRate getMaxBaudrate() {
        return (SerialBaudRate) rpcClient.callSafeRemoteMethod(className);
    }
    @Override
    public final long getMaxInitialisationTimeMs() {
        // The remote result must be a Long; a boxed Integer would fail this cast with
        // ClassCastException.
        return (Long) rpcClient.callSafeRemoteMethod(className);
    }
    @Override
    public final String getPositionString(){
        return (String) rpcClient.callSafeRemoteMethod(className);
    }
    @Override
    public final GenericNode.NodeState getStatus() {
        return (GenericNode.NodeState) rpcClient.callSafeRemoteMethod(className);
    }
    @Override
    public final int getSupplyCurrent24V() {
        return (Integer) rpcClient.callSafeRemoteMethod(className);
    }
    @Override
    public final String readBis() {
        return (String) rpcClient.callSafeRemoteMethod(className);
    }
    @Override
    public final void registerEventHandler(BfbMessageEventHandlerIfc handler, BfbEventHandlerType type) {
        rpcClient.callSafeRemoteMethod(className, handler, type);
    }
    @Override
    public final boolean sendCommand(int cmd_nr) {
        // The command number is autoboxed to Integer for the call, and the Boolean reply is
        // unboxed.
        return (Boolean) rpcClient.callSafeRemoteMethod(className, cmd_nr);
    }
    @Override
    public final boolean startDownloadFirmware(byte[] firmware) {
        // The firmware array is wrapped in its own Object array so that it travels as a single
        // argument.
        return (Boolean) rpcClient.callSafeRemoteMethod(className, new Object[]{firmware});
    }
    @Override
    public final void unregisterEventHandler(BfbMessageEventHandlerIfc handler) {
        rpcClient.callSafeRemoteMethod(className, handler);
    }
    @Override
    public final boolean writeBaudrate(SerialBaudRate baudrate) {
        return (Boolean) rpcClient.callSafeRemoteMethod(className, baudrate);
    }
    @Override
    public final boolean writeBis(String bis) {
        return (Boolean) rpcClient.callSafeRemoteMethod(className, bis);
    }
    @Override
    public final int writeWatchdogTimeMilliSeconds(int watchdogTimeMilliSeconds) {
        return (Integer) rpcClient.callSafeRemoteMethod(className, watchdogTimeMilliSeconds);
    }
    @Override
    public final GenericNodeIfc getGenericDelegate() {
        // Returns whatever GenericNodeIfc the remote side sends back, cast with no further check.
        return (GenericNodeIfc) rpcClient.callSafeRemoteMethod(className);
    }

    @Override
    public void registerFirmwareDownloadEventHandler(
            BfbFirmwareEventHandlerIfc eventHandler) {
        rpcClient.callSafeRemoteMethod(className, eventHandler);
    }
    @Override
    public void unregisterFirmwareDownloadEventHandler(
            BfbFirmwareEventHandlerIfc eventHandler) {
        rpcClient.callSafeRemoteMethod(className, eventHandler);
    }
    @Override
    public boolean sendAnyCommand(int id, int[] dec) {
        // The id and the whole int array are passed as two separate arguments.
        return (Boolean) rpcClient.callSafeRemoteMethod(className, id, dec);
    }
    @Override
    public BfbTreePosition getPosition() {
        return (BfbTreePosition) rpcClient.callSafeRemoteMethod(className);
    }
    @Override
    public boolean isIdle() {
        return (Boolean) rpcClient.callSafeRemoteMethod(className);
    }
	@Override
	public void debugLoop(boolean start, int numBytesToSend) {
		rpcClient.callSafeRemoteMethod(className, start, numBytesToSend);		
	}
	@Override
	public boolean debugLoopRunning() {
        return (Boolean) rpcClient.callSafeRemoteMethod(className);
	}
}

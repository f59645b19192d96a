/*
 * Base for device-specific nodes: it wraps a GenericNode and forwards the common node operations
 * to it, while subclasses add error mapping and device behaviour. Most forwarding methods are
 * final, so subclasses cannot change how commands, BIS access, baudrate changes and firmware
 * download reach the generic node. Many of them are also synchronized on this instance, so those
 * calls from different threads run one at a time per specific node. The automatic measurement flag
 * and the initialisation time limit are kept here. The start, stop and initialisation methods give
 * defaults that subclasses may override.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbEventHandlerType;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbErrorException;
import ch.bruker.bfb.nodetree.BfbTreePosition;
import ch.bruker.serial.SerialBaudRate;

public abstract class AbstractSpecificNode implements GenericNodeIfc {
	/**
	 * The reaction a subclass picks for an error through getBfbErrorAction: reset the whole node,
	 * reset one of ports 0 to 3, only log it, or ignore it.
	 */
	public enum BfbErrorAction{
		RESET_NODE, RESET_PORT_0, RESET_PORT_1, RESET_PORT_2, RESET_PORT_3, LOG, IGNORE
	}
	private static final long serialVersionUID = -6000484185389239746L;
	/**
	 * An instance constant, not a static one, read by the one-argument constructor, so a node
	 * built that way allows 3000 ms for initialisation.
	 */
	public final long DEFAULT_MAX_INITIALISATION_TIME_MS = 3000;
	final protected GenericNode genericNode;
	protected AbstractNodeDelegate specificDelegate;
	private long maxInitialisationTimeMs;
	/**
	 * Protected so that subclasses can set it while their automatic messages run; the base start
	 * and stop methods only clear it.
	 */
	protected boolean automaticMeasurementRunning = false;
	/**
	 * Each subclass turns a generic error into its own device-specific exception and chooses the
	 * action to take for that error.
	 */
	public abstract BfbErrorException getSpecificErrorException(BfbErrorException error);
	public abstract BfbErrorAction getBfbErrorAction(BfbErrorException error);
	
	public AbstractSpecificNode(GenericNode genericNode){
		this.genericNode = genericNode;
		maxInitialisationTimeMs = DEFAULT_MAX_INITIALISATION_TIME_MS;
	}
    /**
     * The default reports initialisation as complete at once; a subclass with a startup sequence
     * overrides it.
     */
    public GenericNode.InitializeState startAndCheckInitialization() {
    	return GenericNode.InitializeState.COMPLETE;
    }
    public void registerFirmwareDownloadEventHandler(
	        BfbFirmwareEventHandlerIfc eventHandler) {
		genericNode.registerFirmwareDownloadEventHandler(eventHandler);
	}
	public void unregisterFirmwareDownloadEventHandler(
	        BfbFirmwareEventHandlerIfc eventHandler) {
		genericNode.unregisterFirmwareDownloadEventHandler(eventHandler);
	}
	/**
	 * For a device that needs an initialisation limit other than the default; the other
	 * constructor sets the default instead.
	 */
	public AbstractSpecificNode(GenericNode genericNode, long maxInitialisationTimeMs){
		this.genericNode = genericNode;
		this.maxInitialisationTimeMs = maxInitialisationTimeMs;
	}
	public final long getMaxInitialisationTimeMs(){
		return maxInitialisationTimeMs;
	}
	/**
	 * Synchronized like the command and write methods, so a disconnect cannot run in the middle of
	 * one of those calls on the same node.
	 */
	public synchronized final void disconnect() {
		genericNode.disconnect();
	}
	public final String getFirmwareVersion(){
		return genericNode.getFirmwareVersion();
	}
	public final synchronized String getDeviceType() {
		return genericNode.getDeviceType();
	}
	public final synchronized int getDeviceTypeInt(){
		return genericNode.getDeviceTypeInt();
	}
	public final synchronized int getSupplyCurrent24V() {
		return genericNode.getSupplyCurrent24V();
	}
	public final void registerEventHandler(BfbMessageEventHandlerIfc handler, BfbEventHandlerType type) {
		genericNode.registerEventHandler(handler, type);
	}
	public final void unregisterEventHandler(BfbMessageEventHandlerIfc handler) {
		genericNode.unregisterEventHandler(handler);
	}
	public final GenericNode.NodeState getStatus() {
		return genericNode.getStatus();
	}
	public final synchronized boolean sendCommand(int cmd_nr) {
		return genericNode.sendCommand(cmd_nr);
	}
	public final synchronized boolean sendAnyCommand(int id, int[] dec){
		return genericNode.sendAnyCommand(id, dec);
	}
	public final synchronized int writeWatchdogTimeMilliSeconds(int watchdogTimeMilliSeconds){
		return genericNode.writeWatchdogTimeMilliSeconds(watchdogTimeMilliSeconds);
	}
	public final synchronized boolean writeBaudrate(SerialBaudRate baudrate){
		return genericNode.writeBaudrate(baudrate);
	}
	public final synchronized String getBis(){
		return genericNode.getBis();
	}
	public final synchronized String readBis(){
		return genericNode.readBis();
	}
	public final synchronized boolean writeBis(String bis){
		return genericNode.writeBis(bis);
	}
	public final synchronized boolean startDownloadFirmware(byte[] firmware){
		return genericNode.startDownloadFirmware(firmware);
	}
	public final synchronized String getPositionString(){
		return genericNode.getPositionString();
	}
	public final synchronized BfbTreePosition getPosition(){
		return genericNode.getPosition();
	}
	public final synchronized SerialBaudRate getMaxBaudrate() {
		return genericNode.getMaxBaudrate();
	}
	public final synchronized SerialBaudRate getCurrentBaudrate(){
		return genericNode.getCurrentBaudrate();
	}
	/**
	 * Returns the generic node's own delegate, not the wrapped GenericNode itself.
	 */
	public GenericNodeIfc getGenericDelegate() {
		return genericNode.getGenericDelegate();
	}

	public boolean isIdle() {
		return genericNode.isIdle();
	}
	public void debugLoop(boolean start, int numBytesToSend) {
		genericNode.debugLoop(start, numBytesToSend);
	}
	public boolean debugLoopRunning() {
		return genericNode.debugLoopRunning();
	}
	public boolean isAutomaticMeasurementRunning() {
		return automaticMeasurementRunning;
	}
	/**
	 * The base version ignores resetSerialLink, leaves the flag false and reports success without
	 * contacting the device; subclasses that stream measurements override it.
	 */
	public boolean startAutomaticMessages(boolean resetSerialLink) {
		automaticMeasurementRunning = false;
		return true;
	}
	public boolean stopAutomaticMessages(boolean resetSerialLink) {
		automaticMeasurementRunning = false;
		return true;
	}
	/**
	 * An empty hook that a subclass can override to end its own activity.
	 */
	public void stop() {
	}
}

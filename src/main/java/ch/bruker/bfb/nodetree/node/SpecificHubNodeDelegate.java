package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.nodetree.node.hub.BfbHubConfiguration;
import ch.bruker.bfb.nodetree.node.hub.BfbHubInfo;
import ch.bruker.bfb.nodetree.node.hub.BfbHubOperation;
import ch.bruker.bfb.nodetree.node.hub.BfbHubStatus;
import ch.bruker.serial.SerialBaudRate;

/**
 * Delegate of a BFB hub node for use over the network.
 */
public final class SpecificHubNodeDelegate extends GenericNodeDelegate implements SpecificHubNodeIfc {

	private static final long serialVersionUID = -7147585761461131332L;
	   
	public SpecificHubNodeDelegate() {
		
		super(SpecificHubNodeDelegate.class.getName());
	}


    /*
     *********************************************
     *	Begin SpecificHubNodeIfc  
     ********************************************* 
     */
	
	/**
	 * Set the baudrate of a downlink.
	 * @param portNumber	The downlink port.
	 * @param baudrate		The desired baudrate to be applied to the port given.
	 * @return `true` if the baud rate change request was accepted, `false` otherwise.
	 */
	@Override
	public boolean setDownlinkBaudRate(int portNumber, SerialBaudRate baudrate) {
		
		return (Boolean)rpcClient.callSafeRemoteMethod(className,portNumber, baudrate);
	}
	
	/**
	 * Disconnect the downlink of a port.
	 * @param portNumber	The port to disconnect.
	 * @return `true` on success, `false` otherwise.
	 */
	@Override
	public boolean disconnectPort(int portNumber) {

		return (Boolean)rpcClient.callSafeRemoteMethod(className,portNumber);
	}

	/**
	 * Disconnect all downlinks of the hub.
	 * @return `true` on success, `false` otherwise.
	 */
	@Override
	public boolean disconnectAllPorts()	{

		return (Boolean)rpcClient.callSafeRemoteMethod(className);
	}

	/**
	 * Enable a downlink port of the hub.
	 * @param portNumber	The port to enable.
	 * @return `true` on success, `false` otherwise.
	 */
	@Override
	public boolean enablePort(int portNumber) {
		
		return (Boolean)rpcClient.callSafeRemoteMethod(className, portNumber);
	}

	/**
	 * Get the minimum downlink buffer size.
	 * @return The minimum downlink buffer size.
	 */
	@Override
	public int getMinimumDownLinkBufferSize() {

		return (Integer)rpcClient.callSafeRemoteMethod(className);
	}

	/**
	 * Get the hub configuration.
	 * @return The configuration.
	 */
	@Override
	public BfbHubConfiguration getHubConfiguration() {

		return (BfbHubConfiguration)rpcClient.callSafeRemoteMethod(className);	
	}

	/**
	 * Get the previously read hub operation.
	 * @return The hub operation.
	 */
	@Override
	public BfbHubOperation getHubOperation() {

		return (BfbHubOperation)rpcClient.callSafeRemoteMethod(className);
	}

	/**
	 * Write the hub operation.
	 * @param hubOperation The hub operation.
	 * @return `true` on success, `false` otherwise.
	 */
	@Override
	public boolean writeHubOperation(BfbHubOperation hubOperation) {

		return (Boolean)rpcClient.callSafeRemoteMethod(className, hubOperation);
	}

	/**
	 * Get the previously read Hub information data.
	 * @return The hub information.
	 */
	@Override
	public BfbHubInfo getHubInfo() {

		return (BfbHubInfo)rpcClient.callSafeRemoteMethod(className);
	}

	/**
	 * Read the Hub information.
	 * @return The hub information.
	 */
	@Override
	public BfbHubInfo readHubInfo() {

		return (BfbHubInfo)rpcClient.callSafeRemoteMethod(className);
	}

	/**
	 * Get the maximum baud rate of a downlink port.
	 * @param portNumber	The port.
	 * @return The maximum baud rate.
	 */
	@Override
	public SerialBaudRate getDownlinkMaximumBaudRate(int portNumber) {

		return (SerialBaudRate)rpcClient.callSafeRemoteMethod(className, portNumber);
	}

	/**
	 * Get the baudrate configuration of a downlink.
	 * @param portNumber	The port.
	 * @return Baudrate of the port.
	 */
	@Override
	public SerialBaudRate getDownLinkBaudrate(int portNumber) {

		return (SerialBaudRate)rpcClient.callSafeRemoteMethod(className, portNumber);
	}

	/**
	 * Get the baudrate configuration of the downlinks.
	 * @return Baudrates of all ports in an array.
	 */
	@Override
	public SerialBaudRate[] getDownLinkBaudrates() {

		return (SerialBaudRate[])rpcClient.callSafeRemoteMethod(className);
	}

	/**
	 * Get the previously read Hub status.
	 * @return The hub status.
	 */
	@Override
	public BfbHubStatus getHubStatus() {

		return (BfbHubStatus)rpcClient.callSafeRemoteMethod(className);
	}

	/**
	 * Read the Hub status.
	 * @return The hub status.
	 */
	@Override
	public BfbHubStatus readHubStatus() {

		return (BfbHubStatus)rpcClient.callSafeRemoteMethod(className);	
	}

	/**
	 * Read the self-supplied 24V current.
	 * @return The 24V current.
	 */
	@Override
	public int getSelfSupplied24VCurrent() {

		return (Integer)rpcClient.callSafeRemoteMethod(className);	
	}
	
	
	/**
	 * Get the handle to the delegate of the Hub node.
	 * @return The delegate as `AbstractNodeDelegate` in order to decide its specific type at client side.
	 */
	@Override
	public AbstractNodeDelegate getHubDelegate() {
		
		return (AbstractNodeDelegate)rpcClient.callSafeRemoteMethod(className);
	}

	/**
	 * Change send timeout [ms]
	 * @param timeoutMs The send timeout in milliseconds.
	 */
	@Override
	public void setMessageSendTimeout(int timeoutMs) {
		
		rpcClient.callSafeRemoteMethod(className, timeoutMs);
	}
	
	/**
	 * Enable UART on a certain port.
	 * @param portNumber The port.
	 * @return `true` on success, `false` otherwise.
	 */
	@Override
	public boolean enableUart(int portNumber) {

		return (Boolean)rpcClient.callSafeRemoteMethod(className, portNumber);
	}

	/**
	 * Disable UART on a certain port.
	 * @param portNumber The port.
	 * @return `true` on success, `false` otherwise.
	 */
	@Override
	public boolean disableUart(int portNumber) {
		
		return (Boolean)rpcClient.callSafeRemoteMethod(className, portNumber);
	}

}

/*
 * Declares the operations a hub node offers: per-port connect, enable and UART control, per-port
 * downlink baud rates, access to hub configuration, operation, info and status, and an
 * AbstractNodeDelegate. It extends Serializable, so any implementation must itself be
 * serializable.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.nodetree.node.hub.BfbHubConfiguration;
import ch.bruker.bfb.nodetree.node.hub.BfbHubInfo;
import ch.bruker.bfb.nodetree.node.hub.BfbHubOperation;
import ch.bruker.bfb.nodetree.node.hub.BfbHubStatus;
import ch.bruker.serial.SerialBaudRate;

import java.io.Serializable;

	/**
	 * Interface class of SpecificHubNode functionality.
	 */
	public interface SpecificHubNodeIfc extends Serializable{
		
		public boolean disconnectPort(int port);		
		public boolean disconnectAllPorts();
		public boolean enablePort(int port);
		public int getMinimumDownLinkBufferSize();
	
		public BfbHubConfiguration getHubConfiguration();
		public BfbHubOperation getHubOperation();
		public boolean writeHubOperation(BfbHubOperation hubOperation);
	
		/**
		 * getHubInfo and readHubInfo both return BfbHubInfo; this interface does not define how
		 * their results differ.
		 */
		public BfbHubInfo getHubInfo();
		public BfbHubInfo readHubInfo();
	
		public boolean setDownlinkBaudRate(int port, SerialBaudRate baudrate);
		public SerialBaudRate getDownlinkMaximumBaudRate(int port);
		public SerialBaudRate getDownLinkBaudrate(int port);
		public SerialBaudRate[] getDownLinkBaudrates();
	
		/**
		 * getHubStatus and readHubStatus both return BfbHubStatus; this interface does not define
		 * how their results differ.
		 */
		public BfbHubStatus getHubStatus();
		public BfbHubStatus readHubStatus();
		public int getSelfSupplied24VCurrent();
		
		public AbstractNodeDelegate getHubDelegate();
		
		public void setMessageSendTimeout(int timeoutMs);
		public boolean enableUart(int port);
		public boolean disableUart(int port);
		
	}

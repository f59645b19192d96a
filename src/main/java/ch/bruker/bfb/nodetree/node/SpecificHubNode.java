/*
 * Manages a hub node with four downlink ports by keeping local copies of its operation word (port,
 * UART and 24V current settings), configuration, hub info, last status and per-port baud rates,
 * and writing changes to the device through genericNode. startAndCheckInitialization must succeed
 * first: it loads hubInfo, which the current budget, buffer size and baud-rate limits all read.
 * Status arrives as message 20, either forwarded by handleMessageReceivedEvent or applied by
 * managerUpdateHubConfiguration, which adds a child on each powered, enabled port and removes it
 * otherwise. request24VCurrent and release24VCurrent keep per-port 24V currents within the hub's
 * limits, drawing on self supply or asking the parent. Methods that touch this shared state,
 * except a few simple setters and getHubStatus, synchronize on genericNode.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbCommandBehaviour;
import ch.bruker.bfb.BfbCommandBehaviour.Behaviour;
import ch.bruker.bfb.BfbEventHandlerType;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.BfbUtil;
import ch.bruker.bfb.message.BfbErrorException;
import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.nodetree.BfbFixNodeIfc;
import ch.bruker.bfb.nodetree.BfbNodeEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.hub.BfbHubConfiguration;
import ch.bruker.bfb.nodetree.node.hub.BfbHubInfo;
import ch.bruker.bfb.nodetree.node.hub.BfbHubOperation;
import ch.bruker.bfb.nodetree.node.hub.BfbHubStatus;
import ch.bruker.jac.main.JFramework;
import ch.bruker.serial.SerialBaudRate;
import ch.bruker.util.BUtil;

public final class SpecificHubNode extends AbstractSpecificNode implements	BfbMessageEventHandlerIfc, SpecificHubNodeIfc {

	private static final long serialVersionUID = 334701398059275571L;
	
	/**
	 * Local mirror of the operation state; changes made to it reach the device only when one of
	 * the write methods sends it.
	 */
	private final BfbHubOperation hubOperation;
	private final BfbHubConfiguration hubConfiguration;
	/**
	 * Stays null until a hub-info read succeeds; a failed read keeps the previous value.
	 */
	private BfbHubInfo hubInfo;
	/**
	 * Replaced by each managerUpdateHubConfiguration call; getHubStatus returns this cached value.
	 */
	private BfbHubStatus hubStatus=new BfbHubStatus();
	/**
	 * One rate per port; setDownlinkBaudRate always sends all four together.
	 */
	private final SerialBaudRate[] downLinkBaudrate;
	/**
	 * Ports marked here are skipped by enablePort, which then reports success without writing.
	 */
	private boolean[] portPrimarilyDisabled;
	/**
	 * When set for a port, enablePort first enables clock calibration on the specific node before
	 * enabling the port.
	 */
	private boolean[] clockCalibrationFlag;
	
	public SpecificHubNode(GenericNode node) {
		super(node);
		hubOperation=new BfbHubOperation();
		hubConfiguration=new BfbHubConfiguration(getPosition());
		downLinkBaudrate=new SerialBaudRate[4];
		portPrimarilyDisabled = new boolean[4];
		clockCalibrationFlag = new boolean[4];
		// Every loop in the class assumes these four ports.
		for (int i = 0; i < 4; i++) {
			downLinkBaudrate[i] = BfbUtil.BFB_BAUDRATE_WAKEUP;
			portPrimarilyDisabled[i] = false;
			clockCalibrationFlag[i] = false;
		}
	}
	
	/**
	 * Fails on any connected port without 5V, any 24V or 5V overcurrent, or a power failure; for
	 * example, port 2 connected with 5V off gives false even with no overcurrent anywhere.
	 */
	public static boolean isValidAndPositiveStatus(BfbHubStatus status) {
		for (int i=0;i<4;i++) {
			if (status.isConnected(i)&&!status.is5VEnabled(i)) {
				return false;
			}
			if (status.has24VOvercurrent(i)||status.has5VOvercurrent(i)) {
				return false;
			}
		}
		if (status.hasPowerFailure()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true if at least one child was removed during this pass over the four ports.
	 */
	public boolean managerUpdateHubConfiguration(BfbHubStatus hubStatus, BfbFixNodeIfc fixNodeAttributes) {
		boolean childRemoved=false;
		
		synchronized (genericNode) {
			this.hubStatus=hubStatus;
			if (this.hubStatus.hasPowerFailure()) {
				BUtil.println("Power failure on "+getPosition().getPositionString());
			}
			for (int i=0;i<4;i++) {
				// A child is kept only when the port is connected, has 5V and is enabled in the
				// local operation state.
				if (this.hubStatus.isConnected(i)&&this.hubStatus.is5VEnabled(i)&&hubOperation.isPortEnabled(i)) {
					// Already instantiated children are left untouched; only a newly seen child is
					// set up.
					if (!genericNode.isChildInstantiated(i)) {
						try {
							// Waits one second before talking to a freshly attached child; an
							// interrupt is ignored and setup continues.
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						// Baud rate and UART are set and written before addChild, so the child is
						// reachable at the wake-up rate when it is created.
						setDownlinkBaudRate(i,BfbUtil.BFB_BAUDRATE_WAKEUP); //New child starts at the wake-up baudrate
						hubOperation.enableUart(i);
						writeHubOperation();
						genericNode.addChild(i, fixNodeAttributes);
					}
				} else {
					if (hubOperation.isUartEnabled(i)) {
						hubOperation.disableUart(i);
						writeHubOperation();
					} 
					if (genericNode.isChildInstantiated(i)) {
						genericNode.removeChildAtPosition(i,false);
						// Runs with alreadyDisconnected false, so the port's whole 24V current is
						// cleared locally and on the device.
						release24VCurrent(i);
						childRemoved=true;
					}
				}
				if (this.hubStatus.has24VOvercurrent(i)) {
					BUtil.println("24V Overcurrent on port "+i+" of "+getPosition().getPositionString());
				}
				// A 5V overcurrent disables the port locally and on the device; a 24V overcurrent
				// is only logged.
				if (this.hubStatus.has5VOvercurrent(i)) {
					BUtil.println("5V Overcurrent on port "+i+" of "+getPosition().getPositionString());
					hubOperation.disablePort(i);
					writeHubOperation();
				}
			}
		return childRemoved;
		}
	}
	
	/**
	 * Writes the local hub operation to the node
	 * @return true if node returned ack
	 */
	private boolean writeHubOperation() {
		// Sends the whole local operation as message 22 via sendInternal and waits for an ack; a
		// null answer counts as failure.
		synchronized (genericNode) {
			BfbMessageData data = genericNode.sendInternal(new BfbMessage(new BfbMessageData(22,hubOperation.getIntValues())),new BfbCommandBehaviour(Behaviour.WAIT_FOR_ACK,true));
			if (data!=null) {
				return true;
			} else {
				BUtil.println("SpecificHubNode.writeHubOperation() failed at "+getPosition().getPositionString());
				return false;
			}
		}
	}
	
	/**
	 * Writes the local hub configuration to the node
	 * @return true if node returned ack
	 */
	private boolean writeHubConfiguration() {
		// Sends the configuration, built from this node's position in the constructor, as message
		// 19 and waits for an ack.
		synchronized (genericNode) {
			boolean success=true;
			BfbMessageData data=genericNode.sendInternal(new BfbMessage(new BfbMessageData(19,hubConfiguration.getIntValues())),new BfbCommandBehaviour(Behaviour.WAIT_FOR_ACK,true));
			if (data!=null) {
				success=true;
			} else {
				BUtil.println("SpecificHubNode.writeHubConfiguration() failed at "+getPosition().getPositionString());
				success=false;
			}
			return success;
		}
	}

	/**
	 * internal selects sendInternal, as used during initialization, instead of send. The cached
	 * hubInfo is returned, so after a failed read the caller gets the previous value, or null if
	 * no read ever succeeded.
	 */
	public BfbHubInfo readHubInfo(boolean internal) {
		synchronized (genericNode) {
			BfbMessageData data = null;
			if (internal) {
				data=genericNode.sendInternal(new BfbMessage(new BfbMessageData(21)),new BfbCommandBehaviour(Behaviour.WAIT_FOR_ANSWER_ID,21,true));
			} else {
				data=genericNode.send(new BfbMessage(new BfbMessageData(21)),new BfbCommandBehaviour(Behaviour.WAIT_FOR_ANSWER_ID,21,true));
			}
			if (data!=null) {
				hubInfo = new BfbHubInfo(data.getMessage());
			} else {
				BUtil.println("SpecificHubNode.readHubInfo() failed at "+getPosition().getPositionString());
			}
			return hubInfo;
		}
	}
	
	/**
	 * Releases the whole 24V current currently assigned to the specified output channel.
	 * @param portNumber Output channel to be used
	 */
	private void release24VCurrent(int portNumber) {
		synchronized (genericNode) {
			// Passes the port's full current, so the port ends at 0 mA.
			release24VCurrent(portNumber, hubOperation.getPort24VCurrentMa(portNumber),false);
		}
	}
	
	/**
	 * Sets the current of specified 24V output channel to 0 or subtracts the current given in mA from total output current of given port.
	 * The latter is only done if alreadyDisconnected is set to false.
	 * @param portNumber The port from which 24V current shall be released
	 * @param currentMa The current in mA that shall be released
	 * @param alreadyDisconnected If true, the node has already been physically disconnected from this port and this function only releases the parent current if applicable
	 */
	public void release24VCurrent(int portNumber,int currentMa, boolean alreadyDisconnected) {
		// With alreadyDisconnected false, acts only if the port holds current and subtracts
		// currentMa, clamping: a port holding 300 mA asked to release 500 mA logs a warning,
		// releases 300 mA and ends at 0. With alreadyDisconnected true, the port is not written
		// and only the parent is informed.
		synchronized (genericNode) {
			if (alreadyDisconnected||(hubOperation.getPort24VCurrentMa(portNumber)>0)) {
				int desiredPortCurrent=0;
				if (!alreadyDisconnected) {
					desiredPortCurrent=hubOperation.getPort24VCurrentMa(portNumber)-currentMa;
					if (desiredPortCurrent<0) {
						BUtil.println("Warning: Released too much 24V current at "+getPositionString()+" port "+portNumber);
						currentMa=hubOperation.getPort24VCurrentMa(portNumber);
						desiredPortCurrent=0;
					}
				}
				// Only a hub with no self supply draws from its parent, so only then is the parent
				// told of the amount actually released; hubInfo must already be loaded.
				if (hubInfo.selfSupplied24VCurrentMa==0) { //We have to inform the parent
					genericNode.informParentOfReduced24VCurrent(currentMa);
				}
				if (!alreadyDisconnected) {
					hubOperation.enablePort24V(portNumber, desiredPortCurrent);
					if (writeHubOperation()) {
						BUtil.println("Released "+currentMa+"mA 24V current at "+getPositionString()+" port "+portNumber+", new total port current: "+desiredPortCurrent+"mA");
					} else {
						BUtil.println("Releasing of "+currentMa+"mA to "+desiredPortCurrent+"mA 24V current at "+getPositionString()+" port "+portNumber+" failed");
					}
				}
			}
		}
	}
	
	/**
	 * Requests the specified current for this node. Checks for hardware limits and consequently increases the 24V current supplied by the parent if required.
	 * @param portNumber Desired output channel
	 * @param currentMa Current in Milliampere
	 * @return Returns true if operation was successful
	 */
	public boolean request24VCurrent(int portNumber,int currentMa) {
		// Checks the port limit first, then either the self-supplied total or the parent's grant.
		// Example: a port at 200 mA asking for 100 mA more with a 250 mA limit is refused at 300
		// mA; with 1000 mA self supply, 800 mA already on the ports and 300 mA requested, 1100 mA
		// is refused.
		synchronized (genericNode) {
			// Both sums come from the local operation state before the new current is applied.
			int desiredPortCurrent=hubOperation.getPort24VCurrentMa(portNumber)+currentMa;
			int desiredTotalCurrent=getTotal24VDownlinkCurrentMa()+currentMa;
			BUtil.println("Requested "+currentMa+"mA at "+getPositionString()+" port "+portNumber);
			
			if (desiredPortCurrent>hubInfo.maxDownlink24VCurrentMa[portNumber]) {
				BUtil.println("Required current of "+desiredPortCurrent+"mA exceeds port limit of "+hubInfo.maxDownlink24VCurrentMa[portNumber]+"mA at "+getPositionString()+" port "+portNumber);
				return false;
			}
			if (hubInfo.selfSupplied24VCurrentMa>0) {
				if (desiredTotalCurrent>hubInfo.selfSupplied24VCurrentMa) {
					BUtil.println("Required total current of "+desiredTotalCurrent+"mA exceeds self supplied limit of "+hubInfo.selfSupplied24VCurrentMa+"mA at "+getPositionString());
					return false;
				}
				hubOperation.enablePort24V(portNumber, desiredPortCurrent);
				if (writeHubOperation()) {
					BUtil.println("Total current of "+desiredTotalCurrent+"mA available at "+getPositionString());
					BUtil.println("Total port current now "+desiredPortCurrent+"mA at "+getPositionString()+" port "+portNumber);
					return true;
				}
				return false;
			} else {
				// Here the result follows the parent's answer; the outcome of the following write
				// does not change it.
				if (genericNode.askParentForAdditional24VCurrent(currentMa)) {
					hubOperation.enablePort24V(portNumber, desiredPortCurrent);
					writeHubOperation();
					return true;
				} else {
					return false;
				}
			}
		}
	}
	
	/**
	 * Returns the current downlink drawn from this node
	 * @return total 24V current in mA of all downlink ports
	 */
	private int getTotal24VDownlinkCurrentMa() {
		// Sums the locally recorded per-port currents, not measured values.
		synchronized (genericNode) {
			int totalCurrent=0;
			for (int i=0;i<4;i++) {
				totalCurrent+=hubOperation.getPort24VCurrentMa(i);
			}
			return totalCurrent;
		}
	}
	
	/**
	 * Consulted by enablePort; setting it does not touch the device.
	 */
	public void setPortPrimarilyDisabled(int portNumber, boolean disabled) {
		this.portPrimarilyDisabled[portNumber] = disabled;
	}
	
	public void enableDisabledPorts() {
		synchronized (genericNode) {
			// For device type 22, port 1 follows port 0: if port 0 has no 5V, port 1 is marked
			// primarily disabled so enablePort skips it.
			if (genericNode.getDeviceTypeInt()==22) {
				boolean channelZeroOff = !hubStatus.is5VEnabled(0);
				if (channelZeroOff) { //Then disable channel 1 as well
					portPrimarilyDisabled[1] = true;
				}
			}

			// Only with bus power present, each downlink counted in hubInfo that lacks 5V gets
			// enablePort. A single 500 ms wait precedes the first one; an interrupt or a failed
			// enable stops the remaining ports.
			if (!hubStatus.hasPowerFailure()) { //Check bus power
				boolean slept=false;
				for (int i=0;i<hubInfo.numberOfDownlinks;i++) {
					if (!hubStatus.is5VEnabled(i)) {
						if (!slept) {
							try {
								Thread.sleep(500);
								slept=true;
							} catch (InterruptedException e) {
								return;
							}
						}
						if (!enablePort(i)) {
							return; //Aborting 
						}
					}
				}
			}
		}
	}
	
	@Override
	public GenericNode.InitializeState startAndCheckInitialization() {
		boolean success = true;
		synchronized (genericNode) {
			genericNode.writeBaudrateAlways(genericNode.getMaxBaudrate(),true);
			genericNode.registerExpectedAutoMessageId(20);
			success=writeHubConfiguration();
			if (success) {
				success = readHubInfo(true)!=null;
			}
			
			if (success) {
				registerEventHandler(this,new BfbEventHandlerType(20));
			}
			
			if (success) {
				return GenericNode.InitializeState.COMPLETE;
			} else {
				return GenericNode.InitializeState.ERROR;
			}
		}
	}

	@Override
	public BfbErrorException getSpecificErrorException(
			BfbErrorException generalException) {
		// No hub-specific exception is derived; callers get null.
		return null;
	}

	@Override
	public BfbErrorAction getBfbErrorAction(BfbErrorException generalException) {
		// Every error on this node leads to a node reset.
		return BfbErrorAction.RESET_NODE;
	}

	@Override
	public boolean disconnectPort(int portNumber) {
		synchronized (genericNode) {
			boolean success=false;
			if (genericNode.getDeviceTypeInt()!=22||portNumber!=0) {
				int current=hubOperation.getPort24VCurrentMa(portNumber);
				hubOperation.disablePort(portNumber);
				success=writeHubOperation();
				release24VCurrent(portNumber, current, true);
				genericNode.removeChildAtPosition(portNumber,true);
			} else {
				success = disconnectAllPorts();
			}
			return success;
		}
	}

	@Override
	public boolean disconnectAllPorts() {
		// All four currents are captured before disabling, one write covers every port, then each
		// port's current is returned to the parent and its child removed. For device type 22, port
		// 1 is marked primarily disabled so enableDisabledPorts will not bring it back.
		synchronized (genericNode) {
			boolean success=true;
			if (genericNode.getDeviceTypeInt()==22) {
				portPrimarilyDisabled[1] = true;
			}
			int[] current=new int[4];
			for (int i=0;i<4;i++) {
				current[i]=hubOperation.getPort24VCurrentMa(i);
				hubOperation.disablePort(i);
				
			}
			success=writeHubOperation();
			for (int i=0;i<4;i++) {
				release24VCurrent(i, current[i],true);
				genericNode.removeChildAtPosition(i,true);
			}
			return success;
		}
	}

	@Override
	public boolean enableUart(int portNumber) {
		synchronized (genericNode) {
			boolean success=true;
			hubOperation.enableUart(portNumber);
			success=writeHubOperation();
			return success;
		}
	}

	@Override
	public boolean disableUart(int portNumber) {
		synchronized (genericNode) {
			boolean success=true;
			hubOperation.disableUart(portNumber);
			success=writeHubOperation();
			return success;
		}
	}

	@Override
	public boolean enablePort(int portNumber) {
		synchronized (genericNode) {
			boolean success=true;
			if (!portPrimarilyDisabled[portNumber]) {
				if (clockCalibrationFlag[portNumber]) {
					success=((SpecificJac0Node)genericNode.getSpecificNode()).enableClockCalibration();
				}
				hubOperation.enablePort(portNumber);
				success = success && writeHubOperation();
			}
			return success;
		}
	}


	@Override
	public int getMinimumDownLinkBufferSize() {
		synchronized (genericNode) {
			// Requires hubInfo to have been read.
			return hubInfo.minDownLinkBufferSize;
		}
	}

	@Override
	public BfbHubConfiguration getHubConfiguration() {
		synchronized (genericNode) {
			// Returns the live object; changes to it by callers alter this node's state without a
			// write.
			return hubConfiguration;
		}
	}

	@Override
	public BfbHubOperation getHubOperation() {
		synchronized (genericNode) {
			return hubOperation;
		}
	}

	@Override
	public boolean writeHubOperation(BfbHubOperation operation) {
		synchronized (genericNode) {
			boolean success=true;
			for (int i=0;i<4;i++) {
				int currentDiff = operation.getPort24VCurrentMa(i)-hubOperation.getPort24VCurrentMa(i);
				if (currentDiff>0) {
					success = success && request24VCurrent(i, currentDiff);
				} else if (currentDiff<0) {
					release24VCurrent(i, -currentDiff, false);
				}
			}
			if (success) {
				hubOperation.copyEnables(operation);
				// Uses send, not sendInternal, unlike the private write.
				BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(22,hubOperation.getIntValues())),new BfbCommandBehaviour(Behaviour.WAIT_FOR_ACK,true));
				if (data!=null) {
					success= true;
				} else {
					BUtil.println("SpecificHubNode.writeHubOperation() failed at "+getPosition().getPositionString());
					success=false;
				}
			}
			return success;
		}
	}

	@Override
	public BfbHubInfo getHubInfo() {
		synchronized (genericNode) {
			return hubInfo;
		}
	}
	
	@Override
	public BfbHubInfo readHubInfo() {
		synchronized (genericNode) {
			return readHubInfo(false);
		}
	}


	@Override
	public boolean setDownlinkBaudRate(int portNumber, SerialBaudRate baudrate) {
		synchronized (genericNode) {
			downLinkBaudrate[portNumber] = baudrate;
			int[] baudrates = new int[downLinkBaudrate.length];
			for (int i=0;i<baudrates.length;i++) {
				baudrates[i] = downLinkBaudrate[i].getBfbValue();
			}
			BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(17,baudrates)),new BfbCommandBehaviour(Behaviour.WAIT_FOR_ACK,true));
			if (data!=null) {
				return true;
			} else {
				BUtil.println("SpecificHubNode.setDownlinkBaudRate() failed at "+getPosition().getPositionString());
				return false;
			}
		}
	}

	@Override
	public SerialBaudRate getDownlinkMaximumBaudRate(int portNumber) {
		synchronized (genericNode) {
			return BfbUtil.getMinimumBaudRate(hubInfo.maxDownlinkBaudrate[portNumber], BfbUtil.getMaxDownLinkBaudRate(genericNode.getMaxBaudrate(), hubInfo.numberOfDownlinks));
		}
	}

	@Override
	public SerialBaudRate getDownLinkBaudrate(int portNumber) {
		synchronized (genericNode) {
			return downLinkBaudrate[portNumber];
		}
	}
	
	@Override
	public SerialBaudRate[] getDownLinkBaudrates() {
		// Returns the internal array itself; writes to it change the stored rates without sending
		// them.
		synchronized (genericNode) {
			return downLinkBaudrate;
		}
	}

	@Override
	public BfbHubStatus getHubStatus() {
		// Not locked; the value is from the last managerUpdateHubConfiguration call.
		return hubStatus; //Last update of this information is fine here
	}

	@Override
	public BfbHubStatus readHubStatus() {
		synchronized (genericNode) {
			BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(20)),new BfbCommandBehaviour(Behaviour.WAIT_FOR_ANSWER_ID,20,true));
			if (data!=null) {
				return new BfbHubStatus(data.getMessage());
			} else {
				BUtil.println("SpecificHubNode.readHubStatus() failed at "+getPosition().getPositionString());
				return null;
			}
		}
	}

	@Override
	public int getSelfSupplied24VCurrent() {
		synchronized (genericNode) {
			return hubInfo.selfSupplied24VCurrentMa;
		}
	}

	@Override
	public AbstractNodeDelegate getHubDelegate() {
		JFramework.rpcServer.registerService(this);
		if (specificDelegate==null) {
			specificDelegate=new SpecificHubNodeDelegate();
		}
		return specificDelegate;
	}

	@Override
	public void setMessageSendTimeout(int timeoutMs) {
		genericNode.setMessageSendTimeout(timeoutMs);
	}

	@Override
	public void handleMessageReceivedEvent(BfbMessageData messageData) {
		if (messageData.getId()==20) {
			genericNode.nodeEventHandler.handleNodeEvent(BfbNodeEventHandlerIfc.BfbNodeEvent.EVENT_HUB_STATUS_CHANGED, getPosition(), new BfbHubStatus(messageData.getMessage()));
		}
	}
	
	int num = 0;

	/**
	 * Takes effect the next time enablePort runs for that port.
	 */
	public void setClockCalibrationFlag(int portNumber, boolean calibrationRequested) {
		this.clockCalibrationFlag[portNumber] = calibrationRequested;
	}
	
	
}

/*
 * Extends the sensor node with controls for a compressor unit: a compressor on/off command, a
 * water-error LED, a baud setting, and a tunnel that sends int command arrays as MID_RS232_TUNNEL
 * messages. Initialization first fixes the node baud rate at 19200, then starts automatic
 * messages, and registers the tunnel id as an expected automatic message. Tunnel handlers attach
 * to the generic node under MID_RS232_TUNNEL. getCmuCcaDelegate publishes the node on the
 * framework RPC server and serves remote callers through a lazily created delegate.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.AbstractEventHandlerDelegate;
import ch.bruker.bfb.BfbCommandBehaviour;
import ch.bruker.bfb.BfbEventHandlerType;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbCommand;
import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.jac.main.JFramework;
import ch.bruker.serial.SerialBaudRate;

public final class SpecificCmuCca2Node 
	extends SpecificBfbSensorNode 
	implements SpecificCmuCca2NodeIfc, SpecificRs232TunnelIfc {

	/** Serial version uid */
	private static final long serialVersionUID = -838118632967394225L;
		
	/* Message identifier */
	private final int MID_SET_LEDS = 0x80;			// 128
	/**
	 * These are single-bit masks, so a flag is tested by ANDing with its mask; for example, flags
	 * 0x06 has compressor set-on (0x02) and state-on (0x04) but not overflow (0x01).
	 */
	public static final int FLAG_RS232_OVERFLOW_BIT_MASK 			= 0x01; //0000 0001
	public static final int FLAG_COMPRESSOR_SET_ON_BIT_MASK			= 0x02; //0000 0010
	public static final int FLAG_COMPRESSOR_STATE_ON_BIT_MASK		= 0x04; //0000 0100
	public static final int FLAG_COMPRESSOR_TYPE_CRYOMECH_BIT_MASK	= 0x08; //0000 1000
	public static final int FLAG_COMPRESSOR_TYPE_SUMI_F50_BIT_MASK	= 0x10; //0001 0000
	public static final int FLAG_COMPRESSOR_TYPE_SUMI_F70_BIT_MASK	= 0x20; //0010 0000
	public static final int MID_RS232_TUNNEL = 0x87;		// 135
	public static final int MID_RS232_BAUD = 0x88;			// 136

	/**
	 * Constructor
	 * @param genericNode Reference to the 
	 * generic node of the CMU CCA
	 */
	public SpecificCmuCca2Node(GenericNode genericNode) {
		super(genericNode);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public GenericNode.InitializeState startAndCheckInitialization() {
		// The baud-rate write comes first; if it fails, automatic messages are not started and
		// ERROR is returned.
		boolean success = true;
		
		/* Set the node baudrate */
		success = genericNode.writeBaudrateAlways(
				SerialBaudRate.BAUDRATE_19200, true);
		
		if(success) {
			success = startAutomaticMessages(true);
		}
		
		// The tunnel id is registered whether or not the earlier steps succeeded.
		genericNode.registerExpectedAutoMessageId(MID_RS232_TUNNEL);
		
		if(success) {
			return GenericNode.InitializeState.COMPLETE;
		} else {
			return GenericNode.InitializeState.ERROR;
		}
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean enableCompressor(boolean enable) {
		int command;
		// Both choices go out as message 131, the same id as the autoscan commands, and differ
		// only in the command value.
		if (enable) {
			command = BfbCommand.CCA_CMD_COMPRESSOR_ON.getValue();
		} else {
			command = BfbCommand.CCA_CMD_COMPRESSOR_OFF.getValue();
		}
	
		// The result is true only when an acknowledged response arrives.
		BfbMessageData response = 
			genericNode.send(
					new BfbMessage(
					new BfbMessageData(131, command)), 
					new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
		if(response != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean setWaterErrorLed(boolean error) {
		// The LED state is sent as a single value: 1 when error is true, 0 otherwise.
		int bits = 0;
		if(error) {
			bits = 1;
		}
		
		BfbMessageData response = 
			genericNode.send(
					new BfbMessage(
						new BfbMessageData(MID_SET_LEDS, bits)),
					new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
		if (response != null) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean sendRs232Command(int[] command) {

		// The send passes false to the behaviour and its response is not inspected, so the method
		// returns true whatever the node answers.
		genericNode.send(
			new BfbMessage(
				new BfbMessageData(MID_RS232_TUNNEL, command)),
				new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, false));
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean setRs232Baud(SerialBaudRate baudrate) {
		// Send baudrate message to the node
		BfbMessageData response = 
			genericNode.send(
					new BfbMessage(			
						new BfbMessageData(MID_RS232_BAUD, baudrate.getBfbValue())), 
					new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
		// The message carries baudrate.getBfbValue(); the result is true only when an
		// acknowledgement arrives.
		if(response != null) {
			return true;
		} else {
			return false;
		}
	}
	

	/**
	 * Works like the input-state registration, but keys the handler to MID_RS232_TUNNEL.
	 */
	@Override
	public void registerRs232MessageReceivedHandler( 
			BfbMessageEventHandlerIfc eventHandler) {
		// Set rpc server to eventhandler delegate
		if(eventHandler instanceof AbstractEventHandlerDelegate) {
			((AbstractEventHandlerDelegate)eventHandler).rpcServer = JFramework.rpcServer;
		}
		
		genericNode.registerEventHandler(eventHandler, new BfbEventHandlerType(MID_RS232_TUNNEL));
	}
	
	@Override
	public void unregisterRs232MessageReceivedHandler( 
			BfbMessageEventHandlerIfc eventHandler) {
		// Removal is by handler alone, with no message id.
		genericNode.unregisterEventHandler(eventHandler);
	}

	/**
	 * {@inheritDoc }
	 */
	public AbstractNodeDelegate getCmuCcaDelegate() {
		// The specificDelegate field is shared with the inherited getBfbSensorDelegate, so
		// whichever method runs first decides which delegate type is created and kept.
		JFramework.rpcServer.registerService(this);
		if (specificDelegate == null) {
			specificDelegate = 
				new SpecificCmuCcaNodeDelegate(
						"ch.bruker.bfb.nodetree.node.SpecificCmuCca2NodeDelegate");
		}
		return specificDelegate;
	}
	

}

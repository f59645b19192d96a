package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbCommandBehaviour;
import ch.bruker.bfb.message.BfbCommand;
import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.jac.main.JFramework;

/**
 * This class is a specific implementation part of the 
 * {@link GenericNode}, it adds methods to control a
 * physical CMU CCA node.  
 */
public final class SpecificCmuCcaNode 
	extends SpecificBfbSensorNode 
	implements SpecificCmuCcaNodeIfc {

	/** Serial version uid */
	private static final long serialVersionUID = 2605627019929414650L;
		
	/* Message identifier */
	private final int MID_SET_LEDS = 0x80;				// 128
	public static final int FLAG_UNCALIBRATED_BIT_MASK 			= 0x01; //0000 0001
	public static final int FLAG_COMPRESSOR_SET_ON_BIT_MASK		= 0x02; //0000 0010
	public static final int FLAG_COMPRESSOR_STATE_ON_BIT_MASK	= 0x04; //0000 0100
	
	/**
	 * Constructor
	 * @param genericNode Reference to the 
	 * generic node of the CMU CCA
	 */
	public SpecificCmuCcaNode(GenericNode genericNode) {
		super(genericNode);
	}

	/** 
	 * {@inheritDoc}.
	 */
	@Override
	public boolean enableCompressor(boolean enable) {
		int command;
		if (enable) {
			command = BfbCommand.CCA_CMD_COMPRESSOR_ON.getValue();
		} else {
			command = BfbCommand.CCA_CMD_COMPRESSOR_OFF.getValue();
		}
	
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
	 * {@inheritDoc }
	 */
	public AbstractNodeDelegate getCmuCcaDelegate() {
		JFramework.rpcServer.registerService(this);
		if (specificDelegate == null) {
			specificDelegate = new SpecificCmuCcaNodeDelegate();
		}
		return specificDelegate;
	}
}

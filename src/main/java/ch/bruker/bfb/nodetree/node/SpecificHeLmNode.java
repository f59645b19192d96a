/*
 * Drives a HeLm node through its GenericNode. Each operation builds a command message with
 * BfbMsgBuilder and sends it with a BfbCommandBehaviour. The behaviour either waits for an
 * acknowledge, waits for a reply with a given message id, or waits zero ms. Replies become
 * booleans or, through HeLmMessageParser, a HeLmConfiguration. Measurement results arrive as
 * automatic messages with MID_MEASUREMENT. The constructor and startAndCheckInitialization
 * register that id as expected, and input-state handlers subscribe to it. Node errors are mapped
 * to an action, resetting the node for every listed code.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.AbstractEventHandlerDelegate;
import ch.bruker.bfb.BfbCommandBehaviour;
import ch.bruker.bfb.BfbEventHandlerType;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbErrorException;
import ch.bruker.bfb.message.BfbHeLmErrorException;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.message.builder.BfbMsgBuilder;
import ch.bruker.bfb.nodetree.node.helm.HeLmConfiguration;
import ch.bruker.bfb.nodetree.node.helm.HeLmMessageParser;
import ch.bruker.jac.main.JFramework;
import ch.bruker.util.BUtil;

public class SpecificHeLmNode extends AbstractSpecificNode implements SpecificHeLmNodeIfc {
	
	/** 
	 * java serial version id
	 */
	private static final long serialVersionUID = -5153895821079626155L;

	/**
	 * Command ids, passed as the first argument to BfbMsgBuilder.Builder; the second argument is
	 * the payload length in bytes.
	 */
	private final int CMD_SWITCH_MODE 	 = 0xB0;
	private final int CMD_CONFIGURE 	 = 0xB1;
	private final int CMD_GET_CONFIGURATION 	 = 0xB2;
	private final int CMD_PERFORM_LVD_MEAS 	 = 0xB3;
	private final int CMD_PERFORM_SUPERCOND_WIRE_MEAS 	 = 0xB4;
	
	/**
	 * Reply id that getConfiguration waits for after sending CMD_GET_CONFIGURATION.
	 */
	private final int MID_CONFIGURATION = 0x12;
	public static final int MID_MEASUREMENT = 0x13;
	
	/**
	 * One parser per node instance, used only to decode configuration replies.
	 */
	private HeLmMessageParser parser = new HeLmMessageParser();
	
	/**
	 * Maps by constant name rather than ordinal, so reordering HeLmMode does not change the bytes
	 * sent. For example, LVD always goes out as 1.
	 */
	private static int getHeLmModeValue(HeLmMode mode) {
		switch (mode) {
		case Sleep:
			return 0;
		case LVD:
			return 1;
		case SuperconductingWire:
			return 2;
		default:
			return -1;
		}
	}
	
	/**
	 * Creates the node with the generic node
	 * @param genericNode
	 */
	public SpecificHeLmNode(GenericNode genericNode) {
		super(genericNode);
		// Registered already at construction, so measurement messages are expected even before
		// startAndCheckInitialization runs.
		this.genericNode.registerExpectedAutoMessageId(MID_MEASUREMENT);
	}
	
	@Override
	public BfbErrorException getSpecificErrorException(BfbErrorException generalException) {
		return new BfbHeLmErrorException(generalException);
	}
	
	@Override
	public BfbErrorAction getBfbErrorAction(BfbErrorException generalException) {
		//Default is to only log action
		
		BfbErrorAction action = BfbErrorAction.LOG;
		// The cast holds because getSpecificErrorException in this class always wraps the error in
		// a BfbHeLmErrorException.
		BfbHeLmErrorException e = (BfbHeLmErrorException) getSpecificErrorException(generalException);
		// Every listed code, including NO_ERROR, ends in RESET_NODE, and the second group also
		// logs the message. Only codes not listed keep the default LOG action, with their numeric
		// value printed.
		switch (e.errorCode) {
		case ILLEGAL_PARAM_CMD:
		case VALUE_OUT_OF_RANGE:
		case ADC_INIT_ERROR:
		case BIS_MISSING:
		case NO_ERROR:	
			action = BfbErrorAction.RESET_NODE;
			break;
		case TESTMODE_DISABLED:
		case ADC_SELFCAL_TIMEOUT:
		case ILLEGAL_MODE_CHANGE:
		case TESTMODE_WRONG_CODE:
		case MEAS_PARAM_OUT_OF_RANGE:
		case CURRENT_ADJUST_FAILED:
		case NO_RESISTOR_CONNECTED:
		case PRE_MEAS_VOLTAGE_OUT_OF_RANGE:
		case PRE_MEAS_POWER_OUT_OF_RANGE:
		case MEAS_VOLTAGE_OUT_OF_RANGE:
		case MEAS_POWER_OUT_OF_RANGE:
		case NO_VALID_CONFIG_FOUND:
		case WRONG_MEAS_MODE:
			BUtil.println("SpecificHeLmNode.getBfbErrorAction(): error " + e.getMessage());
			action = BfbErrorAction.RESET_NODE;
			break;
		default:
			BUtil.println("SpecificHeLmNode.getBfbErrorAction(): Unknown bfb error: " + e.errorCode.getValue());
			break;
		}
		return action;
	}

	@Override
	public boolean switchMode(HeLmMode mode) {
		// Sends a one-byte payload holding the mode value and waits for an acknowledge. Any
		// non-null result counts as success.
		BfbMessageData result = genericNode.send(
				BfbMsgBuilder.Builder(CMD_SWITCH_MODE, 1)
				.setByte(0, getHeLmModeValue(mode))
				.build(), 
				new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));

		if(result != null)
			return true;
		return false;
	}

	@Override
	public boolean configure(HeLmConfiguration config) {
		// The payload is 15 bytes: byte 0, six shorts at offsets 1 to 11, then bytes 13 and 14 (1
		// + 6*2 + 1 + 1 = 15). The short casts keep only the low 16 bits, so a current of 70000 is
		// sent as 4464.
		BfbMessageData result = genericNode.send(
				BfbMsgBuilder.Builder(CMD_CONFIGURE, 15)
				.setByte(0, config.numberOfPreMeasurementPulses)
				.setShort(1, (short)config.preMeasurementCurrentMA)
				.setShort(3, (short)config.measurementCurrentMA)
				.setShort(5, (short)config.preMeasurementPulseOnTimeMs)
				.setShort(7, (short)config.preMeasurementPulseOffTimeMs)
				.setShort(9, (short)config.measurementDelayTimeMs)
				.setShort(11,(short)config.delayMeasurementPulse)
				.setByte(13, config.averagedNumberOfMeasurements)
				.setByte(14, config.type.getValue())
				.build(), 
				new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));

		if(result != null)
			return true;
		return false;

	}

	@Override
	public HeLmConfiguration getConfiguration(HeLmConfiguration.MeasurementType type) {
		// Waits for a reply with MID_CONFIGURATION, and null comes back when no reply data is
		// returned.
		BfbMessageData result = genericNode.send(
				BfbMsgBuilder.Builder(CMD_GET_CONFIGURATION, 1)
				.setByte(0, type.getValue())
				.build(), 
				new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID, MID_CONFIGURATION, true));

		if(result != null)
			return parser.parseConfiguration(result.getByteMessage());
		return null;

	}

	@Override
	public void startMeasurement(HeLmConfiguration.MeasurementType type) {
		// Supercond-wire measurement sends an empty payload. The three LVD types send their
		// channel number, 1 to 3, as a single byte. Any other type sends nothing. Each send waits
		// 0 ms and discards its result, so nothing is read from the reply here.
		switch (type) 
		{
		case SuperconductingWire:
			genericNode.send(
					BfbMsgBuilder.Builder(CMD_PERFORM_SUPERCOND_WIRE_MEAS, 0)	
					.build(), 
					new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_MS, 0, false));
			break;
		case LVD_channel1:
			genericNode.send(
					BfbMsgBuilder.Builder(CMD_PERFORM_LVD_MEAS, 1)
					.setByte(0, 1)
					.build(), 
					new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_MS, 0, false));
			break;			
		case LVD_channel2:
			genericNode.send(
					BfbMsgBuilder.Builder(CMD_PERFORM_LVD_MEAS, 1)
					.setByte(0, 2)
					.build(), 
					new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_MS, 0, false));
			break;			
		case LVD_channel3:
			genericNode.send(
					BfbMsgBuilder.Builder(CMD_PERFORM_LVD_MEAS, 1)
					.setByte(0, 3)
					.build(), 
					new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_MS, 0, false));
			break;	
		default:
			break;
		}
	}
	
	@Override
	public void registerInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler) {
		// An AbstractEventHandlerDelegate gets the framework's rpcServer set before registration.
		// Other handler types are registered unchanged.
		if(eventHandler instanceof AbstractEventHandlerDelegate)
		{
			((AbstractEventHandlerDelegate)eventHandler).rpcServer = JFramework.rpcServer;
		}
		// Registers the handler only for messages with MID_MEASUREMENT.
		genericNode.registerEventHandler(eventHandler, new BfbEventHandlerType(MID_MEASUREMENT));
	}
	
	@Override
	public void unregisterInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler) {
		// Removes the handler without naming a message type.
		genericNode.unregisterEventHandler(eventHandler);
	}
	
	@Override
	public GenericNode.InitializeState startAndCheckInitialization() {
		// Re-registers the measurement id and reports COMPLETE at once, without exchanging any
		// message with the node.
		genericNode.registerExpectedAutoMessageId(MID_MEASUREMENT);
		return GenericNode.InitializeState.COMPLETE;
	}
}

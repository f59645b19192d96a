/*
 * Drives an SMCB board through the wrapped generic node using fixed numeric message ids. Each
 * request method builds a message, hands it to genericNode.send with a BfbCommandBehaviour that
 * says whether to wait for an ack, for a reply with a given id, or for a fixed time, and turns a
 * null result into false, null or -1. Replies that carry data are decoded by the shared
 * SmcbMessageParser. Unsolicited messages reach a caller only after registerInputStateEventHandler
 * has registered its handler. Error exceptions are wrapped as BfbSmcbErrorException and mapped to
 * a BfbErrorAction.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.AbstractEventHandlerDelegate;
import ch.bruker.bfb.BfbCommandBehaviour;
import ch.bruker.bfb.BfbCommandBehaviour.Behaviour;
import ch.bruker.bfb.BfbEventHandlerType;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbErrorException;
import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.message.BfbSmcbErrorException;
import ch.bruker.bfb.message.builder.BfbMsgBuilder;
import ch.bruker.bfb.nodetree.node.smcb.SmcbAnalogInputState;
import ch.bruker.bfb.nodetree.node.smcb.SmcbDigitalSignalState;
import ch.bruker.bfb.nodetree.node.smcb.SmcbMessageParser;
import ch.bruker.bfb.nodetree.node.smcb.SmcbPwmCommand;
import ch.bruker.bfb.nodetree.node.smcb.SmcbPwmOutputState;
import ch.bruker.bfb.nodetree.node.smcb.SmcbSerialConfiguration;
import ch.bruker.bfb.nodetree.node.smcb.SmcbSerialConfiguration.Port;
import ch.bruker.jac.main.JFramework;
import ch.bruker.util.BUtil;

/**
 * The Class SpecificSmcbNode provides all the functions and available actions
 *  of the SMCB node 
 */
public class SpecificSmcbNode extends AbstractSpecificNode implements SpecificSmcbNodeIfc {
	private static final long serialVersionUID = -4124502978593069227L;
	
	/**
	 * Message ids used as request ids, as expected answer ids in WAIT_FOR_ANSWER_ID behaviours,
	 * and as event handler types; only the public static ones can be read by other classes.
	 */
	public static final int MID_DIGITAL_SIGNALS = 145;
	private final int MID_ANALOG_INPUTS = 147;
	private final int MID_SET_DIGITAL_OUTPUT = 144;
	private final int MID_CONFIGURE_RS232_TUNNEL = 153;
	private final int MID_TUNNEL_MSG_TO_RS232 = 152;
	public static final int MID_REPORT_TUNNEL_MSG = 163;
	private final int MID_REPORT_INPUT_CHANGE = 162;
	private final int MID_REPORT_BACK_MESSAGES = 164;
	private final int MID_SUBMIT_FSM_COMMAND = 135;
	private final int MID_GET_FSM_STATE = 137;
	private final int MID_REPORT_FSM_STATE_CHANGE = 136;
	public static final int MID_SET_PWM_OUTPUT = 148;
	private final int MID_GET_PWM_OUTPUTS = 149;
	private final int MID_ERROR_CODE = 5;
	
	/**
	 * One parser instance is shared by getAnalogInputs, getDigitalSignals and getPwmOutputs to
	 * decode the byte payload of their replies.
	 */
	private SmcbMessageParser parser = new SmcbMessageParser();
	
	/**
	 * Creates a new instance of this class
	 *
	 * @param genericNode the initial reference to the basic generic node
	 */
	public SpecificSmcbNode( GenericNode genericNode) {
		super(genericNode);
	}

	/**
	 * Gets the current analog inputs.
	 *
	 * @return the state of the analog channels at the moment of execution
	 */
	public SmcbAnalogInputState getAnalogInputs() {
		// Sends a request with no payload and waits for a reply with the same id; a null result
		// from send is taken as no answer and passed on as null.
		BfbMessageData send = genericNode.send(new BfbMessage(new BfbMessageData(MID_ANALOG_INPUTS)), new BfbCommandBehaviour(Behaviour.WAIT_FOR_ANSWER_ID,MID_ANALOG_INPUTS,true));
		if (send == null) {
			return null;
		}
		return parser.parseAnalogInputState(send.getByteMessage());
	}
	

	/**
	 * Gets the current digital signals.
	 *
	 * @return the state of the digital signals (on/off) at the moment of call
	 */
	public SmcbDigitalSignalState getDigitalSignals(){

		// The one-byte payload differs from the one in startAutomaticMessagesOfDigitalSignals only
		// in its value, 0 here against 10 there.
		BfbMessageData send = genericNode.send(BfbMsgBuilder.Builder(MID_DIGITAL_SIGNALS, 1).setByte(0, 0).build(), new BfbCommandBehaviour(Behaviour.WAIT_FOR_ANSWER_ID,MID_DIGITAL_SIGNALS,true));
		if (send != null) {
			return parser.parseDigialSignalState(send.getByteMessage());
		}
		else {
			return null;
		}
	}
	
	/**
	 * Fuehrt dazu dass beim Senden die Digitalen Inputs automatisch uebermittelt werden.
	 * Dazu muss zuvor defaultEventHandler gesetzt worden sein!! 
	 */
	public boolean startAutomaticMessagesOfDigitalSignals(){
		// Uses the WAIT_MS behaviour with 50 instead of waiting for an answer id, so success
		// depends only on send returning non-null.
		BfbMessageData send = genericNode.send(BfbMsgBuilder.Builder(MID_DIGITAL_SIGNALS, 1).setByte(0, 10).build(), new BfbCommandBehaviour(Behaviour.WAIT_MS, 50, true));
		if (send != null) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Sets the output level of one of the available digital signals.
	 *
	 * @param id the index identifying the signal
	 * @param state the new state of this signal
	 * @return true if the state has been set successfully
	 */
	@Override
	public boolean setDigitalOutput(int id,  boolean state){

		// Payload is two bytes: the signal id in byte 0 and 1 or 0 for the state in byte 1, e.g.
		// id 3 set on gives [3, 1]. Any non-null result under WAIT_FOR_ACK counts as success.
		BfbMessageData send = genericNode.send(BfbMsgBuilder.Builder(MID_SET_DIGITAL_OUTPUT, 2)
				.setByte(0, id)
				.setByte(1, state ? 1 :0)
				.build(), 
				new BfbCommandBehaviour(Behaviour.WAIT_FOR_ACK, true));

		if (send != null) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean reportInputChange(int inputId, boolean enableReporting) {
		// Same two-byte layout as setDigitalOutput, with the input id in byte 0 and the enable
		// flag as 1 or 0 in byte 1.
		BfbMessageData send = genericNode.send(BfbMsgBuilder.Builder(MID_REPORT_INPUT_CHANGE, 2)
				.setByte(0, inputId)
				.setByte(1, enableReporting ? 1 :0)
				.build(), 
				new BfbCommandBehaviour(Behaviour.WAIT_FOR_ACK, true));
		if (send != null) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean reportBackMessages(boolean enableReporting) {
		// A single payload byte, 1 to enable and 0 to disable.
		BfbMessageData send = genericNode.send(BfbMsgBuilder.Builder(MID_REPORT_BACK_MESSAGES, 1)
				.setByte(0, enableReporting ? 1 :0)
				.build(),
				new BfbCommandBehaviour(Behaviour.WAIT_FOR_ACK, true));
		if (send != null) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean submitFsmCommand(int stateMachineId, int commandId) {
		// State machine id goes in byte 0 and command id in byte 1; the result only reflects
		// whether the node acknowledged.
		BfbMessageData send = genericNode.send(BfbMsgBuilder.Builder(MID_SUBMIT_FSM_COMMAND, 2)
				.setByte(0, stateMachineId)
				.setByte(1, commandId)
				.build(), 
				new BfbCommandBehaviour(Behaviour.WAIT_FOR_ACK, true));
		if (send != null) {
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	public int getFsmState(int stateMachineId) {
		// Waits for a reply carrying the same id as the request.
		BfbMessageData send = genericNode.send(BfbMsgBuilder.Builder(MID_GET_FSM_STATE, 1)
				.setByte(0, stateMachineId)
				.build(), 
				new BfbCommandBehaviour(Behaviour.WAIT_FOR_ANSWER_ID, MID_GET_FSM_STATE, true));
		if (send == null) {
			return -1;
		}
		// The state is read from element 1 of getMessage(), e.g. a reply [x, 4] returns 4; -1 is
		// returned when no reply arrived.
		return send.getMessage()[1];
	}
	@Override
	public boolean reportFsmStateChange(int stateMachineId, boolean enableReporting) {
		BfbCommandBehaviour cmdBehaviour;
		// When enabling, success requires a reply with the get-state id; when disabling, a plain
		// ack is enough.
		if (enableReporting) {
			cmdBehaviour = new BfbCommandBehaviour(Behaviour.WAIT_FOR_ANSWER_ID, MID_GET_FSM_STATE, true);
		}
		else {
			cmdBehaviour = new BfbCommandBehaviour(Behaviour.WAIT_FOR_ACK, true);
		}
		BfbMessageData send = genericNode.send(BfbMsgBuilder.Builder(MID_REPORT_FSM_STATE_CHANGE, 2)
				.setByte(0, stateMachineId)
				.setByte(1, enableReporting ? 1 :0)
				.build(),
				cmdBehaviour);
		if (send != null) {
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	public boolean reportRS232TunnelMessages(Port port, boolean enable) {
		// Port value goes in byte 0 and the enable flag in byte 1.
		BfbMessageData send = genericNode.send(BfbMsgBuilder.Builder(MID_REPORT_TUNNEL_MSG, 2)
				.setByte(0, port.getValue())
				.setByte(1, enable ? 1 : 0)
				.build(), 
				new BfbCommandBehaviour(Behaviour.WAIT_FOR_ACK, true));
		if (send != null) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean tunnelRs232Message(Port port, int[] msg) {
		// Payload length is one more than msg: the port in byte 0, then msg copied from byte 1 on,
		// so a three-element msg yields four bytes and an empty msg sends only the port. A null
		// msg throws NullPointerException at msg.length.
		BfbMessageData send = genericNode.send(BfbMsgBuilder.Builder(MID_TUNNEL_MSG_TO_RS232, 1 + msg.length)
				.setByte(0, port.getValue())
				.setBytes(1, msg)
				.build(), 
				new BfbCommandBehaviour(Behaviour.WAIT_FOR_ACK, true));
		if (send != null) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean configureRs232Tunnel(SmcbSerialConfiguration configuration) {
		// The payload is taken as-is from configuration.getConfigMessage(); this method adds only
		// the id and ack behaviour.
		BfbMessageData send = genericNode.send(new BfbMessage(new BfbMessageData(MID_CONFIGURE_RS232_TUNNEL, configuration.getConfigMessage())), new BfbCommandBehaviour(Behaviour.WAIT_FOR_ACK, true));
		if (send != null) {
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	public boolean setPwmOutput(SmcbPwmCommand command) {
		// The whole message, id included, is built by the command object; this class only supplies
		// the ack behaviour.
		BfbMessageData send = genericNode.send(command.getPwmCommandBfbMessage(),
				new BfbCommandBehaviour(Behaviour.WAIT_FOR_ACK, true));
		if (send != null) {
			return true;
		}
		else {
			return false;
		}
		
		
	}

	@Override
	public SmcbPwmOutputState getPwmOutputs() {
		// A null result returns null; otherwise the reply bytes are decoded by
		// parsePwmOutputState.
		BfbMessageData send = genericNode.send(new BfbMessage(new BfbMessageData(MID_GET_PWM_OUTPUTS)), new BfbCommandBehaviour(Behaviour.WAIT_FOR_ANSWER_ID,MID_DIGITAL_SIGNALS,true));
		if (send == null) {
			return null;
		}
		return parser.parsePwmOutputState(send.getByteMessage());
	}
	
	@Override
	public void registerInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler) {

		// Delegates get the framework's rpcServer before they are registered for any message id.
		if (eventHandler instanceof AbstractEventHandlerDelegate) {
			((AbstractEventHandlerDelegate) eventHandler).rpcServer = JFramework.rpcServer;
		}
		
		// The same handler is registered for four ids, but only MID_DIGITAL_SIGNALS and
		// MID_REPORT_TUNNEL_MSG are also registered as expected auto-message ids; the analog input
		// and error code ids are not.
		this.genericNode.registerEventHandler(eventHandler, new BfbEventHandlerType(MID_DIGITAL_SIGNALS));
		genericNode.registerExpectedAutoMessageId(MID_DIGITAL_SIGNALS);
		
		this.genericNode.registerEventHandler(eventHandler, new BfbEventHandlerType(MID_ANALOG_INPUTS));
		this.genericNode.registerEventHandler(eventHandler, new BfbEventHandlerType(MID_REPORT_TUNNEL_MSG));
		genericNode.registerExpectedAutoMessageId(MID_REPORT_TUNNEL_MSG);

		this.genericNode.registerEventHandler(eventHandler, new BfbEventHandlerType(MID_ERROR_CODE));
		
	}

	@Override
	public void unregisterInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler) {
		// A single call without an id removes the handler, although registration added it under
		// four ids.
		genericNode.unregisterEventHandler(eventHandler);
	}

	@Override
	public AbstractNodeDelegate getSmcbDelegate() {
		return null;
	}
	
	
	@Override
	public BfbErrorAction getBfbErrorAction(BfbErrorException generalException) {

		// LOG is the result for every code except the five cases below that switch to RESET_NODE.
		BfbErrorAction errorAction = BfbErrorAction.LOG;
		// The cast holds because getSpecificErrorException in this class always builds a
		// BfbSmcbErrorException.
		BfbSmcbErrorException smcbErrorException = (BfbSmcbErrorException) getSpecificErrorException(generalException);
		BUtil.println("SpecificSmcbNode.getBfbErrorAction(): Error " + smcbErrorException.getMessage());
		
		switch (smcbErrorException.errorCode) {		
		// NO_ERROR, ILLEGAL_PARAM_CMD, VALUE_OUT_OF_RANGE, ADC_INIT_ERROR and BIS_MISSING are the
		// only codes that ask for a node reset.
		case NO_ERROR:
			errorAction = BfbErrorAction.RESET_NODE;
			break;
		case ILLEGAL_PARAM_CMD:
			errorAction = BfbErrorAction.RESET_NODE;
			break;
		case VALUE_OUT_OF_RANGE:
			errorAction = BfbErrorAction.RESET_NODE;
			break;
		case ADC_INIT_ERROR:
			errorAction = BfbErrorAction.RESET_NODE;
			break;
		case BIS_MISSING:
			errorAction = BfbErrorAction.RESET_NODE;
			break;
		// Every listed code from here on keeps the LOG action and does nothing else.
		case UNDEFINED_ERROR:
			break;
		case EMERGENCY_STOP:
			break;
		case I2C_ERROR:
			break;
		case PNP_DRIVER_EXCEPTION:
			break;
		case FLASH_ERROR:
			break;
		case TEMP_SENSOR_1_ERROR:
			break;
		case TEMP_SENSOR_2_ERROR:
			break;
		case TEMP_BOARD_ERROR:
			break;
		case SUPPLY_PRESSURE_ERROR:
			break;
		case SUPPLY_CURRENT_ERROR:
			break;
		case SUPPLY_VOLTAGE_ERROR:
			break;
		case VOLTAGE_5V_ERROR:
			break;
		case VOLTAGE_3V3_ERROR:
			break;
		case DRIVER_VOLTAGE_ERROR:
			break;
		case CPU_TEMP_ERROR:
			break;
		case UNDEFINED_GPIO:
			break;
		case WRONG_FLASH_AREA:
			break;
		case SOFTWARE_FAILURE:
			break;
		case WRONG_BIS_CHECKSUM:
			break;
		case WRONG_BIS_FORMAT:
			break;
		case WRONG_BIS_FAMILY_TYPE:
			break;
		case WRONG_NUMBER_OF_ARGS:
			break;
		case COMMAND_NOT_IMPLEMTED:
			break;
		case FMS_HARDWARE_ERROR:
			break;
			
		// Codes not listed are logged with their numeric value and still return LOG.
		default:
			BUtil.println("SpecificSmcbNode.getBfbErrorAction(): Unknown bfb error: " + smcbErrorException.errorCode.getValue());
			break;
		}
		return errorAction;
	}

	@Override
	public BfbErrorException getSpecificErrorException(BfbErrorException generalException) {
		// Each call wraps the general exception in a new SMCB-specific exception.
		return new BfbSmcbErrorException(generalException);
	}

}

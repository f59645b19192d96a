/*
 * Drives a CMU IO node over the BFB bus. Each setter wraps a command id and payload in a
 * BfbMessage, sends it through the wrapped GenericNode with WAIT_FOR_ACK, and treats a non-null
 * reply as success. Initialization first forces 4800 baud and then starts autoscan, which also
 * registers the input-state id with the generic node as an expected automatic message.
 * getCmuIoDelegate publishes this node on the RPC server and hands out a SpecificCmuIoNodeDelegate
 * for remote callers. Node errors are rewrapped as CMU IO exceptions and mapped to either logging
 * or a node reset.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.AbstractEventHandlerDelegate;
import ch.bruker.bfb.BfbCommandBehaviour;
import ch.bruker.bfb.BfbEventHandlerType;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbCmuIoErrorException;
import ch.bruker.bfb.message.BfbCommand;
import ch.bruker.bfb.message.BfbErrorException;
import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoExternalSensorIfcType;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedCommand;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoMessageFormat;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoPwmCommand;
import ch.bruker.bfb.nodetree.node.io.ShortCommand;
import ch.bruker.jac.main.JFramework;
import ch.bruker.serial.SerialBaudRate;
import ch.bruker.util.BUtil;

public final class SpecificCmuIoNode extends AbstractSpecificNode implements
		SpecificCmuIoNodeIfc {

	private static final long serialVersionUID = -2682783120423451120L;

	// Message ids
	private final int MID_SET_HEATER_PWM_FREQ = 0x82;
	/**
	 * Command ids sent as the first field of BfbMessageData. Unlike MID_INPUT_STATE, they are
	 * private instance constants used only in this class.
	 */
	private final int MID_SET_LEDS = 0x80;
	// Note: set all heater and valve pwm values
	private final int MID_SET_ALL_PWM = 0x92;

	/**
	 * Public and static because this single id is both registered as an expected automatic message
	 * and used as the event type for input-state handlers.
	 */
	public static final int MID_INPUT_STATE = 0x08;
	private final int MID_EXT_SENSOR = 0x84;
	private final int MID_TELEGRAM_FORMAT = 0x86;

	public SpecificCmuIoNode(GenericNode node) {
		super(node);
	}

	@Override
	public GenericNode.InitializeState startAndCheckInitialization() {
		boolean success = true;
		// The baud rate is written first, and the autoscan start below is sent only when this
		// write succeeds. Failure of either step yields ERROR instead of COMPLETE.
		success = genericNode.writeBaudrateAlways(SerialBaudRate.BAUDRATE_4800, true);
		if (success) {
			success = startAutomaticMessages(true);
		}
		if (success) {
			return GenericNode.InitializeState.COMPLETE;
		} else {
			return GenericNode.InitializeState.ERROR;
		}
	}

	@Override
	public void registerInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler) {
		// A delegate handler gets the framework's RPC server attached before it is registered.
		if (eventHandler instanceof AbstractEventHandlerDelegate) {
			((AbstractEventHandlerDelegate) eventHandler).rpcServer = JFramework.rpcServer;
		}
		genericNode.registerEventHandler(eventHandler, new BfbEventHandlerType(MID_INPUT_STATE));
	}

	@Override
	public void unregisterInputStateEventHandler(
			BfbMessageEventHandlerIfc eventHandler) {
		// No message id is passed here, whereas registration binds the handler to MID_INPUT_STATE.
		genericNode.unregisterEventHandler(eventHandler);
	}

	@Override
	public boolean setPwm(CmuIoPwmCommand pwm) {
		// A non-null reply to the combined heater and valve PWM message counts as success.
		// BfbCmuIoErrorException is not caught here, so it reaches the caller.
		BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(MID_SET_ALL_PWM, pwm.getHeaterValvePwmMessage())),
						new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
		if (data != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean setLeds(CmuIoLedCommand leds) {
		// Unlike setPwm, a BfbCmuIoErrorException raised by the send is printed and turned into
		// false.
		try{
			BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(MID_SET_LEDS, leds.getLedBfbMessage())),
					new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));

			if (data == null) {
				return false;
			} else {
				return true;
			} 
			
		} catch (BfbCmuIoErrorException e) {
			e.printStackTrace();
			return false;
		}
	}
	

	@Override
	public boolean setHeaterPwmFrequency(ShortCommand frequencyHz) {
		BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(MID_SET_HEATER_PWM_FREQ, frequencyHz.getShortMessage())),
						new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
		if (data != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public AbstractNodeDelegate getCmuIoDelegate() {
		// The node is registered with the RPC server on every call. The delegate is created once
		// and then reused from the inherited specificDelegate field.
		JFramework.rpcServer.registerService(this);
		if (specificDelegate == null) {
			specificDelegate = new SpecificCmuIoNodeDelegate();
		}
		return specificDelegate;
	}

	@Override
	public boolean startAutomaticMessages(boolean internalUse) {
		// 131: BFB control message
		BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(
				131,
				BfbCommand.START_AUTOSCAN.getValue())),
				new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true), internalUse);

		// The flag mirrors the outcome of this start command. MID_INPUT_STATE is registered as
		// expected only after the start is acknowledged.
		if (data != null) {
			automaticMeasurementRunning = true;
			genericNode.registerExpectedAutoMessageId(MID_INPUT_STATE);
		} else {
			automaticMeasurementRunning = false;
		}
		return automaticMeasurementRunning;
	}

	@Override
	public boolean stopAutomaticMessages(boolean internalUse) {
		BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(131, BfbCommand.STOP_AUTOSCAN.getValue())),
				new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true), internalUse);

		// The return value is true when stopped. On acknowledgement the flag is cleared and the
		// input-state id is unregistered. Without acknowledgement the flag is set to true, so a
		// failed stop returns false and the node counts as still scanning.
		if (data != null) {
			automaticMeasurementRunning = false;
			genericNode.unregisterExpectedAutoMessageId(MID_INPUT_STATE);
			
		} else {
			automaticMeasurementRunning = true;
		}
		return !automaticMeasurementRunning;
	}

	@Override
	public boolean setTestMode(boolean testmode) {
		// Test mode and the buzzer below share control message 131 and differ only in the
		// BfbCommand value carried as payload.
		int command;
		if (testmode) { // Turn testmode on
			command = BfbCommand.START_TESTMODE.getValue();
		} else { // Turn testmode off
			command = BfbCommand.STOP_TESTMODE.getValue();
		}

		BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(131, command)),
							new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
		if (data != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean setBuzzer(boolean buzzerOn) {
		int command;

		if (buzzerOn) {
			command = BfbCommand.CMD_BUZZER_ON.getValue();
		} else {
			command = BfbCommand.CMD_BUZZER_OFF.getValue();
		}

		BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(131, command)),
							new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
		if (data != null) {

			return true;
		} else {
			return false;
		}

	}

	@Override
	public boolean setExternalSensorType(CmuIoExternalSensorIfcType type) {
		try {
			// The sensor type's value is the payload of MID_EXT_SENSOR. As in setLeds, a CMU IO
			// error is printed and reported as false.
			BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(MID_EXT_SENSOR, type.getValue())),
					new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
			if (data != null) {
				return true;
			} else {
				return false;
			}
		} catch (BfbCmuIoErrorException e) {
			e.printStackTrace();
			return false;
		}
	}


	@Override
	public boolean setMessageFormat(CmuIoMessageFormat format) {
		try{
			// The format's value is sent with MID_TELEGRAM_FORMAT, with the same acknowledgement
			// and error handling as setExternalSensorType.
			BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(MID_TELEGRAM_FORMAT, format.getValue())),
					new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
			if (data != null) {
				return true;
			} else {
				return false;
			}
		} catch(BfbCmuIoErrorException e){
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public BfbErrorException getSpecificErrorException(
			BfbErrorException generalException) {
		// Wraps the generic error so that its errorCode can be read as a CMU IO code.
		return new BfbCmuIoErrorException(generalException);
	}

	@Override
	public BfbErrorAction getBfbErrorAction(
			BfbErrorException generalException) {
		// Logging is the fallback, kept for any code the switch does not list.
		BfbErrorAction action = BfbErrorAction.LOG;
		BfbCmuIoErrorException e = (BfbCmuIoErrorException) getSpecificErrorException(generalException);
		BUtil.println("SpecificCmuIoNode.getBfbErrorAction(): Error "
				+ e.getMessage());
		// The five listed codes fall through to RESET_NODE. For example, VALUE_OUT_OF_RANGE resets
		// the node, while any other code keeps LOG and prints its numeric value.
		switch (e.errorCode) {
		case NO_ERROR:
		case ILLEGAL_PARAM_CMD:
		case VALUE_OUT_OF_RANGE:
		case ADC_INIT_ERROR:
		case BIS_MISSING:
			action = BfbErrorAction.RESET_NODE;
			break;
		default: // Unknown / default error
			BUtil.println("SpecificPcuIoNode.getBfbErrorAction(): Unknown bfb error: "
					+ e.errorCode.getValue());
		}
		return action;
	}

}

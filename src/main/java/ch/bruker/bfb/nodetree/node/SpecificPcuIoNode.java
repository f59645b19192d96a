/*
 * Lets the program control a PCU I/O node over the bus through the wrapped generic node. Each
 * method builds one BfbMessage from a message id and a payload and passes it to genericNode.send.
 * Set and calibrate calls wait for an acknowledge. Read calls wait for a reply carrying a given
 * message id, and the shared parser decodes that reply. A null reply always counts as failure:
 * boolean methods return false and read methods return null. The autoscan methods also keep the
 * inherited automaticMeasurementRunning flag in step with the node and register or unregister the
 * input-state id as an expected automatic message.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.AbstractEventHandlerDelegate;
import ch.bruker.bfb.BfbCommandBehaviour;
import ch.bruker.bfb.BfbEventHandlerType;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbCommand;
import ch.bruker.bfb.message.BfbErrorException;
import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.message.BfbPcuIoErrorException;
import ch.bruker.bfb.nodetree.node.io.FloatCommand;
import ch.bruker.bfb.nodetree.node.io.ShortCommand;
import ch.bruker.bfb.nodetree.node.pcuio.PcuIoConfiguration;
import ch.bruker.bfb.nodetree.node.pcuio.PcuIoDigitalOutput;
import ch.bruker.bfb.nodetree.node.pcuio.PcuIoInputState;
import ch.bruker.bfb.nodetree.node.pcuio.PcuIoMessageParser;
import ch.bruker.bfb.nodetree.node.pcuio.PcuIoOutputState;
import ch.bruker.bfb.nodetree.node.pcuio.PcuIoPwmCommand;
import ch.bruker.bfb.nodetree.node.pcuio.TpCommand;
import ch.bruker.jac.main.JFramework;
import ch.bruker.util.BUtil;

public final class SpecificPcuIoNode extends AbstractSpecificNode implements SpecificPcuIoNodeIfc
{
	private static final long serialVersionUID = -4208227630120112028L;

	/**
	 * Command codes sent as the payload of message id 131, used the same way as the BfbCommand
	 * values in the autoscan and test-mode methods.
	 */
	private final int CMD_CALIBRATE_DEWAR_ZERO = 40;
	private final int CMD_CALIBRATE_FACTORY_ZERO = 41;
	private final int CMD_GET_INPUT_STATE = 50;
	private final int CMD_GET_OUTPUT_STATE = 51;
	private final int CMD_GET_ONFIGURATION = 52;

	/**
	 * Ids 6 to 8 are the reply ids that the read methods wait for. Ids 144 to 152 carry the set
	 * commands with their data. The input-state and TP ids also serve as event-handler types and
	 * expected automatic-message ids.
	 */
	public static final int MID_INPUT_STATE = 6;
	private final int MID_OUTPUT_STATE = 7;
	private final int MID_CONFIGURATION = 8;
	private final int MID_SET_VAC_CURRENT = 144;
	private final int MID_SET_HEATER_PWM_FREQ = 145;
	private final int MID_SET_VALVE_PWM_FREQ = 147;
	private final int MID_SET_ALL_PWM = 149;
	private final int MID_SET_DIGITAL_OUTPUTS = 150;
	public static final int MID_TP_MESSAGE = 152;

	/**
	 * Decodes the byte payload of replies into state objects. The one instance is shared by
	 * getData and both readback methods.
	 */
	private PcuIoMessageParser parser;

	public SpecificPcuIoNode(final GenericNode _node)
	{
		super(_node);

		parser = new PcuIoMessageParser();
	}


	@Override
	public GenericNode.InitializeState startAndCheckInitialization()
	{
		// success starts true, so autoscan is always attempted, and the flag then only holds its
		// result.
		boolean success = true;

		// Start autoscan
		if(success)
		{
			// A successful start registers MID_INPUT_STATE. The TP id is registered next in this
			// same block, even when the start fails.
			success = startAutomaticMessages(true);

			// We must also expect TP message
			genericNode.registerExpectedAutoMessageId(MID_TP_MESSAGE);
		}

		if(success) return GenericNode.InitializeState.COMPLETE;
		else return GenericNode.InitializeState.ERROR;
	}

	@Override
	public PcuIoInputState getData()
	{
		// Sends CMD_GET_INPUT_STATE under id 131 and waits for a message with id MID_INPUT_STATE.
		// A missing reply yields null instead of an exception.
		BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(131, CMD_GET_INPUT_STATE)), new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID, MID_INPUT_STATE, true));
		PcuIoInputState state = data != null ? parser.parseInputState(data.getByteMessage()) : null;

		return state;
	}

	@Override
	public void registerInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler)
	{
		// For remote calls, set the correct (local) rpcServer object in the event handler object
		if(eventHandler instanceof AbstractEventHandlerDelegate)
		{
			((AbstractEventHandlerDelegate) eventHandler).rpcServer = JFramework.rpcServer;
		}

		// Register input state and turbopump message handlers
		genericNode.registerEventHandler(eventHandler, new BfbEventHandlerType(MID_INPUT_STATE));
		// The same handler object is registered once per id, so it receives both input-state and
		// turbopump messages.
		genericNode.registerEventHandler(eventHandler, new BfbEventHandlerType(MID_TP_MESSAGE));
	}

	@Override
	public void unregisterInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler)
	{
		// Same handler can be used for other events, therefore only "unregister" the actual handler object
		genericNode.unregisterEventHandler(eventHandler);
	}

	@Override
	public boolean setPwm(PcuIoPwmCommand pwm)
	{
		// The pattern shared by every set method: any non-null data means the node acknowledged.
		// The content of the acknowledge is never inspected.
		BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(MID_SET_ALL_PWM, pwm.getHeaterValvePwmMessage())), new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
		if(data != null) return true;
		return false;
	}

	@Override
	public boolean setDigitalIo(PcuIoDigitalOutput digOut)
	{
		BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(MID_SET_DIGITAL_OUTPUTS, digOut.getDOMessage())), new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
		if(data != null) return true;
		return false;
	}

	@Override
	public boolean setVacuumCurrent(FloatCommand value)
	{
		BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(MID_SET_VAC_CURRENT, value.getFloatMessage())), new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
		if(data != null) return true;
		return false;
	}

	@Override
	public PcuIoOutputState readbackOutputs()
	{
		// Works like getData, but for the output state and with reply id 7.
		BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(131, CMD_GET_OUTPUT_STATE)), new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID, MID_OUTPUT_STATE, true));
		PcuIoOutputState state = data != null ? parser.parseOutputState(data.getByteMessage()) : null;

		return state;
	}

	@Override
	public PcuIoConfiguration readbackConfiguration()
	{
		// Works like getData, but for the configuration and with reply id 8.
		BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(131, CMD_GET_ONFIGURATION)), new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID, MID_CONFIGURATION, true));
		PcuIoConfiguration config = data != null ? parser.parseConfiguration(data.getByteMessage()) : null;

		return config;
	}

	@Override
	public boolean sendTurbopumpCommand(TpCommand command)
	{
		// The whole turbopump command goes out as one array under id 152, the same id under which
		// incoming TP messages reach the registered handlers.
		BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(MID_TP_MESSAGE, command.getCompleteCommandAsArray())), new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
		if(data != null) return true;
		return false;
	}

	@Override
	public boolean calibrateDewarZeroPressure()
	{
		// Both calibrations send only a command code. true means only that the node acknowledged,
		// not that the calibration finished.
		BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(131, CMD_CALIBRATE_DEWAR_ZERO)), new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
		if(data != null) return true;
		return false;
	}

	@Override
	public boolean calibrateAllZeroPressures()
	{
		BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(131, CMD_CALIBRATE_FACTORY_ZERO)), new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
		if(data != null) return true;
		return false;
	}

	@Override
	public boolean setHeaterPwmFrequency(final ShortCommand frequencyHz)
	{
		// The heater and valve frequencies use separate ids (145 and 147) but the same short
		// payload format.
		BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(MID_SET_HEATER_PWM_FREQ, frequencyHz.getShortMessage())), new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
		if(data != null) return true;
		return false;
	}

	@Override
	public boolean setValvePwmFrequency(final ShortCommand frequencyHz)
	{
		BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(MID_SET_VALVE_PWM_FREQ, frequencyHz.getShortMessage())), new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
		if(data != null) return true;
		return false;
	}

	@Override
	public AbstractNodeDelegate getPcuIoDelegate()
	{
		// Registering the service runs on every call. The delegate is created only once and then
		// reused.
		JFramework.rpcServer.registerService(this);

		if(specificDelegate ==  null)
		{
			specificDelegate = new SpecificPcuIoNodeDelegate();
		}

		return specificDelegate;
	}


	@Override
	public BfbErrorException getSpecificErrorException(final BfbErrorException generalException)
	{
		return new BfbPcuIoErrorException(generalException);
	}

	@Override
	public BfbErrorAction getBfbErrorAction(final BfbErrorException generalException)
	{
		// LOG stays the result for any code not handled in the switch.
		BfbErrorAction action = BfbErrorAction.LOG;

		// The cast holds because getSpecificErrorException always returns a
		// BfbPcuIoErrorException.
		BfbPcuIoErrorException e = (BfbPcuIoErrorException) getSpecificErrorException(generalException);
		BUtil.println("SpecificPcuIoNode.getBfbErrorAction(): Error " + e.getMessage());

		// Every code listed in both case groups maps to RESET_NODE. Any other code keeps LOG, and
		// its numeric value is printed.
		switch(e.errorCode)
		{
			case NO_ERROR:
			case ILLEGAL_PARAM_CMD:
			case VALUE_OUT_OF_RANGE:
			case ADC_INIT_ERROR:
			case BIS_MISSING:
				action = BfbErrorAction.RESET_NODE;
				break;

			case ERROR_TP_OVERRUN:
				action = BfbErrorAction.RESET_NODE;
				break;

			default:
				BUtil.println("SpecificPcuIoNode.getBfbErrorAction(): Unknown bfb error: " + e.errorCode.getValue());
			break;
		}

		return action;
	}


	@Override
	public boolean startAutomaticMessages(final boolean internalUse)
	{
		// Send "start autoscan" message to node
		BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(131, BfbCommand.START_AUTOSCAN.getValue())), new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true), internalUse);
		// The flag follows the acknowledge: true only if the node answered the start command.
		if(data != null)
		{
			automaticMeasurementRunning = true;
			genericNode.registerExpectedAutoMessageId(MID_INPUT_STATE);
		}
		else
		{
			// error
			automaticMeasurementRunning = false;
		}

		return automaticMeasurementRunning;
	}

	@Override
	public boolean stopAutomaticMessages(final boolean internalUse)
	{
		// Send "stop autoscan" message to node
		BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(131, BfbCommand.STOP_AUTOSCAN.getValue())), new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true), internalUse);
		// On an acknowledged stop, input-state messages are no longer expected as automatic
		// messages.
		if(data != null)
		{
			automaticMeasurementRunning = false;
			genericNode.unregisterExpectedAutoMessageId(MID_INPUT_STATE);
		}
		else
		{
			// error
			automaticMeasurementRunning = true;
		}

		// The inverse of the flag is returned, so true means stopped. A failed stop leaves the
		// flag true and returns false.
		return !automaticMeasurementRunning;
	}

	@Override
	public boolean setTestMode(final boolean testmode)
	{
		int command;
		// The same id 131 carries either the start or the stop test-mode code. The outcome is
		// reported only as acknowledged or not.
		if(testmode) command = BfbCommand.START_TESTMODE.getValue();
		else command = BfbCommand.STOP_TESTMODE.getValue();

		BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(131, command)), new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
		if(data != null) return true;
		return false;
	}

}

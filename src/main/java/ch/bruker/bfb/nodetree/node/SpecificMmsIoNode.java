/*
 * Drives one I/O board on the bus through the wrapped generic node. Most operations build a
 * message, send it through genericNode, and treat a null reply as failure. A behaviour object
 * tells the send either to wait for an acknowledgement or to wait for an answer with a given
 * message ID. Queries put a command code inside message ID 131 and decode the reply with the
 * single shared parser, while setters send their payload under a dedicated message ID.
 * Initialization starts automatic input-state messages, which sets the inherited
 * automaticMeasurementRunning flag and tells genericNode to expect MID_INPUT_STATE messages, the
 * same ID that input-state event handlers are registered for.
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
import ch.bruker.bfb.message.BfbMmsIoErrorException;
import ch.bruker.bfb.nodetree.node.mmsio.MmsIoConfiguration;
import ch.bruker.bfb.nodetree.node.mmsio.MmsIoInputState;
import ch.bruker.bfb.nodetree.node.mmsio.MmsIoMessageParser;
import ch.bruker.bfb.nodetree.node.mmsio.MmsIoOutputs;
import ch.bruker.jac.main.JFramework;
import ch.bruker.util.BUtil;

/**
 * Handles the communication with one BfbService mmsio node.
 * 
 */
public final class SpecificMmsIoNode extends AbstractSpecificNode implements SpecificMmsIoNodeIfc {

    private static final long serialVersionUID = 2453611427388670419L;

    // commands and message ids
    /** Command: Getting input state from switches connected to the MMC. */
    private final int CMD_GET_INPUT_STATE = 50;
    /** Command: Getting output state from switches connected to the MMC. */
    private final int CMD_GET_OUTPUT_STATE = 51;
    /** Command: Getting current MMC configuration. */
    private final int CMD_GET_CONFIGURATION = 52;
    /** Command: Enables the possibility to reset the Bfb PCBs 5V through a MM Console Output. */
    private final int CMD_ENABLE_BFB5V_HW_RESET = 54;
    /** Command: Disables the possibility to reset the Bfb PCBs 5V through a MM Console Output. */
    private final int CMD_DISABLE_BFB5V_HW_RESET = 55;
    
    /** Message ID: Used for input state messages triggered by automode or request from server. */
    public static final int MID_INPUT_STATE = 6;
    /** Message ID: Used for output state messages as a reaction on a get_output_state request */
    private final int MID_OUTPUT_STATE = 7;
    /** Message ID: Used for configuration messages as a reaction on a get_configurations request */
    private final int MID_CONFIGURATION = 8;
    /** Message ID: Used for Rs232 Tunnel messages sent from server to device */
    private final int MID_RS232_TUNNEL_MESSAGE_1 = 0x91;
    /** Message ID: Second RS232 Tunnel */
    private final int MID_RS232_TUNNEL_MESSAGE_2 = 0x92;
    /** Message ID: Used for setting all dynamic settings for one MM output device */
    private final int MID_SET_ALL_DYNAMIC_SETTINGS = 0x90;
    /** Message ID: Used for Rs232 Tunnel messages sent from device to server (adjust to Console Protocol). */
    public static final int MID_RS232_TUNNEL_1 = 0x91;
    /** Message ID: Second RS232 Tunnel from device to server (adjust to Console Protocol). */
    public static final int MID_RS232_TUNNEL_2 = 0x92;
    /** Message ID: Used to set the MMC configuration. */
    private final int MID_SET_CONFIGURATION = 0x93;
    
    // attributes    
    private MmsIoMessageParser parser = new MmsIoMessageParser();
  
    // constructors
    public SpecificMmsIoNode(GenericNode node) {
        super(node);
    }

    // methods
    /** {@inheritDoc} */
    public GenericNode.InitializeState startAndCheckInitialization() {
        // success starts as true, so the first check always passes and the result depends only on
        // whether the autoscan start is acknowledged: COMPLETE on an acknowledgement, ERROR
        // otherwise.
        boolean success = true;
        if (success) {
            success = startAutomaticMessages(true);
        }
        if (success) {
            return GenericNode.InitializeState.COMPLETE;
        } else {
            return GenericNode.InitializeState.ERROR;
        }
    }

    /** {@inheritDoc} */
    public MmsIoInputState getData() {
        // Sends command code 50 inside message 131 and waits for a reply carrying MID_INPUT_STATE
        // (6) rather than a plain acknowledgement, so the parser receives the input-state bytes.
        BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(
                131, CMD_GET_INPUT_STATE)), new BfbCommandBehaviour(
                BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID, MID_INPUT_STATE,
                true));
        // When no answer arrives the method returns null instead of throwing, so callers must
        // check for null.
        MmsIoInputState state = data != null ? parser.parseInputState(data.getByteMessage()) : null;
        return state;
    }

    /** {@inheritDoc} */
    public void registerInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler) {
        // Handlers of the delegate type get the framework's RPC server set on them before they are
        // registered; other handler types are registered as they are.
        if (eventHandler instanceof AbstractEventHandlerDelegate)
            ((AbstractEventHandlerDelegate)eventHandler).rpcServer = JFramework.rpcServer;
        // The handler is filtered on message ID 6, the ID that startAutomaticMessages registers as
        // an expected automatic message.
        genericNode.registerEventHandler(eventHandler, new BfbEventHandlerType(
                MID_INPUT_STATE));
    }

    /** {@inheritDoc} */
    public void unregisterInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler) {
        genericNode.unregisterEventHandler(eventHandler);
    }

    /** {@inheritDoc} */
    public boolean setOutputs(MmsIoOutputs outputs) {
        // outputs must be non-null because getOutputsMessage is called on it; the payload goes out
        // under 0x90, and the method only waits for an acknowledgement.
        BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(
                MID_SET_ALL_DYNAMIC_SETTINGS, outputs.getOutputsMessage())),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
        // A non-null reply only means the acknowledgement arrived; readbackOutputs is needed to
        // see the state the device actually applied.
        if (data != null) {
            return true;
        }
        return false;
    }

    /** {@inheritDoc} */
    public MmsIoOutputs readbackOutputs() {
        // Command code 51 is answered with message ID 7 (MID_OUTPUT_STATE), and that reply is
        // decoded by parseOutputState.
        BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(
                131, CMD_GET_OUTPUT_STATE)),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID,
                        MID_OUTPUT_STATE, true));
        MmsIoOutputs state = data != null ? parser.parseOutputState(data.getByteMessage()) : null;
        return state;
    }
    
    /** {@inheritDoc} */
    public boolean setConfiguration(MmsIoConfiguration config) {
        // config must be non-null; its message goes out under 0x93, and success again means only
        // that an acknowledgement was received.
        BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(
                MID_SET_CONFIGURATION, config.getConfigMessage())),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
        if (data != null) {
            return true;
        }
        return false;
    }
    
    /** {@inheritDoc} */
    public MmsIoConfiguration readbackConfiguration() {
        // Command code 52 is answered with message ID 8 (MID_CONFIGURATION); null is returned when
        // no answer arrives.
        BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(
                131, CMD_GET_CONFIGURATION)),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID,
                        MID_CONFIGURATION, true));
        MmsIoConfiguration config = data != null ? parser.parseConfiguration(data.getByteMessage()) : null;
        return config;
    }
    
    /** {@inheritDoc} */
    public boolean setBfb5VHwReset(boolean enable) {
        // For example, enable=true sends code 54 and enable=false sends 55; both go inside message
        // 131 and wait only for an acknowledgement.
        int cmd = enable ? CMD_ENABLE_BFB5V_HW_RESET : CMD_DISABLE_BFB5V_HW_RESET;
        BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(
                131, cmd)),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
        if (data != null) {
            return true;
        }
        return false;
    }

    /** {@inheritDoc} */
    public boolean sendRs232Command1(int[] command) {
        // The int array is the payload of message 0x91 for the first tunnel; the result reflects
        // only whether an acknowledgement arrived, not any answer from the device behind the
        // tunnel.
        BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(
                MID_RS232_TUNNEL_MESSAGE_1, command)),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
        if (data != null) {
            return true;
        }
        return false;
    }
    
    /** {@inheritDoc} */
    public boolean sendRs232Command2(int[] command) {
        // Same as the first tunnel, but under message ID 0x92.
        BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(
                MID_RS232_TUNNEL_MESSAGE_2, command)),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
        if (data != null) {
            return true;
        }
        return false;
    }
        
    /** {@inheritDoc} */
    public AbstractNodeDelegate getMmsIoDelegate() {
        // Always returns null, so callers get no delegate from this node.
        return null;
    }
   
    /** {@inheritDoc} */
    public BfbErrorException getSpecificErrorException(BfbErrorException generalException) {
        // Wrapping the general exception lets its errorCode be read as the I/O-board specific code
        // enumeration.
        return new BfbMmsIoErrorException(generalException);
    }
    
    /** {@inheritDoc} */
    public BfbErrorAction getBfbErrorAction(BfbErrorException generalException) {
        // LOG is kept only for codes that the switch does not list.
        BfbErrorAction action = BfbErrorAction.LOG;
        // The cast cannot fail here, because the class is final and getSpecificErrorException
        // always builds a BfbMmsIoErrorException.
        BfbMmsIoErrorException e = (BfbMmsIoErrorException)getSpecificErrorException(generalException);
        BUtil.println("SpecificMmsIoNode.getBfbErrorAction(): Error " + e.getMessage());
        // Every listed code, NO_ERROR included, maps to RESET_NODE; any other code is logged with
        // its numeric value and leaves the action at LOG.
        switch (e.errorCode) {
            case NO_ERROR:
                action = BfbErrorAction.RESET_NODE;
                break;
            case ILLEGAL_PARAM_CMD:
                action = BfbErrorAction.RESET_NODE;
                break;
            case VALUE_OUT_OF_RANGE:
                action = BfbErrorAction.RESET_NODE;
                break;
            case ADC_INIT_ERROR:
                action = BfbErrorAction.RESET_NODE;
                break;
            case BIS_MISSING:
                action = BfbErrorAction.RESET_NODE;
                break;
            default:
                BUtil.println("SpecificMmsIoNode.getBfbErrorAction(): Unknown bfb error: " + e.errorCode.getValue());
                break;
        }
        return action;
    }
    
    /** {@inheritDoc} */
    public boolean startAutomaticMessages(boolean internalUse) {
        // Sends the START_AUTOSCAN code inside message 131 and passes internalUse on to the send
        // unchanged.
        BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(131, BfbCommand.START_AUTOSCAN.getValue())),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true),
                internalUse);
        // On an acknowledgement the flag is set and ID 6 is registered as an expected automatic
        // message; without one the flag is cleared, so the return value equals "autoscan
        // acknowledged".
        if (data != null) {
            automaticMeasurementRunning = true;
            genericNode.registerExpectedAutoMessageId(MID_INPUT_STATE);
        } else {
            automaticMeasurementRunning = false;
        }
        return automaticMeasurementRunning;
    }
    
    /** {@inheritDoc} */
    public boolean stopAutomaticMessages(boolean internalUse) {
        BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(131, BfbCommand.STOP_AUTOSCAN.getValue())),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true),
                internalUse);
        // Mirrors the start: on an acknowledgement the flag is cleared and ID 6 is unregistered,
        // but on failure the flag is set to true, treating the scan as still running.
        if (data != null) {
            automaticMeasurementRunning = false;
            genericNode.unregisterExpectedAutoMessageId(MID_INPUT_STATE);
        } else {
            automaticMeasurementRunning = true;
        }
        // The value is negated so that true means "stopped"; for example, a missing
        // acknowledgement leaves the flag true and the method returns false.
        return !automaticMeasurementRunning;
    }

    /** {@inheritDoc} */
    public boolean setTestMode(boolean testmode) {
        // The START_TESTMODE or STOP_TESTMODE command value is chosen from the flag, then sent
        // inside message 131 with an acknowledgement-only wait.
        int command;
        if (testmode) {
            command = BfbCommand.START_TESTMODE.getValue();
        } else {
            command = BfbCommand.STOP_TESTMODE.getValue();
        }
        BfbMessageData data = genericNode.send(new BfbMessage(new BfbMessageData(131, command)),
                new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
        if (data != null) {
            return true;
        }
        return false;
    }

}

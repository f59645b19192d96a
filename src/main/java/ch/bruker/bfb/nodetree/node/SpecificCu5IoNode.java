/*
 * Drives one CU5 IO board through the wrapped generic node, turning each operation into a
 * BfbMessage sent with genericNode.send. Commands either wait for an acknowledgement or wait for a
 * specific answer message id, and a null reply is treated as failure. Read-back answers are
 * decoded by a shared Cu5IoMessageParser. Initialization reads the reset cause before starting
 * automatic messages, and board error reports are mapped to a recovery action: reset the node,
 * reset one port, or only log.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.AbstractEventHandlerDelegate;
import ch.bruker.bfb.BfbCommandBehaviour;
import ch.bruker.bfb.BfbEventHandlerType;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbCommand;
import ch.bruker.bfb.message.BfbCu5IoErrorException;
import ch.bruker.bfb.message.BfbErrorException;
import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoConfiguration;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoDigitalOutput;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoInputState;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoMessageParser;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoOutputState;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoPwmCommand;
import ch.bruker.bfb.nodetree.node.io.FloatCommand;
import ch.bruker.bfb.nodetree.node.pcuio.TpCommand;
import ch.bruker.jac.main.JFramework;
import ch.bruker.util.BConversion;
import ch.bruker.util.BUtil;

/**
 * Commands that need no payload are sent as message 131 carrying a CMD_ code; the board's answer
 * comes back under the matching MID_ id. Commands that carry a payload use their own MID_ id and
 * are confirmed only by an acknowledgement.
 */
public final class SpecificCu5IoNode extends AbstractSpecificNode implements SpecificCu5IoNodeIfc {

  private static final long serialVersionUID = -42082276120112028L;

  private final int CMD_CALIBRATE_FACTORY_ZERO = 41;
  private final int CMD_GET_INPUT_STATE = 50;
  private final int CMD_GET_OUTPUT_STATE = 51;
  private final int CMD_GET_CONFIGURATION = 52;
  private final int CMD_GET_RESET_CAUSE = 54;
  
  
  /**
   * Public because other code refers to it. It is used as the answer id in getData, as an event
   * type for registered handlers, and as an expected automatic message id while autoscan runs.
   */
  public final static int MID_INPUT_STATE = 6;
  private final int MID_OUTPUT_STATE = 7;
  private final int MID_CONFIGURATION = 8;

  private final int MID_RESET_CAUSE = 34;
  
  
  // COMMANDS for Cu5Io:
  private final int MID_SET_HEATER_PWM_FREQ = 145;
  private final int MID_SET_VALVE_PWM_FREQ = 147;
  private final int MID_SET_ALL_PWM = 149;
  private final int MID_SET_DIGITAL_OUTPUTS = 150;
  
  // TP and CPR communication
  public final static int MID_TP_MESSAGE = 152;
  public final static int MID_CPR_MESSAGE = 153;

  private final int MID_SET_MRI_HEATER_PWM_FREQ = 154;
  
  /**
   * Created once in the constructor and shared by getData, readbackOutputs and
   * readbackConfiguration.
   */
  private Cu5IoMessageParser parser;


  public SpecificCu5IoNode(GenericNode node) {
    super(node);
    parser = new Cu5IoMessageParser();
  }


  @Override
  public GenericNode.InitializeState startAndCheckInitialization() {
    // Each step runs only if the previous one succeeded. The TP and CPR ids are registered after
    // startAutomaticMessages is called, whatever it returns, as long as the reset cause was read.
    boolean success = true;
    
    if (success)
      success = readResetCause();
    
    if (success) {
      success = startAutomaticMessages(true);
      genericNode.registerExpectedAutoMessageId(MID_TP_MESSAGE);
      genericNode.registerExpectedAutoMessageId(MID_CPR_MESSAGE);
    }
    
    if (success)
      return GenericNode.InitializeState.COMPLETE;
    return GenericNode.InitializeState.ERROR;
  }
  
  
  /**
   * Reads the reset cause and prints every cause bit that is set.
   * @return true if the reset cause could be read
   */
  private boolean readResetCause() {
    boolean success = false;
    // Blocks until an answer with MID_RESET_CAUSE arrives; a null result means no answer, and the
    // method then returns false.
    BfbMessageData data = genericNode.send(
        new BfbMessage(new BfbMessageData(131, CMD_GET_RESET_CAUSE)), 
        new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID, MID_RESET_CAUSE, true));

    if (data != null) {
      // The answer bytes are read as a little-endian int and tested against every ResetCause mask.
      // For example, cause 0x12 prints SYSCTL_CAUSE_SW (0x10) and SYSCTL_CAUSE_POR (0x02). Success
      // only means an answer arrived, so a cause with no known bit set still returns true.
      int cause = BConversion.byteArrayLittleEndianToInt(data.getByteMessage());
      ResetCause[] causes = ResetCause.values();
      for (ResetCause r : causes) {
        if ((cause & r.value) > 0) {
          BUtil.println("Cu5Io Board reset cause: " + r.toString());
        }
      }
      
      success = true;
    }
    return success;
  }
  
  
  @Override
  public Cu5IoInputState getData() {
    // Synchronous poll of the input state, separate from the automatic stream; returns null when
    // no MID_INPUT_STATE answer arrives.
    BfbMessageData data = genericNode.send(
        new BfbMessage(new BfbMessageData(131, CMD_GET_INPUT_STATE)), 
        new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID, MID_INPUT_STATE, true));

    Cu5IoInputState state = data != null ? parser.parseInputState(data.getByteMessage()) : null;
    return state;
  }


  @Override
  public void registerInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler) {
    // Delegate handlers receive the framework RPC server before registration so they can forward
    // events.
    if (eventHandler instanceof AbstractEventHandlerDelegate) {
      ((AbstractEventHandlerDelegate) eventHandler).rpcServer = JFramework.rpcServer;
    }
    // The same handler is registered for three message types, so input-state, TP and CPR messages
    // all reach one handler.
    genericNode.registerEventHandler(eventHandler, new BfbEventHandlerType(MID_INPUT_STATE));
    genericNode.registerEventHandler(eventHandler, new BfbEventHandlerType(MID_TP_MESSAGE));
    genericNode.registerEventHandler(eventHandler, new BfbEventHandlerType(MID_CPR_MESSAGE));
  }


  @Override
  public void unregisterInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler) {
    // Passes only the handler, with no event type, unlike registration, which used three types.
    genericNode.unregisterEventHandler(eventHandler);
  }


  @Override
  public boolean setPwm(Cu5IoPwmCommand pwm) {
    // True only if the board acknowledged; the PWM payload bytes come from the command object
    // unchanged.
    BfbMessageData data = genericNode.send(
        new BfbMessage(new BfbMessageData(MID_SET_ALL_PWM, pwm.getHeaterValvePwmMessage())),
        new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));

    if (data != null) {
      return true;
    }
    
    return false;
  }


  @Override
  public boolean setDigitalIo(Cu5IoDigitalOutput digOut) {
    BfbMessageData data = genericNode.send(
        new BfbMessage(new BfbMessageData(MID_SET_DIGITAL_OUTPUTS, digOut.getDOMessage())),
        new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));

    if (data != null) {
      return true;
    }
    
    return false;
  }


  @Override
  public Cu5IoOutputState readbackOutputs() {
    // Returns null if no MID_OUTPUT_STATE answer arrives; otherwise the parser decodes the bytes.
    BfbMessageData data = genericNode.send(
        new BfbMessage(new BfbMessageData(131, CMD_GET_OUTPUT_STATE)), 
        new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID, MID_OUTPUT_STATE, true));

    Cu5IoOutputState state = data != null ? parser.parseOutputState(data.getByteMessage()) : null;
    return state;
  }


  @Override
  public Cu5IoConfiguration readbackConfiguration() {
    BfbMessageData data = genericNode.send(
        new BfbMessage(new BfbMessageData(131, CMD_GET_CONFIGURATION)), 
        new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID, MID_CONFIGURATION, true));

    Cu5IoConfiguration config = data != null ? parser.parseConfiguration(data.getByteMessage()) : null;
    return config;
  }


  @Override
  public boolean sendTurbopumpCommand(TpCommand command) {
    // The whole turbopump command array goes out as the payload of MID_TP_MESSAGE; only the
    // acknowledgement is awaited, not any pump reply.
    BfbMessageData data = genericNode.send(
        new BfbMessage(new BfbMessageData(MID_TP_MESSAGE, command.getCompleteCommandAsArray())),        
        new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));

    if (data != null)
      return true;
    return false;
  }
  

  @Override
  public boolean sendCompressorCommand(int[] command) {
    // The int array is passed through as payload without checks.
    BfbMessageData data = genericNode.send(
        new BfbMessage(new BfbMessageData(MID_CPR_MESSAGE, command)),        
        new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));
    
    if (data != null)
      return true;
    return false;
  }

  
  @Override
  public boolean calibrateAllZeroPressures() {
    // A payload-free command sent under 131; success means acknowledged.
    BfbMessageData data = genericNode.send(
        new BfbMessage(new BfbMessageData(131, CMD_CALIBRATE_FACTORY_ZERO)),
        new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));

    if (data != null) {
      return true;
    }
    
    return false;
  }


  @Override
  public boolean setHeaterPwmFrequency(FloatCommand frequencyHz) {
    // The three frequency setters differ only in message id; each sends the FloatCommand's encoded
    // bytes and waits for an ack.
    BfbMessageData data = genericNode.send(
        new BfbMessage(new BfbMessageData(MID_SET_HEATER_PWM_FREQ, frequencyHz.getFloatMessage())),
        new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));

    if (data != null) {
      return true;
    }
    
    return false;
  }

  @Override
  public boolean setMriHeaterPwmFrequency(FloatCommand frequencyHz) {
    BfbMessageData data = genericNode.send(
        new BfbMessage(new BfbMessageData(MID_SET_MRI_HEATER_PWM_FREQ, frequencyHz.getFloatMessage())),
        new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));

    if (data != null) {
      return true;
    }

    return false;
  }

  
  @Override
  public boolean setValvePwmFrequency(FloatCommand frequencyHz) {
    BfbMessageData data = genericNode.send(
        new BfbMessage(new BfbMessageData(MID_SET_VALVE_PWM_FREQ, frequencyHz.getFloatMessage())),
        new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));

    if (data != null) {
      return true;
    }
    
    return false;
  }


  @Override
  public AbstractNodeDelegate getCu5IoDelegate() {
    // Registers this node with the RPC server on every call; the delegate itself is created lazily
    // and then reused.
    JFramework.rpcServer.registerService(this);
    
    if (specificDelegate == null) {
      specificDelegate = new SpecificCu5IoNodeDelegate();
    }
    return specificDelegate;
  }


  @Override
  public BfbErrorException getSpecificErrorException(BfbErrorException generalException) {
    // Wraps the general exception so that its error code can be read as a CU5 IO error code.
    return new BfbCu5IoErrorException(generalException);
  }


  @Override
  public BfbErrorAction getBfbErrorAction(BfbErrorException generalException) {
    // LOG is the fallback. The cast holds because getSpecificErrorException always returns a
    // BfbCu5IoErrorException.
    BfbErrorAction action = BfbErrorAction.LOG;
    BfbCu5IoErrorException e = (BfbCu5IoErrorException) getSpecificErrorException(generalException);
    BUtil.println("SpecificCu5IoNode.getBfbErrorAction(): Error " + e.getMessage());
    switch (e.errorCode) {
      // Parameter, range, ADC and missing-BIS errors, and even NO_ERROR, all lead to a full node
      // reset.
      case ILLEGAL_PARAM_CMD:
      case VALUE_OUT_OF_RANGE:
      case ADC_INIT_ERROR:
      case BIS_MISSING:
      case NO_ERROR:
        action = BfbErrorAction.RESET_NODE;
        break;
      case ERROR_EADC:
        action = BfbErrorAction.RESET_NODE;
        break;
      case ERROR_IADC:
        action = BfbErrorAction.RESET_NODE;
        break;
      case ERROR_I2C:
        action = BfbErrorAction.RESET_NODE;
        break;
      // Checksum and FIFO overflow errors on port N reset only port N, leaving the rest of the
      // node running.
      case PORT0_CHECKSUM_ERROR:
        action = BfbErrorAction.RESET_PORT_0;
        break;
      case PORT1_CHECKSUM_ERROR:
        action = BfbErrorAction.RESET_PORT_1;
        break;
      case PORT2_CHECKSUM_ERROR:
        action = BfbErrorAction.RESET_PORT_2;
        break;
      case PORT3_CHECKSUM_ERROR:
        action = BfbErrorAction.RESET_PORT_3;
        break;
      case PORT0_RX_FIFO_OVERFLOW:
        action = BfbErrorAction.RESET_PORT_0;
        break;
      case PORT1_RX_FIFO_OVERFLOW:
        action = BfbErrorAction.RESET_PORT_1;
        break;
      case PORT2_RX_FIFO_OVERFLOW:
        action = BfbErrorAction.RESET_PORT_2;
        break;
      case PORT3_RX_FIFO_OVERFLOW:
        action = BfbErrorAction.RESET_PORT_3;
        break;
      case PORT0_TX_FIFO_OVERFLOW:
        action = BfbErrorAction.RESET_PORT_0;
        break;
      case PORT1_TX_FIFO_OVERFLOW:
        action = BfbErrorAction.RESET_PORT_1;
        break;
      case PORT2_TX_FIFO_OVERFLOW:
        action = BfbErrorAction.RESET_PORT_2;
        break;
      case PORT3_TX_FIFO_OVERFLOW:
        action = BfbErrorAction.RESET_PORT_3;
        break;
      // Hardware-fault and interrupt errors that report staying in boot are only logged.
      case ERROR_HW_FAULT_STAY_BOOT:
      case ERROR_NMI_IR_STAY_BOOT:
      case ERROR_UNEXP_IR_STAY_BOOT:
        action = BfbErrorAction.LOG;
        break;
      // Uplink errors reset the whole node rather than a port.
      case UPLINK_CHECKSUM_ERROR:
        action = BfbErrorAction.RESET_NODE;
        break;
      case UPLINK_RX_FIFO_OVERFLOW:
        action = BfbErrorAction.RESET_NODE;
        break;
      case UPLINK_TX_FIFO_OVERFLOW:
        action = BfbErrorAction.RESET_NODE;
        break;
      // Codes with no case of their own are printed with their numeric value and only logged.
      default:
        BUtil.println("SpecificCu5IoNode.getBfbErrorAction(): Unknown bfb error: " + e.errorCode.getValue());
        action = BfbErrorAction.LOG;
    }
    return action;
  }


  @Override
  public boolean startAutomaticMessages(boolean internalUse) {
    // Two commands run in order: SEND_DIODE_TEMP_IN_VOLT first, then START_AUTOSCAN only if the
    // first was acknowledged. internalUse is forwarded to both sends.
    BfbMessageData data = genericNode.send(
        new BfbMessage(new BfbMessageData(131, BfbCommand.SEND_DIODE_TEMP_IN_VOLT.getValue())),
        new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true), internalUse);

    if (data != null) {
      data = genericNode.send(
        new BfbMessage(new BfbMessageData(131, BfbCommand.START_AUTOSCAN.getValue())),
        new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true), internalUse);
    }
    
    // The running flag and the expected-id registration are set only when both commands were
    // acknowledged; otherwise the flag is cleared.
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
    // If STOP_AUTOSCAN is not acknowledged, the flag is set back to true and MID_INPUT_STATE stays
    // registered. The method returns true only when autoscan was stopped.
    BfbMessageData data = genericNode.send(
        new BfbMessage(new BfbMessageData(131, BfbCommand.STOP_AUTOSCAN.getValue())),
        new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true), internalUse);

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
    int command;
    // One entry point handles both directions; the boolean chooses between the start and stop
    // test-mode commands.
    if (testmode) {
      command = BfbCommand.START_TESTMODE.getValue();
    } else {
      command = BfbCommand.STOP_TESTMODE.getValue();
    }
    
    BfbMessageData data = genericNode.send(
        new BfbMessage(new BfbMessageData(131, command)),
        new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true));

    if (data != null) {
      return true;
    }
    
    return false;
  }
  
  
  /**
   * Each constant is a single-bit mask within the reset-cause word. readResetCause tests them in
   * declared order, so causes print from the highest bit to the lowest.
   */
  private enum ResetCause {
    SYSCTL_CAUSE_HSRVREQ    (0x00001000),
    SYSCTL_CAUSE_HIB        (0x00000040),
    SYSCTL_CAUSE_WDOG1_HEATER  (0x00000020),
    SYSCTL_CAUSE_SW         (0x00000010),
    SYSCTL_CAUSE_WDOG0_HUB     (0x00000008),
    SYSCTL_CAUSE_BOR        (0x00000004),
    SYSCTL_CAUSE_POR        (0x00000002),
    SYSCTL_CAUSE_EXT        (0x00000001);
    
    private int value;
    private ResetCause(int value) {
      this.value = value;
    }
  }
}

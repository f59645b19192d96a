/*
 * Drives a JAC1 node in the BFB node tree by sending commands through genericNode and reading its
 * replies. Initialization enables port 1 on the parent node. Automatic measurement is started and
 * stopped by acknowledged command sequences, and automaticMeasurementRunning follows the outcome.
 * The diagnostics queries wait for a fixed answer id and build result objects from the reply's
 * ints. Node errors are wrapped as BfbHubJac1ErrorException and mapped to a reset or log action,
 * and a SpecificJac1NodeDelegate is handed out after this node is registered with
 * JFramework.rpcServer.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.AbstractEventHandlerDelegate;
import ch.bruker.bfb.BfbCommandBehaviour;
import ch.bruker.bfb.BfbEventHandlerType;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbCommand;
import ch.bruker.bfb.message.BfbErrorException;
import ch.bruker.bfb.message.BfbHubJac1ErrorException;
import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.nodetree.node.hubjac1.AbLevelSensorInfo;
import ch.bruker.bfb.nodetree.node.hubjac1.DcoDiagnostics;
import ch.bruker.jac.main.JFramework;
import ch.bruker.util.BUtil;

public final class SpecificJac1Node extends SpecificBfbSensorNode
  implements SpecificJac1NodeIfc {
  private static final long serialVersionUID = -8225708761393559788L;

  /**
   * Message id registered as an expected automatic message while autoscan runs, and unregistered
   * on stop.
   */
  private final int MID_JAC_MEASUREMENTS = 8;

  /**
   * Answer id that getDcoDiagnostics waits for.
   */
  private final int MID_DCO_DIAGNOSTICS = 0x22;
  /**
   * Answer id that getAbLevelSensorInfo waits for, and also the event type under which AB message
   * handlers are registered.
   */
  private final int MID_ALLAN_BRADLEY_SENSOR_INFO = 0x23;

  public SpecificJac1Node(GenericNode genericNode) {
    super(genericNode);
  }

  public AbstractNodeDelegate getSpecificJac1NodeDelegate() {
    // Runs on every call, before the null check, so the node is registered again even when the
    // delegate already exists; the delegate itself is created once and then reused.
    JFramework.rpcServer.registerService(this);
    if (specificDelegate == null) {
      specificDelegate =
        new SpecificJac1NodeDelegate();
    }
    return specificDelegate;
  }

  @Override
  public synchronized GenericNode.InitializeState startAndCheckInitialization() {
    boolean success = true;

    // enable port 1 of the parent node
    if (success) {
      // Port 1 is enabled without checking a result, so initialization always reports COMPLETE.
      genericNode.parent.enablePort(1);
    }

    if (success) {
      return GenericNode.InitializeState.COMPLETE;
    } else {
      return GenericNode.InitializeState.ERROR;
    }
  }

  @Override
  public void startAutomaticMessages() {
    startAutomaticMessages(false);
  }

  @Override
  public void stopAutomaticMessages() {
    stopAutomaticMessages(false);
  }

  @Override
  public boolean startAutomaticMessages(boolean internalUse) {
    boolean success = true;

    // expect
    genericNode.registerExpectedAutoMessageId(MID_JAC_MEASUREMENTS);

    // start the autoscan of jac
    success = genericNode.send(
      // start autoscan
      new BfbMessage(new BfbMessageData(
        131,
        BfbCommand.START_AUTOSCAN.getValue())),

      new BfbCommandBehaviour(
        BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true),

      internalUse
    ) != null;

    // switch private messages on
    if (success) {
      // Sent only if the autoscan start was acknowledged, meaning send returned non-null.
      success = genericNode.send(
        // switch private message on
        new BfbMessage(new BfbMessageData(
          131,
          BfbCommand.JAC_PRIVATE_MESSAGES_ON.getValue())),

        new BfbCommandBehaviour(
          BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true),

        internalUse
      ) != null;
    }

    // True only when both commands were acknowledged.
    automaticMeasurementRunning = success;

    return success;
  }

  @Override
  public boolean stopAutomaticMessages(boolean internalUse) {
    boolean success = true;

    success = genericNode.send(
      new BfbMessage(new BfbMessageData(
        131,
        BfbCommand.JAC_PRIVATE_MESSAGES_ON.getValue())),

      new BfbCommandBehaviour(
        BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true),

      internalUse

    ) != null;

    // The expected id is dropped and STOP_AUTOSCAN is sent only after the first command was
    // acknowledged.
    if (success) {
      // unexpect
      genericNode.unregisterExpectedAutoMessageId(MID_JAC_MEASUREMENTS);

      // and stop the autoscan
      success = genericNode.send(
        new BfbMessage(new BfbMessageData(
          131,
          BfbCommand.STOP_AUTOSCAN.getValue())),

        new BfbCommandBehaviour(
          BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true),

        internalUse

      ) != null;
    }

    // A failed stop leaves the node marked as running.
    automaticMeasurementRunning = !success;

    return success;
  }

  @Override
  public DcoDiagnostics getDcoDiagnostics() {
    DcoDiagnostics dcoDiagnostics = null;
    try {
      // Waits for a reply carrying MID_DCO_DIAGNOSTICS; a null reply returns null straight away.
      BfbMessageData reply = this.genericNode.send(
        BfbCommand.GET_DCO_DIAGNOSTICS.getBfbMessage(),
        new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID, MID_DCO_DIAGNOSTICS, true)
      );
      if (reply == null) return null;
      int[] msg = reply.getMessage();
      // 16 bit and 32 bit values are sent little endian
      dcoDiagnostics = new DcoDiagnostics(
        msg[0], msg[1], msg[2],
        (msg[4] << 8) + msg[3],
        (msg[8] << 24) + (msg[7] << 16) + (msg[6] << 8) + msg[5],
        msg[9] != 0
      );
    } catch (BfbHubJac1ErrorException ex) {
      // The error is printed and null is returned.
      ex.printStackTrace();
    }

    return dcoDiagnostics;
  }

  @Override
  public AbLevelSensorInfo getAbLevelSensorInfo() {
    AbLevelSensorInfo abLevelSensorInfo = null;
    try {
      BfbMessageData reply = this.genericNode.send(
        BfbCommand.GET_ALLAN_BRADLEY_SENSOR_INFO.getBfbMessage(),
        new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID, MID_ALLAN_BRADLEY_SENSOR_INFO, true)
      );
      if (reply == null) return null;
      int[] msg = reply.getMessage();
      // The whole raw reply array is passed on, and AbLevelSensorInfo decodes it.
      abLevelSensorInfo = new AbLevelSensorInfo(msg);
    } catch (BfbHubJac1ErrorException ex) {
      ex.printStackTrace();
    }

    return abLevelSensorInfo;
  }

  @Override
  public BfbErrorException getSpecificErrorException(
             BfbErrorException generalException) {
    // Every general error is wrapped in the JAC1 type, which lets getBfbErrorAction cast the
    // result without a check.
    return new BfbHubJac1ErrorException(generalException);
  }

  @Override
  public AbstractSpecificNode.BfbErrorAction getBfbErrorAction(
          BfbErrorException generalException) {
    // LOG is kept for any code that matches no case below.
    BfbErrorAction action = BfbErrorAction.LOG;

    BfbHubJac1ErrorException e =
      (BfbHubJac1ErrorException) getSpecificErrorException(
        generalException);

    BUtil.println("SpecificJac1Node.getBfbErrorAction(): Error " +
      e.getMessage());

    // Port checksum and FIFO errors reset only the affected port; for example,
    // PORT2_RX_FIFO_OVERFLOW yields RESET_PORT_2. Uplink errors, NO_ERROR and the parameter,
    // range, ADC and BIS codes reset the whole node.
    switch (e.errorCode) {
      case NO_ERROR:
      case ILLEGAL_PARAM_CMD:
      case VALUE_OUT_OF_RANGE:
      case ADC_INIT_ERROR:
      case BIS_MISSING:
        action = BfbErrorAction.RESET_NODE;
        break;
      case UPLINK_CHECKSUM_ERROR:
        action = BfbErrorAction.RESET_NODE;
        break;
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
      case UPLINK_RX_FIFO_OVERFLOW:
        action = BfbErrorAction.RESET_NODE;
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
      case UPLINK_TX_FIFO_OVERFLOW:
        action = BfbErrorAction.RESET_NODE;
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
      default:
        BUtil.println(
          "SpecificJac1Node.getBfbErrorAction(): Unknown bfb error: " +
          e.errorCode.getValue());
        break;
    }

    return action;
  }

  @Override
  public AbstractNodeDelegate getJac1NodeDelegate() {
    // Identical to getSpecificJac1NodeDelegate, and shares the same specificDelegate instance.
    JFramework.rpcServer.registerService(this);
    if (specificDelegate == null) {
      specificDelegate =
        new SpecificJac1NodeDelegate();
    }
    return specificDelegate;
  }

  @Override
  public void registerAbMessageEventHandler(BfbMessageEventHandlerIfc eventHandler) {
    // Handlers that are AbstractEventHandlerDelegate instances get the framework rpcServer before
    // they are registered, and other handlers are registered unchanged.
    if (eventHandler instanceof AbstractEventHandlerDelegate) {
      ((AbstractEventHandlerDelegate)eventHandler).rpcServer =
        JFramework.rpcServer;
    }
    genericNode.registerEventHandler(eventHandler, new BfbEventHandlerType(MID_ALLAN_BRADLEY_SENSOR_INFO));
  }

  @Override
  public void unregisterAbMessageEventHandler(BfbMessageEventHandlerIfc eventHandler) {
    // Removal does not name the event type passed at registration.
    genericNode.unregisterEventHandler(eventHandler);
  }
}

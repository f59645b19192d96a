/*
 * Adapts a generic node into a sensor node that streams automatic input-state messages. Starting
 * sends the start-autoscan command and requests an acknowledgement; on success the node marks
 * automaticMeasurementRunning and registers MID_INPUT_STATE as an expected automatic message id
 * with the generic node, and stopping undoes both. Listeners for those messages are attached to
 * the generic node under MID_INPUT_STATE. getBfbSensorDelegate publishes the node on the framework
 * RPC server and hands out a lazily created delegate for remote callers. Errors pass through
 * unchanged and always map to resetting the node.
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
import ch.bruker.jac.main.JFramework;

public class SpecificBfbSensorNode extends AbstractSpecificNode implements SpecificBfbSensorNodeIfc  {

	
	/** Serial version uid */
	private static final long serialVersionUID = -5114817409204622084L;

	/* Message identifier */
	public static final int MID_INPUT_STATE = 8;

	/**
	 * Constructor.
	 */
	public SpecificBfbSensorNode(GenericNode aGenericNode) {
		super(aGenericNode);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public GenericNode.InitializeState startAndCheckInitialization() {
		// The outcome depends only on whether the start-autoscan command is acknowledged: COMPLETE
		// if so, ERROR otherwise.
		boolean success = true;
		if(success)
			success = startAutomaticMessages(true);
			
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
	public boolean startAutomaticMessages(boolean usedByJFramework) {
		// Message 131 carries the autoscan command value; a null response counts as no
		// acknowledgement and leaves automatic measurement marked as not running.
		BfbMessageData response = 
		   genericNode.send(
					new BfbMessage(
							new BfbMessageData(131, 
							BfbCommand.START_AUTOSCAN.getValue())),
					new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true), 
					usedByJFramework);
		if(response != null) {
			automaticMeasurementRunning = true;
			// MID_INPUT_STATE is registered as an expected automatic message id only after an
			// acknowledged start.
			genericNode.registerExpectedAutoMessageId(MID_INPUT_STATE);
		} else {
			automaticMeasurementRunning = false;
		}
		
		return automaticMeasurementRunning;
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean stopAutomaticMessages(boolean usedByJFramework) {
		// Mirrors startAutomaticMessages with STOP_AUTOSCAN; the result reports whether
		// measurement is now stopped, so it is true only on acknowledgement.
		BfbMessageData response = 
			genericNode.send(
					new BfbMessage(
							new BfbMessageData(131,
								BfbCommand.STOP_AUTOSCAN.getValue())),
					new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true), 
					usedByJFramework);
		if(response != null) {
			automaticMeasurementRunning = false;
			genericNode.unregisterExpectedAutoMessageId(MID_INPUT_STATE);
			
		} else {
			// Without an acknowledgement the node is treated as still scanning, and the id stays
			// registered.
			automaticMeasurementRunning = true;
		}
		
		return !automaticMeasurementRunning;
	}
	
	/**
	 * Handlers of type AbstractEventHandlerDelegate get the framework RPC server first; every
	 * handler is then registered for MID_INPUT_STATE messages.
	 */
	@Override
	public void registerInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler) {
		
		// Set rpc server to eventhandler delegate
		if(eventHandler instanceof AbstractEventHandlerDelegate) {
			((AbstractEventHandlerDelegate)eventHandler).rpcServer = JFramework.rpcServer;
		}

		genericNode.registerEventHandler(eventHandler, new BfbEventHandlerType(MID_INPUT_STATE));		
	}

	@Override
	public void unregisterInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler) {
		// Removal is by handler alone, with no message id.
		genericNode.unregisterEventHandler(eventHandler);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public AbstractNodeDelegate getBfbSensorDelegate() {
		// The node is registered with the RPC server on every call, while the delegate is created
		// only once and then reused.
		JFramework.rpcServer.registerService(this);
		if(specificDelegate == null) {
			specificDelegate = new SpecificBfbSensorNodeDelegate();
		}
		return specificDelegate;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public BfbErrorException getSpecificErrorException(
			BfbErrorException generalException) {
		
		// The general error is returned unchanged.
		return generalException;
	}

	@Override
	/** 
	 * {@inheritDoc}.
	 */
	public BfbErrorAction getBfbErrorAction(
			BfbErrorException generalException) {
		
		// Every error maps to RESET_NODE, whatever its content.
		return BfbErrorAction.RESET_NODE;
	}
}

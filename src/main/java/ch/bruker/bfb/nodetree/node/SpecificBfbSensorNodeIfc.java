package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;

import java.io.Serializable;

public interface SpecificBfbSensorNodeIfc  extends Serializable  {
	
	/**
	 * Register RT event handler for MID INPUT_STATE
	 */
	public void registerInputStateEventHandler(
			BfbMessageEventHandlerIfc eventHandler);
	
	/**
	 * Unregister RT event handler for MID INPUT_STATE
	 */
	public void unregisterInputStateEventHandler(
			BfbMessageEventHandlerIfc eventHandler);

	/**
	 * ONLY FOR IMPLEMENTER!
	 * User this method to send message which are not
	 * part of this interface
	 * @return returns the specific instance 
	 * of this specific node.
	 */
	public AbstractNodeDelegate getBfbSensorDelegate(); 
}

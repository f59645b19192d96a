/*
 * Declares the LMCB node operations that SpecificLMCBNode implements on top of the generic node
 * interface. The boolean methods report whether the node answered every command they sent.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.lmcb.LmcbDoPropertyId;

import java.io.Serializable;

/**
 * Interface of the LMCB specific node.
 */
public interface SpecificLMCBNodeIfc extends Serializable, GenericNodeIfc {

	public void reportBackMsgs();
	public void startSendingAnalogInputValues();
	public void startSendingDigitalInputValues();
	public void registerInputStateEventHandler( BfbMessageEventHandlerIfc eventHandler );
	/**
	 * Must be followed by sendKeepAlifePacket calls within the set timeout, 3000 ms in
	 * SpecificLMCBNode.
	 */
	public boolean setLmcbWatchdog();
	public void sendKeepAlifePacket();
	public boolean setDigitalOutput(LmcbDoPropertyId outputpin, boolean value );
	public boolean tunnelMaLimitSwitches();
	public boolean tunnelLiftLimitSwitches();
	public boolean ReportRS232TunnelMessages();
	public boolean configureRS232Communication();
	public boolean tunnelEposOutputToBrake(boolean on);
	
}

package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.smcb.SmcbAnalogInputState;
import ch.bruker.bfb.nodetree.node.smcb.SmcbDigitalSignalState;
import ch.bruker.bfb.nodetree.node.smcb.SmcbPwmCommand;
import ch.bruker.bfb.nodetree.node.smcb.SmcbPwmOutputState;
import ch.bruker.bfb.nodetree.node.smcb.SmcbSerialConfiguration;
import ch.bruker.bfb.nodetree.node.smcb.SmcbSerialConfiguration.Port;

import java.io.Serializable;

public interface SpecificSmcbNodeIfc extends Serializable, GenericNodeIfc {

	/**
	 * Gets the current analog inputs.
	 *
	 * @return the state of the analog channels at the moment of execution
	 */
	public SmcbAnalogInputState getAnalogInputs();
	
	/**
	 * Gets the current digital signals.
	 *
	 * @return the state of the digital signals (on/off) at the moment of call
	 */
	public SmcbDigitalSignalState getDigitalSignals();
	
	/**
	 * Fuehrt dazu dass beim Senden die Digitalen Inputs automatisch uebermittelt werden.
	 * Dazu muss zuvor defaultEventHandler gesetzt worden sein!! 
	 */
	public boolean startAutomaticMessagesOfDigitalSignals();

	/**
	 * Schaltet das Melden von Zustandsaenderungen des Inputs inputId ein oder aus.
	 * Dazu muss zuvor ein DefaultEventHandler gesetzt worden sein.
	 */
	public boolean reportInputChange(int inputId, boolean enableReporting);

	/**
	 * Sets the output level of one of the available digital signals.
	 *
	 * @param id the index identifying the signal
	 * @param state the new state of this signal
	 * @return true if the state has been set successfully
	 */
	public boolean setDigitalOutput(int id, boolean state);

	/**
	 * Schaltet das Zurueckmelden von Messages ein oder aus.
	 */
	public boolean reportBackMessages(boolean enableReporting);

	/**
	 * Sendet ein Kommando an eine State-Machine
	 */
	public boolean submitFsmCommand(int stateMachineId, int commandId);
	
	/**
	 * Liest den Status einer State-Machine
	 */
	public int getFsmState(int stateMachineId);
	
	/**
	 * Schaltet das Melden von Zustandsaenderungen einer State-Machine ein oder aus
	 */
	public boolean reportFsmStateChange(int stateMachineId, boolean enableReporting);

	/**
	 * Enables or disables receiving tunnel messages from a given port
	 * @param port
	 * @param enable
	 */
	public boolean reportRS232TunnelMessages(Port port, boolean enable);

	/**
	 * Sends a tunneled RS232 message to the specified port
	 * @param port
	 * @param msg
	 */
	public boolean tunnelRs232Message(Port port, int[] msg);
	
	/**
	 * Configures and enables or disables RS232 communication of a port
	 * @param configuration
	 * @return true if the command was acknowledged
	 */
	public boolean configureRs232Tunnel(SmcbSerialConfiguration configuration);

	/**
	 * Setzt den PWM Ausgang mit gegebener Frequenz und Level
	 * @param command
	 */
	public boolean setPwmOutput(SmcbPwmCommand command);
	
	public SmcbPwmOutputState getPwmOutputs();
	
	public void registerInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler);

	public void unregisterInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler);

	public AbstractNodeDelegate getSmcbDelegate();
}

/*
 * Contract for a CU5 IO node, covering several groups of operations. It reads input state and
 * reads back outputs and configuration. It drives PWM and digital outputs, sends turbopump and
 * compressor commands, and sets heater, MRI heater and valve PWM frequencies. It also toggles test
 * mode and manages input-state event handlers. It extends Serializable and GenericNodeIfc, so
 * implementations such as SpecificCu5IoNodeDelegate must also meet those contracts.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoConfiguration;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoDigitalOutput;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoInputState;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoOutputState;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoPwmCommand;
import ch.bruker.bfb.nodetree.node.io.FloatCommand;
import ch.bruker.bfb.nodetree.node.pcuio.TpCommand;

import java.io.Serializable;

public interface SpecificCu5IoNodeIfc extends Serializable, GenericNodeIfc
{
	Cu5IoInputState					getData();
	/**
	 * Handlers registered here are meant to be removed through unregisterInputStateEventHandler
	 * with the same object.
	 */
	void							registerInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler);
	void							unregisterInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler);
	boolean							setPwm(Cu5IoPwmCommand pwm);
	boolean 						setDigitalIo(Cu5IoDigitalOutput digOut);
	Cu5IoOutputState				readbackOutputs();
	Cu5IoConfiguration				readbackConfiguration();
	boolean							sendTurbopumpCommand(TpCommand command);
	/**
	 * Takes the compressor command as a raw int array rather than a typed command object.
	 */
	boolean							sendCompressorCommand(int[] command);
	boolean							calibrateAllZeroPressures();
	boolean							setHeaterPwmFrequency(FloatCommand frequencyHz);
	boolean							setMriHeaterPwmFrequency(FloatCommand frequencyHz);
	boolean							setValvePwmFrequency(FloatCommand frequencyHz);
	AbstractNodeDelegate			getCu5IoDelegate();											
	boolean							setTestMode(boolean testmode);
}

/*
 * Declares what a PCU I/O node offers: input-state reads and events, output and configuration
 * readback, PWM, digital and vacuum-current outputs, turbopump commands, zero-pressure
 * calibration, PWM frequencies and test mode. Because it extends Serializable, implementers such
 * as SpecificPcuIoNodeDelegate must be serializable.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.io.FloatCommand;
import ch.bruker.bfb.nodetree.node.io.ShortCommand;
import ch.bruker.bfb.nodetree.node.pcuio.PcuIoConfiguration;
import ch.bruker.bfb.nodetree.node.pcuio.PcuIoDigitalOutput;
import ch.bruker.bfb.nodetree.node.pcuio.PcuIoInputState;
import ch.bruker.bfb.nodetree.node.pcuio.PcuIoOutputState;
import ch.bruker.bfb.nodetree.node.pcuio.PcuIoPwmCommand;
import ch.bruker.bfb.nodetree.node.pcuio.TpCommand;

import java.io.Serializable;

public interface SpecificPcuIoNodeIfc extends Serializable, GenericNodeIfc
{
	public abstract PcuIoInputState getData();

	/**
	 * The handler passed here is the one unregisterInputStateEventHandler later takes to stop
	 * delivery.
	 */
	public abstract void registerInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler);

	public abstract void unregisterInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler);

	public abstract boolean setPwm(PcuIoPwmCommand pwm);

	public abstract boolean setDigitalIo(PcuIoDigitalOutput digOut);

	public abstract boolean setVacuumCurrent(FloatCommand value);

	public abstract PcuIoOutputState readbackOutputs();

	public abstract PcuIoConfiguration readbackConfiguration();

	public abstract boolean sendTurbopumpCommand(TpCommand command);

	public abstract boolean calibrateDewarZeroPressure();

	public abstract boolean calibrateAllZeroPressures();

	/**
	 * Heater and valve PWM frequencies are set through separate methods, each taking a
	 * ShortCommand.
	 */
	public abstract boolean setHeaterPwmFrequency(ShortCommand frequencyHz);

	public abstract boolean setValvePwmFrequency(ShortCommand frequencyHz);

	public abstract AbstractNodeDelegate getPcuIoDelegate();

	/**
	 * The final modifier on an interface parameter binds no implementation, as the delegate's
	 * non-final parameter shows.
	 */
	public abstract boolean setTestMode(final boolean testmode);
}

/*
 * Client-side proxy for a PCU I/O node. Each interface method forwards to
 * rpcClient.callSafeRemoteMethod with className plus the call's own arguments, then casts the
 * returned Object to the declared return type. Nothing is computed locally, and no state is added
 * beyond what GenericNodeDelegate already holds, where rpcClient and className come from.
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

public final class SpecificPcuIoNodeDelegate extends GenericNodeDelegate implements SpecificPcuIoNodeIfc
{
	/**
	 * Fixed serialVersionUID, so serialized instances stay compatible across builds only while
	 * this value stays unchanged.
	 */
	private static final long serialVersionUID = 9220695044922189959L;

	public SpecificPcuIoNodeDelegate()
	{
		// Hands this class's fully qualified name to the superclass, so renaming or moving the
		// class changes that string.
		super(SpecificPcuIoNodeDelegate.class.getName());
	}


	@Override
	public boolean calibrateAllZeroPressures()
	{
		// The reply is cast to Boolean and then unboxed. A null reply throws NullPointerException
		// and a reply of another type throws ClassCastException. Every boolean method below
		// behaves the same way.
		return (Boolean) rpcClient.callSafeRemoteMethod(className);
	}

	@Override
	public boolean calibrateDewarZeroPressure()
	{
		return (Boolean) rpcClient.callSafeRemoteMethod(className);
	}

	@Override
	public PcuIoInputState getData()
	{
		return (PcuIoInputState) rpcClient.callSafeRemoteMethod(className);
	}

	@Override
	public AbstractNodeDelegate getPcuIoDelegate()
	{
		// The remote reply must be an AbstractNodeDelegate, or the cast throws ClassCastException;
		// a null reply is returned as null.
		return (AbstractNodeDelegate) rpcClient.callSafeRemoteMethod(className);
	}

	@Override
	public PcuIoConfiguration readbackConfiguration()
	{
		return (PcuIoConfiguration) rpcClient.callSafeRemoteMethod(className);
	}

	@Override
	public PcuIoOutputState readbackOutputs()
	{
		return (PcuIoOutputState) rpcClient.callSafeRemoteMethod(className);
	}

	@Override
	public void registerInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler)
	{
		// Whatever the remote call returns is discarded; only the handler object is sent along
		// with className.
		rpcClient.callSafeRemoteMethod(className, eventHandler);
	}

	@Override
	public boolean sendTurbopumpCommand(TpCommand command)
	{
		return (Boolean) rpcClient.callSafeRemoteMethod(className, command);
	}

	@Override
	public boolean setDigitalIo(PcuIoDigitalOutput digOut)
	{
		return (Boolean) rpcClient.callSafeRemoteMethod(className, digOut);
	}

	@Override
	public boolean setHeaterPwmFrequency(ShortCommand frequencyHz)
	{
		return (Boolean) rpcClient.callSafeRemoteMethod(className, frequencyHz);
	}

	@Override
	public boolean setPwm(PcuIoPwmCommand pwm)
	{
		return (Boolean) rpcClient.callSafeRemoteMethod(className, pwm);
	}

	@Override
	public boolean setVacuumCurrent(FloatCommand value)
	{
		return (Boolean) rpcClient.callSafeRemoteMethod(className, value);
	}

	@Override
	public boolean setValvePwmFrequency(ShortCommand frequencyHz)
	{
		return (Boolean) rpcClient.callSafeRemoteMethod(className, frequencyHz);
	}

	@Override
	public void unregisterInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler)
	{
		// Sends the handler to remove in the same way registration sends it, again ignoring the
		// reply.
		rpcClient.callSafeRemoteMethod(className, eventHandler);
	}

	@Override
	public boolean setTestMode(boolean testmode)
	{
		return (Boolean) rpcClient.callSafeRemoteMethod(className, testmode);
	}
}

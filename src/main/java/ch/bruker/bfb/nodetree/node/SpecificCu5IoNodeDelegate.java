package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoConfiguration;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoDigitalOutput;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoInputState;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoOutputState;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoPwmCommand;
import ch.bruker.bfb.nodetree.node.io.FloatCommand;
import ch.bruker.bfb.nodetree.node.pcuio.TpCommand;

public final class SpecificCu5IoNodeDelegate extends GenericNodeDelegate implements SpecificCu5IoNodeIfc
{
	private static final long serialVersionUID = 9220695044922189959L;

	/**
	 * Hands this class's fully qualified name to the GenericNodeDelegate constructor.
	 */
	public SpecificCu5IoNodeDelegate()		{ super(SpecificCu5IoNodeDelegate.class.getName());		}
	
	@Override
	public AbstractNodeDelegate getCu5IoDelegate()							{ return (AbstractNodeDelegate) rpcClient.callSafeRemoteMethod(className);		}
	
	@Override
	public boolean calibrateAllZeroPressures()								{ return (boolean) rpcClient.callSafeRemoteMethod(className);					}
	
	@Override
	public Cu5IoInputState getData()										{ return (Cu5IoInputState) rpcClient.callSafeRemoteMethod(className);			}

	@Override
	public Cu5IoConfiguration readbackConfiguration()						{ return (Cu5IoConfiguration) rpcClient.callSafeRemoteMethod(className);		}

	@Override
	public Cu5IoOutputState  readbackOutputs()								{ return (Cu5IoOutputState ) rpcClient.callSafeRemoteMethod(className);			}

	@Override
	public void registerInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler) { rpcClient.callSafeRemoteMethod(className, eventHandler);			}

	@Override
	public boolean sendTurbopumpCommand(TpCommand command)					{ return (boolean) rpcClient.callSafeRemoteMethod(className, command);			}

	@Override
	public boolean sendCompressorCommand(int[] command)						{ return (boolean) rpcClient.callSafeRemoteMethod(className, command);			}

	@Override
	public boolean setDigitalIo(Cu5IoDigitalOutput digOut)					{ return (boolean) rpcClient.callSafeRemoteMethod(className, digOut);			}

	@Override
	public boolean setHeaterPwmFrequency(FloatCommand frequencyHz)			{ return (boolean) rpcClient.callSafeRemoteMethod(className, frequencyHz);		}

	@Override
	public boolean setMriHeaterPwmFrequency(FloatCommand frequencyHz)		{ return (boolean) rpcClient.callSafeRemoteMethod(className, frequencyHz);		}

	@Override
	public boolean setPwm(Cu5IoPwmCommand pwm)								{ return (boolean) rpcClient.callSafeRemoteMethod(className, pwm);				}
	
	@Override
	public boolean setValvePwmFrequency(FloatCommand frequencyHz)			{ return (boolean) rpcClient.callSafeRemoteMethod(className, frequencyHz);		}

	@Override
	public void unregisterInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler) { rpcClient.callSafeRemoteMethod(className, eventHandler);			}
	
	@Override
	public boolean setTestMode(boolean testmode)								{ return (boolean) rpcClient.callSafeRemoteMethod(className, testmode);			}
}

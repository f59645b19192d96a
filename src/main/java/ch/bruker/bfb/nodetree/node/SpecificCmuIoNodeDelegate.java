package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoExternalSensorIfcType;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedCommand;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoMessageFormat;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoPwmCommand;
import ch.bruker.bfb.nodetree.node.io.ShortCommand;

public final class SpecificCmuIoNodeDelegate extends GenericNodeDelegate
		implements SpecificCmuIoNodeIfc {

    private static final long serialVersionUID = -2816365297329379394L;

    public SpecificCmuIoNodeDelegate() {
        // The name passed up becomes the className sent with every remote call.
        super(SpecificCmuIoNodeDelegate.class.getName());
    }

    @Override
    public void registerInputStateEventHandler(final BfbMessageEventHandlerIfc eventHandler) {
        rpcClient.callSafeRemoteMethod(className, eventHandler);
    }

    @Override
    public void unregisterInputStateEventHandler(final BfbMessageEventHandlerIfc eventHandler) {
        rpcClient.callSafeRemoteMethod(className, eventHandler);
    }

    @Override
    public boolean setPwm(final CmuIoPwmCommand pwm) {
        // Boolean results are cast and unboxed, so a null result from the remote call raises
        // NullPointerException here.
        return (Boolean) rpcClient.callSafeRemoteMethod(className, pwm);
    }

    @Override
    public boolean setLeds(final CmuIoLedCommand leds) {
        return (Boolean) rpcClient.callSafeRemoteMethod(className, leds);
    }


    @Override
    public boolean setHeaterPwmFrequency(final ShortCommand frequencyHz) {
        return (Boolean) rpcClient.callSafeRemoteMethod(className, frequencyHz);
    }

    @Override
    public AbstractNodeDelegate getCmuIoDelegate() {
        // No argument is forwarded, only the className.
        return (AbstractNodeDelegate) rpcClient.callSafeRemoteMethod(className);
    }
    
	@Override
	public boolean setTestMode(boolean testmode) {
		return (Boolean) rpcClient.callSafeRemoteMethod(className, testmode);
	}
	
	@Override
	public boolean setExternalSensorType(CmuIoExternalSensorIfcType type) {
		return (Boolean) rpcClient.callSafeRemoteMethod(className, type);
	}

	@Override
	public boolean setBuzzer(boolean buzzerOn) {
		return (Boolean) rpcClient.callSafeRemoteMethod(className, buzzerOn);
	}
	
	@Override
	public boolean setMessageFormat(CmuIoMessageFormat format){
		return (Boolean) rpcClient.callSafeRemoteMethod(className, format);
	}


}

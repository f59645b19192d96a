package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;

public class SpecificBfbSensorNodeDelegate 
	extends GenericNodeDelegate 
	implements SpecificBfbSensorNodeIfc {

	/** Serial version uid */
	private static final long serialVersionUID = 5843787497156633821L;

	/**
	 * Constructor
	 */
	public SpecificBfbSensorNodeDelegate(String delegateClassName) {
		super(delegateClassName);
	}
	
	/**
	 * The no-argument form uses this class's own name as className.
	 */
	public SpecificBfbSensorNodeDelegate() {
		super(SpecificBfbSensorNodeDelegate.class.getName());
	}
	
	@Override
	public void registerInputStateEventHandler(
			BfbMessageEventHandlerIfc eventHandler) {
		rpcClient.callSafeRemoteMethod(
				className, eventHandler);
	}

	@Override
	public void unregisterInputStateEventHandler(
			BfbMessageEventHandlerIfc eventHandler) {
		rpcClient.callSafeRemoteMethod(
				className, eventHandler);
	}
	
	@Override
	/**
	 * {@inheritDoc }
	 */
	public AbstractNodeDelegate getBfbSensorDelegate() {
		// The remote result is cast to AbstractNodeDelegate, so a result of any other type throws
		// ClassCastException.
		return (AbstractNodeDelegate)
			rpcClient.callSafeRemoteMethod(className);
	}
}

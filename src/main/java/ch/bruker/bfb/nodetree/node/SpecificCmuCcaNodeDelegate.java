/*
 * Client-side counterpart of the compressor node: each call is forwarded through
 * rpcClient.callSafeRemoteMethod with className and its argument, and the remote result is cast
 * back.
 */
package ch.bruker.bfb.nodetree.node;

public final class SpecificCmuCcaNodeDelegate extends SpecificBfbSensorNodeDelegate 
	implements SpecificCmuCcaNodeIfc {

	/** Serial version uid */
	private static final long serialVersionUID = 5041519669595991571L;
	
	/**
	 * Constructor
	 */
	public SpecificCmuCcaNodeDelegate(String delegateClassName) {
		super(delegateClassName);
	}
	
	public SpecificCmuCcaNodeDelegate() {
		super(SpecificCmuCcaNodeDelegate.class.getName());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean enableCompressor(boolean enable) {
		// The Object result is cast to Boolean and unboxed, so a null result throws
		// NullPointerException.
		return (Boolean) rpcClient.callSafeRemoteMethod(
			className, enable);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean setWaterErrorLed(boolean error) {
		return (Boolean) rpcClient.callSafeRemoteMethod(
			className, error);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public AbstractNodeDelegate getCmuCcaDelegate() {
		// A result that is not an AbstractNodeDelegate throws ClassCastException.
		return (AbstractNodeDelegate)
			rpcClient.callSafeRemoteMethod(className);
	}

}

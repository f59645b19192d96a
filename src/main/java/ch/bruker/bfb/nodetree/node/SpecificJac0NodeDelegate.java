package ch.bruker.bfb.nodetree.node;

/**
 * Delegate of a Jac0 node for use over the network.
 */

public final class SpecificJac0NodeDelegate extends GenericNodeDelegate implements SpecificJac0NodeIfc {
    
	private static final long serialVersionUID = 7910869974671994167L;

	public SpecificJac0NodeDelegate() {
		
		super(SpecificJac0NodeDelegate.class.getName());
	}

	
	/**
	 * Jac alarm on.
	 * @return True on success.
	 */
	@Override
	public boolean jacAlarmOn() {

		return (Boolean)rpcClient.callSafeRemoteMethod(className);
	}

	/**
	 * Jac alarm off.
	 * @return True on success.
	 */
	@Override
	public boolean jacAlarmOff() {

		return (Boolean)rpcClient.callSafeRemoteMethod(className);
	}

}

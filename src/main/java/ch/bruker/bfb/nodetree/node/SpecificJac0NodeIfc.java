package ch.bruker.bfb.nodetree.node;

/**
 * Interface of the Jac0 node.
 */
public interface SpecificJac0NodeIfc {

    public boolean jacAlarmOn();
	public boolean jacAlarmOff();

}

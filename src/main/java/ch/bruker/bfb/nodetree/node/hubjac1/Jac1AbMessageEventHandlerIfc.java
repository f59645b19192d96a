/*
 * Callback contract for receiving decoded four-value sensor readings.
 */
package ch.bruker.bfb.nodetree.node.hubjac1;

public interface Jac1AbMessageEventHandlerIfc {

	
	public void jac1AbMessageReceived(AbLevelSensorInfo jac1AbMessageInfo);
	
}

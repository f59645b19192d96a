package ch.bruker.bfb.nodetree.node.hmi;

public interface ButtonReleasedEventHandlerIfc
{
	/**
	 * Called if a button is released
	 * @param id - id of the button
	 */
	public void buttonReleased(int id);
}

package ch.bruker.bfb.nodetree.node.hmi;

public interface ButtonPressedEventHandlerIfc
{
	/**
	 * Called if a button is pressed
	 * @param id - id of the button
	 */
	public void buttonPressed(int id);
}

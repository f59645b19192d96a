package ch.bruker.bfb.nodetree.node.hmi;

public interface ButtonClickedEventHandlerIfc
{
	/**
	 * Called if a button is clicked
	 * @param id - id of the button
	 */
	public void buttonClicked(int id);
}

package ch.bruker.bfb.nodetree.node.hmi;

public interface CellTouchedEventHandlerIfc
{
	/**
	 * Called if a cell is touched by the user.
	 * @param id - the clicked cell id
	 */
	public void cellTouched(int id);
}

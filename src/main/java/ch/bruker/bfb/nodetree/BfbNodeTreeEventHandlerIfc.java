package ch.bruker.bfb.nodetree;

import ch.bruker.bfb.nodetree.node.GenericNodeIfc;

/**
 * The BfbNodeTree manager uses this interface to call back the
 * client instances.
 */
public interface BfbNodeTreeEventHandlerIfc
{
	
	public enum NodeTreeEvent
	{
		EVENT_NODE_ADDED,
		EVENT_NODE_REMOVED
	}
	
	/**
	 * Called to notify the clients of node tree events.
	 */
	public abstract void handleNodeTreeEvent(NodeTreeEvent event, GenericNodeIfc node);
}

package ch.bruker.bfb.nodetree.node.io;

public interface FloatCommandsIfc {
	
	/* Set a property to a specific value. */
	public void	put(PropertyIdIfc id, float floatValue);
	
	/* Gets a property as string. */
	String getFloatPropertyAsString(PropertyIdIfc id);
}

package ch.bruker.bfb.nodetree.node.cmuio;

import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

/**
 * Gives read access to an input state's values by property id.
 */
public interface InputStateIfc {
	public Object get(PropertyIdIfc id);
}

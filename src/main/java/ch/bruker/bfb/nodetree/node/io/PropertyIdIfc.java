/*
 * Contract for property identifiers that expose a display name and unit.
 */
package ch.bruker.bfb.nodetree.node.io;

public interface PropertyIdIfc {
	public String getName();
	public String getUnit();
}

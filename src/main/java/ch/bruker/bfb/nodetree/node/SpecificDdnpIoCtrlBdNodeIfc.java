/*
 * Marker interface with no members of its own, extending SpecificSmcbNodeIfc.
 */
package ch.bruker.bfb.nodetree.node;

public interface SpecificDdnpIoCtrlBdNodeIfc extends SpecificSmcbNodeIfc { }

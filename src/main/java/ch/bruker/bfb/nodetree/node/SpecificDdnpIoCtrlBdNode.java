/*
 * Adds nothing to SpecificSmcbNode except the SpecificDdnpIoCtrlBdNodeIfc type; the constructor
 * passes the GenericNode straight through.
 */
package ch.bruker.bfb.nodetree.node;

public class SpecificDdnpIoCtrlBdNode extends SpecificSmcbNode implements SpecificDdnpIoCtrlBdNodeIfc {

	private static final long serialVersionUID = -1473899293160018827L;

	public SpecificDdnpIoCtrlBdNode(GenericNode node) { super(node); }
	
}

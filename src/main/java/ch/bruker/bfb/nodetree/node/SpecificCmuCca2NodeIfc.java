/*
 * Marker interface that adds nothing to SpecificCmuCcaNodeIfc.
 */
package ch.bruker.bfb.nodetree.node;

public interface SpecificCmuCca2NodeIfc extends SpecificCmuCcaNodeIfc {

}

package ch.bruker.jac.hal;

import ch.bruker.bfb.nodetree.node.GenericNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificHubNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificJac0NodeIfc;

/**
 * Provides possibility to grant node access to different JacHardwareAbstraction objects
 * This gives the possibility to do the write to corresponding parameter node when update are done in the gui panels
 */
public interface JacNodeHolderIfc {
    
    /**
     * Returns the jacUsbHubNode if available
     * @return the SpecificHubNodeIfc of the corresponding node, null if not available
     */
    SpecificHubNodeIfc getSpecificJacUsbHub0Node();
    
    /**
     * Returns the jac0Node if available
     * @return the SpecificJac0NodeIfc of the corresponding node, null if not available
     */
    SpecificJac0NodeIfc getSpecificJac0Node();
    
    
    /**
     * Returns the jacHubBfb if available
     * @return the SpecificHubNodeIfc of the corresponding node, null if not available
     */
    SpecificHubNodeIfc getSpecificJacBfbHub1Node();
    
    /**
     * Returns the jac Unknown Bfb Node if available
     * @return the GenericNodeIfc of the corresponding node, null if not available
     */
    GenericNodeIfc getSpecificJacUnknownBfbNode();

    
}

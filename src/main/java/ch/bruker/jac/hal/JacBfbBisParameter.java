package ch.bruker.jac.hal;

import ch.bruker.bfb.nodetree.node.GenericNodeIfc;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.util.BUtil;

/**
 * Bfb Bis parameter for the jacHubs located inside the JAC: 
 *  - Sets the Bis on the corresponding node, when changed
 */
public class JacBfbBisParameter extends StringParameter {
    
    /**
     * The node interface for updating the BfbElement
     */
    private GenericNodeIfc nodeIfc = null;
    
    
    /**
     * Creates the parameter with a placeholder value
     */
    public JacBfbBisParameter() {
        super("not initialized", ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PRIVATE);
    }
    
    
    /**
     * Initializes the parameter with the given node interface for updating the corresponding Bfb board
     * @param nodeIfc The node interface
     */
    public synchronized void registerNodeIfc(GenericNodeIfc nodeIfc ){
        this.nodeIfc = nodeIfc;
    }
    
    /**
     * Unregisteres the NodeIfc during unplug of a node, to avoid old NodeIfcs beeing used
     */
    public synchronized void unregisterNodeIfc() {
        this.nodeIfc = null;
    }
    
    /**
     * Update the NodeIfc with the information from the value
     */
    @Override
    public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects(){
        JacPublicDefinitions.ConfigurationError success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_CMD_CURRENTLY_NOT_AVAILABLE;
        try {
            if (this.nodeIfc != null) {
                if (this.nodeIfc.isIdle()) {
                    new RuntimeException("Trying to write JacBfbBisParameter " + this.getName()).printStackTrace();
                    BUtil.println("New Bis: " + this.getValue());
                    boolean bisWritten = this.nodeIfc.writeBis(this.getValue());
                    if (bisWritten) {
                        this.nodeIfc.disconnect();
                        success = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
                    } else {
                        success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;
                    }
                } else {
                    success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_IS_LOCKED;
                }
                
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;
        }
        return success;
    }
    
    /**
     * Sets the value, keeping carriage returns
     * @param value the new value for this parameter
     */
    @Override
    public synchronized void setValue(String value) {
        if (!value.equals(this.value)) {
            this.hasChangedValue = true;
        }
        this.setValueKeepCarriageReturn(value);
    }
}

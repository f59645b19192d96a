package ch.bruker.jac.hal;

import ch.bruker.bfb.nodetree.node.GenericNodeIfc;
import ch.bruker.jac.config.ByteArrayParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

/**
 * Parameter for firmware of Bfb elements - holds the firmware data and starts the writing
 */
public class BfbFirmwareParameter extends ByteArrayParameter {
    
    /**
     * The node interface for updating the BfbElement
     */
    private GenericNodeIfc nodeIfc = null;
    
    /**
     * Creates the parameter with empty firmware data
     */
    public BfbFirmwareParameter() {
        super("".getBytes(), ParameterStorageClass.DERIVED, Parameter.ParameterAccessLevel.PAR_PRIVATE);
    }
    
    /**
     * Initializes the parameter with the given node interface for updating the corresponding Bfb element
     * @param nodeIfc The node interface
     */
    public synchronized void registerBfbNodeIfc(GenericNodeIfc nodeIfc) {
        this.nodeIfc = nodeIfc;
    }
    
    /**
     * Unregisteres the NodeIfc during unplug of a node, to avoid old NodeIfcs beeing used
     */
    public synchronized void unregisterBfbNodeIfc() {
        this.nodeIfc = null;
    }
    
    /**
     * Initializes a firmware download to the corresponding node, if this node is idle
     */
    @Override
    public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects(){
        JacPublicDefinitions.ConfigurationError success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_CMD_CURRENTLY_NOT_AVAILABLE;
        try {
            if (this.nodeIfc != null) {
                if (this.nodeIfc.isIdle()) {
                    boolean downloadStarted = this.nodeIfc.startDownloadFirmware(this.getValue());
                    if (downloadStarted) {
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
}

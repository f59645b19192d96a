package ch.bruker.jac.hal;

import ch.bruker.bfb.nodetree.node.SpecificJac0NodeIfc;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

/**
 * Switches the JAC alarm output on the Jac0 node
 */
public class JacAlarmOutputParameter extends BooleanParameter {

    /**
     * Provides the Jac0 node used during the update
     */
    private final JacNodeHolderIfc nodeHolder;
    
    /**
     * Constructor
     * @param value default/initial value
     * @param trueValueDescription description for true
     * @param falseValueDescription description for false
     * @param parameterStorageClass the parameter storage class
     * @param parameterAccessLevel the parameter access level
     * @param nodeHolder provides the Jac0 node
     */
    public JacAlarmOutputParameter(boolean value, String trueValueDescription, String falseValueDescription, ParameterStorageClass parameterStorageClass, Parameter.ParameterAccessLevel parameterAccessLevel, JacNodeHolderIfc nodeHolder){
        super(value, trueValueDescription, falseValueDescription, parameterStorageClass, parameterAccessLevel);
        this.nodeHolder = nodeHolder;
    }
    
    /**
     * Writes the value to the alarm output of the Jac0 node, if available
     */
    @Override
    public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
        JacPublicDefinitions.ConfigurationError success = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
        this.clearChange();
        try {
            SpecificJac0NodeIfc jac0Node = this.nodeHolder.getSpecificJac0Node();
            if (jac0Node != null){
                if (this.getValue()){
                    jac0Node.jacAlarmOn();
                } else {
                    jac0Node.jacAlarmOff();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return success;
    }
    
    
}

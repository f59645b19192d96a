/*
 * Pushes the current float value to the heater as its PWM frequency command, through the node that
 * the holder returns at update time. The node is looked up again on each update, so a missing node
 * is skipped without a command. Any exception is printed and swallowed, and the method reports
 * JAC_DEF_OK in every case.
 */
package ch.bruker.cu5.hal;

import ch.bruker.bfb.nodetree.node.SpecificCu5IoNodeIfc;
import ch.bruker.bfb.nodetree.node.io.FloatCommand;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

public final class Cu5IoHeaterPwmFrequencyParameter extends FloatParameter {
    
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -918449166507725660L;
    private final NodeHolderIfc nodeHolder;

    public Cu5IoHeaterPwmFrequencyParameter(int defaultValue, int minValue, int maxValue, int resolution, Parameter.ParameterStorageClass storageClass, String formatStringForGUI,
            Parameter.ParameterAccessLevel accessLevel, final NodeHolderIfc nodeHolder) {
        super(defaultValue, minValue, maxValue, resolution, storageClass, formatStringForGUI, accessLevel);
        this.nodeHolder = nodeHolder;
      
    }
    
    @Override
    public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
      JacPublicDefinitions.ConfigurationError success = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
      try{
        final SpecificCu5IoNodeIfc cu5IoNode = nodeHolder.getSpecificCu5IoNode();
        if(cu5IoNode != null) {
          // getValue() is read at update time, so the command carries whatever value the parameter
          // holds at that moment.
          cu5IoNode.setHeaterPwmFrequency(new FloatCommand(getValue()));
        }
      }catch(Exception e){
        e.printStackTrace();
      }
      return success;
    }

}

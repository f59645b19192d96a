package ch.bruker.cu5.hal;

import ch.bruker.bfb.nodetree.node.SpecificCu5IoNodeIfc;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoDOPropertyId;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoDigitalOutput;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

public class Cu5IoDoBooleanParameter extends BooleanParameter {
    
    private static Cu5IoDigitalOutput digitalOtput = new Cu5IoDigitalOutput();
    private final Cu5IoDOPropertyId id;
    private final NodeHolderIfc nodeHolder;
    
    public Cu5IoDoBooleanParameter(boolean defaultValue, String trueValueDescription, String falseValueDescription, 
                                   Parameter.ParameterStorageClass storageClass, Parameter.ParameterAccessLevel accessLevel, Cu5IoDOPropertyId id, final NodeHolderIfc nodeHolder) {
      super(defaultValue, trueValueDescription, falseValueDescription, storageClass, accessLevel);
      this.id = id;
      this.nodeHolder = nodeHolder;
      // This only stores it to RAM do not use writeAll as this will reset all values on the Cu5IO
      synchronized (digitalOtput) {
        digitalOtput.put(id, defaultValue);
      }
    }


    
    @Override
    public boolean hasChangedValue() {
      synchronized (digitalOtput) {
        return digitalOtput.hasChanged();
      }
    }
    
    /**
     * checks if the set value has changed. value does not depend on the current hardware
     * value. also does not depend on the current configurations value
     *
     * @return true if the set value has changed
     */
    public static boolean hasCommandChangedValues(){
      synchronized (digitalOtput) {
        return digitalOtput.hasChanged();
      }
    }
    
    /**
     * clears the change flag. Use this to get rid of the initial changed values in case that the init() values were synchronized
     * with the hardware at start
     */
    public static void clearCommandChangedValues(){
      synchronized (digitalOtput) {
        digitalOtput.clearChanged();
      }
    }
    
    /**
     * Writes the current values to the digital output hardware, even if set values have not changed. Use carefully.
     *
     * @param cu5IoNode the cu5Io implementation
     * @return if the hardware-write has succeeded
     */
    public static boolean updateHardware(final SpecificCu5IoNodeIfc cu5IoNode) {
      boolean success = false;
      if( cu5IoNode != null) {
        synchronized (digitalOtput) {
          try{
            success = cu5IoNode.setDigitalIo(digitalOtput);
          }
          catch(Exception e){
            success = false;
          }
        }
      }
      return success;
    }
    
    @Override
    protected void setValueInternal(boolean newValue) {
      synchronized (digitalOtput) {
        digitalOtput.put(id, newValue);
      }
      super.setValueInternal(newValue);
    }
    
    
    @Override
    public JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
      JacPublicDefinitions.ConfigurationError success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;
      if(updateHardware(nodeHolder.getSpecificCu5IoNode())) {
        success  = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
      }
      return success;
    }
}

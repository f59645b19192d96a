package ch.bruker.cu5.hal;

import ch.bruker.bfb.nodetree.node.SpecificCu5IoNodeIfc;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoPwmCommand;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoPwmPropertyId;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

public class Cu5IoPwmFloatParameter extends FloatParameter {
    
    protected static Cu5IoPwmCommand pwm = new Cu5IoPwmCommand();
    private final Cu5IoPwmPropertyId id;
    private final NodeHolderIfc nodeHolder;
    
    public Cu5IoPwmFloatParameter(float defaultValue, float minValue, float maxValue, float resolution, Parameter.ParameterStorageClass storageClass, String formatStringForGUI,
    Parameter.ParameterAccessLevel accessLevel, Cu5IoPwmPropertyId id, final NodeHolderIfc nodeHolder) {
      super(defaultValue, minValue, maxValue, resolution, storageClass, formatStringForGUI, accessLevel);
      this.id = id;
      this.nodeHolder = nodeHolder;
      // This only stores it to RAM do not use writeAll as this will reset all values on the Cu5IO
      synchronized (pwm) {
        pwm.put(id, defaultValue);
      }
    }


    
    @Override
    public boolean hasChangedValue() {
      synchronized (pwm) {
        return pwm.hasChanged();
      }
    }
    
    /**
     * checks if the set value has changed. value does not depend on the current hardware
     * value. also does not depend on the current configurations value
     *
     * @return true if the set value has changed
     */
    public static boolean hasCommandChangedPwmValues(){
      synchronized (pwm) {
        return pwm.hasChanged();
      }
    }
    
    /**
     * clears the change flag. Use this to get rid of the initial changed values in case that the init() values were synchronized
     * with the hardware at start
     */
    public static void clearCommandChangedPwmValues(){
      synchronized (pwm) {
        pwm.clearChanged();
      }
    }
    
    /**
     * Writes the current values to the PWM Hardware, even if set values have not changed. Use carefully.
     *
     * @param cu5IoNode the cu5Io implementation
     * @return if the hardware-write has succeeded
     */
    public static boolean updateHardware(final SpecificCu5IoNodeIfc cu5IoNode) {
      boolean success = false;
      if( cu5IoNode != null) {
        synchronized (pwm) {
          try{
            success = cu5IoNode.setPwm(pwm);
          }
          catch(Exception e){
            success = false;
          }
        }
      }
      return success;
    }
    
    @Override
    protected void setValueInternal(float newValue) {
      synchronized (pwm) {
        pwm.put(id, newValue);
      }
      super.setValueInternal(newValue);
    }

    @Override
    public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
      JacPublicDefinitions.ConfigurationError success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;
      if(updateHardware(nodeHolder.getSpecificCu5IoNode())) {
        success  = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
      }
      return success;
    }
}

package ch.bruker.cu5.logic.feature;

import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

/**
 * A float parameter for resistance values which calculates related to the given
 * maximum power parameter a new maximum power which can be used.
 *
 */
public class HeaterResistanceParameter extends FloatParameter
{
   
   private static final long serialVersionUID = -628755898593524497L;
   
   //---------------------------------------------------------------------------
   // private member:
   //---------------------------------------------------------------------------
   private boolean initialized = false;
   private final FloatParameter maxPowerParameter;   

   
   /**
    * Constructor
    */
   public HeaterResistanceParameter(String name, Parameter.GuiGroupDefinition guiGroup, Parameter.IsDefaultSelected visibility, String comment, 
                               FloatParameter.FloatParameterRange initialValue, FloatParameter.FloatParameterResolution resolution, 
                               Parameter.ParameterStorageClass storageClass, Parameter.ParameterAccessLevel accessLevelComProxy, 
                               Parameter.ParameterLogType logType, FloatParameter maxPowerParameter)
   {
      super(name, guiGroup, visibility, comment, initialValue, resolution, storageClass, accessLevelComProxy, logType);
      this.maxPowerParameter = maxPowerParameter;
   }
   
   @Override
   public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects()
   {
      JacPublicDefinitions.ConfigurationError error = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
      
      if (this.initialized)
      {
         // We assume that the current value is already absolute in Ohm

         // We have to calculate the maximum power on the current resistance.
         float maxPower = 576.0f / this.getValue();

         // and set the new value
         this.maxPowerParameter.setValueBestEffort(maxPower);   
      }
      this.initialized = true;
      
      return error;
   }
}

package ch.bruker.cu5.logic.feature;

import ch.bruker.cu5.config.Cu5PublicDefinitions;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

/**
 * A boolean parameter which adds or removes the UNPLUG entry of the registered
 * FSM command parameter depending on its value.
 * 
 */
public class HasCpColdDismountBooleanParameter extends BooleanParameter
{
   private static final long serialVersionUID = -3404243051419741543L;
   
   //---------------------------------------------------------------------------
   // private member:
   //---------------------------------------------------------------------------
   private EnumParameter fsmCommand = null;
   
   /**
    * Constructor
    */
   public HasCpColdDismountBooleanParameter(String name, Parameter.GuiGroupDefinition guiGroup, Parameter.IsDefaultSelected visibility, String comment, BooleanParameter.BooleanParameterRange initialValue, Parameter.ParameterStorageClass storageClass, Parameter.ParameterAccessLevel accessLevelComProxy, Parameter.ParameterLogType logType)
   {
      super(name, guiGroup, visibility, comment, initialValue, storageClass, accessLevelComProxy, logType);
   }
   
   public void registerFsmCommand(EnumParameter fsmCommand)
   {
      this.fsmCommand = fsmCommand;
   }
   
   @Override
   public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects()
   {
      JacPublicDefinitions.ConfigurationError error = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
      if (this.fsmCommand != null)
      {
         // if the current parameter is true we want the unplug command added,
         // otherwise it is removed
         if (this.getValue())
         {
            this.fsmCommand.addEntry(Cu5PublicDefinitions.Cu5Command.UNPLUG.value, "UNPLUG");
         }
         else
         {
            this.fsmCommand.removeEntry(Cu5PublicDefinitions.Cu5Command.UNPLUG.value);
         }
      }

      return error;
   }
}

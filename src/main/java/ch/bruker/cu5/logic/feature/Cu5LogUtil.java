package ch.bruker.cu5.logic.feature;

import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.ErrorParameter;
import ch.bruker.jac.config.JacDefinitions;
import ch.bruker.util.BUtil;

/**
 * Helper for logging errors and infos to the error parameter and the log.
 * 
 */
public class Cu5LogUtil
{
   static ErrorParameter errorParameter = null;
   static EnumParameter hmiBuzzerParameter = null;
   static BooleanParameter enableBuzzer = null;
   
   /**
    * Initializes the static ErrorParameter reference.
    * @param config
    */
   public void initialize(Configuration config)
   {
      errorParameter = (ErrorParameter)config.getParameter("ERROR");
      hmiBuzzerParameter = (EnumParameter)config.getParameter("CU5_HMI_BUZZER");
      enableBuzzer = (BooleanParameter)config.getParameter("CU5_BUZZER_ENABLE");
   }
   
   public static void errorLogNoHmi(String errorNumber, String longDescription)
   {
      String detailedString = errorNumber + " " + longDescription;
      if (errorParameter != null)
         errorParameter.setValueAndUpdate("", detailedString, true);
      BUtil.println(detailedString);
   }
   
   /**
    * create a formatted ERROR.
    * logs short text (incl. timestamp) on HMI, long text on GUI. Additionally the long text
    * is logged on log file.
    * @param errorNumber 
    * @param hmiDescription short description on HMI (only line)
    * @param longDescription displayed on GUI (only line)
    */
   public static void errorLog(String errorNumber, String hmiDescription, String longDescription)
   {
      String hmiString = errorNumber + "   " + Cu5Err.getTimeStamp() + "\n" + hmiDescription;
      String detailedString = errorNumber + " " + longDescription;
      if (errorParameter != null)
         errorParameter.setValueAndUpdate(hmiString, detailedString, true);
      BUtil.println(detailedString);
      hmiBeep();
   }
   
   /**
    * create a formatted ERROR. For short and long description the same text is
    * used.
    * 
    * @param errorNumber
    * @param description
    */
   public static void errorLog(String errorNumber, String description)
   {
      String hmiString = errorNumber + "   " + Cu5Err.getTimeStamp() + "\n" + description;
      String detailedString = errorNumber + " " + description;
      if (errorParameter != null)
         errorParameter.setValueAndUpdate(hmiString, detailedString, true);
      BUtil.println(detailedString);
      hmiBeep();
   }

   /**
    * create a formatted INFO.
    * 
    * @param infoString info string
    */
   public static void infoLog(String errorNumber, String infoString)
   {
      // replace the first capital letter of the errorNumber by I (info)
      String string = errorNumber.replaceFirst("[A-Z]", "I") + " " + infoString;

      if (errorParameter != null)
         errorParameter.setValueAndUpdateNoHmi(string, false);
      BUtil.println(string);
   }

   /**
    * logs a CU5 error.
    * 
    * @param hmiMessage
    * @param guiMessage
    */
   protected static void logCu5Err(String hmiMessage, String guiMessage)
   {
      if (errorParameter != null)
         errorParameter.setValueAndUpdate(hmiMessage, guiMessage, true);
      hmiBeep();
   }
   
   /**
    * actuates the HMI buzzer if it is enabled
    */
   public static void hmiBeep()
   {
      if (hmiBuzzerParameter != null && enableBuzzer != null && enableBuzzer.getValue())
      {
         hmiBuzzerParameter.setValue(JacDefinitions.HmiBeepState.LONG.value);
      }
   }
}

/*
 * Holds a boolean system setting and, on each updateRelatedObjects call after the first, saves it
 * to internal flash and then to the USB stick before scheduling an application shutdown. The stick
 * is made writable only around its save, a sync runs after both saves, and the returned status
 * shows whether any save threw.
 */
package ch.bruker.cu5.logic.feature;

import ch.bruker.jac.JacUtil;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.logic.SystemCommand;
import ch.bruker.jac.main.JFramework;
import ch.bruker.jac.util.JacSyncUtil;
import ch.bruker.util.BUtil;

/**
 * Boolean parameter for the BSNL system setting. A change is saved to the
 * internal flash and the USB stick, then the application is restarted.
 */
public class ServiceDefineBsnlSystemParameter extends BooleanParameter {
  private static final long serialVersionUID = 4461914796821829428L;
  /**
   * False until the first updateRelatedObjects call finishes, so only later calls save and
   * restart.
   */
  private boolean initialized = false;

  public ServiceDefineBsnlSystemParameter(String name, Parameter.GuiGroupDefinition guiGroupDefinition, Parameter.IsDefaultSelected isDefaultSelected, 
      String displayedName, BooleanParameter.BooleanParameterRange range, Parameter.ParameterStorageClass storageClass,
      Parameter.ParameterAccessLevel accessLevel, Parameter.ParameterLogType logType) {
    
    super(name, guiGroupDefinition, isDefaultSelected, displayedName, range, storageClass, accessLevel, logType);
  }

  public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
    JacPublicDefinitions.ConfigurationError status = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
    if(initialized) {
      try {
        this.saveToInternalFlashFile();
        // enable writing to the USB stick temporarily for saving the flash file there
        SystemCommand.setUsbStickReadWriteAndWait(10, false);  
        try {
          JacUtil.createUsbFlashPaths();
          this.saveToUsbStickFlashFile();
        } finally {
          // disable writing to the USB stick
          if (!SystemCommand.isUsbStickWritingAllowed()) {
            SystemCommand.setUsbStickReadOnly();
          }
        }
      } catch(Exception e) {
        BUtil.println(this.getName() + ": Error while saving BsnlSystemParameter to flash file");
        e.printStackTrace();
        status = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;
      } finally {
        // The sync runs whether or not a save threw.
        JacSyncUtil.executeSyncIfNecessary();
      }
      BUtil.println("BSNL system setting changed to " + this.getValue() + ", shutting down and restarting application.");
      // The shutdown is scheduled even when saving failed, and the error status is still returned.
      JFramework.shutdownLater();
    }
    this.initialized = true;
    return status;
  }
}

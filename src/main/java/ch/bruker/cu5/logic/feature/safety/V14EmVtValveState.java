/*
 * A boolean configuration parameter whose update hook checks that at least one of two gas
 * parameters holds a real value above 3. If neither does, the update reports a
 * related-parameter-out-of-range error and sets an error flag. The first update only marks the
 * object initialized and skips the check. Callers poll getAndResetError to consume the flag. Both
 * methods synchronize on the instance.
 */
package ch.bruker.cu5.logic.feature.safety;

import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.util.BUtil;

public class V14EmVtValveState extends BooleanParameter {

  private static final long serialVersionUID = -2308855835155867570L;

  /**
   * The first updateRelatedObjects call passes without checking the gases.
   */
  private boolean initialized = false;
  private final FloatParameter mainGas;
  private final FloatParameter backupGas;
  /**
   * Stays set until getAndResetError is called. A later passing update does not clear it.
   */
  private boolean hasError = false;
  
  
  public V14EmVtValveState(boolean defaultValue, String trueValueDescription, String falseValueDescription, 
      Parameter.ParameterStorageClass storageClass, Parameter.ParameterAccessLevel accessLevel,
      FloatParameter mainGas, FloatParameter backupGas) {
    super(defaultValue, trueValueDescription, falseValueDescription, storageClass, accessLevel);
    this.mainGas = mainGas;
    this.backupGas = backupGas;
  }

  /**
   * Reads and clears the flag under the same lock as the update, so an error set in between is not
   * lost.
   */
  public synchronized boolean getAndResetError() {
    boolean error = hasError;
    hasError = false;
    return error;
  }


  @Override
  public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
    JacPublicDefinitions.ConfigurationError ret = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;  
    // For example, main unreal with backup 5 returns OK. Main 3 with backup unreal is an error,
    // because 3 is not greater than 3.
    if (initialized) {
      // OK only if the main or the backup gas has a real value above 3
      if ((!BUtil.isUnReal(mainGas.getValue()) && mainGas.getValue()>3) ||
          (!BUtil.isUnReal(backupGas.getValue()) && backupGas.getValue()>3)) {
        
        ret = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
        
      } else {
        
        hasError = true;
        
        ret =  JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_RELATED_PARAMETER_OUT_OF_RANGE;
      
      }
    }
    else
      initialized = true;
    
    return ret;
  }
  
}

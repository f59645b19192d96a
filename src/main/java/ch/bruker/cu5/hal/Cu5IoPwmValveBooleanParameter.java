/*
 * Switches a valve by setting its PWM property in the shared manager to 100 percent for true and 0
 * percent for false. Only a change of value touches the manager. updateRelatedObjects writes the
 * manager's state to hardware and reports an update error if that write fails.
 */
package ch.bruker.cu5.hal;

import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoPwmPropertyId;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

public class Cu5IoPwmValveBooleanParameter extends BooleanParameter {

  /**
   * serialVersionUID
   */
  private static final long serialVersionUID = -8358708400802431458L;
  private final Cu5IoPwmValveManager valvePwmManager;
  private final Cu5IoPwmPropertyId id;

  public Cu5IoPwmValveBooleanParameter(boolean defaultValue, String trueValueDescription, String falseValueDescription, Parameter.ParameterStorageClass storageClass,
      Parameter.ParameterAccessLevel accessLevel, final Cu5IoPwmValveManager pwmParam, final Cu5IoPwmPropertyId id) {
    super(defaultValue, trueValueDescription, falseValueDescription, storageClass, accessLevel);
    this.valvePwmManager = pwmParam;
    this.id = id;
  }

  @Override
  protected synchronized void setValueInternal(final boolean newValue) {
    // Comparing first means a repeated set of the same value leaves the manager untouched.
    final boolean currentValue = getValue();
    if (newValue != currentValue) {
      super.setValueInternal(newValue);
      if (newValue) {
        valvePwmManager.setPwmPercent(id, 100f);
      } else {
        valvePwmManager.setPwmPercent(id, 0f);
      }
    }
  }

  /**
   * Delegates straight to the manager and, unlike the setters, is not synchronized on this
   * parameter.
   */
  public void fullPowerCycle() {
    valvePwmManager.fullPowerCycle();
  }

  @Override
  public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
    JacPublicDefinitions.ConfigurationError success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;
    // JAC_DEF_OK is returned only when the manager's hardware write succeeds.
    if (valvePwmManager.updateAndWriteToHardware()) {
      success = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
    }
    return success;
  }

}

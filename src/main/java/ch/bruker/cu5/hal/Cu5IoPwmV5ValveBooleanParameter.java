/*
 * Drives a valve through the shared PWM manager, where true means open. Direct sets either open
 * the valve with a 1500 ms pulse or close it. setPulseLength starts a timed opening, and repeated
 * updatePulse calls feed it to the manager in chunks of at most 1500 ms until it is used up.
 * Changes are also reported to the log parameter, and updateRelatedObjects writes the manager's
 * state to hardware.
 */
package ch.bruker.cu5.hal;

import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoPwmPropertyId;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

public class Cu5IoPwmV5ValveBooleanParameter extends BooleanParameter implements Cu5IoPulseValveParameterIfc {

  /**
   * serialVersionUID
   */
  private static final long serialVersionUID = -8358708400802431458L;
  private final Cu5IoPwmPulseValveLogFloatParameter logParam;
  private long pulseStartTime = -1;
  private long remainingPulseLength = 0;
  private final Cu5IoPwmValveManager valvePwmManager;
  private final Cu5IoPwmPropertyId id;
  
  public Cu5IoPwmV5ValveBooleanParameter(boolean defaultValue, String trueValueDescription, String falseValueDescription, Parameter.ParameterStorageClass storageClass,
      Parameter.ParameterAccessLevel accessLevel, final Cu5IoPwmValveManager valvePwmManager, final Cu5IoPwmPropertyId id, Cu5IoPwmPulseValveLogFloatParameter logParam) {
    super(defaultValue, trueValueDescription, falseValueDescription, storageClass, accessLevel);
    this.valvePwmManager = valvePwmManager;
    this.id = id;
    this.logParam = logParam;
  }

  @Override
  public synchronized void setPulseLength(float onTime) {
    if (onTime < 0) {
      onTime = 0;
    }
    if (onTime > 0) {
      // The superclass setter is called so that the override below is skipped, because it would
      // send a 1500 ms pulse and reset pulseStartTime.
      super.setValueInternal(true);
    } else {
      super.setValueInternal(false);
    }
    // Example: 2.3 s becomes 2300 ms; a negative time was clamped to 0 above and closes the valve.
    remainingPulseLength = (long) (onTime * 1000f);
    valvePwmManager.setPulseLength(id,remainingPulseLength);
    logParam.valveOn(onTime);
    // Arms updatePulse; a zero length is armed too, and the next updatePulse finishes it by
    // writing 0 and false.
    pulseStartTime = System.currentTimeMillis();
  }

  public synchronized float getPulseLength() {
    return valvePwmManager.getPulseLength(id);
  }

  @Override
  protected synchronized void setValueInternal(boolean newValue) {
    super.setValueInternal(newValue);
    if (newValue) {
      valvePwmManager.setPulseLength(id,1500L);
      logParam.valveOn();
    } else {
      valvePwmManager.setPulseLength(id,0L);
      logParam.valveOff();
    }
    // Cancels any running timed pulse, so updatePulse no longer changes this valve.
    pulseStartTime = -1;
  }

  public synchronized void updatePulse() {
    final long currentTime = System.currentTimeMillis();
    if (pulseStartTime > 0) {
      // Example: 2300 ms remaining with 500 ms elapsed leaves 1800, so 1500 is sent; 500 ms later
      // 1300 remains and is sent as it is.
      remainingPulseLength = remainingPulseLength - (currentTime - pulseStartTime);
      if (remainingPulseLength > 0) {
        pulseStartTime = currentTime;
        if (remainingPulseLength < 1500) {
          valvePwmManager.setPulseLength(id,remainingPulseLength);
        } else {
          valvePwmManager.setPulseLength(id,1500L);
        }
        super.setValueInternal(true);
      } else {
        pulseStartTime = -1;
        valvePwmManager.setPulseLength(id,0L);
        // The log is not told here, because valveOn(onTime) already limited its count to the
        // scheduled end.
        super.setValueInternal(false);
      }
    }
  }


  @Override
  public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
    JacPublicDefinitions.ConfigurationError success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;
    // Only the result of the manager's hardware write decides the returned status.
    if (valvePwmManager.updateAndWriteToHardware()) {
      success = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
    }
    return success;
  }

  @Override
  public boolean isOpen() {
    return getValue();
  }

}

/*
 * Controls a normally open valve with an inverted boolean, where false means open and true means
 * closed, as isOpen shows. The pulse property is non-zero while the valve is open, and the PWM
 * property is set to 100 percent on every pulse or direct change. A timed opening from
 * setPulseLength is fed to the manager by repeated updatePulse calls in chunks of at most 1500 ms.
 * Opening and closing are also reported to the log parameter, and updateRelatedObjects writes the
 * manager's state to hardware.
 */
package ch.bruker.cu5.hal;

import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoPwmPropertyId;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

/**
 * Boolean parameter for a normally open valve. Open (false) is the normal switch state, close (true)
 * is the switched state.
 */
public class Cu5IoPwmV8ValveBooleanParameter extends BooleanParameter implements Cu5IoPulseValveParameterIfc {

  /**
   * serialVersionUID
   */
  private static final long serialVersionUID = -8358708400802431458L;

  private final Cu5IoPwmValveManager valvePwmManager;
  private final Cu5IoPwmPropertyId pulseId;
  private final Cu5IoPwmPropertyId pwmId;

  private final Cu5IoPwmPulseValveLogFloatParameter logParam;

  private long pulseStartTime = -1;
  private long remainingPulseLength = 0;

  public Cu5IoPwmV8ValveBooleanParameter(boolean defaultValue, String trueValueDescription, String falseValueDescription, Parameter.ParameterStorageClass storageClass,
      Parameter.ParameterAccessLevel accessLevel, Cu5IoPwmValveManager valvePwmManager, Cu5IoPwmPropertyId pulseId, Cu5IoPwmPropertyId pwmId, Cu5IoPwmPulseValveLogFloatParameter logParam) {
    super(defaultValue, trueValueDescription, falseValueDescription, storageClass, accessLevel);
    this.valvePwmManager = valvePwmManager;
    this.pulseId = pulseId;
    this.pwmId = pwmId;
    this.logParam = logParam;
  }

  @Override
  public synchronized void setPulseLength(float pulseTime) {
    if (pulseTime < 0) {
      pulseTime = 0;
    }
    if (pulseTime > 0) {
      // A positive time opens the valve, which is the false value here; the superclass setter
      // avoids the override, which would reset pulseStartTime.
      super.setValueInternal(false);
    } else {
      super.setValueInternal(true);
    }
    // Example: 0.8 s becomes 800 ms; a negative time was clamped to 0 and so leaves the valve
    // closed (true).
    remainingPulseLength = (long) (pulseTime * 1000f);
    valvePwmManager.setPulseLength(pulseId, remainingPulseLength);
    valvePwmManager.setPwmPercent(pwmId, 100f);
    logParam.valveOn(pulseTime);
    pulseStartTime = System.currentTimeMillis();
  }

  public synchronized float getPulseLength() {
    return valvePwmManager.getPulseLength(pulseId);
  }

  @Override
  protected synchronized void setValueInternal(boolean newValue) {
    super.setValueInternal(newValue);
    // true closes the valve, so the pulse length is 0 and the log stops counting; false opens it
    // with a 1500 ms pulse.
    if (newValue) {
      valvePwmManager.setPulseLength(pulseId,0L);
      logParam.valveOff();
    } else {
      valvePwmManager.setPulseLength(pulseId,1500L);
      logParam.valveOn();
    }
    // This runs for both values, so the PWM property is at 100 percent after any direct set.
    valvePwmManager.setPwmPercent(pwmId, 100f);
    pulseStartTime = -1;
  }


  public synchronized void updatePulse() {
    final long currentTime = System.currentTimeMillis();
    if (pulseStartTime > 0) {
      // Example: 3000 ms remaining with 1000 ms elapsed leaves 2000, so the chunk is capped at
      // 1500 and the valve stays open (false).
      remainingPulseLength = remainingPulseLength - (currentTime - pulseStartTime);
      if (remainingPulseLength > 0) {
        pulseStartTime = currentTime;
        if (remainingPulseLength < 1500) {
          valvePwmManager.setPulseLength(pulseId,remainingPulseLength);
        } else {
          valvePwmManager.setPulseLength(pulseId,1500L);
        }
        super.setValueInternal(false);
      } else {
        pulseStartTime = -1;
        valvePwmManager.setPulseLength(pulseId,0L);
        // Once the pulse is used up the value becomes true, which means closed; the log is not
        // told, since its count already ends at the scheduled offTime.
        super.setValueInternal(true);
      }
    }
  }

  @Override
  public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
    JacPublicDefinitions.ConfigurationError success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;
    if (valvePwmManager.updateAndWriteToHardware()) {
      success = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
    }
    return success;
  }

  @Override
  public boolean isOpen() {
    return !getValue();
  }
}

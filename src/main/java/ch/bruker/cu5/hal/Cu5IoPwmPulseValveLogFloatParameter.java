/*
 * Accumulates valve open time in milliseconds, and getValue() returns it as seconds and resets it.
 * Every state change first calls updateOnTime(), which credits the time since the last reference
 * point using the state from before the change. Callers must therefore report every transition
 * through valveOn, valveOn(seconds) or valveOff. A timed pulse is counted only up to its scheduled
 * end.
 */
package ch.bruker.cu5.hal;

import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleFloatParameter;

/**
 *
 * Parameter class that keeps track of the total on time of a valve. When a the value is queried
 * (for logging) the on time that is added is also removed from the stored value.
 *
 */
public class Cu5IoPwmPulseValveLogFloatParameter extends SimpleFloatParameter {

  /**
   * serialVersionUID
   */
  private static final long serialVersionUID = -8358708400802431458L;

  /**
   * Stays -1 until the first updateOnTime(); that first call adds nothing, because neither isOn
   * nor hasOnTime is set yet.
   */
  private long lastTimeRef = -1;
  private long offTime = -1;
  private float estOnTime = 0;
  private boolean isOn = false;
  private boolean hasOnTime = false;

  public Cu5IoPwmPulseValveLogFloatParameter(float defaultValue, float minValue, float maxValue, float resolution, Parameter.ParameterStorageClass storageClass, String formatStringForGUI,
      Parameter.ParameterAccessLevel accessLevel) {
    super(defaultValue, minValue, maxValue, resolution, storageClass, formatStringForGUI, accessLevel);
  }

  public synchronized void valveOn() {
    updateOnTime();
    isOn = true;
    hasOnTime = false;
  }

  public synchronized void valveOn(final float seconds) {
    updateOnTime();
    // A timed pulse keeps isOn false and is tracked by offTime, so the count stops at the
    // scheduled end without another call.
    offTime = System.currentTimeMillis() + (long) (seconds * 1000f);
    isOn = false;
    hasOnTime = true;
  }

  public synchronized void valveOff() {
    updateOnTime();
    isOn = false;
    hasOnTime = false;
  }

  public synchronized boolean isOn() {
    if (isOn) {
      return true;
    } else if (hasOnTime) {
      if (System.currentTimeMillis() < offTime) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  @Override
  public synchronized float getValue() {
    updateOnTime();
    // Example: 2500 ms accumulated returns 2.5, and the counter goes back to zero, so each read
    // reports only the time since the previous read.
    final float returnTime = estOnTime / 1000f;
    estOnTime = 0f;
    return returnTime;
  }

  private void updateOnTime() {
    final long currentTime = System.currentTimeMillis();
    if (hasOnTime) {
      if (currentTime > offTime) {
        // The pulse ended before now, so it is counted only up to offTime; for example, reference
        // 1000, offTime 1400 and now 2000 add 400.
        estOnTime += (float) (offTime - lastTimeRef);
        hasOnTime = false;
      } else {
        estOnTime += (float) (currentTime - lastTimeRef);
      }
    }
    if (isOn) {
      estOnTime += (float) (currentTime - lastTimeRef);
    }
    lastTimeRef = currentTime;
  }

}

/*
 * Drives the helium compressor pressure toward a setpoint by giving a pulse valve timed pulses,
 * with one of the two loop methods called once per period. The first loop simply repeats a pulse
 * sized from the pressure error, then waits for the compressor to settle. The second loop gives a
 * first pulse and measures its effect on the pressure history. From that it works out the pressure
 * change per second of pulse and one corrective pulse, then holds the pressure within a tolerance
 * and finally reports done through isDone. All progress lives in the fields between calls, so
 * init() must be called to restart a sequence.
 */
package ch.bruker.cu5.logic.feature.fsm.main;

import ch.bruker.cu5.hal.Cu5IoPulseValveParameterIfc;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;
import ch.bruker.util.BUtil;

/**
 * Pressure controlling for He compressor.
 */
public class ComprHePressureController {
  private static final boolean PRINT_DEBUG = true;

  AdjustState adjustState = AdjustState.INIT;
  boolean adjustTypeReduce = true;
  int counter = 0;
  float initPress = 0;
  float firstPulseLen = 0;
  /**
   * Learned pressure change per second of pulse; holds 1.0 until the first pulse has been
   * measured.
   */
  float dPperSecond = 1.0f;
  private final int comprSettleTimeSec;
  private float[] pressureHistoryFraction;
  int ninetyPercentTime = 0;
  int deatTime = 0;

  public ComprHePressureController(int comprSettleTimeSec) {
    this.comprSettleTimeSec = comprSettleTimeSec;
    // One entry per period of the settle window that follows the first pulse, filled during
    // learning.
    pressureHistoryFraction = new float[comprSettleTimeSec];
  }

  public void init() {
    adjustState = AdjustState.INIT;
  }

  public void stop(Cu5IoPulseValveParameterIfc valve) {
    valve.setPulseLength(0);
  }

  public float cooldownAdjustLoop(float target, FloatHistory actPressHist,
                                  Cu5IoPulseValveParameterIfc valve, float factor) {
    float onTime = 0.0f;
    float actPress = actPressHist.getValue();

    switch (adjustState) {
      case INIT:
        // Pulse length grows with the error and is clamped to 0.33 to 10, e.g. factor 2, actual 5,
        // target 3 gives 4.
        firstPulseLen = factor * Math.abs((actPress - target));
        if (firstPulseLen > 10) {
          firstPulseLen = 10;
        }
        if (firstPulseLen < 0.33f) { // minimum pulse length
          firstPulseLen = 0.33f;
        }

        valve.setPulseLength(firstPulseLen);
        onTime = firstPulseLen;
        counter = 0;
        adjustState = AdjustState.WAIT;
        break;
      case WAIT:
        counter++;
        // The wait covers the settle time plus the pulse itself, e.g. settle 30 and pulse 4 gives
        // 34 calls before the next pulse.
        if (counter >= comprSettleTimeSec + firstPulseLen) {
          adjustState = AdjustState.INIT;
        }
        break;
      default:
        break;
    }
    return onTime;
  }

  public float cooldownAdjustLoop2(FloatParameter targetHist, FloatHistory actPressHist,
                                   Cu5IoPulseValveParameterIfc valve, float factor, float tolerance) {
    float onTime = 0.0f;
    float actPress = actPressHist.getValue();
    float target = targetHist.getValue();

    /*************** Pressure adjust: **************************/
    switch (adjustState) {
      case INIT:
        // The direction is fixed here, and the tolerance tests in WAIT and HOLD compare against
        // it.
        adjustTypeReduce = (actPress > target);

        firstPulseLen = determinePulseLength(target, actPress, factor);
        // falls through
      case INIT2:
        // INIT2 reuses a lengthened firstPulseLen without recomputing the direction; the pulse is
        // applied at the end of the method.
        onTime = firstPulseLen;
        initPress = actPressHist.getValue();

        counter = 0;
        adjustState = AdjustState.WAIT_INIT_PULSE;
        break;
      case WAIT:
        if (!valve.isOpen()) { // always count when no pulse set
          counter++;
        }
        // The tolerance test below runs after this one, so in the same call it can still switch to
        // HOLD instead of INIT.
        if (counter >= comprSettleTimeSec) {
          adjustState = AdjustState.INIT;
        }
        // switch to holding once the pressure is within tolerance of the target
        if (adjustTypeReduce) {
          if (actPressHist.getValue() < target + tolerance) {
            counter = 0;
            adjustState = AdjustState.HOLD;
          }
        } else { // increase
          if (actPressHist.getValue() > target - tolerance) {
            counter = 0;
            adjustState = AdjustState.HOLD;
          }
        }
        break;
      case WAIT_INIT_PULSE:
        counter++;
        if (counter >= comprSettleTimeSec) {
          // calculate effect of the pulse
          float dP = actPress - actPressHist.getValue(-comprSettleTimeSec);
          // check if there was an effect. if not, then prolong firstPulseLen by factor 3 (at most 2
          // s)
          if (Math.abs(dP) < 0.05f && Math.abs(actPress - target) > 0.15f && firstPulseLen < 1.0f) {
            // A weak pulse is tripled up to 2 s, e.g. 0.33 becomes 0.99 and 0.8 becomes 2.0; this
            // only repeats while the pulse is under 1 s.
            firstPulseLen = Math.min(3.0f * firstPulseLen, 2.0f);
            adjustState = AdjustState.INIT2;
          } else { // go on speed learning and further state

            // determine dead time and 90% time, starting from the maximum
            ninetyPercentTime = comprSettleTimeSec;
            deatTime = ninetyPercentTime;
            boolean ninetyPercentDone = false;
            boolean deatTimeDone = false;
            for (int i = 0; i < comprSettleTimeSec; i++) {
              // Share of the total change reached i periods into the window, e.g. a rise of 0.25
              // out of dP 0.5 gives 0.5. If a threshold is never crossed, its time stays at
              // comprSettleTimeSec.
              pressureHistoryFraction[i] = (actPressHist.getValue(-(comprSettleTimeSec - i))
                                           - actPressHist.getValue(-comprSettleTimeSec))
                                           / dP;
              if (!(ninetyPercentDone) && (pressureHistoryFraction[i] > 0.9f)) {
                ninetyPercentTime = i;
                ninetyPercentDone = true;
              }
              if (!(deatTimeDone) && (pressureHistoryFraction[i] > 0.1f)) {
                deatTime = Math.max(0, i - 1);
                deatTimeDone = true;
              }
            }
            // Example: a dP of -0.6 after a 2 s pulse gives -0.3 bar/s, so a remaining error of
            // 0.9 leads to an estimate of 3 s.
            dPperSecond = dP / firstPulseLen;
            initPress = actPressHist.getValue();
            counter = 0;
            float estimatedTime = Math.abs((actPress - target) / dPperSecond);
            BUtil.println("dP/s: " + dPperSecond + "bar/s; dead time (10%): " + deatTime
                          + "s; 90% in " + ninetyPercentTime + "s (first pulse: " + firstPulseLen
                          + "s)");
            BUtil.println("Est time: " + (firstPulseLen + estimatedTime) + "s");
            if (Math.abs(dP) < 0.05f) {
              onTime = 0.0f; // no measurable effect of the first pulse: no further pulse
            } else if (Math.abs((actPress - target)) > 1.5 * Math.abs(dPperSecond)) {
              onTime = estimatedTime * 0.9f; // rough pulse
            } else {
              onTime = estimatedTime;
            }
            adjustState = AdjustState.WAIT;
          }

        }
        break;
      case HOLD:
        // no action until pressure is out of bounds:
        if (!valve.isOpen()) { // always count when no pulse set
          counter++;
        }
        // ------------------ now determine next pulse-----------------

        firstPulseLen = determinePulseLength(target, actPress, factor);
        if (adjustTypeReduce) {
          // At least three closed-valve periods must pass after a pulse before another correction.
          if (counter > 2) {
            // =================================
            if (actPressHist.getValue() > target + tolerance) {
              counter = 0;
              onTime = firstPulseLen;
            }
            // ==================================
          }
        } else { // increase
          if (counter > 2) {
            // =================================
            if (actPressHist.getValue() < target - tolerance) {

              counter = 0;
              onTime = firstPulseLen;
            }
          }
          // =========================================
        }

        // A correction resets the counter, so DONE needs comprSettleTimeSec closed-valve periods
        // without any new pulse.
        if (counter >= comprSettleTimeSec) {
          adjustState = AdjustState.DONE;
        }
        break;
      case DONE: // nothing to do
        break;
      default:
        BUtil.println(
                      "ComprHePressureController.cooldownAdjustLoop2(): unknown state: " + adjustState);
        break;
    }
    // A zero onTime leaves the valve untouched, so a pulse still running is not cut short.
    if (onTime > 0.0f) {
      valve.setPulseLength(onTime);
    }
    return onTime;
  }

  /**
   * Depending on pressure setpoint and actual pressure determine a new pulse length
   * 
   * @param target
   * @param actPress
   * @param factor
   */
  private float determinePulseLength(float target, float actPress, float factor) {
    // Example: factor 0.5 with an error of 1 gives 0.5, while an error of 10 gives 5, which is
    // capped to 2.
    float len = factor * Math.abs((actPress - target));
    if (len > 2) {
      len = 2;
    }
    if (len < 0.33f) { // minimum pulse length
      len = 0.33f;
    }
    return len;
  }

  public boolean isDone() {
    if (adjustState == AdjustState.DONE) {
      return true;
    } else {
      return false;
    }
  }

  enum AdjustState {
    INIT,
    INIT2,
    WAIT,
    WAIT_INIT_PULSE,
    HOLD,
    DONE
  }

  enum AdjustType {
    REDUCE,
    INCREASE
  }
}

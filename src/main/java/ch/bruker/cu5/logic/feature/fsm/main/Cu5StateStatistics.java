/*
 * Tracks the remaining time and percentage progress of one running process in two periodically
 * logged, read-only float histories registered with the configuration. A caller starts or
 * re-estimates a process with startNewProcess or updateProcess, calls loop periodically to
 * recompute both values from the stored start and expected end times, and calls invalidateProcess
 * or restart to set both to NaN. A NaN remaining time is the "no process" marker that loop and
 * updateProcess check. The cool-down helpers estimate a duration from the pre-amplifier
 * temperature and set-point.
 */
package ch.bruker.cu5.logic.feature.fsm.main;

import ch.bruker.cu5.config.Cu5GuiGroupDefinitions;
import ch.bruker.cu5.config.CuPublicCommon;
import ch.bruker.cu5.logic.feature.Cu5Io;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleFloatParameter;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;

/**
 * Cu5StateStatistics provides functionality to calculate remaining times and expected progress of
 * the system's state machines.
 */
public class Cu5StateStatistics
{
  //n Instance Variables:
  //
  private Cu5Io cu5Io;
  private Cu5Modules cu5Modules;

  public FloatHistory cu5RemainingTimeSec;

  public FloatHistory cu5Progress;

  private long progressStartTimeMs;

  private long expectedEndTimeMs;

  /**
   * Fixed 2700 s, three quarters of an hour, added for the time after the pre-amplifier reaches
   * its set-point.
   */
  public static final int COOLDOWN_TIME_FROM_PREAMP_SETPOINT_REACHED = 3600 * 3 / 4;

  //n Methods:
  //
  public Cu5StateStatistics( Configuration config, Cu5Io cu5Io, Cu5Modules cu5Modules )
  {
    this.cu5Io = cu5Io;
    this.cu5Modules = cu5Modules;

    cu5RemainingTimeSec = new FloatHistory(
      new SimpleFloatParameter( "CU5_REMAINING_TIME", Cu5GuiGroupDefinitions.Cu5Fsm.CU5_REMAINING_TIME,
          Parameter.IsDefaultSelected.NO, "Remaining Time", new FloatParameter.FloatParameterRange(
            Float.NaN, 0, 14 * 24 * 3600, 0, 36000 ), new FloatParameter.FloatParameterResolution(
            10, ".0", "s" ), Parameter.ParameterStorageClass.VOLATILE,
          Parameter.ParameterAccessLevel.PAR_READ_ONLY, Parameter.ParameterLogType.PERIODICALLY_LOGGED )
          .addto( config ) );

    cu5Progress = new FloatHistory( new SimpleFloatParameter( "CU5_PROGRESS", Cu5GuiGroupDefinitions.Cu5Fsm.CU5_PROGRESS,
        Parameter.IsDefaultSelected.NO, "Progress", new FloatParameter.FloatParameterRange( Float.NaN, 0, 100 ),
        new FloatParameter.FloatParameterResolution( 1, ".0", "%" ), Parameter.ParameterStorageClass.VOLATILE,
        Parameter.ParameterAccessLevel.PAR_READ_ONLY, Parameter.ParameterLogType.PERIODICALLY_LOGGED ).addto( config ) );
  }

  public void startNewProcess( long expectedRemainingTimeSec )
  {
    this.progressStartTimeMs = System.currentTimeMillis();
    // Seconds are widened to milliseconds with a long multiplier, so large estimates do not
    // overflow int arithmetic.
    expectedEndTimeMs = (progressStartTimeMs + expectedRemainingTimeSec * 1000L);
    cu5RemainingTimeSec.setValueBestEffort( (float) expectedRemainingTimeSec );
    cu5Progress.setValueBestEffort( 0.0f );
  }

  public void invalidateProcess()
  {
    cu5RemainingTimeSec.setValueBestEffort( Float.NaN );
    cu5Progress.setValueBestEffort( Float.NaN );
  }

  public void updateProcess( long expectedRemainingTimeSec )
  {
    // The start time is reset only when no process is active; otherwise progress keeps counting
    // from the original start while the end time moves.
    if ( Float.isNaN( cu5RemainingTimeSec.getValue() ) )
    {
      this.progressStartTimeMs = System.currentTimeMillis();
    }

    this.expectedEndTimeMs = System.currentTimeMillis() + (expectedRemainingTimeSec * 1000L);

    // The millisecond difference is divided as a long before the float conversion, so fractions
    // are truncated. With 1 ms elapsed between the two clock reads, an estimate of 600 s becomes
    // 599.
    float remainingTimeSec = ((expectedEndTimeMs - System.currentTimeMillis()) / 1000L);
    cu5RemainingTimeSec.setValueBestEffort( remainingTimeSec );
  }

  public void restart()
  {
    invalidateProcess();
  }

  public void loop()
  {
    if ( !(Float.isNaN( cu5RemainingTimeSec.getValue() )) )
    {
      // Keep at least 61 s remaining time until the process is finished.

      float remainingTimeSec = ((expectedEndTimeMs - System.currentTimeMillis()) / 1000L);
      // The 61 s floor keeps the displayed time, and therefore the progress, short of completion
      // while the process still runs.
      if ( remainingTimeSec < (1 * 60 + 1) )
      {
        remainingTimeSec = (1 * 60 + 1);
      }

      // Calculate progress from previously fixed interval and actual estimation.

      float newProgress = 100
                          * (1 - (remainingTimeSec / ((expectedEndTimeMs - progressStartTimeMs) / 1000.0f)));

      // Progress is 100 * (1 - remaining / total interval); e.g. start at 0, end at 1000 s and 600
      // s left gives 40 %. It is capped at 99 and otherwise only allowed to rise, so a later end
      // time never lowers the shown value.
      if ( newProgress > 99 )
      {
        cu5Progress.setValueBestEffort( 99.0f );
      }
      else
      {
        if ( (newProgress > cu5Progress.getValue())
             || (Float.isNaN( cu5Progress.getValue() )) )
        {
          cu5Progress.setValueBestEffort( newProgress );
        }
      }

      cu5RemainingTimeSec.setValueBestEffort( remainingTimeSec );
    }
  }

  /**
   * Estimate remaining pre-amplifier cool-down time (cool-down to actual set-point).
   */
  public int getEstimatedPreampCooldownTimeSec()
  {
    // Temperature difference divided by cooling speed in K/s; e.g. 10 K at 0.0263 K/s gives about
    // 380 s after int truncation. A preamp already below its set-point yields a negative value,
    // which is clamped to 0 below.
    int remainingCooldownTime = (int) ((cu5Modules.preampTemperatureSw.getValue() - cu5Modules.preampTeCoSetPoint
      .getValue()) / getExtimatedCoolingSpeedPreampKperSec());

    if ( remainingCooldownTime < 0 )
    {
      remainingCooldownTime = 0;
    }

    return remainingCooldownTime;
  }

  /**
   * estimates the remaining total cooldown time
   */
  public int getEstimatedCooldownTimeSec()
  {
    // Adds a fixed 300 s and the 2700 s constant to the preamp estimate, so the 10 K example gives
    // 3380 s and the result is never below 3000 s.
    int estimatedTimeSec = 300 + getEstimatedPreampCooldownTimeSec()
                           + COOLDOWN_TIME_FROM_PREAMP_SETPOINT_REACHED;

    return estimatedTimeSec;
  }

  /**
   * @return estimated preamp cooling speed in K/s, slower with BSNL enabled.
   */
  public float getExtimatedCoolingSpeedPreampKperSec()
  {
    float coolingSpeedPreampKperSec = 0.0263f;
    // The slower speed applies only when the system has BSNL and it is set to enabled.
    if ( cu5Modules.bsnlSystem.getValue()
         && (cu5Modules.bsnlEnabled.getValue() == CuPublicCommon.BsnlEnabledState.ENABLED.value) )
    {
      coolingSpeedPreampKperSec = 0.0241f;
    }
    return coolingSpeedPreampKperSec;
  }

} // Cu5StateStatistics

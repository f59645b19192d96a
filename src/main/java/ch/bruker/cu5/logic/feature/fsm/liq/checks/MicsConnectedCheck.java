package ch.bruker.cu5.logic.feature.fsm.liq.checks;

import ch.bruker.cu5.logic.feature.error.CheckErrorCheckIfc;
import ch.bruker.jac.config.MicsRealTimeGmtParameter;

/**
 * Checks if there was a successful MICS connection recently. Can be used for instantaneous or
 * historic check.
 * <li>Instantaneous: Check is okay, if the variable was written.
 * <li>Historic: Check is okay, if the variable was written within the last 90 check periods.
 */
public class MicsConnectedCheck implements CheckErrorCheckIfc {
  private static final int MICS_WRITE_TIME_SECONDS = 60;
  private final MicsRealTimeGmtParameter micsRealTimeGmtParameter;
  private final boolean instantaneousError;
  private int periodsSinceLastWrite = MICS_WRITE_TIME_SECONDS * 2;

  /**
   * @param instantaneousError If false, no error is reported unless a connection attempt does not
   *        occur once in a while.
   */
  public MicsConnectedCheck(MicsRealTimeGmtParameter micsRealTimeGmtParameter,
                            boolean instantaneousError) {
    this.micsRealTimeGmtParameter = micsRealTimeGmtParameter;
    this.instantaneousError = instantaneousError;
  }

  public boolean checkOk(ErrorState errorState) {
    if (instantaneousError) {
      return micsRealTimeGmtParameter.wasWritten();
    }
    if (errorState == null) {
      if (periodsSinceLastWrite > 1.5 * MICS_WRITE_TIME_SECONDS) {
        return false;
      }
      return true;
    }
    ++periodsSinceLastWrite;
    if (micsRealTimeGmtParameter.wasWritten()) {
      periodsSinceLastWrite = 0;
    } else if (periodsSinceLastWrite > 1.5 * MICS_WRITE_TIME_SECONDS) {
      return false;
    }
    return true;
  }

  public String getExactReason() {
    return "";
  }

  public String getCheckString() {
    return "Check: micsRealTimeGmtParameter was written";
  }
}

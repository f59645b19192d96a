package ch.bruker.jac.logic.genericFSM;

/**
 * State machine class
 */
public abstract class TimeDiscreteFSMwithTimer<StateEnumType> extends GenericTimeDiscreteFSM<StateEnumType> {

  /**
   * creates a new {@link TimeDiscreteFSMwithTimer}
   * 
   * @param timerLimit is the maximum value the timer can rise to
   */
  public TimeDiscreteFSMwithTimer(int timerLimit) {
    this.timerLimit = timerLimit;
  }

  /**
   * The timer is incremented on every loop call and reset on a state change
   */
  public int timer = 0;

  private int timerLimit;
  private double startTimeSec = 0;

  /**
   * can be used to set the timerLimit (e.g. to LIMIT_16_BIT or LIMIT_32_BIT)
   */
  public static final int LIMIT_16_BIT = 30000;
  public static final int LIMIT_32_BIT = 2000000000;

  /**
   * resets the timer and the start time of the state
   */
  @Override
  public void stateChanged(StateEnumType lastStateID, StateEnumType nextStateID) {
    timer = 0;
    startTimeSec = System.currentTimeMillis() / 1000d;
  }

  /**
   * call the loop of the state machine
   */
  public void callLoop() {
    super.callLoop();
    timer++;
    if (timer > timerLimit) {
      timer = timerLimit;
    }
  }

  public double elapsedTimeSec() {
    return (System.currentTimeMillis() / 1000d - startTimeSec);
  }

  public double elapsedTimeSecSince(double separateStartTime) {
    return (System.currentTimeMillis() / 1000d - separateStartTime);
  }

  public double getStartTimeSec() {
    return startTimeSec;
  }

  public double currentTimeSec() {
    return (System.currentTimeMillis() / 1000d);
  }
}

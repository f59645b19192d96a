/*
 * Detects a sensor value of positive infinity, negative infinity or NaN and raises a Cu5Err with a
 * matching message for an open, shorted or undefined circuit. Like the boundary check, it
 * tolerates a set number of consecutive faulty readings before reporting. The "Act" variants
 * report at once. The no-argument variants return the flag without raising a message.
 */
package ch.bruker.cu5.logic.feature.safety;

import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.ResultingAction;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;

public class SimpleSensorCheck {

  private final FloatHistory sensor;
  private final String valueName;
  
 /**
  * Its name is built the same way as in SimpleBoundaryCheck, ending in "_Boundary". For the same
  * sensor and severity, both checks resolve to the same constant.
  */
 private final Cu5Err infNaNError;
  
  /**
   * One counter serves all three fault kinds. A reading that moves from infinity to NaN keeps
   * counting instead of restarting.
   */
  private int actErrorCount = 0;
  private int toleratedErrorCount;

	public SimpleSensorCheck(FloatHistory sensor, ErrorMessageType infNaNMsgType, int toleratedErrorCount) {
    this.sensor = sensor;
    this.valueName = sensor.getParameter().getName().substring(4);

    this.toleratedErrorCount = toleratedErrorCount;
    
    String severity;
    
    switch (infNaNMsgType) {
    case WARNING:
      severity = "W";
      break;
    case INFO:
      severity = "I";
      break;
    default:
      severity = "E";
    }
    
    infNaNError = Cu5Err.valueOf("Safety_" + severity + "_" + valueName + "_Boundary");
	}
	
  /**
   * Suppresses the message and reports on the first faulty reading, ignoring the tolerance.
   */
  public boolean checkSensorAct() {
    return checkSensor(ResultingAction.DynamicDefinedAction, true, true);
  }

  public boolean checkSensorAct(ResultingAction actionInCaseOfAnError) {
    return checkSensor(actionInCaseOfAnError, false, true);
  }


  public boolean checkSensor() {
    return checkSensor(ResultingAction.DynamicDefinedAction, true, false);
  }

  public boolean checkSensor(ResultingAction actionInCaseOfAnError) {
    return checkSensor(actionInCaseOfAnError, false, false);
  }

  public boolean checkSensor(ResultingAction actionInCaseOfAnError, boolean suppressErrorMessage) {
    return checkSensor(actionInCaseOfAnError, suppressErrorMessage, false);
  }

  public void resetErrorCount() {
    actErrorCount = 0;
  }

  private boolean checkSensor(ResultingAction actionInCaseOfAnError, boolean suppressErrorMessage, boolean actError) {
    boolean error = false;
    // getValue returns a boxed Float here. Any finite reading falls through to the final else and
    // clears the counter.
    if (sensor.getValue().equals(Float.POSITIVE_INFINITY)) {
      actErrorCount++;
      if (actErrorCount > toleratedErrorCount || actError) {
        if (!suppressErrorMessage) {
          infNaNError.raise(actionInCaseOfAnError, "The sensor circuit is open.");
        }
        error = true;
      }
    } else if (sensor.getValue().equals(Float.NEGATIVE_INFINITY)) {
      actErrorCount++;
      if (actErrorCount > toleratedErrorCount || actError) {
        if (!suppressErrorMessage) {
          infNaNError.raise(actionInCaseOfAnError, "The sensor circuit is short.");
        }
        error = true;
      }
    } else if (sensor.getValue().isNaN()) {
      actErrorCount++;
      if (actErrorCount > toleratedErrorCount || actError) {
        if (!suppressErrorMessage) {
          infNaNError.raise(actionInCaseOfAnError, "The sensor circuit is in an undefined state.");
        }
        error = true;
      }
    } else
      actErrorCount = 0;

    return error;
  }

}

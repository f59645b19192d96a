/*
 * Checks a sensor's current value against a lower and an upper bound and raises a Cu5Err with a
 * readable message when the value falls outside. A set number of consecutive out-of-range checks
 * is tolerated before an error is reported. Every public check overload passes into one of two
 * private methods: one uses the stored bounds and the other uses bounds given per call. Both share
 * the same counter, so an in-range reading through either path resets it for the other.
 */
package ch.bruker.cu5.logic.feature.safety;

import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.ResultingAction;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;

public class SimpleBoundaryCheck {

  private final FloatHistory sensor;
  private final String valueName;
  private final String unit;
  
  /**
   * The bounds are inclusive, so a value equal to a bound passes. Only lBound can be changed after
   * construction, through setLowerBound.
   */
  private float lBound, uBound;
  
 private final Cu5Err boundaryError;
  
  /**
   * Counts consecutive out-of-range checks. It is cleared by any in-range reading or by
   * resetErrorCount.
   */
  private int actErrorCount = 0;
  /**
   * With 2, the first two out-of-range readings return false and the third returns true, because 3
   * > 2. With 0, the first out-of-range reading is reported.
   */
  private int toleratedErrorCount;

	public SimpleBoundaryCheck(FloatHistory sensor, float lBound, float uBound, ErrorMessageType boundaryMsgType, int toleratedErrorCount) {
    this.sensor = sensor;
    // Drops the first four characters of the parameter name. substring throws if the name is
    // shorter than four characters.
    this.valueName = sensor.getParameter().getName().substring(4);
    this.unit = sensor.getParameter().getUnit();

    this.lBound = lBound;
    this.uBound = uBound;
    this.toleratedErrorCount = toleratedErrorCount;
    
    String severity;
    
    switch (boundaryMsgType) {
    case WARNING:
      severity = "W";
      break;
    case INFO:
      severity = "I";
      break;
    default:
      severity = "E";
    }
    
    // The constant name is built from the severity letter and the value name, so WARNING gives
    // "Safety_W_<valueName>_Boundary".
    boundaryError = Cu5Err.valueOf("Safety_" + severity + "_" + valueName + "_Boundary");
	}
	
	public void setLowerBound(float lBound) {
    this.lBound = lBound;
  }
	
  /**
   * Suppresses the message and reports on the first out-of-range reading, ignoring the tolerance.
   * The caller only gets the returned flag.
   */
  public boolean checkSensorBoundariesAct() {
    return checkSensorBoundaries(ResultingAction.DynamicDefinedAction, true, true);
  }

  public boolean checkSensorBoundariesAct(ResultingAction actionInCaseOfAnError) {
    return checkSensorBoundaries(actionInCaseOfAnError, false, true);
  }


  /**
   * Suppresses the message but still honours the tolerance count.
   */
  public boolean checkSensorBoundaries() {
    return checkSensorBoundaries(ResultingAction.DynamicDefinedAction, true, false);
  }

  public boolean checkSensorBoundaries(ResultingAction actionInCaseOfAnError) {
    return checkSensorBoundaries(actionInCaseOfAnError, false, false);
  }

  public boolean checkSensorBoundaries(ResultingAction actionInCaseOfAnError, boolean suppressErrorMessage) {
    return checkSensorBoundaries(actionInCaseOfAnError, suppressErrorMessage, false);
  }

  public void resetErrorCount() {
    actErrorCount = 0;
  }

	private boolean checkSensorBoundaries(ResultingAction actionInCaseOfAnError, boolean suppressErrorMessage, boolean actError) {
    boolean error = false;
	  // A NaN value fails both comparisons, so it counts as in range and resets the counter.
	  if (sensor.getValue() > uBound || sensor.getValue() < lBound) {
      actErrorCount++;
      // actError skips the tolerance, but the counter is still incremented.
      if (actErrorCount > toleratedErrorCount || actError) {
        if (!suppressErrorMessage) {
          // Formats the reading to three decimals. The bounds use the default float text form.
          boundaryError.raise(actionInCaseOfAnError, valueName + " " + String.format("%.3f", sensor.getValue()) + unit + " is not between " + lBound + unit + " and " + uBound + unit + ".");
        }
        error = true;
      }
    }
    else
      actErrorCount = 0;

		return error;
	}
	
  public boolean checkSensorBoundaries(float lBound, float uBound, ResultingAction actionInCaseOfAnError) {
    return checkSensorBoundaries(lBound, uBound, actionInCaseOfAnError, false, false);
  }

  public boolean checkSensorBoundaries(float lBound, float uBound, ResultingAction actionInCaseOfAnError, boolean suppressErrorMessage) {
    return checkSensorBoundaries(lBound, uBound, actionInCaseOfAnError, suppressErrorMessage, false);
  }

  
  /**
   * These parameter bounds shadow the fields for this call only. The stored bounds are left
   * unchanged.
   */
  private boolean checkSensorBoundaries(float lBound, float uBound, ResultingAction actionInCaseOfAnError, boolean suppressErrorMessage, boolean actError) {
    boolean error = false;
    if (sensor.getValue() > uBound || sensor.getValue() < lBound) {
      actErrorCount++;
      if (actErrorCount > toleratedErrorCount || actError) {
        if (!suppressErrorMessage) {
          boundaryError.raise(actionInCaseOfAnError, valueName + " " + String.format("%.3f", sensor.getValue()) + unit + " is not between " + lBound + unit + " and " + uBound + unit + ".");
        }
        error = true;
      }
    }
    else
      actErrorCount = 0;

    return error;
    
  }
}

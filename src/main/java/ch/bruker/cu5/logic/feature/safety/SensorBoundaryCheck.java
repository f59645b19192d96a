/*
 * Tests a float sensor reading and sorts it into open circuit (+infinity), short (-infinity),
 * undefined (NaN) or outside the bounds, raising a Cu5Err whose constant name is built from a
 * severity letter and the sensor parameter name without its first four characters. Instances keep
 * their own bounds and a counter of consecutive bad readings, so an error counts only after more
 * than toleratedErrorCount bad readings in a row, unless an Act variant asks for it at once. The
 * static methods check one reading with no counter. Any reading inside the bounds resets the
 * counter.
 */
package ch.bruker.cu5.logic.feature.safety;

import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.ResultingAction;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;
import ch.bruker.util.BUtil;

public class SensorBoundaryCheck {
	
	private final FloatHistory sensor;
	private final String valueName;
	private final String unit;
	
	private float lBound;
	private float uBound;
	/**
	 * The two errors may have different severities but share the same name pattern.
	 */
	private final Cu5Err infNaNError;
	private final Cu5Err boundaryError;
	/**
	 * Counts consecutive bad readings; only a good reading or resetErrorCount sets it back to
	 * zero.
	 */
	private int actErrorCount = 0;
	private int toleratedErrorCount;
	
	/**
	 * Example: parameter "ABCDTemp" with WARNING gives "Safety_W_Temp_Boundary". substring(4)
	 * throws on names shorter than four characters, and a failed valueOf lookup is not caught
	 * here, so construction fails.
	 */
	public SensorBoundaryCheck(FloatHistory sensor, float lBound, float uBound, ErrorMessageType infNaNMsgType, ErrorMessageType boundaryMsgType, int toleratedErrorCount) {
		this.sensor = sensor;
		valueName = sensor.getParameter().getName().substring(4);
		unit = sensor.getParameter().getUnit();
		this.lBound = lBound;
		this.uBound = uBound;
		this.toleratedErrorCount = toleratedErrorCount;
		String s;
		// Any type other than WARNING or INFO, NO_MESSAGE included, maps to the E severity.
		switch (infNaNMsgType) {
			case WARNING: s = "W"; break;
			case INFO: s = "I"; break;
			default: s = "E";
		}
		infNaNError = Cu5Err.valueOf("Safety_"+s+"_" + valueName + "_Boundary");
		switch (boundaryMsgType) {
			case WARNING: s = "W"; break;
			case INFO: s = "I"; break;
			default: s = "E";
		}
		boundaryError = Cu5Err.valueOf("Safety_"+s+"_" + valueName + "_Boundary");
	}
	
	/**
	 * Only the lower bound can change after construction.
	 */
	public void setLowerBound(float lBound) {
		this.lBound = lBound;
	}
	
	
	/**
	 * The Act forms report on the first bad reading. The forms without an action use
	 * DynamicDefinedAction with the message suppressed, so they report only through the return
	 * value.
	 */
	public boolean checkSensorBoundariesAct() {
		return checkSensorBoundaries(ResultingAction.DynamicDefinedAction, true, true);
	}
	public boolean checkSensorBoundariesAct(ResultingAction actionInCaseOfAnError) {
		return checkSensorBoundaries(actionInCaseOfAnError, false, true);
	}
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
	
	/**
	 * With toleratedErrorCount 2, two NaN readings return false and the third returns true (count
	 * 3 > 2). The counter keeps rising while readings stay bad, so every later bad reading also
	 * returns true.
	 */
	private boolean checkSensorBoundaries(ResultingAction actionInCaseOfAnError, boolean suppressErrorMessage, boolean actError) {
		boolean error = false;
		if (sensor.getValue().equals(Float.POSITIVE_INFINITY)) {
			actErrorCount++;
			if (actErrorCount > toleratedErrorCount || actError) {
				if(!suppressErrorMessage) infNaNError.raise(actionInCaseOfAnError, "The sensor circuit is open.");
				error = true;
			}
		} else if (sensor.getValue().equals(Float.NEGATIVE_INFINITY)) {
			actErrorCount++;
			if (actErrorCount > toleratedErrorCount || actError) {
				if(!suppressErrorMessage) infNaNError.raise(actionInCaseOfAnError, "The sensor circuit is short.");
				error = true;
			}
		} else if (sensor.getValue().isNaN()) {
			actErrorCount++;
			if (actErrorCount > toleratedErrorCount || actError) {
				if(!suppressErrorMessage) infNaNError.raise(actionInCaseOfAnError, "The sensor circuit is in an undefined state.");
				error = true;
			}
		} else if ((sensor.getValue() > uBound) || (sensor.getValue() < lBound)) {
			actErrorCount++;
			if (actErrorCount > toleratedErrorCount || actError) {
				if(!suppressErrorMessage) boundaryError.raise(actionInCaseOfAnError, valueName + " " + String.format("%.3f", sensor.getValue())
				                                                  + unit + " is not between " + lBound + unit + " and " + uBound + unit + ".");
				error = true;
			}
		} else {
			actErrorCount = 0;
		}
		return error;
	}
	
	/**
	 * Uses the bounds passed in instead of the stored ones, but shares the same counter.
	 */
	public boolean checkSensorBoundaries(float lBound, float uBound, ResultingAction actionInCaseOfAnError) {
		return checkSensorBoundaries(lBound, uBound, actionInCaseOfAnError, false, false);
	}
	public boolean checkSensorBoundaries(float lBound, float uBound, ResultingAction actionInCaseOfAnError, boolean suppressErrorMessage) {
		return checkSensorBoundaries(lBound, uBound, actionInCaseOfAnError, suppressErrorMessage, false);
	}
	/**
	 * Same flow as the stored-bound version above, with the given bounds.
	 */
	private boolean checkSensorBoundaries(float lBound, float uBound, ResultingAction actionInCaseOfAnError, boolean suppressErrorMessage, boolean actError) {
		boolean error = false;
		if (sensor.getValue().equals(Float.POSITIVE_INFINITY)) {
			actErrorCount++;
			if (actErrorCount > toleratedErrorCount || actError) {
				if(!suppressErrorMessage) infNaNError.raise(actionInCaseOfAnError, "The sensor circuit is open.");
				error = true;
			}
		} else if (sensor.getValue().equals(Float.NEGATIVE_INFINITY)) {
			actErrorCount++;
			if (actErrorCount > toleratedErrorCount || actError) {
				if(!suppressErrorMessage) infNaNError.raise(actionInCaseOfAnError, "The sensor circuit is short.");
				error = true;
			}
		} else if (sensor.getValue().isNaN()) {
			actErrorCount++;
			if (actErrorCount > toleratedErrorCount || actError) {
				if(!suppressErrorMessage) infNaNError.raise(actionInCaseOfAnError, "The sensor circuit is in an undefined state.");
				error = true;
			}
		} else if ((sensor.getValue() > uBound) || (sensor.getValue() < lBound)) {
			actErrorCount++;
			if (actErrorCount > toleratedErrorCount || actError) {
				if(!suppressErrorMessage) boundaryError.raise(actionInCaseOfAnError, valueName + " " + String.format("%.3f", sensor.getValue())
				                                                  + unit + " is not between " + lBound + unit + " and " + uBound + unit + ".");
				error = true;
			}
		} else {
			actErrorCount = 0;
		}
		return error;
	}

	
	/**
	 * Suppression maps to NO_MESSAGE, so the violation is still detected and returned.
	 */
	public static boolean checkSensorBoundaries(FloatHistory sensor, float lBound, float uBound, ResultingAction actionInCaseOfAnError, boolean suppressErrorMessage, ErrorMessageType msgType) {
		if(suppressErrorMessage) 
			return checkSensorBoundaries(sensor, lBound, uBound, actionInCaseOfAnError, ErrorMessageType.NO_MESSAGE);
		else
			return checkSensorBoundaries(sensor, lBound, uBound, actionInCaseOfAnError, msgType);
	}
	
	/**
	 * Without a counter, the first bad reading already returns true; NO_MESSAGE leaves the error
	 * null, so nothing is raised.
	 */
	public static boolean checkSensorBoundaries(FloatHistory sensor, float lBound, float uBound, ResultingAction actionInCaseOfAnError, ErrorMessageType msgType) {
		String valueName = sensor.getParameter().getName().substring(4);
		String unit = sensor.getParameter().getUnit();
		try {
			Cu5Err sensorBoundaryError;
			switch (msgType) {
				case ERROR: sensorBoundaryError = Cu5Err.valueOf("Safety_E_" + valueName + "_Boundary"); break;
				case WARNING: sensorBoundaryError = Cu5Err.valueOf("Safety_W_" + valueName + "_Boundary"); break;
				case INFO: sensorBoundaryError = Cu5Err.valueOf("Safety_I_" + valueName + "_Boundary"); break;
				default: sensorBoundaryError = null;
			}
			if (sensor.getValue().equals(Float.POSITIVE_INFINITY)) { // open
				if (sensorBoundaryError != null)
					sensorBoundaryError.raise(actionInCaseOfAnError, "The sensor circuit is open.");
				return true;
			} else if (sensor.getValue().equals(Float.NEGATIVE_INFINITY)) { // short
				if (sensorBoundaryError != null)
					sensorBoundaryError.raise(actionInCaseOfAnError, "The sensor circuit is short.");
				return true;
			} else if (sensor.getValue().isNaN()) { // NaN
				if (sensorBoundaryError != null)
					sensorBoundaryError.raise(actionInCaseOfAnError, "The sensor circuit is in an undefined state.");
				return true;
			} else if ((sensor.getValue() > uBound) || (sensor.getValue() < lBound)) {
				if (sensorBoundaryError != null)
					sensorBoundaryError.raise(actionInCaseOfAnError, valueName + " " + String.format("%.3f", sensor.getValue()) + unit +
						" is not between " + lBound + unit + " and " + uBound + unit + ".");
				return true;
			}
			return false;
		} catch (IllegalArgumentException e) {
			BUtil.println("Value " + msgType +" not found: " + "Safety_X_" + valueName + "_Boundary");
			e.printStackTrace();
			return checkSensorBoundaries(sensor, lBound, uBound, actionInCaseOfAnError, ErrorMessageType.NO_MESSAGE);
		}
		
	}
	
		
	/**
	 * Checks only the circuit state and ignores bounds, always with E severity; the lookup is not
	 * caught, so a missing constant propagates to the caller.
	 */
	public static boolean checkSensor(FloatHistory sensor, ResultingAction actionInCaseOfAnError, boolean suppressErrorMessage) {
		String valueName = sensor.getParameter().getName().substring(4);
		Cu5Err sensorBoundaryError = Cu5Err.valueOf("Safety_E_" + valueName + "_Boundary");
		if (sensor.getValue().equals(Float.POSITIVE_INFINITY)) { // open
			if(!suppressErrorMessage) sensorBoundaryError.raise(actionInCaseOfAnError, "The sensor circuit is open.");
			return true;
		} else if (sensor.getValue().equals(Float.NEGATIVE_INFINITY)) { // short
			if(!suppressErrorMessage) sensorBoundaryError.raise(actionInCaseOfAnError, "The sensor circuit is short.");
			return true;
		} else if (sensor.getValue().isNaN()) { // NaN
			if(!suppressErrorMessage) sensorBoundaryError.raise(actionInCaseOfAnError, "The sensor circuit is in an undefined state.");
			return true;
		}
		return false;
	}
	
}

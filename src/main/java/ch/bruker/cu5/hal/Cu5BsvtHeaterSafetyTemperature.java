package ch.bruker.cu5.hal;

import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.util.BUtil;

import java.util.LinkedList;

/**
 * Reference temperature for the Cu5 BSVT heater safety temperature. When a valid reference value is set, the
 * difference to the stable uncalibrated Cu5 safety temperature is stored as calibration difference.
 */
public class Cu5BsvtHeaterSafetyTemperature extends FloatParameter {

	
	private static final long serialVersionUID = -611583309427444549L;
	private FloatParameter heaterTempDiff;
	
	/**
	 * Observation history of the uncalibrated heater safety temperature
	 */
	private LinkedList<Float> cu5History = new LinkedList<Float>();
	
	private static final int HISTORY_SIZE = 20;
	
	/**
	 * constructor 
	 * @param heaterTempDiff  parameter receiving the calibration temperature difference
	 */
	public Cu5BsvtHeaterSafetyTemperature(FloatParameter heaterTempDiff) {

		super(0, 0, 500,1, Parameter.ParameterStorageClass.VOLATILE, "5.1", Parameter.ParameterAccessLevel.PAR_PUBLIC);
		this.heaterTempDiff = heaterTempDiff;
		
		this.setParamPushedLogging(false);
	}

	/**
	 * Checks whether the recorded uncalibrated safety temperature history is full and all its values are
	 * within 0.2 of the most recent value.
	 * @return the most recent uncalibrated temperature if stable, otherwise -1.
	 */
	public synchronized float getStableCu5SafetyTemperature() {
		
		// -1 signals "not stable", and callers reject it through their > 1 check.
		float retVal = -1;
		
		if (cu5History.size() >= HISTORY_SIZE) {
			
			// use the most recent value as reference
			
			retVal = cu5History.getLast();
			
			for (int i = 0; i < cu5History.size(); i++) {
				// The 0.2 band is absolute around the newest sample: with a last value of 25.0,
				// any stored value outside 24.8 to 25.2 makes the history unstable.
				if (Math.abs(retVal - cu5History.get(i)) > 0.2) {
					retVal = -1;
					break;
				}
			}
		}
		
		return retVal;
	}
	
	public synchronized void updateCu5UncalSafetyTempHistory(float value){
		
		// Drops the oldest samples first, so the history never holds more than HISTORY_SIZE
		// values.
		while(cu5History.size() >= HISTORY_SIZE)
			cu5History.removeFirst();
		
		cu5History.addLast(value);
	}
	
	
	/**
	 * Calibrates the Cu5 safety temperature against this reference temperature.
	 * If the reference value is > 1 and the uncalibrated Cu5 temperature is stable, the difference between
	 * the uncalibrated temperature and the reference is stored as calibration difference, provided it is
	 * below 100 K and differs by more than 0.1 K from the current difference.
	 */
	@Override
	public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects(){

		float val, stableCu5ValueUncal;
		
		if (getValue() > 1) {

			stableCu5ValueUncal = getStableCu5SafetyTemperature();
			
			// Rejects the -1 sentinel as well as NaN and infinite readings.
			if (stableCu5ValueUncal > 1 && !Float.isInfinite(stableCu5ValueUncal) && !Float.isNaN(stableCu5ValueUncal)) {
				// Example: a stable 26.5 against a reference of 25.0 gives a difference of 1.5.
				val = stableCu5ValueUncal - getValue();
				if (Math.abs(val) < 100) {
					// Changes of 0.1 or less are ignored, so small drift never rewrites the stored
					// difference.
					if (Math.abs(heaterTempDiff.getValue() - val) > 0.1) {
						if (heaterTempDiff.setValue(val)) {
							BUtil.println("New safety temperature calibration difference: " + val + "K");
						} else {
							BUtil.println("Safety temperature calibration failed, temp. difference: " + val +"K");
						}
					}
				} else {
					BUtil.println("Safety temperature calibration difference out of range: " + val +"K");
				}
			}
		}
		// Returns OK even when the difference is out of range or could not be set.
		return JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
	}
	

	
}

package ch.bruker.cu5.logic.sim;

import ch.bruker.jac.config.FloatParameter;

/**
 * Plant model of a heated window (the MRI RF window) for the BFB device simulation (one step per second).
 * <p>
 * The heater element follows its PWM quickly, the window follows the heater element slowly. Without heating
 * both settle at the base temperature. The main sensor reads the window, the safety (limiter) sensor sits
 * between window and heater element.
 */
public class VtHeaterTempSim {

	private static final float HEATER_TAU = 10f;   // s, heater element
	private static final float WINDOW_TAU = 120f;  // s, window behind the heater element
	private static final float COOLING_TAU = 300f; // s, extra heat loss of the window to the base temperature while cooled
	private static final float LIMITER_COUPLING = 0.1f; // share of the heater element temperature seen by the limiter sensor

	private FloatParameter pwmPercent;

	private float baseTemp;
	private float heaterTemp;
	private float windowTemp;
	private float safetyTemp;

	/**
	 * @param pwmPercentParameter heater PWM in %
	 * @param baseTemperature temperature of the unheated window in K
	 */
	public VtHeaterTempSim(FloatParameter pwmPercentParameter, float baseTemperature) {
		pwmPercent = pwmPercentParameter;
		baseTemp = baseTemperature;

		heaterTemp = baseTemp;
		windowTemp = baseTemp;
		safetyTemp = baseTemp;
	}

	/**
	 * One simulation step.
	 * @param coolingOn the window is cooled towards the base temperature in addition
	 * @param kelvinPer100Percent heater element temperature rise above the base temperature at 100% PWM
	 * @param limiterAtHeater the safety sensor sees part of the heater element temperature; otherwise it reads the window
	 * @return the window temperature in K
	 */
	public float simLoop(boolean coolingOn, float kelvinPer100Percent, boolean limiterAtHeater) {
		float pwm = Math.max(0f, pwmPercent.getValue());

		heaterTemp += (baseTemp + kelvinPer100Percent / 100f * pwm - heaterTemp) / HEATER_TAU;
		windowTemp += (heaterTemp - windowTemp) / WINDOW_TAU;
		if (coolingOn) {
			windowTemp += (baseTemp - windowTemp) / COOLING_TAU;
		}

		if (limiterAtHeater) {
			safetyTemp = windowTemp + LIMITER_COUPLING * (heaterTemp - windowTemp);
		} else {
			safetyTemp = windowTemp;
		}
		return windowTemp;
	}

	/**
	 * @return the window temperature in K, rounded to 1/20th Kelvin
	 */
	public float getMainValue() {
		return round(windowTemp);
	}

	/**
	 * @return the safety (limiter) sensor temperature in K, rounded to 1/20th Kelvin
	 */
	public float getSafetyValue() {
		return round(safetyTemp);
	}

	private static float round(float temp) {
		return ((float) (int) (20f * temp)) / 20f;
	}
}

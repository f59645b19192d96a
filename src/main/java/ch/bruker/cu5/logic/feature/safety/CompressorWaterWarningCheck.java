/*
 * Tests whether compressor water flow and temperature lie within the warning limits. Flow must lie
 * strictly between 4 and 10, and temperature strictly between 4 °C and 28 °C in Kelvin.
 * Temperature must also stay below a limit that rises with flow. After a failed state, the bounds
 * shift inward by the hysteresis. getExactReason and getCheckString put the readings and the rule
 * into text.
 */
package ch.bruker.cu5.logic.feature.safety;

import ch.bruker.cu5.logic.feature.error.CheckErrorCheckIfc;
import ch.bruker.jac.config.FloatParameter;

import java.util.Locale;

public class CompressorWaterWarningCheck implements CheckErrorCheckIfc {

	private final FloatParameter flowParameter;
	private final float flowHysteresis;
	private final FloatParameter tempParameter;
	private final float tempHysteresis;
	
	/**
	 * Same formatting rule as the error check: %.3f by default, f appended to a plain format, a
	 * special format used unchanged.
	 */
	private String print(final FloatParameter param) {
		String format = ".3f";
		if (param.getFormat() != null && !param.getFormat().isEmpty()) {
	        	if (param.hasSpecialFloatFormat()) {
	        		format = param.getFormat();
	        	} else {
	        		format = param.getFormat() + "f";
        		}	
	        }
		return String.format(Locale.US, "%" + format, param.getValue()) + param.getUnit();
	}
	
	public CompressorWaterWarningCheck(final FloatParameter flowParameter, final FloatParameter tempParameter, final float flowHysteresis, final float tempHysteresis) {
		this.flowParameter = flowParameter;
		this.tempParameter = tempParameter;
		this.flowHysteresis = flowHysteresis;
		this.tempHysteresis = tempHysteresis;
	}
	
	/**
	 * With zero hysteresis, entering and leaving the warning state use identical limits.
	 */
	public CompressorWaterWarningCheck(final FloatParameter flowParameter, final FloatParameter tempParameter) {
		this.flowParameter = flowParameter;
		this.tempParameter = tempParameter;
		this.flowHysteresis = 0;
		this.tempHysteresis = 0;
	}

	@Override
	public boolean checkOk(final ErrorState lastState) {
		boolean error = false;
		// allowed temperature rises linearly with the flow
		final float tempLimit = 277.15f + 8 * (this.flowParameter.getValue() - 4);
		// Example: at flow 7 the limit is 277.15 + 8 * 3 = 301.15 K, equal to the 28 °C bound.
		// Above flow 7 the fixed 301.15 K bound is the tighter one, and below flow 7 the
		// flow-dependent limit is.
		if (lastState != null && !(lastState == ErrorState.OK)) {
			// After a warning, flow hysteresis 0.5 means flow must exceed 4.5 and stay below 9.5.
			// Temperature hysteresis 1 means temperature must stay above 278.15 K and below 300.15
			// K.
			error	|= this.flowParameter.getValue() <= (4 + this.flowHysteresis);
			error	|= this.flowParameter.getValue() >= (10 - this.flowHysteresis);
			error	|= this.tempParameter.getValue() >= (28 + 273.15f - this.tempHysteresis);
			error	|= this.tempParameter.getValue() <= (4 + 273.15f + this.tempHysteresis);
			error	|= this.tempParameter.getValue() >= (tempLimit - this.tempHysteresis);
		} else {
			error	|= this.flowParameter.getValue() <= 4;
			error	|= this.flowParameter.getValue() >= 10;
			error	|= this.tempParameter.getValue() >= (28 + 273.15f);
			error	|= this.tempParameter.getValue() <= (4 + 273.15f);
			error	|= this.tempParameter.getValue() >= (tempLimit);
		}
		return !error;
	}

	@Override
	public String getExactReason() {
		return print(this.flowParameter) + "/" + print(this.tempParameter) + " lies out of the allowed range";
	}

	@Override
	public String getCheckString() {
		// The limits in the text are fixed, while the hysteresis values are appended from this
		// instance's fields.
		return "Check: 10lpm > Flow > 4lpm; 277.15K < Temp < 301.15K; " +
				"T/F < (4lpm/277.15K)/(7lpm/301.15K); Hysteresis: " + this.flowHysteresis + "lpm/" + this.tempHysteresis + "K";
	}
}

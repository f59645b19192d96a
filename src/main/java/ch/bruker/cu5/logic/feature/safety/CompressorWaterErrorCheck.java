/*
 * Decides whether compressor water flow and temperature lie within the error limits. Flow must lie
 * strictly between 3 and 14, and temperature strictly between -4 °C and 36 °C, expressed in Kelvin
 * as Celsius plus 273.15. Temperature must also stay below a limit that grows with flow. Once the
 * last state is not OK, each bound moves inward by its hysteresis, so values must recover further
 * before the check passes again.
 */
package ch.bruker.cu5.logic.feature.safety;

import ch.bruker.cu5.logic.feature.error.CheckErrorCheckIfc;
import ch.bruker.jac.config.FloatParameter;

import java.util.Locale;

public class CompressorWaterErrorCheck implements CheckErrorCheckIfc {

	private final FloatParameter flowParameter;
	private final float flowHysteresis;
	private final FloatParameter tempParameter;
	private final float tempHysteresis;
	
	/**
	 * Formats a reading with its unit. With no format it uses %.3f; a plain format such as .2 gets
	 * f appended, and a special float format is used as is. Locale.US keeps a decimal point.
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
	
	public CompressorWaterErrorCheck(final FloatParameter flowParameter, final FloatParameter tempParameter, final float flowHysteresis, final float tempHysteresis) {
		this.flowParameter = flowParameter;
		this.tempParameter = tempParameter;
		this.flowHysteresis = flowHysteresis;
		this.tempHysteresis = tempHysteresis;
	}
	
	/**
	 * Without hysteresis, the limits for entering and leaving the error state are the same.
	 */
	public CompressorWaterErrorCheck(final FloatParameter flowParameter, final FloatParameter tempParameter) {
		this.flowParameter = flowParameter;
		this.tempParameter = tempParameter;
		this.flowHysteresis = 0;
		this.tempHysteresis = 0;
	}

	@Override
	public boolean checkOk(final ErrorState lastState) {
		boolean error = false;
		// allowed temperature rises linearly with the flow
		final float tempLimit = 277.15f + 8 * (this.flowParameter.getValue() - 3);
		// A null last state counts as OK. Example: with flow 7 and temperature hysteresis 2,
		// tempLimit is 277.15 + 8 * 4 = 309.15 K. From OK the check fails at 309.15 K, but after
		// an error it stays failed until temperature drops below 307.15 K.
		if (lastState != null && !(lastState == ErrorState.OK)) {
			// Flow hysteresis narrows the flow band: with 0.5, flow must exceed 3.5 and stay below
			// 13.5.
			error	|= this.flowParameter.getValue() <= (3 + this.flowHysteresis);
			error	|= this.flowParameter.getValue() >= (14 - this.flowHysteresis);
			error	|= this.tempParameter.getValue() >= (36 + 273.15f - this.tempHysteresis);
			error	|= this.tempParameter.getValue() <= (-4 + 273.15f + this.tempHysteresis);
			error	|= this.tempParameter.getValue() >= (tempLimit - this.tempHysteresis);
		} else {
			error	|= this.flowParameter.getValue() <= 3;
			error	|= this.flowParameter.getValue() >= 14;
			error	|= this.tempParameter.getValue() >= (36 + 273.15f);
			error	|= this.tempParameter.getValue() <= (-4 + 273.15f);
			error	|= this.tempParameter.getValue() >= (tempLimit);
		}
		return !error;
	}

	@Override
	public String getExactReason() {
		// Reports both current readings, each with its unit, in one message.
		return print(this.flowParameter) + "/" + print(this.tempParameter) + " lies out of the allowed range";
	}

	@Override
	public String getCheckString() {
		return "Check: 14lpm > Flow > 3lpm; 269.15K < Temp < 309.15K; " +
				"T/F < (3lpm/277.15K)/(7lpm/309.15K); Hysteresis: " + this.flowHysteresis + "lpm/" + this.tempHysteresis + "K";
	}
}

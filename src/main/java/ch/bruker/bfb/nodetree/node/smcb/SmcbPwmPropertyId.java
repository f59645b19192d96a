package ch.bruker.bfb.nodetree.node.smcb;

import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

import java.io.Serializable;

/**
 * The PWM outputs of the SMCB, each with its duty value and its frequency,
 * in the order the device reports them.
 */
public enum SmcbPwmPropertyId implements Serializable, PropertyIdIfc {
	SMCB_PWM_VALUE_OUTPUT_1("PWM value output 1", ""),
	SMCB_PWM_FREQUENCY_OUTPUT_1("PWM frequency output 1", "Hz"),
	SMCB_PWM_VALUE_OUTPUT_204("PWM value output 204", ""),
	SMCB_PWM_FREQUENCY_OUTPUT_204("PWM frequency output 204", "Hz"),
	SMCB_PWM_VALUE_OUTPUT_207("PWM value output 207", ""),
	SMCB_PWM_FREQUENCY_OUTPUT_207("PWM frequency output 207", "Hz"),
	SMCB_PWM_VALUE_OUTPUT_209("PWM value output 209", ""),
	SMCB_PWM_FREQUENCY_OUTPUT_209("PWM frequency output 209", "Hz"),
	SMCB_PWM_VALUE_OUTPUT_301("PWM value output 301", ""),
	SMCB_PWM_FREQUENCY_OUTPUT_301("PWM frequency output 301", "Hz"),
	SMCB_PWM_VALUE_OUTPUT_303("PWM value output 303", ""),
	SMCB_PWM_FREQUENCY_OUTPUT_303("PWM frequency output 303", "Hz");

	private String defaultName;
	private String unit;

	private SmcbPwmPropertyId(String defaultName, String unit) {
		this.defaultName = defaultName;
		this.unit = unit;
	}

	public String getName() {
		return defaultName;
	}

	public String getUnit() {
		return unit;
	}
}

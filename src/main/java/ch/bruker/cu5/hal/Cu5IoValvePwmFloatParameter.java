/*
 * Adds to the base PWM float parameter a second FloatParameter holding a hold PWM value; every
 * other constructor argument is passed to Cu5IoPwmFloatParameter unchanged.
 */
package ch.bruker.cu5.hal;

import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoPwmPropertyId;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.Parameter;

public class Cu5IoValvePwmFloatParameter extends Cu5IoPwmFloatParameter {
	private static final long serialVersionUID = 3375503467306998488L;
	private final FloatParameter holdPwm;

	public Cu5IoValvePwmFloatParameter(float defaultValue, float min, float max, float stepSize,
			Parameter.ParameterStorageClass storageClass, String format, Parameter.ParameterAccessLevel accessLevel,
			Cu5IoPwmPropertyId id, NodeHolderIfc nodeHolder, FloatParameter holdPwm		) {
		super(defaultValue, min, max, stepSize, storageClass, format, accessLevel, id, nodeHolder);
		this.holdPwm = holdPwm;
	}

	/**
	 * Reads the held parameter on each call, so later changes to it are seen.
	 */
	public float getHoldPwm(){
		return holdPwm.getValue();
	}
}

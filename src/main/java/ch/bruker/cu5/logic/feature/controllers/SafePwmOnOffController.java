/*
 * Maps the inherited on/off decision onto a float output, writing the current maximum when on and
 * zero when off.
 */
package ch.bruker.cu5.logic.feature.controllers;

import ch.bruker.jac.logic.parameterHistory.FloatHistory;

public class SafePwmOnOffController
   extends AbstractSafeOnOffController
{
	private FloatHistory physicalFloatOutput;
	private FloatHistory maxFloatOutput;
	
	public SafePwmOnOffController(FloatHistory floatOutput, FloatHistory maxFloatOutput, FloatHistory processValue, FloatHistory setpoint, float hysteresis)
	{	super(floatOutput,  processValue, setpoint, hysteresis);
		// Same history given to the superclass, kept here so the computed level can be written
		// into it.
		physicalFloatOutput = floatOutput;
		this.maxFloatOutput = maxFloatOutput;
	}

	public SafePwmOnOffController(FloatHistory floatOutput, FloatHistory maxFloatOutput, FloatHistory processValue, float setpoint, float hysteresis)
	{	super(floatOutput, processValue, setpoint, hysteresis);
		physicalFloatOutput = floatOutput;
		this.maxFloatOutput = maxFloatOutput;
	}
	
	
	@Override
   public void calculateOutput()
   {	boolean value = super.getOutput();
		// The maximum is read on every call, so changes to it apply at the next calculation.
		if(value == true)
		{	physicalFloatOutput.setValue(maxFloatOutput.getValue());
		}
		else
		{	physicalFloatOutput.setValue(0.0f);
		}
   }

}

/*
 * Each calculateOutput call copies the base controller's getOutput result into boolOutput, the
 * same history handed to the base constructor along with the process value, setpoint and
 * hysteresis.
 */
package ch.bruker.cu5.logic.feature.controllers;

import ch.bruker.jac.logic.parameterHistory.BooleanHistory;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;

public class SafeSwitchedOnOffController
   extends AbstractSafeOnOffController
{	
	private BooleanHistory boolOutput;

	public SafeSwitchedOnOffController(BooleanHistory boolOutput, FloatHistory processValue, float setpoint, float hysteresis)
	{	super(boolOutput, processValue, setpoint, hysteresis);
		this.boolOutput = boolOutput;
	}
	
	@Override
   public void calculateOutput()
   {	boolOutput.setValue(super.getOutput());
   }
   
}

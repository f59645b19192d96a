package ch.bruker.jac.logic.pidController;

import ch.bruker.jac.logic.parameterHistory.BooleanHistory;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;
import ch.bruker.util.BUtil;

public class PidController {

	BooleanHistory enabled;
	private FloatHistory actualValue; // input
	private FloatHistory setPoint;  //input
	private FloatHistory output;	//output
	private FloatHistory integrator;
	private FloatHistory Kp;
	private FloatHistory Ki;
	private FloatHistory Kd;
	private FloatHistory minOutput;
	private FloatHistory maxOutput;
	private boolean forceControllerOFF;
	
	public PidController(BooleanHistory enabled, FloatHistory actualValue, FloatHistory setPoint, FloatHistory output, FloatHistory integrator, FloatHistory Kp, FloatHistory Ki, FloatHistory Kd, FloatHistory minOutput, FloatHistory maxOutput) {
		this.enabled = enabled;
		this.actualValue = actualValue;
		this.setPoint = setPoint;
		this.output = output;
		this.integrator = integrator;
		this.Kp = Kp;
		this.Ki = Ki;
		this.Kd = Kd;
		this.minOutput = minOutput;
		this.maxOutput = maxOutput;
	}
	
	/**
	 * A PID Controller implementation.
	 * Calculates the output of the regulator and writes it into the output parameter
	 */
	public void calculateOutput() {
		// The kill switch and non-finite input are checked before enabled, so the output goes to 0
		// but the integrator keeps its value.
		if(forceControllerOFF || actualValue.getValue().isInfinite() || actualValue.getValue().isNaN())
		{
			output.setValueBestEffort(0);
			 return;
		}

		if(enabled.getValue())
		{
			float pidVal = 0;
			// Integrator state lives in the FloatHistory parameter, and Ki applies per call with
			// no sample time. The derivative uses the previous minus the current reading, so a
			// rising value lowers the output.
			float i = integrator.getValue();
			
			// Manages the integral term of the PID regulator. Limit the integrator action to prevent windup.
			i += Ki.getValue()*(setPoint.getValue()-actualValue.getValue());
			if(i>maxOutput.getValue()){
				i=maxOutput.getValue();
			}
			if(i<minOutput.getValue()){
				i=minOutput.getValue();
			}
			
			// 1st term is proportional to the error
			pidVal += Kp.getValue()*(setPoint.getValue()-actualValue.getValue());
			
			// 2nd term is proportional to the actual value's rate of change
			pidVal += Kd.getValue()*(actualValue.getValue(-1)-actualValue.getValue(0));
			
			// 3rd term is the integrator cf preceeding (the integral part)
			pidVal += i; 
			
			// Manages the overall PID output. Just some saturation.
			if(pidVal>maxOutput.getValue()){
				pidVal=maxOutput.getValue();
			}
			if(pidVal<minOutput.getValue()){
				pidVal=minOutput.getValue();
			}
			
			integrator.setValueBestEffort(i);
			// Saturation happens before scaling, so the written output spans 100*min to 100*max; a
			// max of 1 gives 100. The integrator is stored unscaled.
			output.setValueBestEffort(pidVal*100);
		}
		else
		{
			// Controller disabled: reset output and integrator
			output.setValueBestEffort(0);
			// While disabled, output and integrator are rewritten to 0 on every call.
			integrator.setValueBestEffort(0);
		}
	}

	/**
	 * If enabled, this will force the controller output to 0.
	 */
	public void setSafetyKillSwitch(boolean status) {
		// Messages print only when the switch state changes.
		if(!forceControllerOFF && status)
			BUtil.println(actualValue.getParameter().getDisplayedName()+" Controller is forced off!");
		if(forceControllerOFF && !status)
			BUtil.println(actualValue.getParameter().getDisplayedName()+" Controller is not forced off any longer!");
		
		forceControllerOFF = status;
	}

	public void resetIntegrator() {
		integrator.setValueBestEffort(0);
	}
	
}

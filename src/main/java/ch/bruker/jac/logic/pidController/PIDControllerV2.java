package ch.bruker.jac.logic.pidController;

import ch.bruker.jac.logic.parameterHistory.BooleanHistory;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;

/**
 * 
 * A PID controller with a low-pass filtered derivative term, integrator
 * anti-windup and an optional overshoot reduction.
 * 
 */
public class PIDControllerV2 {

		BooleanHistory enabled;
		FloatHistory actualValue; // input
		FloatHistory setPoint;  //input
		FloatHistory output;	//output
		FloatHistory proportionalKp;
		FloatHistory integralTi;
		FloatHistory differentialTd;
		FloatHistory minOutput;
		FloatHistory maxOutput;

		double actualValueLowPass = Double.NaN;
		double sampleTimeSeconds = 1.0;
		double differential = 0.0;
		
		double integrator;
		
		boolean overshootRedutionEnabled = true;
		
		boolean lastWasEnabled = true;
		
		ControllerOutputSplitter splitter;
		
		
		public PIDControllerV2(BooleanHistory enabled, FloatHistory actualValue, FloatHistory setPoint, FloatHistory output, FloatHistory proportionalConst, FloatHistory integralTime, FloatHistory differentialTd, FloatHistory minOutput, FloatHistory maxOutput, ControllerOutputSplitter splitter) {
			this.enabled = enabled;
			this.actualValue = actualValue;
			this.setPoint = setPoint;
			this.output = output;
			this.proportionalKp = proportionalConst;
			this.integralTi = integralTime;
			this.differentialTd = differentialTd;
			this.minOutput = minOutput;
			this.maxOutput = maxOutput;
			this.splitter = splitter;
		}

		public synchronized void calculateOutput() {
			if(enabled.getValue())
			{
				// Non-finite input zeroes the output but keeps the integrator and filter state.
				if(actualValue.getValue().isInfinite() || actualValue.getValue().isNaN()) {
					output.setValueBestEffort(0);
					return;
				} 
					
				// NaN marks the first sample after construction or stopRegulator. The filter is
				// seeded and the derivative zeroed, so there is no derivative kick.
				if(Double.isNaN(actualValueLowPass)) {
					actualValueLowPass = actualValue.getValue();
					differential = 0;
				}
				else {
					// We set the old value to the current value if the wanted parameter changes, so that the regulator does not overreact
					// Sign needs to be inverted, since it is a negative feedback
					if(setPoint.getValue(-1).floatValue() != setPoint.getValue().floatValue())
						actualValueLowPass = actualValue.getValue();
					else {
						double lastValueLowPass = actualValueLowPass;
						// Equal-weight low-pass: a previous 10 and a reading of 14 give 12.
						actualValueLowPass = (float)0.5 * actualValue.getValue() + 0.5f * actualValueLowPass;
						// Previous minus current filtered value: 12 to 14 over 1 s gives -2.
						// Sample times of 0.01 s or less yield zero.
						differential = sampleTimeSeconds > 0.01f ? ((lastValueLowPass-actualValueLowPass) / sampleTimeSeconds) : 0;
					}
				}
				
				// Calculate differences and integral
				double setPointDifference = setPoint.getValue() - actualValue.getValue();
				// Integral gain is Kp/Ti per second: Kp 2, Ti 10, error 5 and 1 s give a step of
				// 1.
				double integralStep = ((proportionalKp.getValue() / integralTi.getValue()) * setPointDifference * sampleTimeSeconds);
				double nextIntegrator = integrator + integralStep;
				
				// Calculate the actual output
				double outputReplaceValue = nextIntegrator + proportionalKp.getValue() * (setPointDifference + differential * differentialTd.getValue());

				// Modify integrator as needed in order to prevent integrator windup when we go above or below output boundaries and keep heading outwards
				if(outputReplaceValue > maxOutput.getValue() && ((outputReplaceValue - integrator) > 1.))
					integralStep *= (maxOutput.getValue() - integrator) / (outputReplaceValue - integrator);
				else
					if(outputReplaceValue < minOutput.getValue() && ((integrator - outputReplaceValue) > 1.))
						integralStep *= (integrator - minOutput.getValue()) / (integrator - outputReplaceValue);

				// The step was shrunk when the output left the bounds outward by more than 1.
				// Integrator 40, max 50 and unclamped output 60 scale it by 10/20 = 0.5.
				integrator += integralStep;
				
				// Modify the integrator as needed when we correct an overshoot.
				if(overshootRedutionEnabled) {
					// Blend weight toward the full output; Kp 2 and Ti 30 give 0.2.
					double alpha = (3. * proportionalKp.getValue() / integralTi.getValue().floatValue());
					outputReplaceValue = integrator + proportionalKp.getValue() * (setPointDifference + differential * differentialTd.getValue());

					if(integrator < minOutput.getValue())
						integrator = minOutput.getValue();
					else
						if(integrator > maxOutput.getValue())
							integrator = maxOutput.getValue();

					// The integrator is pulled toward the output only when the error points the
					// other way from the output's offset, i.e. while correcting an overshoot.
					if(integrator < outputReplaceValue){
						if(setPointDifference < 0){
							integrator = (alpha * outputReplaceValue + (1. - alpha) * integrator);
						}
					}
					else
						if(integrator > outputReplaceValue) {
							if(setPointDifference > 0){
								integrator = (alpha * outputReplaceValue + (1. - alpha) * integrator);
							}
						}
				}
				// make sure that the integrator doesn't exceed the output boundaries.
				if(integrator < minOutput.getValue())
					integrator = minOutput.getValue();
				else
					if(integrator > maxOutput.getValue())
						integrator = maxOutput.getValue();

				// just the actual output
				outputReplaceValue = integrator + proportionalKp.getValue() * (setPointDifference + differential * differentialTd.getValue());

				// make sure that no PID calculated output exceeds the output boundaries
				if(outputReplaceValue < minOutput.getValue())
					outputReplaceValue = minOutput.getValue();
				else
					if(outputReplaceValue > maxOutput.getValue())
						outputReplaceValue = maxOutput.getValue();

				output.setValueBestEffort((float)outputReplaceValue);
				if(splitter != null)
				{
					splitter.calculateOutputs();
				}
				lastWasEnabled = true;
			}
			else
				if(lastWasEnabled) {
					stopRegulator();
					lastWasEnabled = false;
				}
		}

		public synchronized void setOvershootReduction(boolean val) {
			overshootRedutionEnabled = val;
		}

		public synchronized void stopRegulator() {
			integrator = minOutput.getValue();
			actualValueLowPass = Double.NaN;
			output.setValueBestEffort(minOutput.getValue());
		}

		public void setTi(FloatHistory newIntegralTi) {
			integralTi = newIntegralTi;
		}
		
		public void setKp(FloatHistory newProportionalKp) {
			proportionalKp = newProportionalKp;
		}
		
		public void resetIntegrator()
		{
			integrator = 0;
		}

	}

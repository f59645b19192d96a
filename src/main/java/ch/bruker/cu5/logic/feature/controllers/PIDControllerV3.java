/*
 * A PID controller that reads a process value and a setpoint from FloatHistory objects and writes
 * a clamped output, optionally followed by a ControllerOutputSplitter. calculateOutput does all of
 * the control math. It low-pass filters the process value, derives a damped differential, limits
 * integrator growth against the output bounds, and can pull the integrator toward the net output
 * to reduce overshoot. The active process value, PID set, setpoint and max output are swapped
 * between COOL and WARM slots by useProcess. minOutput is shared by both processes. Every public
 * method is synchronized, so setter calls never interleave with an output calculation.
 */
package ch.bruker.cu5.logic.feature.controllers;

import ch.bruker.cu5.config.Cu5Definitions.ControllerProcess;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;
import ch.bruker.jac.logic.pidController.ControllerOutputSplitter;
import ch.bruker.util.BUtil;

public class PIDControllerV3 implements ControllerProcessIfc, SwitchableContollerIfc {

	/**
	 * Starts false, so calculateOutput does nothing until resume is called.
	 */
	boolean enabled;
	private boolean forceControllerOff;

	FloatHistory processValue, processValueCool, processValueWarm;
	PIDSet pidSet, pidSetCool, pidSetWarm;
	FloatHistory setPoint, setPointCool, setPointWarm;
	FloatHistory output, minOutput, maxOutput, maxOutputCool, maxOutputWarm;

	ControllerOutputSplitter splitter;

	/**
	 * low pass filtered process value
	 */
	double actualValueLowPass = Double.NaN;

	/**
	 * the sample time that the regulator has been hooked on. The initial (default) sample time is 1s.
	 */
	double sampleTimeSeconds = 1;
	/**
	 * Filtered rate term. It is positive when the filtered process value falls, so a rising value
	 * reduces the output.
	 */
	double differential = 0;

	/**
	 * integrator state
	 */
	double integrator;

	boolean overshootRedutionEnabled = true;
	ControllerType controllerType;

	ControllerProcess activeProcessCoolWarm;
	double proportionalScaleFactor = 1;
	/**
	 * Divides Ti, so a factor of 2 halves the integral gain.
	 */
	double integralScaleFactor = 1;
	double differentialScaleFactor = 1;

	public PIDControllerV3(FloatHistory actualValue, FloatHistory setPoint, FloatHistory output, PIDSet pidSet,
			FloatHistory minOutput, FloatHistory maxOutput, ControllerOutputSplitter splitter,
			ControllerType controllerType) {
		processValue = actualValue;
		this.setPoint = setPoint;
		this.output = output;
		this.pidSet = pidSet;
		this.minOutput = minOutput;
		this.maxOutput = maxOutput;
		this.splitter = splitter;
		this.controllerType = controllerType;

		// Until a setter calls useProcess, the values passed to the constructor stay active. After
		// that, the active fields come from the COOL or WARM slots, which are null until assigned.
		activeProcessCoolWarm = ControllerProcess.COOL;
	}

	synchronized public void preloadIntegrator(float intPreload) {
		integrator = intPreload;
	}

	synchronized public void calculateOutput() {

		if (enabled) {

			double De, integratorDelta, preliminaryInt;
			// Forcing the output to 0 leaves the integrator and the filter state untouched, so
			// regulation continues from them afterwards.
			if (forceControllerOff || processValue.getValue().isInfinite() || processValue.getValue().isNaN()) {

				output.setValueBestEffort(0F);
				return;
			}

			// low pass filtering of the actual value
			if (Double.isNaN(actualValueLowPass)) { // start new
				// On the first run after a reset there is no previous filtered value, so the
				// differential is zeroed instead of spiking.
				actualValueLowPass = processValue.getValue();
				differential = 0;
			} else if (setPoint.getValue(-1).floatValue() != setPoint.getValue().floatValue()) { // setpoint changed
				actualValueLowPass = processValue.getValue();
			} else { // low pass filter the differential
				double lastActValueLowPass = actualValueLowPass;
				// Each sample blends half the new value with half the old. Example: filtered 20
				// and a reading of 22 give 21, so with a 1 s sample time the differential is
				// (20-21)/1 = -1.
				actualValueLowPass = 0.5f * processValue.getValue() + 0.5 * actualValueLowPass;
				// Sample times of 0.01 s or less yield a differential of 0, which avoids dividing
				// by a tiny interval.
				differential = (sampleTimeSeconds > 0.01f) ? (lastActValueLowPass - actualValueLowPass)
						/ sampleTimeSeconds : 0;
			}
			De = (setPoint.getValue() - processValue.getValue());

			// precalculate integrator delta ( I part with current error)
			integratorDelta = (proportionalScaleFactor * pidSet.kp.getValue()
					/ (integralScaleFactor * pidSet.ti.getValue()) * De * sampleTimeSeconds);

			// The integrator is only tentatively advanced here, so that the limit checks below can
			// shrink the step before it is committed.
			preliminaryInt = integrator + integratorDelta;

			double netprecalc = preliminaryInt
					+ proportionalScaleFactor * pidSet.kp.getValue() * (De + differential
							* differentialScaleFactor * pidSet.td.getValue());

			// Scales the step so that the sum just reaches the limit. Example: integrator 80, net
			// 120, max 100 gives a factor of 20/40 = 0.5. The greater-than-1 guard keeps the
			// divisor at least 1.
			if ((netprecalc > maxOutput.getValue()) && ((netprecalc - integrator) > 1)) {
				// the sum exceeds the output limit. Limit Control.
				integratorDelta = integratorDelta * (maxOutput.getValue() - integrator)
						/ (netprecalc - integrator);
			} else {
				if ((netprecalc < minOutput.getValue()) && ((integrator - netprecalc) > 1)) {

					// the sum is below the output limit. Limit Control.
					integratorDelta = integratorDelta * (integrator - minOutput.getValue())
							/ (integrator - netprecalc);
				}
			}

			// integrate and limit
			integrator = integrator + integratorDelta;

			if (overshootRedutionEnabled) {

				// hrel is the blend weight toward the net output. Example: Kp 2 and Ti 60 with
				// unit scale factors give 3*2/60 = 0.1.
				double hrel = (3 * proportionalScaleFactor * pidSet.kp.getValue()
						/ (integralScaleFactor * pidSet.ti.getValue()));

				netprecalc = integrator + proportionalScaleFactor * pidSet.kp.getValue()
						* (De + differential * differentialScaleFactor * pidSet.td.getValue());

				if (integrator < minOutput.getValue()) {
					integrator = minOutput.getValue();
				} else {
					if (integrator > maxOutput.getValue()) {
						integrator = maxOutput.getValue();
					}
				}
				// When the error's sign opposes the P+D contribution, the integrator moves toward
				// the net value by hrel. Example: integrator 50, net 60, De negative gives 0.1*60
				// + 0.9*50 = 51.
				if (integrator < netprecalc) {
					if (De < 0) {
						integrator = hrel * netprecalc + (1 - hrel) * integrator;
					}
				} else if (integrator > netprecalc) {
					if (De > 0) {
						integrator = hrel * netprecalc + (1 - hrel) * integrator;
					}
				}
			}

			// Whether or not overshoot reduction ran, the integrator ends each cycle within the
			// output range.
			if (integrator < minOutput.getValue()) {
				integrator = minOutput.getValue();
			} else {
				if (integrator > maxOutput.getValue()) {
					integrator = maxOutput.getValue();
				}
			}

			netprecalc = integrator + proportionalScaleFactor * pidSet.kp.getValue()
					* (De + differential * differentialScaleFactor * pidSet.td.getValue());

			// The integrator is clamped, but P and D can still push the sum past the limits, so
			// the final output is clamped again.
			if (netprecalc < minOutput.getValue()) {
				netprecalc = minOutput.getValue();
			} else {
				if (netprecalc > maxOutput.getValue()) {
					netprecalc = maxOutput.getValue();
				}
			}

			// The splitter runs only after the new output has been written, so it sees the current
			// value.
			output.setValueBestEffort((float) netprecalc);
			if (splitter != null)
				splitter.calculateOutputs();
		}
	}

	synchronized public void setOvershootReduction(boolean enabled) {
		overshootRedutionEnabled = enabled;
	}

	/**
	 * Resetting the filter to NaN makes the next calculateOutput restart filtering and zero the
	 * differential.
	 */
	synchronized public void stopRegulator() {
		integrator = minOutput.getValue();
		actualValueLowPass = Double.NaN;

		output.setValueBestEffort(minOutput.getValue());
	}

	/**
	 * Logs only on a change of state. Repeated calls with the same value just store it.
	 */
	synchronized public void setSafetyKillSwitch(boolean forceControllerOFF) {
		if ((!forceControllerOff) && (forceControllerOFF)) {
			BUtil.println(processValue.getParameter().getDisplayedName() + " Controller is forced off!");
		}
		if ((forceControllerOff) && (!forceControllerOFF)) {
			BUtil.println(processValue.getParameter().getDisplayedName() + " Controller is not forced off any longer!");
		}
		this.forceControllerOff = forceControllerOFF;

	}

	synchronized public FloatHistory getProcessValueParameterHistory() {
		return processValue;
	}

	synchronized public float getProcessValue() {
		return processValue.getValue();
	}

	synchronized public float getSetpoint() {
		return setPoint.getValue();
	}

	/**
	 * Stores the history in the slot for cw, then reapplies the active process so a change to the
	 * active slot takes effect immediately.
	 */
	synchronized public void setSetpointParameterHistory(ControllerProcess cw,
			FloatHistory setpointParameterHistory) {
		if (cw == ControllerProcess.COOL) {
			setPointCool = setpointParameterHistory;
		} else {
			setPointWarm = setpointParameterHistory;
		}
		useProcess(activeProcessCoolWarm);
	}

	synchronized public void setMaxOutputParameterHistory(ControllerProcess cw,
			FloatHistory maxOutputParameterHistory) {
		if (cw == ControllerProcess.COOL) {
			maxOutputCool = maxOutputParameterHistory;
		} else {
			maxOutputWarm = maxOutputParameterHistory;
		}
		useProcess(activeProcessCoolWarm);
	}

	synchronized public void setKpScaleFactor(float proportionalScaleFactor) {
		BUtil.println(controllerType + " controller, proportional part scale factor set to "
				+ proportionalScaleFactor);
		this.proportionalScaleFactor = proportionalScaleFactor;
	}

	synchronized public void resetKpScaleFactor() {
		BUtil.println(controllerType + " controller, proportional part scale factor reset");
		this.proportionalScaleFactor = 1;
	}

	synchronized public void setTiScaleFactor(float integralScaleFactor) {
		BUtil.println(controllerType + " controller, integral time scale factor set to " + integralScaleFactor);
		this.integralScaleFactor = integralScaleFactor;
	}

	synchronized public void resetTiScaleFactor() {
		BUtil.println(controllerType + " controller, integral time scale factor reset");
		this.integralScaleFactor = 1;
	}

	synchronized public void setTdScaleFactor(float differentialScaleFactor) {
		BUtil.println(controllerType + " controller, differential time scale factor set to "
				+ differentialScaleFactor);
		this.differentialScaleFactor = differentialScaleFactor;
	}

	synchronized public void resetTdScaleFactor() {
		BUtil.println(controllerType + " controller, differential time scale factor reset");
		this.differentialScaleFactor = 1;
	}

	/**
	 * A null pidSet keeps the slot's previous PID set.
	 */
	@Override
	synchronized public void setProcess(ControllerProcess cw,
			FloatHistory processValueParameterHistory, PIDSet pidSet) {

		if (cw == ControllerProcess.COOL) {
			this.processValueCool = processValueParameterHistory;
			if (pidSet != null)
				this.pidSetCool = pidSet;
		} else {
			this.processValueWarm = processValueParameterHistory;
			if (pidSet != null)
				this.pidSetWarm = pidSet;
		}
		// Logs only when the changed slot is the active one. Either way, the active process is
		// reapplied.
		boolean printDebugLog = cw == activeProcessCoolWarm;

		useProcess(activeProcessCoolWarm, printDebugLog);
	}

	/**
	 * Switches all four active references together. The debug log is skipped while any of
	 * setpoint, max output or PID set is still null.
	 */
	private void useProcess(ControllerProcess cw, boolean printDebugLog) {
		if (cw == ControllerProcess.WARM) {
			this.processValue = processValueWarm;
			this.pidSet = pidSetWarm;
			this.setPoint = setPointWarm;
			this.maxOutput = maxOutputWarm;
		} else {
			this.processValue = processValueCool;
			this.pidSet = pidSetCool;
			this.setPoint = setPointCool;
			this.maxOutput = maxOutputCool;
		}
		activeProcessCoolWarm = cw;
		if ((printDebugLog) && (setPoint != null) && (maxOutput != null) && (pidSet != null)) {
			BUtil.println(controllerType + " controller, process " + cw
					+ " regulating on " + processValue.getParameter().getDisplayedName()
					+ "; Setpoint " + setPoint.getValue() + setPoint.getParameter().getUnit()
					+ "; Max output " + maxOutput.getValue() + maxOutput.getParameter().getUnit()
					+ "; " + pidSet.toString());
		}

	}

	synchronized public PIDSet getPIDSet() {
		return pidSet;
	}

	synchronized public FloatHistory getSetPointParameterHistory() {
		return setPoint;
	}

	@Override
	synchronized public void useProcess(ControllerProcess cw) {
		useProcess(cw, true);
	}

	@Override
	synchronized public ControllerType getControllerType() {
		return controllerType;
	}

	// *************************** suspend resume implementation

	@Override
	synchronized public void suspend() {
		// Runs even if the controller is already suspended, so the output and integrator are reset
		// on every call.
		stopRegulator();
		if (enabled) {
			enabled = false;
			BUtil.println(controllerType + " controller suspended.");
		}
	}

	@Override
	synchronized public void resume() {
		if (!enabled) {
			enabled = true;
			// Seeding the integrator with the last written output lets the first new output
			// continue from it instead of jumping.
			integrator = output.getValue();
			BUtil.println(controllerType + " controller resumed.");
		}
	}

}

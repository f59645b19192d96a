/*
 * A hysteresis (two-point) on/off controller base. getOutput() switches the latched state off once
 * the process value rises above setpoint plus hysteresis, switches it on once the value drops
 * below setpoint minus hysteresis, and keeps it unchanged in between. The output is held off while
 * the kill switch is set, while the controller is disabled, or while the process value is NaN or
 * infinite. Subclasses implement calculateOutput() and drive the protected physicalOutput from
 * getOutput(). The setpoint is either fixed at construction or re-read from its parameter history
 * on every getOutput() call.
 */
package ch.bruker.cu5.logic.feature.controllers;

import ch.bruker.jac.logic.parameterHistory.FloatHistory;
import ch.bruker.jac.logic.parameterHistory.ParameterHistory;
import ch.bruker.util.BUtil;

public abstract class AbstractSafeOnOffController implements SwitchableContollerIfc {

	protected ParameterHistory physicalOutput;
	private FloatHistory processValue;
	private float setpoint;
	/**
	 * Stays null when the fixed-setpoint constructor is used, which keeps the setpoint constant.
	 */
	private FloatHistory setpointParamHist = null;
	private float hysteresis;

	private boolean isOn;
	/**
	 * Neither constructor sets this, so it starts false and the output stays off until enable() or
	 * resume() is called.
	 */
	private boolean isEnabled;

	private boolean forceOutputOff;

	public AbstractSafeOnOffController(ParameterHistory physicalOutput, FloatHistory processValue,
			FloatHistory setpointParamHist, float hysteresis) {
		this.physicalOutput = physicalOutput;
		this.processValue = processValue;
		this.setpointParamHist = setpointParamHist;
		// setpointParamHist must be non-null here because it is dereferenced. This only seeds the
		// setpoint, and getOutput() refreshes it.
		setpoint = this.setpointParamHist.getValue();
		this.hysteresis = hysteresis;

		// init all other values
		this.isOn = false;
		this.forceOutputOff = false;
	}

	public AbstractSafeOnOffController(ParameterHistory physicalOutput, FloatHistory processValue, float setpoint,
			float hysteresis) {
		this.physicalOutput = physicalOutput;
		this.processValue = processValue;
		this.setpoint = setpoint;
		this.hysteresis = hysteresis;

		// init all other values
		this.isOn = false;
		this.forceOutputOff = false;
	}

	public abstract void calculateOutput();

	protected boolean getOutput() {

		// Any of these conditions resets the latch, so the output starts from off once normal
		// operation returns.
		if (forceOutputOff || !isEnabled || processValue.getValue().isInfinite() || processValue.getValue().isNaN()) {
			isOn = false;
		} else {
			if (setpointParamHist != null) {
				setpoint = setpointParamHist.getValue();
			}
			// Both comparisons are strict. With setpoint 20 and hysteresis 0.5, the output turns
			// on below 19.5 and off above 20.5. Values of exactly 19.5 or 20.5, or anything
			// between them, keep the previous state.
			if (isOn) {
				if (processValue.getValue() > (setpoint + hysteresis)) {
					isOn = false;
				}
			} else {
				if (processValue.getValue() < (setpoint - hysteresis)) {
					isOn = true;
				}
			}
		}
		return isOn;
	}

	public void enable() {
		isEnabled = true;
	}

	public void disable() {
		isEnabled = false;
	}

	// ************************ suspend and resume implementations ****************************
	@Override
	public void suspend() {
		disable();
	}

	@Override
	public void resume() {
		enable();
	}

	// ****************************************************************************************

	/**
	 * If this function is called with <code>forceControllerOff=true</code>, the "physicalOutput" will be switched off,
	 * independent of the value of the "processValue". If this function is called with
	 * <code>forceControllerOff=false</code>, the "physicalOutput" operation continues in the normal manner.
	 *
	 * @param forceControllerOff true to force the output off
	 */
	public void setSafetyKillSwitch(boolean forceControllerOff) {
		// Messages print only on a change of the flag, so repeated calls with the same value stay
		// silent.
		if ((!forceOutputOff) && (forceControllerOff)) {
			BUtil.println(physicalOutput.getParameter().getDisplayedName() + " Output is forced off!");
		}
		if ((forceOutputOff) && (!forceControllerOff)) {
			BUtil.println(physicalOutput.getParameter().getDisplayedName() + " Output is not forced off any longer!");
		}
		this.forceOutputOff = forceControllerOff;
	}

	public float getProcessValue() {
		return processValue.getValue();
	}

	/**
	 * Returns the state left by the last getOutput() call without recomputing it.
	 */
	public boolean isOn() {
		return isOn;
	}

}

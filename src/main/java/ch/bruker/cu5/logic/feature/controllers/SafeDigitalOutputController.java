package ch.bruker.cu5.logic.feature.controllers;

import ch.bruker.jac.logic.parameterHistory.BooleanHistory;
import ch.bruker.util.BUtil;

public class SafeDigitalOutputController {

	private BooleanHistory desiredOutput;
	private BooleanHistory physicalOutput;

	private boolean forceOutputOff;

	public SafeDigitalOutputController(BooleanHistory desiredOutput, BooleanHistory physicalOutput) {
		this.desiredOutput = desiredOutput;
		this.physicalOutput = physicalOutput;
	}

	public void calculateOutput() {
		if (desiredOutput.getValue() && !forceOutputOff) {
			physicalOutput.setValue(true);
		} else {
			physicalOutput.setValue(false);
		}
	}

	/**
	 * If this function is called with <code>forceControllerOff=true</code>, the "physicalOutput" will be switched off,
	 * independent of the "desiredOutput". <br>
	 * If this function is called with <code>forceControllerOff=false</code>, the "physicalOutput" will depend again on
	 * the desired "desiredOutput".
	 * 
	 * @param forceControllerOff true to force the output off
	 */
	public void setSafetyKillSwitch(boolean forceControllerOff) {
		if ((!forceOutputOff) && (forceControllerOff)) {
			BUtil.println(physicalOutput.getParameter().getDisplayedName() + " Output is forced off!");
		}
		if ((forceOutputOff) && (!forceControllerOff)) {
			BUtil.println(physicalOutput.getParameter().getDisplayedName() + " Output is not forced off any longer!");
		}
		this.forceOutputOff = forceControllerOff;
	}

}

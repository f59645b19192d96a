/*
 * Reports OK only while an enumeration parameter holds the sensor OK value; checkOk ignores the
 * previous state, so this check has no hysteresis.
 */
package ch.bruker.cu5.logic.feature.error.checks;

import ch.bruker.cu5.config.Cu5PublicDefinitions;
import ch.bruker.cu5.logic.feature.error.CheckErrorCheckIfc;
import ch.bruker.jac.config.EnumParameter;

public class SimpleStateCheck implements CheckErrorCheckIfc {

	private final EnumParameter state;

	public SimpleStateCheck(final EnumParameter state) {
		this.state = state;
	}

	@Override
	public boolean checkOk(ErrorState lastState) {
		if(state.getValue() == Cu5PublicDefinitions.SensorState.OK.value) {
			return true;
		}
		return false;
	}

	@Override
	public String getExactReason() {
		// No failure detail is given here; getCheckString names the parameter and the expected OK
		// state instead.
		return "";
	}

	@Override
	public String getCheckString() {
		return "Check: " + state.getDisplayedName() + " = " + Cu5PublicDefinitions.SensorState.OK.name();
	}




}

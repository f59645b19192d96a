/*
 * Passes when a boolean parameter equals the expected value, which is true unless given otherwise.
 * The last state is ignored, so there is no hysteresis.
 */
package ch.bruker.cu5.logic.feature.error.checks;

import ch.bruker.cu5.logic.feature.error.CheckErrorCheckIfc;
import ch.bruker.jac.config.BooleanParameter;

public class SimpleBooleanCheck implements CheckErrorCheckIfc
{
	private final BooleanParameter available;
	private final boolean checkForTrue;

	public SimpleBooleanCheck(final BooleanParameter available) {
		this.available = available;
		this.checkForTrue = true;
	}
	public SimpleBooleanCheck(final BooleanParameter available, final boolean checkForTrue) {
		this.available = available;
		this.checkForTrue = checkForTrue;
	}
	
	@Override
	public boolean checkOk(final ErrorState lastState)
	{
		if(this.checkForTrue) {
			return this.available.getValue();
		} else {
			return !this.available.getValue();
		}
	}

	@Override
	public String getExactReason()
	{
		// No detail text is produced; getCheckString shows the expected value instead.
		return "";
	}

	@Override
	public String getCheckString() {
		return "Check: " + this.available.getDisplayedName() + " = " + this.checkForTrue;
	}
}

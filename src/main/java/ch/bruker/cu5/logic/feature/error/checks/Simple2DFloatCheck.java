/*
 * Fails when a measured x/y pair lies on the wrong side of a straight limit line through two
 * configured points. checkOk() evaluates the line at the current x and compares the current y
 * against it, adding the y hysteresis once the last state was not OK. The two text methods
 * describe the violation and the configured line.
 */
package ch.bruker.cu5.logic.feature.error.checks;

import ch.bruker.cu5.logic.feature.error.CheckErrorCheckIfc;
import ch.bruker.jac.config.FloatParameter;

import java.util.Locale;

/**
 * Check if xParameterToCheck / yParameterToCheck lies below / above a line from (x1/y1) to (x2/y2)
 */
public class Simple2DFloatCheck implements CheckErrorCheckIfc
{
	private final FloatParameter xParameterToCheck;
	private final FloatParameter yParameterToCheck;
	private final FloatParameter x1ParameterLimit;
	private final FloatParameter y1ParameterLimit;
	private final FloatParameter x2ParameterLimit;
	private final FloatParameter y2ParameterLimit;
	private final OkOperation operation;
	private final float yHysteresis;
	
	
	/**
	 * Formats a value with its unit. A non-empty format is used as is when it is marked special;
	 * otherwise an f is appended, so format .1 with value 2.345 and unit mm gives 2.3mm. Without a
	 * format, three decimals are shown.
	 */
	private String print(FloatParameter parameter)
	{
		String format = ".3f";
		if(parameter.getFormat() != null && !parameter.getFormat().isEmpty())
		{
			if(parameter.hasSpecialFloatFormat()) {
				format = parameter.getFormat();
			}
			else {
				format = parameter.getFormat() + "f";
			}
		}
		return String.format(Locale.US, "%" + format, parameter.getValue()) + parameter.getUnit();
	}
	
	
	public Simple2DFloatCheck(FloatParameter xParameterToCheck,
			FloatParameter yParameterToCheck,
			OkOperation operation,
			FloatParameter x1ParameterLimit,
			FloatParameter y1ParameterLimit,
			FloatParameter x2ParameterLimit,
			FloatParameter y2ParameterLimit,
			float yHysteresis)
	{
		this.xParameterToCheck = xParameterToCheck;
		this.yParameterToCheck = yParameterToCheck;
		
		this.x1ParameterLimit = x1ParameterLimit;
		this.y1ParameterLimit = y1ParameterLimit;
		
		this.x2ParameterLimit = x2ParameterLimit;
		this.y2ParameterLimit = y2ParameterLimit;
		
		this.operation = operation;
		this.yHysteresis = yHysteresis;
		
		// Any other operation is rejected with a RuntimeException, so checkOk only ever sees
		// SMALLER or GREATER.
		if(operation != OkOperation.SMALLER &&
				operation != OkOperation.GREATER)
		{
			throw new RuntimeException("Only OkOperation.SMALLER and OkOperation.GREATER allowed");
		}
	}

	@Override
	public boolean checkOk(ErrorState lastState)
	{
		// Evaluates the line at the current x, extending it beyond the two points. With points
		// 0/10 and 100/20 and x of 50, y is 10 + 10/100 * 50 = 15.
		float y = this.y1ParameterLimit.getValue()
		+ (this.y2ParameterLimit.getValue()-this.y1ParameterLimit.getValue()) / (this.x2ParameterLimit.getValue()-this.x1ParameterLimit.getValue())
		* (this.xParameterToCheck.getValue() - this.x1ParameterLimit.getValue());
		
		// A null last state counts as OK, so the bare line applies; in the example, SMALLER passes
		// for y below 15.
		if(lastState == null || lastState == ErrorState.OK)
		{
			switch(this.operation)
			{
				case SMALLER:
					if(this.yParameterToCheck.getValue() < y) {
						return true;
					}
					break;
				case GREATER:
					if(this.yParameterToCheck.getValue() > y) {
						return true;
					}
					break;
				default:
					return true;
			}
		}
		else
		{
			// After a non-OK state, y must clear the line by the hysteresis to pass again, for
			// example below 13 with a hysteresis of 2, so values near the line do not toggle the
			// state.
			switch(this.operation)
			{
				case SMALLER:
					if(this.yParameterToCheck.getValue() < y - this.yHysteresis) {
						return true;
					}
					break;
				case GREATER:
					if(this.yParameterToCheck.getValue() > y + this.yHysteresis) {
						return true;
					}
					break;
				default:
					return true;
			}
		}		
		return false;
	}
	
	@Override
	public String getExactReason()
	{
		// The text names the side the point was found on, the opposite of the required one.
		switch(this.operation)
		{
			case SMALLER:
				return this.print(this.xParameterToCheck) + "/" + this.print(this.yParameterToCheck) + " lies above limit curve";
			case GREATER:
				return this.print(this.xParameterToCheck) + "/" + this.print(this.yParameterToCheck) + " lies below limit curve";
			default:
				return "";
		}
	}
	
	@Override
	public String getCheckString()
	{
		switch(this.operation)
		{
			case SMALLER:
				return "Check: < " + this.print(this.x1ParameterLimit) + "/" + this.print(this.y1ParameterLimit) +
						"," + this.print(this.x2ParameterLimit) + "/" + this.print(this.y2ParameterLimit) +
						"; Hysteresis: " + this.yHysteresis + this.y1ParameterLimit.getUnit();
			case GREATER:
				return "Check: > " + this.print(this.x1ParameterLimit) + "/" + this.print(this.y1ParameterLimit) +
				"," + this.print(this.x2ParameterLimit) + "/" + this.print(this.y2ParameterLimit) +
				"; Hysteresis: " + this.yHysteresis + this.y1ParameterLimit.getUnit();
			default:
				return "Check: not allowed";
		}
	}

}

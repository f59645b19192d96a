/*
 * Compares one float parameter against a limit parameter with the chosen operation. For the
 * ordered comparisons, a failing state moves the bound by the hysteresis, and the value must cross
 * that stricter bound before checkOk returns true again; equality tests ignore the hysteresis.
 * ORDINARY_NUMBER only rejects NaN and infinite values and never reads the limit, so the
 * two-argument constructor can leave it null. getExactReason and getCheckString render the failure
 * and the configured rule.
 */
package ch.bruker.cu5.logic.feature.error.checks;

import ch.bruker.cu5.logic.feature.error.CheckErrorCheckIfc;
import ch.bruker.jac.config.FloatParameter;

import java.util.Locale;

public class SimpleFloatCheck implements CheckErrorCheckIfc
{
	private final FloatParameter parameterToCheck;
	private final FloatParameter parameterLimitParameter;
	private final OkOperation operation;
	private final float hysteresis;
	
	/**
	 * Uses the parameter's format, with f appended unless it is a special float format, or three
	 * decimals by default, followed by the unit.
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
	
	
	public SimpleFloatCheck(FloatParameter parameterToCheck, OkOperation operation, FloatParameter parameterLimit, float hysteresis)
	{
		this.parameterToCheck = parameterToCheck;
		this.parameterLimitParameter = parameterLimit;
		this.operation = operation;
		this.hysteresis = hysteresis;
	}
	
	/**
	 * Leaves the limit null and the hysteresis zero; only the ORDINARY_NUMBER paths of the methods
	 * below avoid reading the limit.
	 */
	public SimpleFloatCheck(FloatParameter parameterToCheck, OkOperation operation)
	{
		this.parameterToCheck = parameterToCheck;
		this.parameterLimitParameter = null;
		this.operation = operation;
		this.hysteresis = 0.0f;
	}

	@Override
	public boolean checkOk(ErrorState lastState)
	{
		// A null last state counts as OK, so the bare limit applies.
		if(lastState == null || lastState == ErrorState.OK)
		{
			switch(this.operation)
			{
				case SMALLER:
					if(this.parameterToCheck.getValue() < this.parameterLimitParameter.getValue()) {
						return true;
					}
					return false;
				case SMALLER_EQUAL:
					if(this.parameterToCheck.getValue() <= this.parameterLimitParameter.getValue()) {
						return true;
					}
					return false;
				case GREATER:
					if(this.parameterToCheck.getValue() > this.parameterLimitParameter.getValue()) {
						return true;
					}
					return false;
				case GREATER_EQUAL:
					if(this.parameterToCheck.getValue() >= this.parameterLimitParameter.getValue()) {
						return true;
					}
					return false;
				case EQUAL:
					// Uses exact float equality, so a value that differs only by rounding fails.
					if(this.parameterToCheck.getValue() == this.parameterLimitParameter.getValue()) {
						return true;
					}
					return false;
				case ORDINARY_NUMBER:
					// Passes for any finite value, including zero and negatives.
					if(Float.isInfinite(this.parameterToCheck.getValue()) ||
							Float.isNaN(this.parameterToCheck.getValue())) {
						return false;
					}
					return true;
				default:
					// Any other operation is treated as a not-equal test.
					if(this.parameterToCheck.getValue() != this.parameterLimitParameter.getValue()) {
						return true;
					}
					return false;
			}
		}
		else
		{
			// After a non-OK state the bound moves toward the passing side. With GREATER, a limit
			// of 10 and a hysteresis of 1, a value of 10.5 passes while OK but fails here, since
			// it must exceed 11.
			switch(this.operation)
			{
				case SMALLER:
					if(this.parameterToCheck.getValue() < this.parameterLimitParameter.getValue() - this.hysteresis) {
						return true;
					}
					return false;
				case SMALLER_EQUAL:
					if(this.parameterToCheck.getValue() <= this.parameterLimitParameter.getValue() - this.hysteresis) {
						return true;
					}
					return false;
				case GREATER:
					if(this.parameterToCheck.getValue() > this.parameterLimitParameter.getValue() + this.hysteresis) {
						return true;
					}
					return false;
				case GREATER_EQUAL:
					if(this.parameterToCheck.getValue() >= this.parameterLimitParameter.getValue() +  this.hysteresis) {
						return true;
					}
					return false;
				case EQUAL:
					if(this.parameterToCheck.getValue() == this.parameterLimitParameter.getValue()) {
						return true;
					}
					return false;
				case ORDINARY_NUMBER:
					if(Float.isInfinite(this.parameterToCheck.getValue()) ||
							Float.isNaN(this.parameterToCheck.getValue())) {
						return false;
					}
					return true;
				default:
					if(this.parameterToCheck.getValue() != this.parameterLimitParameter.getValue()) {
						return true;
					}
					return false;
			}
		}
	}

	@Override
	public String getExactReason()
	{
		// Each message states the relation that held when the check failed, the inverse of the
		// configured operation, for example 9.000 < 10.000 with units for GREATER.
		switch(this.operation)
		{
			case SMALLER:
				return this.print(this.parameterToCheck) + " > " + this.print(this.parameterLimitParameter);
			case SMALLER_EQUAL:
				return this.print(this.parameterToCheck) + " >= " + this.print(this.parameterLimitParameter);
			case GREATER:
				return this.print(this.parameterToCheck) + " < " + this.print(this.parameterLimitParameter);
			case GREATER_EQUAL:
				return this.print(this.parameterToCheck) + " <= " + this.print(this.parameterLimitParameter);
			case EQUAL:
				return this.print(this.parameterToCheck) + " != " + this.print(this.parameterLimitParameter);
			case ORDINARY_NUMBER:
				return "";
			default:
				return this.print(this.parameterToCheck) + " == " + this.print(this.parameterLimitParameter);
		}
	}
	
	@Override
	public String getCheckString()
	{
		switch(this.operation)
		{
			case SMALLER:
				// The hysteresis is printed as a raw float followed by the limit's unit, not
				// through print.
				return "Check: < " + this.print(this.parameterLimitParameter) + "; Hysteresis: " + this.hysteresis + this.parameterLimitParameter.getUnit();
			case SMALLER_EQUAL:
				return "Check: <= " + this.print(this.parameterLimitParameter) + "; Hysteresis: " + this.hysteresis + this.parameterLimitParameter.getUnit();
			case GREATER:
				return "Check: > " + this.print(this.parameterLimitParameter) + "; Hysteresis: " + this.hysteresis + this.parameterLimitParameter.getUnit();
			case GREATER_EQUAL:
				return "Check: >= " + this.print(this.parameterLimitParameter) + "; Hysteresis: " + this.hysteresis + this.parameterLimitParameter.getUnit();
			case EQUAL:
				return "Check: ==" + this.print(this.parameterLimitParameter);
			case ORDINARY_NUMBER:
				return "Check: " + this.parameterToCheck.getDisplayedName() + " = ordinary number";
			default:
				return "Check: !=" + this.print(this.parameterLimitParameter);
		}
	}
}

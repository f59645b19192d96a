/*
 * Decides whether an integer parameter is OK by comparing it with a limit parameter under a chosen
 * operation, and gives text describing the check and the reason for a failure. checkOk receives
 * the previous error state. From OK or no state it compares against the limit directly. From any
 * other state the ordering comparisons move the limit by the hysteresis, so the value must clear
 * the limit by that margin before OK is reported again. Both parameters are read on every call, so
 * each result follows their current values.
 */
package ch.bruker.cu5.logic.feature.error.checks;

import ch.bruker.cu5.logic.feature.error.CheckErrorCheckIfc;
import ch.bruker.jac.config.Int32Parameter;

import java.util.Locale;

public class SimpleInt32Check implements CheckErrorCheckIfc {

	private final Int32Parameter parameterToCheck;
	
	private final Int32Parameter parameterLimitParameter;

	private final OkOperation operation;
	
	/**
	 * Margin in the parameter's integer units, used only by SMALLER, SMALLER_EQUAL, GREATER and
	 * GREATER_EQUAL while the previous state is not OK.
	 */
	private final int hysteresis;
	
	/**
	 * Builds a printf pattern from the parameter's format and appends the unit; for example,
	 * format "5" gives "%5d", so 42 prints as "   42", while a null or empty format gives plain
	 * "%d".
	 */
	private String print(Int32Parameter p) {
		String format = "";
		if (p.getFormat() != null && !p.getFormat().isEmpty()) {
			format = p.getFormat();
		}
		return String.format(Locale.US, "%" + format + "d", p.getValue()) + p.getUnit();
	}
	
	/**
	 * Formats exactly like print, but any exception from String.format, such as a format string
	 * that does not fit the d conversion, yields an empty string instead of propagating.
	 */
	private String printWithHysteresis(Int32Parameter p) {
		String format = "";
		if (p.getFormat() != null && !p.getFormat().isEmpty()) {
			format = p.getFormat();
		}
		try {
			return String.format(Locale.US, "%" + format + "d", p.getValue()) + p.getUnit();
		} catch (Exception e) {
			return "";
		}
	}
	
	public SimpleInt32Check(final Int32Parameter parameterToCheck, final OkOperation operation,
							final Int32Parameter parameterLimit, final int hysteresis) {
		this.parameterToCheck = parameterToCheck;
		this.parameterLimitParameter = parameterLimit;
		this.operation = operation;
		this.hysteresis = hysteresis;
	}
	
	/**
	 * Leaves the limit null and the hysteresis zero, so only ORDINARY_NUMBER fits this
	 * constructor: every other case in checkOk, getExactReason and getCheckString reads the limit
	 * parameter.
	 */
	public SimpleInt32Check(final Int32Parameter parameterToCheck, final OkOperation operation) {
		this.parameterToCheck = parameterToCheck;
		this.parameterLimitParameter = null;
		this.operation = operation;
		this.hysteresis = 0;
	}
	
	@Override
	public boolean checkOk(ErrorState lastState) {
		// A null state counts as OK, so a first evaluation uses the unshifted limit.
		if (lastState == null || lastState == ErrorState.OK) {
			switch (operation) {
			case ORDINARY_NUMBER:
				if (!Float.isInfinite(parameterToCheck.getValue()) && 
						!Float.isNaN(parameterToCheck.getValue())) {
					return true;
				}
				break;
			case EQUAL:
				if (parameterToCheck.getValue() == parameterLimitParameter.getValue()) {
					return true;
				}
				break;
			case SMALLER:
				if (parameterToCheck.getValue() < parameterLimitParameter.getValue()) {
					return true;
				}
				break;
			case SMALLER_EQUAL:
				if (parameterToCheck.getValue() <= parameterLimitParameter.getValue()) {
					return true;
				}
				break;
			case GREATER:
				if (parameterToCheck.getValue() > parameterLimitParameter.getValue()) {
					return true;
				}
				break;
			case GREATER_EQUAL:
				if (parameterToCheck.getValue() >= parameterLimitParameter.getValue()) {
					return true;
				}
				break;
				// Any operation not listed above is treated as a not-equal check.
				default:
					if (parameterToCheck.getValue() != parameterLimitParameter.getValue()) {
						return true;
					}
				break;
			}
		} else {
			// While in error, the limit is shifted by the hysteresis before reporting OK again
			switch (operation) {
			case ORDINARY_NUMBER:
				if (!Float.isInfinite(parameterToCheck.getValue()) && 
				!Float.isNaN(parameterToCheck.getValue())) {
					return true;
				}
				break;
			case EQUAL:
				if (parameterToCheck.getValue() == parameterLimitParameter.getValue()) {
					return true;
				}
				break;
			case SMALLER:
				// Example: SMALLER with limit 10 and hysteresis 2 while in error: a value of 9
				// stays in error because 9 < 8 is false, and only 7 or less reports OK again.
				if (parameterToCheck.getValue() < parameterLimitParameter.getValue() - hysteresis) {
					return true;
				}
				break;
			case SMALLER_EQUAL:
				if (parameterToCheck.getValue() <= parameterLimitParameter.getValue() - hysteresis) {
					return true;
				}
				break;
			case GREATER:
				if (parameterToCheck.getValue() > parameterLimitParameter.getValue() + hysteresis) {
					return true;
				}
				break;
			case GREATER_EQUAL:
				if (parameterToCheck.getValue() >= parameterLimitParameter.getValue() + hysteresis) {
					return true;
				}
				break;
	
			default:
				if (parameterToCheck.getValue() != parameterLimitParameter.getValue()) {
					return true;
				}
			}
		}
		// Reached whenever the selected comparison, shifted or not, does not hold.
		return false;
	}

	@Override
	public String getExactReason() {
		// Describes the failure by printing the opposite operator; for example, a GREATER check
		// against limit 10 with value 7 gives "7 < 10" with units appended, and the hysteresis is
		// not part of the text.
		switch (operation) {
		case ORDINARY_NUMBER:
			return "";
		case EQUAL:
			return print(parameterToCheck) + " != " + print(parameterLimitParameter);
		case SMALLER:
			return print(parameterToCheck) + " > " + printWithHysteresis(parameterLimitParameter);
		case SMALLER_EQUAL:
			return print(parameterToCheck) + " >= " + printWithHysteresis(parameterLimitParameter);
		case GREATER:
			return print(parameterToCheck) + " < " + printWithHysteresis(parameterLimitParameter);
		case GREATER_EQUAL:
			return print(parameterToCheck) + " <= " + printWithHysteresis(parameterLimitParameter);
		default:
			return print(parameterToCheck) + " == " + print(parameterLimitParameter);
		}
	}

	@Override
	public String getCheckString() {
		// Shows the limit's raw value and unit without the parameter's format, and lists the
		// hysteresis only for the four ordering operations, using the limit's unit.
		switch (operation) {
		case ORDINARY_NUMBER:
			return "";
		case EQUAL:
			return "Check: ==" + parameterLimitParameter.getValue() + parameterLimitParameter.getUnit();
		case SMALLER:
			return "Check: < " + parameterLimitParameter.getValue() + parameterLimitParameter.getUnit() + "; Hysteresis: " + hysteresis + parameterLimitParameter.getUnit();
		case SMALLER_EQUAL:
			return "Check: <= " + parameterLimitParameter.getValue() + parameterLimitParameter.getUnit() + "; Hysteresis: " + hysteresis + parameterLimitParameter.getUnit();
		case GREATER:
			return "Check: > " + parameterLimitParameter.getValue() + parameterLimitParameter.getUnit() + "; Hysteresis: " + hysteresis + parameterLimitParameter.getUnit();
		case GREATER_EQUAL:
			return "Check: >= " + parameterLimitParameter.getValue() + parameterLimitParameter.getUnit() + "; Hysteresis: " + hysteresis + parameterLimitParameter.getUnit();

		default:
			return "Check: !=" + parameterLimitParameter.getValue() + parameterLimitParameter.getUnit();
		}
	}

}

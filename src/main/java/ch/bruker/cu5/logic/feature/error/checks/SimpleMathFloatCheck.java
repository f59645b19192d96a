/*
 * Decides whether the result of combining two float parameters with an arithmetic operation is OK
 * relative to a limit parameter, and describes the check and any failure as text.
 * calculateOperation combines the parameters' current values. checkOk evaluates that result once
 * per call. It compares the result directly when the previous state is OK or null. Otherwise the
 * ordering operations compare it against a limit moved by the hysteresis. getExactReason and
 * getCheckString format the operands and the limit through the shared print helper.
 */
package ch.bruker.cu5.logic.feature.error.checks;

import ch.bruker.cu5.logic.feature.error.CheckErrorCheckIfc;
import ch.bruker.jac.config.FloatParameter;

import java.util.Locale;

public class SimpleMathFloatCheck implements CheckErrorCheckIfc {

	private final FloatParameter parameterToCheck1;
	
	private final FloatParameter parameterToCheck2;
	
	private final ParamOperation paramOperation;
	
	private final FloatParameter parameterLimitParameter;

	private final OkOperation operation;
	
	/**
	 * Margin in the limit's units, applied only to the ordering operations while the previous
	 * state is not OK.
	 */
	private final float hysteresis;
	
	/**
	 * With no format the pattern is "%.3f", so 2.5 prints as "2.500"; a plain format such as ".1"
	 * gets "f" appended to give "%.1f", while a parameter reporting a special float format
	 * supplies the whole conversion itself.
	 */
	private String print(FloatParameter p) {
		String format = ".3f";
		if (p.getFormat() != null && !p.getFormat().isEmpty()) {
			if (p.hasSpecialFloatFormat()) {
				format = p.getFormat();
			}else {
				format = p.getFormat() + "f";
			}
		}
		return String.format(Locale.US, "%" + format, p.getValue()) + p.getUnit();
	}
	
	public SimpleMathFloatCheck(final FloatParameter parameterToCheck1, final ParamOperation paramOperation,
							final FloatParameter parameterToCheck2, final OkOperation operation,
							final FloatParameter parameterLimit, final float hysteresis) {
		this.parameterToCheck1 = parameterToCheck1;
		this.paramOperation = paramOperation;
		this.parameterToCheck2 = parameterToCheck2;
		this.parameterLimitParameter = parameterLimit;
		this.operation = operation;
		this.hysteresis = hysteresis;
	}
	
	/**
	 * Leaves the limit null, so only ORDINARY_NUMBER fits here: the other operations read the
	 * limit in checkOk, getExactReason and getCheckString.
	 */
	public SimpleMathFloatCheck(final FloatParameter parameterToCheck1, final ParamOperation paramOperation,
			final FloatParameter parameterToCheck2, final OkOperation operation) {
		this.parameterToCheck1 = parameterToCheck1;
		this.paramOperation = paramOperation;
		this.parameterToCheck2 = parameterToCheck2;
		this.parameterLimitParameter = null;
		this.operation = operation;
		this.hysteresis = 0f;
	}
	
	/**
	 * Any operation other than PLUS, MINUS and MULT divides; a float division by zero gives an
	 * infinity, or NaN for 0/0, which ORDINARY_NUMBER then reports as not OK.
	 */
	private float calculateOperation() {
		switch (paramOperation) {
		case PLUS:
			return parameterToCheck1.getValue() + parameterToCheck2.getValue();
		case MINUS:
			return parameterToCheck1.getValue() - parameterToCheck2.getValue();
		case MULT:
			return parameterToCheck1.getValue() * parameterToCheck2.getValue();
		default:
			return parameterToCheck1.getValue() / parameterToCheck2.getValue();
		}
	}
	
	@Override
	public boolean checkOk(ErrorState lastState) {
		// Computed once so that every branch tests the same value; if it is NaN, every comparison
		// below is false except the not-equal default, which is true.
		float val = calculateOperation();
		if (lastState == null || lastState == ErrorState.OK) {
			switch (operation) {
			case ORDINARY_NUMBER:
				if (!Float.isInfinite(val) && 
						!Float.isNaN(val)) {
					return true;
				}
				break;
			case EQUAL:
				if (val == parameterLimitParameter.getValue()) {
					return true;
				}
				break;
			case SMALLER:
				if (val < parameterLimitParameter.getValue()) {
					return true;
				}
				break;
			case SMALLER_EQUAL:
				if (val <= parameterLimitParameter.getValue()) {
					return true;
				}
				break;
			case GREATER:
				if (val > parameterLimitParameter.getValue()) {
					return true;
				}
				break;
			case GREATER_EQUAL:
				if (val >= parameterLimitParameter.getValue()) {
					return true;
				}
				break;
				default:
					if (val != parameterLimitParameter.getValue()) {
						return true;
					}
				break;
			}
		} else {
			// While in error, the limit is shifted by the hysteresis before reporting OK again
			switch (operation) {
			case ORDINARY_NUMBER:
				if (!Float.isInfinite(val) && 
				!Float.isNaN(val)) {
					return true;
				}
				break;
			case EQUAL:
				if (val == parameterLimitParameter.getValue()) {
					return true;
				}
				break;
			case SMALLER:
				// Example: SMALLER with limit 50 and hysteresis 5 while in error: a value of 47
				// stays in error because 47 < 45 is false, and OK returns once the value drops
				// below 45.
				if (val < parameterLimitParameter.getValue() - hysteresis) {
					return true;
				}
				break;
			case SMALLER_EQUAL:
				if (val <= parameterLimitParameter.getValue() - hysteresis) {
					return true;
				}
				break;
			case GREATER:
				if (val > parameterLimitParameter.getValue() + hysteresis) {
					return true;
				}
				break;
			case GREATER_EQUAL:
				if (val >= parameterLimitParameter.getValue() + hysteresis) {
					return true;
				}
				break;
	
			default:
				if (val != parameterLimitParameter.getValue()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String getExactReason() {
		// The operand expression is built first, for example "1.000V + 2.000V" for two parameters
		// with unit "V". The opposite operator of the check and the formatted limit are then
		// appended, while ORDINARY_NUMBER discards the expression and returns an empty string.
		String s = print(parameterToCheck1);
		switch (paramOperation) {
			case PLUS:
				s += " + " + print(parameterToCheck2);
				break;
			case MINUS:
				s += " - " + print(parameterToCheck2);
				break;
			case MULT:
				s += " * " + print(parameterToCheck2);
				break;
			default:
				s += " / " + print(parameterToCheck2);
				break;
			}
			
		switch (operation) {
		case ORDINARY_NUMBER:
			return "";
		case EQUAL:
			return s + " != " + print(parameterLimitParameter);
		case SMALLER:
			return s + " > " + print(parameterLimitParameter);
		case SMALLER_EQUAL:
			return s + " >= " + print(parameterLimitParameter);
		case GREATER:
			return s + " < " + print(parameterLimitParameter);
		case GREATER_EQUAL:
			return s + " <= " + print(parameterLimitParameter);
		default:
			return s + " == " + print(parameterLimitParameter);
		}
	}

	@Override
	public String getCheckString() {
		// The limit goes through print, but the hysteresis uses Java's default float text, so 0.5f
		// shows as "0.5" followed by the limit's unit; ORDINARY_NUMBER reads no limit, so it also
		// works when the limit is null.
		switch (operation) {
		case ORDINARY_NUMBER:
			return "Check:  = ordinary number";
		case EQUAL:
			return "Check: ==" + print(parameterLimitParameter);
		case SMALLER:
			return "Check: < " + print(parameterLimitParameter) + "; Hysteresis: " + hysteresis + parameterLimitParameter.getUnit();
		case SMALLER_EQUAL:
			return "Check: <= " + print(parameterLimitParameter) + "; Hysteresis: " + hysteresis + parameterLimitParameter.getUnit();
		case GREATER:
			return "Check: > " + print(parameterLimitParameter) + "; Hysteresis: " + hysteresis + parameterLimitParameter.getUnit();
		case GREATER_EQUAL:
			return "Check: >= " + print(parameterLimitParameter) + "; Hysteresis: " + hysteresis + parameterLimitParameter.getUnit();

		default:
			return "Check: !=" + print(parameterLimitParameter);
		}
	}

}

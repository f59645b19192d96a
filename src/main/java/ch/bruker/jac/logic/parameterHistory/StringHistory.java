package ch.bruker.jac.logic.parameterHistory;

import ch.bruker.jac.config.StringParameter;

/**
 * This class adds convenience methods around a string parameter.
 * This class can keep a history of the requested parameter.
 * 
 */
public class StringHistory extends ParameterHistory<String, StringParameter> {
	/**
	 * Constructor to add a history to a parameter.
	 * Helpful in logic programs to keep the values from previous time steps.
	 * The history can be of size 1, that means only one previous time step.
	 * @param parameter The parameter to manage
	 */
	public StringHistory(StringParameter parameter) {
		super(parameter);
	}

	/**
	 * Constructor to add a history to a parameter.
	 * Helpful in logic programs to keep the values from previous time steps.
	 * The history can be of size 1, that means only one previous time step.
	 * @param parameter The parameter to manage
	 * @param historyLength number of previous history steps to keep
	 */
	public StringHistory(StringParameter parameter, int historyLength) {
		super(parameter, historyLength);
	}

	/**
	 * Getter for the value of the managed parameter.
	 * @return the value of the managed parameter
	 */
	@Override
	public String getValue() {
		// Reads the live parameter rather than a stored history entry.
		return parameter.getValue();
	}
	
	/**
	 * Setter for the value of amanaged parameter.
	 * @param value The new value to set.
	 */
	@Override
	public void setValue(String value){
		// No limit check, warning or best-effort fallback is done here, unlike the numeric
		// histories.
		parameter.setValue(value);
	}

	

	
	/**
	 * Getter for the maximum allowed value of a managed parameter.
	 */
	@Override
	public String getMax() {
		// Strings carry no limits, so both bounds are null. Callers comparing against the minimum
		// or maximum must handle null.
		return null;
	}

	
	/**
	 * Getter for the minimum allowed value of a managed parameter.
	 */
	@Override
	public String getMin() {
		return null;
	}

	
	

}

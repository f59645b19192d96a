package ch.bruker.jac.logic.parameterHistory;

import ch.bruker.jac.config.DoubleParameter;
import ch.bruker.util.BUtil;

/**
 * This class adds convenience methods around a limited double parameter.
 * This class can keep a history of the requested parameter.
 * 
 */
public class DoubleHistory extends ParameterHistory<Double, DoubleParameter> {
	/**
	 * Constructor to add a history to a parameter.
	 * Helpful in logic programs to keep the values from previous time steps.
	 * The history can be of size 1, that means only one previous time step.
	 * @param parameter The parameter to manage
	 */
	public DoubleHistory(DoubleParameter parameter) {
		super(parameter);
	}

	/**
	 * Constructor to add a history to a parameter.
	 * Helpful in logic programs to keep the values from previous time steps.
	 * The history can be of size 1, that means only one previous time step.
	 * @param parameter The parameter to manage
	 * @param historyLength number of previous history steps to keep
	 */
	public DoubleHistory(DoubleParameter parameter, int historyLength) {
		super(parameter, historyLength);
	}

	/**
	 * Getter for the value of the managed parameter.
	 * @return the value of the managed parameter
	 */
	@Override
	public Double getValue() {
		return parameter.getValue();
	}
	
	/**
	 * Setter for the value of amanaged parameter.
	 * @param value The new value to set.
	 */
	@Override
	public void setValue(Double value) {
		// The parameter's setter reports whether it accepted the value. On false, a warning with
		// name, value and unit is printed and the same value goes to the best-effort setter.
		if (! parameter.setValue(value))
		{
			BUtil.println("Warning: Set value for "+parameter.getName()+" is out of limits: "+value+parameter.getUnit()+". Doing best effort");
			setValueBestEffort(value);
		}
	}

	/**
	 * Sets the value of the managed parameter on a best effort basis.
	 * @param value The new value to set.
	 */
	public void setValueBestEffort(Double value) {
		// How the value is adjusted is left to the parameter. No warning is printed when this is
		// called directly.
		parameter.setValueBestEffort(value);
	}

	/**
	 * Getter for the maximum allowed value of a managed parameter.
	 */
	@Override
	public Double getMax() {
		return parameter.getMax();
	}

	/**
	 * Lower limit of the managed parameter, read from it on each call.
	 */
	@Override
	public Double getMin() {
		return parameter.getMin();
	}

}

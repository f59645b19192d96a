package ch.bruker.jac.logic.parameterHistory;

import ch.bruker.jac.config.Parameter;
import ch.bruker.util.BUtil;

import java.util.LinkedList;
import java.util.Vector;

public abstract class ParameterHistory<ValueType, ParameterType extends Parameter> {
	static Vector<ParameterHistory> parameterHistories = new Vector<ParameterHistory>();

	protected ParameterType parameter;
	public static final int DEFAULT_MAX_HISTORY_COUNT = 1;
	private int maxHistoryCount = DEFAULT_MAX_HISTORY_COUNT; // this means only the current position is tracked
	LinkedList<ValueType> history = new LinkedList<ValueType>();

	/**
	 * Constructor to add a history to a parameter. This is necessary to access
	 * past values for this parameter.
	 * 
	 * @param parameter
	 *            any parameter type.
	 */
	public ParameterHistory(ParameterType parameter) {
		this.parameter = parameter;

		// add this to a list of all parameter histories
		parameterHistories.add(this);
	}
	
	/**
	 * Constructor to add a history to a parameter.
	 * Helpful in logic programs to keep the values from previous time steps.
	 * The history can be of size 1, that means only one previous time step.
	 * @param parameter The parameter to manage
	 * @param historyLength number of previous history steps to keep
	 */
	public ParameterHistory(ParameterType parameter, int historyLength) {
		this.parameter = parameter;
		this.maxHistoryCount = historyLength;
		if (maxHistoryCount < 1)
			throw new IndexOutOfBoundsException("ParameterHistory.historyLength must be > 0");

		// add this to a list of all parameter histories
		parameterHistories.add(this);
	}

	public static void updateAllHistories() {
		for (ParameterHistory parameterHistory : parameterHistories) {
			parameterHistory.updateHistory();
		}
	}

	private void updateHistory() {
		history.addFirst(getValue());

		// remove an additional position
		if (history.size() > maxHistoryCount)
			history.removeLast();
	}
	
	protected void updateHistory(ValueType value) {
		history.addFirst(value);

		// remove an additional position
		if (history.size() > maxHistoryCount)
			history.removeLast();
	}

	public ValueType getSampledValue() {
		return getValue(0);
	}

	abstract public ValueType getValue();

	abstract public void setValue(ValueType value);

	public void updateRelatedObject() {
		parameter.updateRelatedObjects();
	}

	public ParameterType getParameter() {
		return parameter;
	}

	public ValueType getValue(int historyPosition) {
		if (historyPosition > 0)
			throw new IndexOutOfBoundsException("The given historyPosition " + historyPosition + " of " + parameter.getName()
					+ " should be smaller or equal 0");

		if (historyPosition < -maxHistoryCount + 1) {
			new IndexOutOfBoundsException("The given historyPosition " + historyPosition + " of " + parameter.getName()
					+ " should be between 0 and -maxHistoryCount+1=" + (maxHistoryCount - 1)).printStackTrace();
			maxHistoryCount = -historyPosition+1;
			BUtil.println("Increasing the historySize to " + maxHistoryCount+" to meet the requirement next time.");
		}
 
		// check the depth of availeable history is at least to reach back historyPosition:
		// if not, reach back as far as possible
		if(-historyPosition > history.size() - 1) {
			historyPosition = -history.size() + 1;
		}
		return history.get(-historyPosition);
	}

	public abstract ValueType getMax();

	public abstract ValueType getMin();

	public int getMaxHistoryCount() {
		return maxHistoryCount;
	}

	public int getHistorySize() {
		return history.size();
	}

}

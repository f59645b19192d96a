/*
 * Keeps a bounded list of past values of one Int32Parameter, appended each time updateHistory is
 * called. getValue renders that list as semicolon-separated numbers rounded to the parameter's
 * step size.
 */
package ch.bruker.jac.config;

import java.util.LinkedList;

public class Int32HistoryStringParameter extends HistoryStringParameter {
	private static final long serialVersionUID = 2367325256694834542L;
	private Int32Parameter param;
	private LinkedList<Integer> history = new LinkedList<Integer>();
	
	public Int32HistoryStringParameter(Int32Parameter paramToMakeHistoryOf) {
		param = paramToMakeHistoryOf;
		setDisplayedNameAndUnit(param.getName(), param.getUnit());
	}
	
	public synchronized void updateHistory() {
		// Drops the oldest entries until there is room, so after the append the list holds at most
		// historySize entries.
		while (historySize != null && history.size() >= historySize.getValue())
			history.removeFirst();
		history.addLast(param.getValue());
	}
	
	@Override
	public synchronized String getValue() {
		try {
			// Trims again in case historySize was lowered after the last update.
			while (historySize != null && history.size() > historySize.getValue())
				history.removeFirst();
			int stepSize = param.getStepSize();
			StringBuffer buf = new StringBuffer();
			for (int i : history) {
				// Integer division truncates toward zero; for example, with step 10, 57 becomes 50
				// and -57 becomes -50. A step of 0 throws here, and the catch then returns an
				// empty string.
				int tmp = i/stepSize;
				buf.append(tmp*stepSize);
				buf.append(";");
			}
			return buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}

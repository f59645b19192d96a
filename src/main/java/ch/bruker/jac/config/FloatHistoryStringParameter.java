/*
 * Keeps an oldest-first record of a float parameter's value and renders it as semicolon-terminated
 * text. Callers sample with updateHistory, and getValue formats the samples, each cut down to a
 * multiple of the parameter's step size.
 */
package ch.bruker.jac.config;

import ch.bruker.util.BUtil;

import java.util.Iterator;
import java.util.LinkedList;

public class FloatHistoryStringParameter extends HistoryStringParameter
{
	private static final long serialVersionUID = 2367325256694834542L;
	
	private FloatParameter param;
	private LinkedList<Float> history = new LinkedList<Float>();

	public FloatHistoryStringParameter(FloatParameter paramToMakeHistoryOf)
	{
		super();
		this.param = paramToMakeHistoryOf;
		setDisplayedNameAndUnit(param.getName(), param.getUnit());
	}
	
	public synchronized void updateHistory() {
		// Trims to one below the limit, so the appended sample leaves exactly historySize entries;
		// a null historySize keeps every sample.
		while (historySize != null && history.size() >= historySize.getValue()) {
			history.removeFirst();
		}
		history.addLast(param.getValue());
	}
	
	public synchronized String getValue() {
		try {
			// remove values that are in excess
			while (historySize != null && history.size() > historySize.getValue()) {
				history.removeFirst();
			}
			   
			// use step size to round off
			float stepSize = param.getStepSize();
			    
			StringBuffer buf = new StringBuffer();
			Iterator<Float> it = history.iterator();
			while (it.hasNext()){
				float f = it.next();
				if (BUtil.isUnReal(f)) {
					// unreal values are written as NaN
					buf.append("NaN;");
				} else {
					// round value according to number of valid digits
					int i = (int) (f / stepSize);
					buf.append(i * stepSize);
					buf.append(";");
				}
			}
			return buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}

/*
 * Wraps a float parameter with the shared sampled history and adds trend tests over it. Each test
 * compares the live value with the sample timeIntervals steps back; getValue(-k) falls back to the
 * oldest stored sample when the history is shorter. getMeanValue and linearRegression summarize
 * the last n samples.
 */
package ch.bruker.jac.logic.parameterHistory;

import ch.bruker.jac.config.FloatParameter;
import ch.bruker.util.BUtil;

public class FloatHistory extends ParameterHistory<Float, FloatParameter> {

	public FloatHistory(FloatParameter floatparameter) {
		super(floatparameter);
	}

	public FloatHistory(FloatParameter floatparameter, int historyLength) {
		super(floatparameter, historyLength);
	}

	@Override
	public Float getValue() {
		return parameter.getValue();
	}

	@Override
	public void setValue(Float value) {
		// A rejected value is logged and then passed to the parameter's best-effort setter
		// instead.
		if (! parameter.setValue(value))
		{
			BUtil.println("Warning: Set value for "+parameter.getName()+" is out of limits: "+value+parameter.getUnit()+". Doing best effort");
			setValueBestEffort(value);
		}
	}

	public void setValueBestEffort(float value) {
		parameter.setValueBestEffort(value);
	}

	@Override
	public Float getMax() {
		return parameter.getMax();
	}

	@Override
	public Float getMin() {
		return parameter.getMin();
	}
	/**
	 * This function answers the question if the current value increased by more than increaseDelta in the last timeIntervals time steps
	 */
	public boolean increasedMoreThan(float increaseDelta, int timeIntervals)
	{

		// Uses the live value, not the latest sample, so a change since the last history update
		// already counts.
		if (parameter.getValue() - getValue(-timeIntervals)>increaseDelta)
			return true;
		else 
			return false;

	}
	
	public boolean increasedLessThan(float increaseDelta, int timeIntervals)
	{

		if (parameter.getValue() - getValue(-timeIntervals)<increaseDelta)
			return true;
		else 
			return false;

	}
	
	public boolean decreasedMoreThan(float decreaseDelta, int timeIntervals)
	{

		if ( getValue(-timeIntervals) - parameter.getValue() >decreaseDelta)
			return true;
		else 
			return false;

	}
	
	public boolean decreasedLessThan(float decreaseDelta, int timeIntervals)
	{

		if ( getValue(-timeIntervals) - parameter.getValue() <decreaseDelta)
			return true;
		else 
			return false;

	}
	
	public boolean changedLessThan(float delta, int timeIntervals)
	{

		if ( Math.abs(getValue(-timeIntervals) - parameter.getValue() ) < delta)
			return true;
		else 
			return false;

	}
	
	/**
	 * Holds the slope a and the intercept b found by linearRegression.
	 */
	public class ABValue {
		public final float a,b;
		public ABValue(float a, float b){
			this.a=a; this.b=b;
		}
	}

	/** calculates the mean value of the last n sampled values*/
	public Float getMeanValue(int n)
	{
		float sumy=0f;
		for (int i=(n-1);i>=0;i--)
		{
			sumy+=getValue(-i);
		}
		// With n of zero this divides 0 by 0 and returns NaN.
		return sumy/((float)n);
	}
	
	
	/** calculates a linear regression over the last n sampled values*/
	public ABValue linearRegression(int n)
	{
		int sumx=0;
		float sumy=0f;
		// Reading back further than the history length enlarges the history, so later calls find
		// enough samples.
		for (int i=(n-1);i>=0;i--)
		{
			sumx+=i;
			sumy+=getValue(-i);
		}
		double xbar=(float)sumx/(float)n;
		double ybar=sumy/(float)n;
		double xxbar=0;
		double xybar=0;
		// Index x runs from 0 for the oldest sample to n-1 for the newest. For samples 1, 3, 5,
		// xbar is 1, ybar 3, xxbar 2 and xybar 4, giving slope 2 and intercept 1.
		for (int i=0;i<=(n-1);i++)
		{
			double yi=getValue(i-n+1);
			xxbar+=(i-xbar)*(i-xbar);
			xybar+=(i-xbar)*(yi-ybar);
		}
		// With n of 1, xxbar is zero and the slope is NaN.
		double a=xybar/xxbar;
		double b=ybar-a*xbar;
		return new ABValue((float)a,(float)b);
	}

}

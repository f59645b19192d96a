package ch.bruker.cu5.hal;

import java.util.LinkedList;
import java.util.Vector;

/**
*	This class implements an Infinite Impulse Response filter.
*/
public class IRFilter {

	/** Coefficients on the input. */
	Vector<Double> b;
	/** Coefficients on the output. */
	Vector<Double> a;
	/** The input list. */
	LinkedList<Double> li;
	/** The output list. */
	LinkedList<Double> lo;
	
	/** 
	* Construct a IR filter from the parts of a transfer function.
	* @param bVec The coefficients on the input.
	* @param aVec The coefficients on the output.
	*/
	public IRFilter(Vector<Double> bVec, Vector<Double> aVec) {
		b = bVec;
		a = aVec;
		li = new LinkedList<Double>();
		lo = new LinkedList<Double>();
	}
	
	/**
	*	Calculate the next output value of this filter from the given input value.
	*/
	public double calculateNextValue(double dIn) {

		double dVal = 0.0d;
		//	first test if the actual input value is plausible
		if( Double.isInfinite(dIn) || Double.isNaN(dIn)) {
			//	reset the IR filter
			li.clear();
			lo.clear();
			return dIn;
		}
		else {
			//	valid input, add it to the input list
			li.addFirst(dIn);
			//	now chop the input list to the size of the coefficient vector b
			if( li.size() > b.size())
				li.removeLast();

			//	first accumulate the inputs, then subtract the previous outputs
			for(int i=0; i < b.size() && i < li.size(); i++)
				dVal += li.get(i).doubleValue() * b.elementAt(i).doubleValue();
			for(int i=0; (i+1) < a.size() && i < lo.size(); i++)
				dVal -= lo.get(i).doubleValue() * a.elementAt(i+1).doubleValue();

			//	now add the output to the output list
			lo.addFirst(dVal);
			//	now chop the output list to the size of the coefficient vector a
			if( (lo.size()+1) > a.size())
				lo.removeLast();

			//	the filtered value
			return dVal;
		}
	}
	
	/**
	*	This method can be used by filter users to determine, if a
	* value calculated by a call to {@link #calculateNextValue(double)}
	* after a filter reset already is stable.
	* @return	true if the filter output is valid and can be used, 
	* false the filter is not yet stable after a reset.
	*/
	public boolean useFilterValue() {
		
		if( (lo.size()+1) >= a.size() && li.size() >= b.size())
			return true;
		else
			return false;
	}
	
}

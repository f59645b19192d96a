package ch.bruker.jac.logic.pidController;

import ch.bruker.jac.logic.parameterHistory.FloatHistory;

import java.util.Vector;

/**
 * The ControllerOuputSplitter accepts an float history as input and splits
 * its value to the positive or the negative output vector.
 */
public class ControllerOutputSplitter {
	public enum SplitterType{
		FILL_FIRST_ELEMENT_FIRST,
		SPLIT_EVENLY
	}
	
	Vector<FloatHistory> positiveOutputs;
	Vector<FloatHistory> negativeOutputs;
	FloatHistory output;
	private final SplitterType type;
	
	public ControllerOutputSplitter(FloatHistory output, Vector<FloatHistory> positiveOutputs, Vector<FloatHistory> negativeOutputs)
	{
		this.output = output;
		this.positiveOutputs = positiveOutputs;
		this.negativeOutputs = negativeOutputs;
		this.type = SplitterType.FILL_FIRST_ELEMENT_FIRST;
	} 
	
	public ControllerOutputSplitter(FloatHistory output, Vector<FloatHistory> positiveOutputs, Vector<FloatHistory> negativeOutputs, SplitterType type)
	{
		this.output = output;
		this.positiveOutputs = positiveOutputs;
		this.negativeOutputs = negativeOutputs;
		this.type = type;
	} 
	
	/**
	 * Splits part of the residual signal from controller to the first element,
	 * then all signal above to the next element and so on. Per strategy, the first element gets 
	 * a maximum output, until controller output is used up.
	 */
	public void calculateSplittedOutput()
	{
		float residualOutput = output.getValue();
		
		if(residualOutput > 0)
		{
			for(FloatHistory vectorComponent: positiveOutputs)
			{
				vectorComponent.setValueBestEffort(residualOutput);
				residualOutput = Math.max(residualOutput - vectorComponent.getValue(), 0);
			}
			for(FloatHistory vectorComponent: negativeOutputs)
				vectorComponent.setValueBestEffort(0);
		}
		else
		{
			for(FloatHistory vectorComponent: negativeOutputs)
			{
				vectorComponent.setValueBestEffort(residualOutput);
				residualOutput = Math.min(residualOutput - vectorComponent.getValue(), 0);
			}
			for(FloatHistory vectorComponent: positiveOutputs)
				vectorComponent.setValueBestEffort(0);
		}
	}
	
	public void calculateEvenlySplittedOutput()
	{
		float outputValue = output.getValue();
		
		if(outputValue > 0)
		{
			for(FloatHistory vectorComponent: positiveOutputs)
				vectorComponent.setValueBestEffort(outputValue / positiveOutputs.size());
			for(FloatHistory vectorComponent: negativeOutputs)
				vectorComponent.setValueBestEffort(0);
		}
		else
		{
			for(FloatHistory vectorComponent: negativeOutputs)
				vectorComponent.setValueBestEffort(outputValue / negativeOutputs.size());
			for(FloatHistory vectorComponent: positiveOutputs)
				vectorComponent.setValueBestEffort(0);
		}
	}

	public void calculateOutputs() {
		switch(type)
		{
		case FILL_FIRST_ELEMENT_FIRST:
			calculateSplittedOutput();
			break;
		case SPLIT_EVENLY:
			calculateEvenlySplittedOutput();
			break;
		}
		
	}

}

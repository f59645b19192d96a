/*
 * Tracks the N2 level only while the detailed state reports ON_ZERO_BOILOFF, and fails when the
 * level has fallen by more than the allowed drop since the oldest stored sample. loop() must be
 * called repeatedly to fill a bounded sample history. checkOk() compares the oldest sample with
 * the current reading and tightens the limit by the hysteresis after an error.
 */
package ch.bruker.cu5.logic.feature.error.checks;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.logic.feature.error.CheckErrorCheckIfc;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.util.BUtil;

import java.util.LinkedList;
import java.util.Locale;

public class N2LevelZboDropCheck implements CheckErrorCheckIfc
{
	private final FloatParameter n2LevelParameter;
	private final FloatParameter maxDropParameter;
	private final EnumParameter bsnlDetailedStateParameter;
	private final float hysteresis;
	
	private String print(FloatParameter parameter)
	{
		String format = ".3f";
		if(parameter.getFormat() != null && !parameter.getFormat().isEmpty())
		{
			if(parameter.hasSpecialFloatFormat()) {
				format = parameter.getFormat();
			}
			else {
				format = parameter.getFormat() + "f";
			}
		}
		return String.format(Locale.US, "%" + format, parameter.getValue()) + parameter.getUnit();
	}
	
	
	
	/**
	 * With 1441 samples, the oldest and newest are 1440 sampling intervals apart.
	 */
	private final static int DEFAULT_HISTORY_SIZE_MINUTES = 1441;
	
	private int secondsCounter = 0;
	private int historySizeMinutes = DEFAULT_HISTORY_SIZE_MINUTES;
	private final LinkedList<Float> n2LevelHistory;
	
	public N2LevelZboDropCheck(final FloatParameter n2LevelParameter,
			final FloatParameter maxDropParameter,
			final EnumParameter bsnlDetailedStateParameter,
			final float hysteresis)
	{
		this.n2LevelParameter = n2LevelParameter;
		this.maxDropParameter = maxDropParameter;
		this.bsnlDetailedStateParameter = bsnlDetailedStateParameter;
		this.hysteresis = hysteresis;
		this.n2LevelHistory = new LinkedList<>();
	}
	
	public void loop()
	{
		if(this.bsnlDetailedStateParameter.getValue() == Cu5Definitions.BsnlDetailedState.ON_ZERO_BOILOFF.value)
		{
			// Only every 60th consecutive call in the state stores a sample; calls 1 to 59 return
			// early.
			this.secondsCounter++;
			if(this.secondsCounter < 60) {
				return;
			}
			this.n2LevelHistory.addLast(this.n2LevelParameter.getValue());
			
			// Dropping from the front keeps the oldest remaining sample as the reference that
			// checkOk reads.
			while(this.n2LevelHistory.size() > this.historySizeMinutes) {
				this.n2LevelHistory.removeFirst();
			}
			
			this.secondsCounter = 0;
		}
		else
		{
			// Leaving the state empties the history, so checkOk passes until the first new sample
			// is stored.
			this.secondsCounter = 0;
			this.n2LevelHistory.clear();
		}
	}
	
	@Override
	public boolean checkOk(final ErrorState lastState)
	{
		boolean checkOk = true;
		if(this.n2LevelHistory.size() <= 0) {
			return true;
		}
		final float oldN2Level = this.n2LevelHistory.getFirst();
		if(!BUtil.isReal(oldN2Level)) {
			return true;
		}
		
		// After an error the allowed drop shrinks by the hysteresis. For example, with max drop 2,
		// hysteresis 0.5, oldest 80 and current 78.2, the drop of 1.8 passes from OK but fails
		// from ERROR.
		float maxDrop = this.maxDropParameter.getValue();
		if(lastState == ErrorState.ERROR) {
			maxDrop -= this.hysteresis;
		}
		
		if((oldN2Level - this.n2LevelParameter.getValue()) > maxDrop) {
			checkOk = false;
		}
		return checkOk;
	}
	@Override
	public String getExactReason()
	{
		return this.n2LevelParameter.getDisplayedName() + " dropped more than " + this.print(this.maxDropParameter);
	}
	
	@Override
	public String getCheckString() {
		return "Check: LN2 level drops < " + this.print(this.maxDropParameter) + " during ZBO; Hysteresis: " + this.hysteresis + "%/d"; 
	}
	
	
}

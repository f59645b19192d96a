/*
 * Simulates a temperature that advances one step per simLoop call, driven by a heater PWM read
 * from a shared FloatParameter, a cold base temperature and a warm ceiling. With cooling on and
 * nonzero PWM, two chained low-pass accumulators produce an offset that is added to the cold
 * temperature. With cooling on and zero PWM, temp moves by the cool step and stops at the cold
 * temperature. With cooling off, temp relaxes toward the warm temperature and is capped there.
 */
package ch.bruker.cu5.logic.sim;

import ch.bruker.jac.config.FloatParameter;

public class TempSimulator {
	
	FloatParameter pwmPercent;
	
	float lastHeaterPwm;
	
	float warmTemp;
	float coldTemp;
	float coldTempChangeDelta = 0.0f; // requested offset of the cold temperature
	float coldTempChangeDeltaAct; // current offset, ramps towards coldTempChangeDelta
	float targetTemp;

	float temp = 0.0f;
	float tempAccu1 = 0.0f;
	float tempAccu2 = 0.0f;
	
	float tempAccu1Delay1 = 0.0f;
	float tempAccu1Delay2 = 0.0f;
	
	
	public TempSimulator(FloatParameter pwmPercentParameter, float coldTemperature, float warmTemperature) {
		pwmPercent = pwmPercentParameter;
		coldTemp = coldTemperature;
		warmTemp = warmTemperature;
		
		temp = warmTemp;
	}

	private static final boolean FAST_WARMUP = false;
	
	public float simLoop(float cool, boolean coolingOn, float kelvinPer100Percent) { 
		
		float sig = Math.signum(coldTempChangeDelta);
		if ( sig > 0 ) {
			// Ramps the actual offset 0.05 per call toward the requested one; a request of 0.12
			// from 0 gives 0.05, 0.10, 0.12. A zero request resets it at once.
			coldTempChangeDeltaAct = Math.min( coldTempChangeDelta, coldTempChangeDeltaAct + 0.05f );
		} else if ( sig < 0 ) {
			coldTempChangeDeltaAct = Math.max( coldTempChangeDelta, coldTempChangeDeltaAct - 0.05f );
		} else {
			coldTempChangeDeltaAct = 0f;
		}
		
		float coldTemp = this.coldTemp + coldTempChangeDeltaAct;
		
		// temp follows temp0  (ideal heater effect) 
		float warm1 = - cool * (float)Math.exp((coldTemp - temp)/10f);
		// temp0 reaches warm effect over time
		float warm2; 
		if ( coolingOn ) {
			warm2 = - cool/5000f * (warmTemp - temp);
		} else {
			warm2 = - cool/250f * (warmTemp - temp);
		}
		
		if ( coolingOn ) {
			lastHeaterPwm = pwmPercent.getValue();
			if ( pwmPercent.getValue() <= 0.00001f ) {  // heater off: cool linearly down to the cold temperature
				tempAccu1 = 0.0f;
				// Seeds the second stage with the current offset, so a later heated step continues
				// from temp without a jump.
				tempAccu2 = temp - coldTemp;
				
				temp += cool;
				if ( temp < coldTemp )
					temp = coldTemp;
				
			} else {
				
				// First stage keeps 0.9 of its value per step, so at steady PWM it settles at
				// kelvinPer100Percent*pwm/100; with 2 and 50 it settles at 1.0.
				tempAccu1 = tempAccu1*0.9f + kelvinPer100Percent/1000f *pwmPercent.getValue();
				// Second stage closes 1% of its gap to the first stage per step.
				tempAccu2 = tempAccu2 + 0.01f * (tempAccu1-tempAccu2);
				temp = tempAccu2 + coldTemp;	
			}
		} else {
			
			tempAccu1 = 0.0f;
			tempAccu2 = temp - coldTemp;
			
			float heat = 0.0f;
			if ( pwmPercent.getValue() > 0.0f ) {
				heat = -cool;	
			}  
			
			// limit to the warm temperature
			float tTemp = temp + warm1 + warm2;
			// The cap applies before the heat term is added.
			if ( tTemp > warmTemp ) {
				tTemp = warmTemp;
			}
			
			temp = tTemp + heat;
		}
		
		return temp;
	}

	public void loadColdValues(float expectedEndTemp) {
		// Both stages start at the same offset, so the filter begins as if already settled there.
		tempAccu1 = expectedEndTemp-coldTemp;
		tempAccu2 = tempAccu1;
		
		temp = expectedEndTemp;
	}
	
	
	public void loadWarmValues(float expectedEndTemp) {
		// Clearing the PWM keeps the warm branch from adding a heat term.
		pwmPercent.setValue(0.0f); 
		temp = expectedEndTemp;
	}

	public void setColdTemp(float coldTemp) {
		this.coldTemp = coldTemp;
	}
	
	
	
	/**
	 * @return the temperature rounded to 1/20th Kelvin
	 */
	public float getValue() {
		float fVal = temp;
		// Truncates toward zero in 1/20 K steps: 21.37 becomes 427/20, which is 21.35.
		int i = (int)(20f*temp);
		fVal = ((float)i)/20f;
		
		// result is not used
		pwmPercent.getName().equals("CU5_PWM_PREAMP_HEATER");
		
		return fVal;
	}

	public void setColdTempDelta(float delta) {
		coldTempChangeDelta = delta;
	}
	
}

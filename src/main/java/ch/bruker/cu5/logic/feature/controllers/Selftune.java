/*
 * Self-tunes a PID set by relay oscillation, one step for each periodic calculateOutput call after
 * startSelftune. The PD_ states raise heating power until the process overshoots target plus
 * hysteresis; getNextPDState then fixes the relay power selftunePower. The ST_ states switch power
 * between 0 and selftunePower and record one full oscillation's period and peak-to-peak swing,
 * which calculatePid turns into kp, ti and td. Handlers share timers (stateStartTime,
 * flexibleStartTime) and flags across calls. hasCompleted and hasAborted report the outcome once
 * the machine is back in US_IDLE.
 */
package ch.bruker.cu5.logic.feature.controllers;

import ch.bruker.jac.logic.parameterHistory.FloatHistory;
import ch.bruker.util.BUtil;

public class Selftune
{
	/**
	 * US_ states are setup, PD_ states ramp power by gradient and bending of the process value,
	 * and ST_ states run the relay oscillation and the final power hand-over.
	 */
	public enum SelftuneState
	{
		US_IDLE,
		US_START,
		US_INITIALIZING,
		PD_ABOVE_TARGET,
		PD_FALLING_NEG_BEND,
		PD_FALLING_POS_BEND,
		PD_RISING_NEG_BEND,
		PD_RISING_POS_BEND,
		PD_MAX_POWER_REACHED,
		ST_ABOVE_TARGET_TEMPERATURE,
		ST_BELOW_TARGET_TEMPERATURE,
		ST_COMPLETE
	}

	/**
	 * Where the process value lies relative to the band target ± selftuneHysteresis, as classified
	 * by getProcessRegion.
	 */
	private enum SelftuneRegion
	{
		ABOVE,
		BELOW,
		BETWEEN
	}

	FloatHistory target; 
	FloatHistory process;
	FloatHistory power;
	FloatHistory maxPower;
	PIDSet pidSet;
	
	float sampleTimeEstimatorSec = 1; //estimate target temperature over this timespan
	/**
	 * 10 minutes; limits PD_MAX_POWER_REACHED and each below-target phase, and half of it (5
	 * minutes) bounds the slow-progress exits in doBelowTargetState.
	 */
	long belowTargetTimeoutMs = 600000;
	/**
	 * 20 minutes; limits the wait for cooling in PD_ABOVE_TARGET and ST_ABOVE_TARGET_TEMPERATURE
	 * before aborting.
	 */
	long aboveTargetTimeoutMs = 1200000; 
	float estimatedTimeToTargetSecLimit = 600;
	/**
	 * Factors applied to the current power when ramping in the PD states; every result is floored
	 * at minimumSelftunePower.
	 */
	float fivePercentMultiplicator = 1.05f;
	float tenPercentMultiplicator = 1.1f;
	float fityPercentMultiplicator = 1.5f;
	
	/**
	 * Durations in ms of the most recent below and above half-cycles; doCompleteState derives the
	 * duty cycle from them.
	 */
	private float lastBelowTargetCycleTime;
	private float lastAboveTargetCycleTime;
	private final float epsilon = 0.01f;
	private final float minimumSelftunePower = 2.0f; 
	private float startSelftunePower;
	/**
	 * Relay amplitude, fixed in getNextPDState when the process first exceeds the band: 1.4 ×
	 * current power, capped by maxPower and floored by startSelftunePower.
	 */
	private float selftunePower;
	private final float selftuneHysteresis = 0.5f; //selftune +/-HYSTERESIS
	
	/**
	 * Stays false until the first above-to-below crossing; minimum and maximum are tracked only
	 * afterwards.
	 */
	private boolean measurementStarted = false;
	/**
	 * Set on every getNextPDState call that sees ABOVE. If still set at the next above-to-below
	 * crossing, measurement restarts instead of completing. The below-phase timeouts clear it.
	 */
	private boolean additionalSelftuneCycleNeeded = false;
	private boolean autoPower = true; 
	/**
	 * Start of the one-hour overall limit; each startSelftune call resets it, even during a run.
	 */
	private long selftuneStartTime = 0;
	/**
	 * Set when calculateOutput notices a state change; some handlers also reset it to restart
	 * their own timers.
	 */
	private long stateStartTime = 0;
	private long pidTuneStartTime = 0;
	private int stateCounter;
	/**
	 * Timer for the extra power boosts that fire when a PD step turns into negative bending.
	 */
	private long flexibleStartTime = 0;
	/**
	 * Set once the PID values are written; only doInitializeState clears it, so after a finished
	 * run stopSelftune still leaves hasCompleted true.
	 */
	private boolean complete = false;
	/**
	 * Counts below-phase calls with negative bending and a slow approach. The calls need not be
	 * consecutive; it resets only when that phase is left.
	 */
	private int risingNegBendingCounter = 0;
	/**
	 * Zero means no negative-gradient period has been seen in the current below phase.
	 */
	private long negGradStartTime = 0;
	
	/**
	 * Trough and peak of the measured oscillation, reset to 10000.0 and 0.0 whenever a measurement
	 * cycle starts.
	 */
	float selftuneMaximumTemperature;
	float selftuneMinimumTemperature;
	/**
	 * Milliseconds from measurement start to completion, which is one full below-plus-above cycle;
	 * used as the critical period.
	 */
	long selfTuneTime;
	
	private SelftuneState state = SelftuneState.US_IDLE;
	/**
	 * Lags state by one call, so calculateOutput notices a transition at the start of the call
	 * after the handler made it.
	 */
	private SelftuneState oldState = SelftuneState.US_IDLE;	
	
	
	
	public Selftune(FloatHistory target, FloatHistory process, FloatHistory power, FloatHistory maxPower, PIDSet pidSet)
	{	this.target = target;
		this.process = process;
		this.power = power;
		this.maxPower = maxPower;
		this.pidSet = pidSet;
	}
	
	
	
	/**
	 * Only moves an idle machine to US_START; a running sequence keeps its state and only gets a
	 * fresh one-hour limit.
	 */
	public void startSelftune()
	{
		selftuneStartTime = System.currentTimeMillis();
		if (state == SelftuneState.US_IDLE)
		{	state = SelftuneState.US_START;
		}
	}

	public void stopSelftune()
	{	power.setValueBestEffort(0);
		state = SelftuneState.US_IDLE;	
	}

	private void abortSelftune()
	{	power.setValueBestEffort(0);
		state = SelftuneState.US_IDLE;	
	}

	/**
	 * Runs the overall timeout before the change bookkeeping, so an abort to US_IDLE is logged and
	 * timed in the same call.
	 */
	public void calculateOutput()
	{
		// 60 × 60 × 1000 = 3,600,000 ms.
		if ((state != SelftuneState.US_IDLE) && ((System.currentTimeMillis() - selftuneStartTime) > (60 * 60 * 1000)))
		{
			BUtil.println("Selftune timed out after one hour.");
			abortSelftune();
		}

		// Handlers measure time in a state from here, so a state's timer starts one call after the
		// transition.
		if (state != oldState)
		{	stateCounter = 0;
			stateStartTime = System.currentTimeMillis();	
			BUtil.println("Selftune.calculateOutput(): New state: " + state);
			oldState = state;
		}	

		switch (state)
		{
			case US_IDLE: 
			{	break;
			}

			case US_START:
			{	doStartState();
				break;
			}

			case US_INITIALIZING:
			{	doInitializeState();
				break;
			}

			case PD_ABOVE_TARGET:
			{	doPDAboveTargetState();
				break;
			}

			case PD_FALLING_NEG_BEND:
			{	doPDFallingNegativeBendingState();
				break;
			}

			case PD_FALLING_POS_BEND:
			{	doPDFallingPositiveBendingState();
				break;
			}

			case PD_RISING_NEG_BEND:
			{	doPDRisingNegativeBendingState();
				break;
			}

			case PD_RISING_POS_BEND:
			{	doPDRisingPositiveBendingState();
				break;
			}

			case PD_MAX_POWER_REACHED:
			{	doPDMaxPowerReachedState();
				break;
			}

			case ST_ABOVE_TARGET_TEMPERATURE:
			{	doAboveTargetState();
				break;
			}

			case ST_BELOW_TARGET_TEMPERATURE:
			{	doBelowTargetState();
				break;
			}

			case ST_COMPLETE:
			{	doCompleteState();
				break;
			}

			default:
			{	BUtil.println("Selftune: undefined state: " + state);
				state = SelftuneState.US_IDLE;
				break;
			}
		}
	}

	/**
	 * Leaves power untouched; only resets measurement flags and the start power.
	 */
	private void doStartState()
	{	measurementStarted = false;
		additionalSelftuneCycleNeeded = false;
		startSelftunePower = minimumSelftunePower;
		state = SelftuneState.US_INITIALIZING;
		BUtil.println("Selftune started with target " + target.getValue() + target.getParameter().getUnit());
	}

	/**
	 * Waits for more than five history samples because getProcessBending reads offset -4. Example
	 * with target 50: if the process is below 50.5 and would reach it in 0–100 s, it is already
	 * heading there, so the machine waits power-off in PD_ABOVE_TARGET. Otherwise it picks a PD
	 * state and applies the 2 W start power.
	 */
	private void doInitializeState()
	{	if(autoPower)
		{	if(process.getHistorySize() > 5)
			{	startSelftunePower = minimumSelftunePower;
				BUtil.println("Selftune: Starting with " + startSelftunePower + "W minimum power");
				if ((process.getValue() < (target.getValue() + selftuneHysteresis)))
				{   float timeToTarget = estimateTimeToTarget(target.getValue() + selftuneHysteresis);
					if ((timeToTarget > 0) && (timeToTarget < 100))
					{   state = SelftuneState.PD_ABOVE_TARGET;
					}
					else
					{   state = getNextPDState();
						power.setValueBestEffort(startSelftunePower);
					}                
				}
				else
				{   state = SelftuneState.PD_ABOVE_TARGET;
				}
			}
		}
		else
		{	if(process.getHistorySize() > 5)
			{	startSelftunePower = maxPower.getValue();
				power.setValueBestEffort(startSelftunePower);
				state = getNextPDState();
			}			
		}
		// These resets run on every call, including calls still waiting for history.
		flexibleStartTime = System.currentTimeMillis();
		risingNegBendingCounter = 0;
		negGradStartTime = 0;
		complete = false;
	}

	/**
	 * Keeps power at 0 while the process cools. Staying in the same state does not reset
	 * stateStartTime, so the 20-minute limit covers the whole wait. It leaves once the process is
	 * below target − hysteresis and not rising back within 100 s.
	 */
	void doPDAboveTargetState()
	{	float timeToTarget = 0;
		float targetTemperature = target.getValue();
		power.setValueBestEffort(0.0f);
		if (System.currentTimeMillis() - stateStartTime > aboveTargetTimeoutMs)
		{   BUtil.println("Selftune could not reach target temperature within 20 minutes. Insufficient chilling?");
			abortSelftune();
		}
		else
		{   timeToTarget = estimateTimeToTarget(targetTemperature + selftuneHysteresis);
			if (process.getValue() < (targetTemperature - selftuneHysteresis))
			{   if ((timeToTarget > 0) && (timeToTarget < 100))
				{   state = SelftuneState.PD_ABOVE_TARGET;
				}
				else
				{   state = getNextPDState();
					power.setValueBestEffort(startSelftunePower);
				}                
			}
			else
			{   state = SelftuneState.PD_ABOVE_TARGET;
			}
		}
	}

	/**
	 * Falling and accelerating despite heating: aborts after 50 s. After 5 s the timer is not
	 * reset, so power grows 10% on every call, e.g. 2 → 2.2 → 2.42 W.
	 */
	void doPDFallingNegativeBendingState()
	{   if (System.currentTimeMillis() - stateStartTime > 50000)
		{   BUtil.println("Selftune: shows no reaction to heating.");
			abortSelftune();
		}
		else
		{   if (System.currentTimeMillis() - stateStartTime > 5000)
			{   power.setValueBestEffort(Math.max(minimumSelftunePower, (tenPercentMultiplicator * power.getValue())));
			}
		}
		state = getNextPDState();
	}

	/**
	 * Falling but levelling off: +0.1 W per call, and a 50% jump every 60 s. If the next step is
	 * falling-negative, a further 50% boost is allowed at most every 10 s.
	 */
	void doPDFallingPositiveBendingState()
	{   if (System.currentTimeMillis() - stateStartTime > 60000)
		{   power.setValueBestEffort(Math.max(minimumSelftunePower, (fityPercentMultiplicator * power.getValue())));
			stateStartTime = System.currentTimeMillis();
		}
		else
		{   power.setValueBestEffort(Math.max(minimumSelftunePower, (power.getValue() + 0.1f)));
		}
		state = getNextPDState();
		if (state == SelftuneState.PD_FALLING_NEG_BEND)
		{   if (System.currentTimeMillis() - flexibleStartTime > 10000)
			{   power.setValueBestEffort(Math.max(minimumSelftunePower, (fityPercentMultiplicator * power.getValue())));
				flexibleStartTime = System.currentTimeMillis();
			}                
		}
	}

	/**
	 * Rising but slowing down: raises power 10% every 5 s.
	 */
	void doPDRisingNegativeBendingState()
	{   if (System.currentTimeMillis() - stateStartTime > 5000)
		{   power.setValueBestEffort(Math.max(minimumSelftunePower, tenPercentMultiplicator * power.getValue()));
			stateStartTime = System.currentTimeMillis();
		}
		state = getNextPDState();
	}
	 
	/**
	 * Rising and accelerating: every 5 s power rises 10% if the target is more than 300 s away, or
	 * 5% if more than 120 s away, and is held otherwise. If bending turns negative, a boost
	 * follows at most every 6 s.
	 */
	void doPDRisingPositiveBendingState()
	{   float targetTemperature = target.getValue();
		float timeToTarget = estimateTimeToTarget(targetTemperature + selftuneHysteresis);
		if (System.currentTimeMillis()- stateStartTime > 5000)
		{   if (timeToTarget > 300)
			{	power.setValueBestEffort(Math.max(minimumSelftunePower, (tenPercentMultiplicator * power.getValue())));
				stateStartTime = System.currentTimeMillis();
			}
			else if (timeToTarget > 120)
			{   power.setValueBestEffort(Math.max(minimumSelftunePower, fivePercentMultiplicator * power.getValue()));
				stateStartTime = System.currentTimeMillis();
			}
		}
		state = getNextPDState();
		if (state == SelftuneState.PD_RISING_NEG_BEND)
		{   if (System.currentTimeMillis() - flexibleStartTime > 6000)
			{   if (timeToTarget > 120)
				{   power.setValueBestEffort(Math.max(minimumSelftunePower, (tenPercentMultiplicator * power.getValue())));
				}
				else
				{	power.setValueBestEffort(Math.max(minimumSelftunePower, (fivePercentMultiplicator * power.getValue())));
				}
				flexibleStartTime = System.currentTimeMillis();
			}                
		}
	}
	
	/**
	 * Never raises power. Each warning prints once through stateCounter; the insufficient-power
	 * message comes on the sixth qualifying call. It leaves once the process is above the band or
	 * power has dropped below maxPower − epsilon, and aborts after 10 minutes.
	 */
	void doPDMaxPowerReachedState()
	{	float targetTemperature = target.getValue();
		float timeToTarget = estimateTimeToTarget(targetTemperature + selftuneHysteresis);	
		if(maxPower.getValue() < epsilon)
		{	if(stateCounter == 0) 
			{	BUtil.println("Selftune can not tune. Power limitation is 0W.");
				stateCounter = 1;
			}
		}
		else if (Math.abs(timeToTarget) > estimatedTimeToTargetSecLimit)
		{	if(stateCounter <= 5)
			{	if(stateCounter == 5)
				{	BUtil.println("Selftune can not tune. Insufficient power.");
				}
				stateCounter++;
			}
		}
		if (System.currentTimeMillis() - stateStartTime > belowTargetTimeoutMs)
		{	BUtil.println("Selftune could not reach target temperature. Power limitation?");
			abortSelftune();
		}
		else
		{	if (getProcessRegion() == SelftuneRegion.ABOVE)
			{	state = getNextPDState();
			}
			else
			{	if((maxPower.getValue() - epsilon) > power.getValue())
				{	state = getNextPDState();
				}
			}
		}		
	}
	
	/**
	 * Relay-on half-cycle: selftunePower is reapplied on every call. After 10 minutes the machine
	 * falls back to PD ramping with no extra cycle.
	 */
	void doBelowTargetState()
	{	double timeTotarget = 0;
		float targetTemperature = this.target.getValue();
		power.setValueBestEffort(selftunePower);
		if (System.currentTimeMillis() - stateStartTime > belowTargetTimeoutMs)
		{	state = getNextPDState();
			additionalSelftuneCycleNeeded = false;
		}
		else
		{	if(autoPower)
			{	if (getProcessGradient() < 0.0f)
				{   if (negGradStartTime == 0)
					{   negGradStartTime = System.currentTimeMillis();
					}            
					else if (System.currentTimeMillis() - negGradStartTime > belowTargetTimeoutMs / 2)
					{   state = getNextPDState();
						negGradStartTime = 0;
						additionalSelftuneCycleNeeded = false;
					}            
				}
				else if (getProcessBending() < 0.0f)
				{   timeTotarget = estimateTimeToTarget(targetTemperature + selftuneHysteresis);
					// timeTotarget is in seconds, so this compares it with 300 s.
					if (timeTotarget * 1000 > belowTargetTimeoutMs / 2)
					{   risingNegBendingCounter++;
						if (risingNegBendingCounter > 10)
						{   state = getNextPDState();
							risingNegBendingCounter = 0;
							additionalSelftuneCycleNeeded = false;
						}
					}
				}
			}
			// Crossing above the band overrides any PD fallback chosen just above and starts the
			// power-off half-cycle.
			switch (getProcessRegion())
			{   case ABOVE:
				{   lastBelowTargetCycleTime = System.currentTimeMillis() - stateStartTime;
					power.setValueBestEffort(0.0f);
					state = SelftuneState.ST_ABOVE_TARGET_TEMPERATURE;
					break;
				}
			}
			BUtil.println("Below: " + process.getValue());
			if (measurementStarted)
			{	if (process.getValue()< selftuneMinimumTemperature)
				{	selftuneMinimumTemperature = process.getValue();
				}
			}

		}
		// Clears the counters so the next below phase starts fresh.
		if (state != SelftuneState.ST_BELOW_TARGET_TEMPERATURE)
		{	risingNegBendingCounter = 0;
			negGradStartTime = 0;
		}
	}

	/**
	 * Relay-off half-cycle. The first crossing below the band starts measurement, and a pending
	 * extra cycle restarts it. Otherwise the period since pidTuneStartTime is one full oscillation
	 * and tuning completes, with power already switched back on.
	 */
	void doAboveTargetState()
	{	power.setValueBestEffort(0.0f);
		if (System.currentTimeMillis() - stateStartTime > aboveTargetTimeoutMs)
		{	BUtil.println("Selftune could not reach target temperature whithin 20 minutes. Insufficient chilling?");
			abortSelftune();
		}
		else
		{	switch (getProcessRegion())
			{	case BELOW:
				{   
					lastAboveTargetCycleTime = System.currentTimeMillis() - stateStartTime;
					power.setValueBestEffort(selftunePower);
					state = SelftuneState.ST_BELOW_TARGET_TEMPERATURE;
					if (!measurementStarted)
					{   measurementStarted = true;
						selftuneMaximumTemperature = 0.0f;
						selftuneMinimumTemperature = 10000.0f;
						pidTuneStartTime = System.currentTimeMillis();
					}
					else if (additionalSelftuneCycleNeeded)
					{   BUtil.println("Selftune.doAboveTargetState: additional selftune cycle necessary.");
						additionalSelftuneCycleNeeded = false;
						measurementStarted = true;
						selftuneMaximumTemperature = 0.0f;
						selftuneMinimumTemperature = 10000.0f;
						pidTuneStartTime = System.currentTimeMillis();
					}
					else
					{   selfTuneTime = System.currentTimeMillis()- pidTuneStartTime;
						state = SelftuneState.ST_COMPLETE;
					}
					break;
				}
			}
			BUtil.println("Above: " + process.getValue());
			if (measurementStarted)
			{	if (process.getValue() > selftuneMaximumTemperature)
				{	selftuneMaximumTemperature = process.getValue();
				}
			}
		}
	}

	/**
	 * The duty cycle is lastBelow / (lastBelow + lastAbove). Example: 120 s below and 360 s above
	 * give 0.25. PID values are computed once.
	 */
	void doCompleteState()
	{	double belowAboveRatio = lastBelowTargetCycleTime / (lastBelowTargetCycleTime + lastAboveTargetCycleTime);    
		float targetTemperature = target.getValue();
		if (!complete)
		{	calculatePid(selftunePower * belowAboveRatio);
			complete = true;
		}
		// Continues heating only while the process is under target, at most
		// lastBelowTargetCycleTime, and only if that was under 10 minutes. Example at 120000 ms
		// and 0.25: full power for 120000 × 0.25 × 0.8 − 1000 = 23000 ms, then 0.25 ×
		// selftunePower until 120 s, then idle.
		if ((lastBelowTargetCycleTime < 600000) && ((System.currentTimeMillis() - stateStartTime) < lastBelowTargetCycleTime) && (process.getValue() < targetTemperature))
		{   if ((System.currentTimeMillis() - stateStartTime) < (lastBelowTargetCycleTime * belowAboveRatio * 0.8 - 1000))
			{   power.setValueBestEffort(selftunePower);
			}
			else
			{   power.setValueBestEffort((float)(selftunePower * belowAboveRatio));
			}
		}
		else
		{   state = SelftuneState.US_IDLE;
		}
	}

	/**
	 * Critical period in seconds from selfTuneTime; critical gain 4 × power / (3.14 ×
	 * peak-to-peak). Example: 10 W and a 2 K swing give K ≈ 6.37, so kp ≈ 3.18. A period of 300 s
	 * gives ti = 450 and td = 75.
	 */
	void calculatePid(double integratorPreloadPower)
	{   double criticalRegulatorT = selfTuneTime * 0.001;
		double criticalRegulatorK = 4 * selftunePower / (3.14 * (selftuneMaximumTemperature - selftuneMinimumTemperature));
		BUtil.println("Selftune critical T: " + criticalRegulatorT + ", critical K: " + criticalRegulatorK);
		float standardKp = (float)(0.5 * criticalRegulatorK);
		float standardTi = (float)(1.5 * criticalRegulatorT);
		float standardTd = (float)(0.25 * criticalRegulatorT);
		pidSet.kp.setValueBestEffort(standardKp);
		pidSet.ti.setValueBestEffort(standardTi);
		pidSet.td.setValueBestEffort(standardTd);
		BUtil.println("Selftune completed with P: " + standardKp + ", I: " + standardTi + ", D: " + standardTd);
	}

	public boolean hasCompleted()
	{
		if (complete && (state == SelftuneState.US_IDLE))
		{
			return true;
		}
		return false;
	}

	/**
	 * Also true before any run, since complete starts false.
	 */
	public boolean hasAborted()
	{
		if (!complete && (state == SelftuneState.US_IDLE))
		{
			return true;
		}
		return false;
	}

	/**
	 * Seconds until the process reaches the given value at the current gradient; negative when it
	 * moves away. Example: 48 toward 50.5 at 0.05 per second gives 50 s.
	 */
	private float estimateTimeToTarget(float target)
	{
		return ((target - process.getValue()) / getProcessGradient());
	}

	/**
	 * Difference between the newest value and the value at history offset -2, divided by
	 * sampleTimeEstimatorSec.
	 */
	private float getProcessGradient()
	{
		return ((process.getValue() - process.getValue(-2)) / sampleTimeEstimatorSec);
	}

	/**
	 * Second difference over offsets 0, -2 and -4. Example: 48.5, 49, 50 give 50 − 98 + 48.5 =
	 * 0.5, a positive value for an accelerating rise.
	 */
	float getProcessBending()
	{
		return ((process.getValue() - 2.0f * process.getValue(-2)) + process.getValue(-4));
	}

	/**
	 * With target 50: below 49.5 is BELOW, above 50.5 is ABOVE, and both borders count as BETWEEN.
	 */
	private SelftuneRegion getProcessRegion()
	{
		double higherBorder, lowerBorder;

		lowerBorder = target.getValue() - selftuneHysteresis;
		higherBorder = target.getValue() + selftuneHysteresis;

		if (process.getValue() < lowerBorder)
		{
			return SelftuneRegion.BELOW;
		}
		else if (process.getValue() > higherBorder)
		{
			return SelftuneRegion.ABOVE;
		}
		else
		{
			return SelftuneRegion.BETWEEN;
		}
	}

	/**
	 * Zero gradient counts as falling and zero bending as negative. Reaching maxPower overrides
	 * the PD choice, and being above the band overrides both.
	 */
	private SelftuneState getNextPDState()
	{
		SelftuneState returnState = SelftuneState.US_INITIALIZING; //just set to something
		if (getProcessGradient() > 0.0f)
		{   if (getProcessBending() > 0.0f)
			{   returnState = SelftuneState.PD_RISING_POS_BEND;
			}
			else
			{   returnState = SelftuneState.PD_RISING_NEG_BEND;
			}
		}
		else
		{   if (getProcessBending() > 0.0f)
			{   returnState = SelftuneState.PD_FALLING_POS_BEND;
			}
			else
			{   returnState = SelftuneState.PD_FALLING_NEG_BEND;
			}
		}
		if(power.getValue() > (maxPower.getValue()- epsilon))
		{	returnState = SelftuneState.PD_MAX_POWER_REACHED;
		}
		// Example: 5 W with maxPower 20 gives min(20, 7) = 7 W, raised to startSelftunePower if
		// lower. The log prints the value before that floor.
		if (getProcessRegion() == SelftuneRegion.ABOVE)
		{   float selftunePower = power.getValue();
			selftunePower = Math.min(maxPower.getValue(), selftunePower * 1.4f);
			additionalSelftuneCycleNeeded = true;
			this.selftunePower = Math.max(startSelftunePower, selftunePower);
			BUtil.println("Selftune.getNextPDState(): Selftune power is " + selftunePower + "W");
			returnState = SelftuneState.ST_ABOVE_TARGET_TEMPERATURE;
		}
		return returnState;
	}

}

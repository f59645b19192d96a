/*
 * Keeps the SW10 and SW11 switches and the VT cause of the emergency lift in step with the sample
 * temperature sensor, and recomputes the sample temperature limits on every call to check. check
 * first refreshes the limits. It then takes a reduced path that only follows whether the sensor
 * cable is present (cold dismount, dummy CRP or MRI system) or the full state check. Each path
 * resets the other path's remembered state, so switching paths makes the new one write its outputs
 * again. Outputs are written only when the remembered state changes, and initialize must run
 * before check because it creates the switch histories.
 */
package ch.bruker.cu5.logic.feature.safety;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.logic.feature.Cu5Io;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.cu5.logic.feature.ResultingAction;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.logic.parameterHistory.BooleanHistory;
import ch.bruker.util.BUtil;

 class SampleVTMonitor {
	
	Cu5Io cu5Io;
	Cu5Modules cu5Modules;
	Cu5Safety cu5Safety;
	

	
	/**
	 * Outcome of the last full check; NotInitialized matches none of the other states, so the next
	 * check always writes the switches and lift.
	 */
	private enum SampleVTMonitorState {
		AllOK,
		SensorError,
		HighTemperature,
		LowTemperature,
		NotInitialized,
	}
	
	/**
	 * Chooses which set of ResultingActions is handed to the raised errors; NO_IMPACT falls
	 * through to the default set.
	 */
	public enum StateMachineTrigger {
		EM_WARMUP, ABORT_COOLDOWN, NO_IMPACT,
	}
	
	
	/**
	 * Remembered switch positions for the reduced path only; NotInitialized forces the next write.
	 */
	private enum SwitchState {
		on, off, NotInitialized,
	}

	/**
	 * Null until initialize runs.
	 */
	public BooleanHistory sw10BvtEnable;
	public BooleanHistory sw11SampleSupply;


	private SampleVTMonitorState lastMonitorState = SampleVTMonitorState.NotInitialized;
	private SwitchState lastSw11State = SwitchState.NotInitialized;
	private SwitchState lastSw10State = SwitchState.NotInitialized;


	/**
	 * One-shot latches for the invalid-limit log lines below; nothing clears them, so each is
	 * printed at most once per instance.
	 */
	private boolean suppressRepeatedLowLimitErrors = false;
	private boolean suppressRepeatedHighLimitErrors = false;


	SampleVTMonitor(Cu5Io cu5Io, Cu5Modules cu5Modules, Cu5Safety cu5Safety) {
		this.cu5Io = cu5Io;
		this.cu5Modules = cu5Modules;
		this.cu5Safety = cu5Safety;
	}

	/**
	 * Both parameters must exist in the configuration as BooleanParameter, or the casts fail.
	 */
	public void initialize(Configuration config) {
		sw10BvtEnable = new BooleanHistory((BooleanParameter) config.getParameter("CU5_SW10_BVT_ENABLE"));
		sw11SampleSupply = new BooleanHistory((BooleanParameter) config.getParameter("CU5_SW11_SAMPLE_SUPPLY"));
	}
	
	

	/**
	 * Returns true on the reduced path, and otherwise only when the full check ends in AllOK or
	 * HighTemperature.
	 */
	public boolean check(boolean forceErrorMessages, boolean suppressRepeatedErrorMessages,
			StateMachineTrigger trigger) {
		updateVtTemperatureRange();
		
		// Entering the reduced path resets the full-check state, so returning to the full check
		// rewrites all outputs.
		if (cu5Modules.cpColdDismount.getValue() || cu5Modules.dummyCrp.getValue() || cu5Modules.mriSystem) {
			this.lastMonitorState = SampleVTMonitorState.NotInitialized;
			return this.checkSW11Only();
		} else {
			this.lastSw11State = SwitchState.NotInitialized;
			this.lastSw10State = SwitchState.NotInitialized;
			return this.checkInternal(forceErrorMessages, suppressRepeatedErrorMessages, trigger);
		}
	}

	/**
	 * Switches SW10 on and switches the VT supply (SW11) on only while the VT sensor cable is connected.
	 */
	private boolean checkSW11Only() {	
		// The reduced path never raises the VT lift, so it clears that cause on every call.
		cu5Modules.emergencyGasSystem.setEmergencyLift(EmergencyGasSystem.EmLiftCause.VT, false);
		
		if (this.lastSw10State != SwitchState.on) {
			this.sw10BvtEnable.setValue(true);
			this.lastSw10State = SwitchState.on;
		}
		
		// Uses NoEffect with messages suppressed, so a missing cable here only turns off the
		// supply and raises nothing.
		if (this.cu5Safety.checkCablePluggedIn(cu5Io.sampleTemperature, 0.0f, 999.0f, ResultingAction.NoEffect, true)) {
			// no vt sensor connected, switch VT supply off
			if (this.lastSw11State != SwitchState.off) {
				this.sw11SampleSupply.setValue(false);
				this.lastSw11State = SwitchState.off;
			}
		} else {
			// vt sensor connected, switch VT supply on
			if (this.lastSw11State != SwitchState.on) {
				this.sw11SampleSupply.setValue(true);
				this.lastSw11State = SwitchState.on;	
			}
		}
		
		// Always true, whatever the cable state.
		return true;
	}

	private boolean checkInternal(boolean forceErrorMessages, boolean suppressRepeatedErrorMessages, StateMachineTrigger trigger) {
		// The first error after an AllOK state is always reported; later calls in an error state
		// may suppress it, and forceErrorMessages overrides both.
		boolean suppressErrorMessages = suppressRepeatedErrorMessages && lastMonitorState != SampleVTMonitorState.AllOK;
		if (forceErrorMessages)
			suppressErrorMessages = false;

		ResultingAction actionNoVTCableOrNoSensor; // no vt sensor cable connected
		ResultingAction actionVTTempHigh; // vt sensor temperature to high
		ResultingAction actionVTTempLow; // vt sensor temperature to low (sensor connected technically)

		// the actions are different depending on the trigger state and on the emergency gas system
		if (trigger == StateMachineTrigger.EM_WARMUP) {
			// Example: EM_WARMUP with the emergency gas system on makes a missing cable raise
			// EmWarmupBvtOffEmLiftON, while the same fault with NO_IMPACT and gas off raises
			// BvtOff.
			if (cu5Modules.emergencyGasSystem.isEmergencyGasSystemOn()) {
				actionNoVTCableOrNoSensor = ResultingAction.EmWarmupBvtOffEmLiftON;
				actionVTTempHigh = ResultingAction.BvtOffEmLiftON;
				actionVTTempLow = ResultingAction.EmWarmupEmLiftON;
			} else {
				actionNoVTCableOrNoSensor = ResultingAction.EmWarmupBvtOff;
				actionVTTempHigh = ResultingAction.BvtOff;
				actionVTTempLow = ResultingAction.EmergencyWarmup;				
			}
		} else if (trigger == StateMachineTrigger.ABORT_COOLDOWN) {
			if (cu5Modules.emergencyGasSystem.isEmergencyGasSystemOn()) {
				actionNoVTCableOrNoSensor = ResultingAction.AbortCdBvtOffEmLiftON;
				actionVTTempHigh = ResultingAction.BvtOffEmLiftON;
				actionVTTempLow = ResultingAction.AbortCdEmLiftON;
			} else {
				actionNoVTCableOrNoSensor = ResultingAction.AbortCdBvtOff;
				actionVTTempHigh = ResultingAction.BvtOff;
				actionVTTempLow = ResultingAction.CooldownAborted;
			}
		} else {
			if (cu5Modules.emergencyGasSystem.isEmergencyGasSystemOn()) {
				actionNoVTCableOrNoSensor = ResultingAction.BvtOffEmLiftON;
				actionVTTempHigh = ResultingAction.BvtOffEmLiftON;
				actionVTTempLow = ResultingAction.EmLiftON;
			} else {
				actionNoVTCableOrNoSensor = ResultingAction.BvtOff;
				actionVTTempHigh = ResultingAction.BvtOff;
				actionVTTempLow = ResultingAction.OperationContinues;
			}
		}

		// The cable check runs first, so a missing sensor wins over any temperature result; both
		// switches go off and the lift is raised once, on entry to SensorError.
		if (cu5Safety.checkCablePluggedIn(cu5Io.sampleTemperature, 0.0f, 999.0f, actionNoVTCableOrNoSensor,
				suppressErrorMessages)) {
			if (lastMonitorState != SampleVTMonitorState.SensorError) {
				sw10BvtEnable.setValue(false);
				sw11SampleSupply.setValue(false);
				cu5Modules.emergencyGasSystem.setEmergencyLift(EmergencyGasSystem.EmLiftCause.VT, true);
			}
			lastMonitorState = SampleVTMonitorState.SensorError;
		} else if (SensorBoundaryCheck.checkSensorBoundaries(cu5Io.sampleTemperature,
				cu5Modules.sampleTemperatureLimitLow.getValue(), cu5Modules.sampleTemperatureLimitHigh.getValue(),
				actionVTTempHigh, true, ErrorMessageType.ERROR)) { // 'true' suppresses the error message, only the
																	// boundary violation is determined here
			ResultingAction rAction = actionVTTempHigh;

			// The outer check only detects a reading outside [low, high]; these inner calls tell
			// which side. Example with limits 170 and 400: reading 420 fails [0, 400] and becomes
			// HighTemperature; reading 150 passes [0, 400], fails [170, 999] and becomes
			// LowTemperature.
			if (SensorBoundaryCheck.checkSensorBoundaries(cu5Io.sampleTemperature, 0,
					cu5Modules.sampleTemperatureLimitHigh.getValue(), actionVTTempHigh, true, ErrorMessageType.ERROR)) {
				// Too hot: SW10 off, SW11 kept on and the lift raised.
				if (lastMonitorState != SampleVTMonitorState.HighTemperature) {
					sw10BvtEnable.setValue(false);
					sw11SampleSupply.setValue(true);
					cu5Modules.emergencyGasSystem.setEmergencyLift(EmergencyGasSystem.EmLiftCause.VT, true);
				}
				lastMonitorState = SampleVTMonitorState.HighTemperature;
			} else if (SensorBoundaryCheck.checkSensorBoundaries(cu5Io.sampleTemperature,
					cu5Modules.sampleTemperatureLimitLow.getValue(), 999, actionVTTempHigh, true,
					ErrorMessageType.ERROR)) {
				// Too cold: both switches stay on, but the lift is still raised, and the
				// low-temperature action is used for the message below.
				if (lastMonitorState != SampleVTMonitorState.LowTemperature) {
					sw10BvtEnable.setValue(true);
					sw11SampleSupply.setValue(true);
					cu5Modules.emergencyGasSystem.setEmergencyLift(EmergencyGasSystem.EmLiftCause.VT, true);
				}
				rAction = actionVTTempLow;
				lastMonitorState = SampleVTMonitorState.LowTemperature;
			}

			// here is message relay
			SensorBoundaryCheck.checkSensorBoundaries(cu5Io.sampleTemperature,
					cu5Modules.sampleTemperatureLimitLow.getValue(), cu5Modules.sampleTemperatureLimitHigh.getValue(), rAction,
					suppressErrorMessages, ErrorMessageType.ERROR);
		} else {
			// Back in range: restores both switches and clears the VT lift cause.
			if (lastMonitorState != SampleVTMonitorState.AllOK) {
				sw10BvtEnable.setValue(true);
				sw11SampleSupply.setValue(true);
				cu5Modules.emergencyGasSystem.setEmergencyLift(EmergencyGasSystem.EmLiftCause.VT, false);
			}
			lastMonitorState = SampleVTMonitorState.AllOK;
		}

		if (lastMonitorState == SampleVTMonitorState.AllOK || lastMonitorState == SampleVTMonitorState.HighTemperature)
			return true;
		else
			return false;
	}

	/**
	 * FROM_PICS takes the heater limits and falls back to the probe limits with margins. Example:
	 * heater low is NaN and probe low is 243.15, so 243.15 - 10 = 233.15, and since 243.15 <
	 * 253.15 it becomes 223.15. Heater high is NaN and probe high is 383.15, so 383.15 + 15 =
	 * 398.15, and since it is above 373.15 it becomes 408.15. Any other setting copies its fixed
	 * limits.
	 */
	private void updateVtTemperatureRange() {
		Cu5Definitions.Cu5TemperatureRange rangeSetting = Cu5Definitions.Cu5TemperatureRange.getCu5TemperatureRange(cu5Modules.sampleTemperatureRange.getValue());

		if (Cu5Definitions.Cu5TemperatureRange.FROM_PICS == rangeSetting) {
			float limit = cu5Modules.picsProbeHeaterTemperatureLimitLow.getValue();
			if (Float.isNaN(limit)) {
				limit = cu5Modules.picsProbeTemperatureLimitLow.getValue() - 10f;
				if (cu5Modules.picsProbeTemperatureLimitLow.getValue() < 253.15f) {
					limit -= 10f;
				}
			}
			// Reached when the probe limit is NaN as well; STANDARD_OLD supplies the last
			// fallback.
			if (Float.isNaN(limit)) {
				limit = Cu5Definitions.Cu5TemperatureRange.STANDARD_OLD.lowerLimit;
			}
			cu5Modules.sampleTemperatureLimitLow.setValue(limit);
			// The limit is stored even when it is outside 170 to 300; the check only logs it.
			if (!this.suppressRepeatedLowLimitErrors && (limit < 170 || limit > 300 || Float.isNaN(limit))) {
				BUtil.println("Invalid sampleTemperatureLimitLow " + limit);
				this.suppressRepeatedLowLimitErrors = true;
			}
			limit = cu5Modules.picsProbeHeaterTemperatureLimitHigh.getValue();
			if (Float.isNaN(limit)) {
				limit = cu5Modules.picsProbeTemperatureLimitHigh.getValue() + 15f;
				if (cu5Modules.picsProbeTemperatureLimitHigh.getValue() > 373.15f) {
					limit += 10f;
				}
			}
			if (Float.isNaN(limit)) {
				limit = Cu5Definitions.Cu5TemperatureRange.STANDARD_OLD.upperLimit;
			}
			cu5Modules.sampleTemperatureLimitHigh.setValue(limit);
			// Same as the low limit, with an accepted span of 300 to 500.
			if (!this.suppressRepeatedHighLimitErrors && (limit < 300 || limit > 500 || Float.isNaN(limit))) {
				BUtil.println("Invalid sampleTemperatureLimitHigh " + limit);
				this.suppressRepeatedHighLimitErrors = true;
			}
		} else {
			cu5Modules.sampleTemperatureLimitLow.setValue(rangeSetting.lowerLimit);
			cu5Modules.sampleTemperatureLimitHigh.setValue(rangeSetting.upperLimit);
		}
	}

	/**
	 * Makes the next full check rewrite the switches and lift whatever its result.
	 */
	public void restart() {
		this.lastMonitorState = SampleVTMonitorState.NotInitialized;
	}

}

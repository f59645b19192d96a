/*
 * Runs the ON state of the BSNL state machine as a detailed sub-state machine. It starts in
 * cooldown, moves to partial load once nitrogen pressure or temperature drop low enough, and moves
 * to zero boil-off after the heater output has stayed positive long enough. The enclosing fields
 * are shared by the anonymous sub-states: zero boil-off sets the warning action, and partial load
 * and insufficient cooling power resubmit it on every loop. Entering resets the warning
 * bookkeeping and records the entry time, and leaving switches off bsnlCoEnabled.
 */
package ch.bruker.cu5.logic.feature.fsm.liq;

import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedColor;
import ch.bruker.cu5.config.Cu5Definitions.BsnlDetailedState;
import ch.bruker.cu5.config.Cu5Definitions.BsnlState;
import ch.bruker.cu5.config.Cu5PublicDefinitions;
import ch.bruker.cu5.logic.feature.error.CheckAction;
import ch.bruker.cu5.logic.feature.error.CheckError;
import ch.bruker.cu5.logic.feature.fsm.main.Cu5Fsm;
import ch.bruker.cu5.logic.feature.safety.CompoundTarget;
import ch.bruker.util.BUtil;

public class StateBsnlOn extends BsnlFsmState {
	/**
	 * time of the last zero boil off lost warning; the warning is repeated at most
	 *     once a day  (86400s*1000ms)
	 */
	long lastZboLostErrorTime = 0;
	/**
	 * Action from the latest zero boil-off lost warning. It is null until one fires, and is
	 * cleared on entering ON and on entering ON_ZERO_BOILOFF.
	 */
	CheckAction<CompoundTarget, CheckAction.Cu5EmailHeader> zboLostAction = null;
	
	/**
	 * Wall-clock time in ms of entry into ON. Partial load uses it to preload the integrator only
	 * during the first 20 s.
	 */
	long bsnlOnEnterTime = 0;
	
	StateBsnlOn(BsnlFsm fsm) {		
		super(BsnlState.ON, fsm);
	}
	@Override
	public void enter(BsnlState fromPreviousState) {
		super.enter(fromPreviousState);
		detailedFsm.registerTransitionTo(BsnlDetailedState.ON_COOLDOWN, true);
		// With 0 stored, the first zero boil-off lost warning of this ON period passes the one-day
		// check at once.
		lastZboLostErrorTime = 0;
		zboLostAction = null;
		bsnlOnEnterTime = System.currentTimeMillis();
	}
	@Override
	public void leave(BsnlState toNextState) {
		// Any exit from ON disables bsnlCoEnabled, which every entry into ON_COOLDOWN turns on.
		if (cu5Modules.bsnlCoEnabled.getValue()) {
			cu5Modules.bsnlCoEnabled.setValue(false);
		}
	}
	@Override
	public void defineSubStates() {
		detailedFsm.addState(new BsnlFsmDetailedState(BsnlDetailedState.ON_COOLDOWN) {
			@Override
			public void enter(BsnlDetailedState fromPreviousState) {
				/** coming from the cooldown preparation: close the loop valve and report cold instable to the main FSM */
				if (fromPreviousState == BsnlDetailedState.PREPARE_COOLDOWN_DONE) { 
					cu5Io.valve4WULoopBsnl.setValue(false);
					cu5Modules.cu5Fsm.handleEvent(Cu5Fsm.MainFsmEvent.COLD_INSTABLE);
				}	
				cu5Modules.bsnlCoEnabled.setValue(true);
			}
			@Override
			public void loop() {
				// cooldownTimeout is in minutes and elapsed time is in seconds. For example, 90
				// minutes times out after 5400 s.
				if (detailedFsm.elapsedTimeSec() > cu5Modules.cooldownTimeout.getValue()*60) {
					// Error action with a red LED, buzzer and alarm output on, targeting
					// T_OFF_ERROR.
					fsm.addBsnlActionOnceDeleteAtCdStart(CheckError.errorLogAndSetTime(new CheckAction(CheckAction.Cu5EmailHeader.COOL_TIMEOUT, CmuIoLedColor.LED_RED, CmuIoLedColor.LED_GREEN, CmuIoLedColor.LED_GREEN, CheckAction.Buzzer.ON, CheckAction.AlarmOutput.ON, new CompoundTarget(BsnlFsm.BsnlFsmTarget.T_OFF_ERROR)), "Cooldown timeout liquefaction", Cu5PublicDefinitions.Cu5Error.ERROR_COOLDOWN_TIMEOUT_LIQ.value));
					registerTransitionTo(BsnlDetailedState.ON_ERROR_LIQ_OFF);
				}
				else if (BUtil.isReal(cu5Io.n2Pressure.getValue()) && BUtil.isReal(cu5Io.bsnlTemperature.getValue())) {
					// Example: with setpoint 10, pressure below 16 or temperature below 80 leads
					// to partial load.
					if (cu5Io.n2Pressure.getValue() < cu5Modules.bsnlCoSetPoint.getValue()+6.f || cu5Io.bsnlTemperature.getValue() < 80) {
						registerTransitionTo(BsnlDetailedState.ON_PARTIAL_LOAD);
					}
				}
			}
		});
		detailedFsm.addState(new BsnlFsmDetailedState(BsnlDetailedState.ON_INSUFF_COOL_POWER) {
			@Override
			public void enter(BsnlDetailedState fromPreviousState) {

			}
			@Override
			public void loop() {
				// Hands over the stored zero boil-off lost action on every loop, which may be
				// null.
				setZboLostIfNecessary();
				if (BUtil.isReal(cu5Io.n2Pressure.getValue()) && BUtil.isReal(cu5Io.bsnlTemperature.getValue())) {
					if (cu5Io.n2Pressure.getValue() < cu5Modules.bsnlCoSetPoint.getValue()+6.f || cu5Io.bsnlTemperature.getValue() < 80) {
						registerTransitionTo(BsnlDetailedState.ON_PARTIAL_LOAD);
					}
				}
			}
		});
		detailedFsm.addState(new BsnlFsmDetailedState(BsnlDetailedState.ON_PARTIAL_LOAD) {
			private long fistZBOTime = 0l;
			private boolean zboReached = false;
			@Override
			public void enter(BsnlDetailedState fromPreviousState) {
				zboReached = false;
				// Preloads only within 20 s of entering ON, and only if the heater output is below
				// the preload value.
				if (System.currentTimeMillis() < bsnlOnEnterTime + 20000 && cu5Modules.cu5Controllers.bsnlHeaterWatt.getValue() < cu5Modules.bsnlHeaterPowerPreloadIfCold.getValue()) {
					cu5Modules.bsnlCo.preloadIntegrator(cu5Modules.bsnlHeaterPowerPreloadIfCold.getValue());
				}
				
			}
			@Override
			public void loop() {
				// The bypass valve history reads true one sample back and false now, meaning it
				// just closed, so the integrator is preloaded again.
				if (cu5Io.valve10CooldownBypassHist.getValue(-1) && !cu5Io.valve10CooldownBypassHist.getValue() && cu5Modules.cu5Controllers.bsnlHeaterWatt.getValue() < cu5Modules.bsnlHeaterPowerPreloadIfCold.getValue()) {
					cu5Modules.bsnlCo.preloadIntegrator(cu5Modules.bsnlHeaterPowerPreloadIfCold.getValue());
				}
				setZboLostIfNecessary();
				if (BUtil.isReal(cu5Io.n2Pressure.getValue()) && BUtil.isReal(cu5Io.bsnlTemperature.getValue())) {
					// Uses a +5 pressure margin, tighter than the +6 that leads here. The heater
					// output must be positive now and at each sampled offset back to -300, which
					// needs more than 300 history entries.
					if (cu5Io.n2Pressure.getValue() < cu5Modules.bsnlCoSetPoint.getValue()+5.f && cu5Modules.cu5Controllers.bsnlHeaterWatt.getValue() > 0f
							&& cu5Modules.cu5Controllers.bsnlHeaterWatt.getHistorySize() > 300
							&& cu5Modules.cu5Controllers.bsnlHeaterWatt.getValue(-300)>0f && cu5Modules.cu5Controllers.bsnlHeaterWatt.getValue(-150)>0f
								&& cu5Modules.cu5Controllers.bsnlHeaterWatt.getValue(-75)>0f && cu5Modules.cu5Controllers.bsnlHeaterWatt.getValue(-40)>0f
									&& cu5Modules.cu5Controllers.bsnlHeaterWatt.getValue(-20)>0f && cu5Modules.cu5Controllers.bsnlHeaterWatt.getValue(-10)>0f
										&& cu5Modules.cu5Controllers.bsnlHeaterWatt.getValue(-3)>0f && cu5Modules.cu5Controllers.bsnlHeaterWatt.getValue(-2)>0f
											&& cu5Modules.cu5Controllers.bsnlHeaterWatt.getValue(-1)>0f) {
						/** if the heater output stays positive for more than 25min then ZBO is deemed to be reached */							
						if (!zboReached) {
							fistZBOTime = System.currentTimeMillis();
							zboReached = true;
						}
						else {
							// 1500000 ms is 25 minutes since the first qualifying loop. Any failed
							// check resets zboReached and restarts this timer.
							if (System.currentTimeMillis() - fistZBOTime > 1500000L) {
								registerTransitionTo(BsnlDetailedState.ON_ZERO_BOILOFF);
							}
						}
					}
					else {
						zboReached = false;
						// Example: with a startup limit of 30, pressure above 29 together with
						// temperature above 81 moves to insufficient cooling power.
						if (cu5Io.n2Pressure.getValue() > (cu5Modules.bsnlN2PressureStartupLimit.getValue()-1) && cu5Io.bsnlTemperature.getValue() > 81) {
							registerTransitionTo(BsnlDetailedState.ON_INSUFF_COOL_POWER);
						}
					}
				}
			}
		});
		detailedFsm.addState(new BsnlFsmDetailedState(BsnlDetailedState.ON_ZERO_BOILOFF) {
			@Override
			public void enter(BsnlDetailedState fromPreviousState) {
				zboLostAction = null;
			}
			@Override
			public void loop() {
				if (BUtil.isReal(cu5Io.n2Pressure.getValue()) && BUtil.isReal(cu5Io.bsnlTemperature.getValue())) {
					/** 
					 * zboLost detection: pressure above the setpoint offset or the heater output dropped to 0 */
					if (cu5Io.n2Pressure.getValue() > cu5Modules.bsnlCoSetPoint.getValue()+6 || cu5Modules.cu5Controllers.bsnlHeaterWatt.getValue() < 0.0001f) {
						// 86400000 ms is one day. Within a day of the last warning the transition
						// still happens, but no new action is created and the previous one stays
						// stored.
						if (cu5Modules.bsnlZboLostErrorEnable.getValue() && System.currentTimeMillis()-lastZboLostErrorTime > 86400000L) {
							lastZboLostErrorTime = System.currentTimeMillis();
							zboLostAction = CheckError.errorLogAndSetTime(new CheckAction(CheckAction.Cu5EmailHeader.ZBO_LOST, CmuIoLedColor.LED_GREEN, CmuIoLedColor.LED_GREEN, CmuIoLedColor.LED_GREEN, CheckAction.Buzzer.OFF, CheckAction.AlarmOutput.OFF, new CompoundTarget(BsnlFsm.BsnlFsmTarget.T_ON)), "Zero boil off lost", Cu5PublicDefinitions.Cu5Error.WARNING_ZBO_LOST.value);
						}
						registerTransitionTo(BsnlDetailedState.ON_PARTIAL_LOAD);
					}
				}
			}
		});
		detailedFsm.addState(new BsnlFsmDetailedState(BsnlDetailedState.ON_ERROR_LIQ_OFF) {
			@Override
			public void loop() {
			}
		});
	}
	
	/**
	 * Called only from the partial load and insufficient cooling power loops. The warning
	 * therefore keeps being passed to the FSM while zero boil-off is not held.
	 */
	private void setZboLostIfNecessary() {
		fsm.addBsnlActionContinuallyAsLongAsNeeded(zboLostAction);
	}
}

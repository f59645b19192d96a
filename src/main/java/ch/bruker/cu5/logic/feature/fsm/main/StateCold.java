/*
 * Supervises the cold operating state: on entry it resets temperature statuses, check counters and
 * the vacuum monitor, then registers the COLD__COLD detailed substate, whose loop checks He supply
 * pressure, BSNL temperature, cooling power and insert/preamp temperatures. Four detailed
 * substates share the fields hePressTarget, heLossPressPressureLimit, lastRefillTimeSeconds and
 * coldHeRefillState through checkHePressure, a small state machine run once per loop by COLD__COLD
 * and COLD__COMPR_BREAKDOWN that pulses He supply valve 5 to refill. COLD__COLD's enter computes
 * the pressure target and loss limit before any checkHePressure call compares against them. The
 * two error substates only close valve 5.
 */
package ch.bruker.cu5.logic.feature.fsm.main;

import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedColor;
import ch.bruker.cu5.config.Cu5Definitions.BsnlState;
import ch.bruker.cu5.config.Cu5Definitions.Cu5DetailedState;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5Error;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5State;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5StateIndicatorState;
import ch.bruker.cu5.config.Cu5PublicDefinitions.InsertTempColdStatus;
import ch.bruker.cu5.config.Cu5PublicDefinitions.PreampTempColdStatus;
import ch.bruker.cu5.config.CuPublicCommon.Icon;
import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.Cu5Modules.StateIndicatorColor;
import ch.bruker.cu5.logic.feature.ResultingAction;
import ch.bruker.cu5.logic.feature.error.CheckAction;
import ch.bruker.cu5.logic.feature.error.CheckError;
import ch.bruker.cu5.logic.feature.fsm.liq.BsnlFsm.BsnlFsmTarget;
import ch.bruker.cu5.logic.feature.fsm.vacuum.VacuumFsm.VacuumFsmTarget;
import ch.bruker.cu5.logic.feature.safety.CompoundTarget;
import ch.bruker.cu5.logic.feature.safety.ErrorMessageType;
import ch.bruker.cu5.logic.feature.safety.SensorBoundaryCheck;
import ch.bruker.cu5.logic.feature.safety.SimpleBoundaryCheck;
import ch.bruker.cu5.logic.feature.safety.SimpleSensorCheck;
import ch.bruker.cu5.logic.feature.safety.VacuumMonitor.VacuumMonitorState;
import ch.bruker.jac.config.JacDefinitions.HmiLedState;
import ch.bruker.util.BUtil;

/*
 * Main FSM state COLD: supervises insert and preamp temperatures,
 * the He supply pressure and He refills.
 */

public class StateCold extends MainFsmState {

	StateCold(Cu5Fsm mainFsm) {
		super(Cu5State.COLD, mainFsm);
	}

	/**
	 * Wall-clock milliseconds of the last part-load request; 0 makes the next
	 * tryPartLoadOncePerWeek call fire at once.
	 */
	private long lastPartLoadAttempt = 0;

	// BSNL temperature must stay between 80 K and 320 K
	private SimpleSensorCheck bsnlTempSensorCheck = new SimpleSensorCheck(cu5Io.bsnlTemperature, ErrorMessageType.NO_MESSAGE, 120);
	/**
	 * Evaluated only after 30 minutes cold, on a BSNL system whose BSNL FSM is not ON; a true
	 * result from checkSensorBoundaries triggers a system warmup.
	 */
	private SimpleBoundaryCheck bsnlTempCheck = new SimpleBoundaryCheck(cu5Io.bsnlTemperature, 80.0f, 320.0f, ErrorMessageType.NO_MESSAGE,
			30);

	@Override
	public void enter(Cu5State fromPreviousState) {
		super.enter(fromPreviousState);

		detailedFsm.registerTransitionTo(Cu5DetailedState.COLD__COLD, true);

		// Resets both statuses so the numeric upward-only comparisons in checkTemperatures start
		// from the parameter default, not a level left from an earlier cold period.
		cu5Modules.insertTempStatus.getParameter().resetToDefault();
		cu5Modules.preampTempStatus.getParameter().resetToDefault();
		cu5Modules.bottomTeCoEnabled.setValue(true); // re-enable (potentially
														// disabled in tuning mode)

		bsnlTempCheck.resetErrorCount();
		bsnlTempSensorCheck.resetErrorCount();

		// Clearing the timestamp forces the weekly check to pass, so a T_PART vacuum target is
		// requested right on entry.
		lastPartLoadAttempt = 0;
		tryPartLoadOncePerWeek(); // also start directly

		// Base for coldTimeSec; it is set only here, so it keeps running across breakdown episodes
		// and drives the 30-minute BSNL check and the 24-hour refill-interval rule.
		coldStateEnterTime = detailedFsm.currentTimeSec();

		cu5Modules.vacuumMonitor.setVacuumMonitorState(VacuumMonitorState.NORMAL);
		cu5Modules.stateStatistics.invalidateProcess();

		cu5Modules.cu5HeFillCounter.enableCounter();
		// Zeroes the preamp Td scale factor for the whole cold state; leave restores it with
		// resetTdScaleFactor.
		cu5Modules.preampTeCo.setTdScaleFactor(0.f);
	}

	/**
	 * Compares wall-clock time against the last attempt plus 604,800,000 ms (7 days). The
	 * timestamp is updated before the request, so if the vacuum FSM refuses (MainFSM_ManualVacuum
	 * raised) the next try waits another week instead of repeating every loop.
	 */
	public void tryPartLoadOncePerWeek() {
		if (System.currentTimeMillis() > (lastPartLoadAttempt + 7L * 24L * 60L * 60L * 1000L)) {
			lastPartLoadAttempt = System.currentTimeMillis();
			if (!cu5Modules.vacuumFsm.setTargetFromMainFsm(VacuumFsmTarget.T_PART))
				Cu5Err.MainFSM_ManualVacuum.raise();
		}
	}

	@Override
	public void defineSubStates() {
		// Normal cold operation; also the target when COLD__COMPR_BREAKDOWN recovers.
		detailedFsm.addState(new MainFsmDetailedState(Cu5DetailedState.COLD__COLD) {

			// Latch set once the filtered preamp heater power first reaches 2.22 W; until then the
			// low-power warning in checkCoolingPower stays off. Cleared on every entry.
			boolean preampHeaterWasUp = false;

			@Override
			public void enter(Cu5DetailedState fromPreviousState) {

				cu5Modules.setLeds(HmiLedState.ON, HmiLedState.OFF, HmiLedState.OFF, HmiLedState.OFF);
				cu5Modules.setGuiIndicators(Cu5StateIndicatorState.ON, StateIndicatorColor.BLUE, Icon.COLD);

				cu5Io.valve5HeSupBool.setValue(false); // close

				cu5Io.valve8HeDumpBool.setValue(true); // open

				// Coming back from COLD__COMPR_BREAKDOWN keeps the earlier pressure target, loss
				// limit and last refill time; only a fresh entry recomputes them.
				if (fromPreviousState != Cu5DetailedState.COLD__COMPR_BREAKDOWN) {
					// A true result from the sensor check on the He supply pressure leads straight
					// to power down, skipping the rest of the setup.
					if (SensorBoundaryCheck.checkSensor(cu5Io.heSupplyPressure, ResultingAction.EmergencyWarmup, false)) {
						registerTransitionTo(Cu5DetailedState.COLD__ERROR_POWERDOWN);
						return;
					}

					// The entry pressure is the reference. Without BSNL, or with BSNL ON, it must
					// reach 1.04 × the compressor fill target: for a target of 20.0 at least 20.8
					// is needed, otherwise a pressure loss error and power down.
					hePressTarget = cu5Io.heSupplyPressure.getValue();

					if (!cu5Modules.bsnlSystem.getValue()
							|| (cu5Modules.bsnlSystem.getValue() && cu5Modules.bsnlFsmState.getValue() == BsnlState.ON.value)) {
						if (hePressTarget < 1.04f * cu5Modules.compressorFillTargetAct.getValue()) {
							Cu5Err.MainFSM_HePressureLoss.raise();
							registerTransitionTo(Cu5DetailedState.COLD__ERROR_POWERDOWN);
						}
					}

					// Refill threshold = entry pressure − 0.25, capped at 21: entry 22.0 gives
					// 21.75, capped to 21.0; entry 20.9 gives 20.65.
					hePressTarget -= 0.25f;
					if (hePressTarget > 21.f)
						hePressTarget = 21.f;
					// Lower limit for CHECK_LOWEST_LIMIT: pressure below the fill target at entry
					// powers the system down.
					heLossPressPressureLimit = cu5Modules.compressorFillTargetAct.getValue();
					// Zero means no refill yet in this cold period; TRY_REFILL then logs "first
					// refill" and measures from elapsedTimeSec instead.
					lastRefillTimeSeconds = 0;
					BUtil.println("Enter cold state. HePress target: " + hePressTarget + ", pressure loss limit: " + heLossPressPressureLimit);

					cu5Modules.vacuumMonitor.setVacuumMonitorState(VacuumMonitorState.NORMAL);

				}

				// The refill state machine restarts at INIT_OK on every entry, including returns
				// from breakdown.
				coldHeRefillState = ColdHeRefillState.INIT_OK;
				preampHeaterWasUp = false;
			}

			@Override
			public void loop() {

				double coldTimeSec = detailedFsm.elapsedTimeSecSince(coldStateEnterTime);

				checkHePressure(this);

				// After 600 s here the vacuum monitor is forced back to NORMAL each loop; a return
				// from breakdown skips the reset in enter, so this undoes SAMPLE_PROTECTION_ONLY
				// or WARMUP set there.
				if (detailedFsm.elapsedTimeSec() > 10 * 60) {
					cu5Modules.vacuumMonitor.setVacuumMonitorState(VacuumMonitorState.NORMAL);
				}

				// after 30 minutes in the cold state, a BSNL system that is
				// not ON must not show a cold BSNL temperature
				if (coldTimeSec > 30 * 60) { // 30 minutes
					if (cu5Modules.bsnlSystem.getValue()) { // but only if the
															// system has a BSNL
						if (cu5Modules.bsnlFsmState.getValue() != BsnlState.ON.value) { // and only, if not ON
							// With a real BSNL temperature the boundary check decides; otherwise
							// the separate sensor check decides whether the missing reading is an
							// error.
							if (BUtil.isReal(cu5Io.bsnlTemperature.getValue())) { // do we have a BSNL temperature value?
								if (bsnlTempCheck.checkSensorBoundaries()) {
									// Queues a BSNL action with target T_OFF_ERROR, LEDs
									// red/green/green, buzzer and alarm output on, logged with the
									// message and error code, then requests the main warmup.
									cu5Modules.bsnlFsm
											.addBsnlActionOnceDeleteAtMainFsmCdStart(CheckError.errorLogAndSetTime(
													new CheckAction(CheckAction.Cu5EmailHeader.BSNL_SAFTEY_CHECK_FAILED, CmuIoLedColor.LED_RED, CmuIoLedColor.LED_GREEN, CmuIoLedColor.LED_GREEN,
															CheckAction.Buzzer.ON, CheckAction.AlarmOutput.ON, new CompoundTarget(BsnlFsmTarget.T_OFF_ERROR)),
													"BSNL off, but BSNL temperature is cold. Trouble with valve V4? System warmup.",
													Cu5Error.ERROR_BSNL_OFF_TEMP_TOO_LOW_SYS_WARMUP.value));
									registerTransitionTo(Cu5DetailedState.COLD__ERROR_WARMUP);
								}
							} else if (bsnlTempSensorCheck.checkSensor()) { // no
																			// BSNL
																			// sensor
								cu5Modules.bsnlFsm
										.addBsnlActionOnceDeleteAtMainFsmCdStart(CheckError.errorLogAndSetTime(
												new CheckAction(CheckAction.Cu5EmailHeader.BSNL_SAFTEY_CHECK_FAILED, CmuIoLedColor.LED_RED, CmuIoLedColor.LED_GREEN, CmuIoLedColor.LED_GREEN,
														CheckAction.Buzzer.ON, CheckAction.AlarmOutput.ON, new CompoundTarget(BsnlFsmTarget.T_OFF_ERROR)),
												"BSNL temperature sensor missing. V4 closed check not possible. System warmup.",
												Cu5Error.ERROR_BSNL_TEMP_SENSOR_MISSING_SYS_WARMUP.value));
								registerTransitionTo(Cu5DetailedState.COLD__ERROR_WARMUP);
							}
						}
					}
				}

				// With a dummy CRP only the preamp history is checked; cooling power, insert
				// temperature checks and tuning are skipped.
				if (cu5Modules.dummyCrp.getValue()) {
					checkDummyCrpTemperatures();
				} else {
					checkCoolingPower();
					checkTemperatures();
					cu5Modules.insertSeptointTuning.tuneLoop();
				}

				// Called every loop, but the 7-day condition lets it act at most once per week.
				tryPartLoadOncePerWeek();
			}

			// Hysteresis on filtered preamp heater power: below 1.48 W sets the warm LED flashing
			// and moves status OK to WARMUP_NEEDED_SOON with one error raise; at or above 2.22 W
			// clears it. A value such as 1.8 W changes nothing.
			private void checkCoolingPower() {
				if (preampHeaterWasUp) {

					if (cu5Modules.cu5Controllers.preampHeaterWattFiltered.getValue() < 1.48f) {
						cu5Modules.ledWarm.setValue(HmiLedState.FLASH_SLOW.value);
						if (cu5Modules.preampTempStatus.getValue() == PreampTempColdStatus.OK.value) {
							cu5Modules.preampTempStatus.setValue(PreampTempColdStatus.WARMUP_NEEDED_SOON.value);
							Cu5Err.MainFSM_Cold_WarmupNeededSoon.raise();
						}
					}
					if (cu5Modules.cu5Controllers.preampHeaterWattFiltered.getValue() >= 2.22f) {
						cu5Modules.ledWarm.setValue(HmiLedState.OFF.value);
						if (cu5Modules.preampTempStatus.getValue() == PreampTempColdStatus.WARMUP_NEEDED_SOON.value)
							cu5Modules.preampTempStatus.setValue(PreampTempColdStatus.OK.value);
					}
				} else {
					if (cu5Modules.cu5Controllers.preampHeaterWattFiltered.getValue() >= 2.22f)
						preampHeaterWasUp = true;

				}

			}

			// Thresholds are offsets from setpoints: insert above +5 or preamp above +2 flashes
			// the cold indicator; both below +0.1 make it steady again, with no change in between.
			private void checkTemperatures() {
				if (cu5Modules.insertTeCo.getProcessValue() > (cu5Modules.insertTeCoSetPoint.getValue() + 5.0f)) {
					cu5Modules.ledCold.setValue(HmiLedState.FLASH.value);
					cu5Modules.setGuiIndicators(Cu5StateIndicatorState.FLASH, StateIndicatorColor.BLUE, Icon.COLD);
					// Statuses are compared numerically, so the error is raised only when the
					// status moves up to this level, not while it is already there or higher.
					if (cu5Modules.insertTempStatus.getValue() < InsertTempColdStatus.SLIGHT_OVERHEAT.value) {
						cu5Modules.insertTempStatus.setValue(InsertTempColdStatus.SLIGHT_OVERHEAT.value);
						Cu5Err.MainFSM_Cold_RFCoilOverheat.raise();
					}
				}

				if (cu5Modules.preampTeCo.getProcessValue() > (cu5Modules.preampTeCoSetPoint.getValue() + 2.0f)) {
					cu5Modules.ledCold.setValue(HmiLedState.FLASH.value);
					cu5Modules.setGuiIndicators(Cu5StateIndicatorState.FLASH, StateIndicatorColor.BLUE, Icon.COLD);
					if (cu5Modules.preampTempStatus.getValue() < PreampTempColdStatus.EXCESSIVE.value) {
						cu5Modules.preampTempStatus.setValue(PreampTempColdStatus.EXCESSIVE.value);
						Cu5Err.MainFSM_Cold_ExcessivePreampT.raise();
					}
				}

				if (cu5Modules.insertTeCo.getProcessValue() < (cu5Modules.insertTeCoSetPoint.getValue() + 0.1f) &&
						cu5Modules.preampTeCo.getProcessValue() < (cu5Modules.preampTeCoSetPoint.getValue() + 0.1f)) {
					cu5Modules.ledCold.setValue(HmiLedState.ON.value);
					cu5Modules.setGuiIndicators(Cu5StateIndicatorState.ON, StateIndicatorColor.BLUE, Icon.COLD);
					if (cu5Modules.insertTempStatus.getValue() > InsertTempColdStatus.OK.value)
						cu5Modules.insertTempStatus.setValue(InsertTempColdStatus.OK.value);
					// The preamp status is lowered only to WARMUP_NEEDED_SOON here; going back to
					// OK is left to checkCoolingPower.
					if (cu5Modules.preampTempStatus.getValue() > PreampTempColdStatus.WARMUP_NEEDED_SOON.value)
						cu5Modules.preampTempStatus.setValue(PreampTempColdStatus.WARMUP_NEEDED_SOON.value);
				}

				// check, if insert temp. is above a given threshold for the
				// last 5 history values

				boolean insertExcessive = true;
				float temp;
				// Reads history offsets 0 to −4; all five samples must be at least setpoint + 15,
				// and one lower sample ends the scan. With setpoint 20, five samples of 35 or more
				// count as excessive.
				for (int i = 0; i < 5; i++) {
					temp = cu5Modules.insertTeCo.getProcessValueParameterHistory().getValue(-i).floatValue();
					if (temp < cu5Modules.insertTeCoSetPoint.getValue() + 15.0f) {
						insertExcessive = false;
						break;
					}
				}

				if (insertExcessive) {
					if (cu5Modules.insertTempStatus.getValue() < InsertTempColdStatus.SEVERE_DEVIATION.value) {
						cu5Modules.insertTempStatus.setValue(InsertTempColdStatus.SEVERE_DEVIATION.value);
						// raiseOnlyEvery with 86,400 s keeps this error to at most once per day.
						Cu5Err.MainFSM_Cold_SevereTempDev.raiseOnlyEvery(24L * 60L * 60L); // just once per day
						cu5Modules.ledError.setValue(HmiLedState.FLASH_SLOW.value);
					}
				}

				boolean preampExcessive = true;

				// Same five-sample scan for the preamp, with a +13 margin.
				for (int i = 0; i < 5; i++) {
					temp = cu5Modules.preampTeCo.getProcessValueParameterHistory().getValue(-i).floatValue();
					if (temp < cu5Modules.preampTeCoSetPoint.getValue() + 13.0f) {
						preampExcessive = false;
						break;
					}
				}

				if (preampExcessive) {
					if (cu5Modules.preampTempStatus.getValue() < PreampTempColdStatus.SEVERE_DEVIATION.value) {
						cu5Modules.preampTempStatus.setValue(PreampTempColdStatus.SEVERE_DEVIATION.value);
						Cu5Err.MainFSM_Cold_SevereTempDev.raiseOnlyEvery(24L * 60L * 60L); // just once per day
						cu5Modules.ledError.setValue(HmiLedState.FLASH_SLOW.value);
					}
				}

				// Warmup needs a sustained deviation and a current value above a higher limit:
				// insert setpoint 20 with five samples ≥ 35 and a current 41 (> 40) triggers it.
				if (preampExcessive || insertExcessive) {
					if (cu5Modules.insertTeCo.getProcessValue() > (cu5Modules.insertTeCoSetPoint.getValue() + 20.0f) ||
							cu5Modules.preampTeCo.getProcessValue() > (cu5Modules.preampTeCoSetPoint.getValue() + 14.0f)) {
						registerTransitionTo(Cu5DetailedState.COLD__ERROR_WARMUP);
					}

				}
			}

			// Dummy-CRP variant: five preamp samples at or above setpoint + 14 immediately set the
			// status, raise an emergency-warmup error and request warmup, with no upward-only
			// guard.
			private void checkDummyCrpTemperatures() {
				boolean preampExcessive = true;

				for (int i = 0; i < 5; i++) {
					float temp = cu5Modules.preampTeCo.getProcessValueParameterHistory().getValue(-i).floatValue();
					if (temp < cu5Modules.preampTeCoSetPoint.getValue() + 14.0f) {
						preampExcessive = false;
						break;
					}
				}

				if (preampExcessive) {
					cu5Modules.preampTempStatus.setValue(PreampTempColdStatus.SEVERE_DEVIATION.value);
					Cu5Err.MainFSM_Cold_SevereTempDev.raise(ResultingAction.EmergencyWarmup);
					registerTransitionTo(Cu5DetailedState.COLD__ERROR_WARMUP);
				}

			}

			// Closes valve 5 on leaving; the other substates also close it on entry.
			@Override
			public void leave(Cu5DetailedState toNextState) {
				cu5Io.valve5HeSupBool.setValue(false);
			}

		});

		// Entered from checkHePressure when pressure stays below target while the compressor is
		// off; waits up to 2 hours for recovery.
		detailedFsm.addState(new MainFsmDetailedState(Cu5DetailedState.COLD__COMPR_BREAKDOWN) {

			@Override
			public void enter(Cu5DetailedState fromPreviousState) {
				cu5Modules.vacuumMonitor.setVacuumMonitorState(VacuumMonitorState.SAMPLE_PROTECTION_ONLY);
				cu5Io.valve5HeSupBool.setValue(false);
				cu5Modules.insertTempStatus.setValue(InsertTempColdStatus.SEVERE_DEVIATION.value);
				cu5Modules.preampTempStatus.setValue(PreampTempColdStatus.SEVERE_DEVIATION.value);
				cu5Modules.ledCold.setValue(HmiLedState.FLASH_SLOW.value);
				cu5Modules.setGuiIndicators(Cu5StateIndicatorState.FLASH_SLOW, StateIndicatorColor.BLUE, Icon.COLD);
				coldHeRefillState = ColdHeRefillState.INIT_OK;
				// Counts loop passes with the compressor running; reset whenever the compressor
				// stops.
				detailedFsm.counter = 0;
			}

			@Override
			public void loop() {
				// give up after 2 hours

				if (detailedFsm.elapsedTimeSec() > 2 * 3600) {
					Cu5Err.MainFSM_Cold_CompBreakdownTimeout.raise();
					registerTransitionTo(Cu5DetailedState.COLD__ERROR_POWERDOWN);
					return;
				}

				// While running, the refill machine continues; after more than 600 passes the
				// vacuum monitor switches to WARMUP.
				if (cu5Modules.compressor.isCompressorRunning()) {
					detailedFsm.counter++;

					checkHePressure(this);

					if (detailedFsm.counter > 10 * 60) {
						cu5Modules.vacuumMonitor.setVacuumMonitorState(VacuumMonitorState.WARMUP);
					}

					if (!cu5Modules.dummyCrp.getValue()) { // with dummy CRP, don't wait for insert temperature
						if (!(cu5Modules.insertTeCo.getProcessValue() < (cu5Modules.insertTeCoSetPoint.getValue() + 5)))
							return;
					}

					// Recovery needs insert below setpoint + 5 (skipped for dummy CRP), preamp
					// below + 2 and pressure above the hePressTarget kept from before the
					// breakdown.
					if (cu5Modules.preampTeCo.getProcessValue() < (cu5Modules.preampTeCoSetPoint.getValue() + 2)
							&& cu5Io.heSupplyPressure.getValue() > hePressTarget) // temperatures and
																					// pressure ok ->
																					// back to cold state
						registerTransitionTo(Cu5DetailedState.COLD__COLD);

				} else {
					// Restarts the running-pass count and the refill machine so a restarted
					// compressor is evaluated from scratch.
					detailedFsm.counter = 0;
					coldHeRefillState = ColdHeRefillState.INIT_OK;

					// compressor not running and insert or preamp temperature
					// above 250K -> shutdown
					if (cu5Modules.insertTemperatureSw.getValue() > 250 || cu5Modules.preampTemperatureSw.getValue() > 250) {
						Cu5Err.MainFSM_Cold_CompBreakdownTimeout.raise();
						registerTransitionTo(Cu5DetailedState.COLD__ERROR_POWERDOWN);
					}
				}

			}

		});

		detailedFsm.addState(new MainFsmDetailedState(Cu5DetailedState.COLD__ERROR_POWERDOWN) {
			@Override
			public void enter(Cu5DetailedState fromPreviousState) {
				cu5Io.valve5HeSupBool.setValue(false);
			}
		});

		detailedFsm.addState(new MainFsmDetailedState(Cu5DetailedState.COLD__ERROR_WARMUP) {
			@Override
			public void enter(Cu5DetailedState fromPreviousState) {
				cu5Io.valve5HeSupBool.setValue(false);
			}
		});
	}

	/**
	 * Time base is detailedFsm.currentTimeSec. logHeRefillToJacLog limits the refill-blocked log
	 * message to one per blocked episode.
	 */
	double lastRefillTimeSeconds = 0;
	boolean logHeRefillToJacLog = true;

	float hePressTarget = 0;
	float heLossPressPressureLimit = 0;

	/**
	 * INIT_OK → WAIT_COMPRESSOR_RUNNING when pressure drops below target → TRY_REFILL → REFILL
	 * (pulse on valve 5) → CHECK_LOWEST_LIMIT → back to waiting or power down.
	 */
	public enum ColdHeRefillState {
		INIT_OK, WAIT_COMPRESSOR_RUNNING, TRY_REFILL, REFILL, CHECK_LOWEST_LIMIT
	};

	ColdHeRefillState coldHeRefillState = ColdHeRefillState.INIT_OK;

	/**
	 * Advances the refill machine one step per call; transitions are registered on the calling
	 * substate so both COLD__COLD and COLD__COMPR_BREAKDOWN can use it.
	 */
	private void checkHePressure(MainFsmDetailedState detailedState) {
		double coldTimeSec = detailedFsm.elapsedTimeSecSince(coldStateEnterTime);
		switch (coldHeRefillState) {
		case INIT_OK: {
			logHeRefillToJacLog = true;

			if (cu5Io.heSupplyPressure.getValue() < hePressTarget) {
				// The wait compares timer with == 12, so the decision is taken only on the pass
				// where the timer equals 12.
				detailedFsm.timer = 0;
				coldHeRefillState = ColdHeRefillState.WAIT_COMPRESSOR_RUNNING;
				return;
			}

			// supply pressure too high more than 10 minutes after the last
			// refill -> power down
			if (cu5Io.heSupplyPressure.getValue() > 26.0) {
				// The high-pressure trip is held off for 600 s after the last regular refill.
				if (detailedFsm.elapsedTimeSecSince(lastRefillTimeSeconds) > 60 * 10) {
					Cu5Err.MainFSM_Cold_HeSupPressHigh.raise();
					detailedState.registerTransitionTo(Cu5DetailedState.COLD__ERROR_POWERDOWN);
				}
			}

			return;
		}

		case WAIT_COMPRESSOR_RUNNING: {
			if (cu5Io.heSupplyPressure.getValue() < hePressTarget) {

				if (detailedFsm.timer == 12) { // wait before reacting

					// shut down only when compressor is off and
					// pressure still below target

					if (cu5Modules.compressor.isCompressorRunning()) {
						coldHeRefillState = ColdHeRefillState.TRY_REFILL;
					} else {
						// compressor is not running -> leak?
						Cu5Err.MainFSM_Cold_CompBreakdown.raise();
						// Already in breakdown: reset to INIT_OK so the wait starts again instead
						// of re-registering the same state.
						if (detailedState.stateID != Cu5DetailedState.COLD__COMPR_BREAKDOWN)
							detailedState.registerTransitionTo(Cu5DetailedState.COLD__COMPR_BREAKDOWN);
						else {// break the eternal loop
								// if we are already in COMPR_BREAKDOWN
							coldHeRefillState = ColdHeRefillState.INIT_OK;
						}
					}
				}
				return;
			}

			// Pressure recovered before the wait ended; no refill needed.
			coldHeRefillState = ColdHeRefillState.INIT_OK;
			return;
		}

		case TRY_REFILL: {

			int refillAllowedAfter = 10 * 60; // first 24 hours, allow refill
												// after 5 minutes

			if (coldTimeSec < 24 * 60 * 60) {
				// For coldTimeSec = 3 h the interval is 300 s; at 30 h it is 600 s.
				refillAllowedAfter = 5 * 60;
			}

			double timeSinceLastRefillSeconds = detailedFsm.elapsedTimeSecSince(lastRefillTimeSeconds);
			// A refill credit from insertSeptointTuning bypasses the interval check and leaves
			// lastRefillTimeSeconds unchanged, so the regular interval still counts from the
			// previous regular refill.
			if (cu5Modules.insertSeptointTuning.useHeRefillCredit()) {
				BUtil.println("Cold state, refill after insert setpoint decrease; HePress target: " + hePressTarget + ", pressure loss limit: " + heLossPressPressureLimit);

				logHeRefillToJacLog = true;
				detailedFsm.timer = 0;
				cu5Io.valve5HeSupBool.setPulseLength(2.0f);
				coldHeRefillState = ColdHeRefillState.REFILL;
				return;
			}

			// Refill blocked: log once per episode, raise HePressureLoss with operation continuing
			// at most every 7,200 s, and check the lower limit without pulsing.
			if (!(timeSinceLastRefillSeconds > refillAllowedAfter)) {
				if (logHeRefillToJacLog)
					if (lastRefillTimeSeconds > 0)
						BUtil.println("Cold state, no refill allowed after " + (float) timeSinceLastRefillSeconds / 3600 + "h. HePress target: " + hePressTarget
								+ ", pressure loss limit: " + heLossPressPressureLimit);
					else
						BUtil.println("Cold state, first refill not allowed after " + (float) detailedFsm.elapsedTimeSec() / 3600 + "h. HePress target: " + hePressTarget
								+ ", pressure loss limit: " + heLossPressPressureLimit);
				logHeRefillToJacLog = false;

				Cu5Err.MainFSM_HePressureLoss.raiseOnlyEvery(ResultingAction.OperationContinues, 2 * 60 * 60);
				coldHeRefillState = ColdHeRefillState.CHECK_LOWEST_LIMIT;
				return;
			}

			if (lastRefillTimeSeconds > 0)
				BUtil.println("Cold state, refill after " + (float) timeSinceLastRefillSeconds / 3600 + "h. HePress target: " + hePressTarget + ", pressure loss limit: " + heLossPressPressureLimit);
			else
				BUtil.println("Cold state, first refill after " + (float) detailedFsm.elapsedTimeSec() / 3600 + "h. HePress target: " + hePressTarget + ", pressure loss limit: "
						+ heLossPressPressureLimit);

			logHeRefillToJacLog = true;

			detailedFsm.timer = 0;
			// Requests a 2.0 pulse on valve 5 and records the refill time used by the interval
			// check and the high-pressure grace period.
			cu5Io.valve5HeSupBool.setPulseLength(2.0f);
			lastRefillTimeSeconds = detailedFsm.currentTimeSec();

			coldHeRefillState = ColdHeRefillState.REFILL;
			return;
		}

		case REFILL: {
			// Waits until timer reaches 10 after the pulse before judging the pressure.
			if (detailedFsm.timer >= 10)
				coldHeRefillState = ColdHeRefillState.CHECK_LOWEST_LIMIT;
			return;
		}

		case CHECK_LOWEST_LIMIT: {
			boolean hePressLimitReached = false;

			float heSup = cu5Io.heSupplyPressure.getValue();
			// lowest of three samples around 11 minutes ago
			float minHeSup11MinAgo = Math.min(cu5Io.heSupplyPressure.getValue(-11 * 60 - 10).floatValue(), cu5Io.heSupplyPressure.getValue(-11 * 60).floatValue());
			minHeSup11MinAgo = Math.min(minHeSup11MinAgo, cu5Io.heSupplyPressure.getValue(-11 * 60 + 10).floatValue());
			boolean heSupDrop = (heSup < minHeSup11MinAgo - 1.0f);
			if (heSupDrop) {
				BUtil.println("He supply pressure dropped more than 1 bar within 11 Minutes");
			}

			if (heSupDrop || (heSup < heLossPressPressureLimit)) {
				hePressLimitReached = true;
			}

			// Pressure not lost: resume waiting; refills stay possible.
			if (!hePressLimitReached) {

				// pressure recovered or never lost -> allow refills as before
				detailedFsm.timer = 0;
				coldHeRefillState = ColdHeRefillState.WAIT_COMPRESSOR_RUNNING;
				return;
			}

			// Closes valves 6, 7 and 8 before raising the loss error and powering down.
			cu5Io.valve6ComprSup.setValue(false);
			cu5Io.valve7ComprRet.setValue(false);
			cu5Io.valve8HeDumpBool.setValue(false);
			Cu5Err.MainFSM_HePressureLoss.raise();
			detailedState.registerTransitionTo(Cu5DetailedState.COLD__ERROR_POWERDOWN);

			return;
		}

		default: // cannot happen
		{
			// Resets the machine to INIT_OK so it restarts from a known step.
			coldHeRefillState = ColdHeRefillState.INIT_OK;
			return;
		}

		}// end of switch
	}

	/**
	 * Set in enter; read by COLD__COLD's loop and by checkHePressure.
	 */
	private double coldStateEnterTime = 0;

	@Override
	public void leave(Cu5State toNextState) {
		// Undoes enter's Td scale change, closes valve 5 and resets the last-raised times so the
		// per-day and two-hour throttles start fresh in the next cold period.
		cu5Modules.preampTeCo.resetTdScaleFactor();
		cu5Io.valve5HeSupBool.setValue(false);

		Cu5Err.MainFSM_HePressureLoss.resetLastRaised();
		Cu5Err.MainFSM_Cold_SevereTempDev.resetLastRaised();

		// set to OK at leaving of the state
		cu5Modules.preampTempStatus.setValue(PreampTempColdStatus.OK.value);
		cu5Modules.insertTempStatus.setValue(InsertTempColdStatus.OK.value);

	}
}

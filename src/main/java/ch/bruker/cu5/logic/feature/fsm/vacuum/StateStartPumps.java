/*
 * Drives the vacuum pump start-up as a chain of detailed sub-states. Each sub-state has an enter
 * action that switches pumps and valves and a loop check that either moves on once time and
 * pressure conditions hold, or raises a Cu5Err and goes to START_PUMPS__ERROR. On a cold start the
 * roughing pump runs alone until partialLoadVacuum falls, then V11 and V18 open, V15 opens with
 * the turbopump in standby (checking mainGasPressure for a drop), V12 replaces V11 and V15, and
 * the turbopump goes to full speed with all three valves open before a gauge check and a 24-hour
 * hold. The sub-states share detailedFSM.timer, detailedFSM.counter and initiallyPartLoad, so
 * where counter is cleared decides how retry limits add up.
 */
package ch.bruker.cu5.logic.feature.fsm.vacuum;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5Definitions.VacuumDetailedState;
import ch.bruker.cu5.config.Cu5Definitions.VacuumState;
import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.safety.VacuumMonitor;

public class StateStartPumps extends VacuumFsmState {

	public StateStartPumps(VacuumFsm fsm) {
		super(Cu5Definitions.VacuumState.START_PUMPS, fsm);
	}

	@Override
	public void enter(Cu5Definitions.VacuumState fromPreviousState) {
		// Every start of this state begins at the roughing-pump step. Clearing counter keeps RP
		// retries and V15 attempts from an earlier run from counting.
		detailedFSM.registerTransitionTo(VacuumDetailedState.START_PUMPS__RP_START, true);
		detailedFSM.counter = 0;
	}

	/**
	 * Set only by the RP_START enter when the TP is already on speed with its valves open but the
	 * RP is not in full load. The RP_START loop then routes to CHECK_RP_TO_VPL instead of
	 * CHECK_RP_TO_OP.
	 */
	protected boolean initiallyPartLoad = false;

	/**
	 * Registers the detailed sub-states on detailedFSM, each as an anonymous subclass overriding
	 * enter and/or loop. The checks treat detailedFSM.timer as time since the sub-state was
	 * entered, in seconds per the code's own comments.
	 */
	@Override
	public void defineSubStates() {
		detailedFSM.addState(new VacuumFsmDetailedSubState(Cu5Definitions.VacuumDetailedState.START_PUMPS__RP_START) {
			@Override
			public void enter(VacuumDetailedState fromState) {
				// Reset on every entry, including re-entry from CHECK_RP_TO_VPL or WAIT_FOR_RETRY,
				// so only the current pass decides the routing.
				initiallyPartLoad = false;
				// Three cases: TP on speed with V11, V12 and either V15 or dummyCrp open; TP on
				// speed with any of these closed; or TP not on speed, which is a cold start.
				if (cu5Io.diTpOnSpeed.getValue()) {
					if (cu5Io.sw3TpOn.getValue() && cu5Io.valve11ProbeVac.getValue() && cu5Io.valve12ColdboxVac.getValue()
							&& (cu5Modules.getV15CrpVac() || cu5Modules.dummyCrp.getValue())) {
						// With the RP on and V18 set, the system already runs in full load, so the
						// roughing steps are skipped. After CHECK_RP_TO_VPL sets V18 and returns
						// here, this is the branch taken, provided the TP and valve inputs still
						// read the same.
						if (cu5Io.sw2RpOn.getValue() && cu5Io.valve18Partload.getValue()) {
							ch.bruker.util.BUtil.println("Vacuum: START_PUMPS__RP_START detected all read for full load");
							registerTransitionTo(VacuumDetailedState.START_PUMPS__TP_START_FS);
						} else {
							ch.bruker.util.BUtil.println("Vacuum: START_PUMPS__RP_START detected all read for partial load, trying to start full load");
							// Clears V18 with the RP on; the loop later sends this case to
							// CHECK_RP_TO_VPL, which sets V18 again once pressure is low.
							initiallyPartLoad = true;
							cu5Io.valve18Partload.setValue(false);
							cu5Io.sw2RpOn.setValue(true);
						}
					} else {
						ch.bruker.util.BUtil.println("Vacuum: START_PUMPS__RP_START TP on speed, stopping before startup");
						// Uses the outer fsm, leaving START_PUMPS for STOP_PUMPS, rather than a
						// detailed transition.
						fsm.registerTransitionTo(VacuumState.STOP_PUMPS);
					}
				} else {
					// Cold start: closes the coldbox and CRP paths, switches the TP off with its
					// standby/reset line raised, and runs the RP alone. The loop drops the reset
					// line again at timer 1.
					cu5Io.valve12ColdboxVac.setValue(false);
					cu5Modules.setV15CrpVac(false);
					cu5Io.sw3TpOn.setValue(false);
					cu5Io.sw21TpStandbyAndResetError.setValue(true);
					cu5Io.valve18Partload.setValue(false);
					cu5Io.sw2RpOn.setValue(true);
				}

			}

			@Override
			public void loop() {
				// The timer==1 branch uses up the first tick after the reset pulse, so the
				// pressure test runs from timer 2 on. Below 100, counter is cleared, ending the
				// retry series. Otherwise the evacuation curve with maxTime 60 and target 100
				// decides whether this attempt failed.
				if (detailedFSM.timer > 0) {
					if (detailedFSM.timer == 1) {
						cu5Io.sw21TpStandbyAndResetError.setValue(false);
					} else if (cu5Io.partialLoadVacuum.getValue() < 100) {
						detailedFSM.counter = 0;
						if (initiallyPartLoad)
							registerTransitionTo(VacuumDetailedState.START_PUMPS__RP_ON_CHECK_RP_TO_VPL);
						else
							registerTransitionTo(VacuumDetailedState.START_PUMPS__RP_ON_CHECK_RP_TO_OP);
					} else {
						if (checkEvacuationCurve(60, 100))
							registerTransitionTo(VacuumDetailedState.START_PUMPS__RP_START_WAIT_FOR_RETRY);
					}
				}
			}
		});
		detailedFSM.addState(new VacuumFsmDetailedSubState(Cu5Definitions.VacuumDetailedState.START_PUMPS__RP_START_WAIT_FOR_RETRY) {
			@Override
			public void enter(VacuumDetailedState fromState) {
				cu5Io.sw2RpOn.setValue(false);
				// counter counts failed RP attempts since it was last cleared. The first failure
				// makes it 1 and RP_START is retried after 5 s. The third makes it 3, and the
				// error fires before the 5 s wait ends.
				detailedFSM.counter++;
			}

			@Override
			public void loop() {
				if (detailedFSM.timer > 5) {
					registerTransitionTo(VacuumDetailedState.START_PUMPS__RP_START);
				} else if (detailedFSM.counter >= 3) {
					Cu5Err.VacuumFSM_SP_RPStartFailed.raise();
					registerTransitionTo(VacuumDetailedState.START_PUMPS__ERROR);
				}
			}
		});
		detailedFSM.addState(new VacuumFsmDetailedSubState(Cu5Definitions.VacuumDetailedState.START_PUMPS__RP_ON_CHECK_RP_TO_VPL) {
			@Override
			public void loop() {
				// Waits at least 10 s, then tests the partialLoadVacuum reading ten samples
				// earlier rather than the latest one.
				if (detailedFSM.timer > 10) {
					if (cu5Io.partialLoadVacuum.getValue(-10) < 10) {
						// Setting V18 and returning to RP_START makes its full-load condition
						// true, so that entry jumps to TP_START_FS.
						cu5Io.valve18Partload.setValue(true);
						registerTransitionTo(VacuumDetailedState.START_PUMPS__RP_START);
					}
				}
				// A fixed 180 s limit here, not the evacuation curve.
				if (detailedFSM.timer > 180) {
					Cu5Err.VacuumFSM_SP_BadRPVacuumPLClosed.raise();
					registerTransitionTo(VacuumDetailedState.START_PUMPS__ERROR);
				}
			}
		});
		detailedFSM.addState(new VacuumFsmDetailedSubState(Cu5Definitions.VacuumDetailedState.START_PUMPS__RP_ON_CHECK_RP_TO_OP) {
			@Override
			public void enter(VacuumDetailedState fromState) {
				cu5Io.valve18Partload.setValue(true);
				cu5Io.valve11ProbeVac.setValue(true);
			}

			@Override
			public void loop() {
				// With crpProduction, goes straight to the V15 step with counter cleared.
				// Otherwise the TP is first started in standby, and that state reaches
				// CHECK_RP_TO_CRP after 300 s.
				if (detailedFSM.timer > 10 && cu5Io.partialLoadVacuum.getValue(-10) < 10) {
					if (cu5Modules.crpProduction.getValue()) {
						detailedFSM.counter = 0;
						registerTransitionTo(VacuumDetailedState.START_PUMPS__CHECK_RP_TO_CRP);
					} else {
						registerTransitionTo(VacuumDetailedState.START_PUMPS__TP_START_STANDBY_CRP);
					}
				} else if (checkEvacuationCurve(600, 10)) {
					Cu5Err.VacuumFSM_SP_BadRPVacuumOPClosed.raise();
					registerTransitionTo(VacuumDetailedState.START_PUMPS__ERROR);
				}
			}
		});
		detailedFSM.addState(new VacuumFsmDetailedSubState(Cu5Definitions.VacuumDetailedState.START_PUMPS__TP_START_STANDBY_CRP) {
			@Override
			public void enter(VacuumDetailedState fromState) {
				cu5Io.sw3TpOn.setValue(true);
				cu5Io.sw21TpStandbyAndResetError.setValue(true);
			}

			@Override
			public void loop() {
				// Past 300 s this state always moves on. The standby test only applies between 181
				// and 300 s, failing if the TP is not on speed or draws high power.
				if (detailedFSM.timer > 300) {
					// 5min
					registerTransitionTo(VacuumDetailedState.START_PUMPS__CHECK_RP_TO_CRP);
				} else if (detailedFSM.timer > 180) {
					// 3min timeout; standby is reached when the TP is on speed without high power
					if (!cu5Io.diTpOnSpeed.getValue() || cu5Io.hasTurbopumpHighPower(30, 65)) {
						Cu5Err.VacuumFSM_SP_TPStandbyFailed.raise();
						registerTransitionTo(VacuumDetailedState.START_PUMPS__ERROR);
					}
				}
			}
		});

		detailedFSM.addState(new VacuumFsmDetailedSubState(Cu5Definitions.VacuumDetailedState.START_PUMPS__CHECK_RP_TO_CRP) {
			@Override
			public void enter(VacuumDetailedState fromState) {
				cu5Modules.setV15CrpVac(true);
			}

			@Override
			public void loop() {
				// After 60 s with pressure below 10, a switched-off TP is sent to start in
				// standby, which returns here. A TP in standby advances to the coldbox step, and
				// otherwise the state waits until 600 s before failing.
				if (detailedFSM.timer > 60) {
					if (cu5Io.partialLoadVacuum.getValue() < 10) {
						if (cu5Io.sw3TpOn.getValue() == false) {
							registerTransitionTo(VacuumDetailedState.START_PUMPS__TP_START_STANDBY_CRP);
						} else if (cu5Io.diTpOnSpeed.getValue() && !cu5Io.hasTurbopumpHighPower(30, 65))
							registerTransitionTo(VacuumDetailedState.START_PUMPS__CHECK_RP_TO_CB);
						else if (detailedFSM.timer > 600) {
							Cu5Err.VacuumFSM_SP_TPStandbyFailedCRP.raise();
							registerTransitionTo(VacuumDetailedState.START_PUMPS__ERROR);
						}
					}
				}
				// At timer 3, samples -5..-3 serve as the readings before V15 opened and -2..0 as
				// those after. A drop is flagged when the lowest earlier reading minus its spread
				// still exceeds the highest later reading plus its spread plus 0.1.
				if (detailedFSM.timer == 3) {
					float preV15Opening = min(cu5Io.mainGasPressure.getValue(-5), cu5Io.mainGasPressure.getValue(-4), cu5Io.mainGasPressure.getValue(-3));
					float preV15Dev = dev(cu5Io.mainGasPressure.getValue(-5), cu5Io.mainGasPressure.getValue(-4), cu5Io.mainGasPressure.getValue(-3));
					float postV15Opening = max(cu5Io.mainGasPressure.getValue(-2), cu5Io.mainGasPressure.getValue(-1), cu5Io.mainGasPressure.getValue(0));
					float postV15Dev = dev(cu5Io.mainGasPressure.getValue(-2), cu5Io.mainGasPressure.getValue(-1), cu5Io.mainGasPressure.getValue(0));
					// Example: earlier 3.00, 3.02, 3.01 give 3.00 - 0.02 = 2.98; later 2.70, 2.72,
					// 2.75 give 0.1 + 2.75 + 0.05 = 2.90. Since 2.98 > 2.90, a drop is counted,
					// and the message would show -0.25.
					if ((preV15Opening - preV15Dev) > (0.1f + postV15Opening + postV15Dev)) {
						detailedFSM.counter += 1;
						// counter is cleared on entry from CHECK_RP_TO_OP and by the RP_START
						// loop. So the first drop leads to RETRY_OPERATOR_TUBE, and a second drop
						// after that retry ends in the error.
						if (detailedFSM.counter == 2) {
							Cu5Err.VacuumFSM_SP_OperatorUnconnected.raise("When V15 was opened, the pressure dropped " + String.format("%.2f", (postV15Opening - preV15Opening))
									+ "bar. Aborted after the second attempt.");
							registerTransitionTo(VacuumDetailedState.START_PUMPS__ERROR);
						} else {
							registerTransitionTo(VacuumDetailedState.START_PUMPS__RETRY_OPERATOR_TUBE);
						}
					}
				}
				// With the TP switched on, losing speed or partialLoadVacuum above 50 counts as a
				// crash: V15 and the TP are shut and recovery follows. With the TP off, only the
				// evacuation curve can fail the state.
				if (cu5Io.sw3TpOn.getValue()) {
					if (!cu5Io.diTpOnSpeed.getValue() || (cu5Io.partialLoadVacuum.getValue() > 50.0f)) {
						Cu5Err.VacuumFSM_SP_TPCrashedOnOperatorOpen.raise();
						cu5Modules.setV15CrpVac(false);
						cu5Io.sw3TpOn.setValue(false);
						cu5Io.sw21TpStandbyAndResetError.setValue(false);
						registerTransitionTo(VacuumDetailedState.START_PUMPS__TP_RECOVER_CRASH_CRP);
						return;
					}
				} else if (checkEvacuationCurve(600, 10)) {
					Cu5Err.VacuumFSM_SP_BadRPVacuumCRP.raise();
					registerTransitionTo(VacuumDetailedState.START_PUMPS__ERROR);
				}
			}
		});
		detailedFSM.addState(new VacuumFsmDetailedSubState(Cu5Definitions.VacuumDetailedState.START_PUMPS__RETRY_OPERATOR_TUBE) {
			@Override
			public void enter(VacuumDetailedState fromState) {
				cu5Modules.setV15CrpVac(false);
			}

			@Override
			public void loop() {
				// Reverse test after closing V15: flags a rise when the highest earlier reading
				// plus spread plus 0.1 stays below the lowest later reading minus spread. For
				// example, earlier 2.70, 2.72, 2.71 give 2.84 and later 3.00, 3.01, 3.02 give
				// 2.98, so the error fires. Otherwise CHECK_RP_TO_CRP reopens V15 with counter at
				// 1.
				if (detailedFSM.timer == 3) {
					float preV15Opening = max(cu5Io.mainGasPressure.getValue(-5), cu5Io.mainGasPressure.getValue(-4), cu5Io.mainGasPressure.getValue(-3));
					float preV15Dev = dev(cu5Io.mainGasPressure.getValue(-5), cu5Io.mainGasPressure.getValue(-4), cu5Io.mainGasPressure.getValue(-3));
					float postV15Opening = min(cu5Io.mainGasPressure.getValue(-2), cu5Io.mainGasPressure.getValue(-1), cu5Io.mainGasPressure.getValue(0));
					float postV15Dev = dev(cu5Io.mainGasPressure.getValue(-2), cu5Io.mainGasPressure.getValue(-1), cu5Io.mainGasPressure.getValue(0));
					if ((preV15Opening + preV15Dev + 0.1f) < (postV15Opening - postV15Dev)) {
						Cu5Err.VacuumFSM_SP_OperatorUnconnected.raise("When V15 was opened, the pressure dropped " + String.format("%.2f", (postV15Opening - preV15Opening)) + "bar. Abort after first try.");
						registerTransitionTo(VacuumDetailedState.START_PUMPS__ERROR);
					} else
						registerTransitionTo(VacuumDetailedState.START_PUMPS__CHECK_RP_TO_CRP);
				}
			}
		});

		detailedFSM.addState(new VacuumFsmDetailedSubState(Cu5Definitions.VacuumDetailedState.START_PUMPS__TP_RECOVER_CRASH_CRP) {
			@Override
			public void enter(VacuumDetailedState fromState) {
			}

			@Override
			public void loop() {
				// Needs at least 60 s after the crash and a low reading ten samples back before
				// CHECK_RP_TO_CRP reopens V15. The curve bounds how long the RP may take.
				if (detailedFSM.timer > 60 && cu5Io.partialLoadVacuum.getValue(-10) < 10) {
					registerTransitionTo(VacuumDetailedState.START_PUMPS__CHECK_RP_TO_CRP);
				} else if (checkEvacuationCurve(600, 10)) {
					Cu5Err.VacuumFSM_SP_BadRPVacuumCRPCrash.raise();
					registerTransitionTo(VacuumDetailedState.START_PUMPS__ERROR);
				}
			}
		});

		detailedFSM.addState(new VacuumFsmDetailedSubState(Cu5Definitions.VacuumDetailedState.START_PUMPS__TP_START_STANDBY_CB) {
			@Override
			public void enter(VacuumDetailedState fromState) {
				cu5Io.sw3TpOn.setValue(true);
				cu5Io.sw21TpStandbyAndResetError.setValue(true);
			}

			@Override
			public void loop() {
				if (detailedFSM.timer > 10) {
					// Needs on-speed both now and five samples back. The return keeps the 600 s
					// timeout from also running in the same tick.
					if (cu5Io.diTpOnSpeed.getValue() && cu5Io.diTpOnSpeed.getValue(-5) && !cu5Io.hasTurbopumpHighPower(30, 65)) {
						registerTransitionTo(VacuumDetailedState.START_PUMPS__CHECK_RP_TO_CB);
						return;
					}
				}
				if (detailedFSM.timer > 600) {
					// 10 min
					Cu5Err.VacuumFSM_SP_TPStandbyFailed.raise();
					registerTransitionTo(VacuumDetailedState.START_PUMPS__ERROR);
				}
			}
		});

		detailedFSM.addState(new VacuumFsmDetailedSubState(Cu5Definitions.VacuumDetailedState.START_PUMPS__CHECK_RP_TO_CB) {
			@Override
			public void enter(VacuumDetailedState fromState) {
				// Swaps the probe and CRP paths for the coldbox path.
				cu5Io.valve11ProbeVac.setValue(false);
				cu5Modules.setV15CrpVac(false);
				cu5Io.valve12ColdboxVac.setValue(true);
			}

			@Override
			public void loop() {
				// Same pattern as CHECK_RP_TO_CRP, but with an 1800 s standby limit and
				// TP_START_FS as the next step.
				if (detailedFSM.timer > 60) {// 1min timeout
					if (cu5Io.partialLoadVacuum.getValue() < 10) {
						if (!cu5Io.sw3TpOn.getValue()) {
							registerTransitionTo(VacuumDetailedState.START_PUMPS__TP_START_STANDBY_CB);
						} else if (cu5Io.diTpOnSpeed.getValue() && !cu5Io.hasTurbopumpHighPower(30, 65))
							registerTransitionTo(VacuumDetailedState.START_PUMPS__TP_START_FS);
						else if (detailedFSM.timer > 1800) {
							Cu5Err.VacuumFSM_SP_TPStandbyFailedCB.raise();
							registerTransitionTo(VacuumDetailedState.START_PUMPS__ERROR);
						}
					}
				}
				// Crash handling mirrors the V15 step, shutting V12 instead of V15.
				if (cu5Io.sw3TpOn.getValue()) {
					if (!cu5Io.diTpOnSpeed.getValue() || cu5Io.partialLoadVacuum.getValue() > 50) {
						Cu5Err.VacuumFSM_SP_TPCrashedOnColdboxOpen.raise();
						cu5Io.valve12ColdboxVac.setValue(false);
						cu5Io.sw3TpOn.setValue(false);
						cu5Io.sw21TpStandbyAndResetError.setValue(false);
						registerTransitionTo(VacuumDetailedState.START_PUMPS__TP_RECOVER_CRASH_CB);
						return;
					}
				} else if (checkEvacuationCurve(600, 10)) {
					Cu5Err.VacuumFSM_SP_BadRPVacuumCB.raise();
					registerTransitionTo(VacuumDetailedState.START_PUMPS__ERROR);
				}
			}
		});

		detailedFSM.addState(new VacuumFsmDetailedSubState(Cu5Definitions.VacuumDetailedState.START_PUMPS__TP_RECOVER_CRASH_CB) {
			@Override
			public void enter(VacuumDetailedState fromState) {
			}

			@Override
			public void loop() {
				if (detailedFSM.timer > 60 && cu5Io.partialLoadVacuum.getValue(-10) < 10) {
					registerTransitionTo(VacuumDetailedState.START_PUMPS__CHECK_RP_TO_CB);
				} else if (checkEvacuationCurve(600, 10)) {
					Cu5Err.VacuumFSM_SP_BadRPVacuumV11Closed.raise();
					registerTransitionTo(VacuumDetailedState.START_PUMPS__ERROR);
				}
			}
		});

		detailedFSM.addState(new VacuumFsmDetailedSubState(Cu5Definitions.VacuumDetailedState.START_PUMPS__TP_START_FS) {
			@Override
			public void enter(VacuumDetailedState fromState) {
				// Full speed: the standby line is cleared and V11, V12 and V15 are opened
				// together.
				cu5Io.sw3TpOn.setValue(true);
				cu5Io.sw21TpStandbyAndResetError.setValue(false);
				cu5Io.valve12ColdboxVac.setValue(true);
				cu5Modules.setV15CrpVac(true);
				cu5Io.valve11ProbeVac.setValue(true); // V11
			}

			@Override
			public void loop() {
				if (detailedFSM.timer > 10) {
					if (cu5Io.diTpOnSpeed.getValue()) {
						registerTransitionTo(VacuumDetailedState.START_PUMPS__TP_ON_CHECK_PIRANI);
					}
				}
				if (detailedFSM.timer > 600) {
					Cu5Err.VacuumFSM_SP_TPStartFailed.raise();
					registerTransitionTo(VacuumDetailedState.START_PUMPS__ERROR);
				}
			}
		});

		detailedFSM.addState(new VacuumFsmDetailedSubState(Cu5Definitions.VacuumDetailedState.START_PUMPS__TP_ON_CHECK_PIRANI) {
			@Override
			public void enter(VacuumDetailedState fromState) {
			}

			@Override
			public void loop() {
				// Unlike partialLoadVacuum, where lower readings pass, both gauges here pass above
				// their limits. The CRP limit comes from VacuumMonitor; the coldbox limit is a
				// fixed 400.
				boolean crpVacuumGood = cu5Io.crpVacuum.getValue() > VacuumMonitor.getVacuumLimit(cu5Io.crpVacuum, VacuumMonitor.VacuumLimit.LIMIT_400_5P5_MV);
				boolean cbVacuumGood = cu5Io.cuVacuum.getValue() > 400;
				if (crpVacuumGood && cbVacuumGood) {					
					registerTransitionTo(VacuumDetailedState.START_PUMPS__TP_ON_24_HOURS);
				} else {
					// 20 min timeout
					if (detailedFSM.timer == (20 * 60)) {
						if (!crpVacuumGood && !cbVacuumGood) {
							Cu5Err.VacuumFSM_SP_BadVacuum.raise();
						} else if (!cbVacuumGood) {
							Cu5Err.VacuumFSM_SP_BadCBVacuum.raise();
						} else {
							Cu5Err.VacuumFSM_SP_BadCRPVacuum.raise();
						}
					}
				}
			}
		});

		detailedFSM.addState(new VacuumFsmDetailedSubState(Cu5Definitions.VacuumDetailedState.START_PUMPS__TP_ON_24_HOURS) {
			@Override
			public void enter(VacuumDetailedState fromState) {
			}

			@Override
			public void loop() {
				// 24 hrs (24*60*60 sec)
				if (detailedFSM.elapsedTimeSec() > (24 * 60 * 60)) {
					registerTransitionTo(VacuumDetailedState.START_PUMPS__DONE);
				}
			}
		});

		// DONE and ERROR define no enter or loop of their own, and nothing in this class leaves
		// them.
		detailedFSM.addState(new VacuumFsmDetailedSubState(Cu5Definitions.VacuumDetailedState.START_PUMPS__DONE));

		detailedFSM.addState(new VacuumFsmDetailedSubState(Cu5Definitions.VacuumDetailedState.START_PUMPS__ERROR));
	}

	private float min(float in1, float in2, float in3){
		return Math.min(Math.min(in1, in2), in3);
	}
	
	private float max(float in1, float in2, float in3){
		return Math.max(Math.max(in1, in2), in3);
	}
	
	/**
	 * Returns the spread, max minus min, of three readings, not a statistical deviation; dev(3.00,
	 * 3.02, 3.01) = 0.02.
	 */
	private float dev(float in1, float in2, float in3){
		return max(in1, in2, in3) - min(in1, in2, in3);
	}

	/**
	 * Defaults are a 3 s delay and an initial evaporation term of 20, with tau at 15% of maxTime:
	 * 9 s for maxTime 60, 90 s for 600.
	 */
	private boolean checkEvacuationCurve(int maxTime, float targetPressure) {
		return checkEvacuationCurve(3, 0.15f * maxTime, 20.0f, maxTime, targetPressure);
	}

	// Returns true if the partial load vacuum is above the allowed evacuation curve
	private boolean checkEvacuationCurve(int maxDelay, float tau, float initialEvaporationPressure,
			int maxTime, float targetPressure) {
		// Limit = targetPressure + 20·(maxTime − timer + maxDelay)/maxTime + 1000·exp((maxDelay −
		// timer)/tau). For maxTime 60 and target 100 at timer 30: 100 + 11 + 49.8 ≈ 160.8. At
		// timer 3 the limit is 1120, so early readings rarely fail.
		float val = 0;
		val += targetPressure; // constant base
		// linear decline of initialEvaporationPressure over maxTime
		val += (initialEvaporationPressure * (float) (maxTime - detailedFSM.timer + maxDelay) / (float) maxTime);
		// exponential decline on top
		val = (float) (val + 1000.0 * Math.exp((maxDelay - detailedFSM.timer) / tau));
		// From maxTime on, any reading above target fails even if it is below the curve. At timer
		// 60 with target 100 the curve is about 102.8, yet a reading of 101 fails here.
		if ((detailedFSM.timer >= maxTime) && (cu5Io.partialLoadVacuum.getValue() > targetPressure))
			return true;
		// A reading exactly equal to the limit counts as a failure.
		if (cu5Io.partialLoadVacuum.getValue() < val)
			return false;
		return true;
	}
}

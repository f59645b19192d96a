/*
 * Runs the main state machine's RECOOL state and its detailed sub-states. Entering the state sets
 * the LEDs and GUI indicator, restarts the state statistics and starts the initialize sub-state.
 * That sub-state checks readiness and sensors, then either carries on with the recool or picks a
 * flush, warmup or error-powerdown exit. The wait-vacuum sub-state sets the vacuum target to full
 * and waits until the pump, valves and both vacuum readings agree, or gives up after 1200 s. Done
 * keeps the vacuum monitor on sample protection only, and leaving RECOOL closes valve 5.
 */
package ch.bruker.cu5.logic.feature.fsm.main;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions;
import ch.bruker.cu5.config.CuPublicCommon;
import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.cu5.logic.feature.ResultingAction;
import ch.bruker.cu5.logic.feature.fsm.mri.MriHeaterFsm;
import ch.bruker.cu5.logic.feature.fsm.vacuum.VacuumFsm;
import ch.bruker.cu5.logic.feature.safety.SensorBoundaryCheck;
import ch.bruker.cu5.logic.feature.safety.VacuumMonitor;
import ch.bruker.jac.config.JacDefinitions;

public class StateRecool extends MainFsmState {

    /**
     * Binds this object to the RECOOL public state so the main FSM can dispatch to it.
     */
    StateRecool(Cu5Fsm fsm) {
        super(Cu5PublicDefinitions.Cu5State.RECOOL, fsm);
    }


    @Override
    public void enter(Cu5PublicDefinitions.Cu5State fromPreviousState) {
        super.enter(fromPreviousState);

        // Every recool begins in the initialize sub-state, whatever main state it came from.
        detailedFsm.registerTransitionTo(Cu5Definitions.Cu5DetailedState.RECOOL__INITIALIZE, true);

        // Only the first LED flashes slowly; the other three are switched off.
        cu5Modules.setLeds(
                JacDefinitions.HmiLedState.FLASH_SLOW,
                JacDefinitions.HmiLedState.OFF,
                JacDefinitions.HmiLedState.OFF,
                JacDefinitions.HmiLedState.OFF);

        cu5Modules.setGuiIndicators(Cu5PublicDefinitions.Cu5StateIndicatorState.FLASH_SLOW,
                Cu5Modules.StateIndicatorColor.BLUE, CuPublicCommon.Icon.COOLDOWN);

        cu5Modules.stateStatistics.restart();

        // Bottom temperature control is turned on for the whole recool; leave() does not turn it
        // off again.
        cu5Modules.bottomTeCoEnabled.setValue(true);

    }


    @Override
    public void defineSubStates() {


        // RECOOL__INITIALIZE
        detailedFsm.addState(new MainFsmDetailedState(Cu5Definitions.Cu5DetailedState.RECOOL__INITIALIZE) {

            @Override
            public void enter(Cu5Definitions.Cu5DetailedState fromPreviousState) {

                // Valve 5 is closed and valve 8 is opened before any check runs, so the valve
                // setup is the same on every path out of this sub-state.
                cu5Io.valve5HeSupBool.setValue(false);
                cu5Io.valve8HeDumpBool.setValue(true);

                cu5Modules.hxTeCoEnabled.setValue(false);
                cu5Modules.stage1TeCoEnabled.setValue(false);
                cu5Modules.bsnlHQTeCoEnabled.setValue(false);
                // initTeCoVar is called after the hx, stage 1 and bsnlHQ loops are disabled and
                // before the insert and preamp loops are enabled.
                cu5Modules.initTeCoVar();

                cu5Modules.insertTeCoEnabled.setValue(true);
                // The preamp loop runs only when dummyCrp is false.
                cu5Modules.preampTeCoEnabled.setValue(!cu5Modules.dummyCrp.getValue());

                // reset vacuum errors
                cu5Modules.vacuumFsm.handleEvent(VacuumFsm.VacuumFsmEvent.RESET_ERR);
                // perform sensor checks and system readycheck
                if (cu5Modules.cu5Safety.checkSystemReadyForCooldown(ResultingAction.RecoolAborted, false))
                {
                    // A true result from the ready check is handled as a failure and leads
                    // straight to error powerdown, so no sensor check below runs.
                    registerTransitionTo(Cu5Definitions.Cu5DetailedState.RECOOL__ERROR_POWERDOWN);
                } else {
                    // abort stays false when stage 1 is ignored, so a stage 1 fault is still
                    // checked and reported but cannot stop the recool.
                    boolean abort = false;
                    if (cu5Modules.ignoreStage1Sensor.getValue()) {
                        // stage 1 sensor is ignored: checkSensor() is still run, but without aborting the recool
                        SensorBoundaryCheck.checkSensor(cu5Io.stage1Temperature, ResultingAction.CooldownContinues, false);
                    } else {
                        abort = SensorBoundaryCheck.checkSensor(cu5Io.stage1Temperature, ResultingAction.RecoolAborted, false);
                    }
                    // checkSensor returns true when a sensor fails. Because of short-circuiting,
                    // the checks stop at the first failing sensor.
                    if ( !abort
                        && !SensorBoundaryCheck.checkSensor(cu5Io.stage2Temperature, ResultingAction.RecoolAborted, false)
                        && !SensorBoundaryCheck.checkSensor(cu5Modules.preampTemperatureSw, ResultingAction.RecoolAborted, false)
                        && !SensorBoundaryCheck.checkSensor(cu5Modules.insertTemperatureSw, ResultingAction.RecoolAborted, false)) {
                        // no temperature above 250 K: recool directly
                        if (   !(cu5Modules.insertTemperatureSw.getValue() > 250.0F
                                || cu5Modules.preampTemperatureSw.getValue() > 250.0F
                                || (!cu5Modules.ignoreStage1Sensor.getValue() && cu5Io.stage1Temperature.getValue() > 250.0F)
                                || cu5Io.stage2Temperature.getValue() > 250.0F))
                        {
                            // This branch registers no transition in enter, so this path moves on
                            // to WAIT_VACUUM through loop(). Example: insert 240, preamp 245 and
                            // stage 2 200, with stage 1 ignored, recool directly.
                            if (cu5Modules.mriSystem) {
                                cu5Modules.mriModules.mriHeaterFsm.handleEvent(MriHeaterFsm.MriHeaterFsmEvent.MAIN_FSM_COOLDOWN);
                            }
                            cu5Modules.emergencyGasSystem.emergencyGasSystemOn();
                            cu5Io.valve5HeSupBool.setValue(false);
                            // set vacuum monitor to off to ignore vacuum sensors
                            cu5Modules.vacuumMonitor.setVacuumMonitorState(VacuumMonitor.VacuumMonitorState.OFF);
                        } else if (   !(cu5Modules.insertTemperatureSw.getValue() < 275.0F
                                || cu5Modules.preampTemperatureSw.getValue() < 275.0F
                                || (!cu5Modules.ignoreStage1Sensor.getValue() && cu5Io.stage1Temperature.getValue() < 275.0F)
                                || cu5Io.stage2Temperature.getValue() < 275.0F))
                        {
                            // Taken only when every checked temperature is at least 275, e.g.
                            // insert 280, preamp 290 and stage 2 276, so the system is warm enough
                            // to flush.
                            registerTransitionTo(Cu5Definitions.Cu5DetailedState.RECOOL__EXIT_FLUSH);

                        } else {
                            // Reached when some temperature is above 250 but another is below 275,
                            // e.g. insert 260 with the others at 300: too warm to recool directly
                            // and too cold to flush.
                            Cu5Err.MainFSM_TooColdToFlush.raise(ResultingAction.RecoolAborted);
                            registerTransitionTo(Cu5Definitions.Cu5DetailedState.RECOOL__EXIT_WARMUP);
                        }
                    } else {
                        registerTransitionTo(Cu5Definitions.Cu5DetailedState.RECOOL__ERROR_POWERDOWN);
                    }
                }
            }


            @Override
            public void loop() {

                // Requests WAIT_VACUUM unconditionally on every loop pass of the initialize
                // sub-state.
                registerTransitionTo(Cu5Definitions.Cu5DetailedState.RECOOL__WAIT_VACUUM);
            }


            @Override
            public void leave(Cu5Definitions.Cu5DetailedState toNextState) {
            }
        });

        // RECOOL__WAIT_VACUUM
        detailedFsm.addState(new MainFsmDetailedState(Cu5Definitions.Cu5DetailedState.RECOOL__WAIT_VACUUM)
        {
            // Makes sure the invalid-vacuum warning below is raised at most once per entry into
            // this sub-state.
            private boolean errorRaised = false;
            
            @Override
            public void enter(Cu5Definitions.Cu5DetailedState fromPreviousState) {

                // A false return only raises the manual-vacuum error; the sub-state still waits
                // for vacuum.
                if (!cu5Modules.vacuumFsm.setTargetFromMainFsm(VacuumFsm.VacuumFsmTarget.T_FULL)) {
                    Cu5Err.MainFSM_ManualVacuum.raise();
                }

                // start in-process statistics
                int estRecoolTimeSec = 1200;
                // The progress estimate is the fixed 1200 s recool allowance plus the estimated
                // cooldown time, e.g. 1200 + 3600 = 4800 s.
                int estCdTimeSec = cu5Modules.stateStatistics.getEstimatedCooldownTimeSec();
                cu5Modules.stateStatistics.updateProcess(estRecoolTimeSec + estCdTimeSec);
                
                errorRaised = false;
            }

            @Override
            public void loop() {

                // Every condition must hold together: timer at 10 or more, drive power below 24,
                // pump on and not in standby, valves 11, 12 and 15 open (valve 15 is skipped for a
                // dummy CRP), and both vacuum readings above their limits.
                if ((detailedFsm.timer >= 10)
                        && (cu5Io.getTurbopumpDrvPowerFilter53() < 24)
                        && cu5Io.sw3TpOn.getValue()
                        && cu5Io.valve11ProbeVac.getValue(-5) // Check if vacuum valve is still open
                        && cu5Io.valve12ColdboxVac.getValue(-5) // Check if vacuum valve is still open
                        && (cu5Modules.getV15CrpVac(-5) || cu5Modules.dummyCrp.getValue()) // Check if vacuum valve is still open
                        && !cu5Io.sw21TpStandbyAndResetError.getValue(-5) // Check if Turbo pump is still on rotation
                        && cu5Io.crpVacuum.getValue() > VacuumMonitor.getVacuumLimit(cu5Io.crpVacuum, VacuumMonitor.VacuumLimit.LIMIT_400_5P5_MV)
                        && cu5Io.cuVacuum.getValue() > 400.0F )
                {
                    // DONE is requested as soon as the vacuum conditions hold, even well before
                    // the 1200 s timeout.
                    registerTransitionTo(Cu5Definitions.Cu5DetailedState.RECOOL__DONE);
                } else if (detailedFsm.elapsedTimeSec() > 1200) {
                    // This should not happen ...
                    if (cu5Io.crpVacuum.getValue() <= VacuumMonitor.getVacuumLimit(cu5Io.crpVacuum, VacuumMonitor.VacuumLimit.LIMIT_400_5P5_MV)) {
                        // The sensor type picks which CRP error code is raised; the limit is the
                        // same for both.
                        if (VacuumMonitor.isNewVacuumSensor(cu5Io.crpVacuum)) {
                            Cu5Err.MainFSM_PrepCD_CRPVacuumNotReached.raise();
                        } else {
                            Cu5Err.MainFSM_PrepCD_CRPVacuumNotReachedOldSensor.raise();
                        }
                    }
                    else if (cu5Io.cuVacuum.getValue() <= 400.0F) {
                        Cu5Err.MainFSM_PrepCD_CUVacuumNotReached.raise();
                    }
                    else if (cu5Io.getTurbopumpDrvPowerFilter53() >= 24) {
                        Cu5Err.MainFSM_PrepCD_TPPowerHigh.raise();
                    }
                    else {
                        // timeout although no single vacuum condition is found failing
                        Cu5Err.MainFSM_PrepCD_InvalidVacuumState.raise();
                    }
                    registerTransitionTo(Cu5Definitions.Cu5DetailedState.RECOOL__ERROR_POWERDOWN);
                
                } else if (cu5Modules.vacuumState.getValue() == Cu5Definitions.VacuumState.FULL_LOAD.value 
                    && !errorRaised 
                    && (    !cu5Io.sw3TpOn.getValue() 
                            || !cu5Io.valve11ProbeVac.getValue() 
                            || !cu5Io.valve12ColdboxVac.getValue() 
                            || (!cu5Modules.dummyCrp.getValue() && !cu5Modules.getV15CrpVac()) 
                            || cu5Io.sw21TpStandbyAndResetError.getValue()))
                {
                    // The warning is only raised while the vacuum state is FULL_LOAD and the pump
                    // is off or in standby, or a required valve reads closed. It requests no
                    // transition, so the wait goes on until success or timeout.
                    Cu5Err.MainFSM_PrepCD_InvalidVacuumState.raise(ResultingAction.CooldownWillAbort);
                    errorRaised = true;
                }

            }
        });


        // RECOOL__EXIT_FLUSH
        detailedFsm.addState(new MainFsmDetailedState(Cu5Definitions.Cu5DetailedState.RECOOL__EXIT_FLUSH) {

        });

        // RECOOL__EXIT_WARMUP
        detailedFsm.addState(new MainFsmDetailedState(Cu5Definitions.Cu5DetailedState.RECOOL__EXIT_WARMUP)
        {

        });


        // RECOOL__ERROR_POWERDOWN
        detailedFsm.addState(new MainFsmDetailedState(Cu5Definitions.Cu5DetailedState.RECOOL__ERROR_POWERDOWN)
        {


        });


        // RECOOL__DONE
        detailedFsm.addState(
            new MainFsmDetailedState(Cu5Definitions.Cu5DetailedState.RECOOL__DONE)
            {

                // From here on the vacuum monitor guards the sample only, instead of being off as
                // set on the direct-recool path.
                @Override
                public void enter(Cu5Definitions.Cu5DetailedState fromPreviousState)
                {
                    // switch vacuum monitor to sample protection only
                    cu5Modules.vacuumMonitor.setVacuumMonitorState(VacuumMonitor.VacuumMonitorState.SAMPLE_PROTECTION_ONLY);
                }

                @Override
                public void loop() {
                }

                @Override
                public void leave(Cu5Definitions.Cu5DetailedState toNextState) {
                }

            });

    }


    @Override
    public void leave(Cu5PublicDefinitions.Cu5State toNextState) {

        // Valve 5 is closed whatever the next state is, including the flush and warmup exits.
        cu5Io.valve5HeSupBool.setValue(false);
    }

}

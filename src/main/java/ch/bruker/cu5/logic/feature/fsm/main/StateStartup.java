/*
 * Runs the main state machine's startup state. Entering it turns all four LEDs on, shows a white
 * waiting indicator and starts a chain of detailed sub-states: set the helium valves, restart pump
 * and compressor communication, check the BSNL liquid-detection setting against the measured
 * resistance, handle the dummy CRP and sensor substitution, then wait a few cycles. The main loop
 * polls until the IO board is available and that chain reaches STARTUP__DONE. It then resets the
 * cooldown target and the cold-outage flag and targets the down state. It may also start an
 * automatic cooldown if the system was cold before shutdown.
 */
package ch.bruker.cu5.logic.feature.fsm.main;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions;
import ch.bruker.cu5.config.CuPublicCommon;
import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.jac.config.JacDefinitions;
import ch.bruker.util.BUtil;

class StateStartup extends MainFsmState {

    StateStartup(Cu5Fsm fsm) {
        super(Cu5PublicDefinitions.Cu5State.STARTUP, fsm);
    }


    @Override
    public void enter(Cu5PublicDefinitions.Cu5State fromPreviousState) {
        // The base class entry runs first, before this state sets up its own detailed states and
        // indicators.
        super.enter(fromPreviousState);

        // Starts the detailed chain at STARTUP__INITIALIZE; each sub-state defined in
        // defineSubStates registers the next one.
        detailedFsm.registerTransitionTo(Cu5Definitions.Cu5DetailedState.STARTUP__INITIALIZE, true);

        cu5Modules.setLeds(
                JacDefinitions.HmiLedState.ON,
                JacDefinitions.HmiLedState.ON,
                JacDefinitions.HmiLedState.ON,
                JacDefinitions.HmiLedState.ON);

        cu5Modules.setGuiIndicators(Cu5PublicDefinitions.Cu5StateIndicatorState.ON,
                Cu5Modules.StateIndicatorColor.WHITE, CuPublicCommon.Icon.TIME);

        cu5Modules.stateStatistics.invalidateProcess();

        cu5Modules.bottomTeCoEnabled.setValue(true);
    }


    /**
     * Does nothing until both the IO board flag and the detailed STARTUP__DONE state hold, so the
     * exit steps run only after the whole detailed chain has finished.
     */
    @Override
    public void loop() {

        // leaving condition
        if(cu5Io.cu5IoBoardAvailable.getValue() && (detailedFsm.getStateID() == Cu5Definitions.Cu5DetailedState.STARTUP__DONE) ) {

            // initialize cooldown target with the nominal compressor fill target
            cu5Modules.compressorFillTargetAct.setValue(cu5Modules.compressorFillTarget.getValue());

            // startup needs to reinitialize cold power outage flag,
            // even if cooldown never started successfully
            cu5Modules.coldPowerOutageOccurred.setValue(false);

            // start going to down state
            fsm.setTarget(Cu5Fsm.Cu5FsmTarget.T_DOWN);

            // The down-state target is set first, so the cooldown event below is only an addition
            // for a system that was cold before shutdown; every branch that does not raise it just
            // logs why.
            if (cu5Modules.coolAfterBreakdownOn.getValue()) {
                // after startup if the system was cold then start a cooldown process

                int state = cu5Modules.cu5StateBeforeShutdown.getValue();

                // Only these four stored states count as cold; any other value, such as a stored
                // STARTUP, takes the no-cooldown branch.
                if ( (state == Cu5PublicDefinitions.Cu5State.COLD.value)
                    || (state == Cu5PublicDefinitions.Cu5State.COLD_STABILIZING.value)
                    || (state == Cu5PublicDefinitions.Cu5State.RECOOL.value)
                    || (state == Cu5PublicDefinitions.Cu5State.COOLDOWN.value) ) {

                    if (cu5Modules.cu5Safety.checkSystemIsColdAndFunctional()) {

                        // The active target is lowered to one below the nominal fill target, for
                        // example a nominal 10 gives 9, overwriting the value copied just above.
                        cu5Modules.compressorFillTargetAct.setValue(cu5Modules.compressorFillTarget.getValue() - 1);

                        // mark the cold power outage for the automatic cooldown
                        cu5Modules.coldPowerOutageOccurred.setValue(true);

                        Cu5Err.MainFSM_Startup_Recooldown.raise();
                        // The error is raised before the event, so the recooldown notice
                        // accompanies the cooldown request.
                        fsm.handleEvent(Cu5Fsm.MainFsmEvent.COOLDOWN);
                    } else {
                        BUtil.println("StateStartup: Not all coditions are met for an automatic cooldown.");
                    }
                } else {
                    BUtil.println("StateStartup: Last system state was not cold; No automatic cooldown.");
                }

            } else {
                BUtil.println("StateStartup: Cool after breakdown disabled");
            }
        }
    }


    @Override
    public void leave(Cu5PublicDefinitions.Cu5State toNextState) {

        // Undoes the all-on LED pattern set in enter, whichever state comes next.
        cu5Modules.setLeds(
                JacDefinitions.HmiLedState.OFF,
                JacDefinitions.HmiLedState.OFF,
                JacDefinitions.HmiLedState.OFF,
                JacDefinitions.HmiLedState.OFF);
    }


    @Override
    public void defineSubStates() {

        // STARTUP__INITIALIZE
        detailedFsm.addState(
            new MainFsmDetailedState(Cu5Definitions.Cu5DetailedState.STARTUP__INITIALIZE)
            {
                @Override
                public void enter(Cu5Definitions.Cu5DetailedState fromPreviousState)
                {
                    // The dump valve is set open and the supply valve closed before communication
                    // restarts.
                    cu5Io.valve8HeDumpBool.setValue(true);

                    cu5Io.valve5HeSupBool.setValue(false);

                    // restart communication
                    cu5Modules.turboPump.restartCom();
                    cu5Modules.compressor.restartCom();

                    // No waiting here; the chain moves straight on to the BSNL check.
                    registerTransitionTo(Cu5Definitions.Cu5DetailedState.STARTUP__CHECK_BSNL_SYS);
                }
            });

        // STARTUP__CHECK_BSNL_SYS
        detailedFsm.addState(
            new MainFsmDetailedState(Cu5Definitions.Cu5DetailedState.STARTUP__CHECK_BSNL_SYS)
            {
                @Override
                public void enter(Cu5Definitions.Cu5DetailedState fromPreviousState) {

                    // Records the time on the shared modules object when the BSNL check begins.
                    cu5Modules.cu5ioStartupTime = System.currentTimeMillis();
                    // A BSNL resistance below 10 ohm counts as liquid detected: for example 4.2
                    // gives true and 25.0 gives false.
                    boolean liqDet = cu5Io.ridBsnl.getValue() < 10.0F;


                    // If the measurement disagrees with the configured BSNL setting, startup
                    // stalls here: it shows a red error indicator, raises an error and registers
                    // no transition.
                    if (liqDet != cu5Modules.serviceDefineBsnlSystem.getValue()) {
                        cu5Modules.setGuiIndicators(Cu5PublicDefinitions.Cu5StateIndicatorState.ON,
                                Cu5Modules.StateIndicatorColor.RED, CuPublicCommon.Icon.ERROR);
                        Cu5Err.MainFsm_Startup_LiqDetTrouble.raise(
                                "BSNL system configuration is set to \"" + cu5Modules.serviceDefineBsnlSystem.getParameter().getValueDescription()
                                        + "\", ID4: Rid BSNL is " + cu5Io.ridBsnl.getValue() + "Ohm"
                        );
                    } else {
                        cu5Modules.bsnlSystem.setValue(liqDet);
                        registerTransitionTo(Cu5Definitions.Cu5DetailedState.STARTUP__CHECK_DUMMY_CRP);
                    }
                }

                // Repeats the check every cycle, so a stalled startup resumes once the measurement
                // matches the setting; bsnlSystem is written only when they agree.
                @Override
                public void loop() {
                    // workflow stopped in enter if check failed
                    // only it started again if check is ok now
                    boolean liqDet = cu5Io.ridBsnl.getValue() < 10.0F;

                    if (liqDet == cu5Modules.serviceDefineBsnlSystem.getValue()) {
                        cu5Modules.bsnlSystem.setValue(liqDet);
                        registerTransitionTo(Cu5Definitions.Cu5DetailedState.STARTUP__CHECK_DUMMY_CRP);
                    }
                }
            });

        // STARTUP__CHECK_DUMMY_CRP
        detailedFsm.addState(
            new MainFsmDetailedState(Cu5Definitions.Cu5DetailedState.STARTUP__CHECK_DUMMY_CRP)
            {
                @Override
                public void enter(Cu5Definitions.Cu5DetailedState fromPreviousState)
                {
                    cu5Modules.setGuiIndicators(Cu5PublicDefinitions.Cu5StateIndicatorState.ON,
                            Cu5Modules.StateIndicatorColor.WHITE, CuPublicCommon.Icon.TIME);
                    // On an MRI system, bsnlSystem is forced to false even after it was set from a
                    // matching measurement.
                    if(cu5Modules.mriSystem)
                    {
                       cu5Modules.bsnlSystem.setValue(false);
                       BUtil.println("MRI system, setting BSNL system to false");
                    }

                    // Restores the white waiting indicator, which may still be red from an earlier
                    // BSNL mismatch.
                    cu5Modules.sensorSubstitution.checkDummyCrp();

                    // determine temperature curve for insert temperature sensor substitution
                    cu5Modules.sensorSubstitution.determineInsertTempSensorCurve();

                    registerTransitionTo(Cu5Definitions.Cu5DetailedState.STARTUP__CHECK_COMPRESSOR);
                }
            });


        // STARTUP__CHECK_COMPRESSOR
        detailedFsm.addState(
                new MainFsmDetailedState(Cu5Definitions.Cu5DetailedState.STARTUP__CHECK_COMPRESSOR) {

                    @Override
                    public void enter(Cu5Definitions.Cu5DetailedState fromPreviousState) {
                    }


                    // Waits until the detailed machine's timer exceeds 5 before reaching
                    // STARTUP__DONE, the state the main loop polls for.
                    @Override
                    public void loop() {

                        // wait a few cycles before finishing startup
                        if(detailedFsm.timer > 5) {
                            registerTransitionTo(Cu5Definitions.Cu5DetailedState.STARTUP__DONE);
                        }
                    }
                });


        // STARTUP__DONE
        detailedFsm.addState(new MainFsmDetailedState(Cu5Definitions.Cu5DetailedState.STARTUP__DONE) {

        });
    }
}

/*
 * Runs the ERROR vacuum state as a small sub-state machine. Entry starts at ERROR__DECIDE, which
 * turns off the partload valve and the RP switch. On its loop it then branches from the TP speed
 * signal and the lowest relevant temperature. ERROR__KEEP_TP_RUNNING and ERROR__STOPPING_TP both
 * wait for the speed signal to drop and then move to ERROR__TP_STOPPED. No transition leaves
 * ERROR__TP_STOPPED, so it is the end of the error path.
 */
package ch.bruker.cu5.logic.feature.fsm.vacuum;

import ch.bruker.cu5.config.Cu5Definitions.VacuumDetailedState;
import ch.bruker.cu5.config.Cu5Definitions.VacuumState;

public class StateError extends VacuumFsmState {

    public StateError(VacuumFsm fsm) {
        super(VacuumState.ERROR, fsm);
    }

    @Override
    public void enter(VacuumState fromPreviousState) {
        // Entry always asks for ERROR__DECIDE first, so the branch is chosen from the readings at
        // that moment.
        detailedFSM.registerTransitionTo(VacuumDetailedState.ERROR__DECIDE, true);
    }

    @Override
    public void defineSubStates() {

        // ERROR__DECIDE
        detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.ERROR__DECIDE) {
            @Override
            public void enter(VacuumDetailedState fromPreviousState) {
                cu5Io.valve18Partload.setValue(false);
                cu5Io.sw2RpOn.setValue(false);
            }

            @Override
            public void loop() {
                // The speed check comes before the temperature check: with the speed signal false
                // and a temperature of 250, the result is still ERROR__TP_STOPPED, not
                // ERROR__KEEP_TP_RUNNING.
                if (!cu5Io.diTpOnSpeed.getValue()) {
                    registerTransitionTo(VacuumDetailedState.ERROR__TP_STOPPED);
                } else if (cu5Modules.getLowestRelevantTemperature() < 273.0f) {
                    registerTransitionTo(VacuumDetailedState.ERROR__KEEP_TP_RUNNING);
                } else {
                    registerTransitionTo(VacuumDetailedState.ERROR__STOPPING_TP);
                }
            }
        });

        // ERROR__KEEP_TP_RUNNING
        detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.ERROR__KEEP_TP_RUNNING) {
            @Override
            public void loop() {
                // This sub-state switches nothing off and does not check the temperature again, so
                // a later warm-up does not move it to ERROR__STOPPING_TP.
                if (!cu5Io.diTpOnSpeed.getValue()) {
                    registerTransitionTo(VacuumDetailedState.ERROR__TP_STOPPED);
                }
            }
        });

        // ERROR__STOPPING_TP
        detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.ERROR__STOPPING_TP) {
            @Override
            public void enter(VacuumDetailedState fromPreviousState) {
                // Turns the TP off and closes the vacuum valves; V15 is set through cu5Modules,
                // not cu5Io.
                cu5Io.sw3TpOn.setValue(false);
                cu5Io.sw21TpStandbyAndResetError.setValue(false);
                cu5Io.valve11ProbeVac.setValue(false);
                cu5Modules.setV15CrpVac(false);
                cu5Io.valve12ColdboxVac.setValue(false);
            }

            @Override
            public void loop() {
                if (!cu5Io.diTpOnSpeed.getValue()) {
                    registerTransitionTo(VacuumDetailedState.ERROR__TP_STOPPED);
                }
            }

        });

        // ERROR__TP_STOPPED
        detailedFSM.addState(new VacuumFsmDetailedSubState(VacuumDetailedState.ERROR__TP_STOPPED) {
            @Override
            public void enter(VacuumDetailedState fromPreviousState) {
                // Sets the same outputs as ERROR__STOPPING_TP, so the end state is the same
                // whichever sub-state led here; it also clears sw20TpRemPrio.
                cu5Io.sw3TpOn.setValue(false);
                cu5Io.sw20TpRemPrio.setValue(false);
                cu5Io.sw21TpStandbyAndResetError.setValue(false);
                cu5Io.valve11ProbeVac.setValue(false);
                cu5Modules.setV15CrpVac(false);
                cu5Io.valve12ColdboxVac.setValue(false);
            }
        });

    }

}

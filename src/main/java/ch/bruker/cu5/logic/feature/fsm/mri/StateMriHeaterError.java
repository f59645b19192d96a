/*
 * Error state of the MRI heater state machine. On entry it starts its detailed sub-machine in
 * ERROR__WAIT, which moves to ERROR__WARMUP once the elapsed time exceeds TIME_BEFORE_WARMUP_SEC.
 * Entering ERROR__WARMUP raises Safety_MRI_CuWarmup only if the main machine reports cooling or
 * cold. It then always sends WARMUP to the main machine and a warmup command to the BSNL machine.
 * Leaving the state does nothing.
 */
package ch.bruker.cu5.logic.feature.fsm.mri;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions;
import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.fsm.liq.BsnlFsm;
import ch.bruker.cu5.logic.feature.fsm.main.Cu5Fsm;

public class StateMriHeaterError extends MriHeaterFsmState {
    /**
     * Wait time in seconds before warmup is commanded; because the comparison is strict, the
     * switch happens on the first loop after more than 1800 s, that is 30 minutes.
     */
    public static final int TIME_BEFORE_WARMUP_SEC = 1800;
    
    StateMriHeaterError(MriHeaterFsm fsm) {
        super(Cu5PublicDefinitions.MriHeaterState.ERROR, fsm);
    }

    @Override
    public void enter(Cu5PublicDefinitions.MriHeaterState fromPreviousState) {
        super.enter(fromPreviousState);
        detailedFsm.registerTransitionTo(Cu5Definitions.MriHeaterDetailedState.ERROR__WAIT, true);
    }

    @Override
    public void defineSubStates() {
        detailedFsm.addState(new MriHeaterFsmDetailedState(Cu5Definitions.MriHeaterDetailedState.ERROR__WAIT) {
            @Override
            public void enter(Cu5Definitions.MriHeaterDetailedState fromPreviousState) {
            }
            
            @Override
            public void loop() {
                if (detailedFsm.elapsedTimeSec() > TIME_BEFORE_WARMUP_SEC) {
                    registerTransitionTo(Cu5Definitions.MriHeaterDetailedState.ERROR__WARMUP);
                }
            }
        });
        detailedFsm.addState(new MriHeaterFsmDetailedState(Cu5Definitions.MriHeaterDetailedState.ERROR__WARMUP) {
            @Override
            public void enter(Cu5Definitions.MriHeaterDetailedState fromPreviousState) {
                // only raise the warmup error if the CU is still cooling or cold
                if (cu5Modules.cu5Fsm.cu5CoolingOrCold()) {
                    Cu5Err.Safety_MRI_CuWarmup.raise();
                }
                // Both events are sent even when no error was raised, so warmup is commanded
                // whatever the CU's cooling state.
                cu5Modules.cu5Fsm.handleEvent(Cu5Fsm.MainFsmEvent.WARMUP);
                cu5Modules.bsnlFsm.handleEvent(BsnlFsm.BsnlFsmEvent.MAIN_FSM_ERROR_WARMUP_CMD);
            }

            @Override
            public void loop() {
            }
        });
    }

    @Override
    public void leave(Cu5PublicDefinitions.MriHeaterState toNextState) {
    }
}

/*
 * OFF_ERROR main state. Entering it moves the detailed machine to OFF_ERROR, which sends the main
 * Cu5Fsm a WARMUP event when dummyCrp is set and, like OFF, power-cycles valve4WULoopBsnl on the
 * timer. Leaving it switches the BSNL buzzer off.
 */
package ch.bruker.cu5.logic.feature.fsm.liq;

import ch.bruker.cu5.config.Cu5Definitions.BsnlDetailedState;
import ch.bruker.cu5.config.Cu5Definitions.BsnlState;
import ch.bruker.cu5.logic.feature.fsm.main.Cu5Fsm;

public class StateBsnlOffError extends BsnlFsmState {	
	StateBsnlOffError(BsnlFsm fsm) {		
		super(BsnlState.OFF_ERROR, fsm);
	}
	@Override
	public void enter(BsnlState fromPreviousState) {
		super.enter(fromPreviousState);
		detailedFsm.registerTransitionTo(BsnlDetailedState.OFF_ERROR, true);
	}
	@Override
	public void leave(BsnlState toNextState) {
		// Clears the buzzer on every exit, whichever main state comes next.
		cu5Io.bsnlIoBuzzerOn.setValue(false);
	}
	@Override
	public void defineSubStates() {
		detailedFsm.addState(new BsnlFsmDetailedState(BsnlDetailedState.OFF_ERROR) {
			@Override
			public void enter(BsnlDetailedState fromPreviousState) {
				// Runs once per entry into the detailed state, not on each loop tick, so WARMUP is
				// sent only once per entry.
				if (cu5Modules.dummyCrp.getValue()) { // with a dummy CRP the main FSM is sent to warmup
					cu5Modules.cu5Fsm.handleEvent(Cu5Fsm.MainFsmEvent.WARMUP);
				}
			}
			@Override
			public void loop() {
				// Uses the same 300-tick test as OFF_OFF, so both error and normal off keep
				// cycling the valve.
				if (detailedFsm.timer % 300 == 0) { // every 300 timer ticks
				cu5Io.valve4WULoopBsnl.fullPowerCycle();
				}
			}
		});
	}
}

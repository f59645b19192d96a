/*
 * OFF main state. Entering it moves the detailed machine to OFF_OFF, whose loop periodically
 * power-cycles valve4WULoopBsnl.
 */
package ch.bruker.cu5.logic.feature.fsm.liq;

import ch.bruker.cu5.config.Cu5Definitions.BsnlDetailedState;
import ch.bruker.cu5.config.Cu5Definitions.BsnlState;

public class StateBsnlOff extends BsnlFsmState {	
	StateBsnlOff(BsnlFsm fsm) {
		super(BsnlState.OFF, fsm);
	}
	@Override
	public void enter(BsnlState fromPreviousState) {
		super.enter(fromPreviousState);
		// Runs on every entry, whatever the previous main state was.
		detailedFsm.registerTransitionTo(BsnlDetailedState.OFF_OFF, true);
	}
	@Override
	public void leave(BsnlState toNextState) {

	}
	@Override
	public void defineSubStates() {
		detailedFsm.addState(new BsnlFsmDetailedState(BsnlDetailedState.OFF_OFF) {
			@Override
			public void enter(BsnlDetailedState fromPreviousState) {
			}
			@Override
			public void loop() {
				// Fires at timer values 0, 300, 600 and so on, and does nothing on the ticks in
				// between.
				if (detailedFsm.timer % 300 == 0) { // every 300 timer ticks
				cu5Io.valve4WULoopBsnl.fullPowerCycle();
				}
			}
		});
	}
}

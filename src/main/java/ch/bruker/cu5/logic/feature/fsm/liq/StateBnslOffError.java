/*
 * Top-level OFF_ERROR state: entering it moves the detailed machine to OFF_ERROR, which
 * power-cycles the valve on the same schedule as StateBnslOff and, with a dummy CRP, sends WARMUP
 * to the main machine; leaving it switches the buzzer off.
 */
package ch.bruker.cu5.logic.feature.fsm.liq;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.logic.feature.fsm.main.Cu5Fsm;

public class StateBnslOffError extends BsnlFsmState {

  StateBnslOffError(final BsnlFsm fsmInstance) {

    super(Cu5Definitions.BsnlState.OFF_ERROR, fsmInstance);
  }

  @Override
  public void enter(final Cu5Definitions.BsnlState sFrom) {

    super.enter(sFrom);

    this.detailedFsm.registerTransitionTo(Cu5Definitions.BsnlDetailedState.OFF_ERROR, true);
  }

  @Override
  public void defineSubStates() {

    this.detailedFsm.addState(new BsnlFsmDetailedState(Cu5Definitions.BsnlDetailedState.OFF_ERROR) {

      @Override
      public void enter(final Cu5Definitions.BsnlDetailedState sFrom) {

        // with a dummy CRP the main FSM continues to warmup
        if (StateBnslOffError.this.cu5Modules.dummyCrp.getValue()) {

          // WARMUP is sent once for each entry into the detailed state, not on every loop.
          StateBnslOffError.this.cu5Modules.cu5Fsm.handleEvent(Cu5Fsm.MainFsmEvent.WARMUP);
        }
      }

      @Override
      public void loop() {

        // Uses the same schedule as StateBnslOff: every timer value divisible by 300.
        if (StateBnslOffError.this.detailedFsm.timer % 300 == 0) {

          StateBnslOffError.this.cu5Io.valve4WULoopBsnl.fullPowerCycle();
        }
      }
    });
  }

  @Override
  public void leave(final Cu5Definitions.BsnlState sTo) {

    this.cu5Io.bsnlIoBuzzerOn.setValue(false); // to ensure that buzzer is off
  }

}

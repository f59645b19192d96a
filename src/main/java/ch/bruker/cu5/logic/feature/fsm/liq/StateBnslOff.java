/*
 * Top-level OFF state of the Bsnl machine: entering it moves the detailed machine to OFF_OFF,
 * whose only work is a periodic valve power cycle, and leaving it does nothing.
 */
package ch.bruker.cu5.logic.feature.fsm.liq;

import ch.bruker.cu5.config.Cu5Definitions;

public class StateBnslOff extends BsnlFsmState {

  StateBnslOff(final BsnlFsm fsmInstance) {

    super(Cu5Definitions.BsnlState.OFF, fsmInstance);
  }

  @Override
  public void enter(final Cu5Definitions.BsnlState sFrom) {

    super.enter(sFrom);

    this.detailedFsm.registerTransitionTo(Cu5Definitions.BsnlDetailedState.OFF_OFF, true);
  }

  @Override
  public void defineSubStates() {

    this.detailedFsm.addState(new BsnlFsmDetailedState(Cu5Definitions.BsnlDetailedState.OFF_OFF) {

      @Override
      public void enter(final Cu5Definitions.BsnlDetailedState sFrom) {

        // nothing to do
      }

      @Override
      public void loop() {

        // Runs fullPowerCycle whenever the detailed timer is a multiple of 300, including when it
        // is 0.
        if (StateBnslOff.this.detailedFsm.timer % 300 == 0) {

          StateBnslOff.this.cu5Io.valve4WULoopBsnl.fullPowerCycle();
        }
      }
    });
  }

  @Override
  public void leave(final Cu5Definitions.BsnlState sTo) {

    // nothing to do
  }

}

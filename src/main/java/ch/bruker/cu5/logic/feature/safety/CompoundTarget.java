/*
 * Pairs a target for the BSNL state machine with one for the main state machine, in two final
 * fields. Each constructor that takes only one target fills the other with its default, T_ON or
 * T_COLD.
 */
package ch.bruker.cu5.logic.feature.safety;

import ch.bruker.cu5.logic.feature.fsm.liq.BsnlFsm.BsnlFsmTarget;
import ch.bruker.cu5.logic.feature.fsm.main.Cu5Fsm.Cu5FsmTarget;

public final class CompoundTarget
{
  public final BsnlFsmTarget bsnlTarget;
  public final Cu5FsmTarget cu5Target;

  /**
   * Default targets: BSNL on, main FSM cold.
   */
  public CompoundTarget()
  {
    bsnlTarget = BsnlFsmTarget.T_ON;
    cu5Target = Cu5FsmTarget.T_COLD;
  }


  public CompoundTarget( BsnlFsmTarget bsnlT, Cu5FsmTarget cu5T )
  {
    bsnlTarget = bsnlT;
    cu5Target = cu5T;
  }


  public CompoundTarget( BsnlFsmTarget bsnlT )
  {
    bsnlTarget = bsnlT;
    cu5Target = Cu5FsmTarget.T_COLD;
  }


  public CompoundTarget( Cu5FsmTarget cu5T )
  {
    bsnlTarget = BsnlFsmTarget.T_ON;
    cu5Target = cu5T;
  }


  public String toString()
  {
    // Lists the main target before the BSNL target.
    return "Main: " + cu5Target.toString() + " BSNL: " + bsnlTarget.toString();
  }
}

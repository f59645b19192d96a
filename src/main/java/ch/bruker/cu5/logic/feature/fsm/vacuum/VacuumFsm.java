/*
 * Drives the vacuum pumps through a high-level state machine that picks its next state from a
 * target and from the progress of a companion detailed state machine. A target arrives through
 * setTargetFromMainFsm or handleEvent, or as a changed command value that loop polls from
 * cu5Modules. setTarget writes the matching command back, so both paths keep the shared command
 * and the target in step. Each cycle, loop dispatches any new command, then checkStateChange looks
 * up the current state in stateMap, falling back to stateEndMap (keyed by the detailed state) when
 * the first table says IDLE and the detailed machine has no pending transition. Per-state loop
 * bodies watch tpError and the detailed error states and raise ERROR, which also tells the main
 * FSM to start an emergency warm-up. callInitialize must run before anything else, and every state
 * change is mirrored into cu5Modules.vacuumState.
 */
package ch.bruker.cu5.logic.feature.fsm.vacuum;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5Definitions.VacuumCommand;
import ch.bruker.cu5.config.Cu5Definitions.VacuumDetailedState;
import ch.bruker.cu5.config.Cu5Definitions.VacuumState;
import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.Cu5Io;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.cu5.logic.feature.fsm.main.Cu5Fsm;
import ch.bruker.jac.logic.genericFSM.GenericTimeDiscreteFSM;
import ch.bruker.jac.main.JFramework;
import ch.bruker.util.BUtil;

import java.util.HashMap;

public class VacuumFsm extends GenericTimeDiscreteFSM<VacuumState> {
    /**
     * Companion machine whose state and hasRegisteredTransition feed checkStateChange; like cu5Io
     * and cu5Modules, it stays null until callInitialize runs.
     */
    public VacuumDetailedFsm detailedFsm;
    public Cu5Io cu5Io;
    public Cu5Modules cu5Modules;

    // -------------------------------------------------------------------------
    // VacuumFsm external interface

    public enum VacuumFsmTarget {
        /**
         * The ordinal of each target is the column index into every StateCode row of stateMap and
         * stateEndMap. The order of these eight constants must therefore match the column order,
         * and a new target needs a new column in every row.
         */
        T_OFF, T_FULL, T_PART, T_MANUAL, T_ERROR,

        /**
         * T_RESET_ERROR is column 5; in stateMap only the ERROR row maps it to a move (OFF,
         * leading to PUMPS_OFF).
         */
        T_RESET_ERROR,
        T_CBFULL, T_CBPART
    }

    public enum VacuumFsmEvent {
        OFF, FULL, PART, ERROR, MANUAL,

        RESET_ERR, // -- issues a T_RESET_ERROR
        CBFULL, CBPART; // -- issue T_CBFULL / T_CBPART

    }

    /**
     * Current target, whose ordinal selects the column read by checkStateChange; it starts at
     * T_OFF, matching the initial lastVacuumCommand of OFF.
     */
    private VacuumFsmTarget fsmTarget = VacuumFsmTarget.T_OFF;

    // -------------------------------------------------------------------------
    // VacuumFsm internal state map

    private static enum StateCode {
        /**
         * Action codes stored in the tables; checkStateChange turns each into a VacuumState, and
         * IDLE means stay in the current state.
         */
        IDLE, OFF, START, FULL, PART, STOP, ERR, MAN, CBSTART, CBFULL, CBPART
    }

    /**
     * Rows keyed by the current high-level state, one StateCode per target ordinal. These rows
     * decide moves that do not wait for the detailed machine, while IDLE hands the decision to
     * stateEndMap.
     */
    private static final HashMap<VacuumState, StateCode[]> stateMap = new HashMap<VacuumState, StateCode[]>();
    static {
        // STARTUP is all IDLE, so leaving it depends only on stateEndMap; for example,
        // STARTUP__DONE with T_FULL (column 1) gives START and so START_PUMPS.
        stateMap.put(VacuumState.STARTUP, new StateCode[] { StateCode.IDLE, StateCode.IDLE, StateCode.IDLE,
                StateCode.IDLE, StateCode.IDLE, StateCode.IDLE, StateCode.IDLE, StateCode.IDLE });
        // From PUMPS_OFF, T_FULL and T_PART both start the pumps first; T_PART reaches its own
        // state only after START_PUMPS__DONE, whose column 2 gives PART.
        stateMap.put(VacuumState.PUMPS_OFF, new StateCode[] { StateCode.IDLE, StateCode.START, StateCode.START,
                StateCode.MAN, StateCode.IDLE, StateCode.IDLE, StateCode.CBSTART, StateCode.CBSTART });
        stateMap.put(VacuumState.START_PUMPS, new StateCode[] { StateCode.STOP, StateCode.IDLE, StateCode.IDLE,
                StateCode.MAN, StateCode.ERR, StateCode.IDLE, StateCode.CBSTART, StateCode.CBSTART });
        // From FULL_LOAD, a switch to T_PART goes straight to PART_LOAD, whereas PART_LOAD with
        // T_FULL is IDLE and waits for PART_LOAD__DONE in stateEndMap.
        stateMap.put(VacuumState.FULL_LOAD, new StateCode[] { StateCode.STOP, StateCode.IDLE, StateCode.PART,
                StateCode.MAN, StateCode.ERR, StateCode.IDLE, StateCode.CBFULL, StateCode.CBPART });
        stateMap.put(VacuumState.PART_LOAD, new StateCode[] { StateCode.STOP, StateCode.IDLE, StateCode.IDLE,
                StateCode.MAN, StateCode.ERR, StateCode.IDLE, StateCode.CBPART, StateCode.CBPART });
        stateMap.put(VacuumState.STOP_PUMPS, new StateCode[] { StateCode.IDLE, StateCode.IDLE, StateCode.IDLE,
                StateCode.MAN, StateCode.ERR, StateCode.IDLE, StateCode.IDLE, StateCode.IDLE });
        // Here ERROR is left only through T_MANUAL or T_RESET_ERROR, and T_ERROR itself is IDLE;
        // the other exit is the restart to STARTUP in the ERROR state's loop.
        stateMap.put(VacuumState.ERROR, new StateCode[] { StateCode.IDLE, StateCode.IDLE, StateCode.IDLE,
                StateCode.MAN, StateCode.IDLE, StateCode.OFF, StateCode.IDLE, StateCode.IDLE });
        stateMap.put(VacuumState.MANUAL, new StateCode[] { StateCode.STOP, StateCode.START, StateCode.START,
                StateCode.IDLE, StateCode.IDLE, StateCode.IDLE, StateCode.CBSTART, StateCode.CBSTART });

        // In the three cold-bakeout rows, the OFF, FULL and PART targets all lead to STOP_PUMPS,
        // so leaving cold bakeout for those targets stops the pumps first.
        stateMap.put(VacuumState.CB_START_PUMPS, new StateCode[] { StateCode.STOP, StateCode.STOP, StateCode.STOP,
                StateCode.MAN, StateCode.ERR, StateCode.IDLE, StateCode.IDLE, StateCode.IDLE });
        stateMap.put(VacuumState.CB_FULL_LOAD, new StateCode[] { StateCode.STOP, StateCode.STOP, StateCode.STOP,
                StateCode.MAN, StateCode.ERR, StateCode.IDLE, StateCode.IDLE, StateCode.CBPART });
        stateMap.put(VacuumState.CB_PART_LOAD, new StateCode[] { StateCode.STOP, StateCode.STOP, StateCode.STOP,
                StateCode.MAN, StateCode.ERR, StateCode.IDLE, StateCode.IDLE, StateCode.IDLE });

        // Diagnostic only: prints each VacuumState that has no row, since a missing row makes
        // checkStateChange go straight to stateEndMap.
        if (JFramework.HAS_SIMULATED_BFB_DEVICES_FROM_READER) {
            for (VacuumState vacuumState : VacuumState.values())
                if (stateMap.get(vacuumState) == null)
                    BUtil.println("VacuumFsm stateMap: "+vacuumState+" missing");
        }
    };

    /**
     * End rows keyed by the detailed state, consulted once the detailed machine is settled; a
     * detailed state with no row here leaves the high-level state unchanged.
     */
    private static final HashMap<VacuumDetailedState, StateCode[]> stateEndMap = new HashMap<VacuumDetailedState, StateCode[]>();
    static {
        stateEndMap.put(VacuumDetailedState.STARTUP__DONE, new StateCode[] { StateCode.OFF, StateCode.START,
                StateCode.START, StateCode.MAN, StateCode.ERR, StateCode.OFF, StateCode.CBSTART, StateCode.CBSTART });
        // After START_PUMPS__DONE, T_FULL gives FULL and T_PART gives PART, T_RESET_ERROR also
        // gives FULL, and either cold-bakeout target gives CBFULL.
        stateEndMap.put(VacuumDetailedState.START_PUMPS__DONE, new StateCode[] { StateCode.STOP, StateCode.FULL,
                StateCode.PART, StateCode.MAN, StateCode.ERR, StateCode.FULL, StateCode.CBFULL, StateCode.CBFULL });
        stateEndMap.put(VacuumDetailedState.PART_LOAD__DONE, new StateCode[] { StateCode.STOP, StateCode.FULL,
                StateCode.PART, StateCode.MAN, StateCode.ERR, StateCode.FULL, StateCode.CBFULL, StateCode.CBPART });
        // STOP_PUMPS__DONE with T_OFF ends in PUMPS_OFF, but with T_FULL or T_PART it restarts
        // through START_PUMPS.
        stateEndMap.put(VacuumDetailedState.STOP_PUMPS__DONE, new StateCode[] { StateCode.OFF, StateCode.START,
                StateCode.START, StateCode.MAN, StateCode.ERR, StateCode.OFF, StateCode.CBSTART, StateCode.CBSTART });

        // After the cold-bakeout start, T_CBFULL leads to CB_FULL_LOAD and T_CBPART to
        // CB_PART_LOAD.
        stateEndMap.put(VacuumDetailedState.CB_START_PUMPS__DONE, new StateCode[] { StateCode.STOP, StateCode.STOP,
                StateCode.STOP, StateCode.MAN, StateCode.ERR, StateCode.CBFULL, StateCode.CBFULL, StateCode.CBPART });
        stateEndMap.put(VacuumDetailedState.CB_PART_LOAD__DONE, new StateCode[] { StateCode.STOP, StateCode.STOP,
                StateCode.STOP, StateCode.MAN, StateCode.ERR, StateCode.CBFULL, StateCode.CBFULL, StateCode.CBPART });
    }

    /**
     * Returns false and leaves the target untouched while the shared command is MANUAL, so the
     * main FSM cannot override manual operation; otherwise it applies the target and returns true.
     */
    public boolean setTargetFromMainFsm(VacuumFsmTarget setTarget) {
        if (cu5Modules.vacuumCommand.getValue() != VacuumCommand.MANUAL.value) {
            setTarget(setTarget);
            return true;
        }
        return false;
    }

    /**
     * When called outside loop, the command written here differs from lastVacuumCommand, so the
     * next loop dispatches it and calls setTarget again with the same target, which changes
     * nothing. T_ERROR has no case, so the shared command keeps its previous value.
     */
    public void setTarget(VacuumFsmTarget target) {
        fsmTarget = target;

        // sync with the variable set in cu5Modules

        switch (target) {
        case T_OFF:
            cu5Modules.vacuumCommand.setValue(VacuumCommand.OFF.value);
            break;
        case T_FULL:
            cu5Modules.vacuumCommand.setValue(VacuumCommand.FULLLOAD.value);
            break;
        case T_PART:
            cu5Modules.vacuumCommand.setValue(VacuumCommand.PARTLOAD.value);
            break;
        case T_MANUAL:
            cu5Modules.vacuumCommand.setValue(VacuumCommand.MANUAL.value);
            break;
        case T_RESET_ERROR:
            cu5Modules.vacuumCommand.setValue(VacuumCommand.RESET_ERROR.value);
            break;
        case T_CBFULL:
            cu5Modules.vacuumCommand.setValue(VacuumCommand.CB_FULLLOAD.value);
            break;
        case T_CBPART:
            cu5Modules.vacuumCommand.setValue(VacuumCommand.CB_PARTLOAD.value);
            break;
        }
        // For T_ERROR the logged command is the unchanged previous one.
        BUtil.println("Vacuum fsm target set to " + fsmTarget + ", command is "
                + VacuumCommand.getVacuumCommand(cu5Modules.vacuumCommand.getValue()));
    }

    public VacuumFsmTarget getTarget() {
        return fsmTarget;
    }

    /**
     * Translates an event into a target; callers include the command polling in loop and the
     * per-state loop bodies that report ERROR.
     */
    public void handleEvent(VacuumFsmEvent event) {

        BUtil.println("Vacuum fsm handle event "+event);
        switch (event) {
        case OFF:
            setTarget(VacuumFsmTarget.T_OFF);
            break;
        case FULL:
            setTarget(VacuumFsmTarget.T_FULL);
            break;
        case PART:
            setTarget(VacuumFsmTarget.T_PART);
            break;
        case ERROR:

            // The main FSM is told to start an emergency warm-up before the target changes; the
            // move to ERROR itself is made later by checkStateChange.
            cu5Modules.cu5Fsm.handleEvent(Cu5Fsm.MainFsmEvent.EMERGENCY_WARMUP);

            setTarget(VacuumFsmTarget.T_ERROR);
            break;
        case MANUAL:
            setTarget(VacuumFsmTarget.T_MANUAL);
            break;
        case RESET_ERR:
            setTarget(VacuumFsmTarget.T_RESET_ERROR);
            break;
        case CBFULL:
            setTarget(VacuumFsmTarget.T_CBFULL);
            break;
        case CBPART:
            setTarget(VacuumFsmTarget.T_CBPART);
            break;
        default:
            BUtil.println("VacuumFsm.handleEvent(): Unknown event: " + event);
            break;
        }
    }

    // -------------------------------------------------------------------------
    // Check vacuum state changes according to stateMap.

    // depends on target, detailed state and the map

    private void checkStateChange() {
        // Example: in START_PUMPS with T_FULL the stateMap entry is IDLE, so once the detailed
        // machine reaches START_PUMPS__DONE with nothing pending, stateEndMap column 1 gives FULL
        // and a transition to FULL_LOAD is registered.
        final VacuumState currentState = getStateID();
        VacuumState nextState = currentState;
        StateCode[] stateCode = stateMap.get(currentState);
        // The end table is used only when there is no row, or the row says IDLE and the detailed
        // machine has no pending transition, so an unfinished detailed step is not judged by its
        // end state.
        if (stateCode == null
                || (stateCode[fsmTarget.ordinal()] == StateCode.IDLE && !detailedFsm.hasRegisteredTransition()))
            stateCode = stateEndMap.get(detailedFsm.getStateID());
        // No row in either table means no change this cycle.
        if (stateCode != null) {

            switch (stateCode[fsmTarget.ordinal()]) {
            case OFF:
                nextState = VacuumState.PUMPS_OFF;
                break;
            case START:
                nextState = VacuumState.START_PUMPS;
                break;
            case FULL:
                nextState = VacuumState.FULL_LOAD;
                break;
            case PART:
                nextState = VacuumState.PART_LOAD;
                break;
            case STOP:
                nextState = VacuumState.STOP_PUMPS;
                break;
            case ERR:
                nextState = VacuumState.ERROR;

                break;
            case MAN:
                nextState = VacuumState.MANUAL;
                break;

            case CBSTART:
                nextState = VacuumState.CB_START_PUMPS;
                break;
            case CBFULL:
                nextState = VacuumState.CB_FULL_LOAD;
                break;
            case CBPART:
                nextState = VacuumState.CB_PART_LOAD;
                break;
            case IDLE:
                break;
            }
            // Only a real change is registered, so IDLE, or a code that maps to the current state,
            // does not re-register every cycle.
            if (nextState != currentState)
                registerTransitionTo(nextState);
        }
    }

    // -------------------------------------------------------------------------
    // hook GenericTimeDiscreteFSM

    public VacuumFsm() {
    }

    /**
     * Last command handled by loop; a different value read from cu5Modules triggers one event, and
     * starting at OFF means an initial OFF command raises no event.
     */
    private Cu5Definitions.VacuumCommand lastVacuumCommand = Cu5Definitions.VacuumCommand.OFF;

    /**
     * Must be called once before the machine runs, because the state loops and checkStateChange
     * use these collaborators; callDefineStates is given STARTUP as the initial state.
     */
    public void callInitialize(final VacuumDetailedFsm detailedFSM, final Cu5Io cu5Io, final Cu5Modules cu5Modules) {
        this.detailedFsm = detailedFSM;
        this.cu5Io = cu5Io;
        this.cu5Modules = cu5Modules;
        super.callDefineStates(VacuumState.STARTUP);
    }

    @Override
    public void defineStates() {
        final StateStartup startupState = new StateStartup(this) {
        };

        addState(startupState);

        // Enters STARTUP directly, so the machine begins there before any table lookup.
        startupState.enter(VacuumState.STARTUP);

        addState(new StatePumpsOFF(this) {
            @Override
            public void loop() {
            }
        });

        addState(new StateStartPumps(this) {
            @Override
            public void loop() {
                // In the start state, tpError is read only after detailedFSM.timer exceeds 2, so
                // the input is ignored at the very start; a START_PUMPS__ERROR detailed state
                // raises ERROR regardless of the timer.
                if (detailedFSM.timer > 2 && tpError())
                    handleEvent(VacuumFsmEvent.ERROR);
                else if (detailedFSM.getStateID() == VacuumDetailedState.START_PUMPS__ERROR)
                    handleEvent(VacuumFsmEvent.ERROR);
            }
        });

        addState(new StateFullLoad(this) {
            @Override
            public void loop() {
                // At full load tpError is checked every cycle with no delay, and each hit raises
                // the error through tpError and calls handleEvent(ERROR).
                if (tpError())
                    handleEvent(VacuumFsmEvent.ERROR);
                else if (detailedFSM.getStateID() == VacuumDetailedState.FULL_LOAD__ERROR)
                    handleEvent(VacuumFsmEvent.ERROR);
            }
        });

        addState(new StatePartLoad(this) {
            @Override
            public void loop() {
                if (tpError())
                    handleEvent(VacuumFsmEvent.ERROR);
                else if (detailedFSM.getStateID() == VacuumDetailedState.PART_LOAD__ERROR)
                    handleEvent(VacuumFsmEvent.ERROR);
            }
        });

        addState(new StateStopPumps(this) {
            @Override
            public void loop() {
                // Same delayed check as when starting: tpError is read only after
                // detailedFSM.timer exceeds 2.
                if (detailedFSM.timer > 2 && tpError())
                    handleEvent(VacuumFsmEvent.ERROR);
                else if (detailedFSM.getStateID() == VacuumDetailedState.STOP_PUMPS__ERROR)
                    handleEvent(VacuumFsmEvent.ERROR);
            }

        });

        addState(new StateError(this) {
            @Override
            public void loop() {
                // ERROR is left only after detailedFSM.timer exceeds 600 and the lowest relevant
                // temperature is below 273.0, restarting from STARTUP.
                if (detailedFSM.timer > 600
                        && cu5Modules.getLowestRelevantTemperature() < 273.0f) {
                    // Resetting lastVacuumCommand to OFF makes the next loop re-dispatch any
                    // non-OFF command still set in cu5Modules; for example, FULLLOAD issues FULL
                    // again after the restart.
                    lastVacuumCommand = VacuumCommand.OFF;
                    registerTransitionTo(VacuumState.STARTUP);
                }
            }
        });

        addState(new StateManualOperation(this) {
            @Override
            public void loop() {
            }
        });

        // cold bakeout
        addState(new StateCBStartPumps(this) {
            @Override
            public void loop() {
                // The cold-bakeout start uses the same delayed tpError check as the normal start.
                if (detailedFSM.timer > 2 && tpError())
                    handleEvent(VacuumFsmEvent.ERROR);
                else if (detailedFSM.getStateID() == VacuumDetailedState.CB_START_PUMPS__ERROR)
                    handleEvent(VacuumFsmEvent.ERROR);
            }
        });

        addState(new StateCBFullLoad(this) {
            @Override
            public void loop() {
                if (tpError())
                    handleEvent(VacuumFsmEvent.ERROR);
                else if (detailedFSM.getStateID() == VacuumDetailedState.CB_FULL_LOAD__ERROR)
                    handleEvent(VacuumFsmEvent.ERROR);
            }
        });

        addState(new StateCBPartLoad(this) {
            @Override
            public void loop() {
                if (tpError())
                    handleEvent(VacuumFsmEvent.ERROR);
                else if (detailedFSM.getStateID() == VacuumDetailedState.CB_PART_LOAD__ERROR)
                    handleEvent(VacuumFsmEvent.ERROR);
            }
        });
    }

    @Override
    public void loop() {

        // check for new vacuum command
        // if yes, reacts on new command (handleEvent -> setTarget -> cu5Modules.vacuumCommand.setValue)
        final Cu5Definitions.VacuumCommand vacuumCommand = Cu5Definitions.VacuumCommand
                .getVacuumCommand(cu5Modules.vacuumCommand.getValue());
        // Only a change triggers an event, and commands written by setTarget come back here once
        // and map to the same target.
        if (vacuumCommand != lastVacuumCommand) {
            BUtil.println("Vacuum fsm command " + vacuumCommand + " received");
            lastVacuumCommand = vacuumCommand;
            // Each command maps to one event, and through handleEvent to the target whose
            // setTarget writes this same command back.
            switch (vacuumCommand) {
            case OFF:
                handleEvent(VacuumFsmEvent.OFF);
                break;
            case FULLLOAD:
                handleEvent(VacuumFsmEvent.FULL);
                break;
            case PARTLOAD:
                handleEvent(VacuumFsmEvent.PART);
                break;
            case MANUAL:
                handleEvent(VacuumFsmEvent.MANUAL);
                break;
            case RESET_ERROR:
                handleEvent(VacuumFsmEvent.RESET_ERR);
                break;
            case CB_FULLLOAD:
                handleEvent(VacuumFsmEvent.CBFULL);
                break;
            case CB_PARTLOAD:
                handleEvent(VacuumFsmEvent.CBPART);
                break;
            default:
                BUtil.println("VacuumFsm.loop(): Unknown command: " + vacuumCommand);
                break;
            }
        }

        // Runs after command handling, so a target set in this cycle is applied in the same cycle.
        this.checkStateChange();

    }

    // called in case of state transition
    @Override
    public void stateChanged(VacuumState lastState, VacuumState nextState) {
        super.stateChanged(lastState, nextState);
        // Mirrors the new state's value into the shared module variable, so other code can read
        // the current vacuum state there.
        cu5Modules.vacuumState.setValue(nextState.value);
    }

    // -------------------------------------------------------------------------
    // Helpers

    private boolean tpError() {
        // A false diTpNoError input is the error case, and the error is raised on every call while
        // the input stays false.
        if (!cu5Io.diTpNoError.getValue()) {
            Cu5Err.VacuumFSM_TPerror.raise();
            return true;
        }
        return false;
    }
}

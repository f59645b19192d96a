/*
 * Runs the top-level CU5 state machine. Each cycle, loop takes one command from the regular or
 * service command parameter and turns it via handleEvent into a target (down, warm-down, cold,
 * cold without flush, debug halt), with side effects on the BSNL fsm and the LEDs.
 * checkStateChange then picks the next main state from two static tables indexed by that target.
 * The stateMap row for the current main state decides directly; when it says IDLE and the detailed
 * fsm has no pending transition, the stateEndMap row for the detailed fsm's state decides instead.
 * The state loops added in defineFurtherStates watch the safety, compressor and vacuum checks and
 * raise emergency events that reset the target. callInitialize must run before any loop, since
 * almost every path dereferences the collaborators it stores.
 */
package ch.bruker.cu5.logic.feature.fsm.main;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5Definitions.Cu5DetailedState;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5Command;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5State;
import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.Cu5Io;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.cu5.logic.feature.fsm.liq.BsnlFsm;
import ch.bruker.cu5.logic.feature.fsm.vacuum.VacuumFsm;
import ch.bruker.cu5.logic.feature.safety.Cu5Safety;
import ch.bruker.cu5.logic.feature.safety.Cu5Safety.ErrorType;
import ch.bruker.jac.config.JacDefinitions;
import ch.bruker.jac.logic.genericFSM.TimeDiscreteFSMwithTimer;
import ch.bruker.jac.main.JFramework;
import ch.bruker.util.BUtil;

import java.util.HashMap;

public class Cu5Fsm extends TimeDiscreteFSMwithTimer<Cu5State> {

	// The detailed CU5 FSM, defining sub-states of the global state
	public Cu5DetailedFsm detailedFsm;

	// Input/output resource
	public Cu5Io cu5Io;
	// Other CU5 feature modules
	public Cu5Modules cu5Modules;

	/**
	 * Events handled by handleEvent. All but UNPLUG and COLD_INSTABLE change the target; UNPLUG
	 * acts only in COLD or COLD_STABILIZING, and COLD_INSTABLE only switches between those two
	 * states.
	 */
	public enum MainFsmEvent {

		WARMUP,
		COOLDOWN,
		NO_FLUSH_COOLDOWN,
		EMERGENCY_POWER_DOWN,
		EMERGENCY_WARMUP,
		UNPLUG,
		DEBUG_HALT,
		COLD_INSTABLE
	}

	/**
	 * The ordinal of each constant selects the column in every stateMap and stateEndMap row, so
	 * this order must match the five-entry arrays. Adding a constant without widening every row
	 * makes checkStateChange index past the array end.
	 */
	public enum Cu5FsmTarget {
		T_DOWN, T_WARM_DOWN, T_COLD, T_COLD_NOFLUSH, T_DEBUG_HALT;

	}

	// State before entering debug halt, restored when the halt is released
	private Cu5State lastState = Cu5State.STARTUP;

	/**
	 * Target that checkStateChange steers toward. It is set by handleEvent and reset to T_DOWN
	 * whenever a table lookup yields DOWN. Because it starts at T_DOWN, the fsm heads from startup
	 * to POWER_DOWN unless a command changes it.
	 */
	private Cu5FsmTarget fsmTarget = Cu5FsmTarget.T_DOWN;

	/**
	 * Only records and logs the target; the transition itself happens on a later checkStateChange
	 * call.
	 */
	public void setTarget(Cu5FsmTarget target) {
		fsmTarget = target;
		BUtil.println("Cu5 fsm target set to " + fsmTarget);
	}

	public Cu5FsmTarget getTarget() {
		return fsmTarget;
	}

	/* Mapping between main fsm states and detailed fsm states */

	private enum StateCode {
		// do nothing
		IDLE, 
		// prepare cooldown
		FLUSH, 
		// cooldown
		COOL,
		// wait for cold state
		COLD,
		// warmup
		WARM,
		// warmup with recool
		RECOOL,
		// prepare cooldown without flush
		NOFLUSH,
		// power down
		DOWN,
		// power downed
		DOWNED,
		// debug halt, remember the current state
		HALT, 
		// release debug halt, return to the state before the halt
		RELDH;
	};

	/**
	 * One row per main state, with one StateCode per Cu5FsmTarget ordinal. Example: in COLD with
	 * target T_WARM_DOWN, the entry at index 1 is WARM, so the fsm moves to WARMUP. With target
	 * T_COLD the entry is IDLE, and the decision passes to stateEndMap.
	 */
	private final static HashMap<Cu5State, StateCode[]> stateMap = new HashMap<>();
	/**
	 * One row per detailed state, used only when the stateMap entry is IDLE and the detailed fsm
	 * has no pending transition. Example: in COOLDOWN with target T_COLD, once the detailed fsm
	 * reaches COOLDOWN__DONE, index 2 gives COLD and the main fsm moves to COLD. A detailed state
	 * missing from this map leaves the main state unchanged.
	 */
	private final static HashMap<Cu5DetailedState, StateCode[]> stateEndMap = new HashMap<>();
	static {
		// While halted, a cold target (T_COLD or T_COLD_NOFLUSH) releases the halt through RELDH,
		// while a down or warm target leaves the halt directly.
		stateMap.put(Cu5State.DEBUG_HALT, new StateCode[] { StateCode.DOWN, StateCode.WARM, StateCode.RELDH, StateCode.RELDH, StateCode.IDLE });
		// STARTUP never leaves through its own row; the exit comes from STARTUP__DONE in
		// stateEndMap once the detailed fsm reaches it.
		stateMap.put(Cu5State.STARTUP, new StateCode[] { StateCode.IDLE, StateCode.IDLE, StateCode.IDLE, StateCode.IDLE, StateCode.IDLE });
		stateMap.put(Cu5State.POWER_DOWN, new StateCode[] { StateCode.IDLE, StateCode.WARM, StateCode.RECOOL, StateCode.NOFLUSH, StateCode.HALT });
		stateMap.put(Cu5State.POWERED_DOWN, new StateCode[] { StateCode.IDLE, StateCode.IDLE, StateCode.FLUSH, StateCode.NOFLUSH, StateCode.HALT });
		stateMap.put(Cu5State.PREPARE_COOLDOWN, new StateCode[] { StateCode.DOWN, StateCode.WARM, StateCode.IDLE, StateCode.NOFLUSH, StateCode.HALT });
		stateMap.put(Cu5State.PREPARE_COOLDOWN_NOFLUSH, new StateCode[] { StateCode.DOWN, StateCode.WARM, StateCode.IDLE, StateCode.IDLE, StateCode.HALT });
		stateMap.put(Cu5State.COOLDOWN, new StateCode[] { StateCode.DOWN, StateCode.WARM, StateCode.IDLE, StateCode.IDLE, StateCode.HALT });
		stateMap.put(Cu5State.COLD, new StateCode[] { StateCode.DOWN, StateCode.WARM, StateCode.IDLE, StateCode.IDLE, StateCode.HALT });
		stateMap.put(Cu5State.COLD_STABILIZING, new StateCode[] { StateCode.DOWN, StateCode.WARM, StateCode.IDLE, StateCode.IDLE, StateCode.HALT });
		stateMap.put(Cu5State.WARMUP, new StateCode[] { StateCode.DOWN, StateCode.IDLE, StateCode.RECOOL, StateCode.NOFLUSH, StateCode.HALT });
		stateMap.put(Cu5State.RECOOL, new StateCode[] { StateCode.DOWN, StateCode.WARM, StateCode.IDLE, StateCode.NOFLUSH, StateCode.HALT });

		// Diagnostic used only with simulated devices. It reports main states that have no row,
		// which checkStateChange would then resolve purely from stateEndMap.
		if (JFramework.HAS_SIMULATED_BFB_DEVICES_FROM_READER) {
			for (Cu5State state : Cu5State.values()) {
				if (stateMap.get(state) == null) {
					BUtil.println("MainFsm stateMap: " + state + " missing");
				}
			}
		}
		stateEndMap.put(Cu5DetailedState.STARTUP__DONE, new StateCode[] { StateCode.DOWN, StateCode.WARM, StateCode.RECOOL, StateCode.NOFLUSH, StateCode.HALT });
		// Finishing power down leads to POWERED_DOWN for both the down and the warm-down target.
		stateEndMap.put(Cu5DetailedState.POWER_DOWN__DONE, new StateCode[] { StateCode.DOWNED, StateCode.DOWNED, StateCode.FLUSH, StateCode.NOFLUSH, StateCode.HALT });
		stateEndMap.put(Cu5DetailedState.PREPARE_COOLDOWN__DONE, new StateCode[] { StateCode.DOWN, StateCode.WARM, StateCode.COOL, StateCode.COOL, StateCode.HALT });
		stateEndMap.put(Cu5DetailedState.PREPARE_COOLDOWN_NOFLUSH__DONE, new StateCode[] { StateCode.DOWN, StateCode.WARM, StateCode.COOL, StateCode.COOL, StateCode.HALT });
		stateEndMap.put(Cu5DetailedState.COOLDOWN__DONE, new StateCode[] { StateCode.DOWN, StateCode.WARM, StateCode.COLD, StateCode.COLD, StateCode.HALT });
		stateEndMap.put(Cu5DetailedState.COLD_STABILIZING__DONE, new StateCode[] { StateCode.DOWN, StateCode.WARM, StateCode.COLD, StateCode.COLD, StateCode.HALT });
		// A finished warmup with target T_WARM_DOWN yields DOWN, which also resets the target to
		// T_DOWN and continues into POWER_DOWN.
		stateEndMap.put(Cu5DetailedState.WARMUP__DONE, new StateCode[] { StateCode.DOWN, StateCode.DOWN, StateCode.RECOOL, StateCode.NOFLUSH, StateCode.HALT });

		stateEndMap.put(Cu5DetailedState.RECOOL__DONE, new StateCode[] { StateCode.DOWN, StateCode.WARM, StateCode.COOL, StateCode.COOL, StateCode.HALT });
		// Leaving recool through this detailed state sends a T_COLD target back to
		// PREPARE_COOLDOWN rather than to COOLDOWN.
		stateEndMap.put(Cu5DetailedState.RECOOL__EXIT_FLUSH, new StateCode[] { StateCode.DOWN, StateCode.WARM, StateCode.FLUSH, StateCode.NOFLUSH, StateCode.HALT });

	}

	public Cu5Fsm() {
		super(2000000000);
	}

	// Handles the different trigger events of the fsm:
	public void handleEvent(MainFsmEvent event) {
		BUtil.println("Main fsm handle event " + event);
		switch (event) {

		case DEBUG_HALT:
			setTarget(Cu5FsmTarget.T_DEBUG_HALT);
			break;
			
		case WARMUP:
			// The BSNL fsm is told first; the main transition to WARMUP follows on a later table
			// check once the target is T_WARM_DOWN.
			cu5Modules.bsnlFsm.handleEvent(BsnlFsm.BsnlFsmEvent.MAIN_FSM_WARMUP_CMD);
			cu5Modules.ledError.setValue(JacDefinitions.HmiLedState.OFF.value);
			setTarget(Cu5FsmTarget.T_WARM_DOWN);
			break;

		case COOLDOWN:

			// Preparation runs only when the target is not already T_COLD, T_COLD_NOFLUSH or
			// T_DEBUG_HALT. It must come before setTarget below, because cu5CoolingOrCold reads
			// the current target and would otherwise always return true.
			if(!this.cu5CoolingOrCold()) {
				cu5Modules.sensorSubstitution.checkDummyCrp();
				cu5Modules.sensorSubstitution.determineInsertTempSensorCurve();
				cu5Modules.compressorWaterChecks.restartChecks();
				cu5Modules.compressor.determineFillPressure();
			}
			// Only the flushing cooldown sets this flag; NO_FLUSH_COOLDOWN leaves it unchanged.
			cu5Modules.continueWithCooldown = true;
			cu5Modules.ledError.setValue(JacDefinitions.HmiLedState.OFF.value);
			setTarget(Cu5FsmTarget.T_COLD);
			cu5Modules.bsnlFsm.handleEvent(BsnlFsm.BsnlFsmEvent.MAIN_FSM_COOLDOWN_CMD);
			break;

		case NO_FLUSH_COOLDOWN:
			if(!this.cu5CoolingOrCold()) {
				cu5Modules.sensorSubstitution.checkDummyCrp();
				cu5Modules.sensorSubstitution.determineInsertTempSensorCurve();
				cu5Modules.compressorWaterChecks.restartChecks();
				cu5Modules.compressor.determineFillPressure();
			}
			
			cu5Modules.ledError.setValue(JacDefinitions.HmiLedState.OFF.value);
			setTarget(Cu5FsmTarget.T_COLD_NOFLUSH);
			cu5Modules.bsnlFsm.handleEvent(BsnlFsm.BsnlFsmEvent.MAIN_FSM_COOLDOWN_CMD);

			break;

		case EMERGENCY_POWER_DOWN:

			cu5Modules.bsnlFsm.handleEvent(BsnlFsm.BsnlFsmEvent.MAIN_FSM_ERROR_WARMUP_CMD);
			// Emergencies set the error LED to slow flashing; WARMUP and both cooldown events
			// switch it off again.
			cu5Modules.ledError.setValue(JacDefinitions.HmiLedState.FLASH_SLOW.value);
			setTarget(Cu5FsmTarget.T_DOWN);
			break;

		case EMERGENCY_WARMUP:
			cu5Modules.bsnlFsm.handleEvent(BsnlFsm.BsnlFsmEvent.MAIN_FSM_ERROR_WARMUP_CMD);
			cu5Modules.ledError.setValue(JacDefinitions.HmiLedState.FLASH_SLOW.value);
			setTarget(Cu5FsmTarget.T_WARM_DOWN);
			break;

		case UNPLUG:
			cu5Modules.ledError.setValue(JacDefinitions.HmiLedState.OFF.value);
			// The error LED is switched off in every branch. Only COLD and COLD_STABILIZING set
			// the cold-dismount parameter; both other branches log the same message.
			if(getStateID() == Cu5State.PREPARE_COOLDOWN || getStateID() == Cu5State.PREPARE_COOLDOWN_NOFLUSH) {
				BUtil.println("Cold dismount only possible in cold state.");
			}
			// only cooled down
			else if(getStateID() == Cu5State.COLD || getStateID() == Cu5State.COLD_STABILIZING) {
				
				cu5Modules.cpColdDismount.setValueAndUpdate(true);
				cu5Modules.ledUnplug.setValue(JacDefinitions.HmiLedState.ON.value);
			}
			// not cold
			else {
				BUtil.println("Cold dismount only possible in cold state.");
			}
		    break;

		case COLD_INSTABLE:
			// Stay in cold stabilizing until cu5 is cold again
			if(getStateID() == Cu5State.COLD || getStateID() == Cu5State.COLD_STABILIZING) {
				// The switch is skipped when the pending next state is anything other than the two
				// cold states, so a transition elsewhere, such as to WARMUP, is not replaced.
				Cu5State nextState = getNextStateID();
				if(nextState == Cu5State.COLD || nextState == Cu5State.COLD_STABILIZING) {
					this.registerTransitionTo(Cu5State.COLD_STABILIZING);
				}
			}
			break;
		default:
			BUtil.println("BsnlFsm.handleEvent(): unknown case: " + event);
		}

	}

	// Triggers state change and may implement exceptions
	private void checkStateChange() {
		Cu5State currentState = this.getStateID();
		Cu5State nextState = currentState;
		StateCode[] stateCode = stateMap.get(currentState);
		// && binds tighter than ||. stateEndMap is used when the current state has no row, or when
		// its entry is IDLE and the detailed fsm has no pending transition, so the main state
		// waits for its sub-states before moving on.
		if (stateCode == null || stateCode[fsmTarget.ordinal()] == StateCode.IDLE && !detailedFsm.hasRegisteredTransition()) {
			stateCode = stateEndMap.get(detailedFsm.getStateID());
		}

		if (stateCode != null) {
			switch (stateCode[fsmTarget.ordinal()]) {
			case IDLE:
				break;
			case COLD:
				nextState = Cu5State.COLD;
				break;
			case COOL:
				nextState = Cu5State.COOLDOWN;
				break;
			case FLUSH:
				nextState = Cu5State.PREPARE_COOLDOWN;
				break;
			case DOWN:
				// DOWN also resets the target, so later lookups from POWER_DOWN and its end state
				// use the T_DOWN column, for example POWER_DOWN__DONE at index 0 gives DOWNED.
				setTarget(Cu5FsmTarget.T_DOWN);
				nextState = Cu5State.POWER_DOWN;
				break;
			case DOWNED:
				nextState = Cu5State.POWERED_DOWN;
				break;
			case WARM:
				nextState = Cu5State.WARMUP;
				break;
			case HALT:
				// Stores the state being left into the field lastState for RELDH; this is not the
				// stateChanged parameter of the same name.
				lastState = currentState;
				nextState = Cu5State.DEBUG_HALT;
				break;
			case RECOOL:
				nextState = Cu5State.RECOOL;
				break;
			case RELDH:
				// Only the two cold states are resumed directly. Any other state held before the
				// halt, including the initial STARTUP, resumes through RECOOL.
				if(lastState == Cu5State.COLD) {
					nextState = Cu5State.COLD;
				}
				else if(lastState == Cu5State.COLD_STABILIZING) {
					nextState = Cu5State.COLD_STABILIZING;
				}
				else {
					nextState = Cu5State.RECOOL;
				}
				break;	
			case NOFLUSH:
				nextState = Cu5State.PREPARE_COOLDOWN_NOFLUSH;
				break;				
			default:
				BUtil.println("BsnlFsm.checkStateChange(): unknown case: " + stateCode[fsmTarget.ordinal()]);
			}

			// Registering only on a change avoids re-registering the current state on every cycle
			// that resolves to IDLE.
			if (nextState != currentState) {
				registerTransitionTo(nextState);
			}
		}
	}

	

	// Sets the collaborators and defines the states
	public void callInitialize(Cu5DetailedFsm detailedFsm, Cu5Io cu5Io, Cu5Modules cu5Modules) {
		// The collaborators must be stored before callDefineStates and before any state runs,
		// because the state loops call into cu5Modules and detailedFsm, and stateChanged writes to
		// cu5Modules.
		this.detailedFsm = detailedFsm;
		this.cu5Io = cu5Io;
		this.cu5Modules = cu5Modules;

		callDefineStates(Cu5State.STARTUP);
	}

	@Override
	public void defineStates() {
		// Only the startup state is entered here; the other states are registered and reached only
		// through registerTransitionTo.
		StateStartup stateStartup = new StateStartup(this);
		this.addState(stateStartup);

		stateStartup.enter(Cu5State.STARTUP);

		defineFurtherStates();

	}

	/*
	 * Cu5Fsm (TimeDiscreteFSMwithTimer)
	 */

	/**
	 * is called on a transition from lastState to nextState
	 */
	@Override
	public void stateChanged(Cu5State lastState, Cu5State nextState) {
		super.stateChanged(lastState, nextState);
		// Every transition publishes the new state. STARTUP and DEBUG_HALT are never recorded as
		// the state before shutdown, so that value keeps the last state other than these two.
		cu5Modules.cu5State.setValue(nextState.value);

		if (!(nextState == Cu5State.STARTUP || nextState == Cu5State.DEBUG_HALT)) {
			cu5Modules.cu5StateBeforeShutdown.setValue(nextState.value);
		}

		// Entering either warming state informs the BSNL fsm, including transitions chosen by the
		// tables rather than by an event.
		if (nextState == Cu5State.WARMUP || nextState == Cu5State.POWER_DOWN) {
			cu5Modules.bsnlFsm.handleEvent(BsnlFsm.BsnlFsmEvent.MAIN_FSM_WARMUP);
		}
	}


	@Override
	public synchronized void loop() {
		Cu5Command fsmCommand;

		// The regular command is cleared as soon as it is read. A non-empty service command then
		// takes precedence, so a regular command from the same cycle is dropped.
		fsmCommand = Cu5Command.getCu5Command(cu5Modules.cu5FsmCommand.getValue());
		cu5Modules.cu5FsmCommand.setToNoOperation(fsmCommand.value);

		if (cu5Modules.cu5FsmServiceCommand.getValue() != Cu5Command.NO_COMMAND.value) {
			fsmCommand = Cu5Command.getCu5Command(cu5Modules.cu5FsmServiceCommand.getValue());
			cu5Modules.cu5FsmServiceCommand.setToNoOperation(fsmCommand.value);
		}

		if (fsmCommand != Cu5Command.NO_COMMAND) {
			// Commands are refused while the BSNL system is still being checked at startup
			if (cu5Modules.cu5DetailedState.getValue().intValue() == Cu5DetailedState.STARTUP__CHECK_BSNL_SYS.value) {
				// Both commands were already cleared above, so a refused command is not retried
				// later. The message reports the configured BSNL system and the measured
				// resistance.
				Cu5Err.MainFsm_Startup_LiqDetTrouble.raise("BSNL system configuration is set to \""
						+ cu5Modules.serviceDefineBsnlSystem.getParameter().getValueDescription()
						+ "\", ID4: Rid BSNL is " + cu5Io.ridBsnl.getValue() + "Ohm");
			} else {
				// A vacuum fsm in ERROR is reset whenever a command is accepted, before the
				// command is dispatched.
				if (cu5Modules.vacuumFsm.getStateID() == Cu5Definitions.VacuumState.ERROR) {
					cu5Modules.vacuumFsm.handleEvent(VacuumFsm.VacuumFsmEvent.RESET_ERR);
				}

				// TODO: Rather than calling all this functions every time, use method like "switchTo(SENSOR_MODE)"
				switch (fsmCommand) {
				case NO_COMMAND:
					break;

				case WARMUP:
					handleEvent(MainFsmEvent.WARMUP);

					break;

				case UNPLUG:
					handleEvent(MainFsmEvent.UNPLUG);

					break;

				case COOLDOWN:

					handleEvent(MainFsmEvent.COOLDOWN);

					break;

				case NO_FLUSH_COOLDOWN:
					handleEvent(MainFsmEvent.NO_FLUSH_COOLDOWN);

					break;

				case DEBUG_HALT:
					handleEvent(MainFsmEvent.DEBUG_HALT);

					break;
				default:
					BUtil.println("BsnlFsm.loop(): unknown case: " + fsmCommand);
					// TODO: report error command
					// Afterwards check if current state is not stopped...

				}
				BUtil.println("Fsm command " + fsmCommand + " received");
				fsmCommand = Cu5Command.NO_COMMAND;
			}
		}

		// Runs on every cycle, with or without a command, so table-driven transitions such as a
		// detailed end state being reached proceed on their own.
		checkStateChange();

	}

	// Defining further (not startup) states
	public void defineFurtherStates() {

		// Guards against adding the states twice if defineStates runs again; PREPARE_COOLDOWN
		// serves as the marker for the whole set.
		if (this.containsState(Cu5State.PREPARE_COOLDOWN)) {
			return;
		}

		StatePrepareCooldown stFlush = new StatePrepareCooldown(this) {
			@Override
			public void loop() {
				Cu5Safety.ErrorType et = ErrorType.NO_ERROR;
				// The safety check is skipped while the fsm timer is not above 1. The detailed
				// error sub-state is still checked in that case, because et stays NO_ERROR.
				if (this.fsm.timer > 1) {
					et = cu5Modules.cu5Safety.checkSystemOperationCanBeContinued();
				}
				// Any error type, not only passive warmup, leads to power down here.
				if (et != ErrorType.NO_ERROR) {
					Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_POWER_DOWN);

				} else if (detailedFsm.getStateID() == Cu5DetailedState.PREPARE_COOLDOWN__ERROR_POWERDOWN) {
					Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_POWER_DOWN);
				}
			}
		};
		this.addState(stFlush);
		

		// todo if only one timer is needed it should be imported here...
		StatePrepareCooldownNoFlush stFlushNoFlush = new StatePrepareCooldownNoFlush(this) {
			@Override
			public void loop() {
				// Same logic as the flushing variant, reacting to the NOFLUSH error sub-state
				// instead.
				Cu5Safety.ErrorType et = ErrorType.NO_ERROR;
				if (this.fsm.timer > 1) {
					et = cu5Modules.cu5Safety.checkSystemOperationCanBeContinued();
				}
				if (et != ErrorType.NO_ERROR) {
					Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_POWER_DOWN);

				} else if (detailedFsm.getStateID() == Cu5DetailedState.PREPARE_COOLDOWN_NOFLUSH__ERROR_POWERDOWN) {
					Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_POWER_DOWN);
				}
			}
		};
		this.addState(stFlushNoFlush);
		

		StateRecool stReCool = new StateRecool(this) {
			@Override
			public void loop() {
				Cu5Safety.ErrorType et = ErrorType.NO_ERROR;
				if (this.fsm.timer > 1) {
					et = cu5Modules.cu5Safety.checkSystemOperationCanBeContinued();
				}
				// Errors that allow active warmup lead to warmup, and passive ones lead to power
				// down. Other results, including NO_ERROR, fall through to the sub-state checks.
				if (et == ErrorType.ERROR_ACTIVE_WARMUP_ALLOWED) {
					Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_WARMUP);
				} else if (et == ErrorType.ERROR_PASSIVE_WARMUP) {
					Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_POWER_DOWN);
				} else {
					// Both sub-state checks run independently; at most one matches, because the
					// detailed fsm has a single state.
					if (detailedFsm.getStateID() == Cu5DetailedState.RECOOL__EXIT_WARMUP) {
						Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_WARMUP);
					}
					if (detailedFsm.getStateID() == Cu5DetailedState.RECOOL__ERROR_POWERDOWN) {
						Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_POWER_DOWN);
					}
				}
			}
		};
		this.addState(stReCool);
		

		StateCooldown stCb = new StateCooldown(this) {
			@Override
			public void loop() {

				// There is no timer guard here, so safety is checked from the first cycle. Only
				// the first hit raises an event, in this order: safety warmup, safety power down,
				// compressor trouble (power down), insufficient vacuum (warmup), then the detailed
				// error sub-states.
				Cu5Safety.ErrorType et = cu5Modules.cu5Safety.checkSystemOperationCanBeContinued();

				if (et == ErrorType.ERROR_ACTIVE_WARMUP_ALLOWED) {
					Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_WARMUP);

				} else if (et == ErrorType.ERROR_PASSIVE_WARMUP) {
					Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_POWER_DOWN);

				} else if (cu5Modules.compressor.checkCompressorTrouble()) {
					Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_POWER_DOWN);

				} else if (cu5Modules.vacuumMonitor.checkInsufficientVacuuum()) {
					Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_WARMUP);
				} else {
					if (detailedFsm.getStateID() == Cu5DetailedState.COOLDOWN__ERROR_WARMUP) {
						Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_WARMUP);
					}
					if (detailedFsm.getStateID() == Cu5DetailedState.COOLDOWN__ERROR_POWERDOWN) {
						Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_POWER_DOWN);
					}
				}

			}

		};
		this.addState(stCb);
		
		StateCold stCd = new StateCold(this) {
			@Override
			public void loop() {

				// Same priority order as in cooldown, reacting to the COLD error sub-states.
				Cu5Safety.ErrorType et = cu5Modules.cu5Safety.checkSystemOperationCanBeContinued();

				if (et == ErrorType.ERROR_ACTIVE_WARMUP_ALLOWED) {
					Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_WARMUP);

				} else if (et == ErrorType.ERROR_PASSIVE_WARMUP) {
					Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_POWER_DOWN);

				} else if (cu5Modules.compressor.checkCompressorTrouble()) {
					Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_POWER_DOWN);

				} else if (cu5Modules.vacuumMonitor.checkInsufficientVacuuum()) {
					Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_WARMUP);
				} else {
					if (detailedFsm.getStateID() == Cu5DetailedState.COLD__ERROR_WARMUP) {
						Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_WARMUP);
					}
					if (detailedFsm.getStateID() == Cu5DetailedState.COLD__ERROR_POWERDOWN) {
						Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_POWER_DOWN);
					}

				}
			}

		};
		this.addState(stCd);
		
		
		StateColdStabilizing stCds = new StateColdStabilizing(this) {
			@Override
			public void loop() {

				// Same priority order as in cooldown, reacting to the COLD_STABILIZING error
				// sub-states.
				Cu5Safety.ErrorType et = cu5Modules.cu5Safety.checkSystemOperationCanBeContinued();

				if (et == ErrorType.ERROR_ACTIVE_WARMUP_ALLOWED) {
					Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_WARMUP);

				} else if (et == ErrorType.ERROR_PASSIVE_WARMUP) {
					Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_POWER_DOWN);

				} else if (cu5Modules.compressor.checkCompressorTrouble()) {
					Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_POWER_DOWN);

				} else if (cu5Modules.vacuumMonitor.checkInsufficientVacuuum()) {
					Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_WARMUP);
				} else {
					if (detailedFsm.getStateID() == Cu5DetailedState.COLD_STABILIZING__ERROR_WARMUP) {
						Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_WARMUP);
					}
					if (detailedFsm.getStateID() == Cu5DetailedState.COLD_STABILIZING__ERROR_POWERDOWN) {
						Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_POWER_DOWN);
					}

				}
			}

		};
		this.addState(stCds);
		

		StateWarmup stWu = new StateWarmup(this) {

			@Override
			public void loop() {

				// Unlike in the cold states, the result of the vacuum check does not raise an
				// event here.
				cu5Modules.vacuumMonitor.checkInsufficientVacuuum();

				// Warmup uses its own safety check. Only a passive-warmup error powers down; other
				// error types leave the warmup running.
				Cu5Safety.ErrorType et = cu5Modules.cu5Safety.checkWarmupCanBeContinued();

				if (et == ErrorType.ERROR_PASSIVE_WARMUP) {
					Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_POWER_DOWN);
				} else if (cu5Modules.compressor.checkCompressorTrouble()) {
					Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_POWER_DOWN);
				} else if (detailedFsm.getStateID() == Cu5DetailedState.WARMUP__ERROR_POWERDOWN) {
					Cu5Fsm.this.handleEvent(MainFsmEvent.EMERGENCY_POWER_DOWN);
				}
			}
		};
		this.addState(stWu);
		

		StatePowerDown stPd = new StatePowerDown(this) {

			@Override
			public void loop() {

				// Only the vacuum check runs while powering down, and no event is raised from this
				// state.
				cu5Modules.vacuumMonitor.checkInsufficientVacuuum();
			}
		};
		this.addState(stPd);

		// Keeps the inherited loop of StatePoweredDown unchanged.
		StatePoweredDown stCi = new StatePoweredDown(this) {
		};
		this.addState(stCi);
		
		StateDebugHalt stDb = new StateDebugHalt(this) {

			@Override
			public void loop() {

				cu5Modules.vacuumMonitor.checkInsufficientVacuuum();
			}
		};
		this.addState(stDb);

	}

	/**
	 * Acts only when the IO board is unavailable. A pending command, with the service command
	 * preferred, is cleared from both parameters and refused with an IO-board error. No state
	 * check runs here.
	 */
	public synchronized void autonomousLoop() {

		Cu5Command fsmCommand;

		if (!cu5Io.cu5IoBoardAvailable.getValue()) {
			fsmCommand = Cu5Command.getCu5Command(cu5Modules.cu5FsmCommand.getValue());

			if (cu5Modules.cu5FsmServiceCommand.getValue() != Cu5Command.NO_COMMAND.value) {
				fsmCommand = Cu5Command.getCu5Command(cu5Modules.cu5FsmServiceCommand.getValue());
			}

			if (fsmCommand != Cu5Command.NO_COMMAND){
				
				cu5Modules.cu5FsmServiceCommand.setToNoOperation(fsmCommand.value);
				cu5Modules.cu5FsmCommand.setToNoOperation(fsmCommand.value);
				Cu5Err.Global_IOBoardDisconnected.raise();
			}
		}

	}

	/**
	 * Judged by the target rather than the current state, so it returns true as soon as a cooldown
	 * or halt is commanded, even before any transition; T_DEBUG_HALT counts as cooling.
	 */
	public boolean cu5CoolingOrCold() {
		if(this.fsmTarget == Cu5FsmTarget.T_COLD || this.fsmTarget == Cu5FsmTarget.T_COLD_NOFLUSH || this.fsmTarget == Cu5FsmTarget.T_DEBUG_HALT) {
			return true;
		}
		else {
			return false;
		}
	}
}

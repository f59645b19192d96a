/*
 * Drives the BSNL liquefaction control as a state machine over BsnlState, steered by a target
 * (off, off after error, on) that events and HMI commands set. Each loop() pass runs the check
 * components, takes one remote or HMI command, updates the status value, merges check results and
 * queued actions into a combined action read through getFinalAction(), and then derives the next
 * state. The next state comes from the static tables stateMap and stateEndMap, together with the
 * state of the separate detailed FSM. callInitialize() must run before loop(), since it wires in
 * detailedFsm and cu5Modules and builds the per-detailed-state check sets. Events from the main
 * FSM arrive through handleEvent(), which can in turn send events back to the main FSM.
 */
package ch.bruker.cu5.logic.feature.fsm.liq;

import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedColor;
import ch.bruker.cu5.config.Cu5Definitions.BsnlDetailedState;
import ch.bruker.cu5.config.Cu5Definitions.BsnlState;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5Command;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5Error;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5State;
import ch.bruker.cu5.config.Cu5PublicDefinitions.LiquefactionState;
import ch.bruker.cu5.config.CuPublicCommon;
import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.Cu5Io;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.cu5.logic.feature.ResultingAction;
import ch.bruker.cu5.logic.feature.error.CheckAction;
import ch.bruker.cu5.logic.feature.error.CheckAction.Cu5EmailHeader;
import ch.bruker.cu5.logic.feature.error.CheckActionIfc;
import ch.bruker.cu5.logic.feature.error.CheckCombinedAction;
import ch.bruker.cu5.logic.feature.error.CheckError;
import ch.bruker.cu5.logic.feature.error.CheckErrorSet;
import ch.bruker.cu5.logic.feature.fsm.liq.checks.BsnlCu5IoBdChecks;
import ch.bruker.cu5.logic.feature.fsm.liq.checks.BsnlFeature;
import ch.bruker.cu5.logic.feature.fsm.liq.checks.BsnlFeature.BsnlCheckFeatureEnum;
import ch.bruker.cu5.logic.feature.fsm.liq.checks.BsnlIoBdChecks;
import ch.bruker.cu5.logic.feature.fsm.main.Cu5Fsm;
import ch.bruker.cu5.logic.feature.fsm.main.Cu5Fsm.MainFsmEvent;
import ch.bruker.cu5.logic.feature.safety.CompoundTarget;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.logic.genericFSM.TimeDiscreteFSMwithTimer;
import ch.bruker.jac.main.JFramework;
import ch.bruker.util.BUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class BsnlFsm extends TimeDiscreteFSMwithTimer<BsnlState> {
	public BsnlDetailedFsm detailedFsm;
	public Cu5Io cu5Io;
	public Cu5Modules cu5Modules;
	/**
	 * Actions queued by events and kept until cleared. offEventAction lasts until a cooldown
	 * start, a main-FSM cooldown command with BSNL enabled, or an off-state pass moves it into
	 * lastRunningAction. mainFsmOffEventAction lasts until any main-FSM cooldown command.
	 * bsnlContinualAction is rebuilt by setStatusText() and reset at the end of every BSNL loop
	 * pass.
	 */
	private CheckActionIfc<CompoundTarget,Cu5EmailHeader> offEventAction=null;
	private CheckActionIfc<CompoundTarget,Cu5EmailHeader> mainFsmOffEventAction=null;
	private CheckActionIfc<CompoundTarget,Cu5EmailHeader> bsnlContinualAction=null;
	public Cu5Command cu5Command = Cu5Command.NO_COMMAND;
	// per state: next state code for each BsnlFsmTarget, indexed by target ordinal
	private static final HashMap<BsnlState, StateCode[]> stateMap = new HashMap<BsnlState, StateCode[]>();
	/**
	 * Fallback table keyed by the detailed FSM state. It is consulted when stateMap has no row for
	 * the current state, or gives IDLE for the current target while the detailed FSM has no
	 * transition pending. It uses the same ordinal indexing as stateMap.
	 */
	private static final HashMap<BsnlDetailedState, StateCode[]> stateEndMap = new HashMap<BsnlDetailedState, StateCode[]>();
	/**
	 * Starts at T_OFF; only handleEvent() and setTarget() change it, and its ordinal indexes both
	 * tables.
	 */
	private BsnlFsmTarget fsmTarget=BsnlFsmTarget.T_OFF;
	
	private BsnlIoBdChecks bsnlIoBdChecks;
	protected BsnlCu5IoBdChecks cu5IoBdChecks;
	private Map<BsnlCheckFeatureEnum, BsnlFeature> components;
	protected Map<BsnlDetailedState, CheckErrorSet<CompoundTarget, Cu5EmailHeader>> stateChecks;
	/**
	 * Combined action that other threads read through getFinalAction(); every reassignment in
	 * loop() happens while holding finalActionLock.
	 */
	private CheckCombinedAction<CompoundTarget, Cu5EmailHeader> finalAction = new CheckCombinedAction<CompoundTarget, Cu5EmailHeader>();
	private Object finalActionLock = new Object();
	/**
	 * Action history from the running states (ON, PREPARE_COOLDOWN). It is carried into
	 * CHECK_V4_CLOSED and the off states so running-phase errors stay published after the BSNL
	 * stops, until onMainFsmCooldownCmd() clears it with BSNL enabled.
	 */
	private CheckCombinedAction<CompoundTarget, Cu5EmailHeader> lastRunningAction = new CheckCombinedAction<CompoundTarget, Cu5EmailHeader>();
	private final CheckAction<CompoundTarget, CheckAction.Cu5EmailHeader> stoppedByUserAction;
	private final CheckAction<CompoundTarget, CheckAction.Cu5EmailHeader> stoppedByCu5Action;
	private final CheckAction<CompoundTarget, CheckAction.Cu5EmailHeader> stoppedByCu5ActionNoBsnlOrBsnlOff;
	private final CheckAction<CompoundTarget, CheckAction.Cu5EmailHeader> stoppedInitiallyAction;
	private final CheckAction<CompoundTarget,Cu5EmailHeader> systemLedRedAlarmOnAction;
	private final CheckAction<CompoundTarget,Cu5EmailHeader> systemLedYellowAction;
	/**
	 * Pass id handed to the check sets by check(); it grows by one per call and, being an int,
	 * wraps to Integer.MIN_VALUE after Integer.MAX_VALUE.
	 */
	private int loopId=0;
	
	public enum BsnlFsmEvent {
		RUN,
		STOP,
		ERROR,
		MAIN_FSM_COOLDOWN_CMD,
		MAIN_FSM_WARMUP,
		MAIN_FSM_WARMUP_CMD,
		MAIN_FSM_ERROR_WARMUP_CMD,
	};
	
	/**
	 * Ordinals index the StateCode arrays in both tables (T_OFF 0, T_OFF_ERROR 1, T_ON 2), so the
	 * constant order must match the array layout.
	 */
	public enum BsnlFsmTarget {
		T_OFF,
		T_OFF_ERROR,
		T_ON
	}
	/**
	 * Next-state instructions read by checkStateChange(); IDLE means stay, each other code names
	 * the BsnlState to register.
	 */
	private enum StateCode {
		IDLE,
		CHKV4C,
		PREP,
		ON,
		OFF,
		ERROR
	};
	
	static {
		// Example: in OFF with target T_ON the entry at index 2 is PREP, so checkStateChange()
		// registers PREPARE_COOLDOWN; with T_OFF or T_OFF_ERROR it stays IDLE.
		stateMap.put(BsnlState.OFF, new StateCode[]{StateCode.IDLE, StateCode.IDLE, StateCode.PREP});
		stateMap.put(BsnlState.PREPARE_COOLDOWN, new StateCode[]{StateCode.OFF, StateCode.ERROR, StateCode.IDLE});
		stateMap.put(BsnlState.ON, new StateCode[]{StateCode.CHKV4C, StateCode.CHKV4C, StateCode.IDLE});
		stateMap.put(BsnlState.CHECK_V4_CLOSED, new StateCode[]{StateCode.IDLE, StateCode.IDLE, StateCode.PREP});	
		stateMap.put(BsnlState.OFF_ERROR, new StateCode[]{StateCode.OFF, StateCode.IDLE, StateCode.PREP});
		// Only when simulated devices are read, prints every BsnlState lacking a row; such a state
		// always falls back to stateEndMap in checkStateChange().
		if (JFramework.HAS_SIMULATED_BFB_DEVICES_FROM_READER) {
			for (BsnlState state: BsnlState.values()) {
				if (stateMap.get(state)==null) {
					BUtil.println("BsnlFsm stateMap: "+state+" missing");
				}
			}				
		}
		// Example: in PREPARE_COOLDOWN with target T_ON stateMap gives IDLE, so once the detailed
		// FSM sits in PREPARE_COOLDOWN_DONE with no transition pending, this row yields ON. In
		// CHECK_V4_CLOSED_ERROR_WARMUP_SYSTEM all three targets end in OFF or OFF_ERROR.
		stateEndMap.put(BsnlDetailedState.PREPARE_COOLDOWN_DONE, new StateCode[]{StateCode.OFF, StateCode.ERROR, StateCode.ON});
		stateEndMap.put(BsnlDetailedState.CHECK_V4_CLOSED_DONE, new StateCode[]{StateCode.OFF, StateCode.ERROR, StateCode.PREP});	
		stateEndMap.put(BsnlDetailedState.CHECK_V4_CLOSED_ERROR_WARMUP_SYSTEM, new StateCode[]{StateCode.OFF, StateCode.ERROR, StateCode.OFF});	
	}
	
	/**
	 * Builds the two check components and the fixed actions; cu5Modules, cu5Io and detailedFsm
	 * stay null until callInitialize().
	 */
	public BsnlFsm(Configuration config) {
		super(2000000000);
		bsnlIoBdChecks = new BsnlIoBdChecks(config);
		cu5IoBdChecks = new BsnlCu5IoBdChecks(config);
		components = new HashMap<BsnlCheckFeatureEnum, BsnlFeature>();
		components.put(BsnlCheckFeatureEnum.BSNL_IO, bsnlIoBdChecks);
		components.put(BsnlCheckFeatureEnum.CU5, cu5IoBdChecks);
		// The two BSNL_OFF actions set the first LED red with alarm output on and no buzzer, and
		// carry an empty CompoundTarget. The two stop-by-CU/5 actions also sound the buzzer and
		// carry a CompoundTarget naming T_OFF.
		stoppedByUserAction = new CheckAction<>(CheckAction.Cu5EmailHeader.BSNL_OFF, CmuIoLedColor.LED_RED, CmuIoLedColor.LED_GREEN, CmuIoLedColor.LED_GREEN, CheckAction.Buzzer.OFF, CheckAction.AlarmOutput.ON, new CompoundTarget());
		stoppedInitiallyAction = new CheckAction<>(CheckAction.Cu5EmailHeader.BSNL_OFF, CmuIoLedColor.LED_RED, CmuIoLedColor.LED_GREEN, CmuIoLedColor.LED_GREEN, CheckAction.Buzzer.OFF, CheckAction.AlarmOutput.ON, new CompoundTarget());
		stoppedByCu5Action = new CheckAction<>(CheckAction.Cu5EmailHeader.CHECK_SYSTEM, CmuIoLedColor.LED_RED, CmuIoLedColor.LED_GREEN, CmuIoLedColor.LED_GREEN, CheckAction.Buzzer.ON, CheckAction.AlarmOutput.ON, new CompoundTarget(BsnlFsmTarget.T_OFF));
		stoppedByCu5ActionNoBsnlOrBsnlOff = new CheckAction<>(CheckAction.Cu5EmailHeader.CU5_ERROR, CmuIoLedColor.LED_RED, CmuIoLedColor.LED_GREEN, CmuIoLedColor.LED_GREEN, CheckAction.Buzzer.ON, CheckAction.AlarmOutput.ON, new CompoundTarget(BsnlFsmTarget.T_OFF));
		// LED-only actions without an email header, queued each pass by setStatusText(): red with
		// alarm output for off and preparing states, yellow with alarm off for cooling and
		// low-power states.
		systemLedRedAlarmOnAction = new CheckAction<>(CmuIoLedColor.LED_RED, CmuIoLedColor.LED_GREEN, CmuIoLedColor.LED_GREEN, CheckAction.Buzzer.OFF, CheckAction.AlarmOutput.ON, new CompoundTarget());
		systemLedYellowAction = new CheckAction<>(CmuIoLedColor.LED_YELLOW, CmuIoLedColor.LED_GREEN, CmuIoLedColor.LED_GREEN, CheckAction.Buzzer.OFF, CheckAction.AlarmOutput.OFF, new CompoundTarget());
	}

	/**
	 * Sets the target without the side effects of handleEvent(); the CHECK_V4_CLOSED state pairs
	 * it with an explicit registerTransitionTo().
	 */
	public void setTarget(BsnlFsmTarget target) {
		fsmTarget = target;
		BUtil.println("Liq fsm target set to " + fsmTarget);
	}
	
	public BsnlFsmTarget getTarget() {
		return fsmTarget;
	}

	/**
	 * Turns an event into a new target plus side effects on the main FSM and the queued actions.
	 * With no BSNL system, only the main-FSM cooldown and error-warmup events are handled, and the
	 * target is left alone.
	 */
	public void handleEvent(BsnlFsmEvent event) { 
		if (cu5Modules.bsnlSystem.getValue()) {
			BUtil.println("Liq fsm handle event " + event);
			BsnlFsmTarget nextTarget = fsmTarget;
			switch (event) {
			case RUN:
				// RUN is ignored unless BSNL is enabled, so a disabled BSNL never gets the T_ON
				// target.
				if (cu5Modules.bsnlEnabled.getValue()==CuPublicCommon.BsnlEnabledState.ENABLED.value) {
					nextTarget = BsnlFsmTarget.T_ON;
				}
				break;
			case STOP:
				// The main FSM hears COLD_INSTABLE only when leaving T_ON; a repeated STOP, or one
				// from an off target, only resets the target.
				if (fsmTarget!=BsnlFsmTarget.T_OFF && fsmTarget!=BsnlFsmTarget.T_OFF_ERROR) {
					cu5Modules.cu5Fsm.handleEvent(MainFsmEvent.COLD_INSTABLE);
				}
				nextTarget = BsnlFsmTarget.T_OFF;
				break;
			case ERROR:
				if (fsmTarget!=BsnlFsmTarget.T_OFF && fsmTarget!=BsnlFsmTarget.T_OFF_ERROR) {
					cu5Modules.cu5Fsm.handleEvent(MainFsmEvent.COLD_INSTABLE);
				}
				nextTarget = BsnlFsmTarget.T_OFF_ERROR;
				break;
			// A new main-FSM cooldown clears queued actions. Emergency warmup is requested only if
			// all hold: no cold power outage occurred, the main state is not already cooling or
			// cold, and the BSNL sensors are unavailable. An error target then becomes T_OFF.
			case MAIN_FSM_COOLDOWN_CMD:
				onMainFsmCooldownCmd();
				if (!cu5Modules.coldPowerOutageOccurred.getValue()) {
					int mainState = cu5Modules.cu5State.getValue();
					boolean isCold=mainState==Cu5State.COOLDOWN.value || mainState==Cu5State.COLD.value || mainState==Cu5State.COLD_STABILIZING.value;
					if (!isCold && !cu5Modules.cu5Safety.checkBsnlSensorsAvailable(ResultingAction.SystemWarmup, false))
						cu5Modules.cu5Fsm.handleEvent(MainFsmEvent.EMERGENCY_WARMUP);
				}
				if (fsmTarget==BsnlFsmTarget.T_OFF_ERROR)
					nextTarget=BsnlFsmTarget.T_OFF;
				break;
			// Forces the state at once with registerTransitionTo(), bypassing the tables. An error
			// target keeps OFF_ERROR; any other target, T_ON included, becomes T_OFF and registers
			// OFF directly rather than via CHECK_V4_CLOSED.
			case MAIN_FSM_WARMUP:
				if (fsmTarget==BsnlFsmTarget.T_OFF_ERROR) {
					if (getStateID()!=BsnlState.OFF_ERROR)
						registerTransitionTo(BsnlState.OFF_ERROR);
				} else {
					nextTarget=BsnlFsmTarget.T_OFF;
					registerTransitionTo(BsnlState.OFF);
				}
				break;
			case MAIN_FSM_WARMUP_CMD:
				// Same as MAIN_FSM_WARMUP, except that a BSNL heading on first gets the user-stop
				// error logged and queued until the next cooldown start.
				if (fsmTarget!=BsnlFsmTarget.T_OFF_ERROR && fsmTarget!=BsnlFsmTarget.T_OFF) {
					CheckError.errorLogAndSetTime(stoppedByUserAction, "CU/5 warmup by user. BSNL off.", Cu5Error.STOPPED_BY_USER.value, false);
					addBsnlActionOnceDeleteAtCdStart(stoppedByUserAction);
				}
				if (fsmTarget==BsnlFsmTarget.T_OFF_ERROR) {
					if (getStateID()!=BsnlState.OFF_ERROR)
						registerTransitionTo(BsnlState.OFF_ERROR);
				} else {
					nextTarget=BsnlFsmTarget.T_OFF;
					registerTransitionTo(BsnlState.OFF);
				}
				break;
			case MAIN_FSM_ERROR_WARMUP_CMD:
				// The target is left unchanged. A BSNL heading on gets the stopped-by-CU/5 action
				// queued in offEventAction; an off one gets only a notice in
				// mainFsmOffEventAction, and only when sendEmailUponUnexpectedWarmup is set.
				if (fsmTarget!=BsnlFsmTarget.T_OFF_ERROR && fsmTarget!=BsnlFsmTarget.T_OFF) {
					CheckError.errorLogAndSetTime(stoppedByCu5Action, "CU/5 error, warmup. BSNL off.", Cu5Error.STOPPED_BY_CU5_ERROR.value);
					addBsnlActionOnceDeleteAtCdStart(stoppedByCu5Action);
				} else if (cu5Modules.sendEmailUponUnexpectedWarmup.getValue()){
					CheckError.errorLogAndSetTime(stoppedByCu5ActionNoBsnlOrBsnlOff, "CU/5 error, warmup.", Cu5Error.STOPPED_BY_CU5_ERROR.value);
					addBsnlActionOnceDeleteAtMainFsmCdStart(stoppedByCu5ActionNoBsnlOrBsnlOff);
				}
				break;
			default:
				BUtil.println("BsnlFsm.handleEvent(): unknown case: "+event);
			}
			
			// Logs only real target changes.
			if (nextTarget != fsmTarget) {	
				fsmTarget = nextTarget;
				BUtil.println("Liq fsm target set to " + fsmTarget);
			}
		} else {
			switch (event) {
			case MAIN_FSM_COOLDOWN_CMD:
				onMainFsmCooldownCmd();
				break;
			case MAIN_FSM_ERROR_WARMUP_CMD:
				if (cu5Modules.sendEmailUponUnexpectedWarmup.getValue()){
					CheckError.errorLogAndSetTime(stoppedByCu5ActionNoBsnlOrBsnlOff, "CU/5 error, warmup.", Cu5Error.STOPPED_BY_CU5_ERROR.value);
					addBsnlActionOnceDeleteAtMainFsmCdStart(stoppedByCu5ActionNoBsnlOrBsnlOff);
				}
				break;
			default:
				//intentionally blank
			}	
		}
	}
	
	/**
	 * Derives the next state from the tables. By operator precedence, the fallback to stateEndMap
	 * happens when the state has no row, or when its entry is IDLE and the detailed FSM has no
	 * pending transition. Example: CHECK_V4_CLOSED with T_OFF gives IDLE, so with the detailed FSM
	 * at CHECK_V4_CLOSED_DONE the fallback yields OFF. If the fallback finds no row, nothing
	 * changes.
	 */
	private void checkStateChange() {
		BsnlState currentState = getStateID();
		BsnlState nextState = currentState;
		StateCode[] stateCode=stateMap.get(currentState);
		if (stateCode==null || stateCode[fsmTarget.ordinal()]==StateCode.IDLE && !detailedFsm.hasRegisteredTransition())
		    stateCode=stateEndMap.get(detailedFsm.getStateID());
		if (stateCode!=null) {
			switch (stateCode[fsmTarget.ordinal()]) {
				case IDLE:
					//nothing to do
					break;
				case CHKV4C:
					nextState = BsnlState.CHECK_V4_CLOSED;
					break;
				case PREP:
					nextState = BsnlState.PREPARE_COOLDOWN;
					break;
				case ON:
					nextState = BsnlState.ON;
					break;
				case OFF:
					nextState = BsnlState.OFF;
					break;
				case ERROR:
					nextState = BsnlState.OFF_ERROR;
					break;
				default:
					BUtil.println("BsnlFsm.checkStateChange(): unknown case: "+stateCode[fsmTarget.ordinal()]);
			}
			// Registers only a real change, so IDLE or a row naming the current state makes no
			// registerTransitionTo() call.
			if (nextState != currentState) {
				registerTransitionTo(nextState);
			}
		}
	}
	
	/**
	 * Must run once before loop(). It wires the collaborators, defines the states passing OFF, and
	 * presets the HMI entries and status from the stored enabled flag. It then initializes the
	 * components and builds one check set per detailed state.
	 */
	public void callInitialize(Configuration config, BsnlDetailedFsm detailedFsm, Cu5Io cu5Io, Cu5Modules cu5Modules) {
		this.detailedFsm = detailedFsm;
		this.cu5Io = cu5Io;
		this.cu5Modules = cu5Modules;
		callDefineStates(BsnlState.OFF);
		// When disabled at startup, the HMI offers Enable, and stoppedInitiallyAction is queued so
		// the off condition is reported until a cooldown start clears it.
		if (cu5Modules.bsnlEnabled.getValue()==CuPublicCommon.BsnlEnabledState.ENABLED.value) {
		    TreeMap<Integer, String> ltm = new TreeMap<Integer, String>();
		    ltm.put(CuPublicCommon.BsnlCommand.DISABLE.value,  "Disable BSNL");
		    cu5Modules.bsnlHmiCommand.setEntries(CuPublicCommon.BsnlCommand.NO_COMMAND.value, ltm);
			cu5Modules.bsnlStatus.setValue(LiquefactionState.STANDBY.value);
		} else {
			TreeMap<Integer, String> ltm = new TreeMap<Integer, String>();
			ltm.put(CuPublicCommon.BsnlCommand.ENABLE.value,  "Enable BSNL");
			cu5Modules.bsnlHmiCommand.setEntries(CuPublicCommon.BsnlCommand.NO_COMMAND.value, ltm);
			cu5Modules.bsnlStatus.setValue(LiquefactionState.OFF.value);
			stoppedInitiallyAction.setErrorText(Cu5Error.STOPPED_INITIALLY.value, "Bsnl found already disabled at startup");
			addBsnlActionOnceDeleteAtCdStart(stoppedInitiallyAction);
		}

		for (BsnlFeature comp : components.values()) {
			comp.initialize(config);
		}

		// Each detailed state gets a set merging the checks every component returns for it;
		// check() relies on every BsnlDetailedState having an entry.
		stateChecks=new HashMap<BsnlDetailedState, CheckErrorSet<CompoundTarget, Cu5EmailHeader>>();
		for(BsnlDetailedState state : BsnlDetailedState.values()) {
			CheckErrorSet<CompoundTarget, Cu5EmailHeader> stateCheck = new CheckErrorSet<CompoundTarget, Cu5EmailHeader>();
			stateChecks.put(state, stateCheck);
			for (BsnlFeature check : components.values()) {
				stateCheck.add(check.getChecks(state));
			}
		}
	}
	
	/**
	 * Publishes the new state's value to bsnlFsmState after the base class has handled the change.
	 */
	@Override
	public void stateChanged(BsnlState lastState, BsnlState nextState) {
		super.stateChanged(lastState, nextState);
		cu5Modules.bsnlFsmState.setValue(nextState.value);
	}
	
	/**
	 * One control pass, synchronized with autonomousLoop(). Commands and the combined action are
	 * evaluated before the table-driven checkStateChange(), so target changes they cause become
	 * transitions in the same pass.
	 */
	@Override
	public synchronized void loop() {
		if (cu5Modules.bsnlSystem.getValue()) {
			for (BsnlFeature comp : components.values()) {
				comp.loop();
			}
			
			// process HMI command
			CuPublicCommon.BsnlCommand liqCommand = CuPublicCommon.BsnlCommand.getBsnlCommand(cu5Modules.bsnlCommand.getValue());
			cu5Modules.bsnlCommand.setToNoOperation(liqCommand.value);
			if (cu5Modules.bsnlHmiCommand.getValue() != CuPublicCommon.BsnlCommand.NO_COMMAND.value) {
				liqCommand = CuPublicCommon.BsnlCommand.getBsnlCommand(cu5Modules.bsnlHmiCommand.getValue());
				cu5Modules.bsnlHmiCommand.setToNoOperation(liqCommand.value);
			}
			
			int mainState = cu5Modules.cu5State.getValue();
			//process button commands
			switch (liqCommand) {
				case NO_COMMAND:
					// Auto-start: an enabled BSNL in OFF is run whenever the main system is
					// cooling down, cold or stabilizing, unless the main FSM target is T_DOWN or
					// T_WARM_DOWN.
					if (getStateID()==BsnlState.OFF && cu5Modules.bsnlEnabled.getValue()==CuPublicCommon.BsnlEnabledState.ENABLED.value && 
							(mainState == Cu5State.COOLDOWN.value || 
							mainState == Cu5State.COLD.value ||
						    mainState == Cu5State.COLD_STABILIZING.value) && 
						    cu5Modules.cu5Fsm.getTarget()!=Cu5Fsm.Cu5FsmTarget.T_DOWN &&
						    cu5Modules.cu5Fsm.getTarget()!=Cu5Fsm.Cu5FsmTarget.T_WARM_DOWN) {
						handleEvent(BsnlFsmEvent.RUN);
					}
					break;
				case ENABLE:
					// Enabling requires the BSNL sensors to be available; RUN follows only if the
					// main system is already cooling or cold.
					if (cu5Modules.bsnlEnabled.getValue()==CuPublicCommon.BsnlEnabledState.DISABLED.value && cu5Modules.cu5Safety.checkBsnlSensorsAvailable(ResultingAction.BsnlOperationAborted, false)) {
						cu5Modules.bsnlEnabled.setValue(CuPublicCommon.BsnlEnabledState.ENABLED.value);
						setValidBsnlCommand(true, true);
						if ( 
								mainState == Cu5State.COOLDOWN.value || 
								mainState == Cu5State.COLD.value ||
							    mainState == Cu5State.COLD_STABILIZING.value) {
							handleEvent(BsnlFsmEvent.RUN);
						}
					}
					break;
				case DISABLE:
					if (cu5Modules.bsnlEnabled.getValue()==CuPublicCommon.BsnlEnabledState.ENABLED.value) {
						cu5Modules.bsnlEnabled.setValue(CuPublicCommon.BsnlEnabledState.DISABLED.value);
						// Only a stop while ON or PREPARE_COOLDOWN is logged as a user stop; STOP
						// itself is sent in any state.
						if (getStateID()==BsnlState.ON || getStateID()==BsnlState.PREPARE_COOLDOWN) {
							CheckError.errorLogAndSetTime(stoppedByUserAction, "BSNL stopped by user", Cu5Error.STOPPED_BY_USER.value, false);
							addBsnlActionOnceDeleteAtCdStart(stoppedByUserAction);
						}
						setValidBsnlCommand(false, true);
						handleEvent(BsnlFsmEvent.STOP);
					}
					break;
				// Silences the buzzer and rebuilds the HMI command entries.
				case STOP_BUZZER:
					cu5Io.bsnlIoBuzzerOn.setValue(false);
					setValidBsnlCommand(cu5Modules.bsnlEnabled.getValue()==CuPublicCommon.BsnlEnabledState.ENABLED.value, true);
					break;
				default:
				    BUtil.println("BsnlFsm.loop(): unknown case: "+liqCommand);
			}
			if (liqCommand!=CuPublicCommon.BsnlCommand.NO_COMMAND) {
				BUtil.println("Liq fsm command "+liqCommand + " received");
				liqCommand=CuPublicCommon.BsnlCommand.NO_COMMAND;
			}
			
			setStatusText();
			
			//do bsnl checks and generate actions		
			CheckCombinedAction<CompoundTarget, Cu5EmailHeader> localFinalAction = new CheckCombinedAction<CompoundTarget, Cu5EmailHeader>();
			localFinalAction.addAction(check(detailedFsm.getStateID()));
			localFinalAction.addAction(offEventAction);
			localFinalAction.addAction(bsnlContinualAction);
			// While running, the merged action becomes lastRunningAction and may push the target
			// to T_OFF_ERROR or T_OFF.
			if (getStateID() == BsnlState.ON || getStateID() == BsnlState.PREPARE_COOLDOWN) {
				this.lastRunningAction = localFinalAction.copy();
				synchronized (finalActionLock) {
					finalAction = localFinalAction;
				}
				checkStateChange(localFinalAction);
			} else {
				// In CHECK_V4_CLOSED the running-phase history is included and the result becomes
				// the new history, so it nests further each pass. Its targets act only when the
				// target is not T_ON.
				if (getStateID() == BsnlState.CHECK_V4_CLOSED) {
					localFinalAction.addAction(lastRunningAction);
					synchronized (finalActionLock) {
						finalAction = localFinalAction;
					}
					if (fsmTarget!=BsnlFsmTarget.T_ON)
						checkStateChange(localFinalAction);
					lastRunningAction = localFinalAction;			
				} else {
					// In the off states this pass's check result is not published. A pending
					// offEventAction is moved once into lastRunningAction and cleared. The
					// published action is that history plus the continual and main-FSM actions.
					synchronized (finalActionLock) {
						if (offEventAction!=null) {
							lastRunningAction.addAction(offEventAction);
							offEventAction = null;
						}
						finalAction = lastRunningAction.copy();
						finalAction.addAction(bsnlContinualAction);
						finalAction.addAction(mainFsmOffEventAction);
					}										
				}
			}
			// Continual actions last one pass; setStatusText() must add them again next time.
			bsnlContinualAction=null;
			
			// The table-driven transition runs after all target changes of this pass; the HMI
			// entries are rebuilt only if the buzzer state changed.
			checkStateChange();
			setValidBsnlCommand(false);
		} else {
			// Without a BSNL system, only the main-FSM notices are published.
			CheckCombinedAction<CompoundTarget, Cu5EmailHeader> localFinalAction = new CheckCombinedAction<CompoundTarget, Cu5EmailHeader>();
			localFinalAction.addAction(mainFsmOffEventAction);
			synchronized (finalActionLock) {
				finalAction = localFinalAction;
			}
		}
	}
	
	/**
	 * An error target wins over a plain stop: any wished target naming T_OFF_ERROR sends ERROR,
	 * else one naming T_OFF sends STOP. Events are skipped when the target already matches, so
	 * COLD_INSTABLE is not repeated every pass.
	 */
	private void checkStateChange(CheckCombinedAction<CompoundTarget, Cu5EmailHeader> finalAction) {
		Vector<CompoundTarget> wishedTargets = finalAction.getSystemTargetStates();
		if (!wishedTargets.isEmpty()) {
			if (targetsContain(wishedTargets, BsnlFsmTarget.T_OFF_ERROR)) {
				if (fsmTarget!=BsnlFsmTarget.T_OFF_ERROR) {
					handleEvent(BsnlFsmEvent.ERROR);
				}
			} else if (targetsContain(wishedTargets, BsnlFsmTarget.T_OFF)) {
				if (fsmTarget!=BsnlFsmTarget.T_OFF) {
					handleEvent(BsnlFsmEvent.STOP);
				}
			}
		}
	}

	/**
	 * Entries whose bsnlTarget is null are skipped.
	 */
	private boolean targetsContain(Vector<CompoundTarget> wishedTargets, BsnlFsmTarget bsnlFsmTarget) {
		for(CompoundTarget c : wishedTargets) {
			if (c.bsnlTarget!=null && c.bsnlTarget.equals(bsnlFsmTarget))
				return true;
		}
	    return false;
    }

	/**
	 * Runs the check set of the given detailed state with the current pass id. A failing set
	 * contributes its action; a passing one yields an empty combined action.
	 */
	private CheckCombinedAction<CompoundTarget, CheckAction.Cu5EmailHeader> check(BsnlDetailedState bsnlEnabled) {
		CheckCombinedAction<CompoundTarget, CheckAction.Cu5EmailHeader> finalAction = new CheckCombinedAction<CompoundTarget, CheckAction.Cu5EmailHeader>();
		CheckErrorSet<CompoundTarget, CheckAction.Cu5EmailHeader> checks = stateChecks.get(bsnlEnabled);
		checks.resetIfUnused(loopId);
		checks.update(loopId);
		if (!checks.check(loopId,null)) {
			finalAction.addAction(checks.getAction());
		}
		loopId++;
		return finalAction;
	}

	@Override
	public void defineStates() {
		StateBsnlOff stateBsnlOff=new StateBsnlOff(this) {
			@Override
			public void loop() {
			}
		};
		addState(stateBsnlOff);
		stateBsnlOff.enter(BsnlState.OFF);
		StateBsnlOffError stateBsnlOffError=new StateBsnlOffError(this) {
			@Override
			public void loop() {
			}
		};
		addState(stateBsnlOffError);
		StatePrepareCooldown statePrepareCooldown=new StatePrepareCooldown(this) {
			@Override
			public void loop() {
				// Keeps the valve output on while preparing cooldown, and power-cycles it whenever
				// the detailed FSM timer is a multiple of 60, including a timer value of 0.
				if (cu5Io.valve4WULoopBsnl.getValue()==false)
				    cu5Io.valve4WULoopBsnl.setValue(true);
				if (detailedFsm.timer%60==0)
                    cu5Io.valve4WULoopBsnl.fullPowerCycle();
				
			}
		};
		addState(statePrepareCooldown);
		StateBsnlOn stateBsnlOn=new StateBsnlOn(this) {
			@Override
			public void loop() {
				// A detailed ON_ERROR_LIQ_OFF raises ERROR every pass; after the first, the target
				// is T_OFF_ERROR, so the main FSM hears COLD_INSTABLE once.
				if (detailedFsm.getStateID()==BsnlDetailedState.ON_ERROR_LIQ_OFF) {
					BsnlFsm.this.handleEvent(BsnlFsmEvent.ERROR);
				}
			}
		};
		addState(stateBsnlOn);
		
		StateCheckV4Closed stateCheckV4Closed=new StateCheckV4Closed(this) {
			@Override
			public void loop() {
				// The detailed valve check decides the outcome. Both warmup results set the
				// matching target and off state at once and ask the main FSM to warm up; the error
				// case keeps the error target.
				if (detailedFsm.getStateID()==BsnlDetailedState.CHECK_V4_CLOSED_WARMUP_SYSTEM) {
					BsnlFsm.this.setTarget(BsnlFsmTarget.T_OFF);
					registerTransitionTo(BsnlState.OFF);
					cu5Modules.cu5Fsm.handleEvent(MainFsmEvent.WARMUP);
				} else if (detailedFsm.getStateID()==BsnlDetailedState.CHECK_V4_CLOSED_ERROR_WARMUP_SYSTEM) {
					BsnlFsm.this.setTarget(BsnlFsmTarget.T_OFF_ERROR);
					registerTransitionTo(BsnlState.OFF_ERROR);
					cu5Modules.cu5Fsm.handleEvent(MainFsmEvent.WARMUP);
				}
			}
		};
		addState(stateCheckV4Closed);
	}
	
	/**
	 * Takes the enabled flag from cu5Modules.
	 */
	private void setValidBsnlCommand(boolean forceUpdate) {
		setValidBsnlCommand(cu5Modules.bsnlEnabled.getValue()==CuPublicCommon.BsnlEnabledState.ENABLED.value, forceUpdate);
	}
	
	/**
	 * Last buzzer state seen; a buzzer edge forces an HMI rebuild even when forceUpdate is false.
	 */
	boolean lastBuzzerOn = false;
	private void setValidBsnlCommand(boolean bsnlEnabled, boolean forceUpdate) {
		if (cu5Io.bsnlIoBuzzerOn.getValue()!=lastBuzzerOn) {
			lastBuzzerOn=cu5Io.bsnlIoBuzzerOn.getValue();
			forceUpdate=true;
		}
		// Exactly one command is offered: Stop Buzzer while the buzzer is on, otherwise Disable or
		// Enable according to the enabled flag.
		if (forceUpdate) {
		    TreeMap<Integer, String> ltm = new TreeMap<Integer, String>();
		    if (lastBuzzerOn) {
			    ltm.put(CuPublicCommon.BsnlCommand.STOP_BUZZER.value, "Stop Buzzer");
			    cu5Modules.bsnlHmiCommand.setEntries(CuPublicCommon.BsnlCommand.NO_COMMAND.value, ltm);
		    } else {
		    	if (bsnlEnabled) {
				    ltm.put(CuPublicCommon.BsnlCommand.DISABLE.value, "Disable BSNL");
				    cu5Modules.bsnlHmiCommand.setEntries(CuPublicCommon.BsnlCommand.NO_COMMAND.value, ltm);
		    	} else {
				    ltm.put(CuPublicCommon.BsnlCommand.ENABLE.value, "Enable BSNL");
				    cu5Modules.bsnlHmiCommand.setEntries(CuPublicCommon.BsnlCommand.NO_COMMAND.value, ltm);		    		
		    	}
		    }
		}
	}
	
	/**
	 * Publishes leakiness and the status value for the current state, and queues this pass's LED
	 * action. Detailed states without a case keep the previous status; PARTIAL_LOAD, ZERO_BOILOFF
	 * and unlisted substates add no LED action.
	 */
	private void setStatusText() {
		boolean leaky = cu5Modules.cu5Safety.isBsnlLeaky();
		cu5Modules.bsnlLeaky.setValue(leaky);
		switch(getStateID()) {
			case OFF:
				addBsnlActionContinuallyAsLongAsNeeded(systemLedRedAlarmOnAction);
				setOffStatusText(leaky);
				break;			
			case PREPARE_COOLDOWN:
				switch(detailedFsm.getStateID()) {
					case OFF_OFF:
					case OFF_ERROR:
					case CHECK_V4_CLOSED_DONE:
						addBsnlActionContinuallyAsLongAsNeeded(systemLedRedAlarmOnAction);
						break;
					case PREPARE_COOLDOWN_INITIALIZE:
						addBsnlActionContinuallyAsLongAsNeeded(systemLedRedAlarmOnAction);
						cu5Modules.bsnlStatus.setValue(LiquefactionState.PREP_CD_WAIT_SENS.value);
						break;
					case PREPARE_COOLDOWN_CHECK_PN2:
						addBsnlActionContinuallyAsLongAsNeeded(systemLedRedAlarmOnAction);
						cu5Modules.bsnlStatus.setValue(LiquefactionState.PREP_CD_WAIT_PRESS.value);
						break;
					case PREPARE_COOLDOWN_WAIT_COMPR_ON:
						addBsnlActionContinuallyAsLongAsNeeded(systemLedYellowAction);
						cu5Modules.bsnlStatus.setValue(LiquefactionState.PREP_CD_WAIT_COMPRESSOR.value);
						break;
					case PREPARE_COOLDOWN_CHECK_LN2:
						addBsnlActionContinuallyAsLongAsNeeded(systemLedYellowAction);
						cu5Modules.bsnlStatus.setValue(LiquefactionState.PREP_CD_WAIT_N2LEVEL.value);
						break;
					default:
				}
				break;
			case ON:
				switch(detailedFsm.getStateID()) {
					case PREPARE_COOLDOWN_DONE:
						addBsnlActionContinuallyAsLongAsNeeded(systemLedYellowAction);
						break;
					case ON_COOLDOWN:
						addBsnlActionContinuallyAsLongAsNeeded(systemLedYellowAction);
						cu5Modules.bsnlStatus.setValue(LiquefactionState.ON_COOLDOWN.value);
						break;
					case ON_PARTIAL_LOAD:
						cu5Modules.bsnlStatus.setValue(LiquefactionState.PARTIAL_LOAD.value);
						break;
					case ON_ZERO_BOILOFF:
						cu5Modules.bsnlStatus.setValue(LiquefactionState.ZERO_BOILOFF.value);
						break;
					case ON_INSUFF_COOL_POWER:
						addBsnlActionContinuallyAsLongAsNeeded(systemLedYellowAction);
						cu5Modules.bsnlStatus.setValue(LiquefactionState.ON_INSUFF_PWR.value);
						break;
					default:
				}
				break;
			case CHECK_V4_CLOSED:
				addBsnlActionContinuallyAsLongAsNeeded(systemLedRedAlarmOnAction);
				// While the valve check runs, the status already shows where it leads: error text
				// for T_OFF_ERROR, standby or off text for any other target.
				switch(fsmTarget) {
					case T_OFF_ERROR:
						setOffErrorStatusText(leaky);
						break;
					default:
						setOffStatusText(leaky);
				}
				break;
			case OFF_ERROR:
				addBsnlActionContinuallyAsLongAsNeeded(systemLedRedAlarmOnAction);
				setOffErrorStatusText(leaky);
				break;
			default:
			    BUtil.println("BsnlFsm.setStatusText(): unknown case: "+getStateID());
		}
	}

	/**
	 * Four outcomes from the enabled flag and leakiness; e.g. enabled and leaky gives
	 * STANDBY_LEAKY, disabled and not leaky gives OFF.
	 */
	private void setOffStatusText(boolean leaky) {
		if (cu5Modules.bsnlEnabled.getValue()==CuPublicCommon.BsnlEnabledState.ENABLED.value) {
			if (leaky) {
           		cu5Modules.bsnlStatus.setValue(LiquefactionState.STANDBY_LEAKY.value);
			} else {
				cu5Modules.bsnlStatus.setValue(LiquefactionState.STANDBY.value);
			}
		} else {
			if (leaky) {
				cu5Modules.bsnlStatus.setValue(LiquefactionState.OFF_LEAKY.value);
			} else {
				cu5Modules.bsnlStatus.setValue(LiquefactionState.OFF.value);
			}
		}
	}
	
	private void setOffErrorStatusText(boolean leaky) {
		if (leaky) {
			cu5Modules.bsnlStatus.setValue(LiquefactionState.ERROR_LEAKY.value);
		} else {
			cu5Modules.bsnlStatus.setValue(LiquefactionState.ERROR.value);
		}
	}
	 
    /**
     * Returns finalAction.copy() taken under the lock, so a reader never races the reference swap
     * in loop(); it returns null only if finalAction is null.
     */
    public CheckActionIfc<CompoundTarget, CheckAction.Cu5EmailHeader> getFinalAction() {
    	synchronized (finalActionLock) {
    		if (finalAction!=null)
    		    return finalAction.copy();
    		return null;
		}
	}
    
    /**
     * Queues an action until cleared. A second call wraps the pending and the new action in a new
     * combined action, so repeated calls nest rather than replace.
     */
    public void addBsnlActionOnceDeleteAtCdStart(CheckActionIfc<CompoundTarget, CheckAction.Cu5EmailHeader> offEventAction) {
    	if (this.offEventAction!=null) {
    	    CheckCombinedAction<CompoundTarget, CheckAction.Cu5EmailHeader> errorAction = new CheckCombinedAction<CompoundTarget, CheckAction.Cu5EmailHeader>();
    	    errorAction.addAction(this.offEventAction);
    	    errorAction.addAction(offEventAction);
    	    this.offEventAction = errorAction;
    	} else {
    		this.offEventAction = offEventAction;
    	}
	}
    
    /**
     * Same accumulation for notices that are also published without a BSNL system; only
     * onMainFsmCooldownCmd() clears them.
     */
    public void addBsnlActionOnceDeleteAtMainFsmCdStart(CheckActionIfc<CompoundTarget, CheckAction.Cu5EmailHeader> mainFsmOffEventAction) {
    	if (this.mainFsmOffEventAction!=null) {
    	    CheckCombinedAction<CompoundTarget, CheckAction.Cu5EmailHeader> errorAction = new CheckCombinedAction<CompoundTarget, CheckAction.Cu5EmailHeader>();
    	    errorAction.addAction(this.mainFsmOffEventAction);
    	    errorAction.addAction(mainFsmOffEventAction);
    	    this.mainFsmOffEventAction = errorAction;
    	} else {
    		this.mainFsmOffEventAction = mainFsmOffEventAction;
    	}
	}

	/**
	 * With BSNL enabled, clears offEventAction and the running-phase history; with it disabled,
	 * offEventAction (such as stoppedInitiallyAction) survives. The main-FSM notices are cleared
	 * in both cases.
	 */
	protected void onMainFsmCooldownCmd() {
		if (cu5Modules.bsnlEnabled.getValue()==CuPublicCommon.BsnlEnabledState.ENABLED.value) {
			offEventAction=null;
			lastRunningAction.clear();
		}
		mainFsmOffEventAction=null;
	}
	
	/**
	 * Clears only offEventAction, leaving lastRunningAction and the main-FSM notices.
	 */
	protected void onCooldownStart() {
		offEventAction=null;
	}	
	
	/**
	 * Same nesting as the queue methods, but loop() resets bsnlContinualAction after every BSNL
	 * pass.
	 */
	protected void addBsnlActionContinuallyAsLongAsNeeded(CheckActionIfc<CompoundTarget, CheckAction.Cu5EmailHeader> bsnlFsmStateErrors) {
		if (bsnlContinualAction!=null) {
    	    CheckCombinedAction<CompoundTarget, CheckAction.Cu5EmailHeader> errorAction = new CheckCombinedAction<CompoundTarget, CheckAction.Cu5EmailHeader>();
    	    errorAction.addAction(bsnlContinualAction);
    	    errorAction.addAction(bsnlFsmStateErrors);
    	    bsnlContinualAction = errorAction;
		} else {
			bsnlContinualAction = bsnlFsmStateErrors;
		}
	}

	/**
	 * Synchronized with loop(). While the IO board is unavailable, a pending HMI command is
	 * consumed and answered with the disconnected error instead of being run.
	 */
	public synchronized void autonomousLoop() {
		if (!cu5Io.cu5IoBoardAvailable.getValue()) {
			CuPublicCommon.BsnlCommand liqCommand = CuPublicCommon.BsnlCommand.getBsnlCommand(cu5Modules.bsnlHmiCommand.getValue());
			if (liqCommand!=CuPublicCommon.BsnlCommand.NO_COMMAND) {
				cu5Modules.bsnlHmiCommand.setToNoOperation(liqCommand.value);
				Cu5Err.Global_IOBoardDisconnected.raise();
			}
		}
	}
	
	public BsnlCu5IoBdChecks getCu5IoBdChecks() {
		return cu5IoBdChecks;
	}

	/**
	 * Forwards the firmware-download notice to each check component.
	 */
	public void onBfbFirmwareDownload() {
		for (BsnlFeature comp : components.values()) {
			comp.onBfbFirmwareDownload();
		}		
	}
}

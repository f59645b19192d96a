/*
 * Runs the MRI heater through the states OFF, SELFTUNE, TRANSIENT, ON and ERROR. It keeps a target
 * and, on each cycle, looks up the next state in a static table indexed by the current state and
 * the target's ordinal. loop() first reads the service, user and HMI command parameters, turns a
 * command or a changed setpoint into an event, then checks for a transition. It then refreshes the
 * status text, LEDs, kill switch, alarm and buzzer, and republishes the commands valid in the
 * current state. When the table gives no move, the completion states of the paired detailed FSM
 * decide instead, which is how TRANSIENT ends in ON. callInitialize must run before loop, since
 * the other methods use the modules and detailed FSM it stores.
 */
package ch.bruker.cu5.logic.feature.fsm.mri;

import ch.bruker.cu5.config.Cu5Definitions.MriHeaterDetailedState;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5State;
import ch.bruker.cu5.config.Cu5PublicDefinitions.MriHeaterCommand;
import ch.bruker.cu5.config.Cu5PublicDefinitions.MriHeaterState;
import ch.bruker.cu5.logic.feature.Cu5Io;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.JacDefinitions.HmiBeepState;
import ch.bruker.jac.config.JacDefinitions.HmiLedColor;
import ch.bruker.jac.config.JacDefinitions.HmiLedState;
import ch.bruker.jac.logic.genericFSM.GenericTimeDiscreteFSM;
import ch.bruker.jac.main.JFramework;
import ch.bruker.util.BUtil;

import java.util.HashMap;
import java.util.TreeMap;

public class MriHeaterFsm extends GenericTimeDiscreteFSM <MriHeaterState > {
	
	// ============================= transision matrix =============================
	private static enum StateCode {IDLE, OFF, SELFTUNE, TRANS, ON, ERROR};
	
	/**
	 * Each row is indexed by MriHeaterFsmTarget ordinal (T_OFF, T_SELFTUNE, T_TRANS, T_ON,
	 * T_ERROR), so every array needs five entries in that order. IDLE means stay put, and
	 * reordering the target enum would change the meaning of every row.
	 */
	private static final HashMap<MriHeaterState, StateCode[]> stateMap = new HashMap<MriHeaterState, StateCode[]>();
	/**
	 * Fallback rows keyed by detailed FSM state, read only when the main row yields IDLE and the
	 * detailed FSM has no pending transition. A detailed state not listed here gives no move.
	 */
	private static final HashMap<MriHeaterDetailedState, StateCode[]> stateEndMap = new HashMap<MriHeaterDetailedState, StateCode[]>();
	static {
		// ===================== standard state changes ===================
		stateMap.put(MriHeaterState.OFF, new StateCode[]                 {StateCode.IDLE, StateCode.SELFTUNE, StateCode.IDLE, StateCode.TRANS, StateCode.IDLE});
		// From SELFTUNE a T_TRANS target restarts selftune rather than entering transient, while
		// T_ON goes through TRANSIENT.
		stateMap.put(MriHeaterState.SELFTUNE, new StateCode[]            {StateCode.OFF,  StateCode.IDLE,     StateCode.SELFTUNE, StateCode.TRANS, StateCode.ERROR});
		// T_TRANS maps to TRANS here, so a setpoint change restarts the transient phase. T_ON is
		// IDLE and defers to TRANSIENT__DONE.
		stateMap.put(MriHeaterState.TRANSIENT, new StateCode[]           {StateCode.OFF,  StateCode.SELFTUNE, StateCode.TRANS, StateCode.IDLE, StateCode.ERROR});
		// T_ON is IDLE, so a settled heater stays ON until another target arrives.
		stateMap.put(MriHeaterState.ON, new StateCode[]                  {StateCode.OFF,  StateCode.SELFTUNE, StateCode.TRANS, StateCode.IDLE, StateCode.ERROR});
		// ERROR is left only for target T_ON, which leads through TRANSIENT. Targets OFF,
		// SELFTUNE, TRANS and ERROR are ignored here.
		stateMap.put(MriHeaterState.ERROR, new StateCode[]         {StateCode.IDLE,  StateCode.IDLE, StateCode.IDLE, StateCode.TRANS, StateCode.IDLE});

		// Runs only with simulated devices and only prints. A state missing from stateMap falls
		// through to stateEndMap at run time.
		if(JFramework.HAS_SIMULATED_BFB_DEVICES_FROM_READER) {
			//debug detection of missing statemachine states
			for (MriHeaterState s : MriHeaterState.values()) {
				if(stateMap.get(s) == null) {
					BUtil.println("MainFsm stateMap: " + s + " missing");
				}
			}
			
		}		
		
		// ============================= detailed state end =============================
		stateEndMap.put(MriHeaterDetailedState.SELFTUNE__DONE, new StateCode[]   {StateCode.OFF, StateCode.IDLE, StateCode.TRANS, StateCode.TRANS, StateCode.ERROR});
		// Worked path: with target T_ON the heater enters TRANSIENT, and that row yields IDLE.
		// Once the detailed FSM reaches TRANSIENT__DONE, this row's T_ON entry moves the main
		// state to ON.
		stateEndMap.put(MriHeaterDetailedState.TRANSIENT__DONE, new StateCode[]  {StateCode.OFF, StateCode.SELFTUNE, StateCode.TRANS, StateCode.ON, StateCode.ERROR});
	}
	
	// ===================================== types ======================================
	
	public enum MriHeaterFsmTarget { 
		T_OFF,
		T_SELFTUNE,
		T_TRANS,
		T_ON,
		T_ERROR
	}
	
	public enum MriHeaterFsmEvent { 
		OFF,
		SELFTUNE,
		TRANS,
		ON,
		RESET_ERROR,
		MAIN_FSM_COOLDOWN,
		ERROR,
		MUTE_ALARM
	}
	
	/**
	 * setBuzzer maps these values to a beep: the ERROR values beep and the OK values stay silent.
	 */
	public enum MriHmiBuzzerState {
		SELFTUNE_OK,
		TRANSIENT_OK,
		ON_ERROR,
		ON_OK,
		OFF_ERROR,
		OFF_OK,
		ERROR_ERROR
	}
	
	// =========================================== global variables ============================================

	private float lastSetpoint = 0;
	
	/**
	 * Assigned in callInitialize; until then these references are null, so loop and restart depend
	 * on that call.
	 */
	public MriHeaterDetailedFsm detailedFsm;
	public Cu5Io cu5Io;
	public MriModules mriModules;
	public Cu5Modules cu5Modules;
	
	/**
	 * Starts as T_OFF, but restart replaces it with T_ON during initialization.
	 */
	private MriHeaterFsmTarget fsmTarget = MriHeaterFsmTarget.T_OFF;
	/**
	 * setStatus writes buzzerState each cycle, and setBuzzer compares it with lastBuzzerState so
	 * it acts only when the value changes.
	 */
	private MriHmiBuzzerState buzzerState = MriHmiBuzzerState.OFF_OK;
	private MriHmiBuzzerState lastBuzzerState = MriHmiBuzzerState.OFF_OK;
	
	/**
	 * Snapshots compared by setValidMriCommand, so the command menus are rebuilt only when the
	 * warm flag, buzzer parameter or state changes.
	 */
	boolean lastCuWarm = false;
	int lastBuzzer = HmiBeepState.STOP.value;
	MriHeaterState lastState = MriHeaterState.ON;
	
	// =========================================== variables END =============================================
	 
	public void setTarget(MriHeaterFsmTarget p_target) {
		// Only records the target; nothing moves until checkStateChange reads it.
		fsmTarget = p_target;
		BUtil.println("Mri heater fsm target set to " + fsmTarget + ", current state is " + getStateID());
	}
	
	public MriHeaterFsmTarget getTarget() {
		return fsmTarget;
	}
	
	/**
	 * Maps events to targets. Only TRANS checks for a transition at once, in reentrant mode, so a
	 * new setpoint restarts TRANSIENT even when already in it. The other targets wait for
	 * checkStateChange(false) at the end of loop.
	 */
	public void handleEvent(MriHeaterFsmEvent p_event) {
		BUtil.println("Mri heater fsm handle event "  + p_event);
				
		switch (p_event) {
		case OFF:
			setTarget(MriHeaterFsmTarget.T_OFF);
			break;
			
		case SELFTUNE:
			setTarget(MriHeaterFsmTarget.T_SELFTUNE);
			break;
			
		case TRANS:
			setTarget(MriHeaterFsmTarget.T_TRANS);
			checkStateChange(true);	
			break;
			
		case ON:
			setTarget(MriHeaterFsmTarget.T_ON);
			break;
			
		case RESET_ERROR:
			// Ignored outside ERROR; with target T_ON the ERROR row leads to TRANSIENT and then to
			// ON.
			if(getStateID() == MriHeaterState.ERROR) {
				setTarget(MriHeaterFsmTarget.T_ON);
			}
			break;
			
		case MAIN_FSM_COOLDOWN:
			// Only OFF or ERROR are pushed toward ON; a heater in any other state keeps its
			// target.
			if(getStateID() == MriHeaterState.OFF || getStateID() == MriHeaterState.ERROR) {
				setTarget(MriHeaterFsmTarget.T_ON);
			}
			break;	
		
		case ERROR:
			setTarget(MriHeaterFsmTarget.T_ERROR);
			
			break;
		case MUTE_ALARM :
			// Stops the beep without changing the target. The next setValidMriCommand sees the
			// parameter change and drops the Mute entry.
			mriModules.mriHmiBuzzerParameter.setValue(HmiBeepState.STOP.value);
			break;
		default:
			BUtil.println("MriHeaterFsm.handleEvent(): unknown case: " + p_event);
			break;
		
		}
	}
	

	/**
	 * @param reentrant allow transition to the same state
	 */
	private void checkStateChange(boolean reentrant) {
		// Computes the next state from stateMap, falling back to stateEndMap, and registers it.
		// With reentrant true a transition is registered even when the computed state equals the
		// current one.
		MriHeaterState currentState = getStateID();
		MriHeaterState nextState = currentState;
		// check normal transitions first
		StateCode[] stateCode = stateMap.get(currentState);

		// && binds tighter than ||. The fallback is therefore taken when the row is missing, or
		// when the row says IDLE and the detailed FSM has nothing pending.
		if (stateCode == null || stateCode[fsmTarget.ordinal()] == StateCode.IDLE && !detailedFsm.hasRegisteredTransition()) {
			// my desired state is IDLE -> try detailedFsm transitions
			stateCode = stateEndMap.get(detailedFsm.getStateID());
		}
		// Null here means neither table has a row, so the state is left as it is.
		if (stateCode != null) {
			switch (stateCode[fsmTarget.ordinal()]) {
			case IDLE:
				// no state change possible
				break;
			case OFF:
				nextState = MriHeaterState.OFF;
				break;

			case SELFTUNE:
				nextState = MriHeaterState.SELFTUNE;
				break;

			case TRANS:
				nextState = MriHeaterState.TRANSIENT;
				// Switching the target to T_ON makes the next checks consult TRANSIENT__DONE and
				// end in ON, instead of matching TRANS again.
				setTarget(MriHeaterFsmTarget.T_ON);
				break;

			case ON:
				nextState = MriHeaterState.ON;
				break;
				
			case ERROR:
				nextState = MriHeaterState.ERROR;
				break;

			default:
				BUtil.println("MriHeaterFsm.checkStateChange(): unknown case: " + stateCode[fsmTarget.ordinal()]);
				break;
			}
			if (reentrant || nextState != currentState) {
				registerTransitionTo(nextState);
			}
		}
	}

	// =====================================================================================
	
	public void callInitialize(MriHeaterDetailedFsm p_detailedFsm, Cu5Modules p_cu5Modules) {
		// These fields are set before callDefineStates and restart because both use mriModules or
		// detailedFsm.
		detailedFsm = p_detailedFsm;
		cu5Io = p_cu5Modules.cu5Io;
		mriModules = p_cu5Modules.mriModules;
		cu5Modules = p_cu5Modules;
			
		// callDefineStates is given OFF. restart then registers OFF on both FSMs and sets target
		// T_ON, so the first loop heads for TRANSIENT.
		this.callDefineStates(MriHeaterState.OFF);
		this.restart();
		// Forced so that both command menus are published once, even though no snapshot has
		// changed yet.
		setValidMriCommand(true);
	}

	@Override
	public void stateChanged(MriHeaterState state_before, MriHeaterState state_now) {
		super.stateChanged(state_before, state_now);
		// setStatus builds the status text from this parameter's value description, so it always
		// shows the newly published state.
		mriModules.mriHeaterState.setValue(state_now.value);
	}
	
	/*
	 * Execute one heater FSM cycle
	 */
	@Override
	public synchronized void loop() {
	
		// Sources are read in the order service, user, HMI, and a later non-empty one overwrites
		// mriCMD, so HMI wins when several arrive in one cycle. Each source is passed to
		// setToNoOperation after it is read.
		MriHeaterCommand mriCMD = MriHeaterCommand.getMriHeaterCommand(mriModules.mriHeaterServiceCommand.getValue());
		mriModules.mriHeaterServiceCommand.setToNoOperation(mriCMD.value);
		
		if(mriModules.mriHeaterCommand.getValue() != MriHeaterCommand.NO_COMMAND.value) {		
			mriCMD = MriHeaterCommand.getMriHeaterCommand(mriModules.mriHeaterCommand.getValue());	
			mriModules.mriHeaterCommand.setToNoOperation(mriCMD.value);
		}
		
		if(mriModules.mriHeaterHmiCommand.getValue() != MriHeaterCommand.NO_COMMAND.value) {	
			mriCMD = MriHeaterCommand.getMriHeaterCommand(mriModules.mriHeaterHmiCommand.getValue());
			mriModules.mriHeaterHmiCommand.setToNoOperation(mriCMD.value);
		}
		
		// A command takes this cycle. A setpoint change is then handled in a later cycle, because
		// lastSetpoint is updated only in that branch.
		if(mriCMD != MriHeaterCommand.NO_COMMAND) {					// execute command
			switch (mriCMD) {
			case NO_COMMAND:
				break;
			case OFF:
				handleEvent(MriHeaterFsmEvent.OFF);
				break;
			case SELFTUNE:
				handleEvent(MriHeaterFsmEvent.SELFTUNE);
				break;
			case ON:
				handleEvent(MriHeaterFsmEvent.ON);
				break;
			case RESET_ERROR:
				handleEvent(MriHeaterFsmEvent.RESET_ERROR);
				break;
			case MUTE_ALARM:
				handleEvent(MriHeaterFsmEvent.MUTE_ALARM);
				break;
				
			default:
				BUtil.println("MriHeaterFsm.loop(): unknown case: " + mriCMD);
				break;
			}
			BUtil.println("Mri heater command " + mriCMD + " received");
			mriCMD = MriHeaterCommand.NO_COMMAND;
		} else if(lastSetpoint != mriModules.mriTeCoSetPoint.getValue()){
			handleEvent(MriHeaterFsmEvent.TRANS);
			lastSetpoint = mriModules.mriTeCoSetPoint.getValue();
		}
		
		// Non-reentrant, so a transition is registered only when the table yields a different
		// state.
		checkStateChange(false);
		
		// cuWarm is true when the CU5 state equals POWERED_DOWN. It adds the CRP Warm note to the
		// status text and unlocks Disable in the menus.
		boolean cuWarm = cu5Modules.cu5State.getValue()  == Cu5State.POWERED_DOWN.value;
		setStatus(cuWarm);
		setValidMriCommand(false, cuWarm);
	}

	/**
	 * Registers five states. SELFTUNE, TRANSIENT and ON are wrapped so that they raise ERROR when
	 * checkMriSenors returns false after their own loop; OFF and ERROR get no such check. OFF is
	 * entered directly here.
	 */
	@Override
	public void defineStates() {
		StateMriHeaterOff stateOff = new StateMriHeaterOff(this);
		addState(stateOff);	
		stateOff.enter(MriHeaterState.OFF);
		
		StateMriHeaterSelftune stateSelftune = new StateMriHeaterSelftune(this) {
			@Override
			public void loop() {
				super.loop();
				if(cu5Modules.cu5Safety.checkMriSenors() == false) {
					// The ERROR event sets target T_ERROR, which the rows of these three states
					// map to ERROR on the next check.
					MriHeaterFsm.this.handleEvent(MriHeaterFsmEvent.ERROR);
				}
			}
		};
	
		addState(stateSelftune);	
		
		StateMriHeaterTransient stateTransient = new StateMriHeaterTransient(this) {
			@Override
			public void loop() {
				super.loop();
				if(cu5Modules.cu5Safety.checkMriSenors() == false) {
					MriHeaterFsm.this.handleEvent(MriHeaterFsmEvent.ERROR);
				}
			}	
		};
	
		addState(stateTransient);	
		
		StateMriHeaterOn stateOn = new StateMriHeaterOn(this) {
			@Override
			public void loop() {
				super.loop();
				if(cu5Modules.cu5Safety.checkMriSenors() == false) {
					MriHeaterFsm.this.handleEvent(MriHeaterFsmEvent.ERROR);
				}
			}
		};
		addState(stateOn);
		
		StateMriHeaterError stateError = new StateMriHeaterError(this);
		addState(stateError);

	}

	//================================== private methods =======================================
		
	private void setStatus(boolean cuWarm) {
		MriHeaterState currentState = getStateID();
		StringBuffer mriStatusText = new StringBuffer( ((EnumParameter)mriModules.mriHeaterState.getParameter()).getValueDescription());
		
		if(currentState == MriHeaterState.ERROR) {
			
			if(detailedFsm.getStateID() == MriHeaterDetailedState.ERROR__WAIT) {
				mriStatusText.append(" - Warmup in ");
				// error warmup wait time is 1800 s
				long remainingTime = (long) (1800.0 - (detailedFsm.elapsedTimeSec()));
				if(remainingTime > 60) {
					mriStatusText.append(remainingTime / 60);
					mriStatusText.append("min");
				} else {
					mriStatusText.append(remainingTime);
					mriStatusText.append("s");
				}
			} else {
				mriStatusText.append(" - Warmup");
			}
		} else if(currentState == MriHeaterState.ON) {
			if(cuWarm) {
				mriStatusText.append("  (CRP Warm)");
			}
		} else if(currentState == MriHeaterState.OFF) {
			if(cuWarm) {
				mriStatusText.append("  (CRP Warm)");
			}
		}
		mriModules.mriStatusText.setValue(mriStatusText.toString());
		
		// The band is the setpoint ±3 with strict comparisons. For a setpoint of 37 the band is 34
		// to 40: 40.5 is too hot, while exactly 40 is still in band.
		float upperLimit = mriModules.mriTeCoSetPoint.getValue() + 3f;
		float lowerLimit = mriModules.mriTeCoSetPoint.getValue() - 3f;

		switch (currentState) {
		case OFF:
			mriModules.ledHeaterColor.setValue(HmiLedColor.RED.value);
			// Too hot engages the kill switch. Too cold raises the alarm and buzzer but leaves the
			// switch released.
			if(cu5Io.mriTemperature.getValue() > upperLimit) {
				mriModules.mriTeCo.setSafetyKillSwitch(true);
				buzzerState = MriHmiBuzzerState.OFF_ERROR;
				mriModules.setLeds(HmiLedState.ON, HmiLedState.OFF, HmiLedState.ON, HmiLedState.OFF);
				setBuzzerAndAlarm(true);
			} else if (cu5Io.mriTemperature.getValue() < lowerLimit) {
				mriModules.mriTeCo.setSafetyKillSwitch(false);
				buzzerState = MriHmiBuzzerState.OFF_ERROR;
				mriModules.setLeds(HmiLedState.ON, HmiLedState.ON, HmiLedState.OFF, HmiLedState.OFF);
				setBuzzerAndAlarm(true);
			} else {
				mriModules.mriTeCo.setSafetyKillSwitch(false);
				buzzerState = MriHmiBuzzerState.OFF_OK;
				mriModules.setLeds(HmiLedState.ON, HmiLedState.OFF, HmiLedState.OFF, HmiLedState.OFF);
				setBuzzerAndAlarm(false);
			}			
			break;

		case ON:
			mriModules.ledHeaterColor.setValue(HmiLedColor.GREEN.value);
			if(cu5Io.mriTemperature.getValue() > upperLimit) {
				mriModules.mriTeCo.setSafetyKillSwitch(true);
				buzzerState = MriHmiBuzzerState.ON_ERROR;
				mriModules.setLeds(HmiLedState.ON, HmiLedState.OFF, HmiLedState.FLASH, HmiLedState.OFF);
				setBuzzerAndAlarm(true);
			} else if (cu5Io.mriTemperature.getValue() < lowerLimit) {
				mriModules.mriTeCo.setSafetyKillSwitch(false);
				buzzerState = MriHmiBuzzerState.ON_ERROR;
				mriModules.setLeds(HmiLedState.ON, HmiLedState.FLASH, HmiLedState.OFF, HmiLedState.OFF);
				setBuzzerAndAlarm(true);
			} else {
				mriModules.mriTeCo.setSafetyKillSwitch(false);
				buzzerState = MriHmiBuzzerState.ON_OK;
				mriModules.setLeds(HmiLedState.ON, HmiLedState.OFF, HmiLedState.OFF, HmiLedState.OFF);
				setBuzzerAndAlarm(false);
			}	
			break;

			
		case SELFTUNE:
			mriModules.mriTeCo.setSafetyKillSwitch(false);
			buzzerState = MriHmiBuzzerState.SELFTUNE_OK;
			mriModules.ledHeaterColor.setValue(HmiLedColor.GREEN.value);
			mriModules.setLeds(HmiLedState.FLASH, HmiLedState.FLASH, HmiLedState.FLASH, HmiLedState.OFF);
			setBuzzerAndAlarm(false);
			break;
			
		// TRANSIENT shows the band position on the LEDs but never alarms or engages the kill
		// switch.
		case TRANSIENT:
			mriModules.mriTeCo.setSafetyKillSwitch(false);
			buzzerState = MriHmiBuzzerState.TRANSIENT_OK;
			mriModules.ledHeaterColor.setValue(HmiLedColor.GREEN.value);
			
			if(cu5Io.mriTemperature.getValue() > upperLimit) {
				mriModules.setLeds(HmiLedState.FLASH, HmiLedState.OFF,  HmiLedState.FLASH, HmiLedState.OFF);
			} else if (cu5Io.mriTemperature.getValue() < lowerLimit) {
				mriModules.setLeds(HmiLedState.FLASH, HmiLedState.FLASH, HmiLedState.OFF, HmiLedState.OFF);
			} else {
				mriModules.setLeds(HmiLedState.FLASH, HmiLedState.OFF, HmiLedState.OFF, HmiLedState.OFF);
			}
			setBuzzerAndAlarm(false);
			break;
			
		case ERROR:
			// ERROR engages the kill switch and alarm whatever the temperature.
			mriModules.mriTeCo.setSafetyKillSwitch(true);
			buzzerState = MriHmiBuzzerState.ERROR_ERROR;
			mriModules.ledHeaterColor.setValue(HmiLedColor.RED.value);
			mriModules.setLeds(HmiLedState.FLASH, HmiLedState.OFF, HmiLedState.OFF, HmiLedState.FLASH);
			setBuzzerAndAlarm(true);
			break;
			
		default:
			// An unlisted state engages the kill switch and leaves buzzerState, LEDs and alarm as
			// they were.
			mriModules.mriTeCo.setSafetyKillSwitch(true);
			BUtil.println("MriHeaterFsm.setStatus(): unknown case: " + currentState);
			break;
		}
	}
	
	/**
	 * The alarm follows the argument directly. setBuzzer replaces it with a value derived from
	 * buzzerState.
	 */
	private void setBuzzerAndAlarm(boolean on) {
		setAlarm(on);
		setBuzzer(on);
	}
	//true->alarm raised
	private void setAlarm(boolean on) {
		// The output is written inverted: a raised alarm writes false and a cleared alarm writes
		// true.
		cu5Io.sw12MriAlarm.setValue(!on);
		

	}
	private void setBuzzer(boolean on) {
		// Example: ON_OK to ON_ERROR starts the beep once. A mute then holds while ON_ERROR
		// persists, since no change is seen until the state differs.
		if(buzzerState != lastBuzzerState) {
			lastBuzzerState = buzzerState;

			switch (buzzerState) {
			case SELFTUNE_OK:
				on = false;
				break;
			case TRANSIENT_OK:
				on = false;
				break;
			case ON_ERROR:
				on = true;
				break;
			case ON_OK:
				on = false;
				break;
			case OFF_ERROR:
				on = true;
				break;
			case OFF_OK:
				on = false;
				break;
			case ERROR_ERROR:
				on = true;
				break;
			default:
				BUtil.println("MriHeaterFsm.setBuzzer(): unknown case: " + buzzerState);
				break;
			}
			
			if(on && mriModules.enableBuzzer.getValue()) {
				mriModules.mriHmiBuzzerParameter.setValue(HmiBeepState.START.value);
			} else {
				mriModules.mriHmiBuzzerParameter.setValue(HmiBeepState.STOP.value);
			}
		}
		// With the buzzer disabled, the beep is stopped every cycle, even during an error.
		if(!mriModules.enableBuzzer.getValue()) {
			mriModules.mriHmiBuzzerParameter.setValue(HmiBeepState.STOP.value);
		}
	}
	

	private void setValidMriCommand(boolean forceUpdate) {
		
		// Derives cuWarm the same way loop does, for the call from callInitialize.
		boolean cuWarm = cu5Modules.cu5State.getValue()  == Cu5State.POWERED_DOWN.value;
		setValidMriCommand(forceUpdate, cuWarm);
	}
	
	private void setValidMriCommand(boolean forceUpdate, boolean cuWarm) {
		// A change in the warm flag or the buzzer parameter forces a rebuild, so Disable and Mute
		// appear or vanish in the same cycle.
		if(lastCuWarm != cuWarm) {
			lastCuWarm = cuWarm;
			forceUpdate = true;
		}
		if(mriModules.mriHmiBuzzerParameter.getValue() != lastBuzzer) {
			lastBuzzer = mriModules.mriHmiBuzzerParameter.getValue();
			forceUpdate = true;
		}
		
		MriHeaterState currentState = getStateID();
		
		if(forceUpdate || lastState != currentState) {
			lastState = getStateID();
		
			// Keyed by command value, so entries come out sorted by value. In every case usertm
			// holds at least the entries of hmitm.
			TreeMap<Integer, String> hmitm = new TreeMap<Integer, String>();
			TreeMap<Integer, String> usertm = new TreeMap<Integer, String>();
			
			// Mute is offered only while the beep parameter is START.
			if(lastBuzzer == HmiBeepState.START.value) {
				hmitm.put(MriHeaterCommand.MUTE_ALARM.value, "Mute Alarm");
				usertm.put(MriHeaterCommand.MUTE_ALARM.value, "Mute Alarm");
			}	
			switch (currentState) {
			case OFF:
				hmitm.put(MriHeaterCommand.ON.value, "Enable Heater");
				usertm.put(MriHeaterCommand.ON.value, "Enable");
				usertm.put(MriHeaterCommand.SELFTUNE.value, "Selftune");
				break;
			case ON:
				// Disable is offered only while the CU is powered down; otherwise only the switch
				// between selftune and regulation is offered.
				if(lastCuWarm) {
					hmitm.put(MriHeaterCommand.OFF.value, "Disable Heater");
					usertm.put(MriHeaterCommand.OFF.value, "Disable");
				}
				usertm.put(MriHeaterCommand.SELFTUNE.value, "Selftune");
				break;
			case SELFTUNE:
				if(lastCuWarm) {
					hmitm.put(MriHeaterCommand.OFF.value, "Disable Heater");
					usertm.put(MriHeaterCommand.OFF.value, "Disable");
				}
				usertm.put(MriHeaterCommand.ON.value, "Regulate");
				break;
			case TRANSIENT:		
				if(lastCuWarm) {
					hmitm.put(MriHeaterCommand.OFF.value, "Disable Heater");
					usertm.put(MriHeaterCommand.OFF.value, "Disable");
				}
				usertm.put(MriHeaterCommand.SELFTUNE.value, "Selftune");
				break;
				
			case ERROR:
				hmitm.put(MriHeaterCommand.RESET_ERROR.value, "Reset");
				usertm.put(MriHeaterCommand.RESET_ERROR.value, "Reset");
				
				break;
				
			default:
				BUtil.println("MriHeaterFsm.setValidMriCommand(): unknown case: " + currentState);
				break;
			}
		
			mriModules.mriHeaterHmiCommand.setEntries(MriHeaterCommand.NO_COMMAND.value, hmitm);
			mriModules.mriHeaterCommand.setEntries(MriHeaterCommand.NO_COMMAND.value, usertm);
		}
	}
	
	/**
	 * Registers OFF on both FSMs and snapshots the setpoint, so the next loop sees no setpoint
	 * change. It then targets T_ON, giving the path OFF, TRANSIENT, ON.
	 */
	public void restart() {
		
		this.registerTransitionTo(MriHeaterState.OFF);
		detailedFsm.registerTransitionTo(MriHeaterDetailedState.OFF__OFF);
		lastSetpoint = mriModules.mriTeCoSetPoint.getValue();
		setTarget(MriHeaterFsmTarget.T_ON);
	}
	// =====================================================================================
	
	
}

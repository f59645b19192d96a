/*
 * Drives the turbo pump command sequence as a three-phase state machine and turns pump error codes
 * into readable messages. Each loop call does one step: first it queues every configuration write
 * at once, then it sends one identification read per call, then it sends two status reads per
 * call, cycling through a fixed schedule without end. The three EnumSet iterators hold the
 * position in each phase. restart rewinds them and clears the pending command queue, so the
 * sequence begins again with the writes. A static map translates codes, and displayTurboPumpErrors
 * compares the current code with the previous history entry so that an error or info is raised
 * only on a change.
 */
package ch.bruker.cu5.logic.feature.comm;

import ch.bruker.cu5.hal.Cu5IoTurbopumpCommandParameter;
import ch.bruker.cu5.hal.Cu5IoTurbopumpCommandParameter.TpReadParameter;
import ch.bruker.cu5.hal.Cu5IoTurbopumpCommandParameter.TpWriteParameter;
import ch.bruker.cu5.logic.feature.Cu5Err;
import ch.bruker.cu5.logic.feature.Cu5Io;
import ch.bruker.cu5.logic.feature.Cu5Modules;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

/**
 * loop dereferences cu5Io.turboPumpCommand without a null check, so it must be set before the
 * first loop call; only restart tolerates it being null.
 */
public class TurboPumpComm {
	private Cu5Io cu5Io;
	private Cu5Modules cu5Modules;	

	// EnumSets of commands, iterated in declaration order (fixed time order only)
	EnumSet<InitialWriteState> InitialWriteStateSet;
	EnumSet<InitialReadState> initialReadStateSet;
	EnumSet<CyclicReadState> cyclicReadStateSet;

	/**
	 * EnumSet iterators visit constants in ordinal order, so the declaration order of each enum is
	 * the order the commands are sent.
	 */
	Iterator <InitialWriteState> initialWriteStateIterator;
	Iterator <InitialReadState> initialReadStateIterator;
	Iterator <CyclicReadState> cyclicReadStateIterator;


	// separate list elements for each parameter to distribute over time
	enum InitialWriteState {
		/**
		 * Each constant pairs a write parameter with the value passed unchanged to
		 * commandWriteTpParameter; all ten are queued within a single loop call.
		 */
		SetRUTimeCtrl (Cu5IoTurbopumpCommandParameter.TpWriteParameter.RU_TIME_CTRL, 			0),
		SetCfgSpdSwPt (Cu5IoTurbopumpCommandParameter.TpWriteParameter.CFG_SPD_SW_PT, 			1),
		SetCfgDo2 	  (Cu5IoTurbopumpCommandParameter.TpWriteParameter.CFG_DO2, 			 	1),
		SetCfgDo1 	  (Cu5IoTurbopumpCommandParameter.TpWriteParameter.CFG_DO1, 			 	0),
		SetOpModeBkP  (Cu5IoTurbopumpCommandParameter.TpWriteParameter.OP_MODE_BKP, 			1),
		SetCfgAccA1   (Cu5IoTurbopumpCommandParameter.TpWriteParameter.CFG_ACC_A1, 			3),
		SetBkpPoff    (Cu5IoTurbopumpCommandParameter.TpWriteParameter.BKP_POFF, 			24),
		SetBkpPon     (Cu5IoTurbopumpCommandParameter.TpWriteParameter.BKP_PON, 			30),
		SetStandbySpeed (Cu5IoTurbopumpCommandParameter.TpWriteParameter.STANDBY_SPEED,		5000),
		SetPowerUsagePercent (Cu5IoTurbopumpCommandParameter.TpWriteParameter.POWER_PERCENT,70);
		
		


		public final TpWriteParameter tpWriteParameter;
		public final int value;
		InitialWriteState (TpWriteParameter tpWriteParameter, int value) {
			this.tpWriteParameter = tpWriteParameter;
			this.value = value;
		}
	}

	// separate list elements for each parameter to distribute over time
	enum InitialReadState {
		ReadElecName (Cu5IoTurbopumpCommandParameter.TpReadParameter.ELEC_NAME),
		ReadFwVersion (Cu5IoTurbopumpCommandParameter.TpReadParameter.FW_VERSION),
		ReadHwVersion (Cu5IoTurbopumpCommandParameter.TpReadParameter.HW_VERSION),
		/**
		 * These two parameters are also in CyclicReadState, so they are read once here and again
		 * in every cyclic pass.
		 */
		ReadOpHrsPump (Cu5IoTurbopumpCommandParameter.TpReadParameter.OP_HRS_PUMP),		//== separate CyclicReadState		
		ReadPumpCycles (Cu5IoTurbopumpCommandParameter.TpReadParameter.PUMP_CYCLES);	//== separate CyclicReadState


		public final TpReadParameter tpReadParameter;
		InitialReadState (TpReadParameter tpReadParameter) {
			this.tpReadParameter = tpReadParameter;
		}
	}

	// separate list elements for each parameter to distribute over time
	enum CyclicReadState {
		/**
		 * The 36 constants are sent in consecutive pairs, one pair per loop call, so a full pass
		 * takes 18 calls. Because the count is even and every pass starts on an even position,
		 * each pair ends with a DRV_POWER read: power is read in every call, and ERROR_CODE is
		 * read every sixth call (pairs 1, 7 and 13). Enum constants need distinct names, hence the
		 * numbered suffixes; adding or removing a single constant would make the count odd and
		 * shift DRV_POWER into the first slot on alternate passes.
		 */
		ReadErrorCode1 (Cu5IoTurbopumpCommandParameter.TpReadParameter.ERROR_CODE), 

		ReadDrvPower1 (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_POWER),
		ReadActualSpd1 (Cu5IoTurbopumpCommandParameter.TpReadParameter.ACTUAL_SPEED), 

		ReadDrvPower2 (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_POWER), 
		ReadDrvCurrent1 (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_CURRENT), 

		ReadDrvPower3 (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_POWER), 
		ReadDrvVoltage (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_VOLTAGE), 

		ReadDrvPower4 (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_POWER), 
		ReadTempElec (Cu5IoTurbopumpCommandParameter.TpReadParameter.TEMP_ELEC), 

		ReadDrvPower5 (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_POWER), 
		ReadDrvPower5dummy (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_POWER), 
		
		ReadDrvPower6 (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_POWER), 

		ReadErrorCode2 (Cu5IoTurbopumpCommandParameter.TpReadParameter.ERROR_CODE), 

		ReadDrvPower7 (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_POWER), 
		ReadActualSpd2 (Cu5IoTurbopumpCommandParameter.TpReadParameter.ACTUAL_SPEED), 

		ReadDrvPower8 (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_POWER), 
		ReadDrvCurrent2 (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_CURRENT), 

		ReadDrvPower9 (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_POWER), 
		ReadTempBearing (Cu5IoTurbopumpCommandParameter.TpReadParameter.TEMP_BEARNG), 

		ReadDrvPower10 (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_POWER), 
		ReadTempMotor (Cu5IoTurbopumpCommandParameter.TpReadParameter.TEMP_MOTOR), 

		ReadDrvPower11 (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_POWER), 
		ReadTempPmpBot (Cu5IoTurbopumpCommandParameter.TpReadParameter.TEMP_PMP_BOT), 

		ReadDrvPower12 (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_POWER), 

		ReadErrorCode3 (Cu5IoTurbopumpCommandParameter.TpReadParameter.ERROR_CODE), 

		ReadDrvPower13 (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_POWER), 
		ReadActualSpd3 (Cu5IoTurbopumpCommandParameter.TpReadParameter.ACTUAL_SPEED), 

		ReadDrvPower14 (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_POWER), 
		ReadDrvCurrent3 (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_CURRENT), 

		ReadDrvPower15 (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_POWER), 
		ReadPumpCycles (Cu5IoTurbopumpCommandParameter.TpReadParameter.PUMP_CYCLES), 

		ReadDrvPower16 (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_POWER), 
		ReadOpHrsPump (Cu5IoTurbopumpCommandParameter.TpReadParameter.OP_HRS_PUMP), 

		ReadDrvPower17 (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_POWER), 
		ReadDrvPower17dummy (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_POWER),
		
		ReadDrvPower18 (Cu5IoTurbopumpCommandParameter.TpReadParameter.DRV_POWER);
		

		public final TpReadParameter tpReadParameter;
		CyclicReadState (TpReadParameter tpReadParameter) {
			this.tpReadParameter = tpReadParameter;
		}
	}

	/**
	 * Hold the element most recently sent in each phase; they are assigned only inside loop.
	 */
	CyclicReadState cyclicReadState;
	InitialReadState initialReadState;
	InitialWriteState initialWriteState;

	enum TurboPumpCommState {
		InitialWrite, // sending all initialization write commands
		InitialRead, // sending initialization read commands, one per loop
		CyclicRead // sending cyclic commands
	}
	/**
	 * Selects which phase the next loop call runs; it is set to InitialWrite by restart and only
	 * moves forward to CyclicRead.
	 */
	TurboPumpCommState turboPumpCommState; // holds current Turbo pump comm state

	public TurboPumpComm(Cu5Io cu5Io, Cu5Modules cu5Modules){
		this.cu5Io = cu5Io;
		this.cu5Modules = cu5Modules;
		
		// The sets are never modified after this point, so every iterator created from them yields
		// the full list of constants again.
		InitialWriteStateSet = EnumSet.allOf(InitialWriteState.class);
		initialReadStateSet = EnumSet.allOf(InitialReadState.class);
		cyclicReadStateSet = EnumSet.allOf(CyclicReadState.class);
		
		// Puts the fresh object into the same starting state as a later restart call.
		restart();
	}

	public void restart() { 
		turboPumpCommState = TurboPumpCommState.InitialWrite;

		// initialise iterators
		initialWriteStateIterator = InitialWriteStateSet.iterator();
		initialReadStateIterator = initialReadStateSet.iterator();
		cyclicReadStateIterator = cyclicReadStateSet.iterator();
		
		// The command object may be null, for instance while the constructor runs; in that case
		// only the state and the iterators are reset.
		if (cu5Io.turboPumpCommand != null)
			cu5Io.turboPumpCommand.clearCommandQueue();
	}

	/**
	 * Each call performs a single step, so the caller's call rate sets the pace of all pump
	 * traffic.
	 */
	public void loop () {
			// execute sequence of Turbo pump communications, put into lists to prioritize or
			// re-order; two cyclic reads are sent per loop

			switch (turboPumpCommState) {
			case InitialWrite:
				// send all write commands
				while (initialWriteStateIterator.hasNext()) {
					// The loop exhausts the iterator, so the writes are sent only once per
					// restart; only restart can rewind it.
					initialWriteState = initialWriteStateIterator.next();
					cu5Io.turboPumpCommand.commandWriteTpParameter(initialWriteState.tpWriteParameter, initialWriteState.value);
				}
				// go to InitialRead commands after all InitialWriteState commands done
				turboPumpCommState = TurboPumpCommState.InitialRead;
				break;
				
			// With five constants this phase lasts five calls. The switch to CyclicRead happens in
			// the same call that sends the last read, so next() is never called on an exhausted
			// iterator here.
			case InitialRead:
				// single read commands
				initialReadState = initialReadStateIterator.next();
				cu5Io.turboPumpCommand.commandReadTpParameter(initialReadState.tpReadParameter);
				// Only handle one of these per loop
				// go to Cyclic read commands after all initial reads done
				if(!initialReadStateIterator.hasNext())
					turboPumpCommState = TurboPumpCommState.CyclicRead;
				break;

			case CyclicRead:
				// Despite the variable name, the count is two reads per loop call.
				for (int readParametersPerSecond = 0; readParametersPerSecond < 2; readParametersPerSecond++) {
					// loop over all the cyclic reads
					cyclicReadState = cyclicReadStateIterator.next();
					cu5Io.turboPumpCommand.commandReadTpParameter(cyclicReadState.tpReadParameter);
					// Rewinding right after the last element keeps next() from throwing. With 36
					// constants, the rewind always follows the second read of a call, so the
					// pairing stays aligned.
					if (!cyclicReadStateIterator.hasNext())
						cyclicReadStateIterator = cyclicReadStateSet.iterator();
				}
				break;
			}
	}
	
	
	
	/**
	 * Static and shared by all instances; it is filled once by the static initializer below. The
	 * keys are "Err" or "Wrn" followed by three digits.
	 */
	public static HashMap <String, String> errorCodeMap = new HashMap <String, String> (); 

	static {
		errorCodeMap.put("Err001", "Excess rotation speed");
		errorCodeMap.put("Err002", "Overvoltage");
		errorCodeMap.put("Err006", "Run-up time error");
		errorCodeMap.put("Err007", "Insufficient operating materials");
		errorCodeMap.put("Err008", "Connection electronic drive unit - pump faulty");
		errorCodeMap.put("Err010", "Internal device fault");
		errorCodeMap.put("Err021", "Electronic drive unit does not recognize pump");
		errorCodeMap.put("Err043", "Internal configuration fault");
		errorCodeMap.put("Err044", "Electronics overheated");
		errorCodeMap.put("Err045", "Motor overheated");
		errorCodeMap.put("Err046", "Internal initialization falut");
		errorCodeMap.put("Err091", "Internal device fault");
		errorCodeMap.put("Err092", "Unknown terminal panel");
		errorCodeMap.put("Err093", "Temperature measurement motor faulty");
		errorCodeMap.put("Err094", "Temperature measurement electronic faulty ");
		errorCodeMap.put("Err098", "Internal communication fault");
		errorCodeMap.put("Err107", "Collective fault power stage");
		errorCodeMap.put("Err108", "Rotation speed measurement faulty");
		errorCodeMap.put("Err109", "Firmware not released");
		errorCodeMap.put("Err110", "Operating material analysis contains errors");
		errorCodeMap.put("Err111", "Operating materials pump communication error");
		errorCodeMap.put("Err112", "Operating materials pump collective fault");
		errorCodeMap.put("Err114", "Temperature measurement power stage faulty");
		errorCodeMap.put("Err115", "Temperature measurement pump bottom faulty");
		errorCodeMap.put("Err116", "Temperature measurement bearing faulty");
		errorCodeMap.put("Err117", "Excess temperature on pump base");
		errorCodeMap.put("Err118", "Excess temperature on output stage");
		errorCodeMap.put("Err119", "Excess temperature on bearings");
		errorCodeMap.put("Err143", "Operating materials pump overtemperature");
		errorCodeMap.put("Err777", "Nominal speed not confirmed");
		errorCodeMap.put("Wrn001", "TMS warm-up time elapsed");
		errorCodeMap.put("Wrn003", "TMS heating circuit temperature sensor");
		errorCodeMap.put("Wrn007", "Low voltage / mains power failure");
		errorCodeMap.put("Wrn018", "Remote priority conflict");
		errorCodeMap.put("Wrn021", "Sealing gas signal invalid");
		errorCodeMap.put("Wrn034", "Low sealing gas flow");
		errorCodeMap.put("Wrn045", "High temperature motor");
		errorCodeMap.put("Wrn076", "High temperature electronic");
		errorCodeMap.put("Wrn097", "Pump information invalid");
		errorCodeMap.put("Wrn098", "Pump information incomplete");
		errorCodeMap.put("Wrn100", "Speed increased to minimum value");
		errorCodeMap.put("Wrn115", "Temperature analysis pump bottom faulty");
		errorCodeMap.put("Wrn116", "Temperature analysis bearings faulty");
		errorCodeMap.put("Wrn117", "High temperature pump base");
		errorCodeMap.put("Wrn118", "High temperature output stage");
		errorCodeMap.put("Wrn119", "High temperature bearing");
		errorCodeMap.put("Wrn143", "High temperature operating materials pump");
		errorCodeMap.put("Wrn168", "High deceleration");	
	}

	/**
	 * "000000" and the empty string both mean no active error. A code that is missing from the map
	 * yields generic text rather than null, but a null argument would throw at equals.
	 */
	public static String getErrorDescription(String errorCode) {
		if (errorCode.equals("000000") || errorCode.equals(""))
			return "Turbo Pump Error Cleared";
		else if (errorCodeMap.containsKey(errorCode)) {
			return errorCodeMap.get(errorCode);
		}
		return "Unknown Turbo Pump Error";
	}

	public void displayTurboPumpErrors() {
		// The current code; getValue(-1) below reads the previous history entry and is called only
		// when the history is non-empty.
		String errorCode = cu5Io.turbopumpErrorCode.getValue(); 
		String lastErrorCode = "";
		if(cu5Io.turbopumpErrorCode.getHistorySize() >0) { //enough values in history set get
			lastErrorCode = cu5Io.turbopumpErrorCode.getValue(-1); 
		}

		// Mapping empty values to "000000" means an empty value and "000000" are treated as equal,
		// so no spurious change is reported. For example, with current "Err045" and no history,
		// the previous code becomes "000000" and differs from the current one, so an error is
		// raised with "Err045\nMotor overheated" and "Err045 Motor overheated.".
		if (errorCode.equals(""))	errorCode="000000";
		if (lastErrorCode.equals(""))	lastErrorCode="000000";
		if (!errorCode.equals(lastErrorCode)) {
			// A change to the cleared state raises an info rather than an error. If the code is
			// unchanged, including cleared to cleared, nothing is raised.
			if (errorCode.equals("000000")) {
				Cu5Err.TurboPump_Info.raiseInfo("000000 " + getErrorDescription("000000"));
			}
			else {
				Cu5Err.TurboPump_Error.raise(errorCode + "\n" + getErrorDescription(errorCode), errorCode + " " + getErrorDescription(errorCode) + '.');
			}
		}
	}

}

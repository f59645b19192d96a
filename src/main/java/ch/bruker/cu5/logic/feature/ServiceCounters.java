/*
 * Tracks service-related usage of the unit. It registers duty-cycle and duty-hour counters for the
 * turbopump, roughing pump, the unit itself, the compressor and the coldhead, plus a next-service
 * countdown in days and a reset command, all as parameters in the shared Configuration. The
 * constructor creates and registers the parameters, and initialize binds each counter to its
 * on/off source. loop then refreshes the coldhead-running flag, handles a pending service-timer
 * reset and advances every counter. autonomousLoop separately refreshes the day countdown,
 * publishes from the real-time GMT validity whether a reset is possible, and seeds the countdown
 * once GMT is valid.
 */
package ch.bruker.cu5.logic.feature;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5GuiGroupDefinitions;
import ch.bruker.cu5.config.NextServiceDays;
import ch.bruker.cu5.config.NextServiceGmt;
import ch.bruker.cu5.logic.feature.dutyconter.DutyCycleCounter;
import ch.bruker.cu5.logic.feature.dutyconter.DutyHoursCounter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleBooleanParameter;
import ch.bruker.jac.config.SimpleEnumParameter;
import ch.bruker.jac.config.SimpleTimeDiscreteControlParameter;
import ch.bruker.jac.logic.parameterHistory.BooleanHistory;
import ch.bruker.jac.logic.parameterHistory.Int32History;
import ch.bruker.util.BUtil;

import java.util.TreeMap;

public class ServiceCounters {
  /**
   * A reset sets the countdown to this many days, and first seeding subtracts the elapsed unit
   * days from it.
   */
  public static final int DEFAULT_SERVICE_INTERVAL_DAYS = 365;

  private Cu5Modules cu5Modules;
  private Cu5Io cu5Io;

  /**
   * Countdown built on the NextServiceGmt parameter created in the constructor; autonomousLoop
   * refreshes it and loop sets it on reset.
   */
  private NextServiceDays nextServiceDays;
  
	public Int32History resetNextServiceTimeState;
  public SimpleTimeDiscreteControlParameter resetNextServiceTimeCommand;
  
  public DutyCycleCounter tpDutyCycles;
  public DutyHoursCounter tpDutyHours;
  public DutyCycleCounter rpDutyCycles;
  public DutyHoursCounter rpDutyHours;
  public DutyCycleCounter cu5DutyCycles;
  public DutyHoursCounter cu5DutyHours;
  public DutyHoursCounter comprDutyHours;
  public DutyHoursCounter coldheadDutyHours;
  
  /**
   * Volatile read-only flag copied from the compressor getter in each loop; it serves as the
   * on/off source for coldheadDutyHours.
   */
  private BooleanHistory coldHeadRunning;

  public ServiceCounters(Configuration config, Cu5Modules cu5Modules) {
    this.cu5Modules = cu5Modules;
    this.cu5Io = cu5Modules.cu5Io;
    
    NextServiceGmt nextServiceGmt = new NextServiceGmt();
    config.addParameter("CU5_NEXT_SERVICE_GMT", nextServiceGmt, "Next service", "");

    nextServiceDays = new NextServiceDays(nextServiceGmt);
    
    nextServiceDays.setDefaultSelectedOnGui(false);
    nextServiceDays.setDisplayedRange(0, 1000);
    nextServiceDays.setLogHeaderInfo(Cu5GuiGroupDefinitions.DutyCounters.CU5_NEXT_SERVICE_DAYS);
    nextServiceDays.setLogType(Parameter.ParameterLogType.PERIODICALLY_LOGGED);
    config.addParameter("CU5_NEXT_SERVICE_DAYS", nextServiceDays, "Next service in", "days");
    
    // Display labels for the reset state. The range default is NO_GMT, so the GUI shows "Not
    // Connected" until autonomousLoop reports a valid GMT.
    TreeMap<Integer, String> rsttm = new TreeMap<Integer, String>();
		rsttm.put(Cu5Definitions.Cu5ResetServiceTimerState.NO_GMT.value, "Not Connected");
		rsttm.put(Cu5Definitions.Cu5ResetServiceTimerState.READY.value, "Press to Reset");
		this.resetNextServiceTimeState = new Int32History(new SimpleEnumParameter("CU5_RESET_NEXT_SERVICE_TIME_STATE", 
				Cu5GuiGroupDefinitions.DutyCounters.CU5_RESET_NEXT_SERVICE_TIME_STATE, 
				Parameter.IsDefaultSelected.NO, "Reset Service Interval",
				new EnumParameter.EnumParameterRange(Cu5Definitions.Cu5ResetServiceTimerState.NO_GMT.value, rsttm), 
				Parameter.ParameterStorageClass.VOLATILE, 
				Parameter.ParameterAccessLevel.PAR_PROTECTED,
				Parameter.ParameterLogType.NOT_LOGGED).addto(config));
    
  	// RESET is the only labelled command; NO_COMMAND is the range default.
  	TreeMap<Integer, String> rstctm = new TreeMap<Integer, String>();
		rstctm.put(Cu5Definitions.Cu5ResetServiceTimerCommand.RESET.value, "Reset");
		this.resetNextServiceTimeCommand = new SimpleTimeDiscreteControlParameter("CU5_RESET_NEXT_SERVICE_TIME_COMMAND", 
				Cu5GuiGroupDefinitions.DutyCounters.CU5_RESET_NEXT_SERVICE_TIME_COMMAND, 
				Parameter.IsDefaultSelected.NO, "Command",
				new EnumParameter.EnumParameterRange(Cu5Definitions.Cu5ResetServiceTimerCommand.NO_COMMAND.value, rstctm),
				Parameter.ParameterStorageClass.VOLATILE, 
				Parameter.ParameterAccessLevel.PAR_PROTECTED,
				Parameter.ParameterLogType.NOT_LOGGED).addto(config);
        
    coldHeadRunning = new BooleanHistory(new SimpleBooleanParameter(false, Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_READ_ONLY));

    tpDutyCycles = new DutyCycleCounter("CU5_TP_DUTY_CYCLES", "Turbopump Cycles", config);
    tpDutyHours = new DutyHoursCounter("CU5_TP_DUTY_HOURS", "Turbopump Hours", config);
    rpDutyCycles = new DutyCycleCounter("CU5_RP_DUTY_CYCLES", "Roughingpump Cycles", config);
    rpDutyHours = new DutyHoursCounter("CU5_RP_DUTY_HOURS", "Roughingpump Hours", config);
    cu5DutyCycles = new DutyCycleCounter("CU5_DUTY_CYCLES", "Cu5 Cycles", config);
    cu5DutyHours = new DutyHoursCounter("CU5_DUTY_HOURS", "Cu5 Hours", config);
    comprDutyHours = new DutyHoursCounter("CU5_COMPR_DUTY_HOURS", "Compressor Hours", config);
    coldheadDutyHours = new DutyHoursCounter("CU5_COLDH_DUTY_HOURS", "Coldhead Hours", config);

    // One command resets the cycle and hour counters of both pumps together; the unit and
    // compressor counters are registered with no reset command here.
    ResetToDefaultParameter resetPumpCountersCommand = new ResetToDefaultParameter(Parameter.ParameterAccessLevel.PAR_PROTECTED);
    resetPumpCountersCommand.registerParameterForReset(tpDutyCycles.dutyCycles);
    resetPumpCountersCommand.registerParameterForReset(tpDutyHours.dutyHours);
    resetPumpCountersCommand.registerParameterForReset(rpDutyCycles.dutyCycles);
    resetPumpCountersCommand.registerParameterForReset(rpDutyHours.dutyHours);
    config.addParameter("CU5_RESET_PUMP_COUNTER", resetPumpCountersCommand, "Reset pump counters", "");

    // A separate command resets only the coldhead hours, so the pump counters survive a coldhead
    // reset.
    ResetToDefaultParameter resetColdheadCountersCommand = new ResetToDefaultParameter(Parameter.ParameterAccessLevel.PAR_PROTECTED);
    resetColdheadCountersCommand.registerParameterForReset(coldheadDutyHours.dutyHours);
    config.addParameter("CU5_RESET_COLDH_COUNTER", resetColdheadCountersCommand, "Reset coldhead counter", "");
  }

  public void initialize(Configuration config) {
    nextServiceDays.initialize(config);

    // Each counter is bound to the source whose state it counts; the unit counters use the
    // constants COUNT_ONCE and ALLWAYS_ON instead of an I/O signal.
    tpDutyCycles.initialize(cu5Io.sw3TpOn);
    tpDutyHours.initialize(cu5Io.sw3TpOn);
    rpDutyCycles.initialize(cu5Io.sw2RpOn);
    rpDutyHours.initialize(cu5Io.sw2RpOn);
    cu5DutyCycles.initialize(DutyCycleCounter.COUNT_ONCE);
    cu5DutyHours.initialize(DutyHoursCounter.ALLWAYS_ON);
    comprDutyHours.initialize(cu5Modules.compressor.cu5Sw7CompressorOn);
    coldheadDutyHours.initialize(coldHeadRunning);
  }
  
  public void loop() {
    // Refreshed before the counters advance, so coldheadDutyHours sees this cycle's coldhead
    // state.
    coldHeadRunning.setValue(cu5Modules.compressor.getColdheadRunning());

		// Both branches clear the command with setToNoOperation, so one press is handled once and
		// not again on the next loop. Without a valid GMT the countdown stays unchanged and only
		// the delayed message is raised.
		if(resetNextServiceTimeCommand.getValue() == Cu5Definitions.Cu5ResetServiceTimerCommand.RESET.value) 
		{
			if(cu5Modules.realTimeGmt.isValid())
			{
				nextServiceDays.setValueAndUpdate(DEFAULT_SERVICE_INTERVAL_DAYS);
				Cu5Err.Global_ResetServiceTimeSuccess.raise();
	   		resetNextServiceTimeCommand.setToNoOperation(resetNextServiceTimeCommand.getValue());				
			}
			else 
			{
				Cu5Err.Global_ResetServiceTimeDelayed.raise();
	   		resetNextServiceTimeCommand.setToNoOperation(resetNextServiceTimeCommand.getValue());				
			}			
		}	    
    
    // The counters advance after any reset handling, in a fixed order.
    tpDutyCycles.loop();
    tpDutyHours.loop();
    rpDutyCycles.loop();
    rpDutyHours.loop();
    cu5DutyCycles.loop();
    cu5DutyHours.loop();
    comprDutyHours.loop();
    coldheadDutyHours.loop();
  }

  public void autonomousLoop() {
    // Runs on every call, whatever the GMT validity; the state indicator below is rewritten on
    // every call as well, so it follows changes in GMT validity.
    nextServiceDays.updateDays();
    
    if (cu5Modules.realTimeGmt.isValid()) {
    	resetNextServiceTimeState.setValue(Cu5Definitions.Cu5ResetServiceTimerState.READY.value);
    } else {
    	resetNextServiceTimeState.setValue(Cu5Definitions.Cu5ResetServiceTimerState.NO_GMT.value);
    }

    // Gmt was set for the first time. Setting a default delay time of one year
    if (cu5Modules.realTimeGmt.isValid() && cu5Modules.nextServiceGmt.getValue().equals("")) {
  		BUtil.println("Setting the NextServiceGmt for the first time.");
      // need to convert the dutyHours back to 'days'
      cu5Modules.nextServiceDays.setValueAndUpdate(ServiceCounters.DEFAULT_SERVICE_INTERVAL_DAYS - (int) cu5DutyHours.dutyHours.getValue() / 24);
    }
  }
}

/*
 * Queues read and write commands for a turbo pump, sends them one at a time through the CU5 IO
 * node, and stores the pump's answers in configuration parameters. Callers enqueue with
 * commandReadTpParameter or commandWriteTpParameter. sendCommand, called repeatedly, transmits the
 * queue head and counts two watchdogs while it waits. answerReceived matches each answer against
 * the head, writes read values into the parameter found by code, and requeues failed writes. Both
 * sides share the queue, the state and lastLoopCommand under the instance lock, so at most one
 * command is outstanding. A pump that repeatedly gives no answer causes the read-back values to be
 * reset to their defaults.
 */
package ch.bruker.cu5.hal;

import ch.bruker.bfb.nodetree.node.SpecificCu5IoNodeIfc;
import ch.bruker.bfb.nodetree.node.pcuio.TpCommand;
import ch.bruker.cu5.config.Cu5GuiGroupDefinitions;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SensorValueFloatParameter;
import ch.bruker.jac.config.SimpleBooleanParameter;
import ch.bruker.jac.config.SimpleFloatParameter;
import ch.bruker.jac.config.SimpleInt32Parameter;
import ch.bruker.jac.config.SimpleStringParameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.util.BPeriodicalWatchdog;
import ch.bruker.util.BUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.TreeMap;

public class Cu5IoTurbopumpCommandParameter extends SimpleStringParameter {
  private static final long serialVersionUID=-8991457675348957590L;
  /**
   * Limit checked by both enqueue methods; once 20 commands are waiting, further requests return
   * false instead of growing the queue.
   */
  private static final int MAX_QUEUE_SIZE = 20;
  /**
   * Bound for commandResendAttempts: a write whose echoed data keeps differing is put back at the
   * head until the counter reaches 5, then it is dropped.
   */
  private static final int MAX_COMMAND_RESEND_ATTEMPTS = 5;
  private final NodeHolderIfc nodeHolder;
  /**
   * Registered as TURBOPUMP_LOG_COM_ERRORS, non-volatile, default on. It only gates the log line
   * for repeated missing answers in sendCommand; every other message prints regardless.
   */
  private final SimpleBooleanParameter logTpError;

  /**
   * Action codes placed in the command field of a TpCommand. CONTROL_COMMAND and ANSWER share
   * "10", so the comparison with CONTROL_COMMAND.value in answerReceived also matches any command
   * built with ANSWER.
   */
  private enum TpAction {
    GETDATA			("00"),
    CONTROL_COMMAND	("10"),
    ANSWER			("10");
    public final String value;
    TpAction(String value) { this.value = value; }
  }

  /**
   * IDLE lets sendCommand transmit the queue head. WAITING_FOR_LOOP_ANSWER blocks further sends
   * until answerReceived or the timeout handling in sendCommand returns to IDLE.
   */
  private enum TpCommandState {
    IDLE,
    WAITING_FOR_LOOP_ANSWER
  }

  /**
   * answerReceived compares Int32 answers with the literal "NO_DEF", which equals NO_DEF.value.
   */
  public enum TpError {
    NO_DEF ("NO_DEF"),
    RANGE  ("_RANGE"),
    LOGIC  ("_LOGIC");
    public final String value;
    TpError(String value) { this.value = value; }
  }

  /**
   * Each code is also the key under which makeTpParameters stores the receiving parameter in
   * parameterMap, so read answers are routed by this code.
   */
  public enum TpReadParameter {
	  ERROR_CODE	("303"),
	  ACTUAL_SPEED	("309"),
	  DRV_CURRENT	("310"),
	  DRV_POWER		("316"),
	  OP_HRS_PUMP	("311"),
	  FW_VERSION	("312"),
	  DRV_VOLTAGE	("313"),
	  PUMP_CYCLES	("319"),
	  TEMP_ELEC		("326"),
	  TEMP_PMP_BOT	("330"),
	  TEMP_BEARNG	("342"),
	  TEMP_MOTOR	("346"),
	  ELEC_NAME		("349"),
	  HW_VERSION	("354");
	  public final String value;
	  TpReadParameter(String value) { this.value = value; }
  }

  /**
   * Each writable code is paired with the zero-padding format that commandWriteTpParameter applies
   * to the value before it is sent.
   */
  public enum TpWriteParameter {
	    RU_TIME_CTRL    ("004", tpFormat0124),    //Turbo pump is run up
	    CFG_SPD_SW_PT   ("017", tpFormat7),       //Turbo pump switch speed
	    CFG_DO2         ("019", tpFormat7),       //Turbo pump Digital Output 2
	    CFG_DO1         ("024", tpFormat7),       //Turbo pump Digital Output 1
	    OP_MODE_BKP     ("025", tpFormat7),       //rotary pump status information (alternative operation mode)
	    CFG_ACC_A1      ("035", tpFormat7),       //Analog Input
	    BKP_POFF        ("710", tpFormat0124),    //Forevacuum pumpdown timeout
	    BKP_PON         ("711", tpFormat0124),    //Forevacuum pumpdown timeout during start (hysteresis)
	    VENT_SPD        ("720", tpFormat7),       //turbo pump venting
	    VENT_TIME       ("721", tpFormat0124),    //turbo pump venting
	    STANDBY_SPEED   ("717", tpFormat0124),    //turbo pump decelerates to half nominal speed
	    POWER_PERCENT   ("708", tpFormat7);       //Percent of nominal power when accelerating

	    public final String value;
	    public final NumberFormat format;
	    TpWriteParameter(String value, NumberFormat  format) { this.value = value; this.format = format; }
  }

  /**
   * FIFO of pending commands. The head is the command in flight and stays queued until a matching
   * answer arrives, so a timeout simply sends the same head again.
   */
  private final LinkedList<TpCommand> commandsFromLoopToSend = new LinkedList<TpCommand>();
  /**
   * Head that was handled with the previous answer. It is used to recognise late answers to that
   * command and to count repeated failures of the same write.
   */
  private TpCommand lastLoopCommand = null;
  /**
   * Counts consecutive failed writes of one parameter. It is set back to 0 when a failed write's
   * parameter differs from lastLoopCommand.
   */
  private int commandResendAttempts = 0;

  private TpCommandState state = TpCommandState.IDLE;

  /**
   * Counted on each sendCommand call while waiting and reset on each call in IDLE, so it measures
   * calls spent waiting for a single answer.
   */
  private BPeriodicalWatchdog tpReceiveWatchdog;
  /**
   * Counted once per answer timeout and reset only in initialize and when answerReceived consumes
   * a head, so it measures timeouts in a row.
   */
  private BPeriodicalWatchdog tpResendWatchdog;

  /**
   * Registers the log switch and all read-back parameters in config. parameterMap is filled only
   * here, through makeTpParameters.
   */
  public Cu5IoTurbopumpCommandParameter(NodeHolderIfc nodeHolder, Configuration config) {
    super("",ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_PRIVATE);
    this.tpReceiveWatchdog = new BPeriodicalWatchdog(3);
    this.tpResendWatchdog = new BPeriodicalWatchdog(5);
    this.nodeHolder = nodeHolder;

    this.logTpError = new SimpleBooleanParameter(true, "on", "off", ParameterStorageClass.NON_VOLATILE, ParameterAccessLevel.PAR_PRIVATE);
    config.addParameter("TURBOPUMP_LOG_COM_ERRORS", this.logTpError, "Log Tp errors", "");
    makeTpParameters(config);
  }

  /**
   * Empties the queue, resets both watchdogs and returns to IDLE, so an answer still in transit is
   * only logged as received in idle state.
   */
  public synchronized void initialize() {
    commandsFromLoopToSend.clear();
    tpResendWatchdog.reset();
    tpReceiveWatchdog.reset();
    state = TpCommandState.IDLE;
  }

  /**
   * In IDLE it sends the queue head, if there is one and the node is present, and enters WAITING
   * only when the node reports the send succeeded; otherwise the head remains queued and is
   * retried on the next call. In WAITING it counts the receive watchdog. Each expiry counts the
   * resend watchdog; the head is then either resent on the next call or, when that watchdog also
   * expires, the pump values are reset.
   */
  public synchronized void sendCommand() {
    SpecificCu5IoNodeIfc cu5IoNode = nodeHolder.getSpecificCu5IoNode();
    if (state == TpCommandState.IDLE) {
      // peek rather than poll: the head must remain queued so that answerReceived can match the
      // answer against it.
      TpCommand loopCommand = commandsFromLoopToSend.peek();
      if (   cu5IoNode != null
          && loopCommand != null) {
        if (cu5IoNode.sendTurbopumpCommand(loopCommand)) {
          state = TpCommandState.WAITING_FOR_LOOP_ANSWER;
        }
      }
      // Reset on every IDLE call, so the wait count starts fresh from the call that sent the
      // command.
      tpReceiveWatchdog.reset();
    } else {
      if (tpReceiveWatchdog.countAndCheck()==false) {
        if (tpResendWatchdog.countAndCheck()==false) {
          // Returning to IDLE without removing the head means the same command is sent again on
          // the next call.
          state = TpCommandState.IDLE;
          if (logTpError.getValue()) {
            BUtil.println("Cu5IoTurbopumpCommandParameter.sendCommand(): Error: received repeatedly no answer from turbo pump.");
          }
          // Clears readings that can no longer be refreshed: strings become empty and numbers
          // return to their defaults, which is NaN for the current and voltage.
          resetParametersToDefault();
        } else {
          BUtil.println("Cu5IoTurbopumpCommandParameter.sendCommand(): Error: received no answer from turbo pump, resending command");
          // The head is still queued, so the next IDLE call resends it. The resend watchdog is not
          // reset here and keeps counting.
          state = TpCommandState.IDLE;
        }
      }
    }
  }

  /**
   * Only in WAITING is the answer compared with the queue head. A matching answer removes the head
   * and its data is stored or checked; a late answer to lastLoopCommand is only logged; any other
   * answer drops the head. Except for the late-answer case, the state returns to IDLE and, unless
   * a failed write was requeued, the next command is sent at once.
   */
  public synchronized void answerReceived(TpCommand answer) {
    try {
      if (state == TpCommandState.WAITING_FOR_LOOP_ANSWER) {
        // The answer is matched to the head by parameter code only; the action and data are not
        // compared.
        TpCommand command = commandsFromLoopToSend.peek();
        if (command.getParameter().equals(answer.getParameter())) {
          commandsFromLoopToSend.removeFirst();
          boolean waitWithNextCommand = false;
          if (command.getCommand().equals(TpAction.GETDATA.value)) {
            Parameter p = parameterMap.get(answer.getParameter());
              // Float answers arrive in hundredths: data "245" becomes 2.45.
              if (p instanceof FloatParameter) {
                ((FloatParameter)p).setValueBestEffort(0.01f*Float.parseFloat(answer.getData()));
              }else if (p instanceof Int32Parameter) {
                // "NO_DEF" would make parseInt throw, so it is stored as 0.
                if (answer.getData().equals("NO_DEF")) {
                  ((Int32Parameter)p).setValueBestEffort(0);
                } else {
                  ((Int32Parameter)p).setValueBestEffort(Integer.parseInt(answer.getData()));
                }
              } else if (p instanceof StringParameter) {
                ((StringParameter)p).setValue(answer.getData());
              } else if (parameterMap.containsKey(answer.getParameter()) == false){
                // Reached when p is null, because null fails every instanceof test above; an entry
                // of some other type falls through to the next branch.
                BUtil.println("Cu5IoTurbopumpCommandParameter.answerReceived(): Error: TP parameter "
                    +"\""+answer.getParameter()+"\" is not in parameter map. Parameter value is "+answer.getData());
              } else {
                BUtil.println("Cu5IoTurbopumpCommandParameter.answerReceived(): Error: unhandled type: "+p.type);
              }
          } else if (command.getCommand().equals(TpAction.CONTROL_COMMAND.value)) {
            // The pump echoes the written data. Any difference, including different zero padding,
            // counts as a failed write.
            if (!answer.getData().equals(command.getData())){
              BUtil.println("Cu5IoTurbopumpCommandParameter.answerReceived(): Error writing "+command.getParameter()+": "+answer.getData());
              // Worked count, when the command before the first failure had another parameter:
              // successive failures give 0, 1, 2, 3 and 4, and each one requeues; the sixth
              // failure gives 5 and the write is dropped, so one write is sent at most six times.
              if (lastLoopCommand != null && command.getParameter().equals(lastLoopCommand.getParameter())){
                commandResendAttempts ++;
              } else {
                commandResendAttempts = 0;
              }
              if (commandResendAttempts < MAX_COMMAND_RESEND_ATTEMPTS){
                BUtil.println("Configure Turbo Pump: Parameter "+command.getParameter()+" will be set again");
                // addFirst puts the write back ahead of commands queued in the meantime.
                // waitWithNextCommand defers the resend to the next sendCommand call instead of
                // sending it at once.
                commandsFromLoopToSend.addFirst(command);
                waitWithNextCommand = true;
              }
            }else {
              BUtil.println("Configure Turbo Pump: Parmameter "+command.getParameter()+" successfully set");
            }
          }
          // A matched answer ends the run of timeouts, so the resend watchdog starts over.
          tpResendWatchdog.reset();
          state = TpCommandState.IDLE;
          if (waitWithNextCommand == false){
            sendCommand(); // if writing command failed, this is resent with the next sendCommand()
          }
        } else if (lastLoopCommand != null && lastLoopCommand.getParameter().equals(answer.getParameter())){
          // no action, just log this event. In case of too many occasions of this error, there will be an error message
          BUtil.println("Cu5IoTurbopumpCommandParameter.answerReceived(): Warning: received answer for last command");
        } else {
          // An answer for an unexpected parameter drops the head without a retry and moves on to
          // the next command.
          commandsFromLoopToSend.removeFirst();
          BUtil.println("Cu5IoTurbopumpCommandParameter.answerReceived(): Error: received answer for wrong parameter");
          tpResendWatchdog.reset();
          state = TpCommandState.IDLE;
          sendCommand();
        }
        // Set in every WAITING branch. In the late-answer branch it becomes the head that is still
        // awaited.
        lastLoopCommand = command;
      } else {
        // Answers arriving in IDLE, for example after a timeout or after initialize, are only
        // logged.
        BUtil.println("Cu5IoTurbopumpCommandParameter.answerReceived(): Warning: Received TP answer in idle state: "+answer.getCompleteCommand()+"; last command: "+((lastLoopCommand != null) ? lastLoopCommand.getCompleteCommand() : "-"));
      }
    } catch (Exception e) {
      // Exceptions, such as a NumberFormatException from non-numeric data, are printed and
      // swallowed. Steps already taken, such as removing the head, are not undone, and the state
      // may remain WAITING until the timeout handling in sendCommand sets IDLE.
      e.printStackTrace();
    }
  }

  /**
   * Keyed by TpReadParameter code; answerReceived looks up the receiver with
   * answer.getParameter().
   */
  private final TreeMap<String, Parameter> parameterMap = new TreeMap<String, Parameter>();
  /**
   * Pump address placed in every command built here.
   */
  private static final String TP_ADDRESS = "001";
  /**
   * Data field sent with every read request.
   */
  private static final String TP_GETDATA_DATASTRING = "=?";

  /**
   * Pads to at least six digits: 42 becomes "000042". Longer values are not truncated.
   */
  private static final NumberFormat tpFormat0124  = new DecimalFormat("000000");
  /**
   * Pads to at least three digits: 7 becomes "007", while 1234 stays "1234".
   */
  private static final NumberFormat tpFormat7     = new DecimalFormat("000");

  private StringParameter errorCode;
  private Int32Parameter actualSpeed;
  private FloatParameter drvCurrent;
  private Int32Parameter drvPower;
  private Int32Parameter opHoursPump;
  private StringParameter fwVersion;
  private FloatParameter drvVoltage;
  private Int32Parameter pumpCycles;
  private Int32Parameter tempElec;
  private Int32Parameter tempPmpBot;
  private Int32Parameter tempBearing;
  private Int32Parameter tempMotor;
  private StringParameter elecName;
  private StringParameter hwVersion;

  /**
   * Creates each read-back parameter, registers it in config under its TURBOPUMP_ name with a
   * label and unit, and stores it in parameterMap under its read code. The type chosen decides how
   * answerReceived parses the data: Float is scaled by 0.01, Int32 is parsed, String is stored
   * raw.
   */
  private void makeTpParameters(Configuration config) {
    errorCode = new SimpleStringParameter("",ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY);
    config.addParameter("TURBOPUMP_ERROR_CODE", errorCode, "Tp error code","");
    parameterMap.put(TpReadParameter.ERROR_CODE.value, errorCode);

    actualSpeed = new SimpleInt32Parameter(0, 0, 2000, 1, ParameterStorageClass.VOLATILE, "6", ParameterAccessLevel.PAR_READ_ONLY);
    actualSpeed.setLogHeaderInfo(Cu5GuiGroupDefinitions.TurboPump.ACTUAL_SPEED);
    config.addParameter("TURBOPUMP_ACTUAL_SPEED", actualSpeed, "S60: Tp speed","Hz");
    parameterMap.put(TpReadParameter.ACTUAL_SPEED.value, actualSpeed);

    // Starts at NaN and returns to NaN on reset, until an answer is stored.
    drvCurrent = new SensorValueFloatParameter(Float.NaN, 0f, 10f, 0.01f,ParameterStorageClass.VOLATILE, "5.2", ParameterAccessLevel.PAR_READ_ONLY);
    drvCurrent.setLogHeaderInfo(Cu5GuiGroupDefinitions.TurboPump.DRV_CURRENT);
    config.addParameter("TURBOPUMP_DRV_CURRENT", drvCurrent, "S61: Tp current", "A");
    parameterMap.put(TpReadParameter.DRV_CURRENT.value, drvCurrent);

    drvVoltage = new SimpleFloatParameter(Float.NaN, 0f, 120f, 0.01f,ParameterStorageClass.VOLATILE, "5.2", ParameterAccessLevel.PAR_READ_ONLY);
    drvVoltage.setLogHeaderInfo(Cu5GuiGroupDefinitions.TurboPump.DRV_VOLTAGE);
    drvVoltage.setDisplayedRange(0f, 50f);
    config.addParameter("TURBOPUMP_DRV_VOLTAGE", drvVoltage, "S62: Tp voltage", "V");
    parameterMap.put(TpReadParameter.DRV_VOLTAGE.value, drvVoltage);

    drvPower = new SimpleInt32Parameter(0, 0, 255, 1, ParameterStorageClass.VOLATILE, "6", ParameterAccessLevel.PAR_READ_ONLY);
    drvPower.setLogHeaderInfo(Cu5GuiGroupDefinitions.TurboPump.DRV_POWER);
    config.addParameter("TURBOPUMP_DRV_POWER", drvPower, "S64: Tp power", "W");
    parameterMap.put(TpReadParameter.DRV_POWER.value, drvPower);

    // The default of -1 lies within the accepted range -1..65535 but below the displayed range
    // 0..80000.
    opHoursPump = new SimpleInt32Parameter(-1, -1, 65535, 1, ParameterStorageClass.VOLATILE, "6", ParameterAccessLevel.PAR_READ_ONLY);
    opHoursPump.setLogHeaderInfo(Cu5GuiGroupDefinitions.TurboPump.OP_HRS_PUMP);
    opHoursPump.setDisplayedRange(0, 80000);
    config.addParameter("TURBOPUMP_OP_HRS_PUMP", opHoursPump, "S63: Tp operating hours", "h");
    parameterMap.put(TpReadParameter.OP_HRS_PUMP.value, opHoursPump);

    pumpCycles = new SimpleInt32Parameter(-1, -1, 65535, 1, ParameterStorageClass.VOLATILE, "6", ParameterAccessLevel.PAR_READ_ONLY);
    pumpCycles.setLogHeaderInfo(Cu5GuiGroupDefinitions.TurboPump.PUMP_CYCLES);
    pumpCycles.setDisplayedRange(0, 1000);
    config.addParameter("TURBOPUMP_PUMP_CYCLES", pumpCycles, "S65: Tp cycles", "");
    parameterMap.put(TpReadParameter.PUMP_CYCLES.value, pumpCycles);

    tempElec = new SimpleInt32Parameter(0, 0, 255, 1, ParameterStorageClass.VOLATILE, "6", ParameterAccessLevel.PAR_READ_ONLY);
    tempElec.setLogHeaderInfo(Cu5GuiGroupDefinitions.TurboPump.TEMP_ELEC);
    config.addParameter("TURBOPUMP_TEMP_ELEC", tempElec, "S66: Tp elec. temp.", "\u00B0C");
    parameterMap.put(TpReadParameter.TEMP_ELEC.value, tempElec);

    tempPmpBot = new SimpleInt32Parameter(0, 0, 255, 1, ParameterStorageClass.VOLATILE, "6", ParameterAccessLevel.PAR_READ_ONLY);
    tempPmpBot.setLogHeaderInfo(Cu5GuiGroupDefinitions.TurboPump.TEMP_PMP_BOT);
    config.addParameter("TURBOPUMP_TEMP_PMP_BOT", tempPmpBot, "S67: Tp bottom temp.", "\u00B0C");
    parameterMap.put(TpReadParameter.TEMP_PMP_BOT.value, tempPmpBot);

    tempBearing = new SimpleInt32Parameter(0, 0, 255, 1, ParameterStorageClass.VOLATILE, "6", ParameterAccessLevel.PAR_READ_ONLY);
    tempBearing.setLogHeaderInfo(Cu5GuiGroupDefinitions.TurboPump.TEMP_BEARNG);
    config.addParameter("TURBOPUMP_TEMP_BEARNG", tempBearing, "S68: Tp bearing temp.", "\u00B0C");
    parameterMap.put(TpReadParameter.TEMP_BEARNG.value, tempBearing);

    tempMotor = new SimpleInt32Parameter(0, 0, 255, 1, ParameterStorageClass.VOLATILE, "6", ParameterAccessLevel.PAR_READ_ONLY);
    tempMotor.setLogHeaderInfo(Cu5GuiGroupDefinitions.TurboPump.TEMP_MOTOR);
    config.addParameter("TURBOPUMP_TEMP_MOTOR", tempMotor, "S69: Tp motor temp.", "\u00B0C");
    parameterMap.put(TpReadParameter.TEMP_MOTOR.value, tempMotor);

    fwVersion = new SimpleStringParameter("",ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY);
    config.addParameter("TURBOPUMP_FW_VERSION", fwVersion, "Tp firmware version","");
    parameterMap.put(TpReadParameter.FW_VERSION.value, fwVersion);

    elecName = new SimpleStringParameter("",ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY);
    config.addParameter("TURBOPUMP_ELEC_NAME", elecName, "Tp electronics","");
    parameterMap.put(TpReadParameter.ELEC_NAME.value, elecName);

    hwVersion = new SimpleStringParameter("",ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY);
    config.addParameter("TURBOPUMP_HW_VERSION", hwVersion, "Tp hardware version","");
    parameterMap.put(TpReadParameter.HW_VERSION.value, hwVersion);

    // Checks that every TpReadParameter got a receiver. A missing entry is only logged, and later
    // answers for it reach the not-in-map branch of answerReceived.
    for (TpReadParameter p : TpReadParameter.values()) {
      if (parameterMap.containsKey(p.value) == false) {
        BUtil.println("Error: Cu5IoTurbopumpCommandParameter.makeTpParameters(): parameterMap does not contain "+p.name());
      }
    }
  }

  /**
   * Appends a read request: ACTUAL_SPEED gives address "001", action "00", parameter "309" and
   * data "=?". Returns false when MAX_QUEUE_SIZE commands are already queued or building the
   * command throws.
   */
  public synchronized boolean commandReadTpParameter(TpReadParameter parameterToRead) {
    boolean commandAdded = false;
    try {
      if (commandsFromLoopToSend.size()<MAX_QUEUE_SIZE) {
        commandsFromLoopToSend.add(new TpCommand(TP_ADDRESS, TpAction.GETDATA.value, parameterToRead.value, TP_GETDATA_DATASTRING));
        commandAdded = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return commandAdded;
  }

  /**
   * Appends a write: STANDBY_SPEED with value 1 gives action "10", parameter "717" and data
   * "000001". The log line is printed before the size check, so it also appears when the queue is
   * full and false is returned.
   */
  public synchronized boolean commandWriteTpParameter(TpWriteParameter parameterToWrite, int value) {
    BUtil.println("Configure Turbo Pump: Parameter "+parameterToWrite.value+" "+parameterToWrite.name()+" will be set to "+value);
    boolean commandAdded = false;
    try {
      if (commandsFromLoopToSend.size()<MAX_QUEUE_SIZE) {
        commandsFromLoopToSend.add(new TpCommand(TP_ADDRESS, TpAction.CONTROL_COMMAND.value, parameterToWrite.value, parameterToWrite.format.format(value)));
        commandAdded = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return commandAdded;
  }

  /**
   * Called from sendCommand once answers stay missing. Strings are set to empty, and numbers to
   * their getDefaultValue().
   */
  public void resetParametersToDefault(){
    errorCode.setValue("");
    actualSpeed.setValue(actualSpeed.getDefaultValue());
    drvCurrent.setValue(drvCurrent.getDefaultValue());
    drvVoltage.setValue(drvVoltage.getDefaultValue());
    opHoursPump.setValue(opHoursPump.getDefaultValue());
    drvPower.setValue(drvPower.getDefaultValue());
    pumpCycles.setValue(pumpCycles.getDefaultValue());
    tempElec.setValue(tempElec.getDefaultValue());
    tempPmpBot.setValue(tempPmpBot.getDefaultValue());
    tempBearing.setValue(tempBearing.getDefaultValue());
    tempMotor.setValue(tempMotor.getDefaultValue());
    fwVersion.setValue("");
    hwVersion.setValue("");
  }

  /**
   * Empties the queue but, unlike initialize, leaves the state, the watchdogs and lastLoopCommand
   * unchanged.
   */
  public void clearCommandQueue(){
    commandsFromLoopToSend.clear();
  }
}

/*
 * Drives one LMCB node by building command payloads and handing them to the wrapped genericNode,
 * which sends them and returns the answer data or null. Start methods register the automatically
 * reported message ids they expect, then switch the periodic reports on and set
 * automaticMeasurementRunning; stopAutomaticMessages switches them off step by step and clears the
 * flag. Tunnel and configuration methods send one or two commands and report success only if every
 * send got an answer. The integer arrays held in fields are reused as payload buffers and are
 * overwritten in place between sends.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbCommandBehaviour;
import ch.bruker.bfb.BfbEventHandlerType;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbErrorException;
import ch.bruker.bfb.message.BfbLmcbErrorException;
import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.nodetree.node.lmcb.LmcbDoPropertyId;
import ch.bruker.bfb.nodetree.node.lmcb.SendMaxonCommandsIfc;
import ch.bruker.util.BUtil;

/**
 * Node specific implementation for the LMCB.
 */
public final class SpecificLMCBNode extends AbstractSpecificNode implements SpecificLMCBNodeIfc,SendMaxonCommandsIfc {

	private static final long serialVersionUID = -645251651817985060L;
	// LMCB
	public static final int MID_DIGITAL_SIGNALS = 0x91;
	public static final int MID_ANALOG_VALUES = 0x93; 
	public static final int MID_SET_DIGITAL_OUTPUT = 0x90;
	public static final int MID_ERROR_CODE = 0x005;
	public static final int MID_REPORT_TUNNEL_MESSAGE = 0xA3;
	public static final int CMD_GET_DIGITAL_SIGNALS = 0x91;
	public static final int CMD_GET_ANALOG_VALUES = 0x93;
	public static final int CMD_REPORT_BACK_MSGS = 0xA4;
	public static final int CMD_TUNNEL_TO_RS232 = 0x98;
	public static final int CMD_TUNNEL_SIGNAL = 0xA9;
	public static final int CMD_REPORT_TUNNEL_MESSAGE = 0xA3;
	public static final int CMD_CONFIGURE_RS232 = 0x99;
	public static final int CMD_SET_WATCHDOG = 0x20;
	public static final int MID_WATCHDOG_R = 0x20;
	/**
	 * Periods are given in 100 ms units, so 10 means one report per second.
	 */
	public static final int SEND_PERIOD_ONE_SECOND_IN_100MS = 10;
	private final static int REPORTING_ON = 1;
	private final static int TUNNELING_ON = 1;
	private final static int TUNNELING_OFF = 0;
	/**
	 * Watchdog timeout in 100 ms units: 30 × 100 ms gives the 3000 ms in the comment.
	 */
	private final static int WATCHDOG_TIME_IN_100MS = 30;	// 3000ms
	
	public final static int RS232_PORT_MA = 0;
	public final static int RS232_PORT_LIFT = 1;
	public final static int BAUDRATE = 17;
	public final static int NO_PARITY_BIT = 0;
	public final static int EIGHT_DATA_BITS = 8;
	public final static int ONE_STOP_BIT = 10;
	
	/**
	 * All the source selectors for digital input values which can be tunneled.
	 */
	final public class TunneledDigitalInputs
	{
		/**
		 * Each value is used as the first element of a CMD_TUNNEL_SIGNAL payload to select the
		 * source input.
		 */
		public final static int SOURCE_INPUT_1_MAGIC_ANGLE_HOME = 5;
		public final static int SOURCE_INPUT_2_MAGIC_ANGLE_END_POSITION = 6;
		public final static int SOURCE_INPUT_1_LIFT_UP = 12;
		public final static int SOURCE_INPUT_2_LIFT_DOWN = 18;
		public final static int SOURCE_INPUT_MOTOR_2_ACTIVE = 1;
		public final static int SOURCE_INPUT_MOTOR_1_ACTIVE = 26;
		public final static int SOURCE_INPUT_MOTOR_2_OVERCURRENT = 29;
	}
	
	/**
	 * Payload buffer for setDigitalOutput: [output pin id, 1 for on or 0 for off].
	 */
	private final int[] message = new int[2];
	/**
	 * Payload buffer [source selector, target output id, on/off] shared by both limit-switch
	 * methods; each method overwrites it before its second send.
	 */
	private final int[] tunnelmessage = new int[3];
	/**
	 * Separate three-element buffer for the brake tunnel, laid out like tunnelmessage.
	 */
	private final int[] tunnelMessageMotorActive = new int[3];
	
	public SpecificLMCBNode(GenericNode genericNode)
    {
		super(genericNode);
    }
	
	 @Override
	 public BfbErrorException getSpecificErrorException( BfbErrorException generalException )
	    {
			return new BfbLmcbErrorException( generalException );
	    }


	@Override
	public BfbErrorAction getBfbErrorAction( BfbErrorException generalException )
    {
		BfbErrorAction action = BfbErrorAction.LOG;
		// The cast holds because getSpecificErrorException in this class always returns a
		// BfbLmcbErrorException.
		BfbLmcbErrorException e = (BfbLmcbErrorException)getSpecificErrorException( generalException );
		switch( e.errorCode )
		{
		// PNP_DRIVER_EXCEPTION is the only code that is ignored; every other code is printed and
		// then logged.
		case PNP_DRIVER_EXCEPTION:
			action = BfbErrorAction.IGNORE;
			break;
			
		// Default action for any other errors is LOG
		default:
			BUtil.println("SpecificLmcbNode.getBfbErrorAction(): Error " + e.getMessage() );
			break;
		}
		return action;
    }
	
	
	
	@Override
	public void registerInputStateEventHandler(
			BfbMessageEventHandlerIfc eventHandler) {
		// One handler receives the digital, analog, error-code and tunnel-report messages; only
		// the tunnel-report id is marked as an expected auto message here, while the others are
		// marked by the start methods.
		genericNode.registerEventHandler( eventHandler, new BfbEventHandlerType( MID_DIGITAL_SIGNALS ) );
		genericNode.registerEventHandler( eventHandler, new BfbEventHandlerType( MID_ANALOG_VALUES ) );
		genericNode.registerEventHandler( eventHandler, new BfbEventHandlerType( MID_ERROR_CODE ) );
		genericNode.registerExpectedAutoMessageId(MID_REPORT_TUNNEL_MESSAGE);
		genericNode.registerEventHandler( eventHandler, new BfbEventHandlerType( MID_REPORT_TUNNEL_MESSAGE) );
	}
	
	
	@Override
	public void startSendingDigitalInputValues()
	{
		 // The flag is set before the send and stays set even if the send gets no answer; only
		 // stopAutomaticMessages clears it.
		 automaticMeasurementRunning = true;
		 // register expected messages necessary for node function.
		 genericNode.registerExpectedAutoMessageId(MID_DIGITAL_SIGNALS);	// 0x91
		 
		 // The payload is the report period, so the node sends digital signals once a second until
		 // a period of 0 is sent.
		 genericNode.send( new BfbMessage(new BfbMessageData(CMD_GET_DIGITAL_SIGNALS, SEND_PERIOD_ONE_SECOND_IN_100MS)), new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, false ) );
	}
	
	@Override
	public void startSendingAnalogInputValues()
	{
		automaticMeasurementRunning = true;
		 // register expected messages necessary for node function.
		 genericNode.registerExpectedAutoMessageId(MID_ANALOG_VALUES);
		 genericNode.send( new BfbMessage(new BfbMessageData(CMD_GET_ANALOG_VALUES, SEND_PERIOD_ONE_SECOND_IN_100MS)), new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true ) );
	}

	@Override
	public void reportBackMsgs()
	{
		automaticMeasurementRunning = true;
		 // register expected messages necessary for node function.
		 genericNode.registerExpectedAutoMessageId(MID_ERROR_CODE);
		genericNode.send( new BfbMessage(new BfbMessageData(CMD_REPORT_BACK_MSGS, REPORTING_ON)), new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true ) );
		
	}
	
	  
	@Override
	public boolean setDigitalOutput(LmcbDoPropertyId outputpin, boolean value )
	{
		
		// The buffer is filled in place, so its values from the previous call are replaced.
		message[0] = outputpin.getId();
		message[1] = value ? 1 : 0;

		BfbMessageData data = genericNode.send( new BfbMessage(new BfbMessageData(MID_SET_DIGITAL_OUTPUT, message)), new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true ) );
		// An answer from send means the node acknowledged; a null answer gives false.
		if(data != null) return true;
		else return false;
	}
	
	
	@Override
	public boolean tunnelMaLimitSwitches()
	{		
		// Both tunnel commands are always sent, even if the first fails; the method returns true
		// only if both were acknowledged.
		boolean tunnelmsg1 = false, tunnelmsg2 = false;
		
		tunnelmessage[0] = TunneledDigitalInputs.SOURCE_INPUT_1_MAGIC_ANGLE_HOME; 
		tunnelmessage[1] = LmcbDoPropertyId.LMCBIO_FORWARD_LIMIT_A_MOTOR_1.getId();
		tunnelmessage[2] = TUNNELING_ON;
		 
		BfbMessageData data = genericNode.send( new BfbMessage(new BfbMessageData(CMD_TUNNEL_SIGNAL, tunnelmessage)), new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true ) );
		if(data != null){
			BUtil.println("SpecificLMCBNode.tunnelSignals message 1 was sent "); 
		tunnelmsg1 = true;
		}
		else{
			BUtil.println("SpecificLMCBNode.tunnelSignals message 1 was NOT sent "); 
		}
		
		// The buffer is reused for the second mapping: the end-position input goes to the motor 1
		// B forward limit.
		tunnelmessage[0] = TunneledDigitalInputs.SOURCE_INPUT_2_MAGIC_ANGLE_END_POSITION; 
		tunnelmessage[1] = LmcbDoPropertyId.LMCBIO_FORWARD_LIMIT_B_MOTOR_1.getId();
		tunnelmessage[2] = TUNNELING_ON;
		
		BfbMessageData data2 = genericNode.send( new BfbMessage(new BfbMessageData(CMD_TUNNEL_SIGNAL, tunnelmessage)), new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true ) );
		if(data2 != null){
			BUtil.println("SpecificLMCBNode.tunnelSignals message 2 was sent "); 
		tunnelmsg2 = true;
		}
		else{
			BUtil.println("SpecificLMCBNode.tunnelSignals message 2 was NOT sent "); 
		}
		if(tunnelmsg1 && tunnelmsg2) return true;
		else return false;
	}
	
	
	
	@Override
	public boolean configureRS232Communication()
	{	
		// This local array hides the message field; it holds port, baud rate, parity, data bits
		// and stop bits.
		int[] message = new int[5];
		message[0] = RS232_PORT_LIFT;
		message[1] = BAUDRATE;
		message[2] = NO_PARITY_BIT;
		message[3] = EIGHT_DATA_BITS;
		message[4] = ONE_STOP_BIT;
		BfbMessageData dataLift = genericNode.send( new BfbMessage(new BfbMessageData(CMD_CONFIGURE_RS232, message)), new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true ) );
		
		// The same settings are sent again with only the port changed, so both ports end up with
		// identical serial settings.
		message[0] = RS232_PORT_MA;
		BfbMessageData dataMa = genericNode.send( new BfbMessage(new BfbMessageData(CMD_CONFIGURE_RS232, message)), new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true ) );


		// True only when both ports acknowledged the configuration.
		if(dataLift != null && dataMa != null) return true;
		else {
			return false;
		}

	}
	
	/*
	 * Turns on reporting of tunnel messages for port 0 and 1.
	 */
	@Override
	public boolean ReportRS232TunnelMessages(){
		
		boolean reportTunnelMsg1 = false, reportTunnelMsg2 = false;
		// Local buffer [port, reporting flag]; only the port changes between the two sends.
		int[] message = new int[2];
		message[1] = REPORTING_ON;	// reporting always on
		message[0] = RS232_PORT_MA;	// port 0
		BfbMessageData data1 = genericNode.send( new BfbMessage(new BfbMessageData(CMD_REPORT_TUNNEL_MESSAGE, message)), new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true ) );
		if(data1 != null) reportTunnelMsg1 = true; 
		message[0] = RS232_PORT_LIFT;	// port 1
		BfbMessageData data2 = genericNode.send( new BfbMessage(new BfbMessageData(CMD_REPORT_TUNNEL_MESSAGE, message)), new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true ) );
		if(data2 != null) reportTunnelMsg2 = true;
		// The success message is printed only when both ports acknowledged; a failure is not
		// printed.
		if(reportTunnelMsg1 && reportTunnelMsg2) BUtil.println("SpecificLMCBNode.ReportRS232TunnelMessages() reporting is on for Port 0 and 1 ");
		
		if(reportTunnelMsg1 && reportTunnelMsg2) return true;
		else return false;
	}

	/*
	 * Send message which is maxon specific.
	 */
	@Override
	public boolean sendMaxonFrame(BfbMessageData message){
		// The caller's data is wrapped unchanged, so the caller supplies the complete command and
		// payload.
		BfbMessageData data = genericNode.send( new BfbMessage(message), new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true ) );
		if(data != null) return true;
		else return false;
	}
	
 	@Override
 	public boolean tunnelEposOutputToBrake(boolean on){

		// The motor 2 active input is routed to the lift brake release output; passing false sends
		// TUNNELING_OFF for the same mapping to remove it.
		tunnelMessageMotorActive[0] = TunneledDigitalInputs.SOURCE_INPUT_MOTOR_2_ACTIVE;
		tunnelMessageMotorActive[1] = LmcbDoPropertyId.LMCBIO_B_RELEASE_LIFT_BRAKE.getId();
		if(on) tunnelMessageMotorActive[2] = TUNNELING_ON;
		else tunnelMessageMotorActive[2] = TUNNELING_OFF;
		
		BfbMessageData data = genericNode.send( new BfbMessage(new BfbMessageData(CMD_TUNNEL_SIGNAL, tunnelMessageMotorActive)), new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true ) );
		if(data != null) BUtil.println("SpecificLMCBNode.tunnelEposOutputToBrake() was sent "); 
		else BUtil.println("SpecificLMCBNode.tunnelEposOutputToBrake() was NOT sent "); 
		if(data != null) return true;
		else return false;
	}

 	@Override
 	public boolean tunnelLiftLimitSwitches(){
		
		boolean tunnelmsg1 = false, tunnelmsg2 = false;
		
		tunnelmessage[0] = TunneledDigitalInputs.SOURCE_INPUT_1_LIFT_UP; 
		// Lift up goes to the motor 2 A forward limit and, in the second send, lift down to the
		// motor 2 B forward limit.
		tunnelmessage[1] = LmcbDoPropertyId.LMCBIO_FORWARD_LIMIT_A_MOTOR_2.getId();
		tunnelmessage[2] = TUNNELING_ON;
		 
		BfbMessageData data = genericNode.send( new BfbMessage(new BfbMessageData(CMD_TUNNEL_SIGNAL, tunnelmessage)), new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true ) );
		if(data != null){
			BUtil.println("SpecificLMCBNode.tunnelSignals message 1 was sent "); 
		tunnelmsg1 = true;
		}
		else{
			BUtil.println("SpecificLMCBNode.tunnelSignals message 1 was NOT sent "); 
		}
		
		tunnelmessage[0] = TunneledDigitalInputs.SOURCE_INPUT_2_LIFT_DOWN; 
		tunnelmessage[1] = LmcbDoPropertyId.LMCBIO_FORWARD_LIMIT_B_MOTOR_2.getId();
		tunnelmessage[2] = TUNNELING_ON;
		
		BfbMessageData data2 = genericNode.send( new BfbMessage(new BfbMessageData(CMD_TUNNEL_SIGNAL, tunnelmessage)), new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true ) );
		if(data2 != null){
			BUtil.println("SpecificLMCBNode.tunnelSignals message 2 was sent "); 
		tunnelmsg2 = true;
		}
		else{
			BUtil.println("SpecificLMCBNode.tunnelSignals message 2 was NOT sent "); 
		}
		if(tunnelmsg1 && tunnelmsg2) return true;
		else return false;
	}
	
 	
 	@Override
 	public boolean setLmcbWatchdog(){
		int message = WATCHDOG_TIME_IN_100MS;
		// Instead of an acknowledgement, this waits for a reply with id MID_WATCHDOG_R, whose
		// first payload value is the timeout the node applied.
		BfbMessageData data = genericNode.send( new BfbMessage(new BfbMessageData(CMD_SET_WATCHDOG, WATCHDOG_TIME_IN_100MS)), new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID,MID_WATCHDOG_R, true ) );
		if(data != null){
			// answer holds the watchdog time in 100ms units
			int setTimeMs = data.getMessage()[0]*100;
			BUtil.println( "SpecificLMCBNode.setLmcbWatchdog: Watchdog set to " + setTimeMs + "ms");
			return true;
		}
		else{
			BUtil.println("SpecificLMCBNode.setLmcbWatchdog: Enabling watchdog failed.");
			return false;
		}
	}
 	
 	@Override
 	public void sendKeepAlifePacket(){
 		// an empty message keeps the watchdog alive
 		genericNode.send( new BfbMessage(), new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_MS,0, false ) );
 	}

	@Override
	public boolean stopAutomaticMessages(boolean internalUse) {
		BfbMessageData answerMsg;
		// Sending the report commands with period 0 stops them; each later step runs only if the
		// previous one was acknowledged, and its expected id is removed only after that
		// acknowledgement.
		answerMsg= genericNode.send( new BfbMessage(new BfbMessageData(CMD_GET_ANALOG_VALUES, 0)), new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true ), internalUse );
		if(answerMsg != null) {
			genericNode.unregisterExpectedAutoMessageId(MID_ANALOG_VALUES);
			answerMsg= genericNode.send( new BfbMessage(new BfbMessageData(CMD_GET_DIGITAL_SIGNALS, 0)), new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true ), internalUse );
			if(answerMsg != null) {
				genericNode.unregisterExpectedAutoMessageId(MID_DIGITAL_SIGNALS);
				answerMsg= genericNode.send( new BfbMessage(new BfbMessageData(CMD_GET_DIGITAL_SIGNALS, 0)), new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true ) , internalUse);
				if(answerMsg != null) {
					genericNode.unregisterExpectedAutoMessageId(MID_ERROR_CODE);
					// The answer to switching report-back off is not checked; the flag is cleared
					// as soon as this send returns.
					genericNode.send( new BfbMessage(new BfbMessageData(CMD_REPORT_BACK_MSGS, 0)), new BfbCommandBehaviour( BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true ), internalUse );
					automaticMeasurementRunning = false;
				}
			}
		}
		// True when the whole chain was acknowledged, and also when no measurement was running
		// before the call, because the flag is then already false.
		return !automaticMeasurementRunning;
	}
	
	
}

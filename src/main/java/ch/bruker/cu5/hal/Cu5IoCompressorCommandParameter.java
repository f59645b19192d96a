package ch.bruker.cu5.hal;

import ch.bruker.bfb.nodetree.node.SpecificCu5IoNodeIfc;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleBooleanParameter;
import ch.bruker.jac.config.SimpleStringParameter;
import ch.bruker.util.BConversion;
import ch.bruker.util.BPeriodicalWatchdog;
import ch.bruker.util.BUtil;
import ch.bruker.util.com.ComCommandDirected;
import ch.bruker.util.com.ComCommandDirection;
import ch.bruker.util.com.ComDeviceEnum;
import ch.bruker.util.com.ComProtocol;
import ch.bruker.util.com.SumitomoComProtocolCu;

import java.util.LinkedList;

/**
 * This class is responsible to send commands via the Cu5IO node to the compressor 
 * and to receive the answer sent by that compressor.
 * Basically we have the three following tasks:
 * 
 * - Send queued compressor commands to the loop (sendCommand).
 * - Queue compressor commands on request (compressorCommand).
 * - Handle the compressor answers (answerReceived). There, the received data are set into the corresponding parameters.
 *
 * In order to provide resetParametersToDefault() functionality, this class holds the compressor data (CompressorParameters).
 */
public class Cu5IoCompressorCommandParameter extends SimpleStringParameter {

	private static final long serialVersionUID = -8991457675348957590L;

	private final static int MAX_QUEUE_SIZE = 20;
	private enum CommandState{
		IDLE, WAITING_FOR_LOOP_ANSWER
	}

	private final NodeHolderIfc nodeHolder;
	private final LinkedList<ComCommandDirected> commandsFromLoopToSend= new LinkedList<ComCommandDirected>();
	private final CompressorParameters compressorParameters;
	private final ComDeviceEnum compressorNumber;
	private final SumitomoComProtocolCu sumitomoComProtocolcu;
	private BooleanParameter answerReceived;
	private BooleanParameter loopComEnableParam;
	private final int[] inBuffer = new int[256];
	private int inBufferIndex =0;
	private CommandState state = CommandState.IDLE;
	private BPeriodicalWatchdog cprReceiveWatchdog = new BPeriodicalWatchdog(3);
	private BPeriodicalWatchdog cprResendWatchdog = new BPeriodicalWatchdog(5);
	public Cu5IoCompressorCommandParameter(NodeHolderIfc nodeHolder, Configuration config){
		super("", Parameter.ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_PRIVATE);
		this.nodeHolder = nodeHolder;
		answerReceived = new SimpleBooleanParameter(false,"yes","no",Parameter.ParameterStorageClass.VOLATILE,Parameter.ParameterAccessLevel.PAR_READ_ONLY);
		answerReceived.setLogType(ParameterLogType.NOT_LOGGED);
		config.addParameter("COMPRESSOR_ANSWER_RECEIVED", answerReceived, "Compr. com", "");
		loopComEnableParam = new SimpleBooleanParameter(true,"enabled","disabled",Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_READ_ONLY);
		loopComEnableParam.setLogType(ParameterLogType.NOT_LOGGED);
		config.addParameter("COMPRESSOR_LOOP_COM_ENABLE", loopComEnableParam, "Compr. loop com","");
		compressorNumber = ComDeviceEnum.FIRST;

		compressorParameters = new CompressorParameters(config);
		sumitomoComProtocolcu = new SumitomoComProtocolCu(compressorParameters);
	}

	

	public synchronized void initialize() {
		commandsFromLoopToSend.clear();
		cprResendWatchdog.reset();
		cprReceiveWatchdog.reset();
		state = CommandState.IDLE;
	}

	/**
	 * This method is called periodically.
	 */
	public synchronized void sendCommand(){

		SpecificCu5IoNodeIfc cu5IoNode = nodeHolder.getSpecificCu5IoNode();
		if (state == CommandState.IDLE){
			// no send command on the loop so far, check whether there is currently a command on the compressor to send
			ComCommandDirected loopCommand = commandsFromLoopToSend.peek();
			if (cu5IoNode != null && loopCommand != null) {
				if (loopComEnableParam.getValue()) {
					if (cu5IoNode.sendCompressorCommand(loopCommand.command)){
						state = CommandState.WAITING_FOR_LOOP_ANSWER;
					}
				}
			}
			// Reset the command watchdog
			cprReceiveWatchdog.reset();
		} else {
			if (!cprReceiveWatchdog.countAndCheck()){
				if (!cprResendWatchdog.countAndCheck()){
					// Resend watchdog expired
					resetCom();
					// only report while answers had been received
					if (answerReceived.getValue()){
						BUtil.println("Cu5IoCompressorCommandParameter.sendCommand(): Error: received repeatedly no answer from compressor.");
					}
					resetParametersToDefault(false);
					// disable the loop communication
					loopComEnableParam.setValue(false);
				} else {
					// only report while answers had been received
					if (answerReceived.getValue()){
						BUtil.println("Cu5IoCompressorCommandParameter.sendCommand(): Error: received no answer from compressor, resending command");
					}
					// Normal watchdog, send will be retried now
					state = CommandState.IDLE;
				}
			}
		}
	}

	/**
	 * This method is called when a compressor answer is received from the loop
	 * @param answer the received answer data
	 */
	public synchronized void answerReceived(int[] answer){
		answerReceived.setValue(true);
		try{
			if (state == CommandState.WAITING_FOR_LOOP_ANSWER){

				ComProtocol comProtocol = sumitomoComProtocolcu;

				// copy the new data into the input buffer
				System.arraycopy(answer, 0, inBuffer, inBufferIndex, answer.length);
				inBufferIndex += answer.length;

				// test whether a complete message is available
				int messageLength = comProtocol.messageComplete(inBuffer, inBufferIndex);
				if (messageLength > 0){

					int[] completeAnswer = new int[messageLength];
					System.arraycopy(inBuffer, 0, completeAnswer, 0, messageLength);


					if (messageLength < inBufferIndex){

						BUtil.println("Cu5IoCompressorCommandParameter.answerReceived() " + compressorNumber + ": Warning: "
								+ "received more data than expected, ignoring excessive data.");

					}
					inBufferIndex = 0;

					// process the data
					ComCommandDirected commandDirected= commandsFromLoopToSend.peek();
					if ( comProtocol.handleMessageReceived(commandDirected, completeAnswer, compressorNumber) ){

						// commandDirected had successfully been handled by the received data, removed the latter from the list of commands to send
						commandsFromLoopToSend.removeFirst();
						// Reestablish communication flow for the next command..
						resetCom(); 
						// Start automatically sending the next command.
						sendCommand();
					} else {
						inBufferIndex =0;
					}
				}
			}else {
				BUtil.println("Cu5IoCompressorCommandParameter.answerReceived() " 
						+ compressorNumber+ ": Warning: "
						+ "Received compressor answer in idle state: "+ BConversion.intArrayToHexString(answer));
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void resetCom(){

		cprResendWatchdog.reset();
		// Reestablish communication flow for the next command.
		state = CommandState.IDLE;
		inBufferIndex = 0;
	}

	/**
	 * Adds a compressor command to the queue of commands to be sent to the loop.
	 * @param comCommand the command to be sent
	 * @param direction the direction of the command
	 * @return true if the command could be added to the compressor command queue.
	 */
	public synchronized boolean compressorCommand(int[] comCommand, ComCommandDirection direction){

		boolean commandAdded = false;
		try {
			if (commandsFromLoopToSend.size() <MAX_QUEUE_SIZE) {
				// queue is not full, add the new command
				commandsFromLoopToSend.add(new ComCommandDirected(comCommand,direction));
				commandAdded = true;
			}

		} catch (Exception e) { 
			e.printStackTrace();
		}
		return commandAdded;
	}

	public void resetParametersToDefault(boolean resetLoopCom){
		if (resetLoopCom) {
			loopComEnableParam.setValue(loopComEnableParam.getDefaultValue());
		}
		answerReceived.setValue(answerReceived.getDefaultValue());
		compressorParameters.resetParametersToDefault();
	}
	
	public void clearCommandQueue(){
		commandsFromLoopToSend.clear();
	}
	



}

package ch.bruker.cu5.logic.feature.comm;

import ch.bruker.cu5.hal.Cu5IoCompressorCommandParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.util.com.SumitomoComProtocol;
import ch.bruker.util.com.SumitomoComProtocol.SumitomoCommandEnum;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class CompressorComm {

	private Cu5IoCompressorCommandParameter compressorCommandParam;

	private static final int PARAMETERS_PER_SECOND = 2;

	/*
	 * EnumSets of commands, iterated in declaration order (fixed time order only)
	 */
	EnumSet<InitialReadWriteState> initialReadWriteStateSet;
	EnumSet<CyclicReadWriteState> cyclicReadWriteStateSet;

	Iterator<InitialReadWriteState> initialReadWriteStateIterator;
	Iterator<CyclicReadWriteState> cyclicReadWriteStateIterator;

	InitialReadWriteState initialReadWriteState;
	CyclicReadWriteState cyclicReadWriteState;
	// if an external command needs to be sent here we store it
	Queue<SumitomoCommandEnum> commandFifo = new LinkedList<SumitomoCommandEnum>();

	// possible compressor comm states
	enum CompressorCommState {
		INITIAL_RW, // sending all initialization commands
		CYCLIC_RW // sending cyclic commands
	}

	CompressorCommState compressorCommState; // holds current compressor comm state

	// separate list elements for each parameter to distribute over time
	enum InitialReadWriteState {
		// nothing yet
		;

		public final SumitomoCommandEnum cprReadWriteCommand;

		InitialReadWriteState(SumitomoCommandEnum cprReadWriteCommand) {
			this.cprReadWriteCommand = cprReadWriteCommand;
		}
	}

	// separate list elements for each parameter to distribute over time
	enum CyclicReadWriteState {
		READ_ALL_PRESS(SumitomoCommandEnum.READ_ALL_PRESS),
		READ_ALL_TEMP(SumitomoCommandEnum.READ_ALL_TEMP),
		READ_STATUS(SumitomoCommandEnum.READ_STATUS),
		READ_FW_OPH(SumitomoCommandEnum.READ_FW_OPH);

		public final SumitomoCommandEnum cprReadWriteCommand;

		CyclicReadWriteState(SumitomoCommandEnum cprReadWriteCommand) {
			this.cprReadWriteCommand = cprReadWriteCommand;
		}
	}

	public CompressorComm(Configuration config) {
		initialReadWriteStateSet = EnumSet.allOf(InitialReadWriteState.class);
		cyclicReadWriteStateSet = EnumSet.allOf(CyclicReadWriteState.class);

		restart();
	}

	public void intitialize(Configuration config) {
		 compressorCommandParam = (Cu5IoCompressorCommandParameter)config.getParameter("COMPRESSOR_COMMAND");
	}

	public void restart() {
		compressorCommState = CompressorCommState.INITIAL_RW;

		// initialise iterators
		initialReadWriteStateIterator = initialReadWriteStateSet.iterator();
		cyclicReadWriteStateIterator = cyclicReadWriteStateSet.iterator();
		if (compressorCommandParam != null)
			compressorCommandParam.clearCommandQueue();
	}

	public void loop() {
		// execute sequence of Compressor communications, put into lists to prioritize or
		// re-order, use PARAMETERS_PER_SECOND to scale communication load

		try {
			switch (compressorCommState) {
			case INITIAL_RW:
				// send all initial commands
				while (initialReadWriteStateIterator.hasNext()) {
					initialReadWriteState = initialReadWriteStateIterator.next();
					SumitomoCommandEnum command = initialReadWriteState.cprReadWriteCommand;
					compressorCommandParam.compressorCommand(SumitomoComProtocol.getCommand(command), command.direction);
				}
				// go to cyclic commands after all initial done
				compressorCommState = CompressorCommState.CYCLIC_RW;
				break;

			case CYCLIC_RW:
				for (int parametersPerSecond = 0; parametersPerSecond < (PARAMETERS_PER_SECOND); parametersPerSecond++) {
					//check if we have a command in the queue
					SumitomoCommandEnum command;
					if (!commandFifo.isEmpty()) {
						command = commandFifo.remove();
						compressorCommandParam.compressorCommand(SumitomoComProtocol.getCommand(command), command.direction);
					} else {
						// loop over all the cyclic reads
						if (!cyclicReadWriteStateIterator.hasNext())
							cyclicReadWriteStateIterator = cyclicReadWriteStateSet.iterator();
						cyclicReadWriteState = cyclicReadWriteStateIterator.next();
						command = cyclicReadWriteState.cprReadWriteCommand;
						compressorCommandParam.compressorCommand(SumitomoComProtocol.getCommand(command), command.direction);
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues the command unless it is already queued.
	 * @param command
	 * @return always true
	 */
	public boolean sendCommand(SumitomoCommandEnum command) {
		if(!commandFifo.contains(command))
			commandFifo.add(command);
		return true;
	}
}

/*
 * Holds a copy of the int array given to the constructor, so later changes to the caller's array
 * do not reach the command.
 */
package ch.bruker.bfb.nodetree.node.lmcb;

public class MaxonControllerCommand {

	// INITIALIZATION
	// *************************************************************************************

	private final int[] completeCommand;

	public MaxonControllerCommand(int[] command) {
		completeCommand = new int[command.length];
		System.arraycopy(command, 0, completeCommand, 0, completeCommand.length);
	}

	// INTERFACE
	// ********************************************************************************************
	public int[] getCompleteCommandAsArray() {

		// Returns the internal array itself, so writing to it changes this command.
		return completeCommand;
	}

}

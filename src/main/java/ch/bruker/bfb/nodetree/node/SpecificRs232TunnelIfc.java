/*
 * Declares RS-232 tunnel operations: sending a command given as an int array, setting the baud
 * rate, and adding or removing a handler for received messages.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.serial.SerialBaudRate;

public interface SpecificRs232TunnelIfc
{
	public abstract boolean sendRs232Command(final int command[]);

	public abstract boolean setRs232Baud(final SerialBaudRate baud);

	public abstract void registerRs232MessageReceivedHandler(BfbMessageEventHandlerIfc eventHandler);

	public abstract void unregisterRs232MessageReceivedHandler(BfbMessageEventHandlerIfc eventHandler);
}

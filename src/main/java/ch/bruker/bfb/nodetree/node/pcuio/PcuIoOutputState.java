/*
 * Holds the decoded output side of a PCU I/O board, which PcuIoMessageParser.parseOutputState
 * fills in place. The final fields fix the containers, but their contents stay mutable.
 */
package ch.bruker.bfb.nodetree.node.pcuio;

import ch.bruker.bfb.nodetree.node.io.FloatCommand;

import java.io.Serializable;

public class PcuIoOutputState implements Serializable {
	private static final long serialVersionUID = 4436469205809282709L;

	public final PcuIoPwmCommand pwmValues = new PcuIoPwmCommand();
	public final FloatCommand vacuumCurrent = new FloatCommand("");
	public final PcuIoDigitalOutput digOut = new PcuIoDigitalOutput();
}

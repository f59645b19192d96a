/*
 * Describes how a command waits: for a fixed number of milliseconds, for an acknowledgement, or
 * for an answer with a given id, and whether that wait blocks.
 */
package ch.bruker.bfb;

import java.io.Serializable;

public class BfbCommandBehaviour implements Serializable {
	private static final long serialVersionUID = 2967464585690113092L;
	
	public static enum Behaviour {
		WAIT_MS,
		WAIT_FOR_ACK,
		WAIT_FOR_ANSWER_ID;
	}
	
	public final Behaviour behaviour;
	public final int value;
	public boolean isBlocking;
	
	public BfbCommandBehaviour(BfbCommandBehaviour.Behaviour behaviour, boolean isBlocking) {
		this.behaviour = behaviour;
		// The two-argument constructor always leaves value at 0.
		this.value = 0;
		this.isBlocking = isBlocking;
	}
	
	public BfbCommandBehaviour(BfbCommandBehaviour.Behaviour behaviour, int valueMsOrAnswerId, boolean isBlocking) {
		this.behaviour = behaviour;
		this.value = valueMsOrAnswerId;
		this.isBlocking = isBlocking;
	}
}

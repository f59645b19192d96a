/*
 * Selects which received messages a handler takes: all of them, a single id, or a set of ids, with
 * type recording the mode and messageIds holding the ids.
 */
package ch.bruker.bfb;

import java.io.Serializable;

public class BfbEventHandlerType implements Serializable {
	private static final long serialVersionUID = 3148821282690841494L;
	
	public static final int GET_ALL_MESSAGES = 0;
	public static final int GET_SINGLE_MESSAGE = 1;
	public static final int GET_SET_OF_MESSAGES = 2;
	
	public final int type;
	public final int[] messageIds;
	
	public BfbEventHandlerType() {
		this.type = GET_ALL_MESSAGES;
		this.messageIds = null;
	}
	
	public BfbEventHandlerType(int receiveMessageId) {
		this.type = GET_SINGLE_MESSAGE;
		this.messageIds = new int[1];
		messageIds[0] = receiveMessageId;
	}
	
	public BfbEventHandlerType(int[] receiveMessageIds) {
		this.type = GET_SET_OF_MESSAGES;
		// Stores the caller's array itself, not a copy.
		this.messageIds = receiveMessageIds;
	}
}

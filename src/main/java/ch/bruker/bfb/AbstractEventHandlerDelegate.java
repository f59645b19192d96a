/*
 * Gives each delegate an id from a class-wide counter when it is constructed, and bases equality
 * and hashing only on that id.
 */
package ch.bruker.bfb;

import ch.bruker.util.rpc.RPCServer;

import java.io.Serializable;

public class AbstractEventHandlerDelegate implements Serializable {
	private static final long serialVersionUID = -7547253786077765649L;
	/**
	 * Transient, so Java serialization leaves this null in a deserialized copy.
	 */
	public transient RPCServer rpcServer;
	
	private static int id = 0;
	private final int myId = id++;
	
	/*
	 * Equality is based on the unique instance id only.
	 */
	public boolean equals (Object o) {
		if(o instanceof AbstractEventHandlerDelegate) {
			if(((AbstractEventHandlerDelegate) o).myId == this.myId) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public int hashCode() {
		return myId;
	}
}

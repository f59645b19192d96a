/*
 * Read-only connection flag that latches every change to false in two separate event flags, so two
 * consumers can each learn of a disconnection once, even if the board has reconnected before they
 * poll.
 */
package ch.bruker.jac.logic;

import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleBooleanParameter;

public class BoardConnectedBooleanParameter extends SimpleBooleanParameter {

	private static final long serialVersionUID = -2045262121718831265L;

	
	private boolean wasDisconnected;
	private boolean wasDisconnected2;

	
	public BoardConnectedBooleanParameter() {
		super(false, Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_READ_ONLY);
		setValueDescriptions("available", "not available");
	}
	
	@Override
	protected synchronized void setValueInternal(boolean value) {
		super.setValueInternal(value);
		if (value == false) {
			wasDisconnected  = true;
			wasDisconnected2  = true;
		}
	}
	
	/**
	 * Returns whether a disconnection occurred since the last call and clears this latch; the
	 * second latch is unaffected.
	 */
	public synchronized boolean getAndResetDisconnectedEvent() {
		boolean tmp = wasDisconnected;
		wasDisconnected = false;
		return tmp;
	}

	public synchronized boolean getAndResetDisconnectedEvent2() {
		boolean tmp = wasDisconnected2;
		wasDisconnected2 = false;
		return tmp;
	}

}

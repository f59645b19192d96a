/*
 * Timer that registers its worker thread, named after the timer, with ApplicationSupervision on
 * creation and unregisters it on cancel.
 */
package ch.bruker.jac.logic;

import java.util.Timer;

public class BTimer extends Timer {

	private String name;

	public BTimer(String name) {
		super(name);
		this.name = name;
		ApplicationSupervision.registerTimer(name);
	}

	public BTimer(String name, boolean isDaemon) {
		super(name, isDaemon);
		this.name = name;
		ApplicationSupervision.registerTimer(name);
	}

	@Override
	public void cancel() {
		// Unregistered first so the stopping thread is not reported as dead.
		ApplicationSupervision.unregisterTimer(name);
		super.cancel();
	}
	
}

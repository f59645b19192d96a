/*
 * Runs the given Runnable once on a daemon thread, then drops its reference so the runnable can be
 * collected.
 */
package ch.bruker.cu5.hal.bsms;

public class ConnectionThread extends Thread {

	private Runnable r;
	
	///////////////////////////////////////////////////////////////////
	
	public ConnectionThread(Runnable r) {

		this.r = r;
		
		setDaemon(true);
	}
	
	///////////////////////////////////////////////////////////////////
	
	public synchronized void run() {
		
		r.run();
		
		r = null;
	}
}

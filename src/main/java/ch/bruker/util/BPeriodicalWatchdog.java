package ch.bruker.util;

/**
 * Timer that counts up to a certain value and then returns warnings. The timer
 * counts up when you call "countAndCheck" and resets when you call "reset" or
 * "kick". 
 * 
 */
public class BPeriodicalWatchdog {
	private int timeoutPeriods;
	private int counter = 0;
	private boolean enabled = true;
	
	/**
	 * Creates a new Watchdog with a specified number of steps until it starts
	 * returning warnings.
	 * @param timeoutPeriods number of periods until timeout
	 */
	public BPeriodicalWatchdog (int timeoutPeriods) {
		this.timeoutPeriods = timeoutPeriods;
	}
	
	
	public synchronized void kick () {
		counter = 0;
	}
	/**
	 * Resets the timer.
	 */
	public synchronized void reset () {
		counter = 0;
	}
	/**
	 * Counts up one step and checks if timeout has occured.
	 * @return true - Watchdog is ok. false - Watchdog has elapsed.
	 */
	public synchronized boolean countAndCheck () {
		counter++;
		if (enabled && (counter > timeoutPeriods)) {
			return false;
		}
		return true;
	}
	/**
	 * Just counts one step to the end
	 */
	public synchronized void countUp () {
		counter++;
	}
	/**
	 * Counts the timer down
	 */
	public synchronized void countDown () {
		counter--;
		if (counter < 0)
			counter = 0;
	}
	/**
	 * Simply checks if the timeout has occured.
	 * @return true - Watchdog is ok. false - Watchdog has elapsed.
	 */
	public synchronized boolean check () {
		if (enabled && (counter > timeoutPeriods)) {
			return false;
		}
		return true;
	}
	/**
	 * Gives out the number of elapsed periods since the last reset.
	 * @return number of elapsed periods.
	 */
	public synchronized int getElapsedPeriods () { return counter; }
	/**
	 * Sets the number of periods until timeout happens.
	 * @param timeoutPeriods number of periods until timeout
	 */
	public synchronized void setTimeoutPeriods (int timeoutPeriods) { this.timeoutPeriods = timeoutPeriods; }
	/**
	 * Gives out the number of periods until timeout happens
	 * @return number of periods
	 */
	public synchronized int getTimeoutPeriods () { return timeoutPeriods; }
	/**
	 * Disables the watchdog but keeps counting if more ticks are counted.
	 */
	public synchronized void disable () { enabled = false; }
	/**
	 * Resets the counter and enables the watchdog again.
	 */
	public synchronized void enable () { reset(); enabled = true; }
	/**
	 * Checks if the watchdog is active
	 * @return true if this one is active
	 */
	public synchronized boolean isEnabled () {
		return enabled;
	}
}

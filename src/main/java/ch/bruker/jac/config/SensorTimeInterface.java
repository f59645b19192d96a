package ch.bruker.jac.config;

public interface SensorTimeInterface {
	/**
	 * Gets the time elapsed since the value of this sensor has been set the last
	 * time.
	 *
	 * @return time difference, in ms
	 */
	long getTimeSinceLastSet();
	
	long getTime();
}

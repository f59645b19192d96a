package ch.bruker.util.email;

/**
 * BooleanAndTime is a simple helper class to associate a time stamp with a boolean value,
 * typically a success or failure indication of some operation
 *
 */
public class BooleanAndTime {
	/** The flag indicating success or failure */
	public final boolean bool;
	/** The time stamp of this object instance */
	public final long time; // when the bool was set
	
	/**
	 * Constructor - associates a time stamp with the provided boolean value
	 * @param b boolean value
	 */
	public BooleanAndTime(boolean b) {
		this.bool = b;
		this.time = System.currentTimeMillis();
	}
	
}

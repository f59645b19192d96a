/*
 * A float sensor parameter that adds a millisecond timestamp in the protected time field, starting
 * at 0. The field can be set explicitly through setTime or by subclasses that stamp it themselves.
 * All accessors are synchronized on the instance, so reads and writes of time do not interleave
 * with each other.
 */
package ch.bruker.jac.config;

public class SensorValueFloatAndTimeParameter extends SensorValueFloatParameter implements SensorTimeInterface {
	public SensorValueFloatAndTimeParameter(
			float defaultValue,
			float min,
			float max,
			float stepSize,
			ParameterStorageClass storageClass,
			String format,
			ParameterAccessLevel accessLevel)
	{
		super(defaultValue, min, max, stepSize, storageClass, format, accessLevel);
	}

	public SensorValueFloatAndTimeParameter(
			String name,
			GuiGroupDefinition guiGroupDefinition,
			IsDefaultSelected isDefaultSelected,
			String displayedName,
			FloatParameterRange floatParameterRange,
			FloatParameterResolution floatParameterResolution,
			ParameterStorageClass storageClass,
			ParameterAccessLevel accessLevel,
			ParameterLogType logType)
	{
		super(
				name,
				guiGroupDefinition,
				isDefaultSelected,
				displayedName,
				floatParameterRange,
				floatParameterResolution,
				storageClass,
				accessLevel,
				logType);
	}

	/**
	 *
	 * @param time
	 *            Sets time.
	 */
	public synchronized void setTime(long time) {
		// Changes only the timestamp and leaves the float value untouched.
		this.time = time;
	}

	/**
	 *
	 * @return Gets time.
	 */
	public final synchronized long getTime() {
		return time;
	}

	public synchronized long getTimeSinceLastSet() {
		// Example: stamped at 1000 and called at 4500, it returns 3500. If time was never set, it
		// is still 0 and the result is the whole current epoch time.
		return System.currentTimeMillis() - time;
	}

	/**
	 * Last service/update time
	 */
	protected long time = 0;

	private static final long serialVersionUID = -4149609809577899452L;
}

/*
 * A float sensor parameter that stamps its time field with the current clock each time
 * setValueInternal runs. Both constructors forward their arguments unchanged to
 * SensorValueFloatAndTimeParameter. Callers therefore get an update time without calling setTime,
 * and getTimeSinceLastSet then measures from the most recent set.
 */
package ch.bruker.jac.config;

public class SensorValueFloatAndAutoTimeParameter extends SensorValueFloatAndTimeParameter {
	public SensorValueFloatAndAutoTimeParameter(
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
	
	public SensorValueFloatAndAutoTimeParameter(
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
	
	
	
	/*
	 * Records the current time whenever the value is set.
	 */
	@Override
	public synchronized void setValueInternal(float value) {
		// The stamp is written before delegating, so it is updated even if the base call throws.
		time = System.currentTimeMillis();
		super.setValueInternal(value);
	}

	private static final long serialVersionUID = -4149609809577899452L;
}

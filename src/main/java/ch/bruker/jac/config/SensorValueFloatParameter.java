/*
 * A float parameter for sensor readings that also accepts NaN and infinite values. Finite values
 * go through the base best-effort handling. Non-finite values are written directly through
 * setValueInternal after the old value is saved in backupValue. The boolean setValue is routed
 * into the same path.
 */
package ch.bruker.jac.config;

public class SensorValueFloatParameter extends SimpleFloatParameter {
	public SensorValueFloatParameter(float defaultValue,
			float min,
			float max,
			float stepSize,
			ParameterStorageClass storageClass, String format, ParameterAccessLevel accessLevel)
	{
		super(defaultValue, min, max, stepSize, storageClass, format, accessLevel);
	}
	
	public SensorValueFloatParameter(final String name,
			GuiGroupDefinition guiGroupDefinition,
			IsDefaultSelected isDefaultSelected,
			String displayedName,
			FloatParameterRange floatParameterRange,
			FloatParameterResolution floatParameterResolution,
			final ParameterStorageClass storageClass,
			final ParameterAccessLevel accessLevel,
			final ParameterLogType logType)
	{
		super(name,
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
	 * This methods sets the sensor value. NaN and infinite values are stored
	 * directly, bypassing the base class handling.
	 */
	public synchronized void setValueBestEffort(float value) {
		// A finite value such as 3.5 takes the base path. NaN or positive or negative infinity
		// takes the else branch.
		if (!Float.isInfinite(value) && !Float.isNaN(value)) {
			super.setValueBestEffort(value);
		} else {
			// The previous value is saved in backupValue before the non-finite value overwrites
			// it.
			backupValue = getValue();
			setValueInternal(value);
		}
	}

	public synchronized boolean setValue(float value) {
		// Returns true even when the base best-effort handling adjusts the value.
		setValueBestEffort(value);
		return true;
	}

	private static final long serialVersionUID = -4149609809577899452L;
}

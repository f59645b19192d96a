/*
 * A float parameter for sensor settings that offers a separate method accepting NaN and infinite
 * values. The inherited setValueBestEffort is not overridden here, so callers must call
 * setValueBestEffortWithNaNs explicitly to store non-finite values. Finite values take the same
 * base path in either case.
 */
package ch.bruker.jac.config;

public class SensorValueSettingFloatParameter extends SimpleFloatParameter {
	public SensorValueSettingFloatParameter(float defaultValue,
			float min,
			float max,
			float stepSize,
			ParameterStorageClass storageClass, String format, ParameterAccessLevel accessLevel)
	{
		super(defaultValue, min, max, stepSize, storageClass, format, accessLevel);
	}

	public SensorValueSettingFloatParameter(final String name,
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
	 * This methods allows nans and infinity values.
	 */
	public synchronized void setValueBestEffortWithNaNs(float value) {
		// Example: 2.0f goes to the base setValueBestEffort, while Float.NaN takes the else
		// branch.
		if (!Float.isInfinite(value) && !Float.isNaN(value)) {
			super.setValueBestEffort(value);
		} else {
			// Saves the current value in backupValue, then writes the non-finite value directly
			// through setValueInternal.
			backupValue = getValue();
			setValueInternal(value);
		}
	}

	private static final long serialVersionUID = -4149609809577899452L;
}

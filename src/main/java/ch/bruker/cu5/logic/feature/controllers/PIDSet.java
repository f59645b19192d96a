/*
 * Groups the three PID settings: gain kp, integral time ti and derivative time td. Each is a float
 * configuration parameter added to the given Configuration and wrapped in a FloatHistory. The
 * short constructor delegates with non-volatile storage, protected access, history size 1 and
 * allowNaNs false. The allowNaNs flag chooses between SensorValueSettingFloatParameter and
 * SimpleFloatParameter for all three, and later decides how setAllToNaN writes. The ranges are kp
 * 0 to 100 in steps of 0.01 with the caller's unit, ti 0 to 10000 s in steps of 0.1, and td 0 to
 * 1000 s in steps of 0.1.
 */
package ch.bruker.cu5.logic.feature.controllers;

import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.FloatParameter.FloatParameterRange;
import ch.bruker.jac.config.FloatParameter.FloatParameterResolution;
import ch.bruker.jac.config.Parameter.GuiGroupDefinition;
import ch.bruker.jac.config.Parameter.IsDefaultSelected;
import ch.bruker.jac.config.Parameter.ParameterAccessLevel;
import ch.bruker.jac.config.Parameter.ParameterLogType;
import ch.bruker.jac.config.Parameter.ParameterStorageClass;
import ch.bruker.jac.config.SensorValueSettingFloatParameter;
import ch.bruker.jac.config.SimpleFloatParameter;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;

public class PIDSet {
	/**
	 * Public so controllers can read the current gain and times directly through getValue().
	 */
	public FloatHistory kp;
	public FloatHistory ti;
	public FloatHistory td;
	/**
	 * Kept so that setAllToNaN uses the write method matching the parameter class chosen in the
	 * constructor.
	 */
	private boolean allowNaNs = false;

	public PIDSet(Configuration config, Float kpDefaultValue, String kpDisplayedName, String kpUnit, String kpName,
			GuiGroupDefinition kpGuiGroupDefinition, Float tipDefaultValue, String tiDisplayedName, String tiName,
			GuiGroupDefinition tiGuiGroupDefinition, Float tdDefaultValue, String tdDisplayedName, String tdName,
			GuiGroupDefinition tdGuiGroupDefinition) {
		this(config, kpDefaultValue, kpDisplayedName, kpUnit, kpName, kpGuiGroupDefinition, tipDefaultValue,
				tiDisplayedName, tiName, tiGuiGroupDefinition, tdDefaultValue, tdDisplayedName, tdName,
				tdGuiGroupDefinition, ParameterStorageClass.NON_VOLATILE, ParameterAccessLevel.PAR_PROTECTED, 1, false);
	}

	/**
	 * The default values are unboxed with floatValue(), so a null default throws
	 * NullPointerException. historySize is passed unchanged to each FloatHistory.
	 */
	public PIDSet(Configuration config, Float kpDefaultValue, String kpDisplayedName, String kpUnit, String kpName,
			GuiGroupDefinition kpGuiGroupDefinition, Float tipDefaultValue, String tiDisplayedName, String tiName,
			GuiGroupDefinition tiGuiGroupDefinition, Float tdDefaultValue, String tdDisplayedName, String tdName,
			GuiGroupDefinition tdGuiGroupDefinition, ParameterStorageClass parameterStorageClass,
			ParameterAccessLevel parameterAccessLevel, int historySize, boolean allowNaNs) {
		this.allowNaNs = allowNaNs;
		if (allowNaNs) {
			// In each range, the default comes first, followed by 0 and the maximum given twice,
			// for example 0f, 100f, 0f, 100f for kp.
			this.kp = new FloatHistory(
					new SensorValueSettingFloatParameter(kpName, kpGuiGroupDefinition, IsDefaultSelected.NO,
							kpDisplayedName, new FloatParameterRange(kpDefaultValue.floatValue(), 0f, 100f, 0f, 100f),
							new FloatParameterResolution(0.01f, "5.2", kpUnit), parameterStorageClass,
							parameterAccessLevel, ParameterLogType.EVENT_LOGGED).addto(config),
					historySize);
			this.ti = new FloatHistory(
					new SensorValueSettingFloatParameter(tiName, tiGuiGroupDefinition, IsDefaultSelected.NO,
							tiDisplayedName, new FloatParameterRange(tipDefaultValue.floatValue(), 0f, 10000f, 0f,
									10000f),
							new FloatParameterResolution(0.1f, "5.1", "s"), parameterStorageClass, parameterAccessLevel,
							ParameterLogType.EVENT_LOGGED).addto(config),
					historySize);
			this.td = new FloatHistory(
					new SensorValueSettingFloatParameter(tdName, tdGuiGroupDefinition, IsDefaultSelected.NO,
							tdDisplayedName, new FloatParameterRange(tdDefaultValue.floatValue(), 0f, 1000f, 0f,
									1000f),
							new FloatParameterResolution(0.1f, "5.1", "s"), parameterStorageClass, parameterAccessLevel,
							ParameterLogType.EVENT_LOGGED).addto(config),
					historySize);
		} else {
			// Same names, ranges, resolutions and logging as the branch above; only the parameter
			// class differs.
			this.kp = new FloatHistory(
					new SimpleFloatParameter(kpName, kpGuiGroupDefinition, IsDefaultSelected.NO, kpDisplayedName,
							new FloatParameterRange(kpDefaultValue.floatValue(), 0f, 100f, 0f, 100f),
							new FloatParameterResolution(0.01f, "5.2", kpUnit), parameterStorageClass,
							parameterAccessLevel, ParameterLogType.EVENT_LOGGED).addto(config),
					historySize);
			this.ti = new FloatHistory(
					new SimpleFloatParameter(tiName, tiGuiGroupDefinition, IsDefaultSelected.NO, tiDisplayedName,
							new FloatParameterRange(tipDefaultValue.floatValue(), 0f, 10000f, 0f, 10000f),
							new FloatParameterResolution(0.1f, "5.1", "s"), parameterStorageClass, parameterAccessLevel,
							ParameterLogType.EVENT_LOGGED).addto(config),
					historySize);
			this.td = new FloatHistory(
					new SimpleFloatParameter(tdName, tdGuiGroupDefinition, IsDefaultSelected.NO, tdDisplayedName,
							new FloatParameterRange(tdDefaultValue.floatValue(), 0f, 1000f, 0f, 1000f),
							new FloatParameterResolution(0.1f, "5.1", "s"), parameterStorageClass, parameterAccessLevel,
							ParameterLogType.EVENT_LOGGED).addto(config),
					historySize);
		}

	}

	/**
	 * Method to set all parameters to NaN
	 */
	public void setAllToNaN() {
		// The sensor-value parameters are written with setValueBestEffort, the simple ones with
		// setValue. How each handles NaN is decided by those methods.
		if (allowNaNs) {
			kp.setValueBestEffort(Float.NaN);
			ti.setValueBestEffort(Float.NaN);
			td.setValueBestEffort(Float.NaN);
		} else {
			kp.setValue(Float.NaN);
			ti.setValue(Float.NaN);
			td.setValue(Float.NaN);
		}
	}

	@Override
	public String toString() {
		// Concatenates the three current values, for example "P: 1.5 I: 120.0 D: 0.0". A value set
		// to NaN prints as NaN.
		return "P: " + kp.getValue() + " I: " + ti.getValue() + " D: " + td.getValue();
	}

}

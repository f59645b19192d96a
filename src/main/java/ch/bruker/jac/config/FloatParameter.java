/*
 * Holds one float configuration value together with its default, its accepted range, its display
 * and log ranges, and its step size. It also keeps several remembered copies: the value before the
 * last set (for revert), a snapshot, and the values last marked as stored on USB stick and in
 * internal flash. Writes go through setValue, which rejects out-of-range values,
 * setValueBestEffort, which clamps, or setValueAndUpdate, which clamps, lets the parent update
 * related objects, and then saves or reverts. All of these end in setValueInternal, which records
 * real changes in the event log queue and the changed flag. The getters and setters are
 * synchronized on the instance, so every remembered copy is read and written under one lock.
 */
package ch.bruker.jac.config;

import ch.bruker.util.BConversion;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * parent for classes with dymanic storage (internal flash or usb stick, persistent or volatile)
 * and optional observer during run time 
 */
public abstract class FloatParameter extends Parameter {
	/**
	 * Current value. It is changed only through setValueInternal, so every change reaches the
	 * event log queue and sets hasChangedValue.
	 */
	float value;
	float defaultValue;
	/**
	 * Value held before the last setValue or setValueBestEffort call; revert and
	 * setValueAndUpdate's failure path restore it.
	 */
	float backupValue;
	/**
	 * Value last marked as stored on USB stick; usbStickFileIsUpToDate compares it with the
	 * current value to decide whether that copy is stale.
	 */
	float persistentUsbStickValue;
	/**
	 * Value last marked as stored in internal flash, or last read back from the flash file;
	 * internalFlashFileIsUpToDate compares it with the current value.
	 */
	float persistentInternalFlashValue;
	float snapshotValue;
	float min;
	float max;
	/**
	 * Display range, kept separately from the accepted range min..max and defaulting to it;
	 * nothing here enforces it on the value.
	 */
	float displayedMin;
	float displayedMax;
	/**
	 * Log range, fixed at construction; numLogBits is derived from min, max and stepSize, not from
	 * these.
	 */
	final float loggedMin;
	final float loggedMax;
	float stepSize;
	FloatPrecision logFloatPrecision = null;
	/**
	 * Bit width of a logged value. The constructor recomputes it, and setNumLogBits can override
	 * it afterwards.
	 */
	int numLogBits = 32;
	
	public FloatParameter(float defaultValue,float min, float max, float stepSize,
			ParameterStorageClass storageClass, String format, ParameterAccessLevel accessLevel) {
		// Uses the accepted range as the log range.
		this(defaultValue, min, max, stepSize, min, max, storageClass, format, accessLevel);
	}
	
	public FloatParameter(float defaultValue, float min, float max, float stepSize, float loggedMin, float loggedMax,
			ParameterStorageClass storageClass, String format, ParameterAccessLevel accessLevel) {
		super(ParameterType.FLOAT_PARAMETER, storageClass, format, accessLevel);
		this.value = defaultValue;
		this.backupValue = defaultValue;
		this.defaultValue = defaultValue;
		persistentUsbStickValue = defaultValue;
		persistentInternalFlashValue = defaultValue;
		snapshotValue = defaultValue;
		this.min = min;
		this.max = max;
		this.loggedMin = loggedMin;
		this.loggedMax = loggedMax;
		displayedMin = min;
		displayedMax = max;
		this.stepSize = stepSize;
		
		// The step size must be a power of ten. For example, 0.01 gives -2 and passes, while 0.5
		// gives about -0.301 and throws; Math.abs is needed because % keeps the sign of a negative
		// exponent.
		float exp = (float) Math.log10(this.stepSize);
		if (Math.abs(exp % 1) > 0.001f) {
			throw new RuntimeException("Some FloatParameter(): log10(stepSize) must be multiple of 1 -> ... 10, 1 , 0.1, 0.01, ... ");
		}
		
		// Bounds are inclusive and may be equal. This check runs while the displayed range still
		// equals min..max.
		if (this.min > this.max || displayedMin > displayedMax || this.loggedMin > this.loggedMax) {
			throw new RuntimeException("Some FloatParameter(): some min > max");
		}
		// Must run after min, max and stepSize are assigned, since the bit width is derived from
		// them.
		calculateLogParameters();
	}
	
	public FloatParameter(String name, GuiGroupDefinition guiGroupDefinition, IsDefaultSelected isDefaultSelected,
			String displayedName, FloatParameterRange floatParameterRange, FloatParameterResolution floatParameterResolution,
			ParameterStorageClass storageClass, ParameterAccessLevel accessLevel, ParameterLogType logType) {
		this(floatParameterRange.defaultValue, floatParameterRange.min, floatParameterRange.max,
				floatParameterResolution.stepSize, floatParameterRange.loggedMin, floatParameterRange.loggedMax,
				storageClass, floatParameterResolution.format, accessLevel);
		this.setName(name);
		// Replaces the displayed range that the delegated constructor copied from min..max.
		this.displayedMin = floatParameterRange.displayedMin;
		this.displayedMax = floatParameterRange.displayedMax;
		setLogHeaderInfo(guiGroupDefinition, isDefaultSelected);
		setLogType(logType);
		setDisplayedNameAndUnit(displayedName, floatParameterResolution.unit);
	}
	
	public static class FloatParameterRange {
		float defaultValue;
		float min;
		float max;
		float displayedMin;
		float displayedMax;
		float loggedMin;
		float loggedMax;
		
		public FloatParameterRange(float defaultValue, float min, float max) {
			setValues(defaultValue, min, max, min, max);
		}
		
		public FloatParameterRange(float defaultValue, float min, float max, float displayedMin, float displayedMax) {
			setValues(defaultValue, min, max, displayedMin, displayedMax);
		}
		
		/**
		 * Call this after construction, because setValues resets the log range to min..max; it
		 * returns this so the call can be chained onto the constructor.
		 */
		public FloatParameterRange setLoggedRange(float loggedMin, float loggedMax) {
			this.loggedMin = loggedMin;
			this.loggedMax = loggedMax;
			return this;
		}
		
		private void setValues(float defaultValue, float min, float max, float displayedMin, float displayedMax) {
			this.defaultValue = defaultValue;
			this.min = min;
			this.max = max;
			this.displayedMin = displayedMin;
			this.displayedMax = displayedMax;
			this.loggedMin = min;
			this.loggedMax = max;
		}
	}
	
	public static class FloatParameterResolution {
		float stepSize;
		String format;
		String unit;
		
		public FloatParameterResolution(float stepSize, String format, String unit) {
			this.stepSize = stepSize;
			this.format = format;
			this.unit = unit;
		}
	}
	
	/** 
	 * may overrule specification with stronger scope
	 * @param config configuration to be added to
	 * @return fluent configuraton (for chaining)
	 */
	@Override
	public FloatParameter addto(Configuration config) {
		super.addto(config);
		return this;
	}

	@Override
	public final boolean isFloatParameter() {
		return true;
	}
	
	private void calculateLogParameters() {
		numLogBits = Integer.SIZE;
		// Counts steps across the range. For example, min 0, max 100 and step 0.1 give 1000
		// entries; adding 4 gives tmp 1004.
		long numLogEntries = Math.round((double) (max-min)/stepSize);
		long tmp = numLogEntries+4;
		// Finds the bit length of tmp, the first shift that leaves zero: 1004 is below 1024, so
		// numLogBits becomes 10. If tmp needs 32 or more bits, the width stays 32.
		for (int i=0; i< Integer.SIZE; i++) {
			if ((tmp >> i) == 0) {
				numLogBits = i;
				break;
			}
		}
	}
	
	public final synchronized void setNumLogBits(int numLogBits) { this.numLogBits = numLogBits; }
	public final synchronized int getNumLogBits() { return numLogBits; }
	
	public synchronized void setLogFloatPrecision(FloatPrecision logFloatPrecision) { this.logFloatPrecision = logFloatPrecision; }
	public synchronized FloatPrecision getLogFloatPrecision() { return logFloatPrecision; }
	
	public final synchronized void setDisplayedRange(float min, float max) {
		this.displayedMin = min;
		this.displayedMax = max;
	}
	
	public final synchronized float getDisplayedMin() { return displayedMin; }
	public final synchronized float getDisplayedMax() { return displayedMax; }

	/**
	 * Returns null when no queue exists; values are queued by setValueInternal in change order.
	 */
	public final synchronized Float pollEventLogQueue() {
		if (eventLogQueue != null)
			return (Float) eventLogQueue.poll();
		else
			return null;
	}
	
	public synchronized float getValue() { return value; }
	public final synchronized float getMin() { return min; } 
	public final synchronized float getMax() { return max; } 
	public final synchronized float getDefaultValue() { return defaultValue; } 
	public final synchronized float getStepSize() { return stepSize; }
	public final synchronized void takeSnapshot() {
		// The snapshot is independent of backupValue, so taking one does not affect revert.
		snapshotValue = getValue();
	}
	public final synchronized void restoreSnapshot() {
		// Skips the range check and leaves backupValue as it was, so a later revert goes back to
		// the value before the last set, not to the value before this restore.
		setValueInternal(snapshotValue);
	}

	@Override
	public final synchronized boolean revert() {
		setValueInternal(backupValue);
		return true;
	}

	@Override
	public final synchronized void resetToDefault() {
		// Like revert and restoreSnapshot, this skips the range check and does not update
		// backupValue.
		setValueInternal(defaultValue);
	}

	/**
	 * @param value the value to be stored
	 * @return a ConfigurationError (new configuration is active when status==JAC_DEF_OK)
	 */
	public synchronized JacPublicDefinitions.ConfigurationError setValueAndUpdate(float value) {
		JacPublicDefinitions.ConfigurationError status = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_WRITE_ERROR;
		// Clamps the value and stores the previous one as backup before related objects are
		// updated, so the revert below can undo it.
		setValueBestEffort(value);
		status = updateRelatedObjects();
		if (status == JacPublicDefinitions.ConfigurationError.JAC_DEF_OK) {
			try {
				// A failed save is only printed; the caller still gets JAC_DEF_OK.
				conditionalSaveToFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			this.revert();
		}
		return status;
	}

	public synchronized boolean setValue(float value) {
		// Bounds are inclusive. NaN fails both comparisons, so it is rejected and nothing changes.
		if((value >= getMin()) && (value <= getMax())) {
			backupValue = getValue();
			setValueInternal(value);
			return true;
		} else
			return false;
	}
	
	/**
	 * Clamps to the nearest bound; for example, with range 0..10, an input of 12 stores 10. NaN
	 * passes neither comparison and is stored as is.
	 */
	public synchronized void setValueBestEffort(float value) {
		if (value < getMin())
			value = getMin();
		else
		if (value > getMax())
			value = getMax();
		backupValue = getValue();
		setValueInternal(value);
	}
	
	protected synchronized void setValueInternal(float value) {
		// Compares bit patterns, so NaN replacing NaN does not count as a change, while 0.0
		// replacing -0.0 does.
		if (Float.floatToIntBits(this.value) != Float.floatToIntBits(value)) {
			if (eventLogQueue != null)
				eventLogQueue.add(value);
			hasChangedValue = true;
		}
		this.value = value;
	}
	
	/**
	 * Changing a bound neither recomputes numLogBits nor re-checks the current value.
	 */
	protected final synchronized void setMin(float min) { this.min = min; }
	protected final synchronized void setMax(float max) { this.max = max; }
	public synchronized float getLoggedMin() { return loggedMin; }
	public synchronized float getLoggedMax() { return loggedMax; }
	
	@Override
	protected final synchronized boolean usbStickFileIsUpToDate() {
		// Needed because NaN == NaN is false, so a stored NaN would otherwise always look stale.
		if (Float.isNaN(persistentUsbStickValue) && Float.isNaN(getValue()))
			return true;
		// Here 0.0 and -0.0 compare equal and count as up to date.
		if (persistentUsbStickValue == getValue())
			return true;
		else	
			return false;
	}

	@Override
	protected final synchronized void setUsbStickFileIsUpToDate() {
		persistentUsbStickValue = getValue();
	}

	@Override
	protected final synchronized boolean internalFlashFileIsUpToDate() {
		if (Float.isNaN(persistentInternalFlashValue) && Float.isNaN(getValue()))
			return true;
		if (persistentInternalFlashValue == getValue())
			return true;
		else	
			return false;
	}

	@Override
	protected final synchronized void setInternalFlashFileIsUpToDate() {
		persistentInternalFlashValue = getValue();
	}
	
	@Override
	protected final synchronized void setInternalFlashFileIsUpToDate(FileInputStream fis) {
		// If reading the file fails, the flash copy is assumed to hold the default, so it counts
		// as up to date only while the value equals the default.
		float value = defaultValue;
		try {
			value = readFloatValue(fis);
		} catch (Exception e) {
			e.printStackTrace();
		}
		persistentInternalFlashValue = value;
	}

	@Override
	protected synchronized void appendToStream(OutputStream os) throws Exception {
		float value = this.getValue();
		// Written as a type marker followed by the value's bytes; retrieveFromStream reads the
		// value back with readFloatValue.
		os.write("Float:".getBytes());
		os.write(BConversion.floatToByteArray(value));		
	}

	@Override
	protected synchronized void retrieveFromStream(InputStream is) throws Exception {
		float value = readFloatValue(is);
		// A stored value outside the current range is clamped, not rejected.
		setValueBestEffort(value);	
	}

	@Override
	public final synchronized void appendToLogString(StringBuffer logString) {
		logString.append(" = ");
		logString.append(getFormattedValue());
	}
	
	public synchronized boolean checkRange(float value) {
		if ((value >= getMin()) && (value <= getMax())) {
			return true;
		} else
			return false;
	}

	@Override
	public synchronized String getFormattedValue() {
		return getFormattedValue(getValue());
	}

	public synchronized String getFormattedValue(float f) {
		// Builds the pattern from format plus an f conversion, unless hasSpecialFloatFormat says
		// format already holds its conversion. For example, format ".2" gives "%.2f", which turns
		// 3.14159 into "3.14". Locale.US keeps the decimal point a dot.
		return String.format(Locale.US, "%"+format+(hasSpecialFloatFormat()? "" : "f"), f);
	}
}

/*
 * Holds one int configuration value together with its default, its accepted and display ranges,
 * and its step size. It also keeps remembered copies for revert, snapshot, and the values last
 * marked as stored on USB stick and in internal flash. Writes go through setValue, which rejects
 * out-of-range values, setValueBestEffort, which clamps, or setValueAndUpdate, which clamps,
 * updates related objects, and then saves or reverts. All of these end in setValueInternal, which
 * queues each real change for the event log. The getters and setters are synchronized on the
 * instance, so all of this state is shared under one lock.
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
public abstract class Int32Parameter extends Parameter {
	protected int value;
	protected int defaultValue;
	/**
	 * Value held before the last setValue or setValueBestEffort call; revert restores it.
	 */
	private int backupValue;
	/**
	 * Value last marked as stored on USB stick; it is compared with value to tell whether that
	 * copy is stale.
	 */
	private int persistentUsbStickValue;
	/**
	 * Value last marked as stored in internal flash, or last read back from the flash file.
	 */
	private int persistentInternalFlashValue;
	private int snapshotValue;
	protected int min;
	protected int max;
	protected int displayedMin;
	protected int displayedMax;
	private int stepSize;
	private int numLogBits;
	
	public Int32Parameter(int defaultValue,int min, int max, int stepSize,
			ParameterStorageClass storageClass, String format, ParameterAccessLevel accessLevel) {
		super(ParameterType.INT_PARAMETER, storageClass, format, accessLevel);
		this.value = defaultValue;
		this.defaultValue = defaultValue;
		this.backupValue = defaultValue;
		persistentUsbStickValue = defaultValue;
		persistentInternalFlashValue = defaultValue;
		snapshotValue = defaultValue;
		this.min = min;
		this.max = max;
		displayedMin = min;
		displayedMax = max;
		this.stepSize = stepSize;
		// Must follow the assignments above; it also rejects step sizes that are not a power of
		// ten.
		calculateLogParameters();
	}
	
	public Int32Parameter(String name, GuiGroupDefinition guiGroupDefinition, IsDefaultSelected isDefaultSelected,
		String displayedName, Int32ParameterRange int32ParameterRange, Int32ParameterResolution int32ParameterResolution,
		ParameterStorageClass storageClass, ParameterAccessLevel accessLevel, ParameterLogType logType) {
		this(int32ParameterRange.defaultValue, int32ParameterRange.min, int32ParameterRange.max,
			int32ParameterResolution.stepSize, storageClass, int32ParameterResolution.format, accessLevel);
		this.setName(name);
		// Replaces the displayed range that the delegated constructor copied from min..max.
		this.displayedMin = int32ParameterRange.displayedMin;
		this.displayedMax = int32ParameterRange.displayedMax;
		setLogHeaderInfo(guiGroupDefinition, isDefaultSelected);
		setLogType(logType);
		setDisplayedNameAndUnit(displayedName, int32ParameterResolution.unit);
	}
	
	public static class Int32ParameterRange {
		int defaultValue;
		int min;
		int max;
		int displayedMin;
		int displayedMax;
		
		public Int32ParameterRange(int defaultValue, int min, int max) {
			setValues(defaultValue, min, max, min, max);
		}
		
		public Int32ParameterRange(int defaultValue, int min, int max, int displayedMin, int displayedMax) {
			setValues(defaultValue, min, max, displayedMin, displayedMax);
		}
		
		private void setValues(int defaultValue, int min, int max, int displayedMin, int displayedMax) {
			this.defaultValue = defaultValue;
			this.min = min;
			this.max = max;
			this.displayedMin = displayedMin;
			this.displayedMax = displayedMax;
		}
	}
	
	public static class Int32ParameterResolution {
		int stepSize;
		String format;
		String unit;
		
		/**
		 * An empty format makes getFormattedValue use a plain "%d".
		 */
		public Int32ParameterResolution(int stepSize, String unit) {
			this.stepSize = stepSize;
			this.format = "";
			this.unit = unit;
		}
	}
	
	/** 
	 * may overrule specification with stronger scope
	 * @param config configuration to be added to
	 * @return fluent configuration (for chaining)
	 */
	@Override
	public Int32Parameter addto(Configuration config) {
		super.addto(config);
		return this;
	}
	
	@Override
	public final boolean isIntParameter() {return true;}
	
	private void calculateLogParameters() {
		float exp = (float) Math.log10(stepSize);
		// For example, step 1 gives exponent 0 and step 10 gives 1, so both pass, while step 5
		// gives about 0.699 and throws.
		if (Math.abs(exp % 1) > 0.001f) {
			throw new RuntimeException("Some Int32Parameter(): log10(stepSize) must be multiple of 1 -> ... 10, 1 , 0.1, 0.01, ... ");
		}
		
		numLogBits = Integer.SIZE;
		// For example, a range of 0..1000 with step 1 gives 1000 entries, so tmp is 1004. Its bit
		// length is 10, because 1004 is below 1024, so numLogBits becomes 10. If tmp needs 32 or
		// more bits, the width stays 32.
		long numLogEntries = Math.round((double) (max-min)/stepSize);
		long tmp = numLogEntries+4;
		for (int i=0; i< Integer.SIZE; i++) {
			if ((tmp >> i) == 0) {
				numLogBits = i;
				break;
			}
		}
	}
	
	public final synchronized void setNumLogBits(int numLogBits) { this.numLogBits = numLogBits; }
	public final synchronized int getNumLogBits() { return numLogBits; }

	public final synchronized void setDisplayedRange(int min, int max) {
		this.displayedMin = min;
		this.displayedMax = max;
	}
	
	public final synchronized int getDisplayedMin() { return displayedMin; }
	public final synchronized int getDisplayedMax() { return displayedMax; }

	/**
	 * Returns null when no queue exists; otherwise it returns the oldest queued change.
	 */
	public final synchronized Integer pollEventLogQueue() {
		if (eventLogQueue != null)
			return (Integer) eventLogQueue.poll();
		else
			return null;
	}
	
	public synchronized int getValue() { return value; }
	public final synchronized int getMin() { return min; } 
	public final synchronized int getMax() { return max; } 
	public final synchronized int getDefaultValue() { return defaultValue; } 
	public final synchronized int getStepSize() { return stepSize; }
	public final synchronized void takeSnapshot() {
		snapshotValue = getValue();
	}
	public final synchronized void restoreSnapshot() {
		// Skips the range check and leaves backupValue as it was; revert and resetToDefault behave
		// the same way.
		setValueInternal(snapshotValue);
	}

	@Override
	public final synchronized boolean revert() {
		setValueInternal(backupValue);
		return true;
	}

	@Override
	public final synchronized void resetToDefault() {
		setValueInternal(defaultValue);
	}

	/**
	 * @param value the value to be stored
	 * @return a ConfigurationError (new configuration is active when status==JAC_DEF_OK)
	 */
	public synchronized JacPublicDefinitions.ConfigurationError setValueAndUpdate(int value) {
		JacPublicDefinitions.ConfigurationError status = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_WRITE_ERROR;
		// Storing the backup before related objects are updated lets the revert below restore the
		// previous value.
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

	public synchronized boolean setValue(int value) {
		// Bounds are inclusive; an out-of-range value leaves both value and backup untouched.
		if((value >= getMin()) && (value <= getMax())) {
			backupValue = getValue();
			return setValueInternal(value);
		} else
			return false;
	}
	
	public synchronized void setValueBestEffort(int value) {
		// Clamps to the nearest bound; for example, with range 1..100, an input of 0 stores 1.
		if (value < getMin())
			value = getMin();
		else
		if (value > getMax())
			value = getMax();
		backupValue = getValue();
		setValueInternal(value);
	}
	
	protected synchronized boolean setValueInternal(int value) {
		// Only a real change is queued and sets hasChangedValue; the method always returns true.
		if (this.value != value) {
			if (eventLogQueue != null)
				eventLogQueue.add(value);
			hasChangedValue = true;
		}
		this.value = value;
		return true;
	}
	
	/**
	 * Changing a bound neither recomputes numLogBits nor re-checks the current value.
	 */
	protected final synchronized void setMin(int min) { this.min = min; }
	protected final synchronized void setMax(int max) { this.max = max; }
	
	@Override
	protected synchronized boolean usbStickFileIsUpToDate() {
		if (persistentUsbStickValue == getValue())
			return true;
		else	
			return false;
	}

	@Override
	protected synchronized void setUsbStickFileIsUpToDate() {
		persistentUsbStickValue = getValue();
	}

	@Override
	protected final synchronized boolean internalFlashFileIsUpToDate() {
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
		// If reading the file fails, the flash copy is assumed to hold the default.
		int value = defaultValue;
		try {
			value = readIntValue(fis);
		} catch (Exception e) {
			e.printStackTrace();
		}
		persistentInternalFlashValue = value;
	}

	@Override
	protected final synchronized void appendToStream(OutputStream os) throws Exception {
		int value = this.getValue();
		// Written as a type marker followed by the value's bytes; retrieveFromStream reads the
		// value back with readIntValue and clamps it.
		os.write("Int:".getBytes());
		os.write(BConversion.intToByteArray(value));		
	}

	@Override
	protected final synchronized void retrieveFromStream(InputStream is) throws Exception {
		int value = readIntValue(is);
		setValueBestEffort(value);	
	}
	
	@Override
	public synchronized void appendToLogString(StringBuffer logString) {
		logString.append(" = ");
		logString.append(getFormattedValue());
	}
	
	public synchronized boolean checkRange(int value) {
		if ((value >= getMin()) && (value <= getMax())) {
			return true;
		} else
			return false;
	}

	@Override
	public synchronized String getFormattedValue() {
		return getFormattedValue(getValue());
	}

	public synchronized String getFormattedValue(int i) {
		// Appends a d conversion unless hasSpecialFloatFormat says format already holds its
		// conversion; with the empty format from Int32ParameterResolution, the pattern is "%d".
		return String.format(Locale.US, "%"+format+(hasSpecialFloatFormat()? "" : "d"), i);
	}
}

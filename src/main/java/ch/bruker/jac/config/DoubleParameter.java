/*
 * Holds one double configuration setting with an inclusive range [min, max], a step size, a
 * separate displayed range, and default, backup, snapshot and last-persisted values. setValue
 * rejects values outside the range, while setValueBestEffort clamps them into it. Both keep the
 * old value as backup and end in setValueInternal, which flags the change and queues it for the
 * event log. setValueAndUpdate clamps, updates related objects, then saves or reverts. The
 * constructor also derives numLogBits, the bits needed to count the steps across the range plus a
 * margin of four.
 */
package ch.bruker.jac.config;

import ch.bruker.util.BConversion;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public abstract class DoubleParameter extends Parameter {

    double value;
    double defaultValue;
    double backupValue;
    double persistentUsbStickValue;
    double persistentInternalFlashValue;
    double snapshotValue;
    /**
     * Hard limits used by setValue, setValueBestEffort and checkRange; displayedMin and
     * displayedMax start equal to them but can change independently.
     */
    double min;
    double max;
    double displayedMin;
    double displayedMax;
    double stepSize;
    /**
     * Stays null until setLogFloatPrecision is called.
     */
    FloatPrecision logFloatPrecision = null;
    /**
     * Result of calculateLogParameters unless replaced through setNumLogBits.
     */
    int numLogBits;

    public DoubleParameter(double defaultValue, double min, double max, double stepSize,
    					   ParameterStorageClass storageClass, String format, ParameterAccessLevel accessLevel) {
        super(ParameterType.DOUBLE_PARAMETER, storageClass, format, accessLevel);
        value               = defaultValue;
        backupValue         = defaultValue;
        this.defaultValue   = defaultValue;
        persistentUsbStickValue     = defaultValue;
        persistentInternalFlashValue= defaultValue;
        snapshotValue       = defaultValue;
        this.min            = min;
        this.max            = max;
        displayedMin        = min;
        displayedMax        = max;
        this.stepSize       = stepSize;
        // Must run after min, max and stepSize are assigned, since the calculation reads them; an
        // invalid step size makes the constructor throw.
        calculateLogParameters();
    }

    @Override
    public final boolean isDoubleParameter(){
        return true;
    }

    private void calculateLogParameters(){
        // logFloatPrecision is not calculated here
        float exp = (float) Math.log10(stepSize);
        if (Math.abs(exp%1) > 0.001f){
            throw new RuntimeException("Some DoubleParameter(): log10(stepSize) must be multiple of 1 -> ... 10, 1 , 0.1, 0.01, ... ");
        }
        // Example: min 0, max 100, stepSize 0.1 gives 1000 entries. tmp is then 1004, which is
        // below 1024, so the first shift that reaches zero is 10 and numLogBits becomes 10.
        long numLogEntries = Math.round((max - min) / stepSize);
        numLogBits = 32; // 32 bits by default
        long tmp = numLogEntries+4; // margin of 4 entries above the range
        // A non-negative tmp reaches zero within 64 shifts. A negative tmp, possible when max lies
        // well below min, never does under the arithmetic shift, so numLogBits stays 32.
        for (int i=0; i<64; i++) {
            if (tmp >> i == 0) {
                numLogBits = i;
                break;
            }
        }
    }

    final public synchronized void setNumLogBits(int numLogBits){
        this.numLogBits = numLogBits;
    }

    final public synchronized int getNumLogBits(){
        return numLogBits;
    }

    synchronized public void setLogFloatPrecision(FloatPrecision logFloatPrecision){
        this.logFloatPrecision = logFloatPrecision;
    }

    synchronized public FloatPrecision getLogFloatPrecision(){
        return logFloatPrecision;
    }

    /**
     * Only changes what getDisplayedMin and getDisplayedMax report; the setters still check
     * against min and max.
     */
    final synchronized public void setDisplayedRange(double min, double max){
        displayedMin = min;
        displayedMax = max;
    }

    final synchronized public double getDisplayedMin() {
        return displayedMin;
    }

    final synchronized public double getDisplayedMax() {
        return displayedMax;
    }

    final synchronized public Double pollEventLogQueue(){
        if (eventLogQueue != null) {
            return (Double) eventLogQueue.poll();
        } else {
            return null;
        }
    }

    final synchronized public double getValue() {
        return value;
    }

    final synchronized public double getMin(){
        return min;
    }

    final synchronized public double getMax() {
        return max;
    }

    final synchronized public double getDefaultValue() {
        return defaultValue;
    }

    final synchronized public double getStepSize(){
        return stepSize;
    }

    final synchronized public void takeSnapshot(){
        snapshotValue = getValue();
    }

    /**
     * Bypasses the range check and the backup, so a later revert returns to the value before the
     * last setValue, not to the value before this restore.
     */
    final synchronized public void restoreSnapshot() {
        setValueInternal(snapshotValue);
    }

    @Override
    final synchronized public boolean revert(){
        setValueInternal(backupValue);
        return true;
    }

    @Override
    final synchronized public void resetToDefault(){
        setValueInternal(defaultValue);
    }

    /**
     * Out-of-range input is clamped rather than rejected, so updateRelatedObjects sees a value
     * inside [min, max] for any input except NaN. On a non-OK status, revert restores the value
     * from before the clamp; save errors are only printed and leave the status JAC_DEF_OK.
     */
    public synchronized JacPublicDefinitions.ConfigurationError setValueAndUpdate(double value) {
        JacPublicDefinitions.ConfigurationError status = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_WRITE_ERROR;
        setValueBestEffort(value);
        status = updateRelatedObjects();
        if (status == JacPublicDefinitions.ConfigurationError.JAC_DEF_OK) {
            try{
                conditionalSaveToFile();
            }catch(Exception e){
                e.printStackTrace();
            }
        } else {
            revert();
        }
        return status;
    }

    /**
     * Example: with range 0..10, setValue(12) returns false and leaves value and backup untouched;
     * NaN fails both comparisons and is rejected too.
     */
    synchronized public boolean setValue(double value) {
    	if (value >= getMin() && value <= getMax()){
    		backupValue = getValue();
    		setValueInternal(value);
    		return true;
    	}
    	return false;
    }

    /**
     * Example: with range 0..10, input 12 stores 10 and input -3 stores 0; NaN fails both
     * comparisons, so it is stored unclamped.
     */
    synchronized public void setValueBestEffort(double value) {
        if (value < getMin()) {
            value = getMin();
        } else if (value > getMax()) {
            value = getMax();
        }
        backupValue = getValue();
        setValueInternal(value);
    }

    synchronized protected void setValueInternal(double value) {
        // Compares bit patterns, so NaN replacing NaN is no change, while 0.0 replacing -0.0 is a
        // change.
        if (Double.doubleToLongBits(this.value) != Double.doubleToLongBits(value)) {
        	if (eventLogQueue != null) {
        	    eventLogQueue.add(value);
            }
        	hasChangedValue = true;
        }
        this.value = value;
    }

    /**
     * The current value is not re-checked against the new limit.
     */
    final synchronized protected void setMin(double min) {
        this.min = min;
    }

    final synchronized protected void SetMax(double max) {
        this.max = max;
    }

    /**
     * Plain == is used here, so 0.0 and -0.0 count as equal and a NaN value never matches.
     */
    @Override
    final synchronized protected boolean usbStickFileIsUpToDate() {
        if (this.persistentUsbStickValue == getValue()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    final synchronized protected void setUsbStickFileIsUpToDate() {
        persistentUsbStickValue = getValue();
    }

    @Override
    final synchronized protected boolean internalFlashFileIsUpToDate() {
        if (this.persistentInternalFlashValue == getValue()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    final synchronized protected void setInternalFlashFileIsUpToDate() {
        persistentInternalFlashValue = getValue();
    }

    /**
     * Records what the flash file holds; if reading throws, the stack trace is printed and
     * defaultValue is recorded instead.
     */
    @Override
    final synchronized protected void setInternalFlashFileIsUpToDate(FileInputStream fis) {
        double value = this.defaultValue;
        try {
            value = readDoubleValue(fis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        persistentInternalFlashValue = value;
    }

    /**
     * Writes the ASCII tag "Double:" followed by the bytes from BConversion.doubleToByteArray.
     */
    @Override
    final synchronized protected void appendToStream(OutputStream os) throws Exception {

        double value = getValue();
        os.write("Double:".getBytes());
        os.write(BConversion.doubleToByteArray(value));
    }
    /**
     * A stored value outside the current range comes back clamped to the nearest limit rather than
     * rejected; the old value becomes the backup.
     */
    @Override
    final synchronized protected void retrieveFromStream(InputStream is) throws Exception {
        double value = readDoubleValue(is);
        setValueBestEffort(value);
    }

    /**
     * Example: with format "4.2", a value of 3.14159 appends " = 3.14".
     */
    @Override
    final synchronized public void appendToLogString(StringBuffer logString){
        logString.append(" = ");
        logString.append(getFormattedValue());
    }

    /**
     * Same inclusive test as setValue, without changing anything; NaN returns false.
     */
    synchronized public boolean checkRange(double value){
    if (value >= getMin() && value <= getMax()){
        return true;
    }
    else {
        return false;
    }
}

    @Override
    synchronized public String getFormattedValue() {
        return getFormattedValue(getValue());
    }

    /**
     * Builds "%" + format + "f" unless hasSpecialFloatFormat() is true, in which case format must
     * carry its own conversion character. Locale.US fixes '.' as the decimal separator. Example:
     * format "5.2" with 3.14159 gives " 3.14".
     */
    synchronized public String getFormattedValue(double d) {
        return String.format(Locale.US, "%" + format + (hasSpecialFloatFormat() ? "" : "f"), d);
    }
}

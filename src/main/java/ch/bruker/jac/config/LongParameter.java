package ch.bruker.jac.config;

import ch.bruker.util.BConversion;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public abstract class LongParameter extends Parameter { 

    protected long defaultValue;
    private   long backupValue;
    private   long persistentUsbStickValue;
    private   long persistentInternalFlashValue;
    private   long snapshotValue;
    protected long value;

    protected long min;
    protected long max;
    protected long displayedMin;
    protected long displayedMax;
    private long stepSize;

    private long numLogBytes = 4;

    public LongParameter(long value, 
            long min,
            long max,
            long stepSize,
            ParameterStorageClass storeType, 
            String  displayFormat,
            ParameterAccessLevel accessLevel) {
        super(Parameter.ParameterType.INT_PARAMETER, storeType, displayFormat, accessLevel);
        this.value = value;
        this.defaultValue = value;
        backupValue            = defaultValue;
        persistentUsbStickValue     = defaultValue;
        persistentInternalFlashValue = defaultValue;
        snapshotValue          = defaultValue; 
        this.min = min;
        this.max = max;
        this.displayedMin = min;
        this.displayedMax = max;
        this.stepSize = stepSize;

        float exp = (float)Math.log10(this.stepSize);
        if(Math.abs(exp % 1) > 1E-3f) {
            throw new RuntimeException("Some LongParameter(): log10(stepSize) must be multiple of 1 -> ... 10, 1 , 0.1, 0.01, ... ");
        }

        // find num bytes required for range
        numLogBytes = 4;
        long numLogEntries = Math.round((double) (max - min) / this.stepSize);
        for(long i=1; i<5; i++) {
            long maxEntriesInBytes = (1L << (int) (8*i)) - 4;
            if(maxEntriesInBytes > numLogEntries) {
                numLogBytes = i;
                break;
            }
        }
    }

    @Override
    public final boolean isIntParameter() {
        return true;
    }

    // synchronized accessors
    public final synchronized void setLogHeaderInfo(GuiGroupDefinition guiGroupElement, int numLogBytes) {
        this.numLogBytes = numLogBytes;
        this.setLogHeaderInfo(guiGroupElement);
    }

    public final synchronized void setNumLogBytes(long numLogBytes) {
        this.numLogBytes = numLogBytes;
    }

    public final synchronized long getNumLogBytes() {
        return numLogBytes;
    }

    public final synchronized void setDisplayedRange(long min, long max) {
        this.displayedMin = min;
        this.displayedMax = max;
    }

    public final synchronized long getDisplayedMin() {
        return displayedMin;
    }

    public final synchronized long getDisplayedMax() {
        return displayedMax;
    }
    
    public final synchronized Long pollEventLogQueue() {
        if (eventLogQueue != null) {
            return (Long) eventLogQueue.poll();
        }
        return null;
    }

    // synchronized accessors
    public synchronized long getValue() {
        return value;
    }

    public final synchronized long getMin() {
        return min;
    }

    public final synchronized long getMax() {
        return max;
    }

    public final synchronized long getDefaultValue() {
        return defaultValue;
    }

    public final synchronized long getStepSize() {
        return stepSize;
    }

    public final synchronized void takeSnapshot() {
        snapshotValue = getValue();
    }

    public final synchronized void restoreSnapshot() {
        setValueInternal(snapshotValue);
    }

    public final synchronized boolean revert() {
        setValueInternal(backupValue);
        return true;
    }
    
    public synchronized JacPublicDefinitions.ConfigurationError setValueAndUpdate(long value) {
        JacPublicDefinitions.ConfigurationError status = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_WRITE_ERROR;
        setValueBestEffort(value);
        status = updateRelatedObjects();
        if(status == JacPublicDefinitions.ConfigurationError.JAC_DEF_OK) {
            try {
                conditionalSaveToFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            revert();
        }
        return status;
    }

    public final synchronized void resetToDefault() {
        setValueInternal(defaultValue); 
    }

    public synchronized boolean setValue(long _value) { 
        if(_value >= getMin() && _value <= getMax()) {
            backupValue = getValue();
            return setValueInternal(_value);
        } else {
            return false;
        }
    }

    public synchronized void setValueBestEffort(long _value) {
        if(_value < getMin()) {
            _value = getMin();
        } else if(_value > getMax()) {
            _value = getMax();

        }
        backupValue = getValue();
        setValueInternal(_value);
    }

    protected synchronized boolean setValueInternal(long _value) {
        if(value != _value) {
            if (eventLogQueue != null) {
                eventLogQueue.add(_value);
            }
            hasChangedValue = true;
        }
        value = _value;
        return true;
    }

    protected final synchronized void setMin(long _min) {
        min  = _min;
    }

    protected final synchronized void setMax(long _max) {
        max  = _max;
    }

    protected synchronized boolean usbStickFileIsUpToDate() {
        if(persistentUsbStickValue != this.getValue()) {
            return false;
        }
        return true;
    }

    protected synchronized void setUsbStickFileIsUpToDate() {
        persistentUsbStickValue = this.getValue();
    }

    protected final synchronized boolean internalFlashFileIsUpToDate() {
        if(persistentInternalFlashValue != this.getValue()) {
            return false;
        }
        return true;
    }

    protected final synchronized void setInternalFlashFileIsUpToDate() {
        persistentInternalFlashValue = this.getValue();
    }

    protected final synchronized void setInternalFlashFileIsUpToDate(FileInputStream fis) {
        long value = defaultValue;
        try {
            value = readLongValue(fis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        persistentInternalFlashValue = value;
    }

    protected final synchronized void appendToStream(OutputStream os) throws Exception {
        long value = getValue();
        os.write("Int:".getBytes());
        os.write(BConversion.longToByteArray(value));
    } 

    protected final synchronized void retrieveFromStream(InputStream is) throws Exception {
        long value = readLongValue(is);
        setValueBestEffort(value);
    }

    public synchronized void appendToLogString(StringBuffer logString)  {
        logString.append(" = ");
        logString.append(this.getFormattedValue()); 
    }

    public synchronized boolean checkRange(long _value) {
        if(_value >= getMin() && _value <= getMax()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public synchronized String  getFormattedValue() {
        return getFormattedValue(getValue());
    }

    public synchronized String  getFormattedValue(long l) {
        return String.format(Locale.US, "%" + this.format +  (this.hasSpecialFloatFormat()?"":"d"), l);
    }
}

/*
 * Holds one boolean configuration setting together with its default, the value before the last
 * change, a snapshot, and the values last recorded as stored on the USB stick and in internal
 * flash. Writes go through setValue, which keeps the previous value as backup, and then
 * setValueInternal, which flags a change and queues the new value for event logging only when it
 * differs. setValueAndUpdate chains this with updateRelatedObjects and then either saves to file
 * or reverts to the backup. The methods that read or change these fields are synchronized on the
 * instance.
 */
package ch.bruker.jac.config;

import ch.bruker.util.BConversion;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BooleanParameter extends Parameter{

    /**
     * Current value; after construction only setValueInternal writes it, which keeps the change
     * flag and the event queue in step with it.
     */
    boolean value;
    boolean defaultValue;
    /**
     * Value held before the most recent setValue; revert restores it, and only one level of
     * history is kept.
     */
    boolean backupValue;
    /**
     * Last value recorded for the USB stick file; usbStickFileIsUpToDate compares the current
     * value against it.
     */
    boolean persistentUsbStickValue;
    boolean persistentInternalFlashValue;
    /**
     * Written only by the constructors and takeSnapshot, so intermediate setValue calls do not
     * disturb it, unlike backupValue.
     */
    boolean snapshotValue;
    String falseDescription = "-";
    String trueDescription = "-";

    /**
     * Bundles the default and both value texts for the full constructor.
     */
    public static class BooleanParameterRange{
        boolean defaultValue;
        String trueDescription;
        String falseDescription;

        public BooleanParameterRange(boolean defaultValue, String trueDescription, String falseDescription) {
            this.defaultValue = defaultValue;
            this.trueDescription = trueDescription;
            this.falseDescription = falseDescription;
        }
    }

    /**
     * Starts the current, backup, snapshot and both persistent values at the default, so a fresh
     * parameter counts as up to date for both storages.
     */
    public BooleanParameter(boolean defaultValue, ParameterStorageClass storageClass, ParameterAccessLevel accessLevel) {
        super(ParameterType.BOOL_PARAMETER, storageClass, "", accessLevel);
        this.defaultValue = defaultValue;
        value               = defaultValue;
        this.defaultValue   = defaultValue;
        backupValue         = defaultValue;
        persistentUsbStickValue     = defaultValue;
        persistentInternalFlashValue= defaultValue;
        snapshotValue       = defaultValue;
    }

    public BooleanParameter(boolean defaultValue,
                            String trueValueDescription,
                            String falseValueDescription,
                            ParameterStorageClass storageClass,
                            ParameterAccessLevel accessLevel) {
        this(defaultValue, storageClass, accessLevel);
        trueDescription = trueValueDescription;
        falseDescription = falseValueDescription;
    }

    public BooleanParameter(String name,
                            GuiGroupDefinition guiGroupDefinition,
                            IsDefaultSelected isDefaultSelected,
                            String displayedName,
                            BooleanParameterRange booleanParameterRange,
                            ParameterStorageClass storageClass,
                            ParameterAccessLevel accessLevel,
                            ParameterLogType logType) {
        super(ParameterType.BOOL_PARAMETER, storageClass, "", accessLevel);
        setName(name);
        defaultValue           = booleanParameterRange.defaultValue;
        value               = booleanParameterRange.defaultValue;
        backupValue         = booleanParameterRange.defaultValue;
        persistentUsbStickValue     = booleanParameterRange.defaultValue;
        persistentInternalFlashValue= booleanParameterRange.defaultValue;
        snapshotValue       = booleanParameterRange.defaultValue;
        falseDescription = booleanParameterRange.falseDescription;
        trueDescription = booleanParameterRange.trueDescription;
        setLogHeaderInfo(guiGroupDefinition, isDefaultSelected);
        setLogType(logType);
        setDisplayedName(displayedName);
    }

    /**
     * Narrows the return type to BooleanParameter so the call can be chained right after
     * construction.
     */
    @Override
    public BooleanParameter addto(Configuration config) {
        super.addto(config);
        return this;
    }

    @Override
    public final boolean isBoolParameter(){
        return true;
    }

    /**
     * Example: with texts "On" and "Off", a true value yields "On"; with no texts supplied, both
     * states yield "-".
     */
    synchronized public String getValueDescription(){
        return getValueDescription(getValue());
    }

    final synchronized public String getValueDescription(boolean value){
        if (value){
            return trueDescription;
        } else {
            return falseDescription;
        }
    }

    final synchronized public void setValueDescriptions(String trueValueDescription, String falseValueDescription){
        trueDescription = trueValueDescription;
        falseDescription = falseValueDescription;
    }

    /**
     * Takes the next queued value, or returns null when no event queue is attached;
     * setValueInternal adds values only on an actual change.
     */
    final synchronized public Boolean pollEventLogQueue(){
        if (eventLogQueue != null) {
            return (Boolean) eventLogQueue.poll();
        } else {
            return null;
        }
    }

    synchronized public boolean getValue() {
        return value;
    }

    final synchronized public boolean getDefaultValue() {
        return defaultValue;
    }

    final synchronized public void takeSnapshot(){
        snapshotValue = getValue();
    }

    /**
     * Goes through setValueInternal, so a differing snapshot is queued and flagged, but
     * backupValue is left alone and a later revert still returns to the value before the last
     * setValue.
     */
    final synchronized public boolean restoreSnapshot() {
        setValueInternal(snapshotValue);
        return true;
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
     * Example: value false, call with true, and updateRelatedObjects fails: revert sets false
     * again. The change flag and the queued true stay, and revert queues false as well. With
     * JAC_DEF_OK, a failure in conditionalSaveToFile is only printed and the status stays OK.
     */
    synchronized public JacPublicDefinitions.ConfigurationError setValueAndUpdate(boolean value) {
        JacPublicDefinitions.ConfigurationError status = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_WRITE_ERROR;
        setValue(value);
        status = updateRelatedObjects();
        if (status == JacPublicDefinitions.ConfigurationError.JAC_DEF_OK) {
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

    /**
     * Keeps the old value as backup even when the new one is equal, so after setValue(x) twice,
     * revert yields x.
     */
    synchronized public void setValue(boolean value) {
        backupValue = getValue();
        setValueInternal(value);
    }

    /**
     * Equal values are stored without flagging or queueing, so only real transitions reach the
     * event log.
     */
    synchronized protected void setValueInternal(boolean value) {
        if (value != this.value){
            hasChangedValue = true;
            if (eventLogQueue != null) {
                eventLogQueue.add(value);
            }
        }
        this.value = value;
    }

    /**
     * True when the value last recorded for the USB stick equals the current value.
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
        this.persistentUsbStickValue = getValue();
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
     * Records what the internal flash file actually holds; if reading throws, the stack trace is
     * printed and defaultValue is recorded instead.
     */
    @Override
    final synchronized protected void setInternalFlashFileIsUpToDate(FileInputStream fis) {
        boolean value = this.defaultValue;
        try {
            value = readBooleanValue(fis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        persistentInternalFlashValue = value;
    }

    @Override
    final synchronized protected void appendToStream(OutputStream os) throws Exception {
        boolean value = getValue();
        os.write("Bool:".getBytes());
        os.write(BConversion.booleanToInt(value));
    }
    /**
     * Uses setValue, so loading moves the previous value into backupValue and queues the loaded
     * value if it differs.
     */
    @Override
    final synchronized protected void retrieveFromStream(InputStream is) throws Exception {
        boolean value = readBooleanValue(is);
        setValue(value);
    }

    /**
     * Appends " = true" or " = false", the raw boolean rather than the description texts.
     */
    @Override
    final synchronized public void appendToLogString(StringBuffer logString){
        logString.append(" = ");
        logString.append(Boolean.toString(getValue()));
    }
    /**
     * Returns the description text, so a parameter without supplied texts shows "-" for both
     * states.
     */
    @Override
    synchronized public String getFormattedValue() {
        return getValueDescription();
    }

    synchronized public String getFormattedValue(boolean b) {
        return getValueDescription(b);
    }

}

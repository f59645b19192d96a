/*
 * String-valued configuration parameter that keeps the current value, a default, and a one-step
 * backup for revert. It also keeps the last values recorded as persisted to the USB stick and
 * internal flash files; the up-to-date checks compare against these. setValue and the stream
 * reader save the old value as backup before storing. setValueAndUpdate then calls
 * updateRelatedObjects and either saves conditionally or reverts.
 */
package ch.bruker.jac.config;

import ch.bruker.jac.config.JacPublicDefinitions.ConfigurationError;
import ch.bruker.util.BUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StringParameter extends Parameter {
    private static final long serialVersionUID = 1717705914225510601L;

    protected String value = null;
    protected String defaultValue;
    /**
     * One-step undo: the value from just before the last setValue, setValueKeepCarriageReturn or
     * stream read.
     */
    private String backupValue = null;

    private String persistentUsbStickValue = null;
    private String persistentInternalFlashValue = null;

    public StringParameter(
            String defaultValue,
            ParameterStorageClass storageClass,
            ParameterAccessLevel parameterAccessLevel
            ) {
        // Passes an empty format string up; all value fields start as the default, so with a
        // non-null default both up-to-date checks match until the value changes.
        super(ParameterType.STRING_PARAMETER, storageClass, "", parameterAccessLevel);
        this.backupValue = defaultValue;
        this.persistentUsbStickValue = defaultValue;
        this.persistentInternalFlashValue = defaultValue;
        this.value = defaultValue;
        this.defaultValue = defaultValue;
    }

    @Override
    public final boolean isStringParameter() { return true; }

    synchronized public String getValue() {
        updateValue();
        return this.value;
    }

    // Returns true. If revert is not possible, it shall return false.
    @Override
    synchronized public final boolean revert() {
        // Goes through setValueInternal, not setValue, so backupValue stays as is and a second
        // revert restores the same value again.
        setValueInternal(this.backupValue);
        return true;
    }

    synchronized public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    // Resets to default the Parameter value
    @Override
    synchronized public final void resetToDefault() {
        // Leaves backupValue untouched, so a later revert returns to the value before the last
        // setValue, not the pre-reset value.
        setValueInternal(this.defaultValue);
    }
    /**
     * Set the string value and updates the Related Objects.
     *
     * If the return value of updateRelatedObjects is OK,
     * the parameter is saved.
     * If not, the new values will be reverted to the previous
     * state (Revert).
     *
     * @param value String Value
     * @return ConfigurationError updateRelatedObjects
     */
    synchronized public ConfigurationError setValueAndUpdate(String value) {
        ConfigurationError status = ConfigurationError.JAC_DEF_PARAMETER_WRITE_ERROR;
        // Records the old value as backup before storing, which the revert below relies on.
        setValue(value);
        status = updateRelatedObjects();
        if(status == ConfigurationError.JAC_DEF_OK) {
            try {
                // Save failures are only printed; status stays OK and the new value is kept.
                conditionalSaveToFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.revert();
        }
        return status;
    }
    /**
     * Reads this side's field directly but the other side through getValue, so only the other
     * parameter's updateValue hook runs; this.value must be non-null.
     */
    synchronized public boolean equals(StringParameter otherStringParameter, boolean matchCase) {
        if (matchCase) {
            return this.value.equals(otherStringParameter.getValue());
        } else {
            return this.value.equalsIgnoreCase(otherStringParameter.getValue());
        }
    }

    synchronized public void appendValueToString(StringBuffer toString) {
        toString.append(value);
    }

    synchronized public void setValue(String value) {
        backupValue = this.value;
        setValueInternal(BUtil.removeSpecificCharacter(value,'\r'));
    }

    synchronized final protected void  setValueKeepCarriageReturn(String value) {
        backupValue = this.value;
        setValueInternal(value);
    }

    /**
     * Plain assignment with no backup step; revert, resetToDefault and the stream reader all store
     * through it.
     */
    synchronized public void setValueInternal(String value) {
        this.value = value;
    }

    /*
     * If the parameter value is updated only on request, call to this function
     * must be added.
     */
    synchronized protected void updateValue() {
    }

    @Override
    protected synchronized boolean usbStickFileIsUpToDate() {
        return value.equals(persistentUsbStickValue);
    }

    @Override
    protected synchronized void setUsbStickFileIsUpToDate() {
        persistentUsbStickValue = value;
    }

    @Override
    protected final synchronized boolean internalFlashFileIsUpToDate() {
        return value.equals(persistentInternalFlashValue);
    }

    @Override
    protected final synchronized void setInternalFlashFileIsUpToDate() {
        persistentInternalFlashValue = value;
    }


    @Override
    protected final synchronized void setInternalFlashFileIsUpToDate(FileInputStream fis) {
        // If reading fails, the stack trace is printed and the backup value is recorded as the
        // flash copy instead.
        String value = backupValue;
        try {
            value = readStringValue(fis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        persistentInternalFlashValue = value;
    }


    @Override
    protected synchronized void appendToStream(OutputStream os) throws Exception {
        os.write("String:".getBytes());
        // The prefix is value.length(), a char count: the value "abc" writes String:3:abc.
        os.write(Integer.toString(value.length()).getBytes());
        os.write(":".getBytes());
        os.write(value.getBytes());
    }

    @Override
    protected synchronized void retrieveFromStream(InputStream is) throws Exception {
        backupValue = value;
        setValueInternal(readStringValue(is));
    }

    @Override
    public synchronized void appendToLogString(StringBuffer logString) {
        logString.append(" = \"");
        if (value != null) {
            // Logs at most 100 characters, adding ".." beyond that: a 150-character value logs 100
            // characters then "..". A null value logs as empty quotes.
            logString.append(value, 0, Math.min(100, value.length()));
            if (value.length() > 100) {
                logString.append("..");
            }
        }
        logString.append('"');
    }

    @Override
    public synchronized String getFormattedValue() {
        return getValue();
    }
}

/*
 * Holds a byte-array configuration setting with default, backup and last-persisted values, and
 * follows a set, update, then save-or-revert sequence in setValueAndUpdate. The constructor and
 * setValue copy incoming arrays, so a caller's later edits to its own array do not reach the
 * stored value; getValue, however, returns the stored array itself. No change flag, event queue or
 * snapshot is kept here. Values are serialized as a tag, a decimal length and the raw bytes.
 */
package ch.bruker.jac.config;

import ch.bruker.util.BConversion;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public abstract class ByteArrayParameter extends Parameter{

    /**
     * Public constant built from a fixed string using the platform default charset; because the
     * string holds a non-ASCII character, its bytes depend on that charset.
     */
    public static final byte[] emptyVal = "empty#4.s<empt,<+\"*ç%&/".getBytes();
    byte[] value;
    byte[] backupValue;
    byte[] defaultValue;
    byte[] persistentUsbStickValue;
    byte[] persistentInternalFlashValue;

    /**
     * Current, backup and both persistent fields start as the same array object, so the parameter
     * begins up to date. defaultValue gets its own copy, so changes made through the current array
     * do not reach it. A null argument throws NullPointerException.
     */
    public ByteArrayParameter(byte[] defaultValue, ParameterStorageClass storageClass, ParameterAccessLevel accessLevel) {
        super(ParameterType.BYTE_ARRAY_PARAMETER, storageClass, "", accessLevel);
        value       = new byte[defaultValue.length];
        System.arraycopy(defaultValue, 0, value, 0, defaultValue.length);
        persistentUsbStickValue     = value;
        persistentInternalFlashValue= value;
        backupValue = value;
        this.defaultValue = new byte[defaultValue.length];
        System.arraycopy(defaultValue, 0, this.defaultValue, 0, defaultValue.length);
    }

    @Override
    public final boolean isByteArrayParameter(){
        return true;
    }

   	synchronized public byte[] getValue() {
        return value;
    }

   	@Override
   	final synchronized public boolean revert(){
   	    value = backupValue;
   	    return true;
   	}

    @Override
   	final synchronized public void resetToDefault(){
   	    setValue(defaultValue);
   	}

    /**
     * Copies the value in and calls updateRelatedObjects. On JAC_DEF_OK it calls
     * conditionalSaveToFile, where exceptions are only printed; on any other status it reverts to
     * the previous array.
     */
    synchronized public JacPublicDefinitions.ConfigurationError setValueAndUpdate(byte[] value){
        JacPublicDefinitions.ConfigurationError status = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_WRITE_ERROR;
        setValue(value);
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

    synchronized public void appendValueToString(StringBuffer toString){
        toString.append(Arrays.toString(value));
    }

    /**
     * Stores a fresh copy, so the array held before stays intact as backupValue and as any
     * persisted reference; a null argument throws NullPointerException.
     */
    final synchronized public void setValue(byte[] value) {
        backupValue = this.value;
        this.value = new byte[value.length];
        System.arraycopy(value, 0, this.value, 0, value.length);
    }

    @Override
    synchronized protected boolean usbStickFileIsUpToDate() {
        return Arrays.equals(value, persistentUsbStickValue);
    }

    @Override
    synchronized protected void setUsbStickFileIsUpToDate() {
        persistentUsbStickValue = value;
    }

    @Override
    final synchronized protected boolean internalFlashFileIsUpToDate() {
        return Arrays.equals(value, persistentInternalFlashValue);
    }

    @Override
    final synchronized protected void setInternalFlashFileIsUpToDate() {
        persistentInternalFlashValue = value;
    }

    /**
     * If reading the flash file throws, this falls back to backupValue, not to the default.
     */
    @Override
    final synchronized protected void setInternalFlashFileIsUpToDate(FileInputStream fis) {
        byte[] value = this.backupValue;
        try {
            value = readByteArrayValue(fis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        persistentInternalFlashValue = value;
    }

    /**
     * Example: {7, 8, 9} is written as the ASCII text "Binary:3:" followed by the three raw bytes.
     */
    @Override
    synchronized protected void appendToStream(OutputStream os) throws Exception {
        os.write("Binary:".getBytes());
        os.write(Integer.toString(value.length).getBytes());
        os.write(":".getBytes());
        os.write(value);
    }

    @Override
    synchronized protected void retrieveFromStream(InputStream is) throws Exception {
        backupValue = this.value;
        this.value = readByteArrayValue(is);
    }

    @Override
    synchronized public void appendToLogString(StringBuffer logString) {
        logString.append(" = ");
        if (value != null) {
            String s = BConversion.byteArrayToString(value, false);
            logString.append(s, 0, Math.min(s.length(), 100));
            if (value.length > 100) {
                logString.append("..");
            }
        }
    }
    /**
     * No text form is given for byte arrays; the result is always empty.
     */
    @Override
    public String getFormattedValue() {
        return "";
    }
}

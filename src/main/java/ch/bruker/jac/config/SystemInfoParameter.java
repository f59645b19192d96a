package ch.bruker.jac.config;

/**
 * This is a string parameter to be used when we read
 * system (hardware) information.
 *
 * It behaves similar to a simple string parameter, but additionally
 * allows determining whether the value is valid, and what the
 * default value is (typically used if the value is not valid).
 *
 */
public class SystemInfoParameter extends SimpleStringParameter {
    private boolean valid;
    private String defaultValue;

    public SystemInfoParameter() {
        super("",
                ParameterStorageClass.VOLATILE,
                ParameterAccessLevel.PAR_READ_ONLY);
        valid = false;
        defaultValue = "";
    }


    @Override
    synchronized public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        setValueAndUpdate(defaultValue);
    }

    synchronized public void setValidValue(String value) {
        setValueAndUpdate(value);
        valid = true;
        hasChangedValue = true;
    }

    synchronized public boolean isValid() {
        return valid;
    }

    synchronized public String getDefaultValue() {
        return defaultValue;
    }
}

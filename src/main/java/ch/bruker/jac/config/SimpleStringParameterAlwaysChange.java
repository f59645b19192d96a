/*
 * String parameter whose internal setter stores the value through the parent setter and then sets
 * the inherited hasChangedValue flag on every call.
 */
package ch.bruker.jac.config;

public class SimpleStringParameterAlwaysChange extends SimpleStringParameter {
    private final static long serialVersionUID = -452888666544889476L;

    public SimpleStringParameterAlwaysChange(
            String defaultValue,
            ParameterStorageClass storageClass,
            ParameterAccessLevel parameterAccessLevel
    ) {
        super(defaultValue, storageClass, parameterAccessLevel);
    }

    @Override
    synchronized public void setValueInternal(String newValue) {
        super.setValueInternal(newValue);
        // Set unconditionally, even when newValue equals the old value.
        hasChangedValue = true;
    }
}

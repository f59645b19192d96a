/*
 * Concrete string parameter that passes its default, storage class and access level to
 * StringParameter. Its hook reports success, so StringParameter.setValueAndUpdate goes straight to
 * the conditional save.
 */
package ch.bruker.jac.config;

import ch.bruker.jac.config.JacPublicDefinitions.ConfigurationError;

public class SimpleStringParameter extends StringParameter {
    private final static long serialVersionUID = -452888666544889476L;

    public SimpleStringParameter(
            String defaultValue,
            ParameterStorageClass storageClass,
            ParameterAccessLevel parameterAccessLevel
    ) {
        super(defaultValue, storageClass, parameterAccessLevel);
    }

    @Override
    public synchronized ConfigurationError updateRelatedObjects() {
        return ConfigurationError.JAC_DEF_OK;
    }
}

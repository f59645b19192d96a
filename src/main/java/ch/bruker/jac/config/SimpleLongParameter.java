/*
 * 64-bit integer configuration parameter that forwards default, bounds, step size, storage class,
 * format and access level to LongParameter, and whose update hook always succeeds.
 */
package ch.bruker.jac.config;

import ch.bruker.jac.config.JacPublicDefinitions.ConfigurationError;

public class SimpleLongParameter extends LongParameter {

    public SimpleLongParameter(long defaultValue, long min, long max, long stepSize,
                               ParameterStorageClass storageClass,
                               String formatString,
                               ParameterAccessLevel parameterAccessLevel)  {
        super(defaultValue, min, max, stepSize, storageClass, formatString, parameterAccessLevel);
    }

    /**
     * No dependent objects; success regardless of value.
     */
    @Override
    public ConfigurationError updateRelatedObjects() {
        return ConfigurationError.JAC_DEF_OK;
    }
}

/*
 * Double configuration parameter that forwards default, bounds, step size, storage class, format
 * and access level unchanged to DoubleParameter, and adds no dependent-object update.
 */
package ch.bruker.jac.config;

import ch.bruker.jac.config.JacPublicDefinitions.ConfigurationError;

public class SimpleDoubleParameter extends DoubleParameter {

    public SimpleDoubleParameter(double defaultValue,
                                 double min, double max, double stepSize,
                                 ParameterStorageClass storageClass,
                                 String formatString,
                                 ParameterAccessLevel parameterAccessLevel)  {
        super(defaultValue, min, max, stepSize, storageClass, formatString, parameterAccessLevel);
    }

    /**
     * Nothing depends on this value, so the update always succeeds.
     */
    @Override
    public ConfigurationError updateRelatedObjects() {
        return ConfigurationError.JAC_DEF_OK;
    }
}

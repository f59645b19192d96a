/*
 * 32-bit integer configuration parameter with two constructor forms, both passing their arguments
 * unchanged to Int32Parameter. One builds it from a default with min, max, step size and format
 * string. The other takes a grouped definition with range and resolution objects. Its update hook
 * always reports success, so no dependent objects are refreshed when the value changes.
 */
package ch.bruker.jac.config;

import ch.bruker.jac.config.JacPublicDefinitions.ConfigurationError;

public class SimpleInt32Parameter extends Int32Parameter {

    public SimpleInt32Parameter(int defaultValue, int min, int max, int stepSize,
                                ParameterStorageClass storageClass,
                                String formatString,
                                ParameterAccessLevel parameterAccessLevel) {
        super(defaultValue, min, max, stepSize, storageClass, formatString, parameterAccessLevel);
    }

    public SimpleInt32Parameter(String groupName,
                                GuiGroupDefinition guiGroupDefinition,
                                IsDefaultSelected isDefaultSelected,
                                String name,
                                Int32ParameterRange int32ParameterRange,
                                Int32ParameterResolution int32ParameterResolution,
                                ParameterStorageClass storageClass,
                                ParameterAccessLevel parameterAccessLevel,
                                ParameterLogType logType) {
        super(groupName, guiGroupDefinition, isDefaultSelected, name, int32ParameterRange, int32ParameterResolution, storageClass, parameterAccessLevel, logType);
    }

    /**
     * Has no related objects to refresh, so the result is success whatever the current value is.
     */
    @Override
    public ConfigurationError updateRelatedObjects() {
        return ConfigurationError.JAC_DEF_OK;
    }
}

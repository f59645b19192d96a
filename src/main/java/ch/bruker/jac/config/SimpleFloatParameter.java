/*
 * Float configuration parameter with two constructor forms, both passing their arguments unchanged
 * to FloatParameter. One builds it from a default with min, max, step size and format string. The
 * other takes a grouped definition with range and resolution objects. Its update hook always
 * reports success, so no dependent objects are refreshed when the value changes.
 */
package ch.bruker.jac.config;

import ch.bruker.jac.config.JacPublicDefinitions.ConfigurationError;

public class SimpleFloatParameter extends FloatParameter {

    public SimpleFloatParameter(float defaultValue, float min, float max, float stepSize,
                                ParameterStorageClass storageClass,
                                String formatString,
                                ParameterAccessLevel parameterAccessLevel)  {
        super(defaultValue, min, max, stepSize, storageClass, formatString, parameterAccessLevel);
    }

    public SimpleFloatParameter(String groupName,
                                GuiGroupDefinition guiGroupDefinition,
                                IsDefaultSelected isDefaultSelected,
                                String name,
                                FloatParameterRange floatParameterRange,
                                FloatParameterResolution floatParameterResolution,
                                ParameterStorageClass storageClass,
                                ParameterAccessLevel parameterAccessLevel,
                                ParameterLogType logType) {
        super(groupName, guiGroupDefinition, isDefaultSelected, name, floatParameterRange, floatParameterResolution, storageClass, parameterAccessLevel, logType);
    }


    /**
     * Has no related objects to refresh, so the result is success whatever the current value is.
     */
    @Override
    public ConfigurationError updateRelatedObjects() {
        return ConfigurationError.JAC_DEF_OK;
    }
}

/*
 * Boolean configuration parameter whose three constructors pass every argument unchanged to
 * BooleanParameter. The three forms take a plain default, a default with custom names for the true
 * and false states, or a grouped definition with name, range and log type. Its update hook always
 * reports success, so a value change refreshes no dependent objects.
 */
package ch.bruker.jac.config;

import ch.bruker.jac.config.JacPublicDefinitions.ConfigurationError;

public class SimpleBooleanParameter extends BooleanParameter {

    public SimpleBooleanParameter(
            boolean defaultValue,
            ParameterStorageClass storageClass,
            ParameterAccessLevel parameterAccessLevel) {
        super(defaultValue, storageClass, parameterAccessLevel);
    }

    public SimpleBooleanParameter(
            boolean value,
            String trueName,
            String falseName,
            ParameterStorageClass storageClass,
            ParameterAccessLevel accessLevel) {
        super(value, trueName, falseName, storageClass, accessLevel);
    }


    public SimpleBooleanParameter(String groupName,
                                  GuiGroupDefinition guiGroupDefinition,
                                  IsDefaultSelected isDefaultSelected,
                                  String name,
                                  BooleanParameterRange booleanParameterRange,
                                  ParameterStorageClass storageClass,
                                  ParameterAccessLevel parameterAccessLevel,
                                  ParameterLogType logType) {
        super(groupName, guiGroupDefinition, isDefaultSelected, name, booleanParameterRange, storageClass, parameterAccessLevel, logType);
    }


    /**
     * Has no related objects to refresh, so the result is JAC_DEF_OK whatever the current value
     * is.
     */
    @Override
    public ConfigurationError updateRelatedObjects() {
        return ConfigurationError.JAC_DEF_OK;
    }
}

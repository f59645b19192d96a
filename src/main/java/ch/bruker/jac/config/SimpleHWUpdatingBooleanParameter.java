package ch.bruker.jac.config;

/**
 * This is a special boolean parameter whose value can also be set
 * without marking it as changed, e.g. when reflecting the current
 * hardware state.
 *
 */
public class SimpleHWUpdatingBooleanParameter extends SimpleBooleanParameter {
    private final static long serialVersionUID = -7562987898708212299L;

    public SimpleHWUpdatingBooleanParameter(
            boolean value,
            ParameterStorageClass storageClass,
            ParameterAccessLevel accessLevel
    ) {
        super(value, storageClass, accessLevel);
    }

    public SimpleHWUpdatingBooleanParameter(
            boolean value,
            String trueName,
            String falseName,
            ParameterStorageClass storageClass,
            ParameterAccessLevel accessLevel
    ) {
        super(value, trueName, falseName, storageClass, accessLevel);
    }

    public SimpleHWUpdatingBooleanParameter(
            String groupName,
            GuiGroupDefinition guiGroupDefinition,
            IsDefaultSelected isDefaultSelected,
            String name,
            BooleanParameterRange booleanParameterRange,
            ParameterStorageClass storageClass,
            ParameterAccessLevel accessLevel,
            ParameterLogType logType
    ) {
        super(groupName, guiGroupDefinition, isDefaultSelected, name, booleanParameterRange, storageClass, accessLevel, logType);
    }

    /*
     * Set the value without sending an update to config, i.e. the new value
     * will not set an update flag in Config, meaning that there will not be an
     * updateRelatedObjects() either.
     */
    synchronized public void setValueNoChange(boolean value) {
        setValueInternalNoChange(value);
    }


    protected synchronized void setValueInternalNoChange(boolean value) {
        if (value != this.value) {
            if (eventLogQueue != null) {
                eventLogQueue.add(value);
            }
        }
        this.value = value;
    }
}

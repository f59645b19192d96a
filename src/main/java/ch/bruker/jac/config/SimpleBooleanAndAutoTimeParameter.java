package ch.bruker.jac.config;

/**
 * This is a boolean parameter that keeps track of the time it was last set.
 *
 * Calling method must take care that the value is added to the set of
 * modified parameters in config.
 *
 * If you need to get a parameter from config and prevent this parameter
 * from being automatically added to the set of changed parameters in
 * config, use Configuration.getBooleanParameter(...).
 *
 * This kind of parameter should be used for sensor parameters without metadata
 * that quickly change their value. Other parameter types (e.g. int32) should
 * be preferred if metadata can be passed along.
 *
 */
public class SimpleBooleanAndAutoTimeParameter extends SimpleBooleanParameter {
    private final static long serialVersionUID = 4192445887607105001L;

    /*
     * The last time the value has been set (also if it did not change).
     */
    protected long time = 0;

    public SimpleBooleanAndAutoTimeParameter(
            boolean value,
            ParameterStorageClass storageClass,
            ParameterAccessLevel accessLevel
    ) {
        super(value, storageClass, accessLevel);
    }

    public SimpleBooleanAndAutoTimeParameter(
            boolean value,
            String trueName,
            String falseName,
            ParameterStorageClass storageClass,
            ParameterAccessLevel accessLevel
    ) {
        super(value, trueName, falseName, storageClass, accessLevel);
    }

    public SimpleBooleanAndAutoTimeParameter(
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
     * Update the time stamp whenever the value is set.
     */
    @Override
    synchronized public void setValueInternal(boolean value) {
        time = System.currentTimeMillis();
        super.setValueInternal(value);
    }

    public synchronized long getTime() {
        return time;
    }
}

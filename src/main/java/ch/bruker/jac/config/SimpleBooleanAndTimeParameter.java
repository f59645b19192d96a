package ch.bruker.jac.config;

/**
 * This is a boolean parameter that carries a time stamp.
 * (see SensorTimeInterface)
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
public class SimpleBooleanAndTimeParameter extends SimpleBooleanParameter implements SensorTimeInterface{
    private final static long serialVersionUID = -2233599353877377201L;

    /*
     * The time stamp, as set by setTime(long).
     */
    protected long time = 0;

    public SimpleBooleanAndTimeParameter(
            boolean value,
            ParameterStorageClass storageClass,
            ParameterAccessLevel accessLevel
    ) {
        super(value, storageClass, accessLevel);
    }

    public SimpleBooleanAndTimeParameter(
            boolean value,
            String trueName,
            String falseName,
            ParameterStorageClass storageClass,
            ParameterAccessLevel accessLevel
    ) {
        super(value, trueName, falseName, storageClass, accessLevel);
    }

    public SimpleBooleanAndTimeParameter(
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
     * Set the time stamp.
     * Does not set the change flag.
     */
    synchronized public void setTime(long time) {
        this.time = time;
    }

    @Override
    final public synchronized long getTime() {
        return time;
    }

    @Override
    public synchronized long getTimeSinceLastSet() {
        return System.currentTimeMillis() - time;
    }
}

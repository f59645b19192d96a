package ch.bruker.jac.config;

import java.util.TreeMap;

/**
 * This is an enum parameter that keeps track of the time it was last set.
 * (see SensorTimeInterface)
 *
 * Calling method must take care that the value is added to the set of
 * modified parameters in config.
 *
 * If you need to get a parameter from config and prevent this parameter
 * from being automatically added to the set of changed parameters in
 * config, use Configuration.getEnumParameter(...).
 *
 * This kind of parameter should be used for sensor parameters without metadata
 * that quickly change their value. Other parameter types (e.g. int32) should
 * be preferred if metadata can be passed along.
 *
 */
public class SimpleEnumAndAutoTimeParameter extends SimpleEnumParameter implements SensorTimeInterface {
    private final static long serialVersionUID = -8763967301251124223L;

    /*
     * The last time a value in range has been set (also if it did not change).
     */
    protected long time = 0;

    public SimpleEnumAndAutoTimeParameter(
            int defaultValue,
            TreeMap<Integer, String> entries,
            ParameterStorageClass storageClass,
            String formatString,
            ParameterAccessLevel accessLevel
    ) {
        super(defaultValue, entries, storageClass, formatString, accessLevel);
    }


    /*
     * Update the time stamp if the value set is in range.
     * Does not set change flag itself.
     */
    @Override
    synchronized public boolean setValueInternal(int newValue) {
        boolean valueInRange = super.setValueInternal(newValue);
        if (valueInRange) {
            time = System.currentTimeMillis();
        }
        return valueInRange;
    }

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

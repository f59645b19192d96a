package ch.bruker.jac.config;

import ch.bruker.jac.config.JacPublicDefinitions.ConfigurationError;

import java.util.TreeMap;

/**
 *  Time discrete (i.e. easily missable) controls have to be
 *  handled with some care. A high or low level on a control
 *  occuring only for a short time period (typically shorter
 *  than the update time of the reading routine) can and will
 *  be missed.
 *
 *  For this reason, an enum parameter is introduced.
 *  The reading system is responsible for resetting the control
 *  to noCommandValue (see setToNoOperation(int)).
 *
 */
public class SimpleTimeDiscreteControlParameter extends EnumParameter {
    public final int noCommandValue;

    public SimpleTimeDiscreteControlParameter(
            int defaultValue,
            int min, int max,
            String[] valueDescriptions,
            ParameterStorageClass storageClass,
            String formatString,
            ParameterAccessLevel parameterAccessLevel) {

        super(defaultValue, min, max, valueDescriptions,
                storageClass, formatString, parameterAccessLevel);

        this.noCommandValue = defaultValue;
    }


    public SimpleTimeDiscreteControlParameter(
            int defaultValue,
            TreeMap<Integer, String> entries,
            ParameterStorageClass storageClass,
            String formatString,
            ParameterAccessLevel parameterAccessLevel) {
        super(defaultValue, entries, storageClass, formatString, parameterAccessLevel);

        noCommandValue = defaultValue;
    }

    public SimpleTimeDiscreteControlParameter(String groupName,
                                              GuiGroupDefinition guiGroupDefinition,
                                              IsDefaultSelected isDefaultSelected,
                                              String name,
                                              EnumParameterRange enumParameterRange,
                                              ParameterStorageClass storageClass,
                                              ParameterAccessLevel parameterAccessLevel,
                                              ParameterLogType logType) {
        super(groupName, guiGroupDefinition, isDefaultSelected, name, enumParameterRange, storageClass, parameterAccessLevel, logType);

        noCommandValue = enumParameterRange.defaultValue;
    }

    @Override
    public SimpleTimeDiscreteControlParameter addto(Configuration config) {
        super.addto(config);
        return this;
    }

    /* Set the new value.
        - if the value does not change, the flag will not be set.
    */
    @Override
    synchronized protected boolean setValueInternal(int newValue) {
        boolean valueInRange = false;
        if (newValue == noCommandValue || this.enumMap.containsKey(newValue)) {
            if (this.value != newValue) {
                if (eventLogQueue != null) {
                    eventLogQueue.add(newValue);
                }
                hasChangedValue = true;
            }
            this.value = newValue;
            valueInRange = true;
        }
        return valueInRange;
    }

    @Override
    protected synchronized void initDefaultAndLimits(int defaultValue) {
        this.defaultValue = defaultValue;

        if (!enumMap.isEmpty()) {
            min = Math.min(enumMap.firstKey(), defaultValue);
            max = Math.max(enumMap.lastKey(), defaultValue);
        } else {
            min = defaultValue;
            max = defaultValue;
        }
    }


    /*
     * Get the current value of the enum parameter.
     */
    @Override
    synchronized public int getValue() {
        return value;
    }

    /**
     * Set the value to noCommandValue if it contains the given valueToBeReset.
     * Otherwise, the value valueToBeReset has been overwritten before it was read.
     *
     * In case of regular consistency checks of your parameters, you simply need to
     * make sure that your checking system reads the time discrete control parameter
     * and performs the appropriate action on the hardware. Then, reset it, and
     * report an error if you have not performed the action.
     *
     * You should, on all other code locations, avoid using this function...
     *
     * @param valueToBeReset
     * @return true if value has been properly reset. False if we have missed this action
     *         without ever noticing it.
     *         In the latter case, the caller is responsible to find a
     *         meaningful reaction on the hardware.
     */
    synchronized public boolean setToNoOperation(int valueToBeReset) {
        if (value == valueToBeReset) {
            value = noCommandValue;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public synchronized ConfigurationError updateRelatedObjects() {
        return ConfigurationError.JAC_DEF_OK;
    }
}

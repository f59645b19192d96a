/*
 * Enum-style configuration parameter whose constructors forward their arguments to EnumParameter
 * and whose update hook only reports success. The array-based constructor also checks that the
 * description array is no longer than the inclusive range min..max allows. It prints a warning but
 * still finishes construction.
 */
package ch.bruker.jac.config;

import ch.bruker.jac.config.JacPublicDefinitions.ConfigurationError;
import ch.bruker.util.BUtil;

import java.util.TreeMap;

public class SimpleEnumParameter extends EnumParameter {

    public SimpleEnumParameter(int defaultValue, int min, int max,
                               String[] valueDescriptions,
                               ParameterStorageClass storageClass,
                               String formatString,
                               ParameterAccessLevel parameterAccessLevel)  {
        super(defaultValue, min, max, valueDescriptions,
                storageClass, formatString, parameterAccessLevel);

        // The inclusive range holds max - min + 1 values; with min 0 and max 2 that is 3, so a
        // 4-element description array prints the warning.
        if (valueDescriptions.length > 1 + (max - min)) {
            BUtil.println("Warning: SimpleEnumParameter(): More elements in value descriptions than limits allow");
        }
    }

    /**
     * Takes the allowed values and their descriptions as a key-sorted map instead of min, max and
     * an array, and skips the length check.
     */
    public SimpleEnumParameter(int defaultValue,
                               TreeMap<Integer, String> entries,
                               ParameterStorageClass storageClass,
                               String formatString,
                               ParameterAccessLevel parameterAccessLevel)  {
        super(defaultValue, entries,
                storageClass, formatString, parameterAccessLevel);
    }


    public SimpleEnumParameter(String groupName,
                               GuiGroupDefinition guiGroupDefinition,
                               IsDefaultSelected isDefaultSelected,
                               String name,
                               EnumParameterRange enumParameterRange,
                               ParameterStorageClass storageClass,
                               ParameterAccessLevel parameterAccessLevel,
                               ParameterLogType logType) {
        super(groupName, guiGroupDefinition, isDefaultSelected, name, enumParameterRange, storageClass, parameterAccessLevel, logType);
    }

    /**
     * Performs no refresh and returns success for any value.
     */
    @Override
    public synchronized ConfigurationError updateRelatedObjects() {
        return ConfigurationError.JAC_DEF_OK;
    }
}

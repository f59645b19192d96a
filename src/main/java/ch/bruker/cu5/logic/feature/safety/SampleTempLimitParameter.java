/*
 * Float configuration parameter for a sample temperature limit that, on every update after the
 * first, sets a linked integer range parameter to the FROM_PICS value through setValueAndUpdate.
 * The first updateRelatedObjects call only sets the initialized flag. The first constructor links
 * the range parameter; the key-based one leaves it unlinked.
 */
package ch.bruker.cu5.logic.feature.safety;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

/**
 * Class to introduce special handling when the limit is set, namely
 * to set the sample temperature range to FROM_PICS when the limit changes.
 */
public class SampleTempLimitParameter extends FloatParameter {

    private static final long serialVersionUID = 6699015637727707808L;

    /**
     * Linked range parameter; it stays null with the key-based constructor, so updates then change
     * nothing else.
     */
    private Int32Parameter cu5SampleTemperatureRange;
    /**
     * Once set by the first update call, it stays true for the object's lifetime.
     */
    private boolean initialized = false;


    public SampleTempLimitParameter(float aDefaultValue, float aMinValue, float aMaxValue, float aStepSize, Parameter.ParameterStorageClass aStorageClass, String aFormat, Parameter.ParameterAccessLevel aAccessLevel,
                              Int32Parameter pcuSampleTemperatureRange) {

        super(aDefaultValue, aMinValue, aMaxValue, aStepSize, aStorageClass, aFormat, aAccessLevel);
        cu5SampleTemperatureRange = pcuSampleTemperatureRange;
    }

    public SampleTempLimitParameter(String aKey, Parameter.GuiGroupDefinition aGroup, Parameter.IsDefaultSelected aIsDefaultSelected, String aDisplayName, FloatParameter.FloatParameterRange aRange, FloatParameter.FloatParameterResolution aResolution, Parameter.ParameterStorageClass aStorageClass, Parameter.ParameterAccessLevel aAccessLevel, Parameter.ParameterLogType aParLogType) {
        super(aKey, aGroup, aIsDefaultSelected, aDisplayName, aRange, aResolution, aStorageClass, aAccessLevel, aParLogType);
    }

    @Override
    public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {

        // The first call returns OK without touching the range, so FROM_PICS is written only from
        // the second call on.
        if (!initialized) {
            initialized = true;
            return JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
        }

        if (cu5SampleTemperatureRange != null) {

             cu5SampleTemperatureRange.setValueAndUpdate(Cu5Definitions.Cu5TemperatureRange.FROM_PICS.value);
        }

        return JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
    }


    /**
     * Returns this typed as the subclass so chained calls keep the narrower type.
     */
    @Override
    public SampleTempLimitParameter addto(Configuration aConfig) {
        super.addto(aConfig);
        return this;
    }


}

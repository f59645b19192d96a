/*
 * Defines a float setpoint parameter that, while being constructed, creates two companion float
 * parameters for its lower and upper limit. Each limit is registered with the given Configuration
 * through addto(config) and then wrapped in a FloatHistory. Each limit keeps a reference to the
 * setpoint. When its updateRelatedObjects hook runs, it pushes its own value into the setpoint
 * through setMin or setMax. The setpoint's allowed range therefore follows the two stored limits,
 * which are non-volatile, protected and event-logged.
 */
package ch.bruker.cu5.logic.feature.fsm.mri;

import ch.bruker.cu5.config.Cu5GuiGroupDefinitions;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleFloatParameter;
import ch.bruker.jac.logic.parameterHistory.FloatHistory;

/**
 * This object ensures that the setpoint is always clipped within minimum and
 * maximum values.
 * 
 */
public class MriSetpointParameter extends SimpleFloatParameter {
    private static final long serialVersionUID = -1361236802110310892L;
    
    /**
     * We need to interact with the parent object.
     */
    public MriSetpointParameter(
        //
        final String internalName, //
        final GuiGroupDefinition group, //
        final IsDefaultSelected defaultState, //
        final String guiDescription, //
        final FloatParameterRange dataRange, //
        final FloatParameterResolution resolution, //
        final ParameterStorageClass storageClass, //
        final ParameterAccessLevel accessLevel, //
        final ParameterLogType eventLogged, //
        final Configuration config) {
        //
        super(
            internalName, //
            group, //
            defaultState, //
            guiDescription, //
            dataRange, //
            resolution,//
            storageClass, //
            accessLevel, //
            eventLogged //
            );
        
        //
        // create limit objects here
        new FloatHistory( //
            new MriSetpointLimitMinParameter(
                //
                "CU5_MRI_TECO_SETPOINT_MIN", // name
                Cu5GuiGroupDefinitions.TeCoMri.CU5_MRI_TECO_SETPOINT_MIN, //
                Parameter.IsDefaultSelected.NO, //
                "Setpoint Minimum", //
                new FloatParameterRange( //
                    293.15f, 276.15f, 318.15f), //
                new FloatParameterResolution( //
                    0.1f, "5.1", "K"), //
                ParameterStorageClass.NON_VOLATILE, // nvram
                ParameterAccessLevel.PAR_PROTECTED, //
                ParameterLogType.EVENT_LOGGED, this // reference to setpoint object
        ).addto(config));
        
        // Built the same way as the minimum limit above, but under the maximum name and GUI group,
        // with 318.15 instead of 293.15 as the first range value. Both limits share the bounds
        // 276.15 and 318.15 with a 0.1 K resolution. The setpoint passes itself as the target
        // before its own constructor has returned, so the limit holds a reference to a setpoint
        // that is not yet fully constructed.
        new FloatHistory( //
            new MriSetpointLimitMaxParameter(
                //
                "CU5_MRI_TECO_SETPOINT_MAX", // name
                Cu5GuiGroupDefinitions.TeCoMri.CU5_MRI_TECO_SETPOINT_MAX, //
                Parameter.IsDefaultSelected.NO, //
                "Setpoint Maximum", //
                new FloatParameterRange( //
                    318.15f, 276.15f, 318.15f), //
                new FloatParameterResolution( //
                    0.1f, "5.1", "K"), //
                ParameterStorageClass.NON_VOLATILE, // nvram
                ParameterAccessLevel.PAR_PROTECTED, //
                ParameterLogType.EVENT_LOGGED, this // reference to setpoint object
        ).addto(config));
    }
    
    /**
     * Lower-limit parameter: a plain float parameter whose only added behaviour is forwarding its
     * value to the owning setpoint as that setpoint's minimum.
     */
    private class MriSetpointLimitMinParameter extends FloatParameter {
        private static final long serialVersionUID = -1361236802110310892L;
        /**
         * Setpoint that receives this limit's value; it is set once by the constructor and never
         * changes.
         */
        private final MriSetpointParameter setpoint;
        
        /**
         * We need to interact with the parent object.
         */
        public MriSetpointLimitMinParameter(
            //
            final String internalName, //
            final GuiGroupDefinition group, //
            final IsDefaultSelected defaultState, //
            final String guiDescription, //
            final FloatParameterRange dataRange, //
            final FloatParameterResolution resolution, //
            final ParameterStorageClass storageClass, //
            final ParameterAccessLevel accessLevel, //
            final ParameterLogType eventLogged, //
            final MriSetpointParameter setpoint //
            ) {
            //
            super( //
                internalName, //
                group, //
                defaultState, //
                guiDescription, //
                dataRange, //
                resolution,//
                storageClass, //
                accessLevel, //
                eventLogged //
                );
            //
            // register setpoint object
            this.setpoint = setpoint;
        }
        
        @Override
        public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
            // Override hook that copies the current limit value, for example 293.15 K, into the
            // setpoint via setMin and always reports JAC_DEF_OK.
            setpoint.setMin(getValue());
            return JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
        }
    }
    
    /**
     * Upper-limit counterpart of the minimum parameter; it forwards its value to the setpoint as
     * the maximum instead.
     */
    private class MriSetpointLimitMaxParameter extends FloatParameter {
        private static final long serialVersionUID = -1361236802110310892L;
        private final MriSetpointParameter setpoint;
        
        /**
         * We need to interact with the parent object.
         */
        public MriSetpointLimitMaxParameter(
            //
            final String internalName, //
            final GuiGroupDefinition group, //
            final IsDefaultSelected defaultState, //
            final String guiDescription, //
            final FloatParameterRange dataRange, //
            final FloatParameterResolution resolution, //
            final ParameterStorageClass storageClass, //
            final ParameterAccessLevel accessLevel, //
            final ParameterLogType eventLogged, //
            final MriSetpointParameter setpoint //
            ) {
            //
            super( //
                internalName, //
                group, //
                defaultState, //
                guiDescription, //
                dataRange, //
                resolution,//
                storageClass, //
                accessLevel, //
                eventLogged //
                );
            //
            // register setpoint object
            this.setpoint = setpoint;
        }
        
        @Override
        public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
            // Copies the current limit value, for example 318.15 K, into the setpoint via setMax
            // and always reports JAC_DEF_OK.
            setpoint.setMax(getValue());
            return JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
        }
    }
}

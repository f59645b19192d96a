/*
 * Sorts configuration parameter identifiers into GUI groups. Each nested definition enum lists the
 * identifiers of one group, and its single getGroup method wraps one fixed GuiGroups constant in a
 * new GuiGroup. GuiGroups gives each group a display label through getName. Each of the 26
 * GuiGroups constants is referenced by exactly one definition enum. The only instance data is the
 * label each GuiGroups constant receives in its constructor, so no call order matters.
 */
package ch.bruker.cu5.config;

import ch.bruker.jac.config.GuiGroup;
import ch.bruker.jac.config.Parameter;

/**
 * Static definition holder for all @Parameter.GuiGroup used with the Cu5Config class.
 */
public interface Cu5GuiGroupDefinitions {

    /**
     * getGroup is defined once for the whole enum, so every constant here maps to the BsnlFSM
     * group. That includes the two constants under the configuration marker: the marker only
     * separates them visually and does not start a second group.
     */
    public static enum BsnlFSM implements Parameter.GuiGroupDefinition {
        CU5_BSNL_STATUS,
        BSNL_STATE,
        BSNL_DETAILED_STATE,
        BSNL_COMMAND,
        BSNL_HMI_COMMAND,
        CU5_BSNL_ENABLED,
        CU5_PN2_STARTUP_LIMIT,
        CU5_LN2_STARTUP_LIMIT,
        CU5_BSNL_PRELOAD_HP,
        CU5_PN2_LEAKY_LIMIT,
        CU5_BSNL_LEAKY,
        // "configuraton" parameters
        CU5_AVERAGE_ZBO,
        CU5_ZBO_LOST_ERROR_ENABLE;

        @Override
        public GuiGroup getGroup() {
            // Each call allocates a new GuiGroup, so two calls never return the same object. The
            // qualified GuiGroups.BsnlFSM is needed because the bare name BsnlFSM inside this enum
            // denotes this enum type, not the GuiGroups constant.
            return new GuiGroup(GuiGroups.BsnlFSM);
        }

    }

    /**
     * This definition enum does not share its name with its group: getGroup returns
     * GuiGroups.PCoBsnl, labelled "H9 BSNL Heater Controller". The group therefore cannot be found
     * by matching this enum's simple name against the GuiGroups constants.
     */
    public static enum CoBsnl implements Parameter.GuiGroupDefinition {
        CU5_BSNL_CO_ENABLED,
        CU5_BSNL_CO_STATE,
        CU5_BSNL_CO_COMMAND,
        CU5_BSNL_CO_SETPOINT_ACT,
        CU5_BSNL_CO_SETPOINT,
        CU5_BSNL_CO_SETPOINT_WARMUP,
        CU5_BSNL_CO_SENSOR_ACT,
        CU5_BSNL_CO_SENSOR,
        CU5_BSNL_CO_SENSOR_WARMUP,
        CU5_BSNL_CO_ACT_KP,
        CU5_BSNL_CO_ACT_TI,
        CU5_BSNL_CO_ACT_TD,
        CU5_BSNL_CO_KP_PBSNL,
        CU5_BSNL_CO_TI_PBSNL,
        CU5_BSNL_CO_TD_PBSNL,
        CU5_BSNL_CO_KP_WARMUP_LCOUT,
        CU5_BSNL_CO_TI_WARMUP_LCOUT,
        CU5_BSNL_CO_TD_WARMUP_LCOUT,
        CU5_BSNL_CO_KP_WARMUP_WCOUT,
        CU5_BSNL_CO_TI_WARMUP_WCOUT,
        CU5_BSNL_CO_TD_WARMUP_WCOUT,
        /**
         * The heater PWM, power, resistance and max-power identifiers belong to this enum, so they
         * appear in the PCoBsnl group rather than in Heaters.
         */
        CU5IO_PWM_BSNL_HEATER,
        CU5_BSNL_HEATER_POWER,
        CU5_BSNL_HEATER_RESISTANCE,
        CU5_BSNL_HEATER_MAX_POWER,
        CU5_BSNL_CO_PROCESS;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.PCoBsnl);
        }

    }

    public static enum Compressor implements Parameter.GuiGroupDefinition {

        COMPRESSOR_TEMP_DISCHARGE,
        COMPRESSOR_TEMP_OIL,
        COMPRESSOR_TEMP_OUT_UNIT,
        COMPRESSOR_TEMP_RES,
        COMPRESSOR_PRES_RETURN,
        COMPRESSOR_PRES_RES,
        COMPRESSOR_FW_VERS,
        COMPRESSOR_OP_HRS,
        COMPRESSOR_STATE_DIG,
        COMPRESSOR_ON_STATE_DIG,
        /**
         * CU5_COMPRESSOR_STATE is also declared in DigIn, but the two are constants of different
         * enum types. They are never equal, and each reports its own enum's group.
         */
        CU5_COMPRESSOR_STATE,
        COMPRESSOR_SOLENOID_ON_STATE_DIG,
        COMPRESSOR_ALARM_DIG,
        COLDHEAD_RUN;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.Compressor);
        }
    }

    /**
     * Declaration order fixes each constant's ordinal() and its position in values(). Inserting a
     * constant in the middle shifts the ordinals of every later one; for example, the 34 constants
     * here run from 0 to 33.
     */
    public static enum Configuration implements Parameter.GuiGroupDefinition {
        CU5_TEMPERATURE_RANGE,
        PUMP_MODULE_SN,
        PUMP_MODULE_OLD_SN,
        TURBOPUMP_PUMP_CYCLES_OLD,
        TURBOPUMP_OP_HRS_PUMP_OLD,
        PARTIAL_LOAD_CALIB,
        SAMPLE_TEMPERATURE_LIMIT_LOW,
        SAMPLE_TEMPERATURE_LIMIT_HIGH,
        COOLAFTER_BREAKDOWN_ON,
        CU5_COMPR_FILL_TARGET_DETECTION,
        COMPR_FILL_TARGET,
        COMPR_FILL_TARGET_ACT,
        CRP_VAC_CHECK_BEFORE_CD,
        CRP_VAC_CHECK_MAX_INC,
        CRP_VAC_CHECK_INC_TIMEOUT,
        CRP_VAC_CHECK_DEC_TIME,
        CRP_VAC_CHECK_MAX_DEC,
        CU5_COOLDOWN_TIMEOUT,
        CU5_ACTIVEWARMUP_TIMEOUT,
        CU5_KEEP_WARM_TIME,
        CU5_TC_TYPE,
        CU5_INSERT_TEMPERATURE_REAL_ERROR_ENABLE,
        CU5_CU5_PREAMP_TEMP_REAL_ERROR_ENABLEE,
        CU5_NUMBER_OF_FLUSH_LOOPS,
        CU5_VAC_PUMPS_ALWAYS_RUNNING,
        CU5_BACKUP_GAS_INSTALLED,
        CU5_BACKUP_GAS_TIME,
        CU5_PREAMP_WC_OUT_DELTA,
        CU5_INSERT_CC_OUT_DELTA,
        CU5_HAS_COLD_DISMOUNT,
        CU5_INSERT_TEMP_AUTO_SUBSTITUTION,
        CU5_PREAMP_TEMP_AUTO_SUBSTITUTION,
        CU5_HE_LEAK_TEST_MAX_DELTA,
        CU5_IGNORE_STAGE1_TEMP;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.Configuration);
        }
    }

    /**
     * getGroup ignores which constant it is called on. To move an identifier to another group,
     * move the constant into that group's enum; do not edit this method.
     */
    public static enum Cu5Fsm implements Parameter.GuiGroupDefinition {
        CU5_FSM_STATE,
        CU5_STATE_ICON,
        CU5_FSM_STATE_BEFORE_SHUTDOWN,
        DETAILED_STATE,
        FSM_COMMAND,
        SERVICE_COMMAND,
        CU5_REMAINING_TIME,
        CU5_PROGRESS,
        DEFINE_BSNL_SYSTEM,
        BSNL_SYSTEM,
        DUMMY_CRP,
        OVERWRITE_DUMMY_CRP,
        CU5_COLD_DISMOUNT,
        CU5_CRP_ENDTEST,
        CU5_CRP_PRODUCTION,
        CONTINUE_PUMPING_AFTER_WARMUP,
        CU5_EMAIL_UNEXP_WARMUP;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.Cu5Fsm);
        }

    }

    /**
     * Each limit and its timeout are separate constants, so they can be placed or reordered
     * independently. All of them report Cu5Supervision, whose display label is the same string as
     * its constant name.
     */
    public static enum Cu5Supervision implements Parameter.GuiGroupDefinition {
        CU5_CU5_IO_CONNECTION_MISSING_TIMEOUT,
        CU5_BSNL_IO_CONNECTION_MISSING_TIMEOUT,
        CU5_MICS_CONNECTION_MISSING_TIMEOUT,
        CU5_LN2_CONNECTION_MISSING_TIMEOUT,
        CU5_N2_LEVEL_SENSOR_MISSING_TIMEOUT,
        CU5_N2_LEVEL_LIMIT_MIN_TIMEOUT,
        CU5_N2_LEVEL_LIMIT_LOWEST_TIMEOUT,
        CU5_N2LEVEL_LIMIT_MIN,
        CU5_N2LEVEL_LIMIT_LOWEST,
        CU5_ZBO_N2LEVEL_DEGRADATION_LIMIT,
        CU5_ZBO_N2LEVEL_DEGRADATION_TIMEOUT,
        CU5_BSNL_HEATER_POWER_LIMIT_MAX,
        CU5_BSNL_HEATER_POWER_LIMIT_MAX_TIMEOUT,
        CU5_N2_PRESSURE_LIMIT_MIN,
        CU5_N2_PRESSURE_LIMIT_MIN_TIMEOUT,
        CU5_N2_PRESSURE_LIMIT_QUENCH,
        CU5_N2_PRESSURE_LIMIT_QUENCH_TIMEOUT,
        CU5_BSNL_TEMPERATURE_MISSING_TIMEOUT,
        CU5_BSNL_TEMPERATURE_LIMIT_MIN,
        CU5_BSNL_TEMPERATURE_LIMIT_MIN_TIMEOUT,
        CU5_LCOUT_TEMPERATURE_LIMIT_MIN_TIMEOUT,
        CU5_LCOUT_TEMPERATURE_LIMIT_MIN,
        CU5_LCOUT_TEMPERATURE_MISSING_TIMEOUT,
        CU5_STAGE1_TEMPERATURE_MISSING_TIMEOUT,
        CU5_CCA_CONNECTION_MISSING_TIMEOUT,
        CU5_COMPRESSOR_WATER_SENSOR_MISSING_TIMEOUT,
        CU5_COMPRESSOR_WATER_SENSOR_WARNING_TIMEOUT,
        CU5_COMPRESSOR_WATER_SENSOR_ERROR_TIMEOUT;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.Cu5Supervision);
        }
    }

    /**
     * The marker on the first constant labels a source section only. Every constant here maps to
     * GuiGroups.Curves, whose name() is "Curves" while its getName() is "Sensor Curves".
     */
    public static enum Curves implements Parameter.GuiGroupDefinition {

        // temperature curves
        CU5_INSERT_TEMP_CURVE,
        PICS_INSERT_TEMP_CURVE,
        CU5_PREAMP_TEMP_CURVE,
        PICS_PREAMP_TEMP_CURVE,
        PICS_BOTTOM_TEMP_CURVE,
        PICS_VACUUM_SENSOR_CURVE,
        CU5_STAGE1_TEMP_CURVE,
        CU5_STAGE2_TEMP_CURVE,
        CU5_CCIN_TEMP_CURVE,
        CU5_CCOUT_TEMP_CURVE,
        CU5_WCIN_TEMP_CURVE,
        CU5_WCOUT_TEMP_CURVE,
        CU5_LCOUT_TEMP_CURVE,
        CU5_BSNL_TEMP_CURVE;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.Curves);
        }
    }

    /**
     * The group these four identifiers map to, GuiGroups.Differences, is declared second in
     * GuiGroups, right after Sensors, so its ordinal is 1.
     */
    public static enum Differences implements Parameter.GuiGroupDefinition {
        CU5_WCOUT_M_PREAMP_TEMP,
        CU5_CCOUT_M_CCIN_TEMP,
        CU5_HESUP_M_HERET_PRESS,
        CU5_LCOUT_M_BSNL_TEMP;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.Differences);
        }

    }

    public static enum DigIn implements Parameter.GuiGroupDefinition {
        CU5_TP_ON_SPEED,
        CU5_TP_HIGH_POWER,
        CU5_TP_NO_ERROR,
        /**
         * This constant also exists in Compressor. Lookups keyed by enum constant keep
         * DigIn.CU5_COMPRESSOR_STATE and Compressor.CU5_COMPRESSOR_STATE apart, but lookups keyed
         * only by name() would see the same string "CU5_COMPRESSOR_STATE" for both.
         */
        CU5_COMPRESSOR_STATE,
        CU5IO_COMPRESSOR_OK,
        CU5_COMPRESSOR_OK,
        CU5_TP_RESERVED,
        CU5_IO_BOARD_AVAILABLE,
        BSNL_IO_BOARD_AVAILABLE,
        LN2_SENSOR_AVAILABLE;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.DigIn);
        }
    }

    /**
     * Maps to the group whose display label is "Digital Outputs (Switches)", while the name() of
     * the group constant is "DigitalOutputs".
     */
    public static enum DigitalOutputs implements Parameter.GuiGroupDefinition {

        CU5IO_SW2_RP_ON,
        CU5IO_SW3_TP_ON,
        CU5IO_SW6_PREAMP_OFF,
        CU5_SAFE_SW6_PREAMP_OFF,
        CU5IO_SW7_COMPRESSOR_ON,
        CU5_SW7_COMPRESSOR_ON,
        CU5IO_SW10_BVT_ENABLE,
        CU5IO_SW11_SAMPLE_SUPPLY,
        CU5IO_SW12_MRI_ALARM,
        CU5IO_SW14_COLDHEAD_OFF,
        CU5IO_SW20_TP_REM_PRIO,
        CU5IO_SW21_TP_RESET_ERROR;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.DigitalOutputs);
        }

    }

    /**
     * The display label of the target group is "DutyCounters" with no space, unlike most
     * multi-word labels here, such as "Digital Outputs (Switches)".
     */
    public static enum DutyCounters implements Parameter.GuiGroupDefinition {
        // duty counters
        CU5_NEXT_SERVICE_DAYS,
        CU5_DUTY_HOURS,
        CU5_DUTY_CYCLES,
        CU5_TP_DUTY_HOURS,
        CU5_TP_DUTY_CYCLES,
        CU5_RP_DUTY_HOURS,
        CU5_RP_DUTY_CYCLES,
        CU5_COMPR_DUTY_HOURS,
        CU5_COMPR_DUTY_CYCLES,
        CU5_COLDH_DUTY_HOURS,
        CU5_RESET_NEXT_SERVICE_TIME_STATE,
        CU5_RESET_NEXT_SERVICE_TIME_COMMAND;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.DutyCounters);
        }
    }

    /**
     * the Cu5Config GUI groups. An enum implementing the GuiGroupIfc interface, listing all the groups
     * with their names that are associated with the class ch.bruker.cu5.config.Cu5Config
     */
    public static enum GuiGroups implements Parameter.GuiGroupIfc {

        // Sensor Inputs
        Sensors("Sensor Inputs"),
        /**
         * Declaration order fixes each group's ordinal. Sensors is 0, Differences 1, Cu5Fsm 2,
         * VacuumFSM 3 and BsnlFSM 4, continuing down to Production at 25, for 26 groups in all.
         */
        Differences("Differences"),

        /* Cu5 State Machine */
        Cu5Fsm("Cooling Unit State Machine"),

        /* Vacuum Sequence (Improve Vacuum) */
        VacuumFSM("Vacuum State Machine"),

        /* Cu5 Bnsl State Machine */
        BsnlFSM("Bsnl State Machine"),

        /* Inputs */
        DigIn("Digital Inputs"),

        /* Outputs */
        DigitalOutputs("Digital Outputs (Switches)"),
        Valves("Valves"),

        /* Controllers */
        Rid("Identification resistances"),
        Heaters("Heaters"),
        /**
         * The five controller labels start with a heater designation from H5 to H9. That prefix is
         * plain text: nothing in this enum reads or parses it.
         */
        TeCoInsert("H5 (H2) NMR Coil Heater Controller"), // insert TC control
        TeCoPreamp("H6 Preamp Heater Controller"), // preamp TC control
        TeCoBottom("H7 Bottom Heater Controller"), // bottom TC control
        TeCoMri("H8 MRI RF Window Heater Controller"), // MRI TC control
        PCoBsnl("H9 BSNL Heater Controller"), // CO BSNL control

        Configuration("Configuration"),
        MiscCu5("Miscellaneous"),
        Leds("Leds"),
        PicsValues("PICS Values"),
        TurboPump("Turbo Pump"),
        Compressor("Compressor"),
        DutyCounters("DutyCounters"),
        Cu5Supervision("Cu5Supervision"),
        Curves("Sensor Curves"),
        SensorSubstitution("SensorSubstitution"),
        Production("Production");

        /**
         * Holds the display label passed to the constructor. It is separate from Enum.name(),
         * which returns the identifier: TeCoMri has name() "TeCoMri" but getName() "H8 MRI RF
         * Window Heater Controller".
         */
        private String name;

        /**
         * Enum constructors are implicitly private, so labels can only come from the constant
         * declarations above. A null label would be stored and returned unchanged.
         */
        GuiGroups(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            // Returns the stored label as is. The field is private and assigned only in the
            // constructor, so each constant returns the same string on every call.
            return name;
        }

    }

    /**
     * Lists the HQ, stage 1 and HX heater channels. The H5 to H8 heater outputs and the BSNL
     * heater output belong to their controller enums, so they do not appear in this group.
     */
    public static enum Heaters implements Parameter.GuiGroupDefinition {
        CU5_BSNL_HQ_TECO_ENABLED,
        CU5_BSNL_HQ_TECO_SETPOINT,
        BSNL_IO_CONTROLLER1_HEATER1_PWM,
        CU5_HQ_HEATER_RESISTANCE,
        CU5_HQ_HEATER_POWER_W,
        CU5_STAGE1_TECO_ENABLED,
        CU5IO_PWM_H1_STAGE1_HEATER,
        CU5_STAGE1_HEATER_RESISTANCE,
        CU5_STAGE1_HEATER_POWER_W,
        CU5_HX_TECO_ENABLED,
        CU5IO_PWM_HX_HEATER,
        CU5_HX_HEATER_RESISTANCE,
        CU5_HX_HEATER_POWER_W;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.Heaters);
        }

    }

    /**
     * Maps to the group labelled "Leds". The LED state identifiers appear here even though their
     * names resemble state-machine entries in Cu5Fsm.
     */
    public static enum Leds implements Parameter.GuiGroupDefinition {
        BSNLIO_JUMBO_LED,
        BSNLIO_MICS_LED,
        BSNLIO_COMPRESSOR_LED,
        CU5_COLD_STATE,
        CU5_WARM_STATE,
        CU5_UNPLUG_STATE,
        CU5_ERROR_STATE,
        CU5_MRI_HEATER_STATE,
        CU5_MRI_TEMPLO_STATE,
        CU5_MRI_TEMPHI_STATE,
        CU5_MRI_ERROR_STATE,
        CU5_MRI_HEATER_COLOR;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.Leds);
        }

    }

    /**
     * Maps to the group labelled "Miscellaneous", whose constant name is MiscCu5, ordinal 17.
     */
    public static enum MiscCu5 implements Parameter.GuiGroupDefinition {
        CU5IO_HEATER_PWM_FREQUENCY,
        CU5IO_MRI_HEATER_PWM_FREQUENCY,
        CU5IO_VALVE_PWM_FREQUENCY,
        COMPRESSOR_COMMAND,
        TURBOPUMP_COMMAND,
        BSNLIO_HEATER_PWM_FREQUENCY,
        BSNLIO_BUTTON_PUSHED,
        BSNLIO_BUZZER_CMD,
        COLD_POWER_OUTAGE_OCCURRED,
        CU5_HMI_BUZZER,
        CU5_MRI_HMI_BUZZER,
        CU5_COMPRESSOR_SUPERVION;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.MiscCu5);
        }
    }

    /**
     * Holds both PICS and VTU limit identifiers. Both sets show under the single group labelled
     * "PICS Values", because the group is chosen per enum, not per prefix.
     */
    public static enum PicsValues implements Parameter.GuiGroupDefinition {
        PICS_PROBE_TEMPERATURE_LIMIT_LOW,
        PICS_PROBE_TEMPERATURE_LIMIT_HIGH,
        PICS_PROBE_HEATER_TEMPERATURE_LIMIT_LOW,
        PICS_PROBE_HEATER_TEMPERATURE_LIMIT_HIGH,
        VTU_PROBE_TEMPERATURE_LIMIT_LOW,
        VTU_PROBE_TEMPERATURE_LIMIT_HIGH,
        VTU_PROBE_HEATER_TEMPERATURE_LIMIT_LOW,
        VTU_PROBE_HEATER_TEMPERATURE_LIMIT_HIGH,
        VTU_TARGET_TEMPERATURE,
        PICS_PROBESAMPLE_DIAMETER,
        PICS_PROBECRYO_VTTOCRYO;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.PicsValues);
        }
    }

    /**
     * Maps to GuiGroups.Production, the last declared group, with ordinal 25.
     */
    public static enum Production implements Parameter.GuiGroupDefinition {
        CU5_PRODUCTION_LEAK_RATE,
        CU5_PRODUCTION_CRP_VACUUM,
        CU5_PRODUCTION_A2_FLOW,
        CU5_PRODUCTION_A4_FLOW;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.Production);
        }
    }

    /**
     * Maps to the group labelled "Identification resistances", whose constant name is Rid.
     */
    public static enum Rid implements Parameter.GuiGroupDefinition {
        CU5_RID_CRP,
        CU5_RID_COMPRESSOR,
        CU5_RID_BOTTOM,
        CU5_RID_BSNL,
        CU5_RID_VBSNL;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.Rid);
        }
    }

    /**
     * Holds sensor and sensor-set identifiers for insert and preamp. The related auto-substitution
     * switches are declared in Configuration, so they appear under that group instead.
     */
    public static enum SensorSubstitution implements Parameter.GuiGroupDefinition {
        CU5_INSERT_TEMP_SENSOR,
        CU5_INSERT_TEMP_SENSOR_SET,
        CU5_PREAMP_TEMP_SENSOR,
        CU5_PREAMP_TEMP_SENSOR_SET;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.SensorSubstitution);
        }
    }

    /**
     * Maps to GuiGroups.Sensors, labelled "Sensor Inputs", which is the first declared group with
     * ordinal 0.
     */
    public static enum Sensors implements Parameter.GuiGroupDefinition {
        CU5_INSERT_TEMPERATURE,
        CU5_INSERT_TEMPERATURE_SW,
        CU5_INSERT_CC_OUT_WITH_DELTA,

        /**
         * Blank lines only split the source visually; ordinals run on without gaps. After the
         * three insert constants (0, 1, 2), CU5_STAGE1_TEMPERATURE has ordinal 3.
         */
        CU5_STAGE1_TEMPERATURE,
        CU5_STAGE2_TEMPERATURE,

        CU5_CRP_VACUUM,
        CU5_PREAMP_TEMPERATURE,
        CU5_PREAMP_TEMPERATURE_SW,
        CU5_PREAMP_WC_OUT_DWITH_ELTA,
        CU5_CCIN_TEMPERATURE,
        CU5_CCOUT_TEMPERATURE,
        CU5_WCIN_TEMPERATURE,
        CU5_WCOUT_TEMPERATURE,

        CU5_SAMPLE_TEMPERATURE,
        CU5_BOTTOM_TEMPERATURE,
        CU5_HESUP_PRESSURE,
        CU5_HERET_PRESSURE,
        CU5_CU_VACUUM,
        CU5_N2_LEVEL,
        CU5_N2_LEVEL_FILTERED,
        CU5_N2_PRESSURE,
        CU5_BSNL_TEMPERATURE,
        CU5_LCOUT_TEMPERATURE,
        CU5_MAIN_GAS_PRESSURE,
        CU5_BACKUP_GAS_PRESSURE,
        CU5_VT_PRESSURE,
        CU5_VT_PRESSURE_OFFSET,
        CU5_FAN1_SPEED,
        CU5_FAN2_SPEED,
        CU5_MRI_RF_WIN_TEMPERATURE,
        CU5_MRI_RF_WIN_LIM_TEMPERATURE,
        CU5_PARTIAL_LOAD_VACUUM,
        CU5_RES_TEMPERATURE,
        CU5_RP_CURRENT,
        CU5_HX_CURRENT,
        CU5_IO_BOARD_TEMPERATURE,
        CU5_COMPRESSOR_WATER_TEMP,
        CU5_COMPRESSOR_WATER_FLOW,
        CU5_COMPRESSOR_ROOM_TEMP;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.Sensors);
        }
    }

    /**
     * Has a single KP, TI and TD gain triple. TeCoInsert and TeCoPreamp instead carry one triple
     * per source sensor and per warm-up variant.
     */
    public static enum TeCoBottom implements Parameter.GuiGroupDefinition {
        CU5_BOTTOM_TECO_ENABLED,
        CU5_BOTTOM_TECO_SETPOINT,
        CU5_BOTTOM_TECO_KP,
        CU5_BOTTOM_TECO_TI,
        CU5_BOTTOM_TECO_TD,
        CU5IO_PWM_H7_BOTTOM_HEATER,
        CU5_BOTTOM_HEATER_POWER,
        CU5_BOTTOM_HEATER_RESISTANCE,
        CU5_BOTTOM_TECO_MAX_POWER;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.TeCoBottom);
        }
    }

    public static enum TeCoInsert implements Parameter.GuiGroupDefinition {
        CU5_INSERT_TEMP_STATUS,
        CU5_INSERT_TECO_STATE,
        CU5_INSERT_TECO_ENABLED,
        CU5_INSERT_TECO_SETPOINT_ACT,
        CU5_INSERT_TECO_SETPOINT,
        CU5_INSERT_TECO_SETPOINT_WARMUP,
        CU5_INSERT_TECO_SETPOINT_DUMMY,
        CU5_INSERT_TECO_SETPOINT_MANUAL,
        CU5_INSERT_TECO_SP_MAN_ENABLED,
        CU5_INSERT_TECO_SENSOR_ACT,
        CU5_INSERT_TECO_SENSOR,
        CU5_INSERT_TECO_SENSOR_WARMUP,
        CU5_INSERT_TECO_ACT_KP,
        CU5_INSERT_TECO_ACT_TI,
        CU5_INSERT_TECO_ACT_TD,
        /**
         * Gains come in KP, TI, TD triples: a default triple, then one each for INSERT, CCIN,
         * CCOUT and STAGE2, and the same five again with WARMUP. That gives 10 triples (30
         * constants), plus the ACT triple above.
         */
        CU5_INSERT_TECO_KP,
        CU5_INSERT_TECO_TI,
        CU5_INSERT_TECO_TD,
        CU5_INSERT_TECO_KP_INSERT,
        CU5_INSERT_TECO_TI_INSERT,
        CU5_INSERT_TECO_TD_INSERT,
        CU5_INSERT_TECO_KP_CCIN,
        CU5_INSERT_TECO_TI_CCIN,
        CU5_INSERT_TECO_TD_CCIN,
        CU5_INSERT_TECO_KP_CCOUT,
        CU5_INSERT_TECO_TI_CCOUT,
        CU5_INSERT_TECO_TD_CCOUT,
        CU5_INSERT_TECO_KP_STAGE2,
        CU5_INSERT_TECO_TI_STAGE2,
        CU5_INSERT_TECO_TD_STAGE2,
        CU5_INSERT_TECO_KP_WARMUP,
        CU5_INSERT_TECO_TI_WARMUP,
        CU5_INSERT_TECO_TD_WARMUP,
        CU5_INSERT_TECO_KP_WARMUP_INSERT,
        CU5_INSERT_TECO_TI_WARMUP_INSERT,
        CU5_INSERT_TECO_TD_WARMUP_INSERT,
        CU5_INSERT_TECO_KP_WARMUP_CCIN,
        CU5_INSERT_TECO_TI_WARMUP_CCIN,
        CU5_INSERT_TECO_TD_WARMUP_CCIN,
        CU5_INSERT_TECO_KP_WARMUP_CCOUT,
        CU5_INSERT_TECO_TI_WARMUP_CCOUT,
        CU5_INSERT_TECO_TD_WARMUP_CCOUT,
        CU5_INSERT_TECO_KP_WARMUP_STAGE2,
        CU5_INSERT_TECO_TI_WARMUP_STAGE2,
        CU5_INSERT_TECO_TD_WARMUP_STAGE2,
        CU5IO_PWM_H5_INSERT_HEATER,
        CU5_INSERT_HEATER_POWER,
        CU5_INSERT_HEATER_RESISTANCE,
        CU5_INSERT_HEATER_MAX_POWER,
        CU5_INSERT_TECO_POWER_MARGIN_MANUAL,
        CU5_INSERT_TECO_POWER_MARGIN,
        CU5_INSERT_TECO_MAX_SETPOINT,
        CU5_INSERT_TECO_PROCESS;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.TeCoInsert);
        }

    }

    /**
     * The three command identifiers at the top are separated only by a blank line. All seventeen
     * constants still report the TeCoMri group labelled "H8 MRI RF Window Heater Controller".
     */
    public static enum TeCoMri implements Parameter.GuiGroupDefinition {

        CU5_MRI_HEATER_COMMAND,
        CU5_MRI_HEATER_HMI_COMMAND,
        CU5_MRI_HEATER_SERVICE_COMMAND,

        CU5_MRI_TECO_SP_INCCMD,
        CU5_MRI_HEATER_STATE,
        CU5_MRI_HEATER_DETAILED_STATE,
        CU5_MRI_TECO_ENABLED,
        CU5_MRI_TECO_SETPOINT,
        CU5_MRI_TECO_SETPOINT_MIN,
        CU5_MRI_TECO_SETPOINT_MAX,
        CU5_MRI_TECO_KP,
        CU5_MRI_TECO_TI,
        CU5_MRI_TECO_TD,
        CU5IO_PWM_H8_MRI_HEATER,
        CU5_MRI_HEATER_POWER,
        CU5_MRI_HEATER_RESISTANCE,
        CU5_MRI_HEATER_MAX_POWER;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.TeCoMri);
        }
    }

    public static enum TeCoPreamp implements Parameter.GuiGroupDefinition {

        CU5_PREAMP_TEMP_STATUS,
        CU5_PREAMP_TECO_STATE,
        CU5_PREAMP_TECO_COMMAND,
        CU5_PREAMP_TECO_ENABLED,
        CU5_PREAMP_TECO_SETPOINT_ACT,
        CU5_PREAMP_TECO_SETPOINT,
        CU5_PREAMP_TECO_SETPOINT_WARMUP,
        CU5_PREAMP_TECO_SENSOR_ACT,
        CU5_PREAMP_TECO_SENSOR,
        CU5_PREAMP_TECO_SENSOR_WARMUP,
        CU5_PREAMP_TECO_ACT_KP,
        CU5_PREAMP_TECO_ACT_TI,
        CU5_PREAMP_TECO_ACT_TD,
        /**
         * Same layout as in TeCoInsert, with sources PREAMP, WCIN, WCOUT and STAGE1. A default and
         * four source triples, repeated for WARMUP, make 10 triples and 30 constants.
         */
        CU5_PREAMP_TECO_KP,
        CU5_PREAMP_TECO_TI,
        CU5_PREAMP_TECO_TD,
        CU5_PREAMP_TECO_KP_PREAMP,
        CU5_PREAMP_TECO_TI_PREAMP,
        CU5_PREAMP_TECO_TD_PREAMP,
        CU5_PREAMP_TECO_KP_WCIN,
        CU5_PREAMP_TECO_TI_WCIN,
        CU5_PREAMP_TECO_TD_WCIN,
        CU5_PREAMP_TECO_KP_WCOUT,
        CU5_PREAMP_TECO_TI_WCOUT,
        CU5_PREAMP_TECO_TD_WCOUT,
        CU5_PREAMP_TECO_KP_STAGE1,
        CU5_PREAMP_TECO_TI_STAGE1,
        CU5_PREAMP_TECO_TD_STAGE1,
        CU5_PREAMP_TECO_KP_WARMUP,
        CU5_PREAMP_TECO_TI_WARMUP,
        CU5_PREAMP_TECO_TD_WARMUP,
        CU5_PREAMP_TECO_KP_WARMUP_PREAMP,
        CU5_PREAMP_TECO_TI_WARMUP_PREAMP,
        CU5_PREAMP_TECO_TD_WARMUP_PREAMP,
        CU5_PREAMP_TECO_KP_WARMUP_WCIN,
        CU5_PREAMP_TECO_TI_WARMUP_WCIN,
        CU5_PREAMP_TECO_TD_WARMUP_WCIN,
        CU5_PREAMP_TECO_KP_WARMUP_WCOUT,
        CU5_PREAMP_TECO_TI_WARMUP_WCOUT,
        CU5_PREAMP_TECO_TD_WARMUP_WCOUT,
        CU5_PREAMP_TECO_KP_WARMUP_STAGE1,
        CU5_PREAMP_TECO_TI_WARMUP_STAGE1,
        CU5_PREAMP_TECO_TD_WARMUP_STAGE1,
        CU5IO_PWM_H6_PREAMP_HEATER,
        CU5_PREAMP_HEATER_POWER,
        CU5_PREAMP_HEATER_POWER_FILTERED,
        CU5_PREAMP_HEATER_RESISTANCE,
        CU5_PREAMP_HEATER_MAX_POWER,
        CU5_PREAMP_TECO_PROCESS;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.TeCoPreamp);
        }

    }

    /**
     * These identifiers carry no CU5_ prefix, but that has no effect on grouping: every one maps
     * to the group labelled "Turbo Pump".
     */
    public static enum TurboPump implements Parameter.GuiGroupDefinition {
        ACTUAL_SPEED,
        DRV_POWER,
        DRV_CURRENT,
        DRV_VOLTAGE,
        TEMP_MOTOR,
        TEMP_ELEC,
        TEMP_PMP_BOT,
        TEMP_BEARNG,
        OP_HRS_PUMP,
        PUMP_CYCLES;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.TurboPump);
        }
    }

    /**
     * Maps to GuiGroups.VacuumFSM, labelled "Vacuum State Machine", ordinal 3.
     */
    public static enum VacuumFSM implements Parameter.GuiGroupDefinition {
        VACUUM_STATE,
        VACUUM_DETAILED_STATE,
        VACUUM_COMMAND,
        CU5_IMPROVE_VACUUM_DURATION_ACTUAL,
        CU5_IMPROVE_VACUUM_TIME,
        CU5_EVAP_EXP;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.VacuumFSM);
        }
    }

    public static enum Valves implements Parameter.GuiGroupDefinition {
        /**
         * Several valves have _B, _LOG or _PWM companion identifiers. Each is its own constant,
         * and all of them land in the Valves group, ordinal 7.
         */
        CU5IO_PWM_V4_WC_BYPASS,
        CU5IO_PWM_V4_WC_BYPASS_B,
        CU5IO_PWM_V5_HE_SUP,
        CU5IO_PWM_V5_HE_SUP_B,
        CU5IO_PWM_V5_HE_SUP_LOG,
        CU5_HE_FILL_DELTA_SUM,
        CU5_HE_FILL_COUNT,
        CU5IO_PWM_V6_HECOMP_SUP,
        CU5IO_PWM_V6_HECOMP_SUP_B,
        CU5IO_PWM_V7_HECOMP_RET,
        CU5IO_PWM_V7_HECOMP_RET_B,
        CU5IO_PWM_V8_HE_DUMP,
        CU5IO_PWM_V8_HE_DUMP_PWM,
        CU5IO_PWM_V8_HE_DUMP_B,
        CU5IO_PWM_V8_HE_DUMP_LOG,
        CU5IO_PWM_V9_WU_BYPASS,
        CU5IO_PWM_V9_WU_BYPASS_B,
        CU5IO_PWM_V10_CD_BYPASS,
        CU5IO_PWM_V10_CD_BYPASS_B,
        CU5IO_V11_PROBE_VACUUM,
        CU5IO_V12_COLDBOX_VACUUM,
        CU5IO_V15_CRP_VACUUM,
        CU5IO_V17_BSNL,
        CU5IO_V18_PARTIAL_LOAD,
        CU5_V14_EM_VT_GAS_STATE,
        CU5IO_V14_EM_VT_GAS_ON,
        CU5IO_V14_EM_VT_GAS_OFF,
        CU5IO_V13_EMERG_LIFT,
        CU5_SMART_EM_VT_GAS,
        CU5IO_V20_EM_VT_GAS_CLOSE,
        CU5IO_V19_VT_CALIB,
        CU5IO_V21_RES1,
        CU5IO_V22_RES2,
        CU5IO_V23_RES3;

        @Override
        public GuiGroup getGroup() {
            return new GuiGroup(GuiGroups.Valves);
        }
    }

}

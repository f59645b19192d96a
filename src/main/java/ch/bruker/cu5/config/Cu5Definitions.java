/*
 * Defines the shared vocabulary of the CU5 configuration: a long run of String keys followed by a
 * set of int-coded enums. Each key constant, apart from the interface version string, holds text
 * identical to its own name. Each enum pairs every constant with an explicit int code and offers
 * one static lookup that scans values() and returns the first constant whose code matches, or null
 * when none does. The interface holds no mutable state and needs no call order; code reaches its
 * members by implementing the interface or by qualified access.
 */
package ch.bruker.cu5.config;

import ch.bruker.jac.config.JacDefinitions;

/**
 * As interface members, every field below is implicitly public, static and final and every nested
 * enum is implicitly static, so the repeated modifiers change nothing. A class that implements
 * Cu5Definitions sees these constants by simple name, together with whatever fields
 * Cu5PublicDefinitions and JacDefinitions declare.
 */
public interface Cu5Definitions extends Cu5PublicDefinitions, JacDefinitions {
	/**
	 * Holds a version label rather than a key, so it is the one String constant here whose text
	 * differs from its name.
	 */
	public final static String CU5_DEF_INTERFACE_VERSION = "0.0.0";

	/**
	 * The compiler copies compile-time String constants like these into every class that reads
	 * them, so an edited value reaches those classes only once they are rebuilt. Editing the text
	 * also changes the key itself while every reference to the constant's name still compiles, so
	 * the name and the text stay equal only if both are edited together.
	 */
	public final static String BSNL_IO_FIRMWARE_VERSION = "BSNL_IO_FIRMWARE_VERSION";
	public final static String BSNL_IO_JUMBO_LED_COLOR = "BSNL_IO_JUMBO_LED_COLOR"; 
	public final static String BSNL_IO_MICS_LED_COLOR = "BSNL_IO_MICS_LED_COLOR"; 
	public final static String BSNL_IO_COMPRESSOR_LED_COLOR = "BSNL_IO_COMPRESSOR_LED_COLOR"; 
	public final static String BSNL_IO_CONTROLLER1_HEATER1_PWM = "BSNL_IO_CONTROLLER1_HEATER1_PWM";
	public final static String BSNL_IO_BUTTON_PUSHED = "BSNL_IO_BUTTON_PUSHED";
	public final static String BSNL_IO_HEATER_PWM_FREQUENCY = "BSNL_IO_HEATER_PWM_FREQUENCY"; 
	public final static String CCA_COMPRESSOR_FLOW_LED = "CCA_COMPRESSOR_FLOW_LED"; 
	
	public final static String CU5_IO_FIRMWARE = "CU5_IO_FIRMWARE";
	public final static String CU5_IO_BOARD_BIS = "CU5_IO_BOARD_BIS";
	public final static String BSNL_IO_FIRMWARE = "BSNL_IO_FIRMWARE";
	public final static String BSNL_IO_BOARD_BIS = "BSNL_IO_BOARD_BIS";
	public final static String CMU_CCA_FIRMWARE = "CMU_CCA_FIRMWARE";
	public final static String CMU_CCA_BIS = "CMU_CCA_BIS";
	public final static String CCA_COMPRESSOR_ROOM_TEMP_AVAILABLE = "CCA_COMPRESSOR_ROOM_TEMP_AVAILABLE";
	public final static String LN2_LEVEL_SENSOR_FIRMWARE = "LN2_LEVEL_SENSOR_FIRMWARE";
	/**
	 * The key text matches the constant name letter for letter, so a literal written anywhere else
	 * must use this exact spelling to denote the same key.
	 */
	public final static String LN2_LEVEL_SENOSR_BIS = "LN2_LEVEL_SENOSR_BIS";
	public final static String BFB_HMI_FIRMWARE = "BFB_HMI_FIRMWARE";
	public final static String BFB_HMI_FIRMWARE_DOWNLOAD_PROGRESS = "BFB_HMI_FIRMWARE_DOWNLOAD_PROGRESS";
	public final static String BFB_HMI_BIS = "BFB_HMI_BIS";
	public final static String BFB_HMI_MRI_BIS = "BFB_HMI_MRI_BIS";
	
	
	public final static String CU5_IO_HEATER_PWM_FREQUENCY = "CU5_IO_HEATER_PWM_FREQUENCY";
	public final static String CU5_IO_MRI_HEATER_PWM_FREQUENCY = "CU5_IO_MRI_HEATER_PWM_FREQUENCY";
	public final static String CU5_IO_VALVE_PWM_FREQUENCY = "CU5_IO_VALVE_PWM_FREQUENCY";
	
	/**
	 * Sensor keys come in parallel sets: the insert keys have TEMPERATURE, _SW, TEMP_SENSOR,
	 * TEMP_SENSOR_SET, TEMP_AUTO_SUBSTITUTION, VOLTAGE and a WITH_DELTA key, and the CU5_PREAMP_
	 * keys below repeat the same suffixes. Adding a suffix to one set without the other breaks
	 * that symmetry.
	 */
	public final static String CU5_INSERT_TEMPERATURE = "CU5_INSERT_TEMPERATURE";
	public final static String CU5_INSERT_CC_OUT_WITH_DELTA = "CU5_INSERT_CC_OUT_WITH_DELTA";
	public final static String CU5_INSERT_TEMPERATURE_SW = "CU5_INSERT_TEMPERATURE_SW";
	public final static String CU5_INSERT_TEMP_AUTO_SUBSTITUTION = "CU5_INSERT_TEMP_AUTO_SUBSTITUTION";
	public final static String CU5_INSERT_TEMP_SENSOR = "CU5_INSERT_TEMP_SENSOR";
	public final static String CU5_INSERT_TEMP_SENSOR_SET = "CU5_INSERT_TEMP_SENSOR_SET";
	public final static String CU5_INSERT_VOLTAGE = "CU5_INSERT_VOLTAGE";
	public final static String CU5_STAGE1_TEMPERATURE = "CU5_STAGE1_TEMPERATURE";
	public final static String CU5_STAGE2_TEMPERATURE = "CU5_STAGE2_TEMPERATURE";
	public final static String CU5_CRP_VACUUM = "CU5_CRP_VACUUM";
	public final static String CU5_PREAMP_TEMPERATURE = "CU5_PREAMP_TEMPERATURE";
	public final static String CU5_PREAMP_TEMP_AUTO_SUBSTITUTION = "CU5_PREAMP_TEMP_AUTO_SUBSTITUTION";
	public final static String CU5_PREAMP_WC_OUT_WITH_DELTA = "CU5_PREAMP_WC_OUT_WITH_DELTA";
	public final static String CU5_PREAMP_TEMPERATURE_SW = "CU5_PREAMP_TEMPERATURE_SW";
	public final static String CU5_PREAMP_TEMP_SENSOR = "CU5_PREAMP_TEMP_SENSOR";
	public final static String CU5_PREAMP_TEMP_SENSOR_SET = "CU5_PREAMP_TEMP_SENSOR_SET";
	public final static String CU5_PREAMP_VOLTAGE = "CU5_PREAMP_VOLTAGE";
	public final static String CU5_CCIN_TEMPERATURE = "CU5_CCIN_TEMPERATURE";
	public final static String CU5_CCOUT_TEMPERATURE = "CU5_CCOUT_TEMPERATURE";
	public final static String CU5_WCIN_TEMPERATURE = "CU5_WCIN_TEMPERATURE";
	public final static String CU5_WCOUT_TEMPERATURE = "CU5_WCOUT_TEMPERATURE";
	public final static String CU5_SAMPLE_TEMPERATURE = "CU5_SAMPLE_TEMPERATURE";
	public final static String CU5_BOTTOM_TEMPERATURE = "CU5_BOTTOM_TEMPERATURE";
	public final static String CU5_CU_VACUUM = "CU5_CU_VACUUM";
	public final static String CU5_VT_GAS_PRESSURE = "CU5_VT_GAS_PRESSURE";
	public final static String CU5_VT_PRESSURE_OFFSET = "CU5_VT_PRESSURE_OFFSET";
	public final static String CU5_FAN1_SPEED = "CU5_FAN1_SPEED";
	public final static String CU5_FAN2_SPEED = "CU5_FAN2_SPEED";
	public final static String CU5_MRI_RF_WIN_LIM_TEMPERATURE = "CU5_MRI_RF_WIN_LIM_TEMPERATURE";
	public final static String CU5_PARTIAL_LOAD_VACUUM = "CU5_PARTIAL_LOAD_VACUUM";
	public final static String CU5_RES_TEMPERATURE = "CU5_RES_TEMPERATURE";
	public final static String CU5_RP_CURRENT = "CU5_RP_CURRENT";
	public final static String CU5_HX_CURRENT = "CU5_HX_CURRENT";
	public final static String CU5_CU5IO_BOARD_TEMPERATURE = "CU5_CU5IO_BOARD_TEMPERATURE";
	public final static String CU5_RID_CRP = "CU5_RID_CRP";
	public final static String CU5_RID_COMPRESSOR = "CU5_RID_COMPRESSOR";
	public final static String CU5_RID_BOTTOM = "CU5_RID_BOTTOM";
	public final static String CU5_RID_BSNL = "CU5_RID_BSNL";
	public final static String CU5_RID_VBSNL = "CU5_RID_VBSNL";
	public final static String CU5IO_COMPRESSOR_OK = "CU5IO_COMPRESSOR_OK";
	public final static String CU5_TP_NO_ERROR = "CU5_TP_NO_ERROR";
	public final static String CU5_TP_HIGH_POWER = "CU5_TP_HIGH_POWER";
	public final static String CU5_TP_RESERVED = "CU5_TP_RESERVED";
	public final static String CU5_TP_ON_SPEED = "CU5_TP_ON_SPEED";
	public final static String CU5_PWM_BOTTOM_HEATER = "CU5_PWM_BOTTOM_HEATER";
	public final static String CU5_BOTTOM_HEATER_RESISTANCE = "CU5_BOTTOM_HEATER_RESISTANCE";
	public final static String CU5_BOTTOM_HEATER_POWER = "CU5_BOTTOM_HEATER_POWER";
	/**
	 * The bottom controller keys hold one gain triple, KP, TI and TD, with no ACT or suffixed
	 * variants. The preamp, BSNL and insert groups below each carry several triples.
	 */
	public final static String CU5_BOTTOM_TECO_MAX_POWER = "CU5_BOTTOM_TECO_MAX_POWER";
	public final static String CU5_BOTTOM_TECO_ENABLED = "CU5_BOTTOM_TECO_ENABLED";
	public final static String CU5_BOTTOM_TECO_SETPOINT = "CU5_BOTTOM_TECO_SETPOINT";
	public final static String CU5_BOTTOM_TECO_KP = "CU5_BOTTOM_TECO_KP";
	public final static String CU5_BOTTOM_TECO_TI = "CU5_BOTTOM_TECO_TI";
	public final static String CU5_BOTTOM_TECO_TD = "CU5_BOTTOM_TECO_TD";
	public final static String CU5_PWM_PREAMP_HEATER = "CU5_PWM_PREAMP_HEATER";
	public final static String CU5_PREAMP_HEATER_RESISTANCE = "CU5_PREAMP_HEATER_RESISTANCE";
	public final static String CU5_PREAMP_HEATER_MAX_POWER = "CU5_PREAMP_HEATER_MAX_POWER";
	public final static String CU5_PREAMP_TECO_STATE = "CU5_PREAMP_TECO_STATE";
	public final static String CU5_PREAMP_TECO_COMMAND = "CU5_PREAMP_TECO_COMMAND";
	public final static String CU5_PREAMP_TECO_ENABLED = "CU5_PREAMP_TECO_ENABLED";
	public final static String CU5_PREAMP_TECO_SETPOINT_ACT = "CU5_PREAMP_TECO_SETPOINT_ACT";
	public final static String CU5_PREAMP_TECO_SETPOINT = "CU5_PREAMP_TECO_SETPOINT";
	public final static String CU5_PREAMP_TECO_SETPOINT_WARMUP = "CU5_PREAMP_TECO_SETPOINT_WARMUP";
	public final static String CU5_PREAMP_TECO_SENSOR_ACT = "CU5_PREAMP_TECO_SENSOR_ACT";
	public final static String CU5_PREAMP_TECO_SENSOR = "CU5_PREAMP_TECO_SENSOR";
	public final static String CU5_PREAMP_TECO_SENSOR_WARMUP = "CU5_PREAMP_TECO_SENSOR_WARMUP";
	/**
	 * Gains in this group are keyed as KP, TI, TD triples: an ACT triple here, then one triple for
	 * each suffix, namely PREAMP, WCIN, WCOUT, and the WARMUP_ forms of those three plus STAGE1. A
	 * new suffix keeps the pattern only if all three keys are added together.
	 */
	public final static String CU5_PREAMP_TECO_ACT_KP = "CU5_PREAMP_TECO_ACT_KP";
	public final static String CU5_PREAMP_TECO_ACT_TI = "CU5_PREAMP_TECO_ACT_TI";
	public final static String CU5_PREAMP_TECO_ACT_TD = "CU5_PREAMP_TECO_ACT_TD";
	public final static String CU5_PREAMP_TECO_KP_PREAMP = "CU5_PREAMP_TECO_KP_PREAMP";
	public final static String CU5_PREAMP_TECO_TI_PREAMP = "CU5_PREAMP_TECO_TI_PREAMP";
	public final static String CU5_PREAMP_TECO_TD_PREAMP = "CU5_PREAMP_TECO_TD_PREAMP";
	public final static String CU5_PREAMP_TECO_KP_WCIN = "CU5_PREAMP_TECO_KP_WCIN";
	public final static String CU5_PREAMP_TECO_TI_WCIN = "CU5_PREAMP_TECO_TI_WCIN";
	public final static String CU5_PREAMP_TECO_TD_WCIN = "CU5_PREAMP_TECO_TD_WCIN";
	public final static String CU5_PREAMP_TECO_KP_WCOUT = "CU5_PREAMP_TECO_KP_WCOUT";
	public final static String CU5_PREAMP_TECO_TI_WCOUT = "CU5_PREAMP_TECO_TI_WCOUT";
	public final static String CU5_PREAMP_TECO_TD_WCOUT = "CU5_PREAMP_TECO_TD_WCOUT";
	public final static String CU5_PREAMP_TECO_KP_WARMUP_PREAMP = "CU5_PREAMP_TECO_KP_WARMUP_PREAMP";
	public final static String CU5_PREAMP_TECO_TI_WARMUP_PREAMP = "CU5_PREAMP_TECO_TI_WARMUP_PREAMP";
	public final static String CU5_PREAMP_TECO_TD_WARMUP_PREAMP = "CU5_PREAMP_TECO_TD_WARMUP_PREAMP";
	public final static String CU5_PREAMP_TECO_KP_WARMUP_WCIN = "CU5_PREAMP_TECO_KP_WARMUP_WCIN";
	public final static String CU5_PREAMP_TECO_TI_WARMUP_WCIN = "CU5_PREAMP_TECO_TI_WARMUP_WCIN";
	public final static String CU5_PREAMP_TECO_TD_WARMUP_WCIN = "CU5_PREAMP_TECO_TD_WARMUP_WCIN";
	public final static String CU5_PREAMP_TECO_KP_WARMUP_WCOUT = "CU5_PREAMP_TECO_KP_WARMUP_WCOUT";
	public final static String CU5_PREAMP_TECO_TI_WARMUP_WCOUT = "CU5_PREAMP_TECO_TI_WARMUP_WCOUT";
	public final static String CU5_PREAMP_TECO_TD_WARMUP_WCOUT = "CU5_PREAMP_TECO_TD_WARMUP_WCOUT";
	public final static String CU5_PREAMP_TECO_KP_WARMUP_STAGE1 = "CU5_PREAMP_TECO_KP_WARMUP_STAGE1";
	public final static String CU5_PREAMP_TECO_TI_WARMUP_STAGE1 = "CU5_PREAMP_TECO_TI_WARMUP_STAGE1";
	public final static String CU5_PREAMP_TECO_TD_WARMUP_STAGE1 = "CU5_PREAMP_TECO_TD_WARMUP_STAGE1";
	public final static String CU5_PWM_BSNL_HEATER = "CU5_PWM_BSNL_HEATER";
	public final static String CU5_BSNL_HEATER_RESISTANCE = "CU5_BSNL_HEATER_RESISTANCE";
	public final static String CU5_BSNL_HEATER_MAX_POWER = "CU5_BSNL_HEATER_MAX_POWER";
	/**
	 * The BSNL group repeats the preamp layout key for key up to the ACT triple: STATE, COMMAND,
	 * ENABLED, the three SETPOINT keys and the three SENSOR keys. After that it has only two
	 * suffixed triples, PBSNL and WARMUP_LCOUT.
	 */
	public final static String CU5_BSNL_CO_STATE = "CU5_BSNL_CO_STATE";
	public final static String CU5_BSNL_CO_COMMAND = "CU5_BSNL_CO_COMMAND";
	public final static String CU5_BSNL_CO_ENABLED = "CU5_BSNL_CO_ENABLED";
	public final static String CU5_BSNL_CO_SETPOINT_ACT = "CU5_BSNL_CO_SETPOINT_ACT";
	public final static String CU5_BSNL_CO_SETPOINT = "CU5_BSNL_CO_SETPOINT";
	public final static String CU5_BSNL_CO_SETPOINT_WARMUP = "CU5_BSNL_CO_SETPOINT_WARMUP";
	public final static String CU5_BSNL_CO_SENSOR_ACT = "CU5_BSNL_CO_SENSOR_ACT";
	public final static String CU5_BSNL_CO_SENSOR = "CU5_BSNL_CO_SENSOR";
	public final static String CU5_BSNL_CO_SENSOR_WARMUP = "CU5_BSNL_CO_SENSOR_WARMUP";
	public final static String CU5_BSNL_CO_ACT_KP = "CU5_BSNL_CO_ACT_KP";
	public final static String CU5_BSNL_CO_ACT_TI = "CU5_BSNL_CO_ACT_TI";
	public final static String CU5_BSNL_CO_ACT_TD = "CU5_BSNL_CO_ACT_TD";
	public final static String CU5_BSNL_CO_KP_PBSNL = "CU5_BSNL_CO_KP_PBSNL";
	public final static String CU5_BSNL_CO_TI_PBSNL = "CU5_BSNL_CO_TI_PBSNL";
	public final static String CU5_BSNL_CO_TD_PBSNL = "CU5_BSNL_CO_TD_PBSNL";
	public final static String CU5_BSNL_CO_KP_WARMUP_LCOUT = "CU5_BSNL_CO_KP_WARMUP_LCOUT";
	public final static String CU5_BSNL_CO_TI_WARMUP_LCOUT = "CU5_BSNL_CO_TI_WARMUP_LCOUT";
	public final static String CU5_BSNL_CO_TD_WARMUP_LCOUT = "CU5_BSNL_CO_TD_WARMUP_LCOUT";
	public final static String CU5_BSNL_HQ_TECO_ENABLED = "CU5_BSNL_HQ_TECO_ENABLED";
	public final static String CU5_BSNL_HQ_TECO_SETPOINT = "CU5_BSNL_HQ_TECO_SETPOINT";
	public final static String CU5_HQ_HEATER_RESISTANCE = "CU5_HQ_HEATER_RESISTANCE";									// Heater resistance (RHQ25), in Ω
	public final static String CU5_HQ_HEATER_POWER_W = "CU5_HQ_HEATER_POWER_W";										// Heater power (PHQ25), in W
	public final static String CU5_STAGE1_TECO_ENABLED = "CU5_STAGE1_TECO_ENABLED";
	public final static String CU5_PWM_STAGE1_HEATER = "CU5_PWM_STAGE1_HEATER";										// Stage 1 heater PWM value (HSW107), in % (int)
	public final static String CU5_STAGE1_HEATER_RESISTANCE = "CU5_STAGE1_HEATER_RESISTANCE";						// Stage 1 heater resistance (RHS107), in Ω
	public final static String CU5_STAGE1_HEATER_POWER_W = "CU5_STAGE1_HEATER_POWER_W";								// Stage 1 heater power (PHS107), in W
	public final static String CU5_HX_TECO_ENABLED = "CU5_HX_TECO_ENABLED";
	public final static String CU5_PWM_HX_HEATER = "CU5_PWM_HX_HEATER";
	public final static String CU5_HX_HEATER_RESISTANCE = "CU5_HX_HEATER_RESISTANCE";								// Heater resistance, in Ω
	public final static String CU5_HX_HEATER_POWER_W = "CU5_HX_HEATER_POWER_W";										// Heater power, in W
	public final static String CU5_PWM_INSERT_HEATER = "CU5_PWM_INSERT_HEATER";
	public final static String CU5_INSERT_HEATER_RESISTANCE = "CU5_INSERT_HEATER_RESISTANCE";
	public final static String CU5_INSERT_HEATER_MAX_POWER = "CU5_INSERT_HEATER_MAX_POWER";
	/**
	 * The insert group has no COMMAND key, unlike the preamp and BSNL groups. Besides the ACT,
	 * plain and WARMUP setpoints it adds DUMMY and MANUAL setpoint keys, a flag for the manual
	 * setpoint, and a PV_TEMP key.
	 */
	public final static String CU5_INSERT_TECO_STATE = "CU5_INSERT_TECO_STATE";
	public final static String CU5_INSERT_TECO_ENABLED = "CU5_INSERT_TECO_ENABLED";
	public final static String CU5_INSERT_TECO_SETPOINT_ACT = "CU5_INSERT_TECO_SETPOINT_ACT";
	public final static String CU5_INSERT_TECO_SETPOINT = "CU5_INSERT_TECO_SETPOINT";
	public final static String CU5_INSERT_TECO_SETPOINT_WARMUP = "CU5_INSERT_TECO_SETPOINT_WARMUP";
	public final static String CU5_INSERT_TECO_SETPOINT_DUMMY = "CU5_INSERT_TECO_SETPOINT_DUMMY";
	public final static String CU5_INSERT_TECO_SETPOINT_MANUAL = "CU5_INSERT_TECO_SETPOINT_MANUAL";					// Manual Temp. Setpoint, unit: K
	public final static String CU5_INSERT_TECO_SP_MAN_ENABLED = "CU5_INSERT_TECO_SP_MAN_ENABLED";					// Insert Temp SP Man Enabled
	public final static String CU5_INSERT_TECO_PV_TEMP = "CU5_INSERT_TECO_PV_TEMP";									// unit: K
	public final static String CU5_INSERT_TECO_SENSOR_ACT = "CU5_INSERT_TECO_SENSOR_ACT";
	public final static String CU5_INSERT_TECO_SENSOR = "CU5_INSERT_TECO_SENSOR";
	public final static String CU5_INSERT_TECO_SENSOR_WARMUP = "CU5_INSERT_TECO_SENSOR_WARMUP";
	public final static String CU5_INSERT_TECO_ACT_KP = "CU5_INSERT_TECO_ACT_KP";
	public final static String CU5_INSERT_TECO_ACT_TI = "CU5_INSERT_TECO_ACT_TI";
	public final static String CU5_INSERT_TECO_ACT_TD = "CU5_INSERT_TECO_ACT_TD";
	public final static String CU5_INSERT_TECO_KP_INSERT = "CU5_INSERT_TECO_KP_INSERT";
	public final static String CU5_INSERT_TECO_TI_INSERT = "CU5_INSERT_TECO_TI_INSERT";
	public final static String CU5_INSERT_TECO_TD_INSERT = "CU5_INSERT_TECO_TD_INSERT";
	public final static String CU5_INSERT_TECO_KP_CCOUT = "CU5_INSERT_TECO_KP_CCOUT";
	public final static String CU5_INSERT_TECO_TI_CCOUT = "CU5_INSERT_TECO_TI_CCOUT";
	public final static String CU5_INSERT_TECO_TD_CCOUT = "CU5_INSERT_TECO_TD_CCOUT";
	public final static String CU5_INSERT_TECO_KP_WARMUP_INSERT = "CU5_INSERT_TECO_KP_WARMUP_INSERT";
	public final static String CU5_INSERT_TECO_TI_WARMUP_INSERT = "CU5_INSERT_TECO_TI_WARMUP_INSERT";
	public final static String CU5_INSERT_TECO_TD_WARMUP_INSERT = "CU5_INSERT_TECO_TD_WARMUP_INSERT";
	public final static String CU5_INSERT_TECO_KP_WARMUP_CCIN = "CU5_INSERT_TECO_KP_WARMUP_CCIN";
	public final static String CU5_INSERT_TECO_TI_WARMUP_CCIN = "CU5_INSERT_TECO_TI_WARMUP_CCIN";
	public final static String CU5_INSERT_TECO_TD_WARMUP_CCIN = "CU5_INSERT_TECO_TD_WARMUP_CCIN";
	public final static String CU5_INSERT_TECO_KP_WARMUP_CCOUT = "CU5_INSERT_TECO_KP_WARMUP_CCOUT";
	public final static String CU5_INSERT_TECO_TI_WARMUP_CCOUT = "CU5_INSERT_TECO_TI_WARMUP_CCOUT";
	public final static String CU5_INSERT_TECO_TD_WARMUP_CCOUT = "CU5_INSERT_TECO_TD_WARMUP_CCOUT";
	public final static String CU5_INSERT_TECO_KP_WARMUP_STAGE2 = "CU5_INSERT_TECO_KP_WARMUP_STAGE2";
	public final static String CU5_INSERT_TECO_TI_WARMUP_STAGE2 = "CU5_INSERT_TECO_TI_WARMUP_STAGE2";
	public final static String CU5_INSERT_TECO_TD_WARMUP_STAGE2 = "CU5_INSERT_TECO_TD_WARMUP_STAGE2";
	public final static String CU5_INSERT_TECO_TI = "CU5_INSERT_TECO_TI";
	public final static String CU5_INSERT_TECO_TI_WARMUP = "CU5_INSERT_TECO_TI_WARMUP";
	public final static String CU5_INSERT_TECO_TD = "CU5_INSERT_TECO_TD";
	public final static String CU5_INSERT_TECO_TD_WARMUP = "CU5_INSERT_TECO_TD_WARMUP";
	public final static String CU5_INSERT_TECO_POWER_MARGIN_MANUAL = "CU5_INSERT_TECO_POWER_MARGIN_MANUAL";
	public final static String CU5_INSERT_TECO_POWER_MARGIN = "CU5_INSERT_TECO_POWER_MARGIN";
	public final static String CU5_INSERT_TECO_MAX_SETPOINT = "CU5_INSERT_TECO_MAX_SETPOINT";
	public final static String CU5_PWM_MRI_HEATER = "CU5_PWM_MRI_HEATER";
	/**
	 * Valves V4 to V10 each have a _B twin key; V5 and V8 also have T_ and _LOG keys, and V8 has
	 * both a T_ and a PWM_ key. From V11 onward each valve has one key.
	 */
	public final static String CU5_VALVE_HOLD_PWM = "CU5_VALVE_HOLD_PWM";
	public final static String CU5_PWM_V4_WC_BYPASS = "CU5_PWM_V4_WC_BYPASS";
	public final static String CU5_PWM_V4_WC_BYPASS_B = "CU5_PWM_V4_WC_BYPASS_B";
	public final static String CU5_T_V5_HE_SUP = "CU5_T_V5_HE_SUP";
	public final static String CU5_T_V5_HE_SUP_B = "CU5_T_V5_HE_SUP_B";
	public final static String CU5_T_V5_HE_SUP_LOG = "CU5_T_V5_HE_SUP_LOG";
	public final static String CU5_PWM_V6_HECOMP_SUP = "CU5_PWM_V6_HECOMP_SUP";
	public final static String CU5_PWM_V6_HECOMP_SUP_B = "CU5_PWM_V6_HECOMP_SUP_B";
	public final static String CU5_PWM_V7_HECOMP_RET = "CU5_PWM_V7_HECOMP_RET";
	public final static String CU5_PWM_V7_HECOMP_RET_B = "CU5_PWM_V7_HECOMP_RET_B";
	public final static String CU5_T_V8_HE_DUMP = "CU5_T_V8_HE_DUMP";
	public final static String CU5_PWM_V8_HE_DUMP = "CU5_PWM_V8_HE_DUMP";
	public final static String CU5_T_V8_HE_DUMP_B = "CU5_T_V8_HE_DUMP_B";					
	public final static String CU5_T_V8_HE_DUMP_LOG = "CU5_T_V8_HE_DUMP_LOG";
	public final static String CU5_HE_FILL_DELTA_SUM = "CU5_HE_FILL_DELTA_SUM";							// Kumulative Summe der ∆-Messungen wärend He-Systemfüllung	
	public final static String CU5_HE_FILL_COUNT = "CU5_HE_FILL_COUNT";									// Anzahl der Messungen wärend He-Systemfüllung
	public final static String CU5_PWM_V9_WU_BYPASS = "CU5_PWM_V9_WU_BYPASS";
	public final static String CU5_PWM_V9_WU_BYPASS_B = "CU5_PWM_V9_WU_BYPASS_B";
	public final static String CU5_PWM_V10_CD_BYPASS = "CU5_PWM_V10_CD_BYPASS";
	public final static String CU5_PWM_V10_CD_BYPASS_B = "CU5_PWM_V10_CD_BYPASS_B";
	public final static String CU5_V11_PROBE_VACUUM = "CU5_V11_PROBE_VACUUM";
	public final static String CU5_V12_COLDBOX_VACUUM = "CU5_V12_COLDBOX_VACUUM";
	public final static String CU5_V13_EMERG_LIFT = "CU5_V13_EMERG_LIFT";
	public final static String CU5_V14_EM_VT_GAS_STATE = "CU5_V14_EM_VT_GAS_STATE";
	public final static String CU5_V14_EM_VT_GAS_ON = "CU5_V14_EM_VT_GAS_ON";
	public final static String CU5_V14_EM_VT_GAS_OFF = "CU5_V14_EM_VT_GAS_OFF";
	public final static String CU5_V15_CRP_VACUUM = "CU5_V15_CRP_VACUUM";
	public final static String CU5_V17_BSNL = "CU5_V17_BSNL";
	public final static String CU5_SMART_EM_VT_GAS = "CU5_SMART_EM_VT_GAS";
	public final static String CU5_V19_VT_CALIB = "CU5_V19_VT_CALIB";
	public final static String CU5_V20_EM_VT_GAS_CLOSE = "CU5_V20_EM_VT_GAS_CLOSE";
	public final static String CU5_V21_RES1 = "CU5_V21_RES1";
	public final static String CU5_V22_RES2 = "CU5_V22_RES2";
	public final static String CU5_V23_RES3 = "CU5_V23_RES3";
	/**
	 * Declaration order carries no meaning for these constants, so V18 after V23 affects nothing.
	 */
	public final static String CU5_V18_PARTIAL_LOAD = "CU5_V18_PARTIAL_LOAD";
	public final static String CU5_SW2_RP_ON = "CU5_SW2_RP_ON";
	public final static String CU5_SW3_TP_ON = "CU5_SW3_TP_ON";
	public final static String CU5_SW6_PREAMP_OFF = "CU5_SW6_PREAMP_OFF";
	public final static String CU5_SAFE_SW6_PREAMP_OFF = "CU5_SAFE_SW6_PREAMP_OFF";
	public final static String CU5_SW10_BVT_ENABLE = "CU5_SW10_BVT_ENABLE";
	public final static String CU5_SW11_SAMPLE_SUPPLY = "CU5_SW11_SAMPLE_SUPPLY";
	public final static String CU5_SW12_MRI_ALARM = "CU5_SW12_MRI_ALARM";
	public final static String CU5_SW14_COLDHEAD_OFF = "CU5_SW14_COLDHEAD_OFF";
	public final static String CU5_SW20_TP_REM_PRIO = "CU5_SW20_TP_REM_PRIO";
	public final static String CU5_SW21_TP_RESET_ERROR = "CU5_SW21_TP_RESET_ERROR";
	public final static String CU5_SW7_COMPRESSOR_ON = "CU5_SW7_COMPRESSOR_ON";
	public final static String CU5IO_SW7_COMPRESSOR_ON = "CU5IO_SW7_COMPRESSOR_ON";
	public final static String CU5_COLDHEAD_RUN = "CU5_COLDHEAD_RUN";
	/**
	 * The turbopump and compressor keys lack the CU5_ prefix in both name and text, so a search
	 * for that prefix does not find them. The same holds for the CRP_VAC_CHECK_ and RESET_ keys
	 * further down.
	 */
	public final static String TURBOPUMP_COMMAND = "TURBOPUMP_COMMAND";
	public final static String TURBOPUMP_ERROR_CODE = "TURBOPUMP_ERROR_CODE";
	public final static String TURBOPUMP_ACTUAL_SPEED = "TURBOPUMP_ACTUAL_SPEED";
	public final static String TURBOPUMP_DRV_CURRENT = "TURBOPUMP_DRV_CURRENT";
	public final static String TURBOPUMP_DRV_POWER = "TURBOPUMP_DRV_POWER";
	public final static String TURBOPUMP_OP_HRS_PUMP = "TURBOPUMP_OP_HRS_PUMP";
	public final static String TURBOPUMP_PUMP_CYCLES_OLD = "TURBOPUMP_PUMP_CYCLES_OLD";
	public final static String TURBOPUMP_OP_HRS_PUMP_OLD = "TURBOPUMP_OP_HRS_PUMP_OLD";
	public final static String TURBOPUMP_FW_VERSION = "TURBOPUMP_FW_VERSION";
	public final static String TURBOPUMP_DRV_VOLTAGE = "TURBOPUMP_DRV_VOLTAGE";
	public final static String TURBOPUMP_PUMP_CYCLES = "TURBOPUMP_PUMP_CYCLES";
	public final static String TURBOPUMP_TEMP_ELEC = "TURBOPUMP_TEMP_ELEC";
	public final static String TURBOPUMP_TEMP_PMP_BOT = "TURBOPUMP_TEMP_PMP_BOT";
	public final static String TURBOPUMP_TEMP_BEARNG = "TURBOPUMP_TEMP_BEARNG";
	public final static String TURBOPUMP_TEMP_MOTOR = "TURBOPUMP_TEMP_MOTOR";
	public final static String TURBOPUMP_ELEC_NAME = "TURBOPUMP_ELEC_NAME";
	public final static String TURBOPUMP_HW_VERSION = "TURBOPUMP_HW_VERSION";
	public final static String TURBOPUMP_ERR_HIST1 = "TURBOPUMP_ERR_HIST1";
	public final static String TURBOPUMP_VENT_SPEED = "TURBOPUMP_VENT_SPEED";
	public final static String TURBOPUMP_VENT_TIME = "TURBOPUMP_VENT_TIME";
	public final static String TURBOPUMP_LOG_COM_ERRORS = "TURBOPUMP_LOG_COM_ERRORS";
	public final static String COMPRESSOR_COMMAND = "COMPRESSOR_COMMAND";
	public final static String COMPRESSOR_ANSWER_RECEIVED = "COMPRESSOR_ANSWER_RECEIVED";
	public final static String COMPRESSOR_LOOP_COM_ENABLE = "COMPRESSOR_LOOP_COM_ENABLE";
	public final static String COMPRESSOR_TEMP_DISCHARGE = "COMPRESSOR_TEMP_DISCHARGE";
	public final static String COMPRESSOR_TEMP_OIL = "COMPRESSOR_TEMP_OIL";
	public final static String COMPRESSOR_TEMP_OUT_UNIT = "COMPRESSOR_TEMP_OUT_UNIT";
	public final static String COMPRESSOR_TEMP_RES = "COMPRESSOR_TEMP_RES";
	public final static String COMPRESSOR_PRES_RETURN = "COMPRESSOR_PRES_RETURN";
	public final static String COMPRESSOR_PRES_RES = "COMPRESSOR_PRES_RES";
	public final static String COMPRESSOR_FW_VERSION = "COMPRESSOR_FW_VERSION";
	public final static String COMPRESSOR_OP_HRS = "COMPRESSOR_OP_HRS";
	public final static String COMPRESSOR_STATE_DIG = "COMPRESSOR_STATE_DIG";
	public final static String CU5_COMPRESSOR_CHR_STATE = "CU5_COMPRESSOR_CHR_STATE";
	public final static String COMPRESSOR_ON_STATE_DIG = "COMPRESSOR_ON_STATE_DIG";
	public final static String COMPRESSOR_SOLENOID_ON_STATE_DIG = "COMPRESSOR_SOLENOID_ON_STATE_DIG";
	public final static String COMPRESSOR_ALARM_DIG = "COMPRESSOR_ALARM_DIG";
	public final static String CU5_DETAILED_STATE = "CU5_DETAILED_STATE";
	public final static String CU5_BSNL_FSM_DETAILED_STATE = "CU5_BSNL_FSM_DETAILED_STATE";
	public final static String CU5_MRI_HEATER_HMI_COMMAND = "CU5_MRI_HEATER_HMI_COMMAND";
	public final static String CU5_MRI_HEATER_SERVICE_COMMAND = "CU5_MRI_HEATER_SERVICE_COMMAND";
	public final static String CU5_MRI_HEATER_DETAILED_STATE = "CU5_MRI_HEATER_DETAILED_STATE";
	public final static String CU5_MRI_TECO_SETPOINT_MIN = "CU5_MRI_TECO_SETPOINT_MIN";
	public final static String CU5_MRI_TECO_SETPOINT_MAX = "CU5_MRI_TECO_SETPOINT_MAX";
	public final static String CU5_MRI_TECO_SP_INCCMD = "CU5_MRI_TECO_SP_INCCMD";
	public final static String CU5_VACUUM_COMMAND = "CU5_VACUUM_COMMAND";
	public final static String CU5_VACUUM_FSM_STATE = "CU5_VACUUM_FSM_STATE";
	public final static String CU5_VACUUM_FSM_DETAILED_STATE = "CU5_VACUUM_FSM_DETAILED_STATE";
	public final static String CU5_PARTIAL_LOAD_CALIB = "CU5_PARTIAL_LOAD_CALIB";
	public final static String CU5_BACKUP_GAS_INSTALLED = "CU5_BACKUP_GAS_INSTALLED";
	public final static String CU5_BACKUP_GAS_TIME = "CU5_BACKUP_GAS_TIME";
	public final static String CU5_PUMP_MODULE_SN = "CU5_PUMP_MODULE_SN";
	public final static String CU5_PUMP_MODULE_OLD_SN = "CU5_PUMP_MODULE_OLD_SN";
	public final static String CU5_FSM_STATE_BEFORE_SHUTDOWN = "CU5_FSM_STATE_BEFORE_SHUTDOWN";
	public final static String CU5_SERVICE_FSM_COMMAND = "CU5_SERVICE_FSM_COMMAND";
	public final static String CU5_INSERT_TEMP_REAL_ERROR_ENABLE = "CU5_INSERT_TEMP_REAL_ERROR_ENABLE";
	public final static String CU5_PREAMP_TEMP_REAL_ERROR_ENABLE = "CU5_PREAMP_TEMP_REAL_ERROR_ENABLE";
	public final static String CU5_CONTINUE_PUMPING_AFTER_WARMUP = "CU5_CONTINUE_PUMPING_AFTER_WARMUP";
	public final static String CU5_COLD_POWER_OUTAGE_OCCURRED = "CU5_COLD_POWER_OUTAGE_OCCURRED";
	public final static String CU5_CRP_VAC_CHECK_BEFORE_CD = "CU5_CRP_VAC_CHECK_BEFORE_CD";
	public final static String CRP_VAC_CHECK_MAX_INC = "CRP_VAC_CHECK_MAX_INC";
	public final static String CRP_VAC_CHECK_INC_TIMEOUT = "CRP_VAC_CHECK_INC_TIMEOUT";
	public final static String CRP_VAC_CHECK_DEC_TIME = "CRP_VAC_CHECK_DEC_TIME";
	public final static String CRP_VAC_CHECK_MAX_DEC = "CRP_VAC_CHECK_MAX_DEC";
	public final static String CU5_COOLAFTER_BREAKDOWN_ON = "CU5_COOLAFTER_BREAKDOWN_ON";
	public final static String CU5_COMPR_FILL_TARGET = "CU5_COMPR_FILL_TARGET";
	public final static String CU5_COMPR_FILL_TARGET_ACT = "CU5_COMPR_FILL_TARGET_ACT";
	public final static String CU5_COMPR_FILL_TARGET_DETECTION = "CU5_COMPR_FILL_TARGET_DETECTION";
	public final static String CU5_HE_LEAK_TEST_MAX_DELTA = "CU5_HE_LEAK_TEST_MAX_DELTA";
	public final static String CU5_DEFINE_BSNL_SYSTEM = "CU5_DEFINE_BSNL_SYSTEM";
	public final static String CU5_OVERWRITE_DUMMY_CRP = "CU5_OVERWRITE_DUMMY_CRP";
	public final static String CU5_TEMPERATURE_RANGE = "CU5_TEMPERATURE_RANGE";
	public final static String CU5_HEATER_SAFETY_TEMP_CAL = "CU5_HEATER_SAFETY_TEMP_CAL";
	public final static String CU5_HEATER_SAFETY_TEMP_CAL_DIFF = "CU5_HEATER_SAFETY_TEMP_CAL_DIFF";
	/**
	 * Duty keys pair HOURS with CYCLES for TP, RP, the unit as a whole and the compressor. The
	 * coldhead has only an HOURS key.
	 */
	public final static String CU5_NEXT_SERVICE_DAYS = "CU5_NEXT_SERVICE_DAYS";
	public final static String CU5_TP_DUTY_HOURS = "CU5_TP_DUTY_HOURS";
	public final static String CU5_TP_DUTY_CYCLES = "CU5_TP_DUTY_CYCLES";
	public final static String CU5_RP_DUTY_HOURS = "CU5_RP_DUTY_HOURS";
	public final static String CU5_RP_DUTY_CYCLES = "CU5_RP_DUTY_CYCLES";
	public final static String CU5_DUTY_HOURS = "CU5_DUTY_HOURS";
	public final static String CU5_DUTY_CYCLES = "CU5_DUTY_CYCLES";
	public final static String CU5_COMPR_DUTY_CYCLES = "CU5_COMPR_DUTY_CYCLES";
	public final static String CU5_COMPR_DUTY_HOURS = "CU5_COMPR_DUTY_HOURS";
	public final static String CU5_COLDH_DUTY_HOURS = "CU5_COLDH_DUTY_HOURS";
	public final static String CU5_COOLDOWN_TIMEOUT = "CU5_COOLDOWN_TIMEOUT";
	public final static String CU5_ACTIVEWARMUP_TIMEOUT = "CU5_ACTIVEWARMUP_TIMEOUT";
	public final static String CU5_KEEP_WARM_TIME = "CU5_KEEP_WARM_TIME";
	public final static String CU5_NUMBER_OF_FLUSH_LOOPS = "CU5_NUMBER_OF_FLUSH_LOOPS";
	public final static String CU5_TC_TYPE = "CU5_TC_TYPE";
	public final static String CU5_BSNL_FSM_STATE = "CU5_BSNL_FSM_STATE";
	public final static String CU5_PREAMP_HEATER_POWER_FILTERED = "CU5_PREAMP_HEATER_POWER_FILTERED";
	public final static String CU5_PREAMP_WC_OUT_DELTA = "CU5_PREAMP_WC_OUT_DELTA";
	public final static String CU5_INSERT_CC_OUT_DELTA = "CU5_INSERT_CC_OUT_DELTA";
	public final static String CU5_LED_COLD_STATE = "CU5_LED_COLD_STATE";
	public final static String CU5_LED_WARM_STATE = "CU5_LED_WARM_STATE";
	public final static String CU5_LED_UNPLUG_STATE = "CU5_LED_UNPLUG_STATE";
	public final static String CU5_LED_ERROR_STATE = "CU5_LED_ERROR_STATE";
	public final static String CU5_MRI_LED_HEATER_STATE = "CU5_MRI_LED_HEATER_STATE";
	public final static String CU5_MRI_LED_TEMPLO_STATE = "CU5_MRI_LED_TEMPLO_STATE";
	public final static String CU5_MRI_LED_TEMPHI_STATE = "CU5_MRI_LED_TEMPHI_STATE";
	public final static String CU5_MRI_LED_ERROR_STATE = "CU5_MRI_LED_ERROR_STATE";
	public final static String CU5_MRI_LED_HEATER_COLOR = "CU5_MRI_LED_HEATER_COLOR";
	public final static String CU5_HAS_COLD_DISMOUNT = "CU5_HAS_COLD_DISMOUNT";
	public final static String CU5_PN2_STARTUP_LIMIT = "CU5_PN2_STARTUP_LIMIT";
	public final static String CU5_PN2_LEAKY_LIMIT = "CU5_PN2_LEAKY_LIMIT";
	public final static String CU5_BSNL_LEAKY = "CU5_BSNL_LEAKY";
	public final static String CU5_LN2_STARTUP_LIMIT = "CU5_LN2_STARTUP_LIMIT";
	public final static String CU5_BSNL_PRELOAD_HP = "CU5_BSNL_PRELOAD_HP";
	public final static String CU5_ZBO_LOST_ERROR_ENABLE = "CU5_ZBO_LOST_ERROR_ENABLE";
	public final static String CU5_BUZZER_ENABLE = "CU5_BUZZER_ENABLE";
	public final static String CU5_HMI_BUZZER = "CU5_HMI_BUZZER";
	public final static String CU5_MRI_HMI_BUZZER = "CU5_MRI_HMI_BUZZER";
	/**
	 * There is one connection-missing timeout key per link: CU5_IO, BSNL_IO, CCA, LN2 and MICS.
	 */
	public final static String CU5_CU5_IO_CONNECTION_MISSING_TIMEOUT = "CU5_CU5_IO_CONNECTION_MISSING_TIMEOUT";
	public final static String CU5_BSNL_IO_CONNECTION_MISSING_TIMEOUT = "CU5_BSNL_IO_CONNECTION_MISSING_TIMEOUT";
	public final static String CU5_CCA_CONNECTION_MISSING_TIMEOUT = "CU5_CCA_CONNECTION_MISSING_TIMEOUT";
	public final static String CU5_LN2_CONNECTION_MISSING_TIMEOUT = "CU5_LN2_CONNECTION_MISSING_TIMEOUT";
	public final static String CU5_MICS_CONNECTION_MISSING_TIMEOUT = "CU5_MICS_CONNECTION_MISSING_TIMEOUT";
	public final static String CU5_N2_LEVEL_LIMIT_MIN_TIMEOUT = "CU5_N2_LEVEL_LIMIT_MIN_TIMEOUT";
	public final static String CU5_N2_LEVEL_LIMIT_LOWEST_TIMEOUT = "CU5_N2_LEVEL_LIMIT_LOWEST_TIMEOUT";
	public final static String CU5_N2_LEVEL_SENSOR_MISSING_TIMEOUT = "CU5_N2_LEVEL_SENSOR_MISSING_TIMEOUT";
	public final static String CU5_ZBO_N2LEVEL_DEGRADATION_LIMIT = "CU5_ZBO_N2LEVEL_DEGRADATION_LIMIT";
	public final static String CU5_N2_LEVEL_FILTERED = "CU5_N2_LEVEL_FILTERED";
	public final static String CU5_ZBO_N2LEVEL_DEGRADATION_TIMEOUT = "CU5_ZBO_N2LEVEL_DEGRADATION_TIMEOUT";
	public final static String CU5_BSNL_HEATER_POWER_LIMIT_MAX = "CU5_BSNL_HEATER_POWER_LIMIT_MAX";
	public final static String CU5_BSNL_HEATER_POWER_LIMIT_MAX_TIMEOUT = "CU5_BSNL_HEATER_POWER_LIMIT_MAX_TIMEOUT";
	public final static String CU5_N2_PRESSURE_LIMIT_MIN_TIMEOUT = "CU5_N2_PRESSURE_LIMIT_MIN_TIMEOUT";
	public final static String CU5_N2_PRESSURE_LIMIT_MAX_TIMEOUT = "CU5_N2_PRESSURE_LIMIT_MAX_TIMEOUT";
	public final static String CU5_N2_PRESSURE_LIMIT_QUENCH = "CU5_N2_PRESSURE_LIMIT_QUENCH";
	public final static String CU5_N2_PRESSURE_LIMIT_QUENCH_TIMEOUT = "CU5_N2_PRESSURE_LIMIT_QUENCH_TIMEOUT";
	public final static String CU5_BSNL_TEMPERATURE_MISSING_TIMEOUT = "CU5_BSNL_TEMPERATURE_MISSING_TIMEOUT";
	public final static String CU5_BSNL_TEMPERATURE_LIMIT_MIN_TIMEOUT = "CU5_BSNL_TEMPERATURE_LIMIT_MIN_TIMEOUT";
	public final static String CU5_BSNL_TEMPERATURE_LIMIT_MAX_TIMEOUT = "CU5_BSNL_TEMPERATURE_LIMIT_MAX_TIMEOUT";
	public final static String CU5_LCOUT_TEMPERATURE_MISSING_TIMEOUT = "CU5_LCOUT_TEMPERATURE_MISSING_TIMEOUT";
	public final static String CU5_LCOUT_TEMPERATURE_LIMIT_MIN_TIMEOUT = "CU5_LCOUT_TEMPERATURE_LIMIT_MIN_TIMEOUT";
	public final static String CU5_EVAP_EXP = "CU5_EVAP_EXP";
	public final static String CU5_CRP_ENDTEST = "CU5_CRP_ENDTEST";
	public final static String CU5_CRP_PRODUCTION = "CU5_CRP_PRODUCTION";
	public final static String CU5_RESET_NEXT_SERVICE_TIME_STATE = "CU5_RESET_NEXT_SERVICE_TIME_STATE";
	public final static String CU5_RESET_NEXT_SERVICE_TIME_COMMAND = "CU5_RESET_NEXT_SERVICE_TIME_COMMAND";
	public final static String CU5_RESET_PUMP_COUNTER = "CU5_RESET_PUMP_COUNTER";
	public final static String CU5_RESET_COLDH_COUNTER = "CU5_RESET_COLDH_COUNTER";
	public final static String CU5_INSERT_TECO_PROCESS = "CU5_INSERT_TECO_PROCESS";
	public final static String CU5_PREAMP_TECO_PROCESS = "CU5_PREAMP_TECO_PROCESS";
	public final static String CU5_BSNL_CO_PROCESS = "CU5_BSNL_CO_PROCESS";
	public final static String CU5_COMPRESSOR_WATER_SENSOR_MISSING_TIMEOUT = "CU5_COMPRESSOR_WATER_SENSOR_MISSING_TIMEOUT";
	public final static String CU5_COMPRESSOR_WATER_SENSOR_WARNING_TIMEOUT = "CU5_COMPRESSOR_WATER_SENSOR_WARNING_TIMEOUT";
	public final static String CU5_COMPRESSOR_WATER_SENSOR_ERROR_TIMEOUT = "CU5_COMPRESSOR_WATER_SENSOR_ERROR_TIMEOUT";
	public final static String CU5_LOG_PRODUCTION_PARAMETERS = "CU5_LOG_PRODUCTION_PARAMETERS";
	/**
	 * There is one reset key for each gain group above (bottom, insert, preamp, BSNL), plus one
	 * for the compressor timeouts.
	 */
	public final static String RESET_BOTTOM_PID_TO_DEFAULT = "RESET_BOTTOM_PID_TO_DEFAULT";
	public final static String RESET_INSERT_PID_TO_DEFAULT = "RESET_INSERT_PID_TO_DEFAULT";
	public final static String RESET_PREAMP_PID_TO_DEFAULT = "RESET_PREAMP_PID_TO_DEFAULT";
	public final static String RESET_BSNL_PID_TO_DEFAULT = "RESET_BSNL_PID_TO_DEFAULT";
	public final static String RESET_COMPR_TIMEOUTS_TO_DEFAULT = "RESET_COMPR_TIMEOUTS_TO_DEFAULT";
	
	public final static String CU5_SAMPLE_CHANGER_COMMAND = "CU5_SAMPLE_CHANGER_COMMAND";
	public final static String CU5_SAMPLE_CHANGER_STATUS = "CU5_SAMPLE_CHANGER_STATUS";

	public final static String CU5_BSCI_HOST_IP = "CU5_BSCI_HOST_IP";
	public final static String CU5_BSCI_PORT = "CU5_BSCI_PORT";

	public final static String CU5_WCOUT_M_PREAMP_TEMP = "CU5_WCOUT_M_PREAMP_TEMP";
	public final static String CU5_CCOUT_M_CCIN_TEMP = "CU5_CCOUT_M_CCIN_TEMP";
	public final static String CU5_HESUP_M_HERET_PRESS = "CU5_HESUP_M_HERET_PRESS";
	public final static String CU5_LCOUT_M_BSNL_TEMP = "CU5_LCOUT_M_BSNL_TEMP";

	public final static String CU5_IGNORE_STAGE1_TEMP = "CU5_IGNORE_STAGE1_TEMP";

	// Sensor Curves.
	public final static String CU5_STAGE1_T_CURVE = "CU5_STAGE1_T_CURVE";	
	/**
	 * Eight curve keys in all, STAGE1 through BSNL, one for each named temperature sensor.
	 */
	public final static String CU5_STAGE2_T_CURVE = "CU5_STAGE2_T_CURVE";	
	public final static String CU5_CCIN_T_CURVE = "CU5_CCIN_T_CURVE";
	public final static String CU5_CCOUT_T_CURVE = "CU5_CCOUT_T_CURVE";
	public final static String CU5_WCIN_T_CURVE = "CU5_WCIN_T_CURVE";
	public final static String CU5_WCOUT_T_CURVE = "CU5_WCOUT_T_CURVE";
	public final static String CU5_LCOUT_T_CURVE = "CU5_LCOUT_T_CURVE";
	public final static String CU5_BSNL_T_CURVE = "CU5_BSNL_T_CURVE";

	//Inner State Classes
	
	public static enum BsnlDetailedState {
		/**
		 * Codes fall into prefix blocks: OFF_ at 1 and 5, PREPARE_COOLDOWN_ from 10 to 19, ON_
		 * from 20 to 29, CHECK_V4_CLOSED_ from 30 to 39. Integer division by ten gives the block,
		 * for example 23 / 10 = 2 for ON_INSUFF_COOL_POWER. These block numbers equal the values
		 * of the same-named BsnlState constants (OFF 0, PREPARE_COOLDOWN 1, ON 2, CHECK_V4_CLOSED
		 * 3).
		 */
		OFF_OFF(1),
		OFF_ERROR(5),
		PREPARE_COOLDOWN_INITIALIZE(10),
		PREPARE_COOLDOWN_CHECK_PN2(11),
		PREPARE_COOLDOWN_WAIT_COMPR_ON(12),
		PREPARE_COOLDOWN_CHECK_LN2(13),
		PREPARE_COOLDOWN_DONE(19),
		ON_COOLDOWN(20),
		ON_PARTIAL_LOAD(21),
		ON_ZERO_BOILOFF(22),
		ON_INSUFF_COOL_POWER(23),
		ON_ERROR_LIQ_OFF(29),
		CHECK_V4_CLOSED_DECIDE(30),
		CHECK_V4_CLOSED_BSNL_COOL1(31),
		CHECK_V4_CLOSED_BSNL_COOL2(32),
		CHECK_V4_CLOSED_BSNL_COLD1(33),
		CHECK_V4_CLOSED_BSNL_COLD2(34),
		CHECK_V4_CLOSED_ERROR_WARMUP_SYSTEM(37),
		CHECK_V4_CLOSED_WARMUP_SYSTEM(38),
		CHECK_V4_CLOSED_DONE(39);
		
		/**
		 * The code is explicit rather than ordinal(), so reordering or inserting constants does
		 * not change which constant a given code maps to, as long as the numbers themselves stay
		 * the same.
		 */
		public final int value;
		/**
		 * Enum constructors are implicitly private, and each constant passes its code here once,
		 * when the enum class is initialised.
		 */
		private BsnlDetailedState(int state) { value = state; }
		/**
		 * Runs a linear search over values(), which builds a fresh array on every call, comparing
		 * codes in declaration order; the first match wins. An unknown code such as 6, 25 or any
		 * negative number returns null. Callers must check the result before using it, because
		 * switching on a null enum throws NullPointerException.
		 */
		public static BsnlDetailedState getLiquefierDetailedState(int key) {
			for (BsnlDetailedState state : values())
				if (state.value == key)
					return state;
			return null;
		}
	}
	
	/**
	 * Codes run from 0 to 4 without gaps, so here each value equals the constant's ordinal. The
	 * lookup still compares the value field, so it stays correct if a constant is inserted out of
	 * numeric order.
	 */
	public static enum BsnlState {
		OFF(0),
		PREPARE_COOLDOWN(1),
		ON(2),
		CHECK_V4_CLOSED(3),
		OFF_ERROR(4);
		
		public final int value;
		private BsnlState(int state) { value = state; }
		public static BsnlState getBsnlState(int key) {
			for (BsnlState state : values())
				if (state.value == key)
					return state;
			return null;
		}
	}
	
	/**
	 * Only 0 and 1 map to a constant. Any other key, 2 for example, makes getColdheadRun return
	 * null rather than fall back to STOP.
	 */
	public static enum ColdheadRun {
		STOP(0),
		START(1);
		
		public final int value;
		private ColdheadRun(int state) { value = state; }
		public static ColdheadRun getColdheadRun(int key) {
			for (ColdheadRun state : values())
				if (state.value == key)
					return state;
			return null;
		}
	}
	
	/**
	 * COOL is 0 and WARM is 1. Every other key, including negative ones, gives null from
	 * getControllerProcess.
	 */
	public static enum ControllerProcess {
		COOL(0),
		WARM(1);
		
		public final int value;
		private ControllerProcess(int process) { value = process; }
		public static ControllerProcess getControllerProcess(int key) {
			for (ControllerProcess process : values())
				if (process.value == key)
					return process;
			return null;
		}
	}
	
	/**
	 * Codes start at 1, so 0 has no constant, and 15 is skipped between VAC_CU at 14 and LEVEL_LN2
	 * at 16; both getControllerSensor(0) and getControllerSensor(15) return null. The trailing
	 * comments restate each code and need updating whenever a number changes.
	 */
	public static enum ControllerSensor {
		T_INSERT(1),		// Sensor 1
		T_STAGE1(2),		// Sensor 2
		T_STAGE2(3),		// Sensor 3
		VAC_CRP(4),			// Sensor 4
		T_PREAMP(5),		// Sensor 5
		T_CC_IN(6),			// Sensor 6
		T_CC_OUT(7),		// Sensor 7
		T_WC_IN(8),			// Sensor 8
		T_WC_OUT(9),		// Sensor 9
		T_SAMPLE(10),		// Sensor 10
		T_BOTTOM(11),		// Sensor 11
		P_HE_SUP(12),		// Sensor 12
		P_HE_RET(13),		// Sensor 13
		VAC_CU(14),			// Sensor 14
		LEVEL_LN2(16),		// Sensor 16
		P_N2(17),			// Sensor 17
		T_BSNL(18),			// Sensor 18
		T_LC_OUT(19),		// Sensor 19
		T_WC_OUT_DELTA(20),	// Sensor 20
		T_CC_OUT_DELTA(21);	// Sensor 21
		
		public final int value;
		private ControllerSensor(int sensor) { value = sensor; }
		/**
		 * With twenty constants the scan checks at most twenty codes. For key 21 it walks the
		 * whole array and returns T_CC_OUT_DELTA, the last element.
		 */
		public static ControllerSensor getControllerSensor(int key) {
			for (ControllerSensor sensor : values())
				if (sensor.value == key)
					return sensor;
			return null;
		}
	}
	
	/**
	 * NO_COMMAND owns code 0, so a zero key resolves to NO_COMMAND, not null. Only keys other than
	 * 0 to 3 give null.
	 */
	public static enum Cu5ControllerState {
		NO_COMMAND(0),
		OFF(1),
		COOL_OPERATION(2),
		WARM_OPERATION(3);

		public final int value;
		private Cu5ControllerState(int state) { value = state; }
		public static Cu5ControllerState getControllerState(int key) {
			for (Cu5ControllerState state : values())
				if (state.value == key)
					return state;
			return null;
		}
	}

	/**
	 * Codes are grouped by the text before the double underscore: STARTUP__ 0 to 9, POWER_DOWN__
	 * 10 to 19, POWERED_DOWN__ 20, PREPARE_COOLDOWN_NOFLUSH__ 30 to 39, PREPARE_COOLDOWN__ 40 to
	 * 59, RECOOL__ 64 to 69, COOLDOWN__ 70 to 89, COLD__ 90 to 99, COLD_STABILIZING__ 100 to 109,
	 * WARMUP__ 110 to 119 and DEBUG_HALT__ 120. Blocks are sparse inside, so keys like 5, 12 or 50
	 * resolve to null.
	 */
	public static enum Cu5DetailedState {
		STARTUP__INITIALIZE(0),
		STARTUP__CHECK_BSNL_SYS(1),
		STARTUP__CHECK_DUMMY_CRP(2),
		STARTUP__CHECK_COMPRESSOR(3),
		STARTUP__DONE(9),
		POWER_DOWN__INITIALIZE(10),
		POWER_DOWN__WAIT_VAC_PUMPS_OFF(11),
		POWER_DOWN__PASSIVE_WARMUP(13),
		POWER_DOWN__DISCONNECT_AND_DUMP(14),
		POWER_DOWN__WAIT_RELEASE_PRESS(15),
		POWER_DOWN__DONE(19),
		POWERED_DOWN__INITIALIZE(20),
		PREPARE_COOLDOWN_NOFLUSH__INITIALIZE(30),
		PREPARE_COOLDOWN_NOFLUSH__CHECK_HE_BOTTLE(31),
		PREPARE_COOLDOWN_NOFLUSH__LEAKTEST(32),
		PREPARE_COOLDOWN_NOFLUSH__WAIT_RELEASE_PRESS(33),
		PREPARE_COOLDOWN_NOFLUSH__EVACUATE(34),
		PREPARE_COOLDOWN_NOFLUSH__DONE(38),
		/**
		 * Every ERROR_POWERDOWN constant in this enum has a code ending in 9: 39, 59, 69, 89, 99,
		 * 109 and 119.
		 */
		PREPARE_COOLDOWN_NOFLUSH__ERROR_POWERDOWN(39),
		PREPARE_COOLDOWN__INITIALIZE(40),
		PREPARE_COOLDOWN__WAIT_LIQ_WARM(41),
		PREPARE_COOLDOWN__CHECK_HE_BOTTLE(42),
		PREPARE_COOLDOWN__LEAKTEST(43),
		PREPARE_COOLDOWN__WAIT_RELEASE_PRESS(44),
		PREPARE_COOLDOWN__EVACUATE(45),
		PREPARE_COOLDOWN__PREP_FLUSH_LOOP(46),
		PREPARE_COOLDOWN__FLUSH_FILL_HE(47),
		PREPARE_COOLDOWN__FLUSH_FILLED_HE(48),
		PREPARE_COOLDOWN__FLUSH_DUMP_HE(49),
		PREPARE_COOLDOWN__DONE(58),
		PREPARE_COOLDOWN__ERROR_POWERDOWN(59),
		RECOOL__INITIALIZE(64),
		RECOOL__WAIT_VACUUM(65),
		RECOOL__DONE(66),
		RECOOL__EXIT_FLUSH(67),
		RECOOL__EXIT_WARMUP(68),
		RECOOL__ERROR_POWERDOWN(69),
		COOLDOWN__INITIALIZE(70),
		COOLDOWN__FILL_SYST_HE(71),
		COOLDOWN__CONNECT_COMPR(72),
		COOLDOWN__REDUCE_COMPR_HE(73),
		COOLDOWN__REFILL_COMPRE_HE(74),
		COOLDOWN__VAC_CHECK(75),
		COOLDOWN__COMPRESSOR_ON(76),
		COOLDOWN__COOLDOWN(77),
		COOLDOWN__WAIT_WARMUP_HILL(78),
		COOLDOWN__WAIT_PREAMP_STABLE(79),
		COOLDOWN__DETECT_TT(80),
		COOLDOWN__WAIT_INSERT_STABLE(81),
		COOLDOWN__DONE(87),
		COOLDOWN__ERROR_WARMUP(88),
		COOLDOWN__ERROR_POWERDOWN(89),
		COLD__COLD(90),
		COLD__COMPR_BREAKDOWN(91),
		COLD__ERROR_WARMUP(98),
		COLD__ERROR_POWERDOWN(99),
		COLD_STABILIZING__INITIALIZE(100),
		COLD_STABILIZING__WAIT_PREAMP_STABLE(101),
		COLD_STABILIZING__DETECT_TT(102),
		COLD_STABILIZING__WAIT_INSERT_STABLE(103),
		COLD_STABILIZING__DONE(107),
		COLD_STABILIZING__ERROR_WARMUP(108),
		COLD_STABILIZING__ERROR_POWERDOWN(109),
		WARMUP__INITIALIZE(110),
		WARMUP__SOFTSTART_WARMUP(111),
		WARMUP__WAIT_COMPR_OFF(112),
		WARMUP__WAIT_DIS_COLDHEAD(113),
		WARMUP__WAIT_COMPR_ON(114),
		WARMUP__WARMUP(115),
		WARMUP__DONE(118),
		WARMUP__ERROR_POWERDOWN(119),
		DEBUG_HALT__DEBUG_HALT(120);

		public final int value;
		private Cu5DetailedState(int state) { value = state; }
		/**
		 * The scan covers seventy-two constants. DEBUG_HALT__DEBUG_HALT at 120 is found only after
		 * every other code has been compared.
		 */
		public static Cu5DetailedState getCu5DetailedState(int key) {
			for (Cu5DetailedState state : values())
				if (state.value == key)
					return state;
			return null;
		}
	}
	
	public static enum Cu5ResetServiceTimerCommand {
		NO_COMMAND(0),
		RESET(1);

		public final int value;
		private Cu5ResetServiceTimerCommand(int command) { value = command; }
		/**
		 * The lookups in this enum and the next are named getCommand and getState rather than
		 * following the get-plus-type-name pattern of the other enums, so search by the enum type
		 * when looking for them.
		 */
		public static Cu5ResetServiceTimerCommand getCommand(int key) {
			for (Cu5ResetServiceTimerCommand command : values())
				if (command.value == key)
					return command;
			return null;
		}
	}
	
	public static enum Cu5ResetServiceTimerState {
		READY(0),
		NO_GMT(1);

		public final int value;
		private Cu5ResetServiceTimerState(int state) { value = state; }
		public static Cu5ResetServiceTimerState getState(int key) {
			for (Cu5ResetServiceTimerState state : values())
				if (state.value == key)
					return state;
			return null;
		}
	}
	
	public static enum Cu5TemperatureRange {
		/**
		 * FROM_PICS passes zero for both limits, and the constructor turns each into 273.15 K, not
		 * 0. Its description is the display name alone because the constructor tests the code 0,
		 * not the limits.
		 */
		FROM_PICS(0, 0F, 0F, "AUTODETECT from PICS"),
		/**
		 * LT and STANDARD pass identical limits, so comparing lowerLimit and upperLimit alone
		 * cannot tell them apart; only value and the two strings differ.
		 */
		LT(1, -60F, 95F, "LT"),
		ET(2, -10F, 160F, "ET"),
		STANDARD_OLD(3, -10F, 95F, "Standard (until 2014)"), // Range for magnets until the year 2014.
		STANDARD(4, -60F, 95F, "Standard (from 2014)"), // Range for magnets from the year 2014.
		XT(5, -60F, 175F, "XT");
		
		public final int value;
		/**
		 * Both limits hold kelvin after the constructor adds 273.15 to the Celsius argument. The
		 * fields are declared upper first, while the constructor takes the lower limit first.
		 */
		public final float upperLimit;
		public final float lowerLimit;
		/**
		 * displayName keeps the raw label. description adds the truncated kelvin range for every
		 * code except 0.
		 */
		public final String displayName;
		public final String description;

		// Limits are given in °C and stored in K
		private Cu5TemperatureRange(int command, float lowerLimit, float upperLimit, String displayName) {
			// The int parameter is named command but is stored as the lookup code in value.
			this.value = command;
			// The sum is computed in float, so for LT 95F + 273.15F gives the float nearest
			// 368.15, not an exact decimal. Comparisons against these limits inherit that
			// rounding.
			this.upperLimit = upperLimit + 273.15F;
			this.lowerLimit = lowerLimit + 273.15F;
			this.displayName = displayName;
			// For a non-zero code the limits are cast to int, which truncates. LT becomes "LT
			// [213..368]K" from 213.15 and 368.15, ET becomes "ET [263..433]K", and XT becomes "XT
			// [213..448]K".
			if (command == 0)
				this.description = displayName;
			else
				this.description = displayName + " [" + (int)this.lowerLimit + ".." + (int)this.upperLimit + "]K";
		}
		
		/**
		 * Keys 0 to 5 each map to one constant; 6 and above or any negative key return null.
		 */
		public static Cu5TemperatureRange getCu5TemperatureRange(int key) {
			for (Cu5TemperatureRange type : values())
				if (type.value == key)
					return type;
			return null;
		}
	}
	
	
	/**
	 * Codes sit in tens with gaps: ON__ON is at 25, not at a multiple of ten, so lookups of 22,
	 * 23, 24 or 26 return null.
	 */
	public static enum MriHeaterDetailedState {
		OFF__OFF(0),
		SELFTUNE__SELFTUNE(10),
		SELFTUNE__ERROR_ABORT(11),
		SELFTUNE__DONE(19),
		TRANSIENT__TRANSIENT(20),
		TRANSIENT__DONE(21),
		ON__ON(25),
		ERROR__WAIT(30),
		ERROR__WARMUP(31);

		public final int value;
		private MriHeaterDetailedState(int state) { value = state; }
		public static MriHeaterDetailedState getMriHeaterDetailedState(int key) {
			for (MriHeaterDetailedState state : values())
				if (state.value == key)
					return state;
			return null;
		}
	}
	
	public static enum MriSetpointIncrementCommand {
		NO_COMMAND(0),
		MINUS_1K(1),
		PLUS_1K(2);

		public final int value;
		private MriSetpointIncrementCommand(int command) { value = command; }
		/**
		 * The method name carries the doubled prefix exactly as written, so callers must use
		 * getMrMriSetpointIncrementCommand. Keys 0 to 2 map to a constant and all others give
		 * null.
		 */
		public static MriSetpointIncrementCommand getMrMriSetpointIncrementCommand(int key) {
			for (MriSetpointIncrementCommand command : values())
				if (command.value == key)
					return command;
			return null;
		}
	}
	
	/**
	 * The codes do not follow a false/true pattern: 0 maps to AUTO_DETECTED, 1 to OVERWRITE_TRUE
	 * and 2, not 0, to OVERWRITE_FALSE.
	 */
	public static enum OverwriteDummyCrp {
		AUTO_DETECTED(0),
		OVERWRITE_TRUE(1),
		OVERWRITE_FALSE(2);

		public final int value;
		private OverwriteDummyCrp(int state) { value = state; }
		public static OverwriteDummyCrp getOverwriteDummyCrpState(int key) {
			for (OverwriteDummyCrp state : values())
				if (state.value == key)
					return state;
			return null;
		}
	}
	
	/**
	 * Holds a single constant with code 0, so every non-zero key makes getSampleChangerCommand
	 * return null.
	 */
	public static enum SampleChangerCommand {  
		EM_SAMPLE_REMOVE(0);

		public final int value;
		private SampleChangerCommand(int command) { value = command; }
		public static SampleChangerCommand getSampleChangerCommand(int key) {
			for (SampleChangerCommand command : values())
				if (command.value == key)
					return command;
			return null;
		}
	}

	public static enum SampleChangerStatus {
		IDLE(0),
		CONNECTING(1),
		/**
		 * CONNECTING and REMOVNG_SAMPLE share code 1. The lookup returns the first match in
		 * declaration order, so getSampleChangerStatus(1) always yields CONNECTING, while
		 * REMOVNG_SAMPLE.value still reads 1. Swapping these two declarations would swap which one
		 * key 1 returns.
		 */
		REMOVNG_SAMPLE(1),
		SAMPLE_REMOVED(2),
		REMOVNG_SAMPLE_NOT_POSSIBLE(3);

		public final int value;
		private SampleChangerStatus(int value) { this.value = value; }
		public static SampleChangerStatus getSampleChangerStatus(int key) {
			for (SampleChangerStatus status : values())
				if (status.value == key)
					return status;
			return null;
		}
	}
	
	/**
	 * UNDEFINED takes code 0, so a zero key maps to a constant rather than null. TYPE_C is 1 and
	 * TYPE_D is 2.
	 */
	public static enum TCType {
		UNDEFINED(0),
		TYPE_C(1),
		TYPE_D(2);

		public final int value;
		private TCType(int type) { value = type; }
		public static TCType getTCType(int key) {
			for (TCType type : values())
				if (type.value == key)
					return type;
			return null;
		}
	}
	
	/**
	 * Codes run from 0 to 6 without gaps. CB_FULLLOAD and CB_PARTLOAD take 5 and 6 after
	 * RESET_ERROR rather than sitting next to FULLLOAD and PARTLOAD, so their numeric order does
	 * not group commands by kind.
	 */
	public static enum VacuumCommand {
		OFF(0),
		FULLLOAD(1),
		PARTLOAD(2),
		MANUAL(3),
		RESET_ERROR(4),
		CB_FULLLOAD(5),
		CB_PARTLOAD(6);

		public final int value;
		private VacuumCommand(int command) { value = command; }
		public static VacuumCommand getVacuumCommand(int key) {
			for (VacuumCommand command : values())
				if (command.value == key)
					return command;
			return null;
		}
	}
	
	/**
	 * Codes fall into blocks by prefix: STARTUP__ 0 and 1, PUMPS_OFF__ 10, START_PUMPS__ 21 to 49,
	 * PART_LOAD__ 60 to 79, FULL_LOAD__ 80 to 89, STOP_PUMPS__ 90 to 109, ERROR__ 110 to 113,
	 * MANUAL__ 120, CB_PART_LOAD__ 130 to 139, CB_FULL_LOAD__ 140 and 141, CB_START_PUMPS__ 151 to
	 * 169. Dividing by ten does not give the matching VacuumState code: START_PUMPS__DONE is 48,
	 * and 48 / 10 = 4 is PART_LOAD in VacuumState, whereas START_PUMPS there is 2.
	 */
	public static enum VacuumDetailedState {
		STARTUP__STARTUP(0),
		STARTUP__DONE(1),
		PUMPS_OFF__PUMPS_OFF(10),
		START_PUMPS__RP_START(21),
		START_PUMPS__RP_START_WAIT_FOR_RETRY(22),
		START_PUMPS__RP_ON_CHECK_RP_TO_VPL(23),
		/**
		 * Code 24 is skipped between the two RP_ON checks, so getVacuumDetailedState(24) returns
		 * null. So do 34 to 39 and 42 to 47.
		 */
		START_PUMPS__RP_ON_CHECK_RP_TO_OP(25),
		START_PUMPS__TP_START_STANDBY_CRP(26),
		START_PUMPS__CHECK_RP_TO_CRP(27),
		START_PUMPS__RETRY_OPERATOR_TUBE(28),
		START_PUMPS__TP_RECOVER_CRASH_CRP(29),
		START_PUMPS__TP_START_STANDBY_CB(30),
		START_PUMPS__CHECK_RP_TO_CB(31),
		START_PUMPS__TP_RECOVER_CRASH_CB(32),
		START_PUMPS__TP_START_FS(33),
		START_PUMPS__TP_ON_CHECK_PIRANI(40),
		START_PUMPS__TP_ON_24_HOURS(41),
		START_PUMPS__DONE(48),
		START_PUMPS__ERROR(49),
		PART_LOAD__RP_STOP_CLOSE_VPL(60),
		PART_LOAD__RP_OFF(61),
		PART_LOAD__RP_START(62),
		PART_LOAD__RP_START_WAIT_FOR_RETRY(63),
		PART_LOAD__RP_ON_CHECK_RP_TO_VPL(64),
		PART_LOAD__RP_ON_CHECK_RP_TO_ALL(65),
		PART_LOAD__RP_ON(66),
		PART_LOAD__DONE(78),
		PART_LOAD__ERROR(79),
		FULL_LOAD__FULL_LOAD(80),
		FULL_LOAD__ERROR(89),
		STOP_PUMPS__DECIDE(90),
		STOP_PUMPS__RP_START(91),
		STOP_PUMPS__RP_START_WAIT_FOR_RETRY(92),
		STOP_PUMPS__RP_ON_CHECK_RP_TO_VPL(93),
		STOP_PUMPS__RP_ON_STOP_TP(94),
		STOP_PUMPS__DONE(108),
		STOP_PUMPS__ERROR(109),
		ERROR__DECIDE(110),
		ERROR__KEEP_TP_RUNNING(111),
		ERROR__STOPPING_TP(112),
		ERROR__TP_STOPPED(113),
		MANUAL__MANUAL(120),
		CB_PART_LOAD__RP_STOP_CLOSE_VPL(130),
		CB_PART_LOAD__RP_OFF(131),
		CB_PART_LOAD__RP_START(132),
		CB_PART_LOAD__RP_START_WAIT_FOR_RETRY(133),
		CB_PART_LOAD__RP_ON_CHECK_RP_TO_VPL(134),
		CB_PART_LOAD__RP_ON_CHECK_RP_TO_ALL(135),
		CB_PART_LOAD__RP_ON(136),
		CB_PART_LOAD__DONE(138),
		CB_PART_LOAD__ERROR(139),
		CB_FULL_LOAD__FULL_LOAD(140),
		CB_FULL_LOAD__ERROR(141),
		CB_START_PUMPS__RP_START(151),
		CB_START_PUMPS__RP_START_WAIT_FOR_RETRY(152),
		CB_START_PUMPS__RP_ON_CHECK_RP_TO_VPL(153),
		CB_START_PUMPS__RP_ON_CHECK_RP_TO_V11(154),
		CB_START_PUMPS__TP_START_STANDBY_CB(155),
		CB_START_PUMPS__CHECK_RP_TO_CB(156),
		CB_START_PUMPS__TP_RECOVER_CRASH_CB(157),
		CB_START_PUMPS__TP_START_FS(158),
		CB_START_PUMPS__TP_ON_CHECK_PIRANI(165),
		CB_START_PUMPS__TP_ON_24_HOURS(166),
		CB_START_PUMPS__DONE(168),
		CB_START_PUMPS__ERROR(169);

		public final int value;
		private VacuumDetailedState(int state) { value = state; }
		/**
		 * The scan covers sixty-five constants. A CB_START_PUMPS__ code near the end is matched
		 * only after almost all others have been compared.
		 */
		public static VacuumDetailedState getVacuumDetailedState(int key) {
			for (VacuumDetailedState state : values())
				if (state.value == key)
					return state;
			return null;
		}
	}

	/**
	 * Codes run from 0 to 10 without gaps and in declaration order, so each value equals its
	 * ordinal. The lookup still matches on value.
	 */
	public static enum VacuumState {
		STARTUP(0),
		PUMPS_OFF(1),
		START_PUMPS(2),
		FULL_LOAD(3),
		PART_LOAD(4),
		STOP_PUMPS(5),
		ERROR(6),
		MANUAL(7),
		CB_FULL_LOAD(8),
		CB_PART_LOAD(9),
		CB_START_PUMPS(10);

		public final int value;
		private VacuumState(int state) { value = state; }
		public static VacuumState getVacuumState(int key) {
			for (VacuumState state : values())
				if (state.value == key)
					return state;
			return null;
		}
	}
	
	/**
	 * Three options with codes 0 to 2. The lookup returns null for any other key, including 3.
	 */
	public static enum WarmPumpOptions {
		OFF(0),
		PUMP_COLDBOX(1),
		PUMP_ALL(2);

		public final int value;
		private WarmPumpOptions(int state) { value = state; }
		public static WarmPumpOptions getWarmPumpOptions(int key) {
			for (WarmPumpOptions state : values())
				if (state.value == key)
					return state;
			return null;
		}
	}
}

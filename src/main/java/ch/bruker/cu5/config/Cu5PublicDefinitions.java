package ch.bruker.cu5.config;

import ch.bruker.jac.config.JacPublicDefinitions;

/**
 * Cu5 specific public definitions
 */
public interface Cu5PublicDefinitions extends JacPublicDefinitions, CuPublicCommon {

	/** Prefix for all preference keys related to Cu5 stuff */
	public static final String PREFIX = "CU5";

	public static final String CU5_SOFTWARE_VERSION = PREFIX + "_SOFTWARE_VERSION";

	/** Key for display current  level of nitrogen */
	public static final String CU5_N2_LEVEL = PREFIX + "_N2_LEVEL";

	/** Key for state of current level of nitrogen */
	public static final String CU5_N2_LEVEL_STATE = PREFIX + "_N2_LEVEL_STATE";

	/** Key for display current minimum level of nitrogen */
	public static final String CU5_N2_LEVEL_LIMIT_MIN = PREFIX + "_N2_LEVEL_LIMIT_MIN";

	/** Key for display absolute minimum level of nitrogen */
	public static final String CU5_ABSOLUTE_MINIMUM_N2_LEVEL = PREFIX + "_ABSOLUTE_MINIMUM_N2_LEVEL";

	/** Key for insert buzzer trigger */
	public static final String BSNL_IO_BUZZER_ON = "BSNL_IO_BUZZER_ON";

    /** Key for display current N2 pressure*/
    public static final String CU5_N2_PRESSURE = PREFIX + "_N2_PRESSURE";

	/** Key for display current minimum N2 pressure */
	public static final String CU5_N2_PRESSURE_LIMIT_MIN = PREFIX + "_N2_PRESSURE_LIMIT_MIN";

	/** Key for display state of current N2 pressure*/
	public static final String CU5_N2_PRESSURE_STATE = PREFIX + "_N2_PRESSURE_STATE";

	/** Key for display current BSNL temperature*/
	public static final String CU5_BSNL_TEMPERATURE = PREFIX + "_BSNL_TEMPERATURE";

	/** Key for display state of current BSNL temperature*/
	public static final String CU5_BSNL_TEMPERATURE_STATE = PREFIX + "_BSNL_TEMPERATURE_STATE";

	/** Key for display current temperature at LCOUT*/
	public static final String CU5_LCOUT_TEMPERATURE = PREFIX + "_LCOUT_TEMPERATURE";

	/** Key for display state of current temperature at LCOUT*/
	public static final String CU5_LCOUT_TEMPERATURE_STATE = PREFIX + "_LCOUT_TEMPERATURE_STATE";

	/** Key for display current water flow in compressor room */
	public static final String CU5_COMPRESSOR_WATER_FLOW = PREFIX + "_COMPRESSOR_WATER_FLOW";

	/** Key for display state of current water flow in compressor room*/
	public static final String CU5_COMPRESSOR_WATER_FLOW_STATE = PREFIX + "_COMPRESSOR_WATER_FLOW_STATE";

	/** Key for display current water temperature in compressor room  */
	public static final String CU5_COMPRESSOR_WATER_TEMP = PREFIX + "_COMPRESSOR_WATER_TEMP";

	/** Key for display state of current water temperature in compressor room */
	public static final String CU5_COMPRESSOR_WATER_TEMP_STATE = PREFIX + "_COMPRESSOR_WATER_TEMP_STATE";

	/** Key for display current room temperature of compressor room */
	public static final String CU5_COMPRESSOR_ROOM_TEMP = PREFIX + "_COMPRESSOR_ROOM_TEMP";

	/** Key for display state of current room temperature of compressor room */
	public static final String CU5_COMPRESSOR_ROOM_TEMP_STATE = PREFIX + "_COMPRESSOR_ROOM_TEMP_STATE";

	/** Key for display power of BSNL heater */
	public static final String CU5_BSNL_HEATER_POWER = PREFIX + "_BSNL_HEATER_POWER";

	/** Key for select CCA*/
    public static final String CU5_CCA_AVAILABLE = PREFIX + "_CCA_AVAILABLE";

	/** Key for select BSNL IO board */
	public static final String CU5_BSNL_IO_BOARD_AVAILABLE = PREFIX + "_BSNL_IO_BOARD_AVAILABLE";

	/** Key for select IO board*/
    public static final String CU5_IO_BOARD_AVAILABLE = PREFIX + "_IO_BOARD_AVAILABLE";

	/** Key for select LN2 sensor*/
    public static final String CU5_LN2_SENSOR_AVAILABLE = PREFIX + "_LN2_SENSOR_AVAILABLE";

	/** Key to give info to user about mics mail failure*/
    public static final String CU5_MICS_SEND_MAIL_FAILED = PREFIX + "_MICS_SEND_MAIL_FAILED";

	/** Key for display state of current helium level */
	public static final String CU5_HE_LEVEL_STATE = PREFIX + "_HE_LEVEL_STATE";

	/** State of current helium level for BSMS System*/
	public static final String CU5_HE_LEVEL_STATE_BSMS = PREFIX + "_HE_LEVEL_STATE_BSMS";

	/** Key for display current helium level */
	public static final String CU5_HE_LEVEL = PREFIX + "_HE_LEVEL";

    /** Key for display current time since last helium level measurement */
    public static final String CU5_HE_LEVEL_TIME_SINCE_MEASUREMENT = PREFIX + "_HE_LEVEL_TIME_SINCE_MEASUREMENT";

	/** minimum allowed helium level */
	public static final String CU5_MINIUM_ALLOWED_HE_LEVEL = PREFIX + "_MINIUM_ALLOWED_HE_LEVEL";

	/** commands issued to Finite State Machine */
	public static final String CU5_FSM_COMMAND = PREFIX + "_FSM_COMMAND";

	/** current FSM state */
	public static final String CU5_FSM_STATE = PREFIX + "_FSM_STATE";

    /** Key for display estimated remaining time*/
    public static final String CU5_REMAINING_TIME = PREFIX + "_REMAINING_TIME";

    /** Key for display progress */
    public static final String CU5_PROGRESS = PREFIX + "_PROGRESS";

	/** commands issued to BSNL */
	public static final String CU5_BSNL_COMMAND = PREFIX + "_BSNL_COMMAND";

	/** commands issued to BSNL from the HMI */
	public static final String CU5_BSNL_HMI_COMMAND = PREFIX + "_BSNL_HMI_COMMAND";

	/** if BSNL is enabled for this instrument */
	public static final String CU5_BSNL_ENABLED = PREFIX + "_BSNL_ENABLED";

	/** current BSNL state */
	public static final String CU5_BSNL_STATUS = PREFIX + "_BSNL_STATUS";

	/** commands issued to mri heater */
	public static final String CU5_MRI_HEATER_COMMAND = PREFIX + "_MRI_HEATER_COMMAND";

	/** current Heater state */
	public static final String CU5_MRI_HEATER_STATE = PREFIX + "_MRI_HEATER_STATE";


	/* INS file Setting */

	/** Highest Temperature allowed for VTU Bottom sensor */
	public static final String BSVT_HEATER_SAFETY_TEMPERATURE = "BSVT_HEATER_SAFETY_TEMPERATURE";

	/** VT Sensor limit low for CryoProbes */
	public static final String PICS_PROBE_TEMPERATURE_LIMIT_LOW = "PICS_PROBE_TEMPERATURE_LIMIT_LOW";

	/** VT Sensor limit high for CryoProbes */
	public static final String PICS_PROBE_TEMPERATURE_LIMIT_HIGH = "PICS_PROBE_TEMPERATURE_LIMIT_HIGH";

	/** VT Heater sensor limit low for CryoProbes */
	public static final String PICS_PROBE_HEATER_TEMPERATURE_LIMIT_LOW = "PICS_PROBE_HEATER_TEMPERATURE_LIMIT_LOW";

	/** VT Heater sensor limit high for CryoProbes */
	public static final String PICS_PROBE_HEATER_TEMPERATURE_LIMIT_HIGH = "PICS_PROBE_HEATER_TEMPERATURE_LIMIT_HIGH";

	/** VT Sensor limit low for Conventional probe  */
	public static final String VTU_PROBE_TEMPERATURE_LIMIT_LOW = "VTU_PROBE_TEMPERATURE_LIMIT_LOW";

	/** VT Sensor limit high for Conventional probe */
	public static final String VTU_PROBE_TEMPERATURE_LIMIT_HIGH = "VTU_PROBE_TEMPERATURE_LIMIT_HIGH";

	/** VT Heater sensor limit low for Conventional probe  */
	public static final String VTU_PROBE_HEATER_TEMPERATURE_LIMIT_LOW = "VTU_PROBE_HEATER_TEMPERATURE_LIMIT_LOW";

	/** VT Heater sensor limit high for Conventional probe */
	public static final String VTU_PROBE_HEATER_TEMPERATURE_LIMIT_HIGH = "VTU_PROBE_HEATER_TEMPERATURE_LIMIT_HIGH";

	/** Preference if auto insert tune is being done */
	public static final String CU5_AUTO_INS_SP_TUNE = PREFIX + "_AUTO_INS_SP_TUNE";


	/* BSVT_INFO File Settings */
	/** VTU target temperature */
	public static final String VTU_TARGET_TEMPERATURE = "VTU_TARGET_TEMPERATURE";


	/* PICS Probe properties */
	/** Sample tube diameter */
	public static final String PICS_PROBESAMPLE_DIAMETER = "PICS_PROBESAMPLE_DIAMETER";

	/** VTTOCRYO length of probe */
	public static final String PICS_PROBECRYO_VTTOCRYO = "PICS_PROBECRYO_VTTOCRYO";

	/** Asset number (product identification) */
	public static final String PICS_PRODUCTION_PRODUCT_ID = "PICS_PRODUCTION_PRODUCT_ID";

	/** Serial number of production process */
	public static final String PICS_PRODUCTION_SERIAL_NUMBER = "PICS_PRODUCTION_SERIAL_NUMBER";

	public static final String PICS_PRODUCTION_ECL = "PICS_PRODUCTION_ECL";

	/** probe variant: production plant, changes because of tube materials */
	public static final String PICS_PRODUCTION_VARIANT = "PICS_PRODUCTION_VARIANT";

	/** location of production plant */
	public static final String PICS_PRODUCTION_LOCATION = "PICS_PRODUCTION_LOCATION";

	/** date of assambly */
	public static final String PICS_PRODUCTION_DATE = "PICS_PRODUCTION_DATE";

	/** Name of current probe */
	public static final String PICS_NAME = "PICS_NAME";

	/** type of current probe */
	public static final String PICS_PROBE_TYPE = "PICS_PROBE_TYPE";

	/** variant of current probe type */
	public static final String PICS_PROBE_VARIANT = "PICS_PROBE_VARIANT";


	/* Temperature curves properties */

	/** curve type of insert of probe */
	public static final String PICS_INSERT_TEMP_CURVE = "PICS_INSERT_TEMP_CURVE";

	/** curve type of pream p of probe */
	public static final String PICS_PREAMP_TEMP_CURVE = "PICS_PREAMP_TEMP_CURVE";

	/** curve type of bottom of probe */
	public static final String PICS_BOTTOM_TEMP_CURVE = "PICS_BOTTOM_TEMP_CURVE";

	/** vacuum sensor of probe */
	public static final String PICS_VACUUM_SENSOR_CURVE = "PICS_VACUUM_SENSOR_CURVE";

	public static final String TOPSPIN_CUSTOMER_INFO = "TOPSPIN_CUSTOMER_INFO";

	/** Version of Topspin SW */
	public static final String TOPSPIN_VERSION = "TOPSPIN_VERSION";

	/** Build number of installed SW */
	public static final String TOPSPIN_BUILD_NUMBER = "TOPSPIN_BUILD_NUMBER";

	/** Build date of installed SW */
	public static final String TOPSPIN_BUILD_DATE = "TOPSPIN_BUILD_DATE";


	/** icon of the current FSM state */
	public static final String CU5_FSM_STATE_ICON = PREFIX + "_FSM_STATE_ICON";

	public static final String CU5_STATE_INDICATOR_COLOR = PREFIX + "_STATE_INDICATOR_COLOR";

	public static final String CU5_STATE_INDICATOR_OFF_COLOR = PREFIX + "_STATE_INDICATOR_OFF_COLOR";

	public static final String CU5_STATE_INDICATOR_STATE = PREFIX + "_STATE_INDICATOR_STATE";

	public static final String CU5_BSNL_STATE_INDICATOR_COLOR = PREFIX + "_BSNL_STATE_INDICATOR_COLOR";

	public static final String CU5_BSNL_STATE_INDICATOR_OFF_COLOR = PREFIX + "_BSNL_STATE_INDICATOR_OFF_COLOR";

	public static final String CU5_BSNL_STATE_INDICATOR_STATE = PREFIX + "_BSNL_STATE_INDICATOR_STATE";


	/** cu5 which contains status commands of whole bsnl system */
	public static final String CU5_BSNL_SYSTEM = PREFIX + "_BSNL_SYSTEM";

	public static final String CU5_DUMMY_CRP = PREFIX + "_DUMMY_CRP";

	/** cold dismount of the probe */
	public static final String CU5_COLD_DISMOUNT = PREFIX + "_COLD_DISMOUNT";

	/** Sample temperature limit low indicator for VT control */
	public static final String CU5_SAMPLE_TEMPERATURE_LIMIT_LOW = PREFIX + "_SAMPLE_TEMPERATURE_LIMIT_LOW";

	/** Sample temperature limit high indicator for VT control */
	public static final String CU5_SAMPLE_TEMPERATURE_LIMIT_HIGH = PREFIX + "_SAMPLE_TEMPERATURE_LIMIT_HIGH";

	/** Next service date (GMT) */
	public static final String CU5_NEXT_SERVICE_GMT = PREFIX + "_NEXT_SERVICE_GMT";

	/** Insert operating temperature curve type */
	public static final String CU5_INSERT_T_CURVE = PREFIX + "_INSERT_T_CURVE";

	/** Preamplifier operating temperature curve type */
	public static final String CU5_PREAMP_T_CURVE = PREFIX + "_PREAMP_T_CURVE";

	/** Preamplifier status concerning cold temperature deviation */
	public static final String CU5_PREAMP_TEMP_STATUS = PREFIX + "_PREAMP_TEMP_STATUS";

	/** Insert status concerning cold temperature deviation */
	public static final String CU5_INSERT_TEMP_STATUS = PREFIX + "_INSERT_TEMP_STATUS";

	/** special text information returned by the BSNL in case of ERROR which can be used in display */
	public static final String CU5_BSNL_ERROR_TEXT = PREFIX + "_BSNL_ERROR_TEXT";

	/** control variable for warmup because of unexpected low temperatures of CHE or PHE */
	public static final String CU5_EMAIL_UNEXP_WARMUP = PREFIX + "_EMAIL_UNEXP_WARMUP";

	/** minimum temperatures allowed for BSNL sensor */
	public static final String CU5_BSNL_TEMPERATURE_LIMIT_MIN = PREFIX + "_BSNL_TEMPERATURE_LIMIT_MIN";

	/** minimum temperatures allowed for LCOUT sensor */
	public static final String CU5_LCOUT_TEMPERATURE_LIMIT_MIN = PREFIX + "_LCOUT_TEMPERATURE_LIMIT_MIN";

	/** average ZBO preference (autotune)*/
	public static final String CU5_AVERAGE_ZBO = PREFIX + "_AVERAGE_ZBO";

	/** Status text of mri heater control product dialog */
	public static final String CU5_MRI_HEATER_STATUS_TEXT = PREFIX + "_MRI_HEATER_STATUS_TEXT";

	/** Flag to enable the mri temperature control */
    public static final String CU5_MRI_TECO_ENABLED = PREFIX + "_MRI_TECO_ENABLED";

	/** mri set point of temperature control */
    public static final String CU5_MRI_TECO_SETPOINT = PREFIX + "_MRI_TECO_SETPOINT";

	/** mri controller gain of PID controller */
	public static final String CU5_MRI_TECO_KP = PREFIX + "_MRI_TECO_KP";

	/** reset the mri PID controller parameters to their defaults */
	public static final String RESET_MRI_PID_TO_DEFAULT = "RESET_MRI_PID_TO_DEFAULT";

	/** mri integration time of PID controller */
	public static final String CU5_MRI_TECO_TI = PREFIX + "_MRI_TECO_TI";

	/** mri differentiation time of PID controller */
	public static final String CU5_MRI_TECO_TD = PREFIX + "_MRI_TECO_TD";

	/** mri heater resistance */
	public static final String CU5_MRI_HEATER_RESISTANCE = PREFIX + "_MRI_HEATER_RESISTANCE";

	/** mri heater power */
	public static final String CU5_MRI_HEATER_POWER = PREFIX + "_MRI_HEATER_POWER";

	/** mri maximum heater power */
	public static final String CU5_MRI_HEATER_MAX_POWER = PREFIX + "_MRI_HEATER_MAX_POWER";

    /** mri rf heat window temperature */
    public static final String CU5_MRI_RF_WIN_TEMPERATURE = PREFIX + "_MRI_RF_WIN_TEMPERATURE";

    /** name of preference where the improve vacuum time for incipient cold state is stored */
    public static final String CU5_IMPROVE_VACUUM_TIME = PREFIX + "_IMPROVE_VACUUM_TIME";

    /** name of preference that controls the compressor handling in advanced mode */
    public static final String CU5_COMPRESSOR_SUPERVION = PREFIX + "_COMPRESSOR_SUPERVION";

    /** name of preference that stores latest hesup pressure */
    public static final String CU5_HESUP_PRESSURE = PREFIX + "_HESUP_PRESSURE";

    /** name of preference that stores the last hesup pressure history */
    public static final String CU5_HESUP_PRESSURE_HIST = PREFIX + "_HESUP_PRESSURE_HIST";

    /** name of preference that stores latest heret pressure */
    public static final String CU5_HERET_PRESSURE = PREFIX + "_HERET_PRESSURE";

    /** name of preference that stores the last heret pressure history */
    public static final String CU5_HERET_PRESSURE_HIST = PREFIX + "_HERET_PRESSURE_HIST";

    /** name of preference that stores latest pre-amp temperature deviation */
    public static final String CU5_PREAMP_TEMPERATURE_DEV = PREFIX + "_PREAMP_TEMPERATURE_DEV";

    /** name of preference that stores the last pre-amp temperature deviation history */
    public static final String CU5_PREAMP_TEMPERATURE_DEV_HIST = PREFIX + "_PREAMP_TEMPERATURE_DEV_HIST";

    /** name of preference that stores latest insert temperature deviation */
    public static final String CU5_INSERT_TEMPERATURE_DEV = PREFIX + "_INSERT_TEMPERATURE_DEV";

    /** name of preference that stores the last insert temperature deviation history */
    public static final String CU5_INSERT_TEMPERATURE_DEV_HIST = PREFIX + "_INSERT_TEMPERATURE_DEV_HIST";

    /** name of preference that stores latest pre-amp temperature heater power */
    public static final String CU5_PREAMP_HEATER_POWER = PREFIX + "_PREAMP_HEATER_POWER";

    /** name of preference that stores the last pre-amp temperatureheater power history */
    public static final String CU5_PREAMP_HEATER_POWER_HIST = PREFIX + "_PREAMP_HEATER_POWER_HIST";

    /** name of preference that stores latest insert temperature heater power */
    public static final String CU5_INSERT_HEATER_POWER = PREFIX + "_INSERT_HEATER_POWER";

    /** name of preference that stores the last insert temperature heaterpower history */
    public static final String CU5_INSERT_HEATER_POWER_HIST = PREFIX + "_INSERT_HEATER_POWER_HIST";

	/** name of preference that stores the latest main gas pressure value */
	public static final String CU5_MAIN_GAS_PRESSURE = PREFIX + "_MAIN_GAS_PRESSURE";

	/** name of preference that stores the latest backup gas pressure value */
	public static final String CU5_BACKUP_GAS_PRESSURE = PREFIX + "_BACKUP_GAS_PRESSURE";

	/** name of preference that stores TurboPump state */
	public static final String CU5_TP_STATE = PREFIX + "_TP_STATE";

	/** name of preference that stores compressor state */
	public static final String CU5_COMPRESSOR_STATE = PREFIX + "_COMPRESSOR_STATE";


	/**
	 * commands to CU5
	 *
	 */
	public enum Cu5Command {
		NO_COMMAND 			(0),
		COOLDOWN    		(1),
		WARMUP      		(2),
		UNPLUG      		(3),
		NO_FLUSH_COOLDOWN	(4),
		DEBUG_HALT			(5);

		public final int value;

		private Cu5Command(int command) {this.value = command;}

		// get key by value
		public static Cu5Command getCu5Command(int key) {
			for(Cu5Command command : Cu5Command.values()) {
				if(command.value == key)
					return command;
			}
			return null;
		}
	}

	/**
	 * error Ids returned by CU5
	 *
	 **/
	public enum Cu5Error {
		NO_ERROR                    						("I0"),
		ERROR_HEATER_POWER_TOO_HIGH 						("E5000"),
		ERROR_PRESSURE_TOO_LOW      			    		("E5001"),
		ERROR_PRESSURE_TOO_HIGH     			    		("E5002"),
		ERROR_PRESSURE_QUENCH       			    		("E5003"),
		ERROR_LN2_LEVEL_SENSOR_MISSING						("E5004"),
		WARNING_LN2_LEVEL_LOW		 						("E5005"),
		ERROR_BSNL_TEMP_SENSOR_MISSING						("E5006"),
		ERROR_BSNL_TEMP_SENSOR_MISSING_SYS_WARMUP			("E5007"),
		ERROR_BSNL_TEMP_TOO_LOW								("E5008"),
		ERROR_BSNL_OFF_TEMP_TOO_LOW_SYS_WARMUP				("E5009"),
		ERROR_LCOUT_TEMP_SENSOR_MISSING						("E5010"),
		ERROR_LCOUT_TEMP_TOO_LOW							("E5011"),
		ERROR_STAGE1_TEMP_SENSOR_MISSING_SYS_WARMUP			("E5012"),
		ERROR_CU5IO_CONNECTION_MISSING						("E5013"),
		ERROR_BSNLIO_CONNECTION_MISSING						("E5014"),
		ERROR_LN2_LEVEL_SENSOR_CONNECTION_MISSING			("E5015"),
		ERROR_MICS_CONNECTION_MISSING						("E5016"),
		STOPPED_BY_USER										("E5017"),
		STOPPED_BY_CU5_ERROR								("E5018"),
		STOPPED_INITIALLY									("E5019"),
		ERROR_NO_24V_POWER									("E5020"),
		ERROR_JAC_INTERNAL									("E5021"),
		ERROR_JAC_SENDMAIL									("E5022"),
		ERROR_COOLDOWN_TIMEOUT_LIQ							("E5023"),
		ERROR_V4_TROUBLE									("E5024"),
		ERROR_CCA_CONNECTION_MISSING						("E5025"),
		ERROR_COMPRESSOR_FLOW_MISSING						("E5026"),
		ERROR_COMPRESSOR_TEMP_MISSING						("E5027"),
		WARNING_COMPRESSOR_WATER							("E5028"),
		ERROR_COMPRESSOR_WATER								("E5029"),
		WARNING_ZBO_LOST									("E5030"),
	    ERROR_LN2_LEVEL_TOO_LOW					            ("E5031"),
	    ERROR_WARNING_COMPRESSOR_WATER						("E5032"),
	    ERROR_LN2_LEVEL_ZBO_DEGRADATION						("E5033");


			/** must be unique */
			public final String value;

		Cu5Error(String value) {
			this.value = value;
		}
	}

	/**
	 * possible values of the "heOk" parameter
	 */
	public enum HeLevelState {
		OK 						(0),
		MEASUREMENT_FAILED		(1),
		MEASURMENT_TOO_OLD		(2),
		BELOW_ALLOWED_LIMIT		(3);

		public final int value;

		private HeLevelState(int value) { this.value = value;}
	}

	/**
	 * possible values for SENSOR_CURVE property
	 */
	public enum SensorCurve {
		FROM_PICS	(-1),
		DT_470		(0),
		SI_410		(1),
		VOLT_2500	(2),
		PT100		(4),
		PT1000		(7),
		VOLT_160	(9),
		SI_540		(15);

		public final int value;

		private SensorCurve(int curve) {this.value = curve;}

		// get key by value
		public static SensorCurve getSensorCurve(int key){
			for(SensorCurve curve : SensorCurve.values()) {
				if(curve.value == key)
					return curve;
			}
			return null;
		}
	}

	/**
	 * states of liquefaction
	 */
	public enum LiquefactionState {
		STANDBY	    					(0),
		STANDBY_LEAKY					(1),
		OFF		    					(2),
		OFF_LEAKY						(3),
		ERROR		    				(4),
		ERROR_LEAKY						(5),
		PREP_CD_WAIT_SENS				(6),
		PREP_CD_WAIT_PRESS				(7),
		PREP_CD_WAIT_COMPRESSOR			(8),
		ON_COOLDOWN 					(9),
		ON_INSUFF_PWR					(10),
		PARTIAL_LOAD					(11),
		ZERO_BOILOFF					(12),
		PREP_CD_WAIT_N2LEVEL			(13);

		public final int value;

		private LiquefactionState(int state) {this.value = state;}

		// get key by value
		public static LiquefactionState getLiquefactionState(int key){
			for(LiquefactionState state: LiquefactionState.values()) {
				if(state.value == key)
					return state;
			}
			return null;
		}
	}

	/**
	 * types of preamplifier warmup necessity concerning cold temperature deviation
	 */
	public enum PreampTempColdStatus {
		OK						(0),
		WARMUP_NEEDED_SOON		(1),
		EXCESSIVE				(2),
		SEVERE_DEVIATION		(3);

		public final int value;

		private PreampTempColdStatus(int type) { this.value = type; }

		// get key by value
		public static PreampTempColdStatus getStatus(int key) {
			for(PreampTempColdStatus status : PreampTempColdStatus.values()) {
				if(status.value == key)
					return status;
			}
			return null;
		}
	}

	/**
	 * types of probe warmup necessity concerning cold temperature deviation
	 */
	public enum InsertTempColdStatus {
		OK						(0),
		SLIGHT_OVERHEAT			(1),
		SEVERE_DEVIATION		(2);

		public final int value;

		private InsertTempColdStatus(int type) { this.value = type; }

		// get key by value
		public static InsertTempColdStatus getStatus(int key) {
			for(InsertTempColdStatus status : InsertTempColdStatus.values()) {
				if(status.value == key)
					return status;
			}
			return null;
		}
	}

	/**
	 * states of the CU5 state machine
	 */
	public enum Cu5State {
		STARTUP							(0),
		POWER_DOWN    					(1),
		POWERED_DOWN   					(2),
		PREPARE_COOLDOWN_NOFLUSH   		(3),
		PREPARE_COOLDOWN				(4),
		RECOOL							(5),
		COOLDOWN						(6),
		COLD							(7),
		COLD_STABILIZING				(8),
		WARMUP							(9),
		DEBUG_HALT						(10);

		public final int value;

		private Cu5State(int state) {this.value = state;}

		// get key by value
		public static Cu5State getCu5State(int key){
			for(Cu5State state : Cu5State.values()) {
				if(state.value == key)
					return state;
			}
			return null;
		}
	}

	/**
	 * states of the state indicator
	 */
	public enum Cu5StateIndicatorState {
		OFF						(0),
		ON						(1),
		FLASH					(2),
		FLASH_SLOW 				(3);

		public int value;

		private Cu5StateIndicatorState(int value) {this.value = value;}

		// get key by value
		public static Cu5StateIndicatorState getCu5StateIndicatorState(int key) {
			for(Cu5StateIndicatorState state : Cu5StateIndicatorState.values()) {
				if(state.value == key)
					return state;
			}
			return null;
		}
	}

	/**
	 * possible BSNL mri commands
	 */
	public enum MriHeaterCommand {
		NO_COMMAND						(0),
		OFF    							(1),
		SELFTUNE   						(2),
		ON								(3),
		RESET_ERROR						(4),
		MUTE_ALARM						(5);

		public final int value;

		private MriHeaterCommand(int command) {this.value = command;}

		// get key by value
		public static MriHeaterCommand getMriHeaterCommand(int key){
			for(MriHeaterCommand command : MriHeaterCommand.values()) {
				if(command.value == key)
					return command;
			}
			return null;
		}
	}

	/**
	 * Possible state of heater sm
	 */
	public enum MriHeaterState {
		OFF      						(0),
		ERROR							(1),
		TRANSIENT						(2),
		ON								(3),
		SELFTUNE						(4);

		public final int value;

		private MriHeaterState(int state) {this.value = state;}

		// get key by value
		public static MriHeaterState getMriHeaterState(int key) {
			for(MriHeaterState state : MriHeaterState.values()) {
				if(state.value == key)
					return state;
			}
			return null;
		}
	}

	/**
	 * possible states of the signal N2Pressure, N2level, LIQ temperature, water flow
	 */
	public enum SensorState {
		OK							(0),
		NO_ADAPTER_CONNECTION		(1),
		NO_SENSOR_CONNECTION		(2),
		NOT_AVAILABLE				(3);

		public final int value;

		private SensorState(int value) {this.value = value;}
	}

	public enum Cu5CompressorSupervisionType {
		OFF					(0),		// compressor plugged on cu5
		AUTO_ON				(1),	    // compressor is turned on when given water flow is available
		ON					(2);		// compressor requires water flow

		public final int value;

		private Cu5CompressorSupervisionType(int type) { this.value = type; }
	}

}

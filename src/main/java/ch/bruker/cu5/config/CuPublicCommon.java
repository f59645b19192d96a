/*
 * Defines the name suffixes and integer-coded state enums shared by the configuration code. Each
 * string constant starts with an underscore and is documented as a suffix, so it is meant to be
 * appended to some prefix to form a full parameter name. Every enum stores its integer code in a
 * public value field and offers a static lookup that turns a code back into a constant. Each
 * lookup scans values() in order and returns null for a code no constant carries, so callers must
 * handle null.
 */
package ch.bruker.cu5.config;

/**
 * Common parameter name suffixes and state enums.
 */
public interface CuPublicCommon
{
  /**
   * Each suffix here starts with an underscore and is not a full name on its own; it is appended
   * to a prefix.
   */
  public static final  String N2_PRESSURE = "_N2_PRESSURE";
  public static final  String BSNL_TEMPERATURE = "_BSNL_TEMPERATURE";
  public static final  String LCOUT_TEMPERATURE = "_LCOUT_TEMPERATURE";
  public static final  String BSNL_HEATER_POWER = "_BSNL_HEATER_POWER";
  public static final  String FSM_STATE = "_FSM_STATE";
  public static final  String PROGRESS = "_PROGRESS";
  public static final  String BSNL_COMMAND = "_BSNL_COMMAND";
  public static final  String BSNL_HMI_COMMAND = "_BSNL_HMI_COMMAND";
  public static final  String BSNL_ENABLED = "_BSNL_ENABLED";
  public static final  String BSNL_STATUS = "_BSNL_STATUS";

  public static final  String FSM_STATE_ICON = "_FSM_STATE_ICON";
  public static final  String STATE_INDICATOR_COLOR = "_STATE_INDICATOR_COLOR";
  public static final  String STATE_INDICATOR_OFF_COLOR = "_STATE_INDICATOR_OFF_COLOR";
  public static final  String STATE_INDICATOR_STATE = "_STATE_INDICATOR_STATE";

  public static final  String BSNL_STATE_INDICATOR_COLOR = "_BSNL_STATE_INDICATOR_COLOR";
  public static final  String BSNL_STATE_INDICATOR_OFF_COLOR = "_BSNL_STATE_INDICATOR_OFF_COLOR";
  public static final  String BSNL_STATE_INDICATOR_STATE = "_BSNL_STATE_INDICATOR_STATE";

  public static final  String BSNL_SYSTEM = "_BSNL_SYSTEM";

  public static final String DUMMY_CRP            = "_DUMMY_CRP";

  public static final  String AVERAGE_ZBO = "_AVERAGE_ZBO";

  public static final  String HESUP_PRESSURE = "_HESUP_PRESSURE";
  /**
   * Each pressure, deviation and heater power suffix has a companion that differs only by the
   * added _HIST ending.
   */
  public static final  String HESUP_PRESSURE_HIST = "_HESUP_PRESSURE_HIST";
  public static final  String HERET_PRESSURE = "_HERET_PRESSURE";
  public static final  String HERET_PRESSURE_HIST = "_HERET_PRESSURE_HIST";

  public static final  String PREAMP_TEMPERATURE_DEV = "_PREAMP_TEMPERATURE_DEV";
  public static final  String PREAMP_TEMPERATURE_DEV_HIST = "_PREAMP_TEMPERATURE_DEV_HIST";
  public static final  String INSERT_TEMPERATURE_DEV = "_INSERT_TEMPERATURE_DEV";
  public static final  String INSERT_TEMPERATURE_DEV_HIST = "_INSERT_TEMPERATURE_DEV_HIST";

  public static final  String PREAMP_HEATER_POWER = "_PREAMP_HEATER_POWER";
  public static final  String PREAMP_HEATER_POWER_HIST = "_PREAMP_HEATER_POWER_HIST";
  public static final  String INSERT_HEATER_POWER = "_INSERT_HEATER_POWER";
  public static final  String INSERT_HEATER_POWER_HIST = "_INSERT_HEATER_POWER_HIST";

  public static final String COMPRESSOR_STATE = "_COMPRESSOR_STATE";

  public static final String TP_STATE = "_TP_STATE";

  public static final String IMPROVE_VACUUM_TIME = "_IMPROVE_VACUUM_TIME";

  public enum Icon
  {
    /**
     * Codes run from 0 to 14 without gaps. Lookups compare the value field rather than the
     * ordinal, so the mapping holds only as long as each code stays unique.
     */
    EMPTY        (0),
    TIME         (1),
    COOLDOWN     (2),
    COLD         (3),
    WARMUP       (4),
    WARM         (5),
    ERROR        (6),
    WARNING      (7),
    MANUAL       (8),
    OFF          (9),
    OPERATING    (10),
    SELFTUNE     (11),
    TRANSIENT    (12),
    APPROXIMATE  (13),
    REFILL       (14);

    /**
     * Integer code that represents this icon when it is stored or exchanged as a number.
     */
    public final int value;

    private Icon (int value)
    {
      this.value = value;
    }

    /**
     * Scans the constants in declaration order and returns the first one whose code matches. For
     * example, getIcon(14) returns REFILL, while getIcon(15) or getIcon(-1) returns null.
     */
    public static Icon getIcon (int value)
    {
      for (Icon icon : Icon.values ())
      {
        if (icon.value == value)
        {
          return icon;
        }
      }
      return null;
    }
  }
  
  public enum StateIndicatorState
  {
    OFF              (0),
    ON               (1),
    FLASH            (2),
    FLASH_SLOW       (3);

    public int value;
    private StateIndicatorState(int value)
    {
      this.value = value;
    }

    /**
     * Returns null for any code outside 0 to 3. For example, 3 maps to FLASH_SLOW.
     */
    public static StateIndicatorState getStateIndicatorState (int value)
    {
      for (StateIndicatorState state : StateIndicatorState.values ())
      {
        if (state.value == value)
        {
          return state;
        }
      }
      return null;
    }
  }
  
  public enum BsnlCommand
  {
    NO_COMMAND    (0),
    ENABLE        (1),
    DISABLE       (2),
    STOP_BUZZER   (3);

    public final int value;
    private BsnlCommand(int value)
    {
      this.value = value;
    }

    /**
     * Maps 0 to NO_COMMAND and any code outside 0 to 3 to null. Code 0 therefore means "no
     * command" and is not a missing value.
     */
    public static BsnlCommand getBsnlCommand(int value)
    {
      for (BsnlCommand command : BsnlCommand.values())
      {
        if (command.value == value)
        {
          return command;
        }
      }
      return null;
    }
  }

  public enum BsnlEnabledState
  {
    /**
     * ENABLED is coded 0 and DISABLED 1, so the code cannot be read as a true/false flag.
     */
    ENABLED         (0),
    DISABLED        (1);

    public final int value;
    private BsnlEnabledState(int value)
    {
      this.value = value;
    }

    /**
     * Looks up BsnlEnabledState despite its name. Only 0 and 1 give a result; any other code
     * returns null.
     */
    public static BsnlEnabledState getLiquefierEnabledState(int value)
    {
      for (BsnlEnabledState state : BsnlEnabledState.values())
      {
        if (state.value == value)
        {
          return state;
        }
      }
      return null;
    }
  }

  public enum CompressorState
  {
    /**
     * Codes span -3 to 7, and the negative codes sit below the local, remote and fault states. For
     * example, getCompressorState(-1) yields NO_COM and getCompressorState(8) yields null.
     */
    ERROR            (-3),
    OK               (-2),
    NO_COM           (-1),
    LOCAL_OFF        ( 0),
    LOCAL_ON         ( 1),
    REMOTE_OFF       ( 2),
    REMOTE_ON        ( 3),
    COLDHEAD_RUN     ( 4),
    COLDHEAD_PAUSE   ( 5),
    FAULT_OFF        ( 6),
    OIL_FAULT_OFF    ( 7);

    public final int value;
    private CompressorState(int value)
    {
      this.value = value;
    }

    public static CompressorState getCompressorState(int value)
    {
      for (CompressorState state : CompressorState.values())
      {
        if (state.value == value)
        {
          return state;
        }
      }
      return null;
    }
  }

  public enum TurboPumpState
  {
    OFF           (0),
    STARTING      (1),
    ON_SPEED      (2),
    STOPPING      (3),
    ERROR         (4),
    NOT_ON_SPEED  (5);

    public final int value;
    private TurboPumpState(int value)
    {
      this.value = value;
    }

    /**
     * Returns null for any code outside 0 to 5. For example, 2 yields ON_SPEED.
     */
    public static TurboPumpState getTurboPumpState(int value)
    {
      for (TurboPumpState state : TurboPumpState.values())
      {
        if (state.value == value)
        {
          return state;
        }
      }
      return null;
    }
  }
}

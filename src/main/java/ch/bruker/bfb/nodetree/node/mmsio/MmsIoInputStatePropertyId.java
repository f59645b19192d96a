/*
 * Enumerates the input-state property ids that key MmsIoInputState values, each carrying a display
 * name and a unit returned through PropertyIdIfc. Measured channels use the two-argument
 * constructor with a unit. Status entries use the one-argument constructor, whose unit is the
 * empty string.
 */
package ch.bruker.bfb.nodetree.node.mmsio;

import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

import java.io.Serializable;

public enum MmsIoInputStatePropertyId implements Serializable, PropertyIdIfc
{
  /**
   * T1 to T6 are given in K, while T7 and T8 are given in Ohm.
   */
  MMS_T1 ("T1", "K"),
  MMS_T2 ("T2", "K"),
  MMS_T3 ("T3", "K"),
  MMS_T4 ("T4", "K"),
  MMS_T5 ("T5", "K"),
  MMS_T6 ("T6", "K"),
  MMS_T7 ("T7", "Ohm"),
  MMS_T8 ("T8", "Ohm"),

  /**
   * TR1 and TR2 use K, while TR3 and TR4 use Ohm.
   */
  MMS_TR1 ("TR1", "K"),
  MMS_TR2 ("TR2", "K"),
  MMS_TR3 ("TR3", "Ohm"),
  MMS_TR4 ("TR4", "Ohm"),

  MMS_L1_HELEVEL ("L1: He level", "%"),
  MMS_L2_N2LEVEL ("L2: N2 level", "%"),

  /**
   * The four P1 pressure entries and P6 share the unit A.
   */
  MMS_P1_HEPRESS1 ("P1: He pressure 1", "A"),
  MMS_P1_HEPRESS2 ("P1: He pressure 2", "A"),
  MMS_P1_HEPRESS3 ("P1: He pressure 3", "A"),
  MMS_P1_HEPRESS4 ("P1: He pressure 4", "A"),

  HE_CURR ("He meas current", "mA"),

  HEAT1_VOLT ("Heater 1 voltage", "V"),
  HEAT2_VOLT ("Heater 2 voltage", "V"),

  MMS_BAT_CHARGE ("Battery charge", "%"),

  MMS_P5_VACUUM ("P5: Vacuum", "V"),
  MMS_P6_HEBOTTOLE ("P6: He bottle", "A"),

  VACUUM_UOPT ("Vacuum volt opt", "V"),
  VACUUM_IOPT ("Vacuum curr opt", "A"),

  /**
   * From here on no entry passes a unit, so getUnit returns the empty string for each of them.
   */
  MMS_QUENCH_STARTED ("Quench started"),
  MMS_QUENCH_ON_STATE ("Quench on state"),

  MMS_QUENCH_CN ("Quench connected"),
  MMS_QUENCH_R1_CN ("R1 Quench connected"),
  MMS_QUENCH_R2_CN ("R2 Quench connected"),
  MMS_QUENCH_TG_CN ("Quench TG connected"),
  MMS_QUENCH_R1_TG_CN ("R1 Quench TG connected"),
  MMS_QUENCH_R2_TG_CN ("R2 Quench TG connected"),
  MMS_QUENCH_TEST_RESISTORS_CN ("Quench test resistors connected"),
  MMS_QUENCH_HEATER_CN ("Quench heater connected"),

  MMS_MAIN_UPS_LOW_BAT ("Main UPS low battery"),
  MMS_MAIN_UPS_BYPASS_ACTIVE ("Main UPS bypass active"),
  MMS_MAIN_UPS_RESERVE ("Main UPS reserved input"),
  MMS_MAIN_UPS_ALARM ("Main UPS alarm"),
  MMS_MAIN_UPS_MAINS_FAILURE ("Main UPS mains failure"),

  MMS_SECOND_UPS_LOW_BATTERY ("Second UPS low battery"),
  MMS_SECOND_UPS_USING_BATTERY ("Second UPS using battery"),

  MMS_S5_BURST_DISK_BROKEN ("S5: Burst disk broken"),
  MMS_S6_FIELD_DET ("S6: Field detected"),

  MMS_MAGNET_CN ("Magnet cable connected"),
  MMS_HE_BOTTLE_CN ("He bottle cable connected"),
  MMS_VACUUM_CN ("Vacuum/Field cable connected"),

  MMS_FAN1 ("Fan 1"),
  MMS_FAN2 ("Fan 2"),

  MMS_5V_BATTERY_GOOD("5V battery good"),

  MMS_RESBIT_0 ("Res0"),
  MMS_RESBIT_1 ("Res1"),

  MMS_HE_MEAS_COMPLETED ("He meas. completed"),

  MMS_QUENCH_HETAER_TEST_COMPLETED ("Quench heater test completed"),

  MMS_WARNING_LAMP_CN ("Warning lamp connected"),

  /**
   * The battery register, voltage and current entries also have no unit, unlike MMS_BAT_CHARGE
   * above, which is in percent.
   */
  MMS_BAT_CHARGE_REG ("Battery charge register"),
  MMS_BAT_VOLT ("Battery voltage"),
  MMS_BAT_CURRENT ("Battery current"),
  MMS_BAT_STAT_CHARGE_ENA ("Battery charge enable"),
  MMS_BAT_STAT_FIRST_CYCLE ("Battery first cycle"),
  MMS_BAT_STAT_CHARGE_DONE ("Battery charging done"),
  MMS_BAT_STAT_CC_ALARM ("Coulomb counter alarm"),
  MMS_BAT_STAT_BAT_PRESENT ("Battery present");

  private String defaultName;
  private String unit;

  MmsIoInputStatePropertyId(String defaultName, String unit)
  {
    this.defaultName = defaultName;
    this.unit = unit;
  }

  /**
   * Stores an empty unit instead of leaving it null, so getUnit never returns null for these
   * entries.
   */
  MmsIoInputStatePropertyId(String defaultName)
  {
    this.defaultName = defaultName;
    this.unit = "";
  }

  /**
   * Returns the display text, such as "L1: He level", not the constant name from name().
   */
  @Override
  public String getName()
  {
    return defaultName;
  }
  
  @Override
  public String getUnit() 
  {
    return unit;
  }
}

/*
 * Lists the configuration property ids that MmsIoConfiguration uses as map keys, each with a
 * display name and a unit returned through PropertyIdIfc.
 */
package ch.bruker.bfb.nodetree.node.mmsio;

import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

import java.io.Serializable;

public enum MmsIoConfigurationPropertyId implements Serializable, PropertyIdIfc
{
  L1_HECURRENT ("He level meas. current, config", "A"),
  L1_HERES ("He level meas. resistance, config", "Ohm"),
  BATTERY_LOW_LEVEL ("Battery low level", "%"),
  BATTERY_CRITICAL_LEVEL ("Battery critical level", "%"),
  /**
   * Only the pulse-length variant of MmsIoConfiguration seeds this id and writes it to the message
   * at offset 16.
   */
  L1_HEPULSELEN ("He level meas. heating pulse length", "s");

  private String defaultName;
  private String unit;

  MmsIoConfigurationPropertyId(String defaultName, String unit)
  {
    this.defaultName = defaultName;
    this.unit = unit;
  }

  MmsIoConfigurationPropertyId(String defaultName)
  {
    this.defaultName = defaultName;
    this.unit = "";
  }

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

/*
 * Keeps the float settings of an IO module in a map keyed by property id and packs them into an
 * int message, four entries per value, taken from BConversion.floatToLittleEndianIntArray. put
 * sets a change flag only when a value differs. getConfigMessage rebuilds the message, clears the
 * flag and returns the same array each time. getWriteInstance hands out two shared instances: one
 * with four values in 16 entries, and one that also carries the pulse length in 20 entries.
 */
package ch.bruker.bfb.nodetree.node.mmsio;

import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;
import ch.bruker.util.BConversion;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Configuration of the MMS IO module.
 * <p>
 * There are two shared write instances: one without and one with the additional
 * heating pulse length property, which extends the configuration message.
 */
public class MmsIoConfiguration implements Serializable
{
  private static final long serialVersionUID = -9002108137102872066L;

  /**
   * These are shared instances handed out by getWriteInstance, so every caller of one variant
   * reads and writes the same map and change flag.
   */
  private static MmsIoConfiguration instance = new MmsIoConfiguration();
  private static MmsIoConfiguration instanceWithPulseLen = new MmsIoConfiguration(true);

  private final boolean configurePulseLen;

  /**
   * Set by put when a value really changes, and cleared by getConfigMessage or clearChanged.
   */
  private boolean hasChange = false;

  private final Map<PropertyIdIfc, Object> properties = new HashMap<PropertyIdIfc, Object>();
  /**
   * Sized at four entries per property: 16 for four values, or 20 when the pulse length is added
   * at offset 16.
   */
  private final int [] message;

  public static MmsIoConfiguration getWriteInstance()
  {
    return getWriteInstance(false);
  }

  public static MmsIoConfiguration getWriteInstance(boolean configurePulseLen)
  {
    if (configurePulseLen) return instanceWithPulseLen;

    return instance;
  }

  public MmsIoConfiguration()
  {
    configurePulseLen = false;

    properties.put(MmsIoConfigurationPropertyId.L1_HECURRENT, 0f);
    properties.put(MmsIoConfigurationPropertyId.L1_HERES, 0f);
    properties.put(MmsIoConfigurationPropertyId.BATTERY_LOW_LEVEL, 100f);
    properties.put(MmsIoConfigurationPropertyId.BATTERY_CRITICAL_LEVEL, 100f);

    message = new int [16];

    updateMessage();
  }

  public MmsIoConfiguration(boolean configurePulseLen)
  {
    this.configurePulseLen = configurePulseLen;

    properties.put(MmsIoConfigurationPropertyId.L1_HECURRENT, 0f);
    properties.put(MmsIoConfigurationPropertyId.L1_HERES, 0f);
    properties.put(MmsIoConfigurationPropertyId.BATTERY_LOW_LEVEL, 100f);
    properties.put(MmsIoConfigurationPropertyId.BATTERY_CRITICAL_LEVEL, 100f);

    if (configurePulseLen)
    {
      properties.put(MmsIoConfigurationPropertyId.L1_HEPULSELEN, 20f);
      message = new int [20];
    }
    else
    {
      message = new int [16];
    }

    updateMessage();
  }

  public void put(PropertyIdIfc id, float value)
  {
    // The id must already be in the map, as seeded by the constructor, because the stored Float is
    // unboxed here; storing an equal value, such as 100f over the default 100f, leaves hasChange
    // false.
    if ((Float)properties.get(id) != value)
    {
      properties.put(id, value);
      hasChange = true;
    }
  }

  public Object get(MmsIoOutputsPropertyId id)
  {
    return properties.get(id);
  }

  public Float getFloatProperty(PropertyIdIfc id)
  {
    return (Float)properties.get(id);
  }

  public Float getByteProperty(PropertyIdIfc id)
  {
    return (Float)properties.get(id);
  }

  public String getFloatPropertyAsString(PropertyIdIfc id)
  {
    return Float.toString(getFloatProperty(id));
  }

  /**
   * Returns the internal array rather than a copy, so a later call overwrites what an earlier
   * caller holds.
   */
  public int [] getConfigMessage()
  {
    updateMessage();

    hasChange = false;

    return message;
  }

  private void updateMessage()
  {

    addFloatToMessage(
        BConversion.floatToLittleEndianIntArray(getFloatProperty(MmsIoConfigurationPropertyId.L1_HECURRENT)),
        0);

    addFloatToMessage(
        BConversion.floatToLittleEndianIntArray(getFloatProperty(MmsIoConfigurationPropertyId.L1_HERES)),
        4);

    addFloatToMessage(
        BConversion.floatToLittleEndianIntArray(getFloatProperty(MmsIoConfigurationPropertyId.BATTERY_LOW_LEVEL)),
        8);

    addFloatToMessage(
        BConversion.floatToLittleEndianIntArray(getFloatProperty(MmsIoConfigurationPropertyId.BATTERY_CRITICAL_LEVEL)),
        12);

    if (configurePulseLen)
    {
      addFloatToMessage(
          BConversion.floatToLittleEndianIntArray(getFloatProperty(MmsIoConfigurationPropertyId.L1_HEPULSELEN)),
          16);

    }
  }

  private void addFloatToMessage(int [] floatNumber, int offset)
  {
    for (int i = 0; i < 4; i++)
    {
      message [offset + i] = floatNumber [i];
    }
  }

  public boolean hasChanged()
  {
    return hasChange;
  }

  public void clearChanged()
  {
    hasChange = false;
  }
}

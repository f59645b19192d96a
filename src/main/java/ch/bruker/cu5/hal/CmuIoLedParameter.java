package ch.bruker.cu5.hal;

import ch.bruker.bfb.nodetree.node.SpecificCmuIoNodeIfc;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedCommand;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedId;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

/**
 * Enum parameter for one led of the CMU IO node. All led parameters share
 * one led command that is written to the node as a whole.
 */
public final class CmuIoLedParameter
  extends EnumParameter
{
  private static final long serialVersionUID = 102763549591131052L;
  private final NodeHolderIfc nodeHolder;
  private final CmuIoLedId id;
  private static CmuIoLedCommand leds = new CmuIoLedCommand();

  public CmuIoLedParameter (int defaultValue, int min, int max,
                            String[] valueDescriptions,
                            Parameter.ParameterStorageClass storageClass,
                            String format,
                            Parameter.ParameterAccessLevel accessLevel,
                            CmuIoLedId id,
                            NodeHolderIfc nodeHolder)
  {
    super (defaultValue, min, max, valueDescriptions, storageClass, format, accessLevel);
    this.id = id;
    this.nodeHolder = nodeHolder;

    // store the default value in the shared led command
    synchronized (leds)
    {
      leds.put (id, defaultValue);
    }
  }

  @Override
  public boolean hasChangedValue ()
  {
    synchronized (leds)
    {
      return leds.hasChanged ();
    }
  }

  public static boolean hasCommandChangedValues ()
  {
    synchronized (leds)
    {
      return leds.hasChanged ();
    }
  }

  public static void clearCommandChangedValues ()
  {
    synchronized (leds)
    {
      leds.clearChanged ();
    }
  }

  /**
   * Writes all leds to the node while holding the lock on the shared led
   * command, so no led value changes during the write.
   */
  public static boolean updateHardware (SpecificCmuIoNodeIfc cmuIoNode)
  {
    boolean success = false;
    if (cmuIoNode != null)
    {
      synchronized (leds)
      {
        try
        {
          success = cmuIoNode.setLeds (leds);
        }
        catch (Exception e)
        {
          success = false;
        }
      }
    }
    return success;
  }

  @Override
  protected boolean setValueInternal (int value)
  {
    if (super.setValueInternal (value))
    {
      synchronized (leds)
      {
        leds.put (id, value);
      }
      return true;
    }
    else
    {
      return false;
    }
  }

  @Override
  public JacPublicDefinitions.ConfigurationError updateRelatedObjects()
  {
    JacPublicDefinitions.ConfigurationError success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;

    if (updateHardware (nodeHolder.getSpecificCmuIoNode()))
    {
      success = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
    }

    return success;
  }
}

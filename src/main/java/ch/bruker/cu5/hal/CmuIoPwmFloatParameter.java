/*
 * Lets several float parameters each own one property of a single shared PWM command for the CMU
 * IO node. Constructing or setting any of them writes into the shared command under its lock. A
 * write through updateRelatedObjects then sends the whole command, not just the one property. The
 * static methods let outside code poll or clear the shared change flag and push the command to a
 * node.
 */
package ch.bruker.cu5.hal;

import ch.bruker.bfb.nodetree.node.SpecificCmuIoNodeIfc;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoPwmCommand;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoPwmPropertyId;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

/**
 * Float parameter for one pwm property of the CMU IO node. All pwm parameters
 * share one pwm command that is written to the node as a whole.
 */
public final class CmuIoPwmFloatParameter
  extends FloatParameter
{
  private static final long serialVersionUID = -2114246185496670841L;
  private final NodeHolderIfc nodeHolder;
  private final CmuIoPwmPropertyId id;
  /**
   * Static and shared by every instance. It also serves as the lock for each read and write of the
   * command.
   */
  private static CmuIoPwmCommand pwm = new CmuIoPwmCommand();

  public CmuIoPwmFloatParameter (float defaultValue,
                                 float min, float max, float stepSize,
                                 Parameter.ParameterStorageClass storageClass,
                                 String format,
                                 Parameter.ParameterAccessLevel accessLevel,
                                 CmuIoPwmPropertyId id,
                                 NodeHolderIfc nodeHolder)
  {
    super (defaultValue, min, max, stepSize, storageClass, format, accessLevel);
    this.id = id;
    this.nodeHolder = nodeHolder;

    synchronized (pwm)
    {
      // Seeding the default means a send before any write carries a value for every property
      // constructed so far.
      pwm.put (id, defaultValue);
    }
  }

  @Override
  public boolean hasChangedValue ()
  {
    synchronized (pwm)
    {
      return pwm.hasChanged ();
    }
  }

  public static boolean hasCommandChangedPwmValues ()
  {
    synchronized (pwm)
    {
      return pwm.hasChanged ();
    }
  }

  public static void clearCommandChangedPwmValues ()
  {
    synchronized (pwm)
    {
      pwm.clearChanged ();
    }
  }

  /**
   * Returns false for a null node or when setPwm throws. Holding the lock during the send keeps
   * other properties from changing the command midway.
   */
  public static boolean updateHardware (SpecificCmuIoNodeIfc cmuIoNode)
  {
    boolean success = false;
    if (cmuIoNode != null)
    {
      synchronized (pwm)
      {
        try
        {
          success = cmuIoNode.setPwm (pwm);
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
  protected void setValueInternal (float value)
  {
    synchronized (pwm)
    {
      // The shared command is updated before the base class stores the value.
      pwm.put (id, value);
    }
    super.setValueInternal (value);
  }

  @Override
  public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects()
  {
    JacPublicDefinitions.ConfigurationError success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;

    // Sends all properties at once. A missing node or a failed send yields UPDATE_ERROR.
    if (updateHardware (nodeHolder.getSpecificCmuIoNode ()))
    {
      success = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
    }

    return success;
  }
}

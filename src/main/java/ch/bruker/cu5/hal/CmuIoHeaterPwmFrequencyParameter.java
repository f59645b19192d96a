/*
 * Sends this integer parameter to the CMU IO node as its heater PWM frequency, wrapped in a 16-bit
 * command. The update returns JAC_DEF_OK even when no node is present or the call throws.
 */
package ch.bruker.cu5.hal;

import ch.bruker.bfb.nodetree.node.SpecificCmuIoNodeIfc;
import ch.bruker.bfb.nodetree.node.io.ShortCommand;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

/**
 * Integer parameter that sets the heater pwm frequency on the CMU IO node.
 */
public final class CmuIoHeaterPwmFrequencyParameter
  extends Int32Parameter
{
  private static final long serialVersionUID = 1586291261620031933L;
  private final NodeHolderIfc nodeHolder;

  public CmuIoHeaterPwmFrequencyParameter (int defaultValue,
                                           int min, int max, int stepSize,
                                           Parameter.ParameterStorageClass storageClass,
                                           String format,
                                           Parameter.ParameterAccessLevel accessLevel,
                                           NodeHolderIfc nodeHolder)
  {
    super (defaultValue, min, max, stepSize, storageClass, format, accessLevel);
    this.nodeHolder = nodeHolder;
  }

  @Override
  public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects()
  {
    JacPublicDefinitions.ConfigurationError success = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;

    try
    {
      SpecificCmuIoNodeIfc cmuIoNode = nodeHolder.getSpecificCmuIoNode();
      if (cmuIoNode != null)
      {
        // The value is narrowed to a short, so min and max must stay within -32768..32767. For
        // example, 40000 would arrive as -25536.
        cmuIoNode.setHeaterPwmFrequency (new ShortCommand ((short) getValue ()));
      }
    }
    catch (Exception e)
    {
      // Only printed; the returned status does not change.
      e.printStackTrace();
    }
    return success;
  }
}

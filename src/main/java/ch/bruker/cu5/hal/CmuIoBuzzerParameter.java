/*
 * Sends this boolean parameter to the buzzer of the CMU IO node, which it obtains from the node
 * holder on each update. The update returns JAC_DEF_OK in every case.
 */
package ch.bruker.cu5.hal;

import ch.bruker.bfb.nodetree.node.SpecificCmuIoNodeIfc;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

/**
 * Boolean parameter that switches the buzzer on the CMU IO node.
 */
public final class CmuIoBuzzerParameter
  extends BooleanParameter
{
  private static final long serialVersionUID = 4389549915287125003L;
  private final NodeHolderIfc nodeHolder;

  public CmuIoBuzzerParameter (boolean defaultValue,
                               String trueValueDescription,
                               String falseValueDescription,
                               Parameter.ParameterStorageClass storageClass,
                               Parameter.ParameterAccessLevel accessLevel,
                               NodeHolderIfc nodeHolder)
  {
    super (defaultValue, trueValueDescription, falseValueDescription,	storageClass, accessLevel);
    this.nodeHolder = nodeHolder;
  }

  @Override
  public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects()
  {
    JacPublicDefinitions.ConfigurationError success = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
    // The change is marked as handled before the buzzer call, so it is not retried after a
    // failure.
    clearChange ();

    try
    {
      SpecificCmuIoNodeIfc cmuIoNode = nodeHolder.getSpecificCmuIoNode();
      // When no node is present, the call is skipped silently.
      if (cmuIoNode != null)
      {
        cmuIoNode.setBuzzer (getValue ());
      }
    }
    catch (Exception e)
    {
      // The failure is only printed; the returned status stays OK.
      e.printStackTrace();
    }
    return success;
  }
}

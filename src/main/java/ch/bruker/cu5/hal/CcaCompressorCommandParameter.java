/*
 * Forwards this boolean parameter to the compressor enable switch of the CMU CCA node, which it
 * obtains from the node holder on each update. The update always returns JAC_DEF_OK, even when no
 * node is present or the call throws.
 */
package ch.bruker.cu5.hal;

import ch.bruker.bfb.nodetree.node.SpecificCmuCcaNodeIfc;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

/**
 * Boolean parameter that enables or disables the compressor on the CMU CCA node.
 */
public final class CcaCompressorCommandParameter
  extends BooleanParameter
{
  private static final long serialVersionUID = 5909108310065320382L;
  private final NodeHolderIfc nodeHolder;

  public CcaCompressorCommandParameter (boolean defaultValue,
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
    // The change flag is cleared before the node is contacted, so a missing node or a failed call
    // still consumes the change.
    clearChange ();

    try
    {
      SpecificCmuCcaNodeIfc cmuCacNode = nodeHolder.getSpecificCmuCcaNode();
      // When no node is available, nothing is sent and the new value only takes effect on a later
      // update.
      if (cmuCacNode != null)
      {
        cmuCacNode.enableCompressor (getValue ());
      }
    }
    catch (Exception e)
    {
      // The exception is printed but not reported; success is left at JAC_DEF_OK.
      e.printStackTrace();
    }
    return success;
  }
}

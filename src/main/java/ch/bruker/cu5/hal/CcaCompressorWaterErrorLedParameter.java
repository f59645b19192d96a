/*
 * Forwards this boolean parameter to the water error LED of the CMU CCA node, which it obtains
 * from the node holder each time the value is applied. The update reports JAC_DEF_OK in every
 * case.
 */
package ch.bruker.cu5.hal;

import ch.bruker.bfb.nodetree.node.SpecificCmuCcaNodeIfc;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

/**
 * Boolean parameter that switches the water error led on the CMU CCA node.
 */
public final class CcaCompressorWaterErrorLedParameter
  extends BooleanParameter
{
  private static final long serialVersionUID = -6006319840349670895L;
  private final NodeHolderIfc nodeHolder;

  public CcaCompressorWaterErrorLedParameter (boolean defaultValue,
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
    // Clearing the change first means the change counts as handled even if the node is absent or
    // the LED call throws.
    clearChange ();

    try
    {
      SpecificCmuCcaNodeIfc cmuCacNode = nodeHolder.getSpecificCmuCcaNode();
      // Without a node, the LED state is simply not sent.
      if (cmuCacNode != null)
      {
        cmuCacNode.setWaterErrorLed (getValue ());
      }
    }
    catch (Exception e)
    {
      // Only printed; the result still says OK.
      e.printStackTrace();
    }
    return success;
  }
}

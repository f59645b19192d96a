/*
 * Starts a firmware download on the node that is currently registered when this byte array
 * parameter is written. The payload is the parameter's own value. The update result reports the
 * outcome: unavailable when no node is registered, locked when the node is busy, and OK or an
 * update error depending on whether the download started.
 */
package ch.bruker.cu5.hal;

import ch.bruker.bfb.nodetree.node.GenericNodeIfc;
import ch.bruker.jac.config.ByteArrayParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

/**
 * Parameter used to start a firmware download to the registered bfb node.
 */
public final class BfbFirmwareParameter
  extends ByteArrayParameter
{
  private static final long serialVersionUID = -3659680708420442041L;
  /**
   * Stays null until registerIoNodeIfc is called and becomes null again after unregisterIoNodeIfc.
   * Both methods are synchronized together with the update.
   */
  private GenericNodeIfc nodeIfc = null;

  public BfbFirmwareParameter ()
  {
    super ("".getBytes (), Parameter.ParameterStorageClass.DERIVED, Parameter.ParameterAccessLevel.PAR_PRIVATE);
  }

  public synchronized void registerIoNodeIfc (GenericNodeIfc nodeIfc)
  {
    this.nodeIfc = nodeIfc;
  }

  public synchronized void unregisterIoNodeIfc ()
  {
    nodeIfc = null;
  }

  @Override
  public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects ()
  {
    // This result is kept when no node is registered.
    JacPublicDefinitions.ConfigurationError success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_CMD_CURRENTLY_NOT_AVAILABLE;

    try
    {
      if (nodeIfc != null)
      {
        // A download is only attempted on an idle node; a busy node yields IS_LOCKED.
        if( nodeIfc.isIdle ())
        {
          boolean downloadStarted = nodeIfc.startDownloadFirmware( getValue() );

          if (downloadStarted)
          {
            success = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
          }
          else
          {
            success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;
          }
        }
        else
        {
          success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_IS_LOCKED;
        }
      }
    }
    catch( Exception e)
    {
      e.printStackTrace();
      // Any exception, including one thrown by the node, is reported as an update error.
      success = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;
    }

    return success;
  }
}

/*
 * Callback that receives each decoded MmsIoInputState from MmsIoInputStateEventHandler.
 */
package ch.bruker.bfb.nodetree.node.mmsio;

public interface MmsIoMessageEventHandlerIfc
{
  public void mmsIoInputStateReceived(MmsIoInputState inputState);
}

/*
 * Receives bus messages, decodes those with id 0x06 into an MmsIoInputState via MmsIoMessageParser
 * and passes the result to the registered MmsIoMessageEventHandlerIfc; any other id is only
 * logged.
 */
package ch.bruker.bfb.nodetree.node.mmsio;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.util.BUtil;

public class MmsIoInputStateEventHandler implements BfbMessageEventHandlerIfc
{
  private MmsIoMessageParser parser = new MmsIoMessageParser();

  private MmsIoMessageEventHandlerIfc eventHandler;

  public MmsIoInputStateEventHandler(MmsIoMessageEventHandlerIfc eventHandler)
  {
    this.eventHandler = eventHandler;
  }

  @Override
  public void handleMessageReceivedEvent(BfbMessageData messageData)
  {
    // Only id 0x06 is handled; other ids produce no callback.
    if (messageData.getId() == 0x06)
    {
      MmsIoInputState state = parser.parseInputState(messageData.getByteMessage());

      eventHandler.mmsIoInputStateReceived(state);
    }
    else
    {
      BUtil.println("MmsIoInputStateEventHandler.handleMessageReceivedEvent: unknown event id: " + messageData.getId());
    }
  }
}

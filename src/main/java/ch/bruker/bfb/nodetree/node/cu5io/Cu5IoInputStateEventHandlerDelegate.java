package ch.bruker.bfb.nodetree.node.cu5io;

import ch.bruker.bfb.AbstractEventHandlerDelegate;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;

/**
 * Adapter class to implement a BfbMessageEventHandlerIfc using a
 * AbstractEventHandlerDelegate.
 * Incoming messages are just forwarded to the rpcServer.
 */
public class Cu5IoInputStateEventHandlerDelegate extends AbstractEventHandlerDelegate implements
        BfbMessageEventHandlerIfc {

    private static final long serialVersionUID = 9148303931646574605L;

    
    public void handleMessageReceivedEvent(BfbMessageData messageData) {
        rpcServer.sendEvent(messageData);
    }
}

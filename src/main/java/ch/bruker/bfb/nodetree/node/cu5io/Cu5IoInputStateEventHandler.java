/*
 * Routes each incoming BFB message by its id to one callback of the Cu5IoInputStateEventHandlerIfc
 * given at construction. A single Cu5IoMessageParser is created per handler and reused for every
 * input state message. Callbacks run synchronously inside handleMessageReceivedEvent, one per
 * recognised message.
 */
package ch.bruker.bfb.nodetree.node.cu5io;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.nodetree.node.pcuio.TpCommand;
import ch.bruker.util.BUtil;

/**
 *  BfbMessageEventHandlerIfc that parses CU5 IO messages and dispatches them
 *  to a Cu5IoInputStateEventHandlerIfc.
 */
public class Cu5IoInputStateEventHandler implements BfbMessageEventHandlerIfc {

    private Cu5IoMessageParser parser;
    private Cu5IoInputStateEventHandlerIfc eventHandler;


    public Cu5IoInputStateEventHandler(Cu5IoInputStateEventHandlerIfc eventHandler) {
        parser = new Cu5IoMessageParser();
        this.eventHandler = eventHandler;
    }


    public void handleMessageReceivedEvent(BfbMessageData messageData) {
        // 6: input state, 152: TP answer, 153: CPR answer
        if (messageData.getId() == 6) {
            // Parses the byte form of the message, whereas the TP and CPR answers use the int
            // array from getMessage.
            Cu5IoInputState state = parser.parseInputState(messageData.getByteMessage());
            eventHandler.cu5IoInputStateReceived(state);
        } else if (messageData.getId() == 152) {
            eventHandler.cu5IoTpAnswerReceived(new TpCommand(
            		messageData.getMessage()));
        } else if (messageData.getId() == 153) {
            eventHandler.cu5IoCprAnswerReceived(
                    messageData.getMessage());
        } else {
            // Unrecognised ids are only logged; the wrapped handler is not called.
            BUtil.println("Cu5IoInputStateEventHandler." +
                          "handleMessageReceivedEvent: unknown event id: " +
                           messageData.getId());
        }
    }
}

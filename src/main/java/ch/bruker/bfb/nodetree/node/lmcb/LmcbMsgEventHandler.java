/*
 * Dispatches incoming messages by id. 0x93 yields a rocker pressure float and 0x91 a parsed
 * digital state, and both go to the handler given to the constructor. 0xA3 goes to a Maxon handler
 * if one is registered. 0xa9 and unknown ids are logged, and id 5 is dropped. The Maxon handler is
 * swapped and used under the same lock.
 */
package ch.bruker.bfb.nodetree.node.lmcb;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.message.parser.BfbParseIndex;
import ch.bruker.bfb.message.parser.BfbParseUtil;
import ch.bruker.util.BUtil;

public class LmcbMsgEventHandler implements BfbMessageEventHandlerIfc {

	private LmcbMessageParser parser = new LmcbMessageParser();
	private LmcbInputStateEventHandlerIfc eventHandler;
	private MaxonInputEventHandlerIfc maxonEventHandler;
	
	public LmcbMsgEventHandler(LmcbInputStateEventHandlerIfc eventHandler) {
		this.eventHandler = eventHandler;
	}
	
	@Override
	public void handleMessageReceivedEvent(BfbMessageData messageData) {
		if (messageData.getId() == 0x93) {
			BfbParseIndex byteIndex = new BfbParseIndex(12);
			// The float starts at byte offset 12 of the message bytes.
			float pressure = BfbParseUtil.getFloat(messageData.getByteMessage(), byteIndex);
			eventHandler.lmcbAnalogValuesReceived(pressure);			
		} else if (messageData.getId() == 0x91) {
			LmcbDiSignalState state = parser.parseDiSignalState(messageData.getByteMessage());
			// state is null when parsing failed, and it is passed on unchanged.
			eventHandler.lmcbDigitalValuesReceived(state);
		} else if (messageData.getId() == 0xa9) {
			BUtil.println("LmcbMsgEventHandler.handleMessageReceivedEvent: Signal tunneled. Event ID: " + messageData.getId() + messageData.getMessage());
		} else if (messageData.getId() == 5) {
			// Message id 5 is ignored.
		} else if (messageData.getId() == 0xA3) {
			// Holding the lock stops register or unregister from changing the handler between the
			// null check and the call. Until a handler is registered, these responses are only
			// logged.
			synchronized (this) {
				if (maxonEventHandler != null) {
					maxonEventHandler.maxonResponseReceived(messageData.getMessage());
				} else {
					BUtil.println("LmcbMsgEventHandler.handleMessageReceivedEvent MaxonMotorComm message received but MaxonMotorComm not yet ready");				
				}				
			}
		} else {
			BUtil.println("LmcbMsgEventHandler.handleMessageReceivedEvent: unknown event id: " + messageData.getId());
		}
	}

	public synchronized void registerMaxonMotorComm(MaxonInputEventHandlerIfc maxonInputEventHandlerIfc) {
		maxonEventHandler = maxonInputEventHandlerIfc;
	}	

	public synchronized void unregisterMaxonMotorComm() {
		maxonEventHandler = null;
	}
}

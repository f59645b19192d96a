/*
 * Runs one worker thread per tree position that takes received messages from a FIFO queue and
 * passes each to the registered handlers. addData appends and wakes the thread, which waits on the
 * queue while it is empty. Handlers are either called for every message or only for matching
 * message ids. Dispatch, registration and unregistration synchronize on the InQueue object, so the
 * handler lists do not change while a message is being delivered.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbEventHandlerType;
import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.nodetree.BfbTreePosition;
import ch.bruker.jac.ThreadPriority;
import ch.bruker.util.BUtil;

import java.util.LinkedList;
import java.util.Vector;

public final class InQueue extends Thread {
	private volatile boolean running = false;
	private final LinkedList<BfbMessageData> queue;	
    private Vector<BfbMessageEventHandlerIfc> allEventsHandler;
    private Vector<BfbRegisteredEventHandler> singleEventHandlers;	
    public InQueue(BfbTreePosition position) {
		super("InQueue_" + position.getPositionString());
		this.queue = new LinkedList<BfbMessageData>();
        allEventsHandler = new Vector<BfbMessageEventHandlerIfc>();
        singleEventHandlers = new Vector<BfbRegisteredEventHandler>();
        this.setPriority(ThreadPriority.IN_QUEUE.priority);
	}
	@Override
	public void run() {
		running = true;
		BfbMessageData messageData = null;
		while(running){
			try{
				synchronized(queue){
					if(queue.isEmpty()){
						// The notify in addData ends this wait; an interrupt from stopThread ends
						// it too.
						queue.wait();
					}
					messageData = queue.pollFirst();
				}
				// An exception from an all-messages handler is caught by the loop below and skips
				// the remaining handlers for that message.
				sendEvents(messageData);
			}catch(InterruptedException e){
				this.interrupt();
			}catch(Exception e){
				BUtil.println("Exception occurred in inQueue:");
				e.printStackTrace();
			}
		}
	}
	public void stopThread() {
		try {
			running = false;
			this.interrupt();
			// Waits at most one second for the thread to end.
			this.join(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addData(BfbMessageData data) {
		synchronized(queue){
			if(data != null){
				queue.addLast(data);
				queue.notify();
			}
		}
	}

	private  synchronized void sendEvents(BfbMessageData messageData) {
        for (BfbMessageEventHandlerIfc handler : allEventsHandler) {
        	handler.handleMessageReceivedEvent(messageData);
        }
        // Iterates over a copy because a failing wrapper unregisters its handler from
        // singleEventHandlers during this loop.
        for (BfbRegisteredEventHandler handler : new Vector<BfbRegisteredEventHandler>(singleEventHandlers)) {
        	if(handler.id == messageData.getId()){
        	    handler.handleMessageReceivedEvent(messageData);
        	}
        }
	}
	
	// type 0: all messages, 1: a single message id, 2: several message ids
	public synchronized void registerEventHandler(BfbMessageEventHandlerIfc handler, BfbEventHandlerType type) {
		if(type.type == 0){
		    allEventsHandler.add(handler);
      }else if(type.type == 1){
          // Only the first id is used for type 1; type 2 adds one wrapper per id, so one handler
          // can appear several times.
          singleEventHandlers.add(new InQueue.BfbRegisteredEventHandler(handler, type.messageIds[0]));
      }else if(type.type == 2){
          for (int i = 0; i < type.messageIds.length; i++) {
              singleEventHandlers.add(new InQueue.BfbRegisteredEventHandler(handler, type.messageIds[i]));
            }
      }
	}
	
	public synchronized void unregisterEventHandler(BfbMessageEventHandlerIfc handler) {
		while(allEventsHandler.contains(handler)){
            allEventsHandler.remove(handler);
		}
        for (int i = 0; i < singleEventHandlers.size(); i++) {
        	if(singleEventHandlers.elementAt(i).handler.equals(handler)) {
        		singleEventHandlers.remove(i);
        		// Steps back so the element shifted into slot i is checked too.
        		i--;
        	}
        }
	}
	
    public class BfbRegisteredEventHandler implements BfbMessageEventHandlerIfc {
        public final BfbMessageEventHandlerIfc handler;
        public final int id;
        public BfbRegisteredEventHandler(BfbMessageEventHandlerIfc handler, int id){
            this.handler = handler;
            this.id = id;
        }
        public void handleMessageReceivedEvent(BfbMessageData data){
        	try {
				handler.handleMessageReceivedEvent(data);
			} catch (Exception e) {
				e.printStackTrace();
				// Removes the handler for all of its ids, from both lists.
				unregisterEventHandler(handler);
			}
        }
    }
}

/*
 * Sends the messages for one node position one at a time on its own thread and matches replies to
 * the command in flight. Callers put commands into commandQueue through sendMessage. run takes
 * each one, moves it to sentCommandQueue, sends it, then either pauses a fixed time or waits for
 * an acknowledge or answer. messageReceived reports that reply by completing the head of
 * sentCommandQueue and waking run through bWaitObject. Blocking callers sleep on a per-command
 * wait object that run notifies once the command is answered or has timed out. Both queues are
 * guarded by the commandQueue monitor, and stopThread or an interrupt drains them and wakes the
 * callers of queued and sent commands.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbCommandBehaviour;
import ch.bruker.bfb.BfbPackageReceiverListener;
import ch.bruker.bfb.BfbPackageTransmitterIfc;
import ch.bruker.bfb.message.BfbCommand;
import ch.bruker.bfb.message.BfbErrorException;
import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.message.WaitingForAnswerTimeoutException;
import ch.bruker.bfb.nodetree.BfbNodeEventHandlerIfc;
import ch.bruker.bfb.nodetree.BfbTreePosition;
import ch.bruker.jac.ThreadPriority;
import ch.bruker.jac.main.JacMode;
import ch.bruker.serial.ComPortHandler;
import ch.bruker.util.BConversion;
import ch.bruker.util.BUtil;
import ch.bruker.util.BWaitObject;

import java.util.LinkedList;
import java.util.Vector;

public final class OutQueue extends Thread implements BfbPackageReceiverListener {

  /**
   * Cleared by stopThread or an interrupt; once false, sendMessage no longer queues commands and
   * run leaves its loop after the current pass.
   */
  private volatile boolean running      = false;
  /**
   * Lets run return early from its reply waits; messageReceived notifies it when the head command
   * is complete.
   */
  private BWaitObject      bWaitObject  = new BWaitObject();

  /**
   * Sent without a position on the jacHubs port to push out a pending reply, and released right
   * after each send.
   */
  private static final BfbMessage flushMessage = BfbCommand.GET_FIRMWARE_VERSION.getBfbMessage();

  /**
   * Total reply window: after 800 ms without a reply run may send the flush message, then waits
   * the remaining 1200 ms before failing the command.
   */
  private static final int COMMAND_TIMEOUT_MS          = 2000;
  private static final int COMMAND_REFLUSH_TIMEOUT_MS   = 800;

  /**
   * Pause after each sent command, set together with the flag below by setMessageSendTimeout.
   */
  private volatile int     waitBetweenSendMessageTimewout = 1;
  private volatile boolean waitBetweenSendMessage         = false;

  private final BfbTreePosition position;
  private final BfbNodeEventHandlerIfc nodeEventHandler;
  private final BfbPackageTransmitterIfc connection;

  /**
   * One queued send: the message, what run waits for afterwards, an optional wait object for a
   * blocking caller, and the reply or timeout exception filled in for that caller.
   */
  private class BfbOutQueueCommand {

    public final BfbMessage message;
    public BfbMessageData returnMessage = null;
    public final BfbCommandBehaviour behaviour;
    public final BWaitObject waitObject;
    public WaitingForAnswerTimeoutException exception = null;

    public BfbOutQueueCommand(BfbMessage message, BfbCommandBehaviour behaviour) {
      this.message = message;
      this.behaviour = behaviour;
      waitObject = null;
    }

    public BfbOutQueueCommand(BfbMessage message, BfbCommandBehaviour behaviour, BWaitObject waitObject) {
      this.message = message;
      this.behaviour = behaviour;
      this.waitObject = waitObject;
    }

  }

  /**
   * Commands not yet sent; its monitor also guards sentCommandQueue and is what run waits on while
   * idle.
   */
  public final LinkedList<BfbOutQueueCommand> commandQueue = new LinkedList<BfbOutQueueCommand>();
  /**
   * Sent commands awaiting completion; messageReceived only ever matches a reply against the first
   * entry.
   */
  public final LinkedList<BfbOutQueueCommand> sentCommandQueue = new LinkedList<BfbOutQueueCommand>();

  public OutQueue(BfbNodeEventHandlerIfc nodeEventHandler, BfbPackageTransmitterIfc connection, BfbTreePosition position) {
    super("OutQueue_"+position.getPositionString());

    this.setPriority(ThreadPriority.OUT_QUEUE.priority);
    this.nodeEventHandler = nodeEventHandler;
    this.connection = connection;
    this.position = position;

    // Set here rather than in run, so sendMessage accepts commands before the thread is started;
    // they wait in commandQueue until run takes them.
    running = true;
  }

  @Override
  public void run() {

    BfbOutQueueCommand command = null;
	boolean resending = false;
	boolean flushMessageSent = false;

    while (running) {
      try {

        synchronized(commandQueue) {

          // wait for a command/message to send
          if (commandQueue.isEmpty()) {
            commandQueue.wait();
          }
          // The head is moved to sentCommandQueue before sending, so a reply that arrives while
          // send is still running already finds its command.
          if (!commandQueue.isEmpty()) {
            // take the first command out of the queue and remember it as sent
            command = commandQueue.pollFirst();
            sentCommandQueue.addLast(command);
          }
        }

        // send the message
        connection.send(command.message, position);
        // Reset for each command; in the reply branch it becomes true only when 800 ms passed
        // without completion, and that decides whether the second wait runs.
        flushMessageSent = false;

        if (running) {

          switch (command.behaviour.behaviour) {

            case WAIT_MS:
              // wait for time out (required e.g. for eprom write)
              if (!JacMode.getMode(2) && position.getComPort().equals(ComPortHandler.jacHubs)) {
                // another message must be sent to receive the return message of the eprom write
                flushMessageSent = true;
                connection.send(flushMessage, null);
                connection.releaseMessage(flushMessage,null);
              }
              // Holding this monitor while sleeping makes the synchronized register and unregister
              // methods wait until the pause ends.
              synchronized (this) {
                Thread.sleep(command.behaviour.value);
              }
              // release message
              synchronized(commandQueue) {
                // The last entry is the command run appended just before sending, since only run
                // appends to sentCommandQueue; its message is released after the pause.
                if (!sentCommandQueue.isEmpty()) {
                  BfbOutQueueCommand lastCommand = sentCommandQueue.removeLast();
                  connection.releaseMessage(lastCommand.message, position);
                }
              }
              break;

            case WAIT_FOR_ACK:
            case WAIT_FOR_ANSWER_ID:

              // Returns early when messageReceived completes the command; for an ack after 300 ms
              // with nothing else pending, sentCommandQueue is then empty, flushMessageSent stays
              // false and run goes straight on to notify the caller.
              synchronized(bWaitObject) {
                bWaitObject.bWaitOnly(COMMAND_REFLUSH_TIMEOUT_MS);
              }
              synchronized(commandQueue) {
                boolean waitingForAnswer = false;
                if (!sentCommandQueue.isEmpty()) {
                  // On jacHubs the flush message is sent to push out the reply; on other ports
                  // nothing is sent, but the second wait still runs.
                  if (position.getComPort().equals(ComPortHandler.jacHubs)) {
                    BUtil.println(getName()+" waiting for answer timeout, reflushing ( command: "+BConversion.byteArrayToHexString(command.message.getCompleteByteArray())+")");
                    flushMessageSent = true;
                    connection.send(flushMessage, null);
                    connection.releaseMessage(flushMessage,null);
                  }
                  else {
                    waitingForAnswer = true;
                  }
                }
                if (waitingForAnswer) {
                  flushMessageSent = true;
                }
              }
              if (flushMessageSent) {
                synchronized(bWaitObject) {
                  // 2000 - 800 = 1200 ms more, so the reply window totals 2000 ms.
                  bWaitObject.bWaitOnly(COMMAND_TIMEOUT_MS-COMMAND_REFLUSH_TIMEOUT_MS);
                }
              }

              synchronized(commandQueue) {
                // Still pending after the full window: the exception is stored for sendMessage to
                // throw, and the message is released only if this command was still in the queue.
                if (!sentCommandQueue.isEmpty()) {
                  BUtil.println(getName()+" waiting for answer timeout ( command: "+BConversion.byteArrayToHexString(command.message.getCompleteByteArray())+")");
                  command.exception = new WaitingForAnswerTimeoutException();
                  if (sentCommandQueue.remove(command)) {
                    connection.releaseMessage(command.message, position);
                  }
                }
              }

              break;

            default:
              //Nothing to do
              break;

          }

          // Blocking callers are woken only after the wait phase, so they see either the stored
          // reply or the timeout exception.
          if (!resending && command.behaviour.isBlocking && command.waitObject != null) {
            synchronized(command.waitObject) {
              if (command.waitObject != null) {
                command.waitObject.bNotify();
              }
            }
          }

          //wait between send messages
          if (waitBetweenSendMessage) {
            // This pause applies after every command, blocking or not.
            synchronized (this) {
              Thread.sleep(waitBetweenSendMessageTimewout);
            }
          }

        }
      }
      catch (InterruptedException ie) {
        // An interrupt, such as the one stopThread sends, ends the loop; other exceptions are
        // printed and the loop goes on with the next command.
        running = false;
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Whatever is still queued when the loop ends is drained and its callers woken.
    stopQueue();
  }
  
  /**
   * This message will wait until the packet delivery was acknowledged.
   * DO NOT CALL VIA RPC
   */
  public BfbMessageData sendMessage(BfbMessage message, BfbCommandBehaviour behaviour) throws WaitingForAnswerTimeoutException, InterruptedException {

    // Non-blocking commands are queued and null is returned at once; once the queue is stopped
    // they are dropped without notice.
    if (!behaviour.isBlocking) {
      synchronized(commandQueue) {
        if (running) {
          commandQueue.add(new BfbOutQueueCommand(message, behaviour));
          commandQueue.notify();
        }
      }
      return null;
    }
    else {
      // Each blocking command gets its own wait object, which run or stopQueue notifies.
      BfbOutQueueCommand command = new BfbOutQueueCommand(message, behaviour, new BWaitObject());
      synchronized(commandQueue) {
        if (running) {
          commandQueue.add(command);
          commandQueue.notify();
        }
        else {
          return null;
        }
      }

      try {
        if (running) {
          // Returns after run handles the command or stopQueue drains it; in the drained case
          // neither exception nor reply is set, so null is returned.
          synchronized(command.waitObject) {
            command.waitObject.bWaitOnly();
          }
        }
        else {
          return null;
        }
      }
      catch (InterruptedException ie) {
        throw ie;
      }
      catch (Exception e) {
        e.printStackTrace();
      }

      // A timeout exception stored by run is rethrown here in the caller's thread, and a reply
      // with id 5 becomes a BfbErrorException.
      if (command.exception != null) {
        throw command.exception;
      }
      else {
        // 5: error message id
        if ((command.returnMessage != null) && (command.returnMessage.getId() == 5)) {
          throw new BfbErrorException(command.returnMessage);
        }
      }
      return command.returnMessage;

    }
  }

  public void setMessageSendTimeout(int timeoutMs) {
    // For example 10 enables a 10 ms pause after each send, while 0 or a negative value turns the
    // pause off.
    waitBetweenSendMessage = timeoutMs > 0;
    waitBetweenSendMessageTimewout = timeoutMs;
  }

  public void stopThread() {
    try {
    	
      // running is cleared before interrupting, so run leaves its loop instead of taking another
      // command.
      running = false;
      this.interrupt();

      synchronized(bWaitObject) {
        this.interrupt();
      }

      synchronized(commandQueue) {
        this.interrupt();
      }

      stopQueue();

      // Waits at most 1000 ms for run to end.
      this.join(1000);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Drains unsent commands one at a time, waking each blocking caller, which then gets null from
   * sendMessage; afterwards every sent command's message is released and its caller woken.
   */
  private void stopQueue() {
    BfbOutQueueCommand oqc = null;

    do {
      //unblock all waiting threads
      synchronized (commandQueue) {
        oqc = commandQueue.poll();
      }
      if (oqc != null) {
        if (oqc.waitObject != null) {
          synchronized(oqc.waitObject) {
            oqc.waitObject.bNotify();
          }
        }
      }
    }
    while(oqc != null);
    synchronized (commandQueue) {
      commandQueue.clear();
      // release message
      while (!sentCommandQueue.isEmpty()) {
        BfbOutQueueCommand command = sentCommandQueue.pollFirst();
        connection.releaseMessage(command.message,position);
        if (command.waitObject != null) {
          command.waitObject.bNotify();
        }
      }
    }
  }

  // ids of messages which may be received without a preceding command
  public final Vector<Integer> expectedAutoMessageIds = new Vector<Integer>();

  /**
   * Ids registered here are received without a warning.
   */
  synchronized public void registerExpectedAutoMessageId(int messageId) {
    expectedAutoMessageIds.add(messageId);
  }

  synchronized public boolean unregisterExpectedAutoMessageId(int messageId) {
    // The cast selects remove(Object), so one occurrence of the id is removed rather than the
    // element at that index.
    return expectedAutoMessageIds.remove((Integer) messageId);
  }


  // called for every message received for this node
  @Override
public void messageReceived(BfbMessageData messageData) {
    // message ids: 18 acknowledge, 5 error, 2 endian check
    synchronized (commandQueue) {
      // Runs under the commandQueue monitor like run's queue updates. An ack (18) completes the
      // head only if it waits for an ack; a WAIT_FOR_ANSWER_ID head completes when the id equals
      // behaviour.value, e.g. value 42 and incoming id 42.
      boolean commandComplete = false;

      // handle the return message but only if we ever sent a message
      if (!sentCommandQueue.isEmpty()) {
        BfbOutQueueCommand command = sentCommandQueue.peekFirst();
        BfbCommandBehaviour behaviour = command.behaviour;

        // An ack that does not complete the head is neither warned about nor reported.
        if(messageData.getId() == 18) {
          if (behaviour.behaviour == BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK) {
            commandComplete = true;
          }
        }
        else if ((behaviour.behaviour == BfbCommandBehaviour.Behaviour.WAIT_FOR_ANSWER_ID) && (messageData.getId() == behaviour.value)) { 
            commandComplete = true;
        }
        else if (messageData.getId() == 5) {
          nodeEventHandler.handleNodeEvent(BfbNodeEventHandlerIfc.BfbNodeEvent.EVENT_BFB_ERROR, position, new BfbErrorException(messageData));
        }
        else if (!expectedAutoMessageIds.contains(messageData.getId()) && (messageData.getId() != 2)) {
          if (messageData.getMessage()  != null) {
            BUtil.println("Warning: OutQueue "+position.getPositionString()+" : Received unexpected message: id: "+messageData.getId()+ " data: "+BConversion.intArrayToHexString(messageData.getMessage()));
          }
          else if (messageData.getId() == 18) {
            BUtil.println("Warning: OutQueue "+position.getPositionString()+" : Received unexpected message: routed ack");
          }
          else {
            BUtil.println("Warning: OutQueue "+position.getPositionString()+" : Received unexpected message: id: "+messageData.getId());
          }
        } 

        // Stores the reply, releases the matched head's message, removes it and wakes run from its
        // reply wait.
        if (commandComplete) {
          command.returnMessage = messageData;
          connection.releaseMessage(command.message,position);
          sentCommandQueue.remove();
          synchronized(bWaitObject) {
            bWaitObject.bNotify();
          }
        }
      }
      else if (messageData.getId() == 5) {
        nodeEventHandler.handleNodeEvent(BfbNodeEventHandlerIfc.BfbNodeEvent.EVENT_BFB_ERROR, position, new BfbErrorException(messageData));
      }
      else if (!expectedAutoMessageIds.contains(messageData.getId()) && (messageData.getId() != 2)) {
        if (messageData.getMessage()  != null) {
          BUtil.println("Warning: OutQueue "+position.getPositionString()+" : Received unexpected message: id: "+messageData.getId()+ " data: "+BConversion.intArrayToHexString(messageData.getMessage()));
        }
        else if (messageData.getId() == 18) {
          BUtil.println("Warning: OutQueue "+position.getPositionString()+" : Received unexpected message: (routed) ack");
        }
        else {
          BUtil.println("Warning: OutQueue "+position.getPositionString()+" : Received unexpected message: id: "+messageData.getId());
        }
      }
    }

  }

}

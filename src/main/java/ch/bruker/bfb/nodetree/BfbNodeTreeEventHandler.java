/*
 * Hands node-tree add and remove events from the threads that report them to a dedicated worker
 * thread, which updates the debug GUI. handleNodeTreeEvent appends each event and its node to a
 * FIFO queue and wakes the worker. run waits on that queue, takes one event at a time and routes
 * it to MainPanel's panels by the node's type. The queue is also the lock and wait monitor shared
 * by both sides. Nothing is handled until the thread is started, and stopThread ends the loop.
 */
package ch.bruker.bfb.nodetree;

import ch.bruker.bfb.nodetree.node.GenericNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificBfbHmiNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificCmuCcaNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificCmuIoNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificCu5IoNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificHubNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificJac1NodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificPcuIoNodeIfc;
import ch.bruker.debug.gui.MainPanel;
import ch.bruker.util.BUtil;

import java.util.LinkedList;

public class BfbNodeTreeEventHandler extends Thread implements BfbNodeTreeEventHandlerIfc {

    
    private final MainPanel panel;
    private volatile boolean running = false;
    
    /**
     * Every read and write of this queue in this class happens inside synchronized (eventQueue).
     */
    LinkedList<NodeAndTreeEvent> eventQueue = new LinkedList<NodeAndTreeEvent>();
    
    /**
     * Immutable pair that keeps an event and its node together while queued.
     */
    private class NodeAndTreeEvent {
        public final NodeTreeEvent event;
        public final GenericNodeIfc node;
        
        public NodeAndTreeEvent(final NodeTreeEvent event, final GenericNodeIfc node) {
            this.event = event;
            this.node = node;
        }
        
        
    }
    
    public BfbNodeTreeEventHandler(final MainPanel panel) {
        setName("Debug GUI: BfbNodeTreeEventHandler");
        this.panel = panel;
    }
    
    @Override
    public void run() {
        NodeAndTreeEvent nodeAndTreeEvent = null;
        running = true;
        
        // Events still queued when running turns false are not handled.
        while (running) {
            try {
                
                synchronized (eventQueue) {
                    // Waits only when the queue is empty, then checks again because wait can
                    // return without a new entry, for example on a spurious wakeup.
                    if (eventQueue.isEmpty()) {
                        eventQueue.wait();
                    }
                    
                    if (!eventQueue.isEmpty()) {
                        nodeAndTreeEvent = eventQueue.pollFirst();
                    } else {
                        nodeAndTreeEvent = null;
                    }
                }
                
                // Dispatch runs outside the synchronized block, so producers can keep queuing
                // while a panel call runs.
                if (nodeAndTreeEvent != null) {
                    
                    // A null event makes the switch throw NullPointerException, which the generic
                    // catch prints before the loop continues.
                    switch (nodeAndTreeEvent.event) {
                    
                    case EVENT_NODE_ADDED:
                        specificNodeAdded(nodeAndTreeEvent.node);
                        break;
                        
                    case EVENT_NODE_REMOVED:
                        specificNodeRemoved(nodeAndTreeEvent.node);
                        break;
                        
                    default:
                        BUtil.println("BfbNodeTreeEventHandler: unknown event: " + nodeAndTreeEvent.event.name());
                        break;
                    }
                }
                
            } catch (final InterruptedException ire) {            
                // Sets the interrupt flag again; the loop itself stops only once stopThread has
                // cleared running.
                interrupt();
            } catch (final Exception e) {
                // A failure in a panel call is printed, and the worker keeps running for later
                // events.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Hub nodes go only to the hub panel; any other node goes to the general panel and then to the
     * panel of the first interface it matches in this order, so a node implementing both
     * SpecificPcuIoNodeIfc and SpecificCmuIoNodeIfc reaches only the PcuIo panel.
     */
    private void specificNodeAdded(final GenericNodeIfc node) {
        if (node instanceof SpecificHubNodeIfc) {
            panel.getBfbHubPanel().specificNodeAdded(node);
        } else {
            panel.getBfbGeneralPanel().specificNodeAdded(node);
            
            if (node instanceof SpecificPcuIoNodeIfc) {
                panel.getPcuIoPanel().hardwareInitialized();
            } else if (node instanceof SpecificBfbHmiNodeIfc) {
                panel.getBfbHmiPanel().hardwareInitialized();
            } else if (node instanceof SpecificCmuIoNodeIfc) {
                panel.getCmuIoPanel().hardwareInitialized();
            } else if (node instanceof SpecificCmuCcaNodeIfc) {
                panel.getCmuCcaPanel().hardwareInitialized();
            } else if (node instanceof SpecificJac1NodeIfc) {
                panel.getJacHub1Panel().hardwareInitialized();
            }  else if (node instanceof SpecificCu5IoNodeIfc) {
                panel.getCu5IoPanel().hardwareInitialized();
            }  
        }
    }
    
    /**
     * Uses the same type checks in the same order as specificNodeAdded, so a node is removed from
     * the panels it was added to.
     */
    private void specificNodeRemoved(final GenericNodeIfc node) {
        if (node instanceof SpecificHubNodeIfc) { 
            panel.getBfbHubPanel().specificNodeRemoved(node);
        } else {
            panel.getBfbGeneralPanel().specificNodeRemoved(node);
            
            if (node instanceof SpecificPcuIoNodeIfc) {
                panel.getPcuIoPanel().hardwareRemoved();
            } else if (node instanceof SpecificBfbHmiNodeIfc) {
                panel.getBfbHmiPanel().hardwareRemoved();
            } else if (node instanceof SpecificCmuIoNodeIfc) {
                panel.getCmuIoPanel().hardwareRemoved();
            } else if (node instanceof SpecificCmuCcaNodeIfc) {
                panel.getCmuCcaPanel().hardwareRemoved();
            } else if (node instanceof SpecificJac1NodeIfc) {
                panel.getJacHub1Panel().hardwareRemoved();
            }  else if (node instanceof SpecificCu5IoNodeIfc) {
                panel.getCu5IoPanel().hardwareRemoved();
            } 
        }
    }
    
    public void stopThread() {
        try {
            // set termination condition
            running = false;
            
            // Interrupting breaks the worker out of wait(); the second interrupt, sent while
            // holding the queue monitor, arrives either while the worker waits or before it enters
            // the synchronized block.
            interrupt();
            synchronized (eventQueue) {
                interrupt();
            }
            
            // wait up to 1 second for thread to terminate
            join(1000);
        }catch (final Exception e) {
            // ignore possible exceptions at shutdown
        }
    }
    
    /**
     * Runs on the reporting thread: appends in arrival order, and notify wakes the worker if it is
     * waiting on the queue.
     */
    @Override
    public void handleNodeTreeEvent(final NodeTreeEvent event, final GenericNodeIfc node){
        synchronized (eventQueue) {
            eventQueue.addLast(new NodeAndTreeEvent(event,node));
            eventQueue.notify();
        }
    }
}

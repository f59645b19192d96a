package ch.bruker.bfb.nodetree;

import ch.bruker.util.BWaitObject;

/**
 * This interface allows to send events from the hardware tree to the upper software layer.
 */
public interface BfbNodeEventHandlerIfc {
    

    /**
     * These events existing in the nodetree hardware layer.
     */
    enum BfbNodeEvent {
        /**The node is connected and ready for communication.*/
        EVENT_INITIALIZED,

        /** The status of a hub changed.*/
        EVENT_HUB_STATUS_CHANGED,

        /** The specified node will be disconnected. */
        EVENT_DISCONNECT,
        
        /** The specified node will be firmware updated. */
        EVENT_FIRMWARE_DOWNLOAD,
        
        /** The bfb firmware will be firmware updated. */
        EVENT_INTERNAL_FIRMWARE_DOWNLOAD,
        
        /** The baudrate of a hub connection changed. */
        EVENT_CHANGE_BAUDRATE,
        
        /** Problem detected on a node. */
        EVENT_NODE_ERROR,
        
        /** A critical error on the BFB level occured. */
        EVENT_BFB_ERROR
    }

    /**
     * The hardware tree notifies the upper layer software, that an event occured on one of the nodes.
     * @param event the event that happened.
     * @param nodePosition the node position that causes the event, to be able to identify the hardware node.
     * @param parameter A parameter which is context sensitive, it may be null, if the event does not need parameters.
     */
    void handleNodeEvent(BfbNodeEvent event, BfbTreePosition nodePosition, Object parameter);
    
    /**
     * Like handleNodeEvent, but in case this event must wait, treeWaitObject is used to do the waiting.
     * As soon as all blocking tasks are done (or even earlier) the treeWaitObject is notified.
     * @param event the event that happened.
     * @param nodePosition the node position that causes the event, to be able to identify the hardware node.
     * @param parameter A parameter which is context sensitive, it may be null, if the event does not need parameters.
     * @param treeWaitObject The object to notify to stop the waiting of the other task.
     */
    void handleWaitingNodeEvent(BfbNodeEvent event, BfbTreePosition nodePosition, Object parameter, final BWaitObject treeWaitObject);

    /**
     * Like handleNodeEvent, but it is for events that have no context sensitive parameter.
     * @param event the event that happened.
     * @param nodePosition the node position that causes the event, to be able to identify the hardware node.
     */
    void handleNodeEvent(BfbNodeEvent event, BfbTreePosition nodePosition);
}

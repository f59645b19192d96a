package ch.bruker.bfb.nodetree;

import ch.bruker.bfb.BfbPackageReceiver;
import ch.bruker.bfb.BfbPackageReceiverListener;
import ch.bruker.bfb.BfbPackageTransmitter;
import ch.bruker.bfb.BfbUtil;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.nodetree.node.GenericNode;
import ch.bruker.bfb.nodetree.node.SpecificHubNode;
import ch.bruker.serial.AbstractComportDevice;
import ch.bruker.serial.SerialBaudRate;
import ch.bruker.serial.SerialConnection;
import ch.bruker.util.BUtil;

import java.util.Iterator;
import java.util.Vector;

/**
 * Main class of the plug and play node tree.
 * By calling startUp() the communication reinitialization of all BFB devices will start.
 */
public final class BfbNodeTree implements BfbPackageReceiverListener, BfbGenericParentNodeIfc {

    /** The root node of the node tree. */
    private GenericNode rootNode;

    /** The physical connection used to communicate with the devices. */
    private SerialConnection connection;
    
    /** The thread that receives BFB data packets from the connected device. */
    private BfbPackageReceiver receiver;
    
    /** The thread that sends data packets to the BFB. */
    private BfbPackageTransmitter transmitter;

    /**
     * The phase that is being received. The system therefore knows the nodes identification.
     */
    private enum ReceptionPhase { 
    
        /** This is the phase in which a BFBHUB sends the identification number enumerating to which of its outputs the next
         * package is connected to. (routing info) */
        CHANNEL_OPEN,
        
        /** This is the phase in which the routing info was received. The next package contains data that are routed (forwarded via its BFB id).*/
        ROUTINGINFO_RECEIVED
    }
    
    /** The current reception phase. */
    private ReceptionPhase receptionPhase = ReceptionPhase.CHANNEL_OPEN;
    
    /** The routing info that was last received. The routing info tells, to which node the data belongs. This info will be stored, 
     * until another routing info is received. */
    private BfbMessageData currentRoutingInfo;
    
    /** The handler class that will be notified when a node event occurs. */
    private BfbNodeEventHandlerIfc nodeEventHandler;
    
    /** The device of the root port. */
    private AbstractComportDevice device;
    
    private boolean error = false;
    
    /** reference to all known SpecificHubNodes */
    private Vector<SpecificHubNode> hubs = new Vector<SpecificHubNode> ();
    
    /**The fix or disable handling of defective nodes is managed in this object.*/
    private final BfbFixNodeIfc fixNodeAttributes;

    /**
     * Create a new BFB node tree.
     */
    BfbNodeTree(final BfbFixNodeIfc fixNodeAttributes) {
        // The serial connection instance is reused even after reopening the physical connection.
        connection = new SerialConnection(BfbUtil.BFB_BAUDRATE_WAKEUP);        
        this.fixNodeAttributes = fixNodeAttributes;
    }

    /**
     * Start the communication to all BFB devices connected at the specified device.
     * @param device The AbstractComPortDevice that has a BFB connection at the other side.
     * @param nodeEventHandler The event handler that will receive all BfbNodeTreeEvents.
     */
    public synchronized void startUp(final AbstractComportDevice device, final BfbNodeEventHandlerIfc nodeEventHandler) {
        error = false;

        try {
            // Register the device at the serial connection.
            this.connection.setDevice(device);
            
            // The event handler is notified on certain node tree events.
            this.nodeEventHandler = nodeEventHandler;
            
            this.device = device;
            
            transmitter = new BfbPackageTransmitter(this.connection);
            rootNode = new GenericNode(new BfbTreePosition(device), transmitter, this, nodeEventHandler);

            receptionPhase = ReceptionPhase.CHANNEL_OPEN;
            receiver = new BfbPackageReceiver(connection, this);
            receiver.start();

            // Reset the connection from AT tty to BFB.
            connection.resetConnection(1000L);
            receiver.setName("BfbPackageReceiver_" + connection.getPortName());

            transmitter.startUp();

            rootNode.initialize(this.fixNodeAttributes); 

        } catch (final InterruptedException ire) {            
            Thread.currentThread().interrupt();
            
        } catch (final Exception e) {
            error=true;
            e.printStackTrace();
        }
    }
    
    /**
     * Stop the BFB communication. Remove the root node (which un-initializes all connected nodes). 
     * Close the serial connection.
     */
    public synchronized void shutdown() {
        if (receiver!=null) {
            receiver.stopThread();
            receiver = null;
        }
        removeRootNode();
        if (transmitter!=null) {
            transmitter.shutdown();
            transmitter=null;
        }
        connection.close();
    }

    /**
     * @return rootNode of the node tree.
     */
    public synchronized GenericNode getRootNode() {
        return this.rootNode;
    }


    /**
     * Remove all nodes under the rootNode as well as the rootNode itself.
     */
    private synchronized void removeRootNode() {
        if (rootNode != null) {
            rootNode.remove();  // disconnect all hubs below in order to make the UART available 
                                  // for detection of hub on next startup(s). 
            rootNode = null;
            transmitter.stopWatchDogTrigger();
        }
    }
    
    public GenericNode find(final BfbTreePosition position) {
        GenericNode node = null;
        if (rootNode != null) {
            node = rootNode.find(position);
        }
        return node;
    }
    
    /**
     * Adds a hub and check the BFB download link buffer size.
     * @param specificHubNode
     */
    public synchronized void updateTransmitBufferSizeOnHubAdded(final SpecificHubNode specificHubNode) {
        try{
            synchronized (hubs) {
                hubs.add(specificHubNode);
                
                //the transmitter accesses the public attributes of nodes so no hubs should be added or removed in the meantime.
                //therefore the synchronized section must contain the call to setBufferSize
                if (transmitter != null) {
                    transmitter.setBufferSize(calculateMinDownLinkBufferSize());
                }
            }
        
        } catch (final Exception e) {
            error=true;
            e.printStackTrace();
        }
    }
    
    /**
     * Removes a hub and checks the BFB downlink buffer size.
     * @param specificHubNode
     */
    public synchronized void updateTransmitBufferSizeOnHubRemoved(final SpecificHubNode specificHubNode) {
        try {
            synchronized (hubs) {
                hubs.remove(specificHubNode);
                
                //the transmitter accesses the public attributes of nodes so no hubs should be added or removed in the meantime.
                //therefore the synchronized section must contain the call to setBufferSize
                if ( transmitter != null) {
                    transmitter.setBufferSize(calculateMinDownLinkBufferSize());
                }
            }
        
        } catch (final Exception e) {
            error=true;
            e.printStackTrace();
        }
    }
    
    /**
     * Checks the downlink buffer sizes of all active BfbHubNode instances and return minimum size.
     * @return minimum downlink buffer size
     */
    private int calculateMinDownLinkBufferSize() {
        int minDownLinkBufferSize = Integer.MAX_VALUE;

        if (!hubs.isEmpty()) {
            final Iterator <SpecificHubNode> iterator = hubs.iterator();
            
            while (iterator.hasNext()) {
                minDownLinkBufferSize = Math.min(minDownLinkBufferSize, iterator.next().getMinimumDownLinkBufferSize());
            }
        } else {
            // Default buffer size when no hub is known.
            minDownLinkBufferSize = 256;
        }

        return minDownLinkBufferSize;
    } 


    
    /**
     * This method is called regularly by the program to check for errors in the communication.
     * @return True if everything is still ok.
     */
    public synchronized boolean regularCheck() {
        // If in any node (hub or endpoint) an error happens, it will propagate to this root node.
        boolean isOk = !error;
        
        // Also the connections should still be fine.
        if (receiver!=null) {
            isOk &= receiver.isOk();
        }
        if (transmitter!=null) {
            isOk &= transmitter.isOk();
        }
        
        return isOk;
    }
    
    @Override
    public void messageReceived(final BfbMessageData messageData) {
        
        try {
            
        
        if (rootNode != null) {
            if ( (messageData == null) && (receptionPhase == ReceptionPhase.CHANNEL_OPEN) ) {
                // Handle the timeout:
                // This is called, if nothing has been received within the timeout time in milliseconds.
                // The root node gets a poke message (id 18).
                rootNode.messageReceived(new BfbMessageData(18));
                
            } else if (messageData == null) {
                // If only the payload message is returned as null, it is due to a timeout.
                // Respond by passing a poke message to the routed node.
                receptionPhase = ReceptionPhase.CHANNEL_OPEN;
                final BfbPackageReceiverListener node = rootNode.find(new BfbTreePosition(rootNode.getPosition().getComPort(), currentRoutingInfo.getMessage()));
                if (node!=null) {
                    node.messageReceived(new BfbMessageData(18));
                }
                
            } else { 
                
                final int id = messageData.getId();
                if (receptionPhase == ReceptionPhase.CHANNEL_OPEN) {
                    // Received data is only a connection information before real data comes.
                    
                    if (id == 16) {
                        // Routing info: remember the info about which port the data is forwarded to.
                        currentRoutingInfo = messageData;
                        receptionPhase = ReceptionPhase.ROUTINGINFO_RECEIVED;
                        
                    } else if (id == 18) {
                        // Poke came directly after BFBHUB-channel opening. This means that the data was
                        // missed from prior free running mode of the root port UART.
                        // This case must be handled in all places when receiving data after BFBHUB-opening.
                        // This is a fail safe procedure for handling for instance sync problems (missing UART
                        // framing errors).

                        
                        final BfbPackageReceiverListener node = rootNode.find(new BfbTreePosition(rootNode.getPosition().getComPort(), messageData.getMessage()));
                        if (node!=null) {
                            node.messageReceived(new BfbMessageData(18));
                        } else {
                            BUtil.println("Warning: Received package for non-existent node!");
                        }
                        receptionPhase = ReceptionPhase.CHANNEL_OPEN;
                        
                    } else {
                        // Any other message goes to the root node.
                        rootNode.messageReceived(messageData);
                    }
                } else {
                    // The source identification was received before.
                    if ((id ==  16) || (id ==  18)) {
                        // It makes no sense that two source identifier messages follow in line.
                        BUtil.println("Error: received two routing routing infos in a row.");
                        error = true;

                    } else {
                        receptionPhase = ReceptionPhase.CHANNEL_OPEN;
                        final BfbPackageReceiverListener node = rootNode.find(new BfbTreePosition(rootNode.getPosition().getComPort(), currentRoutingInfo.getMessage()));
                        if (node!=null) {
                            node.messageReceived(messageData);
                        } else {
                            BUtil.println("Warning: Received package for non-existent node!");
                        }
                    }
                }
            }
        }
        } catch (final Exception e) {
            error=true;
            e.printStackTrace();
        }
    }

    /**
     * Reset the connection from AT tty to BFB.
     */
    public synchronized void resetPortConnection(final int portIndex) {
        try {
                transmitter.stopWatchDogTrigger();
                connection.close();
                try {
                    Thread.sleep(1500);
                } catch (final Exception e) {
                    //do nothing
                }
                connection.open(BfbUtil.BFB_BAUDRATE_WAKEUP);
           
        } catch (final InterruptedException ire) {            
            Thread.currentThread().interrupt();
            
        } catch ( final Exception e) {
            error=true;
            e.printStackTrace();
        }
    }


    /**
     * Enable a node connection of ROOT hardware.
     */
    public synchronized void enablePort(final int portIndex) {
        // The ROOT children are always active.
    }
    
    public synchronized void disconnectPort(final int portNumber) {
        nodeEventHandler.handleNodeEvent(BfbNodeEventHandlerIfc.BfbNodeEvent.EVENT_DISCONNECT, new BfbTreePosition(device));
    }

    /**
     * Set the baud rate on the RootParent serial connection.
     */
    public synchronized void setDownlinkBaudRate(final int portIndex, final SerialBaudRate baudrate) {
        try {
            connection.resetConnection(baudrate, 1000L);
            
        } catch (final InterruptedException ire) {            
            Thread.currentThread().interrupt();
            
        } catch ( final Exception e) {
            error=true;
            e.printStackTrace();
        }
    }

    @Override
    public SerialBaudRate getDownlinkMaximumBaudRate(final int portIndex) {
        return BfbUtil.BFB_BAUDRATE_MAXIMUM;
    }
    
    /**
     * Not possible on the root port.
     */
    @Override
    public boolean request24VCurrent(final int portIndex, final int currentMa) {
        BUtil.println("Requested 24V current (" + currentMa + ") from root port " + device.toString() + " not possible");
        return false;
    }

    @Override
    public void release24VCurrent(final int portIndex, final int currentMa) {
        BUtil.println("Release 24V current (" + currentMa + ") from root port " + device.toString() + " not possible");
    }
    
    /**
     * Not possible for root hardware.
     */
    @Override
    public void resetUart(final int portIndex) {
        // do nothing
    }
    
    /**
     * Not possible for root hardware.
     */
    public boolean testConnection() {
        return (false);
    }

    @Override
    public void setClockCalibrationFlag(final int portNumber, final boolean calibrationRequested) {
        // Do nothing, not supported on the root port.
    }
}

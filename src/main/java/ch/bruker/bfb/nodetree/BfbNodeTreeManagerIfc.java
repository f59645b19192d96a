package ch.bruker.bfb.nodetree;

import ch.bruker.bfb.nodetree.node.GenericNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificBfbHmiNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificCmuCcaNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificCmuIoNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificCu5IoNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificHubNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificJac1NodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificPcuIoNodeIfc;
import ch.bruker.serial.AbstractComportDevice;

import java.util.Vector;

/**
 * Interface implemented by local and remote instances of the 
 * node tree. Contains all the public methods of the local or 
 * remote object to communicate with the node tree.
 */
public interface BfbNodeTreeManagerIfc
{
	
	/**
	 * Initializes the root hub node 
	 * The node has to be connected to the PC directly.
	 */
	public abstract void initRootDevice(AbstractComportDevice rootDevice);
	
	/**
	 * This call stops all the threads in the system and shuts down the system.
	 */
	public abstract void stopAndShutdown();

	/**
	 * Shuts down the connected serial port and disposes all its resources.
	 */
	public abstract void shutdown();
	
	/**
	 * Internal method for shutdown, this call specifies which node 
	 * has initiated the shutdown.
	 */
	public abstract void shutdown(AbstractComportDevice disconnectingNode);

	/**
	 * Gets the serial port names of the root devices.
	 */
	public abstract Vector<AbstractComportDevice> getSerialPortNameList();

	/**
	 * Finds a node by its tree position
	 */
	public abstract GenericNodeIfc getRemoteGenericBfbNodeAt(BfbTreePosition position);
	
	/**
	 * Finds a hub node by a tree position
	 */
	public abstract SpecificHubNodeIfc getRemoteHubNodeAt(BfbTreePosition position);

	/**
	 * Gets the remote CU5 IO node.
	 */
	public abstract SpecificCu5IoNodeIfc getRemoteCu5IoNode();
	
	/**
	 * Gets the remote PCU IO node.
	 */
	public abstract SpecificPcuIoNodeIfc getRemotePcuIoNode();
	
	/**
	 * Gets the remote CMU IO node.
	 */
	public abstract SpecificCmuIoNodeIfc getRemoteCmuIoNode();
	
	/**
	 * Gets the remote BFB HMI node.
	 */
	public abstract SpecificBfbHmiNodeIfc getRemoteBfbHmiNode();
	
	/**
	 * Gets the remote CMU CCA node.
	 */
	public abstract SpecificCmuCcaNodeIfc getRemoteCmuCcaNode();
	
	/**
	 * Gets the remote JAC1 node.
	 */
	public abstract SpecificJac1NodeIfc getRemoteJac1Node();
	
	/**
	 * Gets a list of node positions of all the nodes enlisted in the node dictionary.
	 */
	public abstract Vector<BfbPositionNode> getBfbNodeList();

	/**
	 * Gets a list of node positions of all the hub nodes enlisted in the node dictionary.
	 */
	public abstract Vector<BfbPositionNode> getBfbHubNodeList();

	/**
	 * Registers a listener object to the BFB tree
	 */
	public abstract void registerListener(BfbNodeTreeEventHandlerIfc listener);
	
	/**
	 * Unregister a listener
	 */
	public abstract void unregisterListener(BfbNodeTreeEventHandlerIfc listener);

	public abstract void shutDownServer();

	/**
	 * Sets a mode for JAC control
	 */
	public abstract void setJacMode(int mode, boolean value);
	
	/**
	 * Gets the current mode of the JAC control
	 */
	public abstract boolean getJacMode(int mode);

	/**
	 * Gets the program version
	 */
	String getProgramVersion();

	
	/**
	 * Registers a listener for firmware download events
	 */
	public abstract void registerFirmwareDownloadListener(BfbFirmwareDowloadListenerIfc listener);
	
	/**
	 * Unregisters a listener for firmware download events
	 */
	public abstract void unregisterFirmwareDownloadListener(BfbFirmwareDowloadListenerIfc listener);
}

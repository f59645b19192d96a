/*
 * Forwards each node tree manager operation to a remote node tree through an RPC client and keeps
 * no tree state of its own. Each method passes the inherited className, then its own arguments in
 * declared order, to callSafeRemoteMethod and casts the result to the interface's return type. The
 * constructor stores the client, and every method then dereferences it.
 */
package ch.bruker.bfb.nodetree;

import ch.bruker.bfb.nodetree.node.AbstractNodeDelegate;
import ch.bruker.bfb.nodetree.node.GenericNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificBfbHmiNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificCmuCcaNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificCmuIoNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificCu5IoNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificHubNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificJac1NodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificPcuIoNodeIfc;
import ch.bruker.serial.AbstractComportDevice;
import ch.bruker.util.rpc.RPCClient;

import java.util.Vector;

/**
 * Client-side delegate that forwards all node tree manager
 * calls to the remote node tree through the RPC client.
 */
public class BfbNodeTreeManagerDelegate extends AbstractNodeDelegate implements BfbNodeTreeManagerIfc
{
	/**
	 * A fixed serialization id keeps serialized instances compatible across rebuilds of this
	 * class.
	 */
	private static final long serialVersionUID = 630025068042551788L;

	public BfbNodeTreeManagerDelegate(RPCClient rpcClient)
	{
		// The superclass receives this class's fully qualified name, and the inherited className
		// that every remote call below sends first is read from there.
		super(BfbNodeTreeManagerDelegate.class.getName());
		this.rpcClient = rpcClient;
	}
	@SuppressWarnings("unchecked")
	@Override
	public Vector<BfbPositionNode> getBfbHubNodeList()
	{
		// The unchecked cast checks only that the result is a Vector. Element types are checked
		// only when elements are read, so a wrong element type shows up later as a
		// ClassCastException.
		Vector<BfbPositionNode> result = (Vector<BfbPositionNode>)rpcClient.callSafeRemoteMethod(className);
		return result;
	}
	
	@Override
	public synchronized void stopAndShutdown()
	{	
		// Unlike the other methods this one is synchronized, so two threads cannot run
		// stopAndShutdown on the same delegate at the same time.
		rpcClient.callSafeRemoteMethod(className);
	}
	
	@Override
	public GenericNodeIfc getRemoteGenericBfbNodeAt(BfbTreePosition position)
	{
		// A result of another type fails here with ClassCastException, while null passes through
		// the cast unchanged.
		return (GenericNodeIfc)rpcClient.callSafeRemoteMethod(className, position);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Vector<BfbPositionNode> getBfbNodeList()
	{
		// The same unchecked-cast rule as in getBfbHubNodeList applies, so element types are
		// checked only on use.
		Vector<BfbPositionNode> result = (Vector<BfbPositionNode>)rpcClient.callSafeRemoteMethod(className);
		return result;
	}

	@Override
	public SpecificHubNodeIfc getRemoteHubNodeAt(BfbTreePosition position)
	{
		return (SpecificHubNodeIfc)rpcClient.callSafeRemoteMethod(className, position);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Vector<AbstractComportDevice> getSerialPortNameList()
	{
		// The unchecked cast again trusts the remote side to return AbstractComportDevice
		// elements.
		return (Vector<AbstractComportDevice>)rpcClient.callSafeRemoteMethod(className);
	}
	
	@Override
	public void initRootDevice(AbstractComportDevice device)
	{
		rpcClient.callSafeRemoteMethod(className, device);
	}
	
	
	@Override
	public void shutdown()
	{
		rpcClient.callSafeRemoteMethod(className);
	}
	
	@Override
	public void shutdown(AbstractComportDevice device)
	{
		rpcClient.callSafeRemoteMethod(className, device);
	}

	@Override
	public void registerListener(BfbNodeTreeEventHandlerIfc listener)
	{
		rpcClient.callSafeRemoteMethod(className, listener);
	}

	@Override
	public void unregisterListener(BfbNodeTreeEventHandlerIfc listener)
	{
		rpcClient.callSafeRemoteMethod(className, listener);
	}

	@Override
	public SpecificBfbHmiNodeIfc getRemoteBfbHmiNode()
	{
		return (SpecificBfbHmiNodeIfc)rpcClient.callSafeRemoteMethod(className);
	}

	@Override
	public SpecificPcuIoNodeIfc getRemotePcuIoNode()
	{
		return (SpecificPcuIoNodeIfc)rpcClient.callSafeRemoteMethod(className);
	}

	@Override
	public SpecificCu5IoNodeIfc getRemoteCu5IoNode()
	{
		return (SpecificCu5IoNodeIfc)rpcClient.callSafeRemoteMethod(className);
	}

	@Override
	public SpecificCmuIoNodeIfc getRemoteCmuIoNode()
	{
		return (SpecificCmuIoNodeIfc)rpcClient.callSafeRemoteMethod(className);
	}

	@Override
	public SpecificCmuCcaNodeIfc getRemoteCmuCcaNode()
	{
		return (SpecificCmuCcaNodeIfc)rpcClient.callSafeRemoteMethod(className);
	}

	@Override
	public SpecificJac1NodeIfc getRemoteJac1Node()
	{
		return (SpecificJac1NodeIfc)rpcClient.callSafeRemoteMethod(className);
	}
	
	@Override
	public void shutDownServer()
	{
		rpcClient.callSafeRemoteMethod(className);
	}

	@Override
	public void setJacMode(int mode, boolean value)
	{
		// Both primitives are boxed and sent in the order mode, value, which is the order the
		// remote side receives them.
		rpcClient.callSafeRemoteMethod(className, mode, value);
	}
	
	@Override
	public boolean getJacMode(int mode)
	{
		// The result is unboxed from Boolean, so a null from the remote call throws
		// NullPointerException here.
		return (Boolean)rpcClient.callSafeRemoteMethod(className, mode);
	}
	
	@Override
	public String getProgramVersion()
	{
		// A null remote result is returned as null, and any non-String result throws
		// ClassCastException.
		return (String)rpcClient.callSafeRemoteMethod(className);
	}

	@Override
	public void registerFirmwareDownloadListener(BfbFirmwareDowloadListenerIfc listener)
	{
		rpcClient.callSafeRemoteMethod(className, listener);
	}
	
	
	@Override
	public void unregisterFirmwareDownloadListener(BfbFirmwareDowloadListenerIfc listener)
	{
		rpcClient.callSafeRemoteMethod(className, listener);
	}
}

package ch.bruker.bfb.nodetree;

import ch.bruker.bfb.nodetree.node.GenericNodeIfc;
import ch.bruker.util.rpc.RPCServer;

/**
 * Forwards node tree events to the remote clients
 * through the RPC server.
 */
public class BfbNodeTreeEventHandlerDelegate implements BfbNodeTreeEventHandlerIfc
{
	
	private final RPCServer rpcServer;
	
	public BfbNodeTreeEventHandlerDelegate(RPCServer rpcServer)
	{
		this.rpcServer = rpcServer;
	}
	
	@Override
	public void handleNodeTreeEvent(BfbNodeTreeEventHandlerIfc.NodeTreeEvent event, GenericNodeIfc node)
	{
		rpcServer.sendEvent(event, node);
	}
}

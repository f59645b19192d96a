package ch.bruker.bfb.nodetree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.Vector;

import org.junit.Test;

import ch.bruker.bfb.nodetree.BfbNodeTreeEventHandlerIfc.NodeTreeEvent;
import ch.bruker.bfb.nodetree.node.GenericNodeIfc;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.main.JacMode;
import ch.bruker.util.rpc.RPCClient;
import ch.bruker.util.rpc.RPCServer;

/**
 * The remote debug GUI's channel: the node tree manager served by an RPCServer as JFramework's server mode registers
 * it, used through a BfbNodeTreeManagerDelegate on an RPCClient over loopback as the client mode does.
 */
public class BfbNodeTreeManagerDelegateTest {

	/** JFramework's RPC port */
	private static final int RPC_PORT = 8080;

	@Test
	public void callsAreAnsweredByTheServersManagerAndItsNodeEventsReachTheClientsHandler() throws Exception {
		BfbNodeTreeManager manager = new BfbNodeTreeManager(new Configuration());
		RPCServer server = new RPCServer();
		RPCClient client = new RPCClient();
		PluggedBoard board = null;
		try {
			server.startup(InetAddress.getByName("127.0.0.1"), RPC_PORT);
			server.registerService(manager);
			manager.registerListener(new BfbNodeTreeEventHandlerDelegate(server));

			connect(client);
			BfbNodeTreeManagerIfc remote = new BfbNodeTreeManagerDelegate(client);
			BfbNodeTreeEventHandler guiHandler = new BfbNodeTreeEventHandler(null); // the debug GUI's, its thread not started
			client.registerEventHandler(guiHandler);
			remote.setJacMode(JacMode.DEBUG_BFB, true); // as the debug GUI does when it starts

			board = new PluggedBoard(manager, "ttyRPC0", "1.00 200601");

			long deadline = System.currentTimeMillis() + 10000;
			while (guiHandler.eventQueue.isEmpty() && System.currentTimeMillis() < deadline) {
				Thread.sleep(50);
			}
			assertEquals(1, guiHandler.eventQueue.size());
			Object event = guiHandler.eventQueue.getFirst();
			assertEquals(NodeTreeEvent.EVENT_NODE_ADDED, event.getClass().getField("event").get(event));
			GenericNodeIfc node = (GenericNodeIfc) event.getClass().getField("node").get(event);
			assertEquals(new BfbTreePosition(board.port), node.getPosition());

			Vector<BfbPositionNode> nodes = remote.getBfbNodeList();
			assertEquals(1, nodes.size());
			assertEquals(new BfbTreePosition(board.port), nodes.get(0).position);
		} finally {
			JacMode.setMode(JacMode.DEBUG_BFB, false);
			if (board != null) {
				board.unplug();
			}
			client.disconnect();
			server.shutdown();
			manager.stopAndShutdown();
		}
	}

	/** connects once the server thread listens */
	private static void connect(RPCClient client) throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		while (true) {
			try {
				client.connect("127.0.0.1", RPC_PORT);
				return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > deadline) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}
}

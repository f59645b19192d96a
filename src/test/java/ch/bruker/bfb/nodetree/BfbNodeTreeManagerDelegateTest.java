package ch.bruker.bfb.nodetree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import ch.bruker.bfb.nodetree.BfbNodeTreeEventHandlerIfc.NodeTreeEvent;
import ch.bruker.bfb.nodetree.node.GenericNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificBfbHmiNode;
import ch.bruker.bfb.nodetree.node.SpecificBfbHmiNodeDelegate;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.main.JFramework;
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

			connect(client, RPC_PORT);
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

	/**
	 * The debug GUI's HMI panel draws a CST button through the HMI node's delegate: the call reaches the server's HMI
	 * node with its cell-type flag, and the node sends the CST button command to the board.
	 */
	@Test
	public void displayButtonThroughTheHmiDelegateSendsTheCstButtonCommand() throws Exception {
		AckingBoard board = new AckingBoard("ttyHMI0");
		SpecificBfbHmiNode hmi = new SpecificBfbHmiNode(board.node);
		RPCClient client = new RPCClient();
		int port = freePort();
		try {
			JFramework.rpcServer.startup(InetAddress.getByName("127.0.0.1"), port);
			SpecificBfbHmiNodeDelegate remote = (SpecificBfbHmiNodeDelegate) hmi.getBfbHmiDelegate(); // registers the node
			connect(client, port);
			remote.rpcClient = client; // as the debug GUI's panel sets it

			remote.displayButton(true, 1, 0, 0, 8, 1, new int[8], null);

			assertEquals(Integer.valueOf(0x5E), board.commandIds.poll(5, TimeUnit.SECONDS)); // COMMAND_DISPLAY_BUTTON_CST
		} finally {
			client.disconnect();
			JFramework.rpcServer.shutdown();
			JFramework.rpcServer.unregisterService(hmi);
			board.node.remove();
		}
	}

	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		try {
			return socket.getLocalPort();
		} finally {
			socket.close();
		}
	}

	/** connects once the server thread listens */
	private static void connect(RPCClient client, int port) throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		while (true) {
			try {
				client.connect("127.0.0.1", port);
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

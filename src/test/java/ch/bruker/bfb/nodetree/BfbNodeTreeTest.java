package ch.bruker.bfb.nodetree;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import ch.bruker.bfb.BfbCommandBehaviour;
import ch.bruker.bfb.BfbPackageTransmitterIfc;
import ch.bruker.bfb.message.BfbCommand;
import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.nodetree.node.GenericNode;
import ch.bruker.serial.FixComPortDevice;
import ch.bruker.util.BWaitObject;

/**
 * The receive side of the node tree sorts the frames from the line to the nodes.
 */
public class BfbNodeTreeTest {

	/** the node events, not looked at here */
	private static final BfbNodeEventHandlerIfc events = new BfbNodeEventHandlerIfc() {
		public void handleNodeEvent(BfbNodeEvent event, BfbTreePosition nodePosition, Object parameter) { }
		public void handleWaitingNodeEvent(BfbNodeEvent event, BfbTreePosition nodePosition, Object parameter, BWaitObject treeWaitObject) { }
		public void handleNodeEvent(BfbNodeEvent event, BfbTreePosition nodePosition) { }
	};

	@Test
	public void routedEmptyAckLeavesTheTreeReadyForTheNextRoutedFrame() throws Exception {
		BfbPackageTransmitterIfc transmitter = new BfbPackageTransmitterIfc() {
			public void send(BfbMessage message, BfbTreePosition position) { }
			public void releaseMessage(BfbMessage message, BfbTreePosition position) { }
			public void startWatchDogTrigger(long intervalMs) { }
			public void stopWatchDogTrigger() { }
			public boolean isWatchDogTriggerRunning() { return false; }
		};
		BfbNodeTree tree = new BfbNodeTree(null);
		GenericNode root = new GenericNode(new BfbTreePosition(new FixComPortDevice("ttyTEST0")), transmitter, tree, events);
		Field rootNode = BfbNodeTree.class.getDeclaredField("rootNode");
		rootNode.setAccessible(true);
		rootNode.set(tree, root); // as startUp() does, without opening a port
		try {
			BfbMessageData routeToPort0 = new BfbMessageData(16, 0x40); // layer 1, port 0

			// a node behind the hub acknowledges: routing frame + empty frame 00 00
			tree.messageReceived(routeToPort0);
			tree.messageReceived(null);
			// then it sends an answer: routing frame + payload
			tree.messageReceived(routeToPort0);
			tree.messageReceived(new BfbMessageData(2, new int[] { '1', 0 }));

			assertTrue(tree.regularCheck());
		} finally {
			root.remove();
		}
	}

	/**
	 * A command whose ACK is lost times out on its own: the next command waiting for an ACK gets the board's ACK, it
	 * is not taken for the lost one.
	 */
	@Test
	public void commandAfterALostAckIsCompletedByItsOwnAck() throws Exception {
		final BfbNodeTree tree = new BfbNodeTree(null);
		final ExecutorService line = Executors.newSingleThreadExecutor();
		final AtomicInteger commandsSent = new AtomicInteger();
		BfbPackageTransmitterIfc board = new BfbPackageTransmitterIfc() {
			public void send(BfbMessage message, BfbTreePosition position) {
				if (commandsSent.getAndIncrement() > 0) { // the first command's ACK is lost
					line.execute(new Runnable() {
						public void run() {
							tree.messageReceived(null); // the root's ACK: an empty frame
						}
					});
				}
			}
			public void releaseMessage(BfbMessage message, BfbTreePosition position) { }
			public void startWatchDogTrigger(long intervalMs) { }
			public void stopWatchDogTrigger() { }
			public boolean isWatchDogTriggerRunning() { return false; }
		};
		GenericNode root = new GenericNode(new BfbTreePosition(new FixComPortDevice("ttyTEST0")), board, tree, events);
		Field rootNode = BfbNodeTree.class.getDeclaredField("rootNode");
		rootNode.setAccessible(true);
		rootNode.set(tree, root);
		try {
			BfbCommandBehaviour waitForAck = new BfbCommandBehaviour(BfbCommandBehaviour.Behaviour.WAIT_FOR_ACK, true);
			BfbMessage command = BfbCommand.GET_FIRMWARE_VERSION.getBfbMessage();

			assertNull(root.send(command, waitForAck, true));
			assertNotNull("the second command timed out", root.send(command, waitForAck, true));
		} finally {
			root.remove();
			line.shutdownNow();
		}
	}
}

package ch.bruker.bfb.nodetree;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import ch.bruker.bfb.BfbPackageTransmitterIfc;
import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.nodetree.node.GenericNode;
import ch.bruker.serial.FixComPortDevice;
import ch.bruker.util.BWaitObject;

/**
 * The receive side of the node tree sorts the frames from the line to the nodes.
 */
public class BfbNodeTreeTest {

	@Test
	public void routedEmptyAckLeavesTheTreeReadyForTheNextRoutedFrame() throws Exception {
		BfbNodeEventHandlerIfc events = new BfbNodeEventHandlerIfc() {
			public void handleNodeEvent(BfbNodeEvent event, BfbTreePosition nodePosition, Object parameter) { }
			public void handleWaitingNodeEvent(BfbNodeEvent event, BfbTreePosition nodePosition, Object parameter, BWaitObject treeWaitObject) { }
			public void handleNodeEvent(BfbNodeEvent event, BfbTreePosition nodePosition) { }
		};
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
}

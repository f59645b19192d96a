package ch.bruker.bfb.nodetree;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import ch.bruker.bfb.BfbPackageTransmitterIfc;
import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.nodetree.node.GenericNode;
import ch.bruker.serial.FixComPortDevice;
import ch.bruker.util.BWaitObject;

/**
 * Test fixture, no serial line needed: an initialized node of a board alone on a port that acknowledges each command
 * it is sent, and the ids of those commands.
 */
public final class AckingBoard implements BfbPackageTransmitterIfc {

	/** the ids of the commands sent to the board */
	public final BlockingQueue<Integer> commandIds = new LinkedBlockingQueue<Integer>();
	/** the board's node, idle as after its initialization */
	public final GenericNode node;

	public AckingBoard(String portName) throws Exception {
		BfbNodeEventHandlerIfc events = new BfbNodeEventHandlerIfc() {
			public void handleNodeEvent(BfbNodeEvent event, BfbTreePosition nodePosition, Object parameter) { }
			public void handleWaitingNodeEvent(BfbNodeEvent event, BfbTreePosition nodePosition, Object parameter, BWaitObject treeWaitObject) { }
			public void handleNodeEvent(BfbNodeEvent event, BfbTreePosition nodePosition) { }
		};
		node = new GenericNode(new BfbTreePosition(new FixComPortDevice(portName)), this, new BfbNodeTree(null), events);
		Field state = GenericNode.class.getDeclaredField("state");
		state.setAccessible(true);
		state.set(node, GenericNode.NodeState.IDLE);
	}

	public void send(BfbMessage message, BfbTreePosition position) {
		commandIds.add(message.getMessageData().getId());
		new Thread() {
			@Override
			public void run() {
				node.messageReceived(new BfbMessageData(18)); // the board's ACK
			}
		}.start();
	}

	public void releaseMessage(BfbMessage message, BfbTreePosition position) { }

	public void startWatchDogTrigger(long intervalMs) { }

	public void stopWatchDogTrigger() { }

	public boolean isWatchDogTriggerRunning() {
		return false;
	}
}

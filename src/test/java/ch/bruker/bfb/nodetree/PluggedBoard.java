package ch.bruker.bfb.nodetree;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ch.bruker.bfb.BfbPackageTransmitterIfc;
import ch.bruker.bfb.message.BfbCommand;
import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.bfb.nodetree.node.GenericNode;
import ch.bruker.serial.AbstractComportDevice;
import ch.bruker.serial.FixComPortDevice;
import ch.bruker.util.BConversion;

/**
 * Test fixture, no serial line needed: a board of unknown type alone on a root port of a BfbNodeTreeManager. The
 * port's tree is set up as the manager's startUp() does, the root node initializes as BfbNodeTree.startUp() starts it,
 * and the board's answers come in through the tree's receive side. Without a BIS the node initializes only in the
 * debug mode the debug GUI sets (JacMode 1).
 */
public final class PluggedBoard implements BfbPackageTransmitterIfc {

	public final FixComPortDevice port;
	private final String firmwareVersion;
	private final BfbNodeTreeManager manager;
	private final BfbFixNodeTreeAttributes fixNodeAttributes = new BfbFixNodeTreeAttributes();
	private final BfbNodeTree tree = new BfbNodeTree(fixNodeAttributes);
	private final BfbNodeTreeManager.ManagerNodeEventHandler nodeEventHandler;
	private final GenericNode root;
	/** the line back to the program */
	private final ExecutorService line = Executors.newSingleThreadExecutor();

	/**
	 * Plugs the board in; it joins the manager's tree in the background.
	 */
	public PluggedBoard(BfbNodeTreeManager manager, String portName, String firmwareVersion) throws Exception {
		this.manager = manager;
		this.port = new FixComPortDevice(portName);
		this.firmwareVersion = firmwareVersion;
		nodeEventHandler = manager.new ManagerNodeEventHandler(tree, manager);
		nodeEventHandler.start();
		root = new GenericNode(new BfbTreePosition(port), this, tree, nodeEventHandler);
		field(BfbNodeTree.class, "rootNode").set(tree, root);
		synchronized (manager) {
			trees().put(port, tree);
		}
		new Thread("PluggedBoard " + portName) {
			@Override
			public void run() {
				root.initialize(fixNodeAttributes);
			}
		}.start();
	}

	/**
	 * Unplugs the board and takes its tree out of the manager.
	 */
	public void unplug() throws Exception {
		synchronized (manager) {
			trees().remove(port);
		}
		nodeEventHandler.stopThread();
		root.remove();
		line.shutdownNow();
	}

	/** answers as a board does: the generic commands (id 131) and the watchdog time (id 32) */
	@Override
	public void send(BfbMessage message, BfbTreePosition position) {
		BfbMessageData data = message.getMessageData();
		BfbMessageData answer = null;
		if (data == null) {
			return;
		} else if (data.getId() == 32) {
			answer = new BfbMessageData(32, data.getMessage()[0]);
		} else if (data.getId() == 131) {
			int command = data.getMessage()[0];
			if (command == BfbCommand.GET_FIRMWARE_VERSION.getValue()) {
				answer = new BfbMessageData(2, BConversion.unsignedByteArrayToIntArray(firmwareVersion.getBytes()));
			} else if (command == BfbCommand.GET_MAXIMUM_BAUDRATE.getValue()) {
				answer = new BfbMessageData(3, 12);
			} else if (command == BfbCommand.GET_REQUIRED_24V_CURRENT.getValue()) {
				answer = new BfbMessageData(4, 0);
			} else if (command == BfbCommand.GET_DEVICE_TYPE.getValue()) {
				answer = new BfbMessageData(1, 0);
			}
		}
		if (answer != null) {
			final BfbMessageData received = answer;
			line.execute(new Runnable() {
				public void run() {
					tree.messageReceived(received);
				}
			});
		}
	}

	public void releaseMessage(BfbMessage message, BfbTreePosition position) { }

	public void startWatchDogTrigger(long intervalMs) { }

	public void stopWatchDogTrigger() { }

	public boolean isWatchDogTriggerRunning() {
		return false;
	}

	@SuppressWarnings("unchecked")
	private Map<AbstractComportDevice, BfbNodeTree> trees() throws Exception {
		return (Map<AbstractComportDevice, BfbNodeTree>) field(BfbNodeTreeManager.class, "nodeTrees").get(manager);
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}

package ch.bruker.debug.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import ch.bruker.bfb.nodetree.BfbNodeTreeEventHandlerDelegate;
import ch.bruker.bfb.nodetree.BfbNodeTreeManager;
import ch.bruker.bfb.nodetree.BfbNodeTreeManagerDelegate;
import ch.bruker.bfb.nodetree.PluggedBoard;
import ch.bruker.bfb.nodetree.node.SpecificHubNodeIfc;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.main.JFramework;
import ch.bruker.jac.main.JFramework.ApplicationMode;
import ch.bruker.jac.main.JacMode;

/**
 * The debug GUI "Bruker Remote Tool" (needs a display: run under xvfb-run): the main frame opens on a node tree
 * manager, in the process (local mode) or through the RPC channel (client mode against a server), and the General Bfb
 * panel shows the firmware version of a board that joins the tree.
 */
public class GUIMainTest {

	/** JFramework's RPC port */
	private static final int RPC_PORT = 8080;
	private static final String FIRMWARE = "1.00 200601";

	private BfbNodeTreeManager manager;
	private PluggedBoard board;

	@After
	public void closeGuiAndServer() throws Exception {
		GUIMain.shutdown();
		GUIMain.setBfbNodeTreeManager(null);
		JacMode.setMode(JacMode.DEBUG_BFB, false);
		if (board != null) {
			board.unplug();
		}
		JFramework.rpcClient.disconnect();
		JFramework.rpcServer.shutdown();
		if (manager != null) {
			JFramework.rpcServer.unregisterService(manager);
			manager.stopAndShutdown();
		}
		setApplicationMode(ApplicationMode.CLIENT_APPLICATION);
	}

	@Test
	public void localGuiShowsTheFirmwareVersionOfABoard() throws Exception {
		// as JFramework starts the local mode
		setApplicationMode(ApplicationMode.LOCAL);
		GUIMain.startup();
		manager = new BfbNodeTreeManager(new Configuration());
		GUIMain.setBfbNodeTreeManager(manager);
		GUIMain.mainFrame.initialize();
		manager.registerListener(GUIMain.mainFrame.getMainPanel().getDebugGuiNodeTreeEventHandler());

		board = new PluggedBoard(manager, "ttyGUI0", FIRMWARE);

		assertTrue(showsSoon(FIRMWARE));
	}

	@Test
	public void remoteGuiShowsTheFirmwareVersionOfABoardOnTheServer() throws Exception {
		// the server, as JFramework starts the server mode (on loopback)
		setApplicationMode(ApplicationMode.SERVER);
		manager = new BfbNodeTreeManager(new Configuration());
		JFramework.rpcServer.startup(InetAddress.getByName("127.0.0.1"), RPC_PORT);
		JFramework.rpcServer.registerService(manager);
		manager.registerListener(new BfbNodeTreeEventHandlerDelegate(JFramework.rpcServer));

		// the client, as JFramework starts the client mode
		GUIMain.startup();
		connect();
		BfbNodeTreeManagerDelegate remote = new BfbNodeTreeManagerDelegate(JFramework.rpcClient);
		JFramework.rpcClient.registerEventHandler(GUIMain.mainFrame.getMainPanel().getDebugGuiNodeTreeEventHandler());
		GUIMain.setBfbNodeTreeManager(remote);
		GUIMain.mainFrame.initialize();

		board = new PluggedBoard(manager, "ttyGUI1", FIRMWARE);

		assertTrue(showsSoon(FIRMWARE));
	}

	/**
	 * The Hub panel's automatic status update, on a hub that does not answer, changes the panel's components on the
	 * event thread only, as Swing requires (a repaint manager records the components repainted from another thread).
	 */
	@Test
	public void hubPanelAutoStatusUpdateChangesItsComponentsOnTheEventThreadOnly() throws Exception {
		final BfbHubPanel[] panel = new BfbHubPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new BfbHubPanel()); // as the main frame builds it
		final Set<String> offEventThread = new ConcurrentSkipListSet<String>();
		RepaintManager.setCurrentManager(new RepaintManager() {
			@Override
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				if (!SwingUtilities.isEventDispatchThread()) {
					offEventThread.add(c.getClass().getSimpleName());
				}
				super.addDirtyRegion(c, x, y, w, h);
			}
		});
		try {
			Field hardware = BfbHubPanel.class.getDeclaredField("hardware");
			hardware.setAccessible(true);
			hardware.set(panel[0], Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SpecificHubNodeIfc.class },
					(proxy, method, args) -> null));
			Field autoUpdate = BfbHubPanel.class.getDeclaredField("hubStatusAutoUpdate");
			autoUpdate.setAccessible(true);
			final JButton button = (JButton) autoUpdate.get(panel[0]);
			SwingUtilities.invokeAndWait(() -> button.doClick());
			Thread.sleep(1500);
			assertEquals("[]", offEventThread.toString());
		} finally {
			SwingUtilities.invokeAndWait(() -> panel[0].shutdown());
			RepaintManager.setCurrentManager(null);
		}
	}

	/** true once a label of the main frame shows the text */
	private static boolean showsSoon(String text) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!shows(GUIMain.mainFrame, text)) {
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			Thread.sleep(50);
		}
		return true;
	}

	private static boolean shows(Container container, String text) {
		for (Component component : container.getComponents()) {
			if (component instanceof JLabel && text.equals(((JLabel) component).getText())) {
				return true;
			}
			if (component instanceof Container && shows((Container) component, text)) {
				return true;
			}
		}
		return false;
	}

	/** connects once the server thread listens */
	private static void connect() throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		while (true) {
			try {
				JFramework.rpcClient.connect("127.0.0.1", RPC_PORT);
				return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > deadline) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	/** the mode JFramework.startup() sets */
	private static void setApplicationMode(ApplicationMode mode) throws Exception {
		Field field = JFramework.class.getDeclaredField("applicationMode");
		field.setAccessible(true);
		field.set(null, mode);
	}
}

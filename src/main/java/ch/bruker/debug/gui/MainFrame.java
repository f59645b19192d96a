/*
 * Builds the tool's main window: a menu bar with one Debug menu and the MainPanel as content,
 * sized to fit the screen. Each Debug check box mirrors one numbered jac mode of
 * GUIMain.bfbNodeTreeManager. Its state is read from the manager when the menu is built and
 * written back on each click. The Debug menu also has an exit item. initialize and shutdown
 * forward to MainPanel, and initialize also turns on mode 1 and sets the title from the manager.
 * Closing the window or choosing the exit item ends in JFramework.shutdown.
 */
package ch.bruker.debug.gui;

import ch.bruker.bfb.nodetree.BfbNodeTreeManagerIfc;
import ch.bruker.jac.main.JFramework;
import ch.bruker.util.rpc.RPCClient;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class MainFrame extends JFrame {

  private static final long serialVersionUID = -975221772565885679L;

  private MainPanel mainPanel;

  private ToolMenuBar menuBar;

  /**
   * An inner class, so each instance belongs to a MainFrame. The constructor reaches into its
   * debugMenu field to tick the Debug item.
   */
  public class ToolMenuBar extends JMenuBar {

    private static final long serialVersionUID = -6166021775505973564L;

    public ToolMenuBar() {
      // Field initializers run before this constructor body, so debugMenu is already built when it
      // is added here.
      add(debugMenu);
    }

    private DebugMenu debugMenu = new DebugMenu();

    /**
     * Check boxes map to jac modes 1 to 8 in menu order, from Debug as 1 to Log rpc traffic as 8.
     * Changing one mapping means changing both its getJacMode and its setJacMode index.
     */
    class DebugMenu extends JMenu {
      private static final long serialVersionUID = -2912501751046487404L;
      JCheckBoxMenuItem menuItemDebug = new JCheckBoxMenuItem();
      JCheckBoxMenuItem menuItemDebugRootNode = new JCheckBoxMenuItem();
      JCheckBoxMenuItem menuItemDebugNeverRemoveNode = new JCheckBoxMenuItem();
      JCheckBoxMenuItem menuItemDebugForceAutoFirmwareDownload = new JCheckBoxMenuItem();
      JCheckBoxMenuItem menuItemDebugNoAutoFirmwareDownload = new JCheckBoxMenuItem();
      JCheckBoxMenuItem menuItemDebugbaudrates = new JCheckBoxMenuItem();
      JCheckBoxMenuItem menuItemLogBfbTraffic = new JCheckBoxMenuItem();
      JCheckBoxMenuItem menuItemLogRpcTraffic = new JCheckBoxMenuItem();
      JMenuItem menuItemDebugExit = new JMenuItem();

      DebugMenu() {
        super("Debug");
        menuItemDebug.setText("Debug");
        // Read once for the initial tick states. If the manager is still null, every box starts
        // unticked.
        final BfbNodeTreeManagerIfc manager = GUIMain.bfbNodeTreeManager;
        if (manager != null) {
          menuItemDebug.setState(manager.getJacMode(1));
        }
        add(menuItemDebug);
        menuItemDebug.addActionListener(new ActionListener() {
          public void actionPerformed(final ActionEvent event) {
            // The listeners read the manager again at click time, so a manager set after the menu
            // was built is still used. Clicks are dropped while it is null.
            final BfbNodeTreeManagerIfc manager = GUIMain.bfbNodeTreeManager;
            if (manager != null) {
              manager.setJacMode(1, menuItemDebug.getState());
            }
          }
        });
        menuItemDebugRootNode.setText("Root node is not intended as root");
        if (manager != null) {
          menuItemDebugRootNode.setState(manager.getJacMode(2));
        }
        add(menuItemDebugRootNode);
        menuItemDebugRootNode.addActionListener(new ActionListener() {
          public void actionPerformed(final ActionEvent event) {
            final BfbNodeTreeManagerIfc manager = GUIMain.bfbNodeTreeManager;
            if (manager != null) {
              manager.setJacMode(2, menuItemDebugRootNode.getState());
            }
          }
        });
        menuItemDebugNeverRemoveNode.setText("Do not remove erroneous nodes");
        if (manager != null) {
          menuItemDebugNeverRemoveNode.setState(manager.getJacMode(3));
        }
        add(menuItemDebugNeverRemoveNode);
        menuItemDebugNeverRemoveNode.addActionListener(new ActionListener() {
          public void actionPerformed(final ActionEvent event) {
            final BfbNodeTreeManagerIfc manager = GUIMain.bfbNodeTreeManager;
            if (manager != null) {
              manager.setJacMode(3, menuItemDebugNeverRemoveNode.getState());
            }
          }
        });
        menuItemDebugForceAutoFirmwareDownload
            .setText("Force firmware download at startup");
        if (manager != null) {
          menuItemDebugForceAutoFirmwareDownload.setState(manager.getJacMode(4));
        }
        add(menuItemDebugForceAutoFirmwareDownload);
        menuItemDebugForceAutoFirmwareDownload
            .addActionListener(new ActionListener() {
              public void actionPerformed(final ActionEvent event) {
                final BfbNodeTreeManagerIfc manager = GUIMain.bfbNodeTreeManager;
                if (manager != null) {
                  manager.setJacMode(4, menuItemDebugForceAutoFirmwareDownload
                      .getState());
                }
              }
            });
        menuItemDebugNoAutoFirmwareDownload
            .setText("No firmware download at startup");
        if (manager != null) {
          menuItemDebugNoAutoFirmwareDownload.setState(manager.getJacMode(5));
        }
        add(menuItemDebugNoAutoFirmwareDownload);
        menuItemDebugNoAutoFirmwareDownload
            .addActionListener(new ActionListener() {
              public void actionPerformed(final ActionEvent event) {
                final BfbNodeTreeManagerIfc manager = GUIMain.bfbNodeTreeManager;
                if (manager != null) {
                  manager.setJacMode(5, menuItemDebugNoAutoFirmwareDownload
                      .getState());
                }
              }
            });
        menuItemDebugbaudrates.setText("Allow higher baudrates");
        menuItemDebugbaudrates
            .setToolTipText("Warning: During tree buildup, too high baudrates may cause problems!");
        if (manager != null) {
          menuItemDebugbaudrates.setState(manager.getJacMode(6));
        }
        add(menuItemDebugbaudrates);
        menuItemDebugbaudrates.addActionListener(new ActionListener() {
          public void actionPerformed(final ActionEvent event) {
            final BfbNodeTreeManagerIfc manager = GUIMain.bfbNodeTreeManager;
            if (manager != null) {
              manager.setJacMode(6, menuItemDebugbaudrates.getState());
            }
          }
        });

        menuItemLogBfbTraffic.setText("Log bfb traffic");
        if (manager != null) {
          menuItemLogBfbTraffic.setState(manager.getJacMode(7));
        }
        add(menuItemLogBfbTraffic);
        menuItemLogBfbTraffic.addActionListener(new ActionListener() {
          public void actionPerformed(final ActionEvent event) {
            final BfbNodeTreeManagerIfc manager = GUIMain.bfbNodeTreeManager;
            if (manager != null) {
              manager.setJacMode(7, menuItemLogBfbTraffic.getState());
            }
          }
        });

        menuItemLogRpcTraffic.setText("Log rpc traffic");
        if (manager != null) {
          menuItemLogRpcTraffic.setState(manager.getJacMode(8));
        }
        add(menuItemLogRpcTraffic);
        menuItemLogRpcTraffic.addActionListener(new ActionListener() {
          public void actionPerformed(final ActionEvent event) {
            final BfbNodeTreeManagerIfc manager = GUIMain.bfbNodeTreeManager;
            if (manager != null) {
              manager.setJacMode(8, menuItemLogRpcTraffic.getState());
            }
          }
        });

        menuItemDebugExit.setText("Shut down application");
        add(menuItemDebugExit);
        // The exit item shortens the RPC timeout first, so that a stalled server call cannot hold
        // up exit. The server is asked to shut down only in non-local mode.
        menuItemDebugExit.addActionListener(new ActionListener() {
          public void actionPerformed(final ActionEvent event) {
            try {
              RPCClient.setTimeout(1L);
              if (JFramework.getApplicationMode() != JFramework.ApplicationMode.LOCAL) {
                final BfbNodeTreeManagerIfc manager = GUIMain.bfbNodeTreeManager;
                if (manager != null) {
                  manager.shutDownServer();
                }
              }
            } catch (final Exception e1) {
            }
            // Placed after the catch so that the application shuts down even if stopping the
            // server fails.
            JFramework.shutdown();
          }
        });
      }
    }
  }

  public MainFrame() {

    super("Bruker Remote Tool " + JFramework.PROGRAM_VERSION);
    // Shutdown runs on a new thread, so windowClosing returns to the Swing event thread at once.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(final WindowEvent e) {
        new Thread() {
          public void run() {
            JFramework.shutdown();
          }
        }.start();
      }
    });

    menuBar = new ToolMenuBar();
    setJMenuBar(menuBar);

    mainPanel = new MainPanel();
    add(mainPanel);
    pack();

    final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // The first pack gives natural sizes, and the panel is then capped to the screen minus a
    // margin. For example, a 1920x1080 screen gives 1900x1020. The second pack applies the cap.
    mainPanel
        .updateMaximumComponentSize((int) screenSize.getWidth() - 20,
            (int) screenSize.getHeight() - 60);
    pack();

    // setState ticks the box without firing its action listener. The matching mode is switched on
    // in initialize.
    menuBar.debugMenu.menuItemDebug.setState(true);
  }

  public MainPanel getMainPanel() {
    return mainPanel;
  }

  /**
   * Turns on jac mode 1 to match the ticked Debug box and replaces the constructor's title with
   * the manager's version. The panel is initialized even without a manager.
   */
  public void initialize() {
    final BfbNodeTreeManagerIfc manager = GUIMain.bfbNodeTreeManager;
    if (manager != null) {
      manager.setJacMode(1, true);
      setTitle("Bruker Remote Tool " + manager.getProgramVersion());
    }
    mainPanel.initialize();
  }

  public void shutdown() {
    mainPanel.shutdown();
  }

}

/*
 * Builds the debug window: eight device panels, each in its own scroll pane, shown as tabs of one
 * tabbed pane that fills this panel. The panels are exposed through getters. A node-tree event
 * handler is created with this panel and exposed through its interface. initialize starts that
 * handler and then each panel. shutdown stops the handler first and then each panel. A resize
 * listener keeps the tabbed pane the same size as this panel, and a tab listener refreshes two of
 * the panels when their tab is selected.
 */
package ch.bruker.debug.gui;

import ch.bruker.bfb.nodetree.BfbNodeTreeEventHandler;
import ch.bruker.bfb.nodetree.BfbNodeTreeEventHandlerIfc;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MainPanel extends JPanel {

    private static final long serialVersionUID = -4680686519848691613L;

    protected JTabbedPane tabbedPane = new JTabbedPane();

    private BfbHubPanel bfbHubPanel = new BfbHubPanel();
    private PcuIOPanel pcuIoPanel = new PcuIOPanel();
    private CmuIoPanel cmuIoPanel = new CmuIoPanel();
    private Cu5IoPanel cu5IoPanel = new Cu5IoPanel();
    private BfbHmiPanel bfbHmiPanel = new BfbHmiPanel();
    private CmuCcaPanel cmuCcaPanel = new CmuCcaPanel();
    private Jac1NodePanel jac1Panel = new Jac1NodePanel();
    private BfbGeneralPanel bfbGeneralPanel = new BfbGeneralPanel();

    /**
     * Created with this panel while the panel is still being constructed, and not started until
     * initialize runs.
     */
    private BfbNodeTreeEventHandler debugGuiNodeTreeEventHandler = new BfbNodeTreeEventHandler(this);

    public MainPanel() {
	super();
	setLayout(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();

	// add returns the scroll pane it was given, and addTab then moves it into the tabbed pane,
	// because a Swing component has only one parent; each scroll pane therefore ends up only
	// inside its tab.
	tabbedPane.addTab("General Bfb", add(new JScrollPane(bfbGeneralPanel)));
	tabbedPane.addTab("Bfb Hub", add(new JScrollPane(bfbHubPanel)));
	tabbedPane.addTab("Hub 1", add(new JScrollPane(jac1Panel)));
	tabbedPane.addTab("Pcu Io Board", add(new JScrollPane(pcuIoPanel)));
	tabbedPane.addTab("BFB HMI", add(new JScrollPane(bfbHmiPanel)));
	tabbedPane.addTab("Cmu Io Board", add(new JScrollPane(cmuIoPanel)));
	tabbedPane.addTab("Cu5 Io Board", add(new JScrollPane(cu5IoPanel)));
	tabbedPane.addTab("Cmu Cca", add(new JScrollPane(cmuCcaPanel)));
	// Default constraints place the tabbed pane in a single grid cell; its size comes from the
	// resize listener rather than from GridBag fill.
	add(tabbedPane, c);
	addComponentListener(new ComponentAdapter() {
	    public synchronized void componentResized(ComponentEvent evt) {
		updateComponentSize();
	    };
	});
	tabbedPane.addChangeListener(new TabChangeListener());
    }

    /**
     * Sets both the preferred and the actual size, so that the validate pass, which reads
     * preferred sizes, keeps the tabbed pane at this panel's full size.
     */
    private void updateComponentSize() {
	tabbedPane.setPreferredSize(getSize());
	tabbedPane.setSize(getSize());
	validate();
    }

    /**
     * Clamps each requested dimension to the panel's current size, so a request for 800 x 900 on a
     * 600 x 700 panel gives 600 x 700.
     */
    protected void updateMaximumComponentSize(int width, int height) {
	int w = Math.min(width, getWidth());
	int h = Math.min(height, getHeight());
	Dimension d = new Dimension(w, h);
	tabbedPane.setPreferredSize(d);
	tabbedPane.setSize(d);
	validate();
    }

    public PcuIOPanel getPcuIoPanel() {
	return pcuIoPanel;
    }

    public CmuIoPanel getCmuIoPanel() {
	return cmuIoPanel;
    }

    public Cu5IoPanel getCu5IoPanel() {
	return cu5IoPanel;
    }

    public CmuCcaPanel getCmuCcaPanel() {
	return cmuCcaPanel;
    }

    public Jac1NodePanel getJacHub1Panel() {
	return jac1Panel;
    }

    public BfbHubPanel getBfbHubPanel() {
	return bfbHubPanel;
    }

    public BfbHmiPanel getBfbHmiPanel() {
	return bfbHmiPanel;
    }

    public BfbGeneralPanel getBfbGeneralPanel() {
	return bfbGeneralPanel;
    }

    public BfbNodeTreeEventHandlerIfc getDebugGuiNodeTreeEventHandler() {
	return debugGuiNodeTreeEventHandler;
    }

    /**
     * Stops the handler before the panels; synchronized with initialize so the two cannot
     * interleave on the same instance.
     */
    public synchronized void shutdown() {
	debugGuiNodeTreeEventHandler.stopThread();
	bfbGeneralPanel.shutdown();
	pcuIoPanel.shutdown();
	cmuIoPanel.shutdown();
	cu5IoPanel.shutdown();
	bfbHubPanel.shutdown();
	bfbHmiPanel.shutdown();
	cmuCcaPanel.shutdown();
	jac1Panel.shutdown();
    }

    public synchronized void initialize() {
	debugGuiNodeTreeEventHandler.start();
	bfbGeneralPanel.initialize();
	bfbHubPanel.initialize();
	pcuIoPanel.initialize();
	cmuIoPanel.initialize();
	cu5IoPanel.initialize();
	bfbHmiPanel.initialize();
	cmuCcaPanel.initialize();
	jac1Panel.initialize();
    }

    /**
     * Finds the selected panel by unwrapping the scroll pane's viewport view, because each tab
     * holds a JScrollPane and not the panel itself.
     */
    public class TabChangeListener implements ChangeListener {
	@Override
	public void stateChanged(ChangeEvent evt) {
	    JTabbedPane pane = (JTabbedPane) evt.getSource();
	    Component selectedComponent = pane.getSelectedComponent();
	    Component selectedView = null;
	    if (selectedComponent instanceof JScrollPane) {
		selectedView = ((JScrollPane) selectedComponent).getViewport().getView();
	    }
	    // Only the general and hub panels are refreshed on selection; choosing any other tab does
	    // nothing here.
	    if (selectedView instanceof BfbGeneralPanel) {
		bfbGeneralPanel.updateComponents();
	    } else if (selectedView instanceof BfbHubPanel) {
		bfbHubPanel.updateComponents();
	    }
	}
    }
}

package ch.bruker.jac.hmidriver;

import ch.bruker.bfb.nodetree.BfbNodeTreeEventHandlerIfc;
import ch.bruker.bfb.nodetree.BfbPlugPosition;
import ch.bruker.bfb.nodetree.BfbTreePosition;
import ch.bruker.bfb.nodetree.node.GenericNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificBfbHmiNode;
import ch.bruker.bfb.nodetree.node.hmi.ButtonClickedEventHandler;
import ch.bruker.bfb.nodetree.node.hmi.ButtonClickedEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.hmi.ButtonPressedEventHandler;
import ch.bruker.bfb.nodetree.node.hmi.ButtonPressedEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.hmi.ButtonReleasedEventHandler;
import ch.bruker.bfb.nodetree.node.hmi.ButtonReleasedEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.hmi.CellTouchedEventHandler;
import ch.bruker.bfb.nodetree.node.hmi.CellTouchedEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.hmi.HeartbeatPacketHandler;
import ch.bruker.bfb.nodetree.node.hmi.HeartbeatPacketHandlerIfc;
import ch.bruker.util.BUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Timer;

/**
 * This class implements the functionality of the HMI device. It allows to
 * display the complex, nested GUI element structure on the attached display.
 * Moreover, it processes and informs about HMI events.
 * 
 */
public class HmiController implements BfbNodeTreeEventHandlerIfc, ButtonClickedEventHandlerIfc,
        CellTouchedEventHandlerIfc, HeartbeatPacketHandlerIfc, ButtonPressedEventHandlerIfc,
        ButtonReleasedEventHandlerIfc {

    // Hardware display settings
    /**
     * Display width.
     */
    public static final int DISPLAY_WIDTH = 240;

    /**
     * Display height.
     */
    public static final int DISPLAY_HEIGHT = 128;

    /**
     * Addressing the LEDs above the display.
     */
    public static final int LEDS_ABOVE = 0;

    /**
     * Addressing the LEDs below the display.
     */
    public static final int LEDS_BELOW = 1;

    /**
     * If no HB from the connected HMI came in withing this timeout, then the
     * HMI is reset.
     */
    public static final int HEARTBEAT_TIMEOUT_MS = 3000;

    // Event handlers for the HMI...
    private final ButtonClickedEventHandler buttonClickedEventHandler = new ButtonClickedEventHandler(this);
    private final CellTouchedEventHandler cellTouchedEventHandler = new CellTouchedEventHandler(this);

    private final ButtonReleasedEventHandler buttonReleasedEventHandler = new ButtonReleasedEventHandler(this);
    private final ButtonPressedEventHandler buttonPressedEventHandler = new ButtonPressedEventHandler(this);

    private final HeartbeatPacketHandler heartbeatPacketHandler = new HeartbeatPacketHandler(this);

    // ...and to track if the graphics are being updated
    private SpecificBfbHmiNode hardware;
    /**
     * Created by setDimTimeout but only started in show(); any button or touch event restarts it.
     */
    private Timer dimTimer;
    private Timer heartBeatWatchdogTimer;
    /**
     * Reset on node removal so the hardware watchdog is started again after the next connection.
     */
    private boolean hardwareWatchodgStarted = false;

    // GUI stuff
    private HmiGraphics graphics;
    /**
     * Set by show() even without hardware, so a newly added node draws the layout straight away.
     */
    private boolean mustDisplay = false;
    private boolean isDisplaying = false;

    private HmiPanel rootPanel;
    private HmiDialog activeDialog = null;

    // Setting for screen rotation
    private boolean rotate = false;

    // The leds
    private HmiLed[] hmiLeds = new HmiLed[] { new HmiLed(0), new HmiLed(1), new HmiLed(2), new HmiLed(3) };

    // Plug positions, if available
    private final Vector<BfbPlugPosition> plugPositions;

    // Current position of BFB node
    private BfbTreePosition actBfbTreePosition = null;

    /**
     * Creates a controller that accepts HMI nodes at the given plug positions.
     * 
     * @param plugPositions
     *            Possible tree positions
     */
    public HmiController(Vector<BfbPlugPosition> plugPositions) {
        this.plugPositions = plugPositions;
        this.initialize();
    }

    /**
     * Creates a controller that accepts HMI nodes at the given tree position.
     * 
     * @param bfbTreePosition
     *            Position in tree
     * @param bfbDescendantOf
     *            true, if it has to be a descendant of the given position
     */
    public HmiController(BfbTreePosition bfbTreePosition, boolean bfbDescendantOf) {
        this.plugPositions = new Vector<BfbPlugPosition>();
        this.plugPositions.add(new BfbPlugPosition(bfbTreePosition, bfbDescendantOf));
        this.initialize();
    }

    /**
     * Creates a controller without plug position restrictions.
     */
    public HmiController() {
        this.plugPositions = null;
        this.initialize();
    }

    /**
     * This method initializes everything, when it is created, and (re)uses it,
     * when a (new) HMI instance has been plugged.
     */
    private void initialize() {
        // Nothing is displayed yet, so this only builds an empty root panel.
        clear();

        // If no heart beat event arrives within the timeout, reset the HMI
        heartBeatWatchdogTimer = new Timer(HEARTBEAT_TIMEOUT_MS, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                synchronized (HmiController.this) {
                    if (HmiController.this.hardware != null) {
                        BUtil.println("Warning: BFB HMI watchdog received no heartbeat for "
                                + HEARTBEAT_TIMEOUT_MS + " ms. Resetting HMI" + getPositionString() + "."); //$NON-NLS-1$
                        hardware.disconnect();
                        heartBeatWatchdogTimer.stop();
                    }
                }
            }
        });
    }

    @Override
    public synchronized void handleNodeTreeEvent(NodeTreeEvent event, GenericNodeIfc node) {

        if (node instanceof SpecificBfbHmiNode) {
            // only deal with accepted tree positions
            BfbTreePosition handledBfbTreePosition = node.getPosition();
            if (BfbPlugPosition.allowedPosition(handledBfbTreePosition, plugPositions)) {

                switch (event) {

                // If a node was added or removed, the HMI has to be
                // synch'ed with the current system state.
                case EVENT_NODE_ADDED:
                    this.actBfbTreePosition = node.getPosition();

                    // If the node is connected add the callbacks and checks the
                    // HMI state
                    this.hardware = (SpecificBfbHmiNode) node;
                    this.hardware.registerButtonClickedEventHandler(buttonClickedEventHandler);
                    this.hardware.registerCellTouchedEventHandler(cellTouchedEventHandler);
                    this.hardware.registerButtonPressedEventHandler(buttonPressedEventHandler);
                    this.hardware.registerButtonReleasedEventHandler(buttonReleasedEventHandler);
                    this.hardware.registerHeartbeatPacketHandler(heartbeatPacketHandler);

                    // Rebuilt for every added node with the current rotation, so setOrientation
                    // takes effect only on the next connection.
                    graphics = new HmiGraphics(hardware, rotate);

                    // LEDs are rebound to the new node so their state reaches the current
                    // hardware.
                    for (HmiLed hmiLed : hmiLeds) {
                        hmiLed.initialize(this.hardware);
                    }

                    // Maybe something was requested to be drawn while no layout
                    // was visible? Present it now!
                    if (mustDisplay) {
                        // The layout is drawn before the dialog so a pending dialog ends up on
                        // top.
                        show();
                    }
                    if (activeDialog != null) {
                        activeDialog.paint(graphics);
                    }
                    BUtil.println("Starting BFB HMI heartbeat watchdog for HMI" + getPositionString());
                    // restart() also clears any delay left from an earlier connection.
                    heartBeatWatchdogTimer.restart();
                    break;

                // Get rid of everything if the hardware node is removed
                // (reconnection issues!)
                case EVENT_NODE_REMOVED:
                    // Graphics are kept, but isDisplaying is cleared so clear() will not try to
                    // erase a display that is gone.
                    this.hardwareWatchodgStarted = false;
                    heartBeatWatchdogTimer.stop();
                    this.hardware = null;
                    this.isDisplaying = false;
                    break;
                default:
                    BUtil.println("HmiController.handleEvent(): unknown event: " + event.name()); //$NON-NLS-1$
                    break;
                }
            }
        }
    }

    private String getPositionString() {
        String s = "";
        if (this.actBfbTreePosition != null) {
            s = " at " + this.actBfbTreePosition.getPositionString();
        }
        return s;
    }

    @Override
    public synchronized void heartbeatReceived() {
        // Each heartbeat pushes the timeout back; on a stopped watchdog it starts it again.
        heartBeatWatchdogTimer.restart();
    }

    @Override
    public synchronized void cellTouched(int id) {
        if (dimTimer != null) {
            dimTimer.restart();
        }
    }

    @Override
    public synchronized void buttonClicked(int id) {
        if (dimTimer != null) {
            dimTimer.restart();
        }

        // While a dialog is open, buttons reach only the dialog and the root panel gets no events.
        if (activeDialog != null) {
            buttonClickedRecursive(activeDialog, id);
            // Wakes the thread blocked in showMessageDialog so it rechecks whether the dialog is
            // still visible.
            this.notify();
        } else {
            buttonClickedRecursive(rootPanel, id);
        }
    }

    @Override
    public synchronized void buttonPressed(int id) {
        if (dimTimer != null) {
            dimTimer.restart();
        }

        if (activeDialog != null) {
            buttonPressedRecursive(activeDialog, id);
            this.notify();
        } else {
            buttonPressedRecursive(rootPanel, id);
        }
    }

    @Override
    public synchronized void buttonReleased(int id) {
        if (dimTimer != null) {
            dimTimer.restart();
        }

        if (activeDialog != null) {
            buttonReleasedRecursive(activeDialog, id);
            this.notify();
        } else {
            buttonReleasedRecursive(rootPanel, id);
        }
    }

    /**
     * Paints this layout to the display.
     */
    public synchronized void show() {
        mustDisplay = true;

        // Only render, if the hardware is connected
        if (hardware != null) {
            render();

            if (dimTimer != null) {
                dimTimer.start();
            }
        }
    }

    /**
     * @return If the layout is currently visible.
     */
    public synchronized boolean isDisplaying() {
        return isDisplaying;
    }

    /**
     * @return The graphics controller of this layout. Here you also get access
     *         to the generic drawing methods.
     */
    public synchronized HmiGraphics getGraphics() {
        return graphics;
    }

    /**
     * Depth-first, children before their parent, skipping invisible subtrees. The first matching
     * button handles the event and the search stops.
     */
    private synchronized boolean buttonClickedRecursive(HmiComponent component, int id) {

        for (HmiComponent subComponent : component.getComponents()) {
            if (subComponent.isVisible()) {
                boolean found = buttonClickedRecursive(subComponent, id);
                if (found) {
                    return true;
                }
            }
        }

        if (component instanceof HmiButton) {
            HmiButton button = (HmiButton) component;
            // getActionId is -1 for invisible or unpainted buttons, so those do not match a
            // hardware ID.
            if (button.isVisible() && button.getActionId() == id) {
                button.getActionListener().actionPerformed();
                return true;
            }
        }

        return false;
    }

    private synchronized boolean buttonPressedRecursive(HmiComponent component, int id) {

        for (HmiComponent subComponent : component.getComponents()) {
            if (subComponent.isVisible()) {
                boolean found = buttonPressedRecursive(subComponent, id);
                if (found) {
                    return true;
                }
            }
        }

        // Press and release events reach only HmiCstPressedButton; plain buttons react to clicks
        // alone.
        if (component instanceof HmiCstPressedButton) {
            HmiCstPressedButton button = (HmiCstPressedButton) component;
            if (button.isVisible() && button.getActionId() == id) {
                button.getButtonPressedActionListener().actionPerformed();
                return true;
            }
        }

        return false;
    }

    private synchronized boolean buttonReleasedRecursive(HmiComponent component, int id) {

        for (HmiComponent subComponent : component.getComponents()) {
            if (subComponent.isVisible()) {
                boolean found = buttonReleasedRecursive(subComponent, id);
                if (found) {
                    return true;
                }
            }
        }

        if (component instanceof HmiCstPressedButton) {
            HmiCstPressedButton button = (HmiCstPressedButton) component;
            if (button.isVisible() && button.getActionId() == id) {
                button.getButtonReleasedActionListener().actionPerformed();
                return true;
            }
        }

        return false;
    }

    private synchronized void render() {
        rootPanel.setVisible(true);
        rootPanel.paint(getGraphics());
        isDisplaying = true;
    }

    /**
     * Clears the layout, i.e. it removes all components from the display.
     */
    public synchronized void clear() {
        // The display is erased only while something is shown. The root panel is always replaced,
        // so previously added components must be added again.
        if (isDisplaying) {
            getGraphics().clearDisplay();
            rootPanel.setVisible(false);
        }

        // Restore root panel
        rootPanel = new HmiPanel(DISPLAY_WIDTH, DISPLAY_HEIGHT);
        rootPanel.setPosition(0, 0);
    }

    /**
     * Sets the orientation for the display fitting to how the HMI is mounted.
     * 
     * @param orientation
     *            The orientation. 1 rotates the display by 180 degrees, any
     *            other value keeps it unrotated.
     */
    public synchronized void setOrientation(int orientation) {
        rotate = (orientation == 1);
    }

    /**
     * Sets the time, how long the HMI has to be idle to dim the HMI. Set value
     * to 0 to disable dimming.
     * 
     * @param dimTimeout
     *            The time in seconds
     */
    public synchronized void setDimTimeout(int dimTimeout) {
        if (dimTimeout > 0) {
            // The timeout is given in seconds; 30 becomes a 30000 ms delay. The timer fires once,
            // dims the screen and stops until the next show() or user input.
            this.dimTimer = new Timer(dimTimeout * 1000, new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (hardware != null) {
                        hardware.dimScreen();
                        dimTimer.stop();
                    }
                }
            });
        } else {
            if (this.dimTimer != null) {
                this.dimTimer.stop();
            }
            this.dimTimer = null;
        }
    }

    /**
     * Adds a component of fixed width and height to the display.
     * 
     * @param component
     *            The component to be added.
     * @param x X position 
     * @param y Y position 
     */
    public synchronized void add(HmiComponent component, int x, int y) {
        rootPanel.add(component, x, y);
    }

    /**
     * This method is to instantly show some message on the display. The caller
     * thread will be blocked until the dialog has been closed.
     * 
     * @param message The text to display.
     * @param messageType
     *            The type of the message dialog.
     * @return The return state of the dialog.
     */
    public synchronized boolean showMessageDialog(String message, HmiDialog.MsgType messageType) {
        // Without hardware the dialog is painted later, when a node is added.
        activeDialog = new HmiDialog(message, messageType);
        activeDialog.setVisible(true);
        if (hardware != null) {
            activeDialog.paint(getGraphics());
        }

        try {
            while (activeDialog.isVisible()) {
                // wait() releases the lock, letting the synchronized button handlers run and close
                // the dialog.
                this.wait();
            }
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and the dialog's current return state is returned.
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        boolean returnState = activeDialog.getReturnState();
        activeDialog = null;
        return returnState;
    }

    /**
     * Allows to control one of this LEDs. It will also implicitly publish the
     * changes to the LED.
     * 
     * @param nr
     *            The number of the LED.
     * @return controller for the LED
     */
    public synchronized HmiLed getHmiLed(int nr) {
        // Only the upper bound is checked here.
        if (nr >= this.hmiLeds.length) {
            throw new RuntimeException("Hardware supports only " + this.hmiLeds.length + " LEDs");
        }
        return this.hmiLeds[nr];
    }

    /**
     * Changes the display contrast.
     * 
     * @param contrast
     *            New contrast value.
     */
    public synchronized void setContrast(int contrast) {
        if (hardware != null) {
            hardware.setContrast(contrast);
        } else {
            BUtil.println("Attempt to set the LCD contrast although hardware" + getPositionString()
                    + " is not connected.");
        }
    }

    /**
     * Gets the display contrast.
     * 
     * @return The current contrast value (-1 if the screen is not connected).
     */
    public synchronized int getContrast() {
        return (this.hardware != null) ? hardware.getContrast() : -1;
    }

    /**
     * Changes the display backlight brightness.
     * 
     * @param brightness
     *            New brightness value.
     */
    public synchronized void setBrightness(int brightness) {
        if (hardware != null) {
            hardware.setBrightness(brightness);
        } else {
            BUtil.println("Attempt to set the LCD brightness although hardware" + getPositionString()
                    + " is not connected.");
        }
    }

    /**
     * Gets the display backlight brightness.
     * 
     * @return The current brightness value (-1 if the screen is not connected).
     */
    public synchronized int getBrightness() {
        return (hardware != null) ? hardware.getBrightness() : -1;
    }

    /**
     * Produces BFB beep.
     * 
     * @param beepMode
     *            The beep mode passed to the hardware.
     */
    public synchronized void beep(int beepMode) {
        if (hardware != null) {
            hardware.beep(beepMode);
        } else {
            BUtil.println("Attempt to set the beep although hardware" + getPositionString() + " is not connected.");
        }
    }

    /**
     * Sends a keep alive to the hardware watchdog. The first call starts the
     * hardware watchdog; afterwards it has to be called periodically.
     */
    public synchronized void sendWatchdogKeepAlive() {
        // The hardware watchdog is started with the first keep alive
        if (hardware != null) {
            // The first keep-alive after each connection starts the hardware watchdog before
            // sending.
            if (!hardwareWatchodgStarted) {
                BUtil.println("Starting BFB HMI hardware watchdog for HMI" + getPositionString());
                hardware.startWatchdog();
                this.hardwareWatchodgStarted = true;
            }
            hardware.sendWatchdogKeepAlive();

        } else {
            BUtil.println("HmiController.sendWatchdogKeepAlive(): Attempt to send although hardware"
                    + getPositionString() + " is not connected.");
        }
    }
}

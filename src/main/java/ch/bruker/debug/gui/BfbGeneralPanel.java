/*
 * Builds a Swing debug panel for BFB nodes and routes each button to the node currently chosen in
 * the device combo. The node list and serial ports come from the static
 * GUIMain.bfbNodeTreeManager. Picking a device runs updateHardware, which resolves the node into
 * the hardware field, hooks up firmware download events and refreshes the labels through
 * updateComponents. Most handlers first check isHardwareAvailable, then call one method on
 * hardware and report success or failure in the status label. The shared fireActions flag is
 * cleared while the panel fills or clears the device combo itself, so those changes don't trigger
 * updateHardware. Buttons get their listeners only in initialize, which just sets a status when
 * the manager is null.
 */
package ch.bruker.debug.gui;

import ch.bruker.bfb.BfbUtil;
import ch.bruker.bfb.nodetree.BfbPositionNode;
import ch.bruker.bfb.nodetree.node.AbstractNodeDelegate;
import ch.bruker.bfb.nodetree.node.BfbFirmwareEventHandler;
import ch.bruker.bfb.nodetree.node.BfbFirmwareEventHandlerDelegate;
import ch.bruker.bfb.nodetree.node.BfbFirmwareEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.GenericNodeIfc;
import ch.bruker.jac.main.JFramework;
import ch.bruker.serial.AbstractComportDevice;
import ch.bruker.serial.SerialBaudRate;
import ch.bruker.util.BFileUtil;
import ch.bruker.util.swing.BGUIConstants;

import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Also acts as the firmware event sink: the BfbFirmwareEventHandler built in the constructor is
 * given this panel, and firmwareStateChanged feeds the progress bar and status label.
 */
public class BfbGeneralPanel extends JPanel implements BfbFirmwareEventHandlerIfc, BGUIConstants.General,
        BGUIConstants.Panel {
    private static final long serialVersionUID = -1451334070830634796L;
    /**
     * False while the panel changes the device combo itself; the combo's listener calls
     * updateHardware only when this is true. shutdown clears it, but any later call of the methods
     * that toggle it sets it back to true at their end.
     */
    private boolean fireActions = true;
    /**
     * Node that all guarded actions act on; null until a device is selected, and null again after
     * the selection is cleared or the manager resolves no node for it.
     */
    private GenericNodeIfc hardware;

    private final JComboBox<AbstractComportDevice> portNameCombo = new JComboBox<>();
    private final JButton stopButton = new JButton("Stop");
    private final JButton updateCombo = new JButton("update");
    /**
     * Must stay declared after portNameCombo, updateCombo and stopButton: field initializers run
     * in order, and this inner panel adds those fields in its constructor.
     */
    private final JPanel portNamePanel = new PortNamePanel();

    private final JComboBox<BfbPositionNode> deviceCombo = new JComboBox<>();
    private final JComboBox<SerialBaudRate> baudrateCombo = new JComboBox<>();
    private final JButton changeBaudRate = new JButton("Change baudrate");
    private final JButton initButton = new JButton("Initialize Root Node");
    private final JLabel statusLabel = new JLabel("not initialized");
    private final JLabel deviceType = new JLabel("unknown");
    private final JLabel firmwareVersion = new JLabel("unknown");
    private final JLabel current24V = new JLabel("unknown");

    private final JTextField commandField = new JTextField(10);
    private final JButton sendCommand = new JButton("Send command");

    private final JTextField anyCommandField = new JTextField(10);
    private final JButton sendAnyCommand = new JButton("Send");

    private final JTextField wdTimeField = new JTextField(10);
    private final JButton setWdTime = new JButton("Set watchdog time [ms]");

    private final JButton readBis = new JButton("Read Bis");
    private final JButton getFileBis = new JButton("Get Bis from File");
    private final JButton writeBis = new JButton("Write Bis");
    private final JTextArea bisArea = new JTextArea();

    private final JButton downloadFirmware = new JButton("Download Firmware");

    /**
     * Runs from 0 to 100; firmwareStateChanged converts the reported fraction to a percent.
     */
    private JProgressBar downloadProgress = new JProgressBar(0, 100);
    private final BfbFirmwareEventHandler bfbFirmwareEventHandler;
    /**
     * Created on the first selection of an AbstractNodeDelegate and reused for every later one.
     */
    private BfbFirmwareEventHandlerDelegate bfbFirmwareEventHandlerDelegate = null;

    private final JLabel debugLoopText = new JLabel("stopped");
    private final JButton startDebugLoop = new JButton("Start debug loop");
    private final JButton stopDebugLoop = new JButton("Stop debug loop");
    /**
     * Must stay declared after startDebugLoop and stopDebugLoop, which its constructor adds;
     * declared earlier, it would see them still null.
     */
    private final JPanel debugLoopPanel = new DebugLoopPanel();

    private final JTextField loopBytes = new JTextField(10);

    public BfbGeneralPanel() {
        // Built before any node is selected so that updateHardware can register it with the node
        // or the RPC client.
        bfbFirmwareEventHandler = new BfbFirmwareEventHandler(this);

        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(6, 8, 6, 16);

        // x and y track the next grid cell. Each row restarts at x = 0 and takes y++, and a
        // full-width separator (gridwidth 4) divides the sections.
        int y = 0, x = 0;

        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = x++;
        constraints.gridy = y++;
        add(portNamePanel, constraints);

        // Selecting a device resolves the new node, but changes made while fireActions is false
        // are ignored. The synchronized modifier here locks the listener object, not the panel.
        deviceCombo.addActionListener(new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                if (fireActions) {
                    updateHardware();
                }
            }
        });

        constraints.gridx = x++;
        add(initButton, constraints);
        constraints.gridx = x++;
        add(new JLabel("Status:"), constraints);
        // NONE keeps the status label at its preferred width instead of stretching it across its
        // cell.
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridx = x;
        add(statusLabel, constraints);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        constraints.gridy = y++;
        // Four columns match the widest rows, the port row and the debug loop row, so the
        // separator spans the whole grid.
        constraints.gridwidth = 4;
        add(new JSeparator(JSeparator.HORIZONTAL), constraints);
        constraints.gridy = y++;
        constraints.gridwidth = 1;

        x = 0;

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridy = y++;
        constraints.gridx = x++;
        add(deviceCombo, constraints);

        constraints.gridx = x++;
        add(new JLabel("Choose Device"), constraints);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        constraints.gridy = y++;
        constraints.gridwidth = 4;
        add(new JSeparator(JSeparator.HORIZONTAL), constraints);

        x = 0;

        constraints.gridy = y++;
        constraints.gridx = x++;
        constraints.gridwidth = 1;
        add(new JLabel("Device Type:"), constraints);
        constraints.gridx = x++;
        add(deviceType, constraints);

        constraints.gridx = x++;
        add(new JLabel("Firmware Version:"), constraints);
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridx = x++;
        add(firmwareVersion, constraints);

        x = 0;

        constraints.gridy = y++;
        constraints.gridx = x++;
        add(new JLabel("Needed 24V Curent [mA]:"), constraints);
        constraints.gridx = x++;
        add(current24V, constraints);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        constraints.gridy = y++;
        constraints.gridwidth = 4;
        add(new JSeparator(JSeparator.HORIZONTAL), constraints);

        x = 0;

        constraints.gridx = x++;
        constraints.gridy = y++;
        constraints.gridwidth = 1;
        add(baudrateCombo, constraints);
        constraints.gridx = x++;
        add(changeBaudRate, constraints);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        constraints.gridy = y++;
        constraints.gridwidth = 4;
        add(new JSeparator(JSeparator.HORIZONTAL), constraints);

        x = 0;

        constraints.gridx = x++;
        constraints.gridy = y++;
        constraints.gridwidth = 1;
        add(wdTimeField, constraints);
        constraints.gridx = x++;
        setWdTime.setToolTipText("0 = off, >0 = on plus watchdog trigger time set to 0.45*set time");
        add(setWdTime, constraints);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        constraints.gridy = y++;
        constraints.gridwidth = 4;
        add(new JSeparator(JSeparator.HORIZONTAL), constraints);

        x = 0;

        constraints.gridx = x++;
        constraints.gridy = y++;
        constraints.gridwidth = 1;
        add(commandField, constraints);
        constraints.gridx = x++;
        add(sendCommand, constraints);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        constraints.gridy = y++;
        constraints.gridwidth = 4;
        add(new JSeparator(JSeparator.HORIZONTAL), constraints);

        x = 0;

        constraints.gridx = x++;
        constraints.gridy = y++;
        constraints.gridwidth = 1;
        add(anyCommandField, constraints);
        constraints.gridx = x++;
        add(sendAnyCommand, constraints);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        constraints.gridy = y++;
        constraints.gridwidth = 4;
        add(new JSeparator(JSeparator.HORIZONTAL), constraints);

        x = 0;

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = x++;
        constraints.gridy = y++;
        constraints.gridwidth = 1;
        add(debugLoopPanel, constraints);
        constraints.gridx = x++;
        add(new JLabel("No bytes per loop"), constraints);
        constraints.gridx = x++;
        add(loopBytes, constraints);
        constraints.gridx = x++;
        add(debugLoopText, constraints);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        constraints.gridy = y++;
        constraints.gridwidth = 4;
        add(new JSeparator(JSeparator.HORIZONTAL), constraints);

        x = 0;

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = x++;
        constraints.gridy = y++;
        constraints.gridwidth = 1;
        add(readBis, constraints);
        constraints.gridx = x++;
        add(getFileBis, constraints);
        constraints.gridx = x++;
        add(writeBis, constraints);

        constraints.gridy = y++;
        // The text area starts one row below the bis buttons and spans four columns and four rows.
        // y += 4 reserves those rows so the separator after it lands below the area.
        constraints.gridx = 0;
        constraints.gridwidth = 4;
        constraints.gridheight = 4;
        y += 4;

        bisArea.setRows(6);
        JScrollPane scrollPane = new JScrollPane(bisArea);
        add(scrollPane, constraints);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        constraints.gridy = y++;
        constraints.gridwidth = 4;
        constraints.gridheight = 1;
        add(new JSeparator(JSeparator.HORIZONTAL), constraints);

        x = 0;

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = x++;
        constraints.gridy = y++;
        constraints.gridwidth = 1;
        add(downloadFirmware, constraints);

        constraints.gridx = x++;
        // REMAINDER stretches the progress bar over the rest of the row, and gridheight 2 lets it
        // span two rows.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 2;
        downloadProgress.setValue(0);
        downloadProgress.setStringPainted(true);
        add(downloadProgress, constraints);
    }

    /**
     * Groups the port selector with its refresh and stop buttons so they fill a single cell of the
     * outer grid. As an inner class it adds the outer panel's fields.
     */
    public class PortNamePanel extends JPanel {
        private static final long serialVersionUID = 7565946172557522126L;

        public PortNamePanel() {
            setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = new Insets(6, 8, 6, 16);

            int y = 0, x = 0;

            constraints.anchor = GridBagConstraints.WEST;
            constraints.gridx = x++;
            constraints.gridy = y++;
            add(portNameCombo, constraints);
            constraints.gridx = x++;
            add(updateCombo, constraints);
            constraints.gridx = x++;
            add(stopButton, constraints);
        }
    }

    /**
     * Puts the start and stop debug loop buttons side by side in a single cell of the outer grid.
     */
    public class DebugLoopPanel extends JPanel {
        private static final long serialVersionUID = 5418694621876138652L;

        public DebugLoopPanel() {
            setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = new Insets(6, 8, 6, 16);

            int y = 0, x = 0;

            constraints.anchor = GridBagConstraints.WEST;
            constraints.gridx = x++;
            constraints.gridy = y++;
            add(startDebugLoop, constraints);
            constraints.gridx = x++;
            add(stopDebugLoop, constraints);
        }
    }

    /**
     * Only clears fireActions, so later device combo selections no longer resolve a node; nothing
     * is closed or released here.
     */
    public void shutdown() {
        fireActions = false;
    }

    /**
     * Reads the port list on the calling thread, then refills the port combo on the Swing event
     * thread through invokeLater. Without a manager the combo is simply emptied.
     */
    public synchronized void updateSerialPortNameList() {
        Vector<AbstractComportDevice> portNames = null;

        if (GUIMain.bfbNodeTreeManager != null) {
            portNames = GUIMain.bfbNodeTreeManager.getSerialPortNameList();
        }

        // Copied into a final local so the Runnable can capture it.
        final Vector<AbstractComportDevice> comPortNames = portNames;

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public synchronized void run() {
                fireActions = false;
                portNameCombo.removeAllItems();

                if (comPortNames != null) {
                    for (AbstractComportDevice port : comPortNames) {
                        portNameCombo.addItem(port);
                    }
                }
                fireActions = true;
            }
        });
    }

    /**
     * Wires every button to its action and loads the current node list. It must be called once
     * after construction, since each call adds another listener to every button.
     */
    public synchronized void initialize() {
        if (GUIMain.bfbNodeTreeManager != null) {
            updateSerialPortNameList();
            initButton.addActionListener(new ActionListener() {
                @Override
                public synchronized void actionPerformed(ActionEvent e) {
                    // Takes the first selected port object from the port combo and asks the
                    // manager to initialize the root device there. The status text set here stays
                    // until something else overwrites it.
                    AbstractComportDevice device = (AbstractComportDevice) portNameCombo.getSelectedObjects()[0];
                    statusLabel.setText("initializing root node...");
                    GUIMain.bfbNodeTreeManager.initRootDevice(device);
                }
            });

            stopButton.addActionListener(new ActionListener() {
                @Override
                public synchronized void actionPerformed(ActionEvent e) {
                    AbstractComportDevice device = (AbstractComportDevice) portNameCombo.getSelectedObjects()[0];
                    // Shuts down the manager's handling of the selected port; hardware and the
                    // device list are left as they are.
                    GUIMain.bfbNodeTreeManager.shutdown(device);
                }
            });

            changeBaudRate.addActionListener(new ActionListener() {
                @Override
                public synchronized void actionPerformed(ActionEvent e) {
                    if (isHardwareAvailable()) {
                        // The selected rate is sent as is; the combo holds only the rates that
                        // updateBaudrates put in.
                        SerialBaudRate baudrate = (SerialBaudRate) baudrateCombo.getSelectedItem();

                        if (hardware.writeBaudrate(baudrate)) {
                            statusLabel.setText("baudrate changed to " + baudrateCombo.getSelectedItem().toString());
                        } else {
                            statusLabel.setText("baudrate change error");
                        }
                    }
                }
            });

            sendCommand.addActionListener(new ActionListener() {
                @Override
                public synchronized void actionPerformed(ActionEvent e) {
                    if (isHardwareAvailable()) {
                        try {
                            final String command = commandField.getText();
                            // Decimal parse: "12" sends 12, while "0x0C" or an empty field throws.
                            // The catch also turns any exception thrown by sendCommand into the
                            // same message.
                            final int value = Integer.parseInt(command);

                            if (hardware.sendCommand(value)) {
                                statusLabel.setText("command sent");
                            } else {
                                statusLabel.setText("command send error");
                            }
                        } catch (Exception ex) {
                            statusLabel.setText("command must be integer!");
                        }
                    }
                }
            });

            sendAnyCommand.addActionListener(new ActionListener() {
                @Override
                public synchronized void actionPerformed(ActionEvent e) {
                    if (isHardwareAvailable()) {
                        try {
                            final String command = anyCommandField.getText();

                            if (command.length() != 0) {
                                // first hex token is the command, the rest are its parameters
                                final String[] hexString = command.split(" ", 250);

                                // Example: "1A 03 FF" splits into three tokens, 0x1A = 26 becomes
                                // the command and dec = {3, 255}. Doubled spaces give empty
                                // tokens, which fail the hex parse and reach the catch. With the
                                // split limit of 250, text after the 249th space stays in the last
                                // token and fails the parse as well.
                                final int[] dec = new int[hexString.length - 1];

                                for (int i = 1; i < hexString.length; i++) {
                                    dec[i - 1] = Integer.parseInt(hexString[i], 16);
                                }

                                if (hardware.sendAnyCommand(Integer.parseInt(hexString[0], 16), dec)) {
                                    statusLabel.setText("any command sent");
                                } else {
                                    statusLabel.setText("any command send error");
                                }
                            } else {
                                // An empty field sends command 0 with one zero parameter, which is
                                // reported as a ping.
                                if (hardware.sendAnyCommand(0, new int[1])) {
                                    statusLabel.setText("ping sent");
                                } else {
                                    statusLabel.setText("ping send error");
                                }
                            }
                        } catch (Exception ex) {
                            statusLabel.setText("command must be integer!");
                        }
                    }
                }
            });

            readBis.addActionListener(new ActionListener() {
                @Override
                public synchronized void actionPerformed(ActionEvent e) {
                    if (isHardwareAvailable()) {
                        // A null result means the read failed and leaves the text area unchanged.
                        final String bis = hardware.readBis();
                        if (bis != null) {
                            bisArea.setText(bis);
                            statusLabel.setText("bis read");
                        } else {
                            statusLabel.setText("bis read failed");
                        }
                    }
                }
            });

            writeBis.addActionListener(new ActionListener() {
                @Override
                public synchronized void actionPerformed(ActionEvent e) {
                    if (isHardwareAvailable()) {
                        // Writes the area's current text, whether it was read from the node,
                        // loaded from a file or edited by hand.
                        final String bis = bisArea.getText();
                        if (hardware.writeBis(bis)) {
                            statusLabel.setText("bis written");
                        } else {
                            statusLabel.setText("write bis failed");
                        }
                    }
                }
            });

            getFileBis.addActionListener(new ActionListener() {
                @Override
                public synchronized void actionPerformed(ActionEvent e) {
                    // Needs no selected node, since it only fills the text area. The bytes are
                    // decoded with the platform default charset. A cancelled dialog, or any
                    // exception, leaves the area as it was.
                    try {
                        FileDialog dialog =
                                showPositionFileDialog("Select bis file", FileDialog.LOAD, ".txt");
                        if (dialog.getDirectory() != null && dialog.getFile() != null) {
                            byte[] text = BFileUtil.readFile(dialog.getDirectory() + dialog.getFile());
                            bisArea.setText(new String(text));
                        }
                    } catch (Exception ex) {
                    }
                }
            });

            setWdTime.addActionListener(new ActionListener() {
                @Override
                public synchronized void actionPerformed(ActionEvent e) {
                    if (isHardwareAvailable()) {
                        try {
                            // Parsed as decimal milliseconds; per the button's tooltip, 0 switches
                            // the watchdog off. A negative return from the node means failure,
                            // otherwise the time the node actually set is shown.
                            String val = wdTimeField.getText();
                            final int desiredTime = Integer.parseInt(val);
                            final int setTime = hardware.writeWatchdogTimeMilliSeconds(desiredTime);
                            if (setTime >= 0) {
                                statusLabel.setText("watchdog time set to " + setTime);
                            } else {
                                statusLabel.setText("could not set watchdog time");
                            }
                        } catch (Exception ex) {
                            statusLabel.setText("parse error");
                        }
                    }
                }
            });

            downloadFirmware.addActionListener(new ActionListener() {
                @Override
                public synchronized void actionPerformed(ActionEvent e) {
                    if (isHardwareAvailable()) {
                        try {
                            // The bar is reset before the dialog opens; after
                            // startDownloadFirmware it moves only through firmwareStateChanged
                            // events.
                            downloadProgress.setValue(0);
                            FileDialog dialog =
                                    showPositionFileDialog("Select firmware file", FileDialog.LOAD, ".bin");
                            if (dialog.getDirectory() != null && dialog.getFile() != null) {
                                byte[] firmware = BFileUtil.readFile(dialog.getDirectory() + dialog.getFile());
                                hardware.startDownloadFirmware(firmware);
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            });

            startDebugLoop.addActionListener(new ActionListener() {
                @Override
                public synchronized void actionPerformed(ActionEvent e) {
                    if (isHardwareAvailable()) {
                        // Stays 0 when parsing fails, so the check below then replaces the parse
                        // message with "minimum is 1 byte".
                        int bytes = 0;

                        try {
                            final String bytesText = loopBytes.getText();
                            bytes = Integer.parseInt(bytesText);
                        } catch (Exception ex) {
                            statusLabel.setText("command must be integer!");
                        }

                        if (bytes >= 1) {
                            hardware.debugLoop(true, bytes);
                            // Clears the shared BfbUtil.stopDegugLoops flag once the node has been
                            // told to start its loop.
                            BfbUtil.stopDegugLoops = false;
                            debugLoopText.setText("running");
                        } else {
                            statusLabel.setText("minimum is 1 byte");
                        }
                    }
                }
            });

            stopDebugLoop.addActionListener(new ActionListener() {
                @Override
                public synchronized void actionPerformed(ActionEvent e) {
                    if (isHardwareAvailable()) {
                        // Stopping passes 0 bytes; the byte field is not read.
                        hardware.debugLoop(false, 0);
                        debugLoopText.setText("stopped");
                    }
                }
            });

            updateCombo.addActionListener(new ActionListener() {
                @Override
                public synchronized void actionPerformed(ActionEvent e) {
                    updateSerialPortNameList();
                }
            });

            // Fills the device combo only after all listeners exist; this also loads the node that
            // ends up selected.
            initializeAvailableBfbNodes();
        } else {
            // Without a manager no listener is added, so every button stays inert.
            setStatus("no server connection");
        }
    }

    /**
     * Opens an AWT FileDialog over the main frame. FileDialog is modal, so setVisible blocks until
     * the user closes it, and the caller can read the chosen directory and file right away; both
     * are null on cancel. The filter is a case-sensitive suffix match, e.g. ".bin" accepts
     * "fw.bin" but not "FW.BIN".
     */
    protected synchronized FileDialog showPositionFileDialog(String title, int mode,
            final String requiredFilenameEnding) {
        FileDialog dialog = new FileDialog(GUIMain.mainFrame, title, mode);

        dialog.setFilenameFilter(new FilenameFilter() {
            @Override
            public boolean accept(File directory, String name) {
                return name.endsWith(requiredFilenameEnding);
            }
        });
        dialog.setVisible(true);
        return dialog;
    }

    public synchronized void setStatus(final String status) {
        statusLabel.setText(status);
    }

    /**
     * Both branches pass the value through, so a null type clears the label.
     */
    public synchronized void setDeviceType(final String type) {
        if (type != null) {
            deviceType.setText(type);
        } else {
            deviceType.setText(null);
        }
    }

    /**
     * As with the device type, a null version clears the label.
     */
    public synchronized void setFirmwareVersion(final String version) {
        if (version != null) {
            firmwareVersion.setText(version);
        } else {
            firmwareVersion.setText(null);
        }
    }

    /**
     * Shown as a plain decimal number of milliamperes; updateHardware passes 0 when no node is
     * selected.
     */
    public synchronized void set24VCurrent(final int currentMa) {
        current24V.setText(Integer.toString(currentMa));
    }

    /**
     * Besides the check, it writes the status label when no node is selected, so every guarded
     * action explains why it did nothing.
     */
    private boolean isHardwareAvailable() {
        if (hardware == null) {
            statusLabel.setText("Error: Sending command not possible. Initialize hardware first.");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Expects a non-null manager; initialize calls it only after that check. Clearing the
     * selection keeps existing entries, and new nodes are appended. If the combo was empty,
     * Swing's default model selects the first added node, and updateHardware then loads it.
     */
    public synchronized void initializeAvailableBfbNodes() {
        fireActions = false;
        Vector<BfbPositionNode> nodes = GUIMain.bfbNodeTreeManager.getBfbNodeList();

        deviceCombo.setSelectedItem(null);

        for (BfbPositionNode node : nodes) {
            deviceCombo.addItem(node);
        }

        if (nodes.size() > 0) {
            // Points the port combo at the port of the last node; a non-editable JComboBox changes
            // its selection only if that port is already one of its items.
            portNameCombo.setSelectedItem(nodes.lastElement().position.getComPort());
        }

        updateHardware();
        fireActions = true;
    }

    /**
     * Drops every entry whose position equals the removed node's, then clears the selection, so
     * updateHardware sets hardware to null and resets the labels.
     */
    public synchronized void specificNodeRemoved(GenericNodeIfc removedNode) {
        fireActions = false;
        if (removedNode != null) {
            for (int i = 0; i < deviceCombo.getItemCount(); i++) {
                if (deviceCombo.getItemAt(i).position.equals(removedNode.getPosition())) {
                    // i-- compensates for the shift after a removal. With positions A, B, B and B
                    // removed, index 1 is removed, i goes back to 0 and then 1, and the entry that
                    // moved up from index 2 is checked next.
                    deviceCombo.removeItemAt(i--);
                    deviceCombo.validate();
                }
            }
            deviceCombo.setSelectedItem(null);
            updateHardware();
        }
        fireActions = true;
    }

    /**
     * Adds an entry labelled "<type number>: <type> at <position>" and selects the last entry, so
     * a new node becomes the active hardware. With a null node the last existing entry is selected
     * instead; on an empty combo, index -1 clears the selection.
     */
    public synchronized void specificNodeAdded(GenericNodeIfc addedNode) {
        fireActions = false;
        if (addedNode != null) {
            deviceCombo.addItem(new BfbPositionNode(addedNode.getPosition(),
                    addedNode.getDeviceTypeInt() + ": " + addedNode.getDeviceType() + " at " + addedNode.getPositionString()));
        }
        deviceCombo.setSelectedIndex(deviceCombo.getItemCount() - 1);
        updateHardware();
        fireActions = true;
    }

    /**
     * Requires non-null hardware. When getJacMode(6) is true, every rate in BfbUtil.bfbBaudRates
     * is offered; otherwise the loop takes entries by index up to the node's maximum rate's
     * ordinal. Example: a maximum with ordinal 3 yields the first four entries. With no maximum
     * and that mode off, the combo stays empty.
     */
    private synchronized void updateBaudrates() {
        fireActions = false;
        SerialBaudRate maxBaudrate = hardware.getMaxBaudrate();
        baudrateCombo.removeAllItems();

        if (GUIMain.bfbNodeTreeManager != null) {
            if (GUIMain.bfbNodeTreeManager.getJacMode(6)) {
                for (int i = 0; i < BfbUtil.bfbBaudRates.length; i++) {
                    baudrateCombo.addItem(BfbUtil.bfbBaudRates[i]);
                }
                baudrateCombo.setSelectedItem(hardware.getCurrentBaudrate());
            } else if (maxBaudrate != null) {
                for (int i = 0; i <= maxBaudrate.ordinal(); i++) {
                    baudrateCombo.addItem(BfbUtil.bfbBaudRates[i]);
                }
                baudrateCombo.setSelectedItem(hardware.getCurrentBaudrate());
            }
        }
        fireActions = true;
    }

    /**
     * Resolves the device combo's selection into the hardware field and refreshes the panel.
     * getSelectedObjects returns an empty array when nothing is selected, which gives hardware
     * null.
     */
    private synchronized void updateHardware() {
        Object selected[] = deviceCombo.getSelectedObjects();
        if (selected.length == 0) {
            hardware = null;
        } else {
            hardware = GUIMain.bfbNodeTreeManager.getRemoteGenericBfbNodeAt(((BfbPositionNode) selected[0]).position);
        }

        // A new selection starts with an empty progress bar, whatever the previous node was
        // downloading.
        downloadProgress.setValue(0);

        if (hardware != null) {
            // A delegate reaches its node over RPC. It is given the framework's RPC client, the
            // panel's handler is registered with that client, and the node gets the shared
            // delegate as its download event handler. A local node gets the panel's handler
            // directly. Registration repeats on every selection.
            if (hardware instanceof AbstractNodeDelegate) {
                ((AbstractNodeDelegate) hardware).rpcClient = JFramework.rpcClient;
                JFramework.rpcClient.registerEventHandler(bfbFirmwareEventHandler);

                if (bfbFirmwareEventHandlerDelegate == null) {
                    bfbFirmwareEventHandlerDelegate = new BfbFirmwareEventHandlerDelegate();
                }

                hardware.registerFirmwareDownloadEventHandler(bfbFirmwareEventHandlerDelegate);
            } else {
                hardware.registerFirmwareDownloadEventHandler(bfbFirmwareEventHandler);
            }

            updateComponents();
        } else {
            // With no node, every label returns to its placeholder and the baud rate list is
            // emptied.
            debugLoopText.setText("");
            setDeviceType("unknown");
            setFirmwareVersion("unknown");
            set24VCurrent(0);
            bisArea.setText("");
            statusLabel.setText("");
            baudrateCombo.removeAllItems();
        }
    }

    @Override
    public synchronized void firmwareStateChanged(final DownloadState state, final float progress,
            final String errorReason) {
        // progress is a fraction: 0.42 becomes 42 percent. The cast truncates, so 0.999 shows 99.
        downloadProgress.setValue((int) (100.0 * progress));
        // An ERROR state shows its reason text; any other state shows its enum name.
        if (state == DownloadState.ERROR) {
            statusLabel.setText("Error: " + errorReason);
        } else {
            statusLabel.setText(state.name());
        }
    }

    /**
     * Pulls every displayed value from hardware and clears the status; with no hardware it does
     * nothing. The baud rate list is rebuilt first and toggles fireActions on its own.
     */
    public synchronized void updateComponents() {
        if (hardware != null) {
            updateBaudrates();

            if (hardware.debugLoopRunning()) {
                debugLoopText.setText("running");
            } else {
                debugLoopText.setText("stopped");
            }

            setDeviceType(hardware.getDeviceType());
            setFirmwareVersion(hardware.getFirmwareVersion());
            set24VCurrent(hardware.getSupplyCurrent24V());
            // A null bis empties the text area, so text from the previous node does not remain.
            String bis = hardware.getBis();
            if (bis != null) {
                bisArea.setText(bis);
            } else {
                bisArea.setText("");
            }
            statusLabel.setText("");
        }
    }
}

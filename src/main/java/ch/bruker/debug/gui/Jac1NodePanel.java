/*
 * Shows live readings and clock diagnostics for one remote node in a one-column Swing grid: three
 * supply and supercap values, clock diagnostics fetched on a button click, four level values and a
 * status line. The node is looked up through GUIMain.bfbNodeTreeManager in initialize, which hands
 * off to hardwareInitialized to subscribe to measurement and level events. Incoming events then
 * reach this panel's two callbacks, which write into the value rows. Call shutdown to unsubscribe
 * and clear the node reference. All public and private methods that touch the node reference are
 * synchronized on the panel.
 */
package ch.bruker.debug.gui;

import ch.bruker.bfb.nodetree.node.AbstractNodeDelegate;
import ch.bruker.bfb.nodetree.node.SpecificJac1NodeIfc;
import ch.bruker.bfb.nodetree.node.bfbsensor.BfbSensorPropertyId;
import ch.bruker.bfb.nodetree.node.hubjac1.AbLevelSensorInfo;
import ch.bruker.bfb.nodetree.node.hubjac1.DcoDiagnostics;
import ch.bruker.bfb.nodetree.node.hubjac1.HubJac1MeasurementTelegram;
import ch.bruker.bfb.nodetree.node.hubjac1.HubJac1MeasurementTelegramEventHandler;
import ch.bruker.bfb.nodetree.node.hubjac1.HubJac1MeasurementTelegramEventHandlerDelegate;
import ch.bruker.bfb.nodetree.node.hubjac1.HubJac1MeasurementTelegramEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.hubjac1.Jac1AbMessageEventHandler;
import ch.bruker.bfb.nodetree.node.hubjac1.Jac1AbMessageEventHandlerDelegate;
import ch.bruker.bfb.nodetree.node.hubjac1.Jac1AbMessageEventHandlerIfc;
import ch.bruker.debug.gui.util.SensorValuePanel;
import ch.bruker.jac.main.JFramework;
import ch.bruker.util.swing.BGUIConstants;
import ch.bruker.util.swing.BLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class Jac1NodePanel extends JPanel implements
    HubJac1MeasurementTelegramEventHandlerIfc, Jac1AbMessageEventHandlerIfc,
    BGUIConstants.General, BGUIConstants.Panel {

  private static final long serialVersionUID = 593107277821017294L;

  /**
   * Null until initialize or hardwareInitialized finds a node, and null again after
   * hardwareRemoved or shutdown. The clock-info button checks it before every request.
   */
  private SpecificJac1NodeIfc hardware = null;

  /**
   * Built in the constructor with this panel as its target. It is registered either with the RPC
   * client or directly with the node, depending on the node's type.
   */
  private final HubJac1MeasurementTelegramEventHandler jac1InputStateEventHandler;

  /**
   * Created lazily on the first hardwareInitialized for a delegate-type node and then reused. It
   * is kept so that shutdown can unregister the same instance.
   */
  private HubJac1MeasurementTelegramEventHandlerDelegate jac1InputStateEventHandlerDelegate = null;

  private final Jac1AbMessageEventHandler jac1AbMessageEventHandler;

  private Jac1AbMessageEventHandlerDelegate jac1AbMessageEventHandlerDelegate = null;

  private BLabel statusLineTextField;

  /**
   * Row order matters: indexes 0 to 2 are named and fed by hubJac1MeasurementTelegramReceived, and
   * index 3 is hidden in the constructor.
   */
  private final SensorValuePanel[] sensors = {
      new SensorValuePanel(BfbSensorPropertyId.FLOAT_VALUE_0),
      new SensorValuePanel(BfbSensorPropertyId.FLOAT_VALUE_1),
      new SensorValuePanel(BfbSensorPropertyId.FLOAT_VALUE_2),
      new SensorValuePanel(BfbSensorPropertyId.FLOAT_VALUE_3), };

  private final SensorValuePanel modPanel = new SensorValuePanel("mod", "");

  private final SensorValuePanel dcoPanel = new SensorValuePanel("dco", "");

  private final SensorValuePanel dcoRselPanel = new SensorValuePanel("dcoRsel",
      "");

  private final SensorValuePanel refoHz = new SensorValuePanel("refoHz", "Hz");

  private final SensorValuePanel dcoHz = new SensorValuePanel("dcoHz", "Hz");

  private final SensorValuePanel clockCalibrated = new SensorValuePanel(
      "clock calibrated", "");

  private final JButton getDcoDiag = new JButton("Update clock info");

  private final SensorValuePanel level0Panel = new SensorValuePanel("Level 0",
      "");

  private final SensorValuePanel level1Panel = new SensorValuePanel("Level 1",
      "");

  private final SensorValuePanel level2Panel = new SensorValuePanel("Level 2",
      "");

  private final SensorValuePanel level3Panel = new SensorValuePanel("Level 3",
      "");

  public Jac1NodePanel() {

    // The handlers are final and must exist before any registration, so they are created before
    // layout.
    this.jac1InputStateEventHandler = new HubJac1MeasurementTelegramEventHandler(
        this);
    this.jac1AbMessageEventHandler = new Jac1AbMessageEventHandler(this);

    setLayout(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    int y = 0;

    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(6, 8, 6, 16);
    constraints.insets = new Insets(0, 8, 0, 16);

    constraints.gridx = 0;

    // sensors
    for (int i = 0; i < sensors.length; i++) {
      // Every component takes the next row in column 0. y counts rows, e.g. the four sensors
      // occupy rows 0 to 3 and the separator row 4.
      constraints.gridy = y++;
      add(sensors[i], constraints);
    }

    sensors[0].setName("Supercap temperature");
    sensors[1].setName("Supercap voltage");
    sensors[2].setName("Supply voltage");
    // Only three measured values are delivered, so the fourth row is kept out of view.
    sensors[3].setVisible(false);

    constraints.gridy = y++;
    add(new JSeparator(SwingConstants.HORIZONTAL), constraints);

    constraints.gridy = y++;
    add(modPanel, constraints);

    constraints.gridy = y++;
    add(dcoPanel, constraints);

    constraints.gridy = y++;
    add(dcoRselPanel, constraints);

    constraints.gridy = y++;
    add(refoHz, constraints);

    constraints.gridy = y++;
    add(dcoHz, constraints);

    constraints.gridy = y++;
    add(clockCalibrated, constraints);

    constraints.gridy = y++;
    add(getDcoDiag, constraints);
    // On click, a missing node yields the error text from isHardwareAvailable. Otherwise the
    // diagnostics are fetched, and a null result leaves the six rows unchanged and reports
    // failure.
    getDcoDiag.addActionListener(new java.awt.event.ActionListener() {
      public synchronized void actionPerformed(final ActionEvent e) {
        if (isHardwareAvailable()) {
          final DcoDiagnostics d = hardware.getDcoDiagnostics();
          if (d != null) {
            modPanel.setValue(d.mod);
            dcoPanel.setValue(d.dco);
            dcoRselPanel.setValue(d.dcoRsel);
            refoHz.setValue(d.refoHz);
            dcoHz.setValue(d.dcoHz);
            clockCalibrated.setValue(d.isClockCalibrated);
            writeStatusLine("Dco diagnostics updated");
          } else {
            writeStatusLine("Get dco diagnostics failed");
          }
        }
      }
    });

    // An empty label serves as a blank spacer row before the next separator.
    constraints.gridy = y++;
    add(new BLabel(""), constraints);

    constraints.gridy = y++;
    add(new JSeparator(SwingConstants.HORIZONTAL), constraints);

    constraints.gridy = y++;
    add(level0Panel, constraints);

    constraints.gridy = y++;
    add(level1Panel, constraints);

    constraints.gridy = y++;
    add(level2Panel, constraints);

    constraints.gridy = y++;
    add(level3Panel, constraints);

    for (int i = 0; i < 2; i++) {
      constraints.gridy = y++;
      add(new BLabel(""), constraints);
    }

    // Statusline
    statusLineTextField = new BLabel("");
    constraints.gridy = y++;
    // The status line spans three columns. The width is reset to 1 so that later adds do not
    // inherit it.
    constraints.gridwidth = 3;
    add(statusLineTextField, constraints);
    constraints.gridwidth = 1;

    constraints.gridx = 1;

    y = 0;// free up now the right column

  }

  /**
   * Does nothing if the tree manager or its remote node is missing. Otherwise it hands off to
   * hardwareInitialized, which fetches the node again and registers the handlers.
   */
  public synchronized void initialize() {
    if (GUIMain.bfbNodeTreeManager != null) {
      this.hardware = GUIMain.bfbNodeTreeManager.getRemoteJac1Node();
      if (this.hardware != null) {
        hardwareInitialized();
      }
    }
  }

  public synchronized void hardwareRemoved() {
    this.hardware = null;
  }

  /**
   * Any exception from unregistering is ignored so that the node reference is still cleared
   * afterwards.
   */
  public synchronized void shutdown() {
    try {
      if (this.hardware != null) {
        this.hardware
            .unregisterInputStateEventHandler(this.jac1InputStateEventHandlerDelegate);
        this.hardware
            .unregisterAbMessageEventHandler(this.jac1AbMessageEventHandlerDelegate);
      }
    } catch (final Exception e) {

    }
    hardwareRemoved();
  }

  /**
   * Reports the missing node on the status line as a side effect, so callers need not write their
   * own message.
   */
  private synchronized boolean isHardwareAvailable() {
    if (hardware == null) {
      writeStatusLine("Error: Sending command not possible. Initialize hardware first.");
      return false;
    }
    return true;
  }

  /**
   * Re-reads the node from the tree manager. Exceptions, including a missing manager, are
   * swallowed and leave the panel without subscriptions.
   */
  public synchronized void hardwareInitialized() {

    try {
      this.hardware = GUIMain.bfbNodeTreeManager.getRemoteJac1Node();
      if (this.hardware != null) {

        // A delegate node is given the framework's RPC client. The panel's own handlers are
        // registered with that client, while the node receives the delegate objects.
        if (this.hardware instanceof AbstractNodeDelegate) {
          ((AbstractNodeDelegate) this.hardware).rpcClient = JFramework.rpcClient;
          JFramework.rpcClient
              .registerEventHandler(this.jac1InputStateEventHandler);
          if (this.jac1InputStateEventHandlerDelegate == null) {
            this.jac1InputStateEventHandlerDelegate = new HubJac1MeasurementTelegramEventHandlerDelegate();
          }
          this.hardware
              .registerInputStateEventHandler(this.jac1InputStateEventHandlerDelegate);

          JFramework.rpcClient
              .registerEventHandler(this.jac1AbMessageEventHandler);
          if (this.jac1AbMessageEventHandlerDelegate == null) {
            this.jac1AbMessageEventHandlerDelegate = new Jac1AbMessageEventHandlerDelegate();
          }
          this.hardware
              .registerAbMessageEventHandler(this.jac1AbMessageEventHandlerDelegate);
        } else {
          this.hardware
              .registerInputStateEventHandler(this.jac1InputStateEventHandler);
          this.hardware
              .registerAbMessageEventHandler(this.jac1AbMessageEventHandler);
        }
      }
    } catch (final Exception e) {
    }
  }

  public synchronized void writeStatusLine(final String text) {
    statusLineTextField.setText(text);
  }

  /**
   * Exceptions such as a null telegram are swallowed, so a bad event leaves the previous values on
   * screen.
   */
  @Override
  public void hubJac1MeasurementTelegramReceived(
      final HubJac1MeasurementTelegram telegram) {
    try {
      sensors[0].setValue(telegram.superCapTemperature);
      sensors[1].setValue(telegram.superCapVoltage);
      sensors[2].setValue(telegram.supplyVoltage);
    } catch (final Exception e) {
    }
  }

  /**
   * The four level values map in order onto rows Level 0 to Level 3. Failures are ignored in the
   * same way as for measurement telegrams.
   */
  @Override
  public void jac1AbMessageReceived(final AbLevelSensorInfo abLevelInfo) {
    try {
      level0Panel.setValue(abLevelInfo.value1);
      level1Panel.setValue(abLevelInfo.value2);
      level2Panel.setValue(abLevelInfo.value3);
      level3Panel.setValue(abLevelInfo.value4);
    } catch (final Exception e) {
    }
  }

}

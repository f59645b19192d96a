/*
 * Debug panel for an I/O node. It shows sensor, rids, digital-input and calibration readings, and
 * lets the user drive digital outputs, PWM duties and frequencies, vacuum current, test mode,
 * zero-pressure calibration and raw turbopump messages. Every command goes through the `hardware`
 * reference: `initialize` or `hardwareInitialized` sets it, and `hardwareRemoved` or `shutdown`
 * clears it. Each panel-level command checks `isHardwareAvailable` first and reports its result on
 * the status line. Inputs arrive by polling `updateInputValues` or by events pushed to
 * `pcuIoInputStateReceived`, while turbopump answers are routed to the `TpFrame` window. PWM and
 * digital-output settings build up in two shared command objects that are always sent whole, and
 * `SetPwmThread` can resend the PWM set on a timer.
 */
package ch.bruker.debug.gui;

import ch.bruker.bfb.nodetree.node.AbstractNodeDelegate;
import ch.bruker.bfb.nodetree.node.SpecificPcuIoNodeIfc;
import ch.bruker.bfb.nodetree.node.io.FloatCommand;
import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;
import ch.bruker.bfb.nodetree.node.io.ShortCommand;
import ch.bruker.bfb.nodetree.node.pcuio.PcuIoConfiguration;
import ch.bruker.bfb.nodetree.node.pcuio.PcuIoDOPropertyId;
import ch.bruker.bfb.nodetree.node.pcuio.PcuIoDigitalOutput;
import ch.bruker.bfb.nodetree.node.pcuio.PcuIoInputState;
import ch.bruker.bfb.nodetree.node.pcuio.PcuIoInputStateEventHandler;
import ch.bruker.bfb.nodetree.node.pcuio.PcuIoInputStateEventHandlerDelegate;
import ch.bruker.bfb.nodetree.node.pcuio.PcuIoInputStateEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.pcuio.PcuIoInputStatePropertyId;
import ch.bruker.bfb.nodetree.node.pcuio.PcuIoOutputState;
import ch.bruker.bfb.nodetree.node.pcuio.PcuIoPwmCommand;
import ch.bruker.bfb.nodetree.node.pcuio.PcuIoPwmPropertyId;
import ch.bruker.bfb.nodetree.node.pcuio.TpCommand;
import ch.bruker.debug.gui.util.AbstractDualActionPanel;
import ch.bruker.debug.gui.util.AbstractFloatCommandsPanel;
import ch.bruker.debug.gui.util.AbstractShortCommandPanel;
import ch.bruker.debug.gui.util.BitLedPanel;
import ch.bruker.debug.gui.util.SensorValuePanel;
import ch.bruker.jac.main.JFramework;
import ch.bruker.util.swing.BFrame;
import ch.bruker.util.swing.BGUIConstants;
import ch.bruker.util.swing.BLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Implements the input-state handler interface so that a node or RPC event source can push input
 * states and turbopump answers straight into this panel.
 */
public class PcuIOPanel extends JPanel implements PcuIoInputStateEventHandlerIfc, BGUIConstants.General, BGUIConstants.Panel {
	private static final long serialVersionUID = -8978811779587390349L;

	/**
	 * Node used for every command. It stays null until `initialize` or `hardwareInitialized` finds
	 * a node, and `hardwareRemoved` sets it back to null; `isHardwareAvailable` guards every
	 * public command against this null.
	 */
	private SpecificPcuIoNodeIfc hardware = null;

	/**
	 * Local handler wrapping this panel. It is registered with the RPC client for a remote node,
	 * or directly with a local node.
	 */
	private final PcuIoInputStateEventHandler pcuIoInputStateEventHandler;

	/**
	 * Handler object registered with a remote node. It is created once and reused, so `shutdown`
	 * unregisters the same instance that `hardwareInitialized` registered.
	 */
	private PcuIoInputStateEventHandlerDelegate pcuIoInputStateEventHandlerDelegate = null;

	private BLabel statusLineTextField;

	/**
	 * Shared PWM command that all `PwmPanel` rows write into. It is static, so every instance of
	 * this panel shares it, and the whole set is sent each time, not just the edited channel.
	 */
	private static final PcuIoPwmCommand pwmCommand = new PcuIoPwmCommand();

	/**
	 * Shared digital-output image. Each checkbox change writes one property here and then sends
	 * the complete image to the node.
	 */
	private static final PcuIoDigitalOutput digOut = new PcuIoDigitalOutput();

	/**
	 * Background resender started from `SetPwmPanel`. Only one exists at a time, because a new one
	 * is created only after the previous one is stopped.
	 */
	private SetPwmThread setPwmThread = null;

	/**
	 * Resend period in milliseconds for `SetPwmThread`. It is volatile because the Swing thread
	 * writes it and the resender thread reads it on each cycle.
	 */
	private volatile int pwmSetTime = 1000;

	private final VacCurrPanel vacCurrPanel = new VacCurrPanel(new FloatCommand("Vacuum current", "mA"));

	private final TpFrame tpFrame = new TpFrame();

	private final ValvePwmFreqPanel valvePwmFreqPanel = new ValvePwmFreqPanel(new ShortCommand("Valve pwm frequency", "Hz"));

	private final HeaterPwmFreqPanel heaterPwmFreqPanel = new HeaterPwmFreqPanel(new ShortCommand("Heater pwm frequency", "Hz"));

	private final BitLedPanel uncalibratedPanel = new BitLedPanel("Caibration");

	private final SetPwmPanel setPwmPanel = new SetPwmPanel();

	private final DOPanel[] digOutputs = new DOPanel[] {
			new DOPanel(PcuIoDOPropertyId.PCU_V0_PZERO),
			new DOPanel(PcuIoDOPropertyId.PCU_V1_PIDLE),
			new DOPanel(PcuIoDOPropertyId.PCU_V6_OPERATOR),
			new DOPanel(PcuIoDOPropertyId.PCU_V7_RESERVE2),
			new DOPanel(PcuIoDOPropertyId.PCU_V8_EMERG_LIFT),
			new DOPanel(PcuIoDOPropertyId.PCU_V9_ACTIVE_WARMUP),
			new DOPanel(PcuIoDOPropertyId.PCU_V10_VT_AIR_ON),
			new DOPanel(PcuIoDOPropertyId.PCU_V11_VT_AIR_OFF),
			new DOPanel(PcuIoDOPropertyId.PCU_V12_RESERVE3),
			new DOPanel(PcuIoDOPropertyId.PCU_V13_RESERVE4),
			new DOPanel(PcuIoDOPropertyId.PCU_V14_PARTIAL_LOAD),
			new DOPanel(PcuIoDOPropertyId.PCU_DO_ENABLE_BVT),
			new DOPanel(PcuIoDOPropertyId.PCU_DO_SAMPLE_SUPPLY_ON),
			new DOPanel(PcuIoDOPropertyId.PCU_DO_PREAMP_SUPPLY_OFF),
			new DOPanel(PcuIoDOPropertyId.PCU_DO_RP_ON),
			new DOPanel(PcuIoDOPropertyId.PCU_DO_TP_REM_PRIO_ON),
			new DOPanel(PcuIoDOPropertyId.PCU_DO_TP_ON),
			new DOPanel(PcuIoDOPropertyId.PCU_DO_TP_RESET_ERROR_ON)
	};

	private final PwmPanel[] pwmCommands = new PwmPanel[] {
			new PwmPanel(PcuIoPwmPropertyId.PCU_PWM_EXHAUST_HEATER0),
			new PwmPanel(PcuIoPwmPropertyId.PCU_PWM_EXHAUST_HEATER1),
			new PwmPanel(PcuIoPwmPropertyId.PCU_PWM_BOTTOM_HEATER),
			new PwmPanel(PcuIoPwmPropertyId.PCU_PWM_VALVE_UP),
			new PwmPanel(PcuIoPwmPropertyId.PCU_PWM_VALVE_DOWN1),
			new PwmPanel(PcuIoPwmPropertyId.PCU_PWM_VALVE_DOWN2),
			new PwmPanel(PcuIoPwmPropertyId.PCU_PWM_VALVE_RESERVE),
	};

	private final SensorValuePanel[] sensors = new SensorValuePanel[] {
			new SensorValuePanel(PcuIoInputStatePropertyId.PCU_SIPHON_TEMPERATURE),
			new SensorValuePanel(PcuIoInputStatePropertyId.PCU_PREAMPLIFIER_TEMPERATURE),
			new SensorValuePanel(PcuIoInputStatePropertyId.PCU_INSERT_TEMPERATURE),
			new SensorValuePanel(PcuIoInputStatePropertyId.PCU_CRP_VACUUM),
			new SensorValuePanel(PcuIoInputStatePropertyId.PCU_SAMPLE_TEMPERATURE),
			new SensorValuePanel(PcuIoInputStatePropertyId.PCU_BOTTOM_TEMPERATURE),
			new SensorValuePanel(PcuIoInputStatePropertyId.PCU_EXHAUST_TEMPERATURE),
			new SensorValuePanel(PcuIoInputStatePropertyId.PCU_IO_BOARD_TEMPERATURE),
			new SensorValuePanel(PcuIoInputStatePropertyId.PCU_PARTIAL_LOAD_VACUUM),
			new SensorValuePanel(PcuIoInputStatePropertyId.PCU_LEAK_DETECTOR_VOLTAGE),
			new SensorValuePanel(PcuIoInputStatePropertyId.PCU_MAIN_GAS_PRESSURE),
			new SensorValuePanel(PcuIoInputStatePropertyId.PCU_BACKUP_GAS_PRESSURE),
			new SensorValuePanel(PcuIoInputStatePropertyId.PCU_DEWAR_PRESSURE0)
	};

	private final SensorValuePanel[] rids = new SensorValuePanel[] {
			new SensorValuePanel(PcuIoInputStatePropertyId.PCU_RID_CRPC1),
			new SensorValuePanel(PcuIoInputStatePropertyId.PCU_RID_TFL_ID),
			new SensorValuePanel(PcuIoInputStatePropertyId.PCU_RID_BOTTOM),
			new SensorValuePanel(PcuIoInputStatePropertyId.PCU_RID_EXHAUST),
			new SensorValuePanel(PcuIoInputStatePropertyId.PCU_RID_REFILL_VALVES)
	};

	private final DigInputPanel[] digIn = new DigInputPanel[] {
			new DigInputPanel(PcuIoInputStatePropertyId.PCU_TP_NO_ERROR),
			new DigInputPanel(PcuIoInputStatePropertyId.PCU_TP_HIGH_POWER),
			new DigInputPanel(PcuIoInputStatePropertyId.PCU_TP_RESERVED),
			new DigInputPanel(PcuIoInputStatePropertyId.PCU_TP_ON_SPEED),
			new DigInputPanel(PcuIoInputStatePropertyId.PCU_RP_SUPPLY_STATUS_OK)
	};


	/**
	 * Builds a three-column grid with a separate row counter `y` per column. Column 0 holds
	 * sensors, digital inputs, calibration buttons, test mode, readback buttons and the status
	 * line. Column 1 holds rids, PWM rows, PWM controls, frequencies, vacuum current and the
	 * turbopump button. Column 2 holds the digital outputs and the calibration indicator.
	 */
	public PcuIOPanel() {
		// The handler is built before any layout, so the `final` field exists before any event
		// registration in `hardwareInitialized`.
		pcuIoInputStateEventHandler = new PcuIoInputStateEventHandler(this);

		setLayout(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(6, 8, 6, 16);
		constraints.insets = new Insets(0, 8, 0, 16);

		int y = 0;

		constraints.gridx = 0;
		for (int i = 0; i < sensors.length; i++) {
			constraints.gridy = y++;
			add(sensors[i], constraints);
		}

		for (int i = 0; i < digIn.length; i++) {
			constraints.gridy = y++;
			add(digIn[i], constraints);
		}

		JButton calibrateAll = new JButton("Factory calibrate all zero pressures");
		constraints.gridy = y++;
		add(calibrateAll, constraints);
		// The listener's `synchronized` locks only the anonymous listener; the serialization that
		// matters comes from the `synchronized` panel method it calls.
		calibrateAll.addActionListener(new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				factoryCalibration();
			}
		});

		JButton calibrateDewar = new JButton("Calibrate dewar zero pressure");
		constraints.gridy = y++;
		add(calibrateDewar, constraints);
		calibrateDewar.addActionListener(new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				dewarCalibration();
			}
		});

		constraints.gridy = y++;
		add(new TestModePanel(), constraints);

		constraints.gridy = y++;
		add(new GetPanel(), constraints);

		constraints.gridy = y++;
		// An empty label takes up one row as a spacer above the status line.
		add(new BLabel(""), constraints);
		statusLineTextField = new BLabel("");
		constraints.gridy = y++;
		// The status line spans all three columns. `gridwidth` is reset to 1 right after,
		// otherwise every later component would also span three cells.
		constraints.gridwidth = 3;
		add(statusLineTextField, constraints);
		constraints.gridwidth = 1;

		// Switches to the second column and restarts the row count at the top.
		constraints.gridx = 1;
		y = 0;

		for (int i = 0; i < rids.length; i++) {
			constraints.gridy = y++;
			add(rids[i], constraints);
		}

		constraints.gridy = y++;
		add(new JSeparator(SwingConstants.HORIZONTAL), constraints);

		for (int i = 0; i < pwmCommands.length; i++) {
			constraints.gridy = y++;
			add(pwmCommands[i], constraints);
		}

		JButton setPwm = new JButton("Set Pwm");
		constraints.gridy = y++;
		add(setPwm, constraints);
		setPwm.addActionListener(new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				setPwmValues();
			}
		});

		constraints.gridy = y++;
		add(setPwmPanel, constraints);

		constraints.gridy = y++;
		add(new JSeparator(SwingConstants.HORIZONTAL), constraints);

		constraints.gridy = y++;
		add(heaterPwmFreqPanel, constraints);

		constraints.gridy = y++;
		add(valvePwmFreqPanel, constraints);

		constraints.gridy = y++;
		add(new JSeparator(SwingConstants.HORIZONTAL), constraints);

		constraints.gridy = y++;
		add(vacCurrPanel, constraints);

		constraints.gridy = y++;
		add(new JSeparator(SwingConstants.HORIZONTAL), constraints);

		JButton tpButton = new JButton("Turbopump command...");
		constraints.gridy = y++;
		add(tpButton, constraints);
		tpButton.addActionListener(new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				tpFrame.setVisible(true);
			}
		});

		// Third column, again starting at row 0.
		constraints.gridx = 2;
		y = 0;

		for (int i = 0; i < digOutputs.length; i++) {
			constraints.gridy = y++;
			add(digOutputs[i], constraints);
		}

		constraints.gridy = y++;
		add(uncalibratedPanel, constraints);
	}


	/**
	 * Fetches the node only when the tree manager exists. `hardwareInitialized` then fetches it a
	 * second time and registers the event handlers; if no node is found, `hardware` keeps its
	 * previous value.
	 */
	public synchronized void initialize() {
		if (GUIMain.bfbNodeTreeManager != null) {
			hardware = GUIMain.bfbNodeTreeManager.getRemotePcuIoNode();
			if (hardware != null) {
				hardwareInitialized();
			}
		}
	}


	/**
	 * Drops the node and stops any periodic PWM resend, so the resender stops issuing commands to
	 * a node that is gone.
	 */
	public synchronized void hardwareRemoved() {
		hardware = null;
		setPwmPanel.stopThread();
	}


	/**
	 * Unregistration errors are ignored so that cleanup always goes on to stop the resender and
	 * dispose the turbopump window.
	 */
	public synchronized void shutdown() {
		try {
			if (hardware != null) {
				hardware.unregisterInputStateEventHandler(pcuIoInputStateEventHandlerDelegate);
			}
		} catch (Exception e) {
			// ignore
		}
		hardwareRemoved();
		tpFrame.setVisible(false);
		tpFrame.dispose();
	}


	/**
	 * Polls one input state and runs it through the same path as a pushed event. A null state is
	 * reported as a parse error and leaves the displayed values unchanged.
	 */
	public synchronized void updateInputValues() {
		if (isHardwareAvailable()) {
			try {
				PcuIoInputState state = hardware.getData();
				if (state != null) {
					pcuIoInputStateReceived(state);
				} else {
					writeStatusLine("InputState parse error");
				}
			} catch (Exception e) {
				writeStatusLine("Error while updating data: " + e.getMessage());
			}
		}
	}


	/**
	 * Reports success or failure from the node's boolean result. An exception is shown on the
	 * status line rather than thrown to the button.
	 */
	public synchronized void factoryCalibration() {
		if (isHardwareAvailable()) {
			try {
				if (hardware.calibrateAllZeroPressures()) {
					writeStatusLine("calibration done");
				} else {
					writeStatusLine("calibration failed");
				}
			} catch (Exception e) {
				writeStatusLine("Error while calibrating: " + e.getMessage());
			}
		}
	}

	public synchronized void dewarCalibration() {
		if (isHardwareAvailable()) {
			try {
				if (hardware.calibrateDewarZeroPressure()) {
					writeStatusLine("dewar calibration done");
				} else {
					writeStatusLine("dewar calibration failed");
				}
			} catch (Exception e) {
				writeStatusLine("Error while calibrating dewar: " + e.getMessage());
			}
		}
	}


	/**
	 * Refreshes only the displayed widgets from the node's readback: PWM text fields, output
	 * checkboxes and vacuum current. The shared `pwmCommand` and `digOut` keep their previous
	 * contents.
	 */
	public synchronized void updateOutputValues() {
		if (isHardwareAvailable()) {
			try {
				PcuIoOutputState state = hardware.readbackOutputs();
				if (state != null) {
					for (int i = 0; i < pwmCommands.length; i++) {
						pwmCommands[i].value.setText(state.pwmValues.getFloatPropertyAsString(pwmCommands[i].prop));
					}
					for (int i = 0; i < digOutputs.length; i++) {
						digOutputs[i].value.setSelected(state.digOut.getBooleanProperty(digOutputs[i].prop));
					}
					vacCurrPanel.value.setText(state.vacuumCurrent.getValueAsString());
				} else {
					writeStatusLine("OutputState parse error");
				}
			} catch (Exception e) {
				writeStatusLine("Error while updating data: " + e.getMessage());
			}
		}
	}


	/**
	 * Reads the configuration back and shows the heater and valve PWM frequencies. A null
	 * configuration only produces a status message.
	 */
	public synchronized void updateConfigValues() {
		if (isHardwareAvailable()) {
			try {
				PcuIoConfiguration config = hardware.readbackConfiguration();
				if (config != null) {
					heaterPwmFreqPanel.value.setText(config.heaterPwmFrequency.getValueAsString());
					valvePwmFreqPanel.value.setText(config.valvePwmFrequency.getValueAsString());
				} else {
					writeStatusLine("PcuIoConfiguration parse error");
				}
			} catch (Exception e) {
				writeStatusLine("Error while updating data: " + e.getMessage());
			}
		}
	}


	public synchronized void setTestMode(boolean testmode) {
		if (isHardwareAvailable()) {
			try {
				if (hardware.setTestMode(testmode)) {
					writeStatusLine("TestMode set to " + testmode);
				} else {
					writeStatusLine("Set TestMode to " + testmode + " failed");
				}
			} catch (Exception e) {
				writeStatusLine("Error while setting TestMode: " + e.getMessage());
			}
		}
	}


	/**
	 * Sends the whole shared `pwmCommand`, including every channel set so far. The Set Pwm button,
	 * each `PwmPanel` edit and `SetPwmThread` all call this.
	 */
	public synchronized void setPwmValues() {
		if (isHardwareAvailable()) {
			try {
				if (hardware.setPwm(pwmCommand)) {
					writeStatusLine("Pwm set");
				} else {
					writeStatusLine("Set pwm failed");
				}
			} catch (Exception e) {
				writeStatusLine("Error while setting pwm: " + e.getMessage());
			}
		}
	}


	/**
	 * A check with a side effect: when no node is present it also writes the "initialize first"
	 * message, so callers need not report this case themselves.
	 */
	private synchronized boolean isHardwareAvailable() {
		if (hardware != null) {
			return true;
		} else {
			writeStatusLine("Error: Sending command not possible. Initialize hardware first.");
			return false;
		}
	}


	/**
	 * Reads the node again from the tree manager. Any exception is swallowed, which leaves the
	 * panel without event registration but still usable for polling.
	 */
	public synchronized void hardwareInitialized() {
		try {
			hardware = GUIMain.bfbNodeTreeManager.getRemotePcuIoNode();
			if (hardware != null) {
				// For a remote proxy, the node is given the framework's RPC client, and the local
				// handler is registered with that client so that incoming events reach this panel.
				// The remote node itself gets the separate delegate object. A local node gets the
				// panel's handler directly.
				if (hardware instanceof AbstractNodeDelegate) {
					((AbstractNodeDelegate)hardware).rpcClient = JFramework.rpcClient;
					JFramework.rpcClient.registerEventHandler(pcuIoInputStateEventHandler);
					if (pcuIoInputStateEventHandlerDelegate == null) {
						pcuIoInputStateEventHandlerDelegate = new PcuIoInputStateEventHandlerDelegate();
					}
					hardware.registerInputStateEventHandler(pcuIoInputStateEventHandlerDelegate);
				} else {
					hardware.registerInputStateEventHandler(pcuIoInputStateEventHandler);
				}
			}
		} catch (Exception e) {
			// ignore
		}
	}


	/**
	 * Runs on whichever thread delivers the event and is not synchronized. The first exception,
	 * such as a missing or null property, stops the update silently, and the panels after that
	 * point keep their old values.
	 */
	@Override
	public void pcuIoInputStateReceived(PcuIoInputState state) {
		try {
			for (int i = 0; i < sensors.length; i++) {
				sensors[i].update(state);
			}

			for (int i = 0; i < rids.length; i++) {
				rids[i].update(state);
			}

			for (int i = 0; i < digIn.length; i++) {
				digIn[i].update(state);
			}
			// The indicator shows the negation of the uncalibrated flag, so it is lit when the
			// board is calibrated. A null flag throws on unboxing and is swallowed like any other
			// error.
			uncalibratedPanel.update(!(Boolean)state.get(PcuIoInputStatePropertyId.PCU_IO_UNCALIBRATED));

		} catch (Exception e) {
			// ignore
		}
	}


	@Override
	public void pcuIoTpAnswerReceived(TpCommand answer) {
		tpFrame.tpPanel.setAnswer(answer);
	}


	/**
	 * Row of two buttons that trigger the output and configuration readbacks on demand.
	 */
	private class GetPanel extends JPanel {
		private static final long serialVersionUID = 3669358081839617724L;

		public GetPanel() {
			setLayout(new GridBagLayout());

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(0, 0, 0, 0);
			constraints.anchor = GridBagConstraints.WEST;

			constraints.gridx = 0;
			constraints.gridy = 0;

			JButton getOutputData = new JButton("Get Output Data");
			add(getOutputData, constraints);
			getOutputData.addActionListener(new ActionListener() {
				@Override
				public synchronized void actionPerformed(ActionEvent e) {
					updateOutputValues();
				}
			});

			constraints.gridx = 1;
			JButton getConfigData = new JButton("Get Config Data");
			add(getConfigData, constraints);
			getConfigData.addActionListener(new ActionListener() {
				@Override
				public synchronized void actionPerformed(ActionEvent e) {
					updateConfigValues();
				}
			});
		}
	}


	/**
	 * Maps the two buttons of the dual-action base class to test mode on and off.
	 */
	private class TestModePanel extends AbstractDualActionPanel {
		private static final long serialVersionUID = 7130642130716100879L;

		public TestModePanel() {
			super("Start testmode", "Stop testmode");
		}

		@Override
		public void action1() {
			PcuIOPanel.this.setTestMode(true);
		}

		@Override
		public void action2() {
			PcuIOPanel.this.setTestMode(false);
		}
	}


	/**
	 * One row per digital output: the name, a checkbox, and two empty labels that pad the row to
	 * line up with the other columns.
	 */
	private class DOPanel extends JPanel {
		private static final long serialVersionUID = -3070008737031550592L;

		private final PcuIoDOPropertyId			prop;
		private final JCheckBox				value;


		public DOPanel(PcuIoDOPropertyId prop) {
			this.prop = prop;

			// The starting state comes from the shared `digOut` image, so the checkboxes reflect
			// whatever that image already holds.
			value = new JCheckBox("", digOut.getBooleanProperty(prop));
			value.addActionListener(new ActionListener() {
				@Override
				public synchronized void actionPerformed(ActionEvent e) {
					// If there is no node, or sending fails, the checkbox is reset from `digOut`,
					// so the box never shows a state that was not sent.
					if (isHardwareAvailable()) {
						try {
							boolean b = value.isSelected();
							sendChange(b);
						} catch (Exception ex) {
							setLastValue();
						}
					} else {
						setLastValue();
					}
				}
			});

			setLayout(new GridBagLayout());

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(0, 0, 0, 0);
			constraints.anchor = GridBagConstraints.WEST;

			constraints.gridx = 0;
			constraints.gridy = 0;
			add(new BLabel(prop.getName(), 160), constraints);

			constraints.gridx = 1;
			add(value, constraints);

			constraints.gridx = 2;
			add(new BLabel("", 20), constraints);

			constraints.gridx = 3;
			add(new BLabel("", 20), constraints);
		}


		/**
		 * Changes one property in the shared image, then sends all outputs. If the send throws,
		 * the previous value is restored before rethrowing, so `digOut` still matches what the
		 * node last accepted. For example: V0 false, user ticks it, put true, send fails, put
		 * false back, the listener's catch unticks the box.
		 */
		private void sendChange(boolean value) {
			boolean last = digOut.getBooleanProperty(prop);
			digOut.put(prop, value);
			try {
				hardware.setDigitalIo(digOut);
			} catch (RuntimeException e) {
				digOut.put(prop, last);
				throw e;
			}
		}


		private void setLastValue() {
			value.setSelected(digOut.getBooleanProperty(prop));
		}
	}


	/**
	 * One PWM channel row whose edits go into the shared `pwmCommand` for its property.
	 */
	private class PwmPanel extends AbstractFloatCommandsPanel {
		private static final long	serialVersionUID	= -5746062685455783739L;

		public PwmPanel(PropertyIdIfc prop) {
			super(prop, pwmCommand);
		}

		@Override
		public boolean hardwareAvailable() {
			return isHardwareAvailable();
		}

		/**
		 * Stores the new duty in the shared command and sends the full PWM set right away.
		 */
		@Override
		public void sendChange(float value) {
			pwmCommand.put(prop, value);
			setPwmValues();
		}
	}


	private class HeaterPwmFreqPanel extends AbstractShortCommandPanel {
		private static final long serialVersionUID = -651261701243610281L;

		public HeaterPwmFreqPanel(ShortCommand command) {
			super(command);
		}

		/**
		 * Writes the value into the command object held by the base class and sends it to the node
		 * in a single call.
		 */
		@Override
		public void sendChange(short value) {
			command.value = value;
			hardware.setHeaterPwmFrequency(command);
		}

		@Override
		public boolean hardwareAvailable() {
			return isHardwareAvailable();
		}
	}


	private class ValvePwmFreqPanel extends AbstractShortCommandPanel {
		private static final long serialVersionUID = 6105265309879643352L;

		public ValvePwmFreqPanel(ShortCommand command) {
			super(command);
		}

		@Override
		public void sendChange(short value) {
			command.value = value;
			hardware.setValvePwmFrequency(command);
		}

		@Override
		public boolean hardwareAvailable() {
			return isHardwareAvailable();
		}
	}


	private class VacCurrPanel extends FloatCommandPanel {
		private static final long serialVersionUID = 361501705827786034L;

		public VacCurrPanel(FloatCommand command) {
			super(command);
		}

		/**
		 * Same pattern as the frequency panels, but carries a float milliamp value for the vacuum
		 * current.
		 */
		@Override
		public void sendChange(float value) {
			command.value = value;
			hardware.setVacuumCurrent(command);
		}

		@Override
		public boolean hardwareAvailable() {
			return isHardwareAvailable();
		}
	}


	/**
	 * Read-only display of one boolean input. The checkbox is disabled, so only `update` changes
	 * it.
	 */
	private class DigInputPanel extends JPanel {
		private static final long serialVersionUID = -8179059240488081358L;

		private final PcuIoInputStatePropertyId	prop;
		private final JCheckBox				value;


		public DigInputPanel(PcuIoInputStatePropertyId prop) {
			this.prop = prop;

			value = new JCheckBox("", false);
			value.setEnabled(false);

			setLayout(new GridBagLayout());

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(0, 0, 0, 0);
			constraints.anchor = GridBagConstraints.WEST;

			constraints.gridx = 0;
			constraints.gridy = 0;
			add(new BLabel(prop.getName(), 160), constraints);

			constraints.gridx = 1;
			add(new BLabel("", 100), constraints);

			constraints.gridx = 2;
			add(new BLabel("", 40), constraints);

			constraints.gridx = 3;
			add(new BLabel("", 20), constraints);

			constraints.gridx = 4;
			add(value, constraints);
		}

		/**
		 * With `small` set to true, the checkbox sits right after the label and is followed by two
		 * padding labels, matching the `DOPanel` layout. With `small` false, the result is the
		 * same as the one-argument constructor.
		 */
		public DigInputPanel(PcuIoInputStatePropertyId prop, boolean small) {
			this.prop = prop;

			value = new JCheckBox("", false);
			value.setEnabled(false);

			setLayout(new GridBagLayout());

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(0, 0, 0, 0);
			constraints.anchor = GridBagConstraints.WEST;

			constraints.gridx = 0;
			constraints.gridy = 0;
			add(new BLabel(prop.getName(), 160), constraints);

			if (small == false) {
				constraints.gridx = 1;
				add(new BLabel("", 100), constraints);

				constraints.gridx = 2;
				add(new BLabel("", 40), constraints);

				constraints.gridx = 3;
				add(new BLabel("", 20), constraints);

				constraints.gridx = 4;
				add(value, constraints);
			} else {
				constraints.gridx = 1;
				add(value, constraints);

				constraints.gridx = 2;
				add(new BLabel("", 20), constraints);

				constraints.gridx = 3;
				add(new BLabel("", 20), constraints);
			}
		}


		/**
		 * Unboxes the property as a Boolean. A missing or non-boolean value throws, and the caller
		 * catches it.
		 */
		public void update(PcuIoInputState state) {
			boolean val = (Boolean)state.get(prop);
			value.setSelected(val);
		}
	}


	/**
	 * Controls for periodic PWM resending: a toggle button and a period field in milliseconds.
	 */
	public class SetPwmPanel extends Panel {
		private static final long	serialVersionUID	= -3014285583864689811L;

		private final JTextField				value;

		private final JButton				autoSetPwm;

		public SetPwmPanel() {
			setLayout(new GridBagLayout());

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(0, 0, 0, 0);
			constraints.anchor = GridBagConstraints.WEST;

			constraints.gridx = 0;
			constraints.gridy = 0;

			autoSetPwm = new JButton("Set pwm every");
			add(autoSetPwm, constraints);
			autoSetPwm.addActionListener(new ActionListener() {
				@Override
				public synchronized void actionPerformed(ActionEvent e) {
					// Any running resender is stopped first, so pressing the button never leaves
					// two threads running.
					if (setPwmThread != null) {
						setPwmThread.stopThread();
						setPwmThread = null;
					}
					// A `JButton`'s action command defaults to its text. "Set pwm every" starts
					// with "Se" and starts a thread, while "Stop auto update" does not and only
					// stops it. When no node is present, no thread starts and the text stays
					// unchanged.
					if (e.getActionCommand().startsWith("Se")) {
						if (isHardwareAvailable()) {
							setPwmThread = new SetPwmThread();
							setPwmThread.start();
							autoSetPwm.setText("Stop auto update");
						}
					} else {
						autoSetPwm.setText("Set pwm every");
					}
				}
			});

			value = new JTextField(10);
			value.setText(Integer.toString(pwmSetTime));
			// The period is applied only when Enter is pressed in the field. Text that is not an
			// integer is replaced by the current period.
			value.addActionListener(new ActionListener() {
				@Override
				public synchronized void actionPerformed(ActionEvent e) {
					try {
						pwmSetTime = Integer.parseInt(value.getText());
					} catch (Exception ex) {
						value.setText(Integer.toString(pwmSetTime));
					}
				}
			});
			constraints.gridx = 1;
			add(value, constraints);

			constraints.gridx = 2;
			add(new BLabel("ms", 40), constraints);

			constraints.gridx = 3;
			add(new BLabel("", 20), constraints);

			constraints.gridx = 4;
			add(new BLabel("", 20), constraints);
		}

		/**
		 * Shared by the toggle button's logic and `hardwareRemoved`; it resets the button text
		 * even when no thread was running.
		 */
		public void stopThread() {
			if (setPwmThread != null) {
				setPwmThread.stopThread();
				setPwmThread = null;
			}
			autoSetPwm.setText("Set pwm every");
		}
	}


	/**
	 * Separate window for raw turbopump messages. Closing it only hides it, so it is reused, and
	 * `shutdown` disposes it.
	 */
	public class TpFrame extends BFrame {
		private static final long serialVersionUID = 8833355924521349473L;
		private TpPanel tpPanel;


		public TpFrame() {
			super("Turbopump Command Window");

			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent event) {
					tpFrame.setVisible(false);
				}
			});

			tpPanel = new TpPanel();
			setLayout(new GridLayout(1, 1));
			add(tpPanel);
			pack();
			moveToScreenCenter();
			// Keeps the window above other windows, except when the framework runs as a client
			// applet.
			if (JFramework.getApplicationMode() != JFramework.ApplicationMode.CLIENT_APPLET) {
				setAlwaysOnTop(true);
			}
		}


		/**
		 * First row holds column headers, second row holds the send controls, third row holds the
		 * read-only fields for the received answer.
		 */
		private class TpPanel extends JPanel {
			private static final long serialVersionUID = 2599397440400985125L;

			private final JTextField address;
			private final JComboBox<String> action;
			private final JTextField parameter;
			private final JTextField data;
			private final JTextField completeCommand;

			private final JTextField answerAddress;
			private final JTextField answerCommand;
			private final JTextField answerParameter;
			private final JTextField answerData;
			private final JTextField completeAnswerData;


			public TpPanel() {
				setLayout(new GridBagLayout());

				GridBagConstraints constraints = new GridBagConstraints();
				constraints.fill = GridBagConstraints.HORIZONTAL;
				constraints.insets = new Insets(2, 2, 2, 2);
				constraints.anchor = GridBagConstraints.WEST;

				int x = 0;
				int y = 0;

				constraints.gridx = x++;
				constraints.gridy = y++;
				add(new BLabel("", 70), constraints);

				constraints.gridx = x++;
				add(new BLabel("Address", 50), constraints);

				constraints.gridx = x++;
				add(new BLabel("Command", 50), constraints);

				constraints.gridx = x++;
				add(new BLabel("Parameter", 50), constraints);

				constraints.gridx = x++;
				add(new BLabel("Data", 50), constraints);

				constraints.gridx = x++;
				add(new BLabel("Completed message, inc. length, checksum", 100), constraints);

				x = 0;

				constraints.gridx = x++;
				constraints.gridy = y++;
				JButton sendButton = new JButton("Send: ");
				add(sendButton, constraints);
				sendButton.addActionListener(new ActionListener() {
					@Override
					public synchronized void actionPerformed(ActionEvent e) {
						// Address and parameter must parse as integers from 0 to 999, otherwise an
						// error dialog is shown and nothing is sent. The original text, with
						// leading zeros such as "000", is passed on unchanged.
						if (isHardwareAvailable()) {
							String tpAddress = address.getText();
							try {
								int iValue = Integer.parseInt(tpAddress);
								if (iValue < 0 || iValue > 999) {
									throw new Exception("Address out of range");
								}
							} catch (Exception ex) {
								JOptionPane.showMessageDialog(tpFrame, ex.toString() + ex.getMessage(), "Address parsing error", JOptionPane.ERROR_MESSAGE);
								return;
							}

							// The command field is the binary string of twice the combo index:
							// "get" (index 0) becomes "0" and "set" (index 1) gives 2, which
							// becomes "10".
							String tpAction = Integer.toBinaryString(2 * action.getSelectedIndex());

							String tpParameter = parameter.getText();
							try {
								int iValue = Integer.parseInt(tpParameter);
								if (iValue < 0 || iValue > 999) {
									throw new Exception("Parameter out of range");
								}
							} catch (Exception ex) {
								JOptionPane.showMessageDialog(tpFrame, ex.toString() + ex.getMessage(), "Parameter parsing error", JOptionPane.ERROR_MESSAGE);
								return;
							}

							String tpData = data.getText();

							TpCommand tpCommand;
							try {
								tpCommand = new TpCommand(tpAddress, tpAction, tpParameter, tpData);
							} catch (Exception ex) {
								JOptionPane.showMessageDialog(tpFrame, ex.toString() + ex.getMessage(), "Error while creating Tp command", JOptionPane.ERROR_MESSAGE);
								return;
							}
							// Shows the full message built by `TpCommand` before it is sent, so it
							// stays visible even when the send fails.
							completeCommand.setText(tpCommand.getCompleteCommand());

							if (hardware.sendTurbopumpCommand(tpCommand) == false) {
								JOptionPane.showMessageDialog(tpFrame, "Sending command failed", "Error", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				});
				address = new JTextField(5);
				address.setText("000");
				constraints.gridx = x++;
				add(address, constraints);
				action = new JComboBox<String>();
				action.addItem("get");
				action.addItem("set");
				constraints.gridx = x++;
				add(action, constraints);
				parameter = new JTextField(5);
				constraints.gridx = x++;
				add(parameter, constraints);
				data = new JTextField(20);
				constraints.gridx = x++;
				add(data, constraints);
				completeCommand = new JTextField(30);
				completeCommand.setEnabled(false);
				constraints.gridx = x++;
				add(completeCommand, constraints);

				constraints.gridy = y++;

				x = 0;

				constraints.gridx = x++;
				add(new BLabel("Received: ", 50), constraints);
				answerAddress = new JTextField(5);
				answerAddress.setEnabled(false);
				constraints.gridx = x++;
				add(answerAddress, constraints);
				answerCommand = new JTextField(5);
				answerCommand.setEnabled(false);
				constraints.gridx = x++;
				add(answerCommand, constraints);
				answerParameter = new JTextField(5);
				answerParameter.setEnabled(false);
				constraints.gridx = x++;
				add(answerParameter, constraints);
				answerData = new JTextField(20);
				answerData.setEnabled(false);
				constraints.gridx = x++;
				add(answerData, constraints);
				completeAnswerData = new JTextField(30);
				completeAnswerData.setEnabled(false);
				constraints.gridx = x++;
				add(completeAnswerData, constraints);
			}


			/**
			 * Answers come from the event thread, so the text fields are updated on the Swing
			 * thread through `invokeLater`.
			 */
			public void setAnswer(final TpCommand answer) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						answerAddress.setText(answer.getAddress());
						answerCommand.setText(answer.getCommand());
						answerParameter.setText(answer.getParameter());
						answerData.setText(answer.getData());
						completeAnswerData.setText(answer.getCompleteCommand());
					}
				});
			}
		}
	}


	/**
	 * Calls `setPwmValues` repeatedly, pausing `pwmSetTime` milliseconds between calls, until
	 * `stopThread` clears `running`.
	 */
	public class SetPwmThread extends Thread {
		private volatile boolean running = true;


		public SetPwmThread() {
			setName("PcuIOAutoSetPwmThread");
		}


		@Override
		public void run() {
			while (running) {
				try {
					setPwmValues();
					// Waiting on its own monitor gives an interruptible pause. The period is read
					// fresh each cycle, so a new value takes effect after the current wait.
					synchronized (this) {
						wait(pwmSetTime);
					}
				} catch (InterruptedException ie) {
					interrupt();
				} catch (Exception e) {
					writeStatusLine("Error while setting pwm automatically");
				}
			}
		}


		/**
		 * Clears the flag, wakes a sleeping wait by interrupting, and then waits at most one
		 * second for the thread to end. The "stopped" message is written even if the thread is
		 * still running.
		 */
		public void stopThread() {
			try {
				running = false;
				interrupt();
				join(1000);
			} catch (Exception e) {
				writeStatusLine("Error while stopping SetPwmThread");
			}
			writeStatusLine("SetPwmThread stopped");
		}
	}


	/**
	 * Called from the Swing thread and from `SetPwmThread`; `synchronized` serializes writers on
	 * the panel lock.
	 */
	public synchronized void writeStatusLine(String text) {
		statusLineTextField.setText(text);
	}
}

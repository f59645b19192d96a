/*
 * A Swing debug panel for a remote Cu5Io node. It shows sensor, rid and digital input readings,
 * lets the user toggle digital outputs, edit PWM values and PWM frequencies, and send raw
 * turbopump and compressor messages. initialize fetches the node from GUIMain.bfbNodeTreeManager,
 * and hardwareInitialized registers the input state handler and reads back outputs and
 * configuration. Input states arrive either as events through cu5IoInputStateReceived or by
 * polling through updateInputValues, and both routes update the same row panels. Outgoing PWM and
 * digital output commands are built in the static pwmCommand and digOut objects. Every sending
 * path goes through isHardwareAvailable, and shutdown unregisters the handler, stops the auto PWM
 * thread and disposes the two command frames.
 */
package ch.bruker.debug.gui;

import ch.bruker.bfb.nodetree.node.AbstractNodeDelegate;
import ch.bruker.bfb.nodetree.node.SpecificCu5IoNodeIfc;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoConfiguration;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoDOPropertyId;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoDigitalOutput;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoInputState;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoInputStateEventHandler;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoInputStateEventHandlerDelegate;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoInputStateEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoInputStatePropertyId;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoOutputState;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoPwmCommand;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoPwmPropertyId;
import ch.bruker.bfb.nodetree.node.io.FloatCommand;
import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;
import ch.bruker.bfb.nodetree.node.pcuio.TpCommand;
import ch.bruker.debug.gui.util.AbstractDualActionPanel;
import ch.bruker.debug.gui.util.AbstractFloatCommandPanel;
import ch.bruker.debug.gui.util.AbstractFloatCommandsPanel;
import ch.bruker.debug.gui.util.BitLedPanel;
import ch.bruker.debug.gui.util.SensorValuePanel;
import ch.bruker.jac.main.JFramework;
import ch.bruker.util.com.SumitomoAnswer;
import ch.bruker.util.com.SumitomoCommand;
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
 * Implementing the handler interface lets the handler object built in the constructor call back
 * into this panel when input states, turbopump answers and compressor answers arrive.
 */
public class Cu5IoPanel extends JPanel implements Cu5IoInputStateEventHandlerIfc, BGUIConstants.General, BGUIConstants.Panel {
	// ///////////////////////////////
	// constant values
	//
	private static final long serialVersionUID = -8978811779587390349L;

	// ///////////////////////////////
	// data
	//
	private SpecificCu5IoNodeIfc hardware = null;
	/**
	 * Wraps this panel. In hardwareInitialized it is registered with the RPC client when the node
	 * is a delegate, and with the node itself otherwise.
	 */
	private final Cu5IoInputStateEventHandler cu5IoInputStateEventHandler;
	/**
	 * Created lazily on the first delegate registration and then reused, so later
	 * re-initializations register the same object and shutdown can unregister it.
	 */
	private Cu5IoInputStateEventHandlerDelegate cu5IoInputStateEventHandlerDelegate = null;
	//
	private BLabel statusLineTextField;
	/**
	 * Static, so all panel instances share it. It holds every PWM value; PwmPanel rows write into
	 * it, setPwmValues sends it as a whole, and updateOutputValues reads three rows back from it.
	 */
	private final static Cu5IoPwmCommand pwmCommand;
	/**
	 * Static shared set of all digital outputs. A DOPanel toggle changes one entry and sends the
	 * whole set, so this object holds the last commanded state of every output.
	 */
	private final static Cu5IoDigitalOutput digOut;
	/**
	 * The running auto-send thread, or null. The auto button replaces it, and
	 * SetPwmPanel.stopThread clears it.
	 */
	private SetPwmThread setPwmThread = null;
	/**
	 * Interval in milliseconds between automatic sends. It is volatile because SetPwmThread reads
	 * it while the text field listener on the event thread writes it.
	 */
	private volatile int pwmSetTime = 1000;
	/**
	 * Both frames are built once and only hidden when closed, so the buttons reopen the same
	 * windows with their last contents until shutdown disposes them.
	 */
	private final TpFrame tpFrame;
	private final CprFrame cprFrame;
	//
	private final ValvePwmFreqPanel valvePwmFreqPanel;
	private final HeaterPwmFreqPanel heaterPwmFreqPanel;
	private final MriHeaterPwmFreqPanel mriHeaterPwmFreqPanel;
	/**
	 * Fed with the inverted CU5IO_UNCALIBRATED flag in cu5IoInputStateReceived.
	 */
	private final BitLedPanel uncalibratedPanel;
	private final SetPwmPanel setPwmPanel;
	/**
	 * Digital output rows, in the order they appear top to bottom in the third column.
	 */
	private final DOPanel[] digOutputs;
	/**
	 * PWM rows; the index positions matter, because updateOutputValues addresses rows 8, 11 and 12
	 * by number (V5_HE_SUP, V8_HE_DUMP and V8_HE_DUMP_PWM in the order below), so reordering the
	 * array changes which rows show commanded values.
	 */
	private final PwmPanel[] pwmCommands;
	/**
	 * Analog reading rows for the first column, refreshed from every input state.
	 */
	private final SensorValuePanel[] sensors;
	/**
	 * Rid reading rows at the top of the second column, refreshed from the same input state as the
	 * sensors.
	 */
	private final SensorValuePanel[] rids;
	private final DigInputPanel[] digIn;

	// ///////////////////////////////
	// code
	//
	public Cu5IoPanel() {
		// variables
		tpFrame = new TpFrame();
		cprFrame = new CprFrame();
		valvePwmFreqPanel = new ValvePwmFreqPanel(new FloatCommand(
				"Valve pwm frequency", "Hz"));
		heaterPwmFreqPanel = new HeaterPwmFreqPanel(new FloatCommand(
				"Heater pwm frequency", "Hz"));
		mriHeaterPwmFreqPanel = new MriHeaterPwmFreqPanel(new FloatCommand(
				"MRI Heater pwm frequency", "Hz"));
		uncalibratedPanel = new BitLedPanel("Caibration");
		setPwmPanel = new SetPwmPanel();
		// keep order!
		digOutputs = new DOPanel[] {
				new DOPanel(Cu5IoDOPropertyId.CU5IO_V11_PROBE_VACUUM),
				new DOPanel(Cu5IoDOPropertyId.CU5IO_V12_COLDBOX_VACUUM),
				new DOPanel(Cu5IoDOPropertyId.CU5IO_V13_EMERG_LIFT),
				new DOPanel(Cu5IoDOPropertyId.CU5IO_V14_EM_VT_GAS_OFF),
				new DOPanel(Cu5IoDOPropertyId.CU5IO_V14_EM_VT_GAS_ON),
				new DOPanel(Cu5IoDOPropertyId.CU5IO_V15_CRP_VACUUM),
				new DOPanel(Cu5IoDOPropertyId.CU5IO_V17_BSNL),
				new DOPanel(Cu5IoDOPropertyId.CU5IO_V18_PARTIAL_LOAD),
				new DOPanel(Cu5IoDOPropertyId.CU5IO_V19_VT_CALIB),
				new DOPanel(Cu5IoDOPropertyId.CU5IO_V20_EM_VT_GAS_CLOSE),
				new DOPanel(Cu5IoDOPropertyId.CU5IO_V21_RES1),
				new DOPanel(Cu5IoDOPropertyId.CU5IO_V22_RES2),
				new DOPanel(Cu5IoDOPropertyId.CU5IO_V23_RES3),
				new DOPanel(Cu5IoDOPropertyId.CU5IO_SW2_RP_ON),
				new DOPanel(Cu5IoDOPropertyId.CU5IO_SW3_TP_ON),
				new DOPanel(Cu5IoDOPropertyId.CU5IO_SW7_COMPRESSOR_ON),
				new DOPanel(Cu5IoDOPropertyId.CU5IO_SW6_PREAMP_OFF),
				new DOPanel(Cu5IoDOPropertyId.CU5IO_SW10_BVT_ENABLE),
				new DOPanel(Cu5IoDOPropertyId.CU5IO_SW11_SAMPLE_SUPPLY),
				new DOPanel(Cu5IoDOPropertyId.CU5IO_SW12_MRI_ALARM),
				new DOPanel(Cu5IoDOPropertyId.CU5IO_SW14_COLDHEAD_OFF),
				new DOPanel(Cu5IoDOPropertyId.CU5IO_SW20_TP_REM_PRIO),
				new DOPanel(Cu5IoDOPropertyId.CU5IO_SW21_TP_RESET_ERROR) };
		// keep order!
		pwmCommands = new PwmPanel[] {
				new PwmPanel(Cu5IoPwmPropertyId.CU5IO_PWM_H1_STAGE1_HEATER),
				new PwmPanel(Cu5IoPwmPropertyId.CU5IO_PWM_H5_INSERT_HEATER),
				new PwmPanel(Cu5IoPwmPropertyId.CU5IO_PWM_H6_PREAMP_HEATER),
				new PwmPanel(Cu5IoPwmPropertyId.CU5IO_PWM_H7_BOTTOM_HEATER),
				new PwmPanel(Cu5IoPwmPropertyId.CU5IO_PWM_H8_MRI_HEATER),
				new PwmPanel(Cu5IoPwmPropertyId.CU5IO_PWM_HX_HEATER),
				new PwmPanel(Cu5IoPwmPropertyId.CU5IO_PWM_BSNL_HEATER),
				new PwmPanel(Cu5IoPwmPropertyId.CU5IO_PWM_V4_WC_BYPASS),
				new PwmPanel(Cu5IoPwmPropertyId.CU5IO_PWM_V5_HE_SUP),
				new PwmPanel(Cu5IoPwmPropertyId.CU5IO_PWM_V6_HECOMP_SUP),
				new PwmPanel(Cu5IoPwmPropertyId.CU5IO_PWM_V7_HECOMP_RET),
				new PwmPanel(Cu5IoPwmPropertyId.CU5IO_PWM_V8_HE_DUMP),
				new PwmPanel(Cu5IoPwmPropertyId.CU5IO_PWM_V8_HE_DUMP_PWM),
				new PwmPanel(Cu5IoPwmPropertyId.CU5IO_PWM_V9_WU_BYPASS),
				new PwmPanel(Cu5IoPwmPropertyId.CU5IO_PWM_V10_CD_BYPASS) };
		// keep order!
		sensors = new SensorValuePanel[] {
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_INSERT_TEMPERATURE),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_STAGE1_TEMPERATURE),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_STAGE2_TEMPERATURE),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_CRP_VACUUM),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_PREAMP_TEMPERATURE),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_CCIN_TEMPERATURE),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_CCOUT_TEMPERATURE),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_WCIN_TEMPERATURE),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_WCOUT_TEMPERATURE),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_SAMPLE_TEMPERATURE),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_BOTTOM_TEMPERATURE),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_HESUP_PRESSURE),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_HERET_PRESSURE),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_CU_VACUUM),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_LCOUT_TEMPERATURE),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_MAIN_GAS_PRESSURE),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_BACKUP_GAS_PRESSURE),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_VT_GAS_PRESSURE),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_FAN1_SPEED),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_FAN2_SPEED),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_MRI_RF_WIN_TEMPERATURE),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_MRI_RF_WIN_LIM_TEMPERATURE),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_PARTIAL_LOAD_VACUUM),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_RES_TEMPERATURE),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_RP_CURRENT),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_HX_CURRENT),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_IO_BOARD_TEMPERATURE) };
		// keep order!
		rids = new SensorValuePanel[] {
				new SensorValuePanel(Cu5IoInputStatePropertyId.CU5IO_RID_CRP),
				new SensorValuePanel(
						Cu5IoInputStatePropertyId.CU5IO_RID_COMPRESSOR),
				new SensorValuePanel(Cu5IoInputStatePropertyId.CU5IO_RID_BOTTOM),
				new SensorValuePanel(Cu5IoInputStatePropertyId.CU5IO_RID_BSNL),
				new SensorValuePanel(Cu5IoInputStatePropertyId.CU5IO_RID_VBSNL) };
		// All entries use the small layout so the checkbox sits right after the 160-wide label,
		// lining up with the DOPanel rows above them in the third column.
		digIn = new DigInputPanel[] {
				new DigInputPanel(
						Cu5IoInputStatePropertyId.CU5IO_TP_ON_SPEED, true),
				new DigInputPanel(
						Cu5IoInputStatePropertyId.CU5IO_TP_HIGH_POWER, true),
				new DigInputPanel(
						Cu5IoInputStatePropertyId.CU5IO_TP_NO_ERROR, true),
				new DigInputPanel(
						Cu5IoInputStatePropertyId.CU5IO_COMPRESSOR_OK, true),
				new DigInputPanel(Cu5IoInputStatePropertyId.CU5IO_TP_RESERVED,
						true) };

		// init
		cu5IoInputStateEventHandler = new Cu5IoInputStateEventHandler(this);

		// configure gui
		setLayout(new GridBagLayout());
		// One constraints object is reused for every add, because GridBagLayout stores a copy of
		// the constraints when each component is added.
		final GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(6, 8, 6, 16);
		c.insets = new Insets(0, 8, 0, 16);

		// column1
		// keep order!
		int y = 0;
		// Column 0 holds the sensor rows, then the calibration button, test mode buttons, readback
		// buttons, a blank spacer row and the status line.
		c.gridx = 0;
		for (int i = 0; i < sensors.length; i++) {
			c.gridy = y++;
			add(sensors[i], c);
		}
		final JButton calibrateAll = new JButton("Factory calibrate all zero pressures");
		c.gridy = y++;
		add(calibrateAll, c);
		// The button runs factoryCalibration on the event thread, which takes the panel lock and
		// reports the outcome on the status line.
		calibrateAll.addActionListener(new ActionListener() {
			@Override
			public synchronized void actionPerformed(final ActionEvent e) {
				factoryCalibration();
			}
		});

		c.gridy = y++;
		add(new TestModePanel(), c);
		c.gridy = y++;
		add(new GetPanel(), c);

		// Empty label used as a spacer row above the status line.
		c.gridy = y++;
		add(new BLabel(""), c);

		statusLineTextField = new BLabel("");
		c.gridy = y++;
		// The status line spans all three columns so long messages are not clipped to the first
		// column width; gridwidth is reset afterwards so later components occupy single cells.
		c.gridwidth = 3;
		add(statusLineTextField, c);
		c.gridwidth = 1;

		// column2
		c.gridx = 1;
		// keep order!
		y = 0;
		// y restarts at 0 for each column so all three columns start at the top row.
		for (int i = 0; i < rids.length; i++) {
			c.gridy = y++;
			add(rids[i], c);
		}
		c.gridy = y++;
		add(new JSeparator(SwingConstants.HORIZONTAL), c);

		for (int i = 0; i < pwmCommands.length; i++) {
			c.gridy = y++;
			add(pwmCommands[i], c);
		}
		final JButton setPwm = new JButton("Set Pwm");
		c.gridy = y++;
		add(setPwm, c);
		// Sends the current contents of pwmCommand once; unlike PwmPanel.sendChange, this does not
		// first copy the row fields into it.
		setPwm.addActionListener(new ActionListener() {
			@Override
			public synchronized void actionPerformed(final ActionEvent e) {
				setPwmValues();
			}
		});
		c.gridy = y++;
		add(setPwmPanel, c);

		c.gridy = y++;
		add(new JSeparator(SwingConstants.HORIZONTAL), c);

		c.gridy = y++;
		add(heaterPwmFreqPanel, c);
		c.gridy = y++;
		add(mriHeaterPwmFreqPanel, c);
		c.gridy = y++;
		add(valvePwmFreqPanel, c);

		c.gridy = y++;
		add(new JSeparator(SwingConstants.HORIZONTAL), c);

		final JButton tpButton = new JButton("Turbopump command...");
		c.gridy = y++;
		add(tpButton, c);
		tpButton.addActionListener(new ActionListener() {
			@Override
			public synchronized void actionPerformed(final ActionEvent e) {
				// Shows the frame built in the constructor; closing it only hides it, so the
				// fields keep their last values.
				tpFrame.setVisible(true);
			}
		});

		final JButton cprButton = new JButton("Compressor command...");
		c.gridy = y++;
		add(cprButton, c);
		cprButton.addActionListener(new ActionListener() {
			@Override
			public synchronized void actionPerformed(final ActionEvent e) {
				cprFrame.setVisible(true);
			}
		});

		// column3
		c.gridx = 2;
		// keep order!
		y = 0;
		// Column 2 holds the digital outputs, then the calibration LED, then the read-only digital
		// inputs.
		for (int i = 0; i < digOutputs.length; i++) {
			c.gridy = y++;
			add(digOutputs[i], c);
		}
		c.gridy = y++;
		add(uncalibratedPanel, c);
		for (int i = 0; i < digIn.length; i++) {
			c.gridy = y++;
			add(digIn[i], c);
		}

	}

	/**
	 * hardwareInitialized is called only when the manager returns a node; it fetches the node
	 * again itself. If the manager is null, hardware keeps whatever value it had before.
	 */
	public synchronized void initialize() {
		if (GUIMain.bfbNodeTreeManager != null) {
			hardware = GUIMain.bfbNodeTreeManager.getRemoteCu5IoNode();
			if (hardware != null) {
				hardwareInitialized();
			}
		}
	}

	/**
	 * Clearing the reference makes every later isHardwareAvailable check fail. The auto PWM thread
	 * is stopped so it does not keep trying to send; no handlers are unregistered here.
	 */
	public synchronized void hardwareRemoved() {
		hardware = null;
		setPwmPanel.stopThread();
	}

	/**
	 * The handler is unregistered while hardware is still set. Any exception is ignored so the
	 * thread stop and frame disposal below still run.
	 */
	public synchronized void shutdown() {
		try {
			if (hardware != null) {
				this.hardware
						.unregisterInputStateEventHandler(this.cu5IoInputStateEventHandlerDelegate);
			}
		} catch (final Exception e) {
			// ignore
		}
		hardwareRemoved();
		tpFrame.setVisible(false);
		tpFrame.dispose();
		cprFrame.setVisible(false);
		cprFrame.dispose();
	}

	/**
	 * Polling counterpart to the event path: a fetched state goes through cu5IoInputStateReceived,
	 * so polled and pushed data update the rows the same way. A null result is reported as a parse
	 * error.
	 */
	public synchronized void updateInputValues() {
		if (isHardwareAvailable()) {
			try {
				final Cu5IoInputState data = hardware.getData();
				if (data != null) {
					cu5IoInputStateReceived(data);
				} else {
					writeStatusLine("InputState parse error");
				}
			} catch (final Exception e) {
				writeStatusLine(new StringBuilder("Error while updating data: ").append(e.getMessage()).toString());
			}
		}
	}

	/**
	 * The node's boolean result selects the status text; an exception's message is shown instead.
	 */
	public synchronized void factoryCalibration() {
		if (isHardwareAvailable()) {
			try {
				if (hardware.calibrateAllZeroPressures()) {
					writeStatusLine("calibration done");
				} else {
					writeStatusLine("calibration failed");
				}
			} catch (final Exception e) {
				writeStatusLine(new StringBuilder("Error while calibrating: ").append(e.getMessage()).toString());
			}
		}
	}

	/**
	 * Fills the PWM fields and output checkboxes from the node's readback of its current outputs.
	 * The three frequency fields are handled separately in updateConfigValues.
	 */
	public synchronized void updateOutputValues() {
		if (isHardwareAvailable()) {
			try {
				// try to read data from hardware
				final Cu5IoOutputState data = hardware.readbackOutputs();
				// On a non-null readback every PWM row is first set from the readback, and then
				// rows 8, 11 and 12 are overwritten from the shared pwmCommand.
				if (data != null) {
					// keep order!
					for (int i = 0; i < pwmCommands.length; i++) {
						pwmCommands[i].value.setText(data.pwmValues
								.getFloatPropertyAsString(pwmCommands[i].prop));
					}
					// these entries show the last commanded values instead
					pwmCommands[8].value
							.setText(pwmCommand
									.getFloatPropertyAsString(pwmCommands[8].prop));
					pwmCommands[11].value
							.setText(pwmCommand
									.getFloatPropertyAsString(pwmCommands[11].prop));
					pwmCommands[12].value
							.setText(pwmCommand
									.getFloatPropertyAsString(pwmCommands[12].prop));
					// keep order!
					for (int i = 0; i < digOutputs.length; i++) {
						// setSelected does not fire an ActionEvent, so this refresh does not send
						// commands back. digOut is not updated here, so a later failed toggle
						// reverts a box to the last commanded value rather than to this readback.
						digOutputs[i].value
								.setSelected(data.digOut
										.getBooleanProperty(digOutputs[i].prop));
					}
				} else {
					writeStatusLine("OutputState parse error");
				}
			} catch (final Exception e) {
				writeStatusLine(new StringBuilder("Error while updating data: ").append(e.getMessage()).toString());
			}
		}
	}

	/**
	 * Copies the heater, MRI heater and valve PWM frequencies from the configuration readback into
	 * their text fields.
	 */
	public synchronized void updateConfigValues() {
		if (isHardwareAvailable()) {
			try {
				final Cu5IoConfiguration data = hardware.readbackConfiguration();
				if (data != null) {
					heaterPwmFreqPanel.value
							.setText(data.heaterPwmFrequency
									.getValueAsString());
					mriHeaterPwmFreqPanel.value
							.setText(data.mriHeaterPwmFrequency
									.getValueAsString());
					valvePwmFreqPanel.value
							.setText(data.valvePwmFrequency.getValueAsString());
				} else {
					writeStatusLine("Cu5IoConfiguration parse error");
				}
			} catch (final Exception e) {
				writeStatusLine(new StringBuilder("Error while updating data: ").append(e.getMessage()).toString());
			}
		}
	}

	/**
	 * The status line reports success, refusal (false from the node) or the exception message.
	 */
	public synchronized void setTestMode(final boolean testmode) {
		if (isHardwareAvailable()) {
			try {
				if (hardware.setTestMode(testmode)) {
					writeStatusLine(new StringBuilder("TestMode set to ").append(testmode).toString());
				} else {
					writeStatusLine(new StringBuilder("Set TestMode to ").append(testmode).append(" failed").toString());
				}
			} catch (final Exception e) {
				writeStatusLine(new StringBuilder("Error while setting TestMode: ").append(e.getMessage()).toString());
			}
		}
	}

	/**
	 * Sends the whole shared pwmCommand. It is called by the Set Pwm button, by
	 * PwmPanel.sendChange and repeatedly by SetPwmThread; the panel lock serializes these calls.
	 */
	public synchronized void setPwmValues() {
		if (isHardwareAvailable()) {
			try {
				if (hardware.setPwm(pwmCommand)) {
					writeStatusLine("Pwm set");
				} else {
					writeStatusLine("Set pwm failed");
				}
			} catch (final Exception e) {
				writeStatusLine(new StringBuilder("Error while setting pwm: ").append(e.getMessage()).toString());
			}
		}
	}

	/**
	 * Writing the error here means callers only test the result and need no message of their own.
	 */
	private synchronized boolean isHardwareAvailable() {
		if (hardware == null) {
			writeStatusLine("Error: Sending command not possible. Initialize hardware first.");
			return false;
		}
		return true;
	}

	/**
	 * For a delegate node, the framework's RPC client is attached to it, the panel's handler is
	 * registered with that client to receive incoming events, and the node gets the delegate
	 * object. Any other node gets the handler directly. Afterwards outputs and configuration are
	 * read back so the rows match the device; exceptions are swallowed, so hardware can stay set
	 * after a partial failure.
	 */
	public synchronized void hardwareInitialized() {
		try {
			hardware = GUIMain.bfbNodeTreeManager.getRemoteCu5IoNode();
			if (hardware != null) {
				if (hardware instanceof AbstractNodeDelegate) {
					((AbstractNodeDelegate) hardware).rpcClient = JFramework.rpcClient;
					JFramework.rpcClient
							.registerEventHandler(this.cu5IoInputStateEventHandler);
					if (cu5IoInputStateEventHandlerDelegate == null) {
						this.cu5IoInputStateEventHandlerDelegate = new Cu5IoInputStateEventHandlerDelegate();
					}
					hardware.registerInputStateEventHandler(cu5IoInputStateEventHandlerDelegate);
				} else {
					hardware.registerInputStateEventHandler(this.cu5IoInputStateEventHandler);
				}
				updateOutputValues();
				updateConfigValues();
			}
		} catch (final Exception e) {
			// ignore
		}
	}

	/**
	 * Not synchronized, so it runs on whichever thread delivers the event. Rows are updated in
	 * order, and the first exception (such as a missing or non-Boolean entry) silently skips all
	 * remaining updates, including the calibration LED, which comes last.
	 */
	@Override
	public void cu5IoInputStateReceived(final Cu5IoInputState data) {
		try {
			for (int i = 0; i < sensors.length; i++) {
				sensors[i].update(data);
			}
			for (int i = 0; i < rids.length; i++) {
				rids[i].update(data);
			}
			for (int i = 0; i < digIn.length; i++) {
				digIn[i].update(data);
			}
			// Negated so the LED panel receives true when the device reports itself calibrated.
			uncalibratedPanel
					.update(!((Boolean) data
							.get(Cu5IoInputStatePropertyId.CU5IO_UNCALIBRATED))
							.booleanValue());
		} catch (final Exception e) {
			// ignore
		}
	}

	@Override
	public void cu5IoTpAnswerReceived(final TpCommand answer) {
		// Forwarded to the frame's panel, which moves the field updates onto the event thread.
		tpFrame.tpPanel.setAnswer(answer);
	}

	@Override
	public void cu5IoCprAnswerReceived(final int[] answer) {
		// Same route as the turbopump answer; the raw int array is parsed later, on the event
		// thread.
		cprFrame.cprPanel.setAnswer(answer);
	}

	// ///////////////////////////////////
	// sub classes
	//
	private class GetPanel extends JPanel {
		private static final long serialVersionUID = 3669358081839617724L;

		/**
		 * Two buttons that trigger the output and configuration readbacks on demand.
		 */
		public GetPanel() {
			setLayout(new GridBagLayout());
			final GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(0, 0, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			c.gridx = 0;
			c.gridy = 0;

			final JButton getOutputData = new JButton("Get Output Data");
			add(getOutputData, c);
			getOutputData.addActionListener(new ActionListener() {
				@Override
				public synchronized void actionPerformed(final ActionEvent e) {
					updateOutputValues();
				}
			});
			c.gridx = 1;
			final JButton getConfigData = new JButton("Get Config Data");
			add(getConfigData, c);
			getConfigData.addActionListener(new ActionListener() {
				@Override
				public synchronized void actionPerformed(final ActionEvent e) {
					updateConfigValues();
				}
			});
		}
	}

	/**
	 * Maps the two buttons of the dual action panel to switching test mode on and off.
	 */
	private class TestModePanel extends AbstractDualActionPanel {
		private static final long serialVersionUID = 7130642130716100879L;

		public TestModePanel() {
			super("Start testmode", "Stop testmode");
		}

		@Override
		public void action1() {
			setTestMode(true);
		}

		@Override
		public void action2() {
			setTestMode(false);
		}
	}

	/**
	 * One row per digital output. The checkbox starts from the shared digOut entry, and any failed
	 * or impossible send puts it back to that entry.
	 */
	private class DOPanel extends JPanel {
		private static final long serialVersionUID = -3070008737031550592L;
		private final Cu5IoDOPropertyId prop;
		private final JCheckBox value;

		public DOPanel(final Cu5IoDOPropertyId prop) {
			this.prop = prop;
			value = new JCheckBox("", digOut.getBooleanProperty(prop));
			value.addActionListener(new ActionListener() {
				@Override
				public synchronized void actionPerformed(final ActionEvent e) {
					// The new state is sent only with hardware present; otherwise, or when sending
					// throws, the box is reverted so it does not show a state that was never
					// commanded.
					if (isHardwareAvailable()) {
						boolean b;
						try {
							b = value.isSelected();
							sendChange(b);
						} catch (final Exception ex) {
							setLastValue();
						}
					} else {
						setLastValue();
					}
				}
			});
			setLayout(new GridBagLayout());
			final GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(0, 0, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			c.gridx = 0;
			c.gridy = 0;
			add(new BLabel(prop.getName(), 160), c);
			c.gridx = 1;
			add(value, c);
			c.gridx = 2;
			final BLabel gapLabel = new BLabel("", 20);
			add(gapLabel, c);
			c.gridx = 3;
			final BLabel gapLabel2 = new BLabel("", 20);
			add(gapLabel2, c);
		}

		/**
		 * Updates the shared set first, because setDigitalIo sends the whole set. On a
		 * RuntimeException the entry is restored so digOut still holds the last successfully sent
		 * state, and the exception is rethrown so the listener reverts the box. Example: V11 goes
		 * from false to true, setDigitalIo throws, V11 is put back to false and the box is
		 * unticked.
		 */
		private void sendChange(final boolean value) {
			final boolean last = digOut.getBooleanProperty(prop);
			Cu5IoPanel.digOut.put(prop, value);
			try {
				Cu5IoPanel.this.hardware.setDigitalIo(digOut);
			} catch (final RuntimeException e) {
				Cu5IoPanel.digOut.put(prop, last);
				throw e;
			}
		}

		/**
		 * Restores the checkbox from the shared set.
		 */
		private void setLastValue() {
			value.setSelected(digOut.getBooleanProperty(prop));
		}
	}

	/**
	 * The base panel is given the property id and the shared pwmCommand, so every row edits the
	 * same command object.
	 */
	private class PwmPanel extends AbstractFloatCommandsPanel {
		private static final long serialVersionUID = -5746062685455783739L;

		public PwmPanel(final PropertyIdIfc prop) {
			super(prop, pwmCommand);
		}

		@Override
		public boolean hardwareAvailable() {
			return isHardwareAvailable();
		}

		/**
		 * The value argument is not used. Every row's current field value is copied into
		 * pwmCommand, so editing one row also sends any unsent edits in other rows. A row whose
		 * getValue throws is reverted and keeps its old entry, and then the full command is sent.
		 */
		@Override
		public void sendChange(final float value) {
			for (final PwmPanel panel : pwmCommands) {
				try {
					pwmCommand.put(panel.prop, panel.getValue());
				} catch (final Exception ex) {
					panel.setLastValue();
				}
			}
			setPwmValues();
		}
	}

	/**
	 * Frequency editor: sendChange stores the value in the base class command and sends it with
	 * setHeaterPwmFrequency.
	 */
	private class HeaterPwmFreqPanel extends AbstractFloatCommandPanel {
		private static final long serialVersionUID = -651261701243610281L;

		public HeaterPwmFreqPanel(final FloatCommand command) {
			super(command);
		}

		@Override
		public void sendChange(final float value) {
			command.value = value;
			Cu5IoPanel.this.hardware.setHeaterPwmFrequency(command);
		}

		@Override
		public boolean hardwareAvailable() {
			return isHardwareAvailable();
		}
	}

	/**
	 * Same pattern as the heater frequency panel, sending through setMriHeaterPwmFrequency.
	 */
	private class MriHeaterPwmFreqPanel extends AbstractFloatCommandPanel {
		private static final long serialVersionUID = -651261701243610281L;

		public MriHeaterPwmFreqPanel(final FloatCommand command) {
			super(command);
		}

		@Override
		public void sendChange(final float value) {
			command.value = value;
			Cu5IoPanel.this.hardware.setMriHeaterPwmFrequency(command);
		}

		@Override
		public boolean hardwareAvailable() {
			return isHardwareAvailable();
		}
	}

	/**
	 * Same pattern again, sending through setValvePwmFrequency.
	 */
	private class ValvePwmFreqPanel extends AbstractFloatCommandPanel {
		private static final long serialVersionUID = 6105265309879643352L;

		public ValvePwmFreqPanel(final FloatCommand command) {
			super(command);
		}

		@Override
		public void sendChange(final float value) {
			command.value = value;
			Cu5IoPanel.this.hardware.setValvePwmFrequency(command);
		}

		@Override
		public boolean hardwareAvailable() {
			return isHardwareAvailable();
		}
	}

	/**
	 * Read-only display of one boolean input; the checkbox is disabled so the user cannot change
	 * it.
	 */
	private class DigInputPanel extends JPanel {
		private static final long serialVersionUID = -8179059240488081358L;

		private final Cu5IoInputStatePropertyId prop;
		private final JCheckBox value;

		public DigInputPanel(final Cu5IoInputStatePropertyId prop,
				final boolean small) {
			this.prop = prop;
			value = new JCheckBox("", false);
			value.setEnabled(false);
			setLayout(new GridBagLayout());
			final GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(0, 0, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			c.gridx = 0;
			c.gridy = 0;
			add(new BLabel(prop.getName(), 160), c);
			// The wide layout pads with 100, 40 and 20 wide labels before the checkbox so it lines
			// up with wider rows; the small layout puts the checkbox directly after the label.
			if (!small) {
				c.gridx = 1;
				add(new BLabel("", 100),
						c);
				c.gridx = 2;
				add(new BLabel("", 40), c);
				c.gridx = 3;
				add(new BLabel("", 20), c);
				c.gridx = 4;
				add(value, c);
			} else {
				c.gridx = 1;
				add(value, c);
				c.gridx = 2;
				add(new BLabel("", 20), c);
				c.gridx = 3;
				add(new BLabel("", 20), c);
			}
		}

		/**
		 * Builds the same wide layout as the two-argument constructor with small set to false.
		 */
		public DigInputPanel(final Cu5IoInputStatePropertyId prop) {
			this.prop = prop;
			value = new JCheckBox("", false);
			value.setEnabled(false);
			setLayout(new GridBagLayout());
			final GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(0, 0, 0, 0);
			c.anchor = GridBagConstraints.WEST;
			c.gridx = 0;
			c.gridy = 0;
			add(new BLabel(prop.getName(), 160), c);
			c.gridx = 1;
			add(new BLabel("", 100), c);
			c.gridx = 2;
			add(new BLabel("", 40), c);
			c.gridx = 3;
			add(new BLabel("", 20), c);
			c.gridx = 4;
			add(value, c);
		}

		public void update(final Cu5IoInputState state) {
			// The entry must be a non-null Boolean. A missing or differently typed value throws,
			// and cu5IoInputStateReceived catches the exception.
			final boolean val = ((Boolean) state.get(prop)).booleanValue();
			value.setSelected(val);
		}
	};

	/**
	 * Start/stop button and interval field for automatic repeated PWM sends.
	 */
	public class SetPwmPanel extends Panel {

		// ///////////////////////////////
		// constant values
		//
		private static final long serialVersionUID = -3014285583864689811L;

		// ///////////////////////////////
		// data
		//
		private final JTextField value;
		private final JButton autoSetPwm;

		public SetPwmPanel() {
			setLayout(new GridBagLayout());
			final GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(0, 0, 0, 0);
			c.anchor = GridBagConstraints.WEST;

			int y = 0;
			c.gridx = 0;
			c.gridy = y;

			autoSetPwm = new JButton("Set pwm every");
			add(autoSetPwm, c);
			autoSetPwm.addActionListener(new ActionListener() {
				@Override
				public synchronized void actionPerformed(final ActionEvent e) {
					// Any running thread is stopped first, so at most one SetPwmThread exists at a
					// time.
					if (setPwmThread != null) {
						setPwmThread.stopThread();
						setPwmThread = null;
					}
					// The label decides the direction: "Set pwm every" starts with "Se" and starts
					// a thread, while "Stop auto update" starts with "St" and only restores the
					// start label. Without hardware no thread is started and the label stays at
					// start.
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
			value.addActionListener(new ActionListener() {
				@Override
				public synchronized void actionPerformed(final ActionEvent e) {
					try {
						// The new interval takes effect at the thread's next wait. Unparseable
						// text puts the previous interval back into the field.
						pwmSetTime = Integer.parseInt(value.getText());
					} catch (final Exception ex) {
						value.setText(Integer.toString(pwmSetTime));
					}
				}
			});
			c.gridx = 1;
			add(value, c);

			c.gridx = 2;
			add(new BLabel("ms", 40), c);

			c.gridx = 3;
			add(new BLabel("", 20), c);

			c.gridx = 4;
			add(new BLabel("", 20), c);
		}

		/**
		 * Used by hardwareRemoved: stops the thread if one runs and always resets the button
		 * label.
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
	 * Hosts the turbopump message panel. Closing the window only hides it, and it is kept on top
	 * except in client applet mode.
	 */
	public class TpFrame extends BFrame {

		// ///////////////////////////////
		// constant values
		//
		private static final long serialVersionUID = 8833355924521349473L;

		// ///////////////////////////////
		// data
		//
		private TpPanel tpPanel;

		// ///////////////////////////////
		// code
		//
		/**
		 * Constructor
		 */
		public TpFrame() {
			super("Turbopump Command Window");
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(final WindowEvent event) {
					tpFrame.setVisible(false);
				}
			});
			tpPanel = new TpPanel();

			// configure gui
			setLayout(new GridLayout(1, 1));
			add(tpPanel);

			// pack
			pack();

			// move to screen center
			moveToScreenCenter();
			if (JFramework.getApplicationMode() != JFramework.ApplicationMode.CLIENT_APPLET) {
				setAlwaysOnTop(true);
			}
		}

		/**
		 * Lets the user compose a turbopump message from address, get/set action, parameter and
		 * data, shows the completed message, and displays the last answer.
		 */
		private class TpPanel extends JPanel {

			// ///////////////////////////////
			// constant values
			//
			private static final long serialVersionUID = 2599397440400985125L;

			// ///////////////////////////////
			// data
			//
			private final JTextField sendAddress;
			private final JComboBox<String> actionSelect;
			private final JTextField parameter;
			private final JTextField data;
			private final JTextField completeCommand;
			private final JTextField receiveAddress;
			private final JTextField receiveCommand;
			private final JTextField receiveParameter;
			private final JTextField receiveData;
			private final JTextField completeReceiveData;

			// ///////////////////////////////
			// code
			//
			/**
			 * Constructor
			 */
			public TpPanel() {

				// configure gui
				setLayout(new GridBagLayout());
				final GridBagConstraints c = new GridBagConstraints();
				c.fill = GridBagConstraints.HORIZONTAL;
				c.insets = new Insets(2, 2, 2, 2);
				c.anchor = GridBagConstraints.WEST;
				int x = 0, y = 0;

				// first row
				c.gridx = x++;
				c.gridy = y++;
				final BLabel empty = new BLabel("", 70);
				this.add(empty, c);

				c.gridx = x++;
				final BLabel address = new BLabel("Address", 50);
				this.add(address, c);

				c.gridx = x++;
				final BLabel command = new BLabel("Command", 50);
				this.add(command, c);

				c.gridx = x++;
				final BLabel parameter = new BLabel("Parameter", 50);
				this.add(parameter, c);

				c.gridx = x++;
				final BLabel data = new BLabel("Data", 50);
				this.add(data, c);

				c.gridx = x++;
				final BLabel complete = new BLabel("Completed message, inc. length, checksum",
						100);
				this.add(complete, c);

				// send row
				x = 0;
				c.gridx = x++;
				c.gridy = y++;
				final JButton sendButton = new JButton("Send: ");
				this.add(sendButton, c);
				sendButton.addActionListener(new ActionListener() {
					@Override
					public synchronized void actionPerformed(
							final ActionEvent e) {
						if (isHardwareAvailable()) {
							final String tpAddress = sendAddress.getText();
							try {
								final int iValue = Integer.parseInt(tpAddress);
								// The address must parse as an integer from 0 to 999, but the
								// original text (for example "000") is what goes into the command.
								if (iValue < 0 || iValue > 999) {
									throw new Exception("Address out of range");
								}
							} catch (final Exception ex) {
								// Message type 0 is JOptionPane.ERROR_MESSAGE. The handler returns
								// without sending.
								JOptionPane
										.showMessageDialog(
												tpFrame,
												(new StringBuilder(String.valueOf(ex.toString())))
														.append(ex.getMessage())
														.toString(),
												"Address parsing error", 0);
								return;
							}
							// The combo index is doubled and written in binary: "get" (index 0)
							// gives "0" and "set" (index 1) gives "10".
							final String tpAction = Integer
									.toBinaryString(actionSelect
											.getSelectedIndex() * 2);
							final String tpParameter = TpPanel.this.parameter.getText();
							try {
								final int iValue = Integer
										.parseInt(tpParameter);
								// Same 0 to 999 check as the address, and the original text is
								// passed on.
								if (iValue < 0 || iValue > 999) {
									throw new Exception(
											"Parameter out of range");
								}
							} catch (final Exception ex) {
								JOptionPane
										.showMessageDialog(
												tpFrame,
												(new StringBuilder(String.valueOf(ex.toString())))
														.append(ex.getMessage())
														.toString(),
												"Parameter parsing error", 0);
								return;
							}
							final String tpData = TpPanel.this.data.getText();
							TpCommand tpCommand;
							try {
								tpCommand = new TpCommand(tpAddress,
										tpAction, tpParameter, tpData);
							} catch (final Exception ex) {
								JOptionPane
										.showMessageDialog(
												tpFrame,
												(new StringBuilder(String.valueOf(ex.toString())))
														.append(ex.getMessage())
														.toString(),
												"Error while creating Tp command",
												0);
								return;
							}
							// The completed message is shown before sending, so it stays visible
							// even if the send fails.
							completeCommand.setText(tpCommand
									.getCompleteCommand());
							if (!hardware.sendTurbopumpCommand(tpCommand)) {
								JOptionPane.showMessageDialog(
										tpFrame,
										"Sending command failed",
										"Error", 0);
							}
						}
					}
				});

				sendAddress = new JTextField(5);
				// Default address text, which passes the range check as 0.
				sendAddress.setText("000");
				c.gridx = x++;
				this.add(sendAddress, c);

				actionSelect = new JComboBox<String>();
				actionSelect.addItem("get");
				actionSelect.addItem("set");
				c.gridx = x++;
				this.add(actionSelect, c);

				this.parameter = new JTextField(5);
				c.gridx = x++;
				this.add(this.parameter, c);

				this.data = new JTextField(20);
				c.gridx = x++;
				this.add(this.data, c);

				completeCommand = new JTextField(30);
				// Disabled fields here and in the receive row only display values.
				completeCommand.setEnabled(false);
				c.gridx = x++;
				this.add(completeCommand, c);

				// receive data
				c.gridy = y++;
				x = 0;
				c.gridx = x++;
				this.add(new BLabel("Received: ", 50), c);

				receiveAddress = new JTextField(5);
				receiveAddress.setEnabled(false);
				c.gridx = x++;
				this.add(this.receiveAddress, c);

				receiveCommand = new JTextField(5);
				receiveCommand.setEnabled(false);
				c.gridx = x++;
				this.add(receiveCommand, c);

				receiveParameter = new JTextField(5);
				receiveParameter.setEnabled(false);
				c.gridx = x++;
				this.add(this.receiveParameter, c);

				receiveData = new JTextField(20);
				receiveData.setEnabled(false);
				c.gridx = x++;
				this.add(this.receiveData, c);

				completeReceiveData = new JTextField(30);
				completeReceiveData.setEnabled(false);
				c.gridx = x++;
				this.add(completeReceiveData, c);
			}

			/**
			 * Called from the event handler's thread; invokeLater moves all field updates onto the
			 * Swing event thread.
			 */
			public void setAnswer(final TpCommand answer) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						receiveAddress.setText(answer.getAddress());
						receiveCommand.setText(answer.getCommand());
						receiveParameter.setText(answer.getParameter());
						receiveData.setText(answer.getData());
						completeReceiveData
								.setText(answer.getCompleteCommand());
					}
				});
			}
		}
	}

	/**
	 * Hosts the compressor message panel, with the same hide-on-close and always-on-top behaviour
	 * as TpFrame.
	 */
	public class CprFrame extends BFrame {

		// ///////////////////////////////
		// constant values
		//
		private static final long serialVersionUID = 8833355924521349473L;

		// ///////////////////////////////
		// data
		//
		private CprPanel cprPanel;

		// ///////////////////////////////
		// code
		//
		/**
		 * Constructor
		 */
		public CprFrame() {
			super("Compressor Command Window");
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(final WindowEvent event) {
					cprFrame.setVisible(false);
				}
			});
			cprPanel = new CprPanel();

			// configure gui
			setLayout(new GridLayout(1, 1));
			add(cprPanel);

			// pack
			pack();

			// move to screen center
			moveToScreenCenter();
			if (JFramework.getApplicationMode() != JFramework.ApplicationMode.CLIENT_APPLET) {
				setAlwaysOnTop(true);
			}
		}

		/**
		 * Composes a compressor message from command and data text, shows the completed form, and
		 * displays the parsed answer.
		 */
		private class CprPanel extends JPanel {

			// ///////////////////////////////
			// constant values
			//
			private static final long serialVersionUID = 2599397440400985125L;

			// ///////////////////////////////
			// data
			//
			private final JTextField commandF;
			private final JTextField dataF;
			private final JTextField completeCommand;
			private final JTextField receiveCommand;
			private final JTextField receiveData;
			private final JTextField completeReceiveData;

			// ///////////////////////////////
			// code
			//
			/**
			 * Constructor
			 */
			public CprPanel() {

				// configure gui
				setLayout(new GridBagLayout());
				final GridBagConstraints c = new GridBagConstraints();
				c.fill = GridBagConstraints.HORIZONTAL;
				c.insets = new Insets(2, 2, 2, 2);
				c.anchor = GridBagConstraints.WEST;
				int x = 0, y = 0;

				// first row
				c.gridx = x++;
				c.gridy = y++;
				final BLabel empty = new BLabel("", 70);
				this.add(empty, c);

				c.gridx = x++;
				final BLabel command = new BLabel("Command", 50);
				this.add(command, c);

				c.gridx = x++;
				final BLabel data = new BLabel("Data", 50);
				this.add(data, c);

				c.gridx = x++;
				final BLabel complete = new BLabel("Completed message, inc. checksum",
						100);
				this.add(complete, c);

				// send row
				x = 0;
				c.gridx = x++;
				c.gridy = y++;
				final JButton sendButton = new JButton("Send: ");
				this.add(sendButton, c);
				sendButton.addActionListener(new ActionListener() {
					@Override
					public synchronized void actionPerformed(
							final ActionEvent e) {
						if (isHardwareAvailable()) {
							SumitomoCommand cprCommand;
							try {
								// Any exception from building the command is shown in an error
								// dialog, and nothing is sent.
								cprCommand = new SumitomoCommand(commandF.getText(), dataF.getText());
							} catch (final Exception ex) {
								JOptionPane
										.showMessageDialog(
												cprFrame,
												(new StringBuilder(String.valueOf(ex.toString())))
														.append(ex.getMessage())
														.toString(),
												"Error while creating Cpr command", 0);
								return;
							}
							completeCommand.setText(cprCommand.getCompleteCommand());
							// The node receives the int array form of the completed message, and a
							// false result opens an error dialog.
							if (!hardware.sendCompressorCommand(cprCommand.getCompleteCommandAsArray())) {
								JOptionPane.showMessageDialog(
										cprFrame,
										"Sending command failed",
										"Error", 0);
							}
						}
					}
				});

				commandF = new JTextField(3);
				c.gridx = x++;
				this.add(commandF, c);

				dataF = new JTextField(20);
				c.gridx = x++;
				this.add(dataF, c);

				completeCommand = new JTextField(30);
				completeCommand.setEnabled(false);
				c.gridx = x++;
				this.add(completeCommand, c);

				// receive data
				c.gridy = y++;
				x = 0;
				c.gridx = x++;
				this.add(new BLabel("Received: ", 50), c);

				receiveCommand = new JTextField(5);
				receiveCommand.setEnabled(false);
				c.gridx = x++;
				this.add(receiveCommand, c);

				receiveData = new JTextField(20);
				receiveData.setEnabled(false);
				c.gridx = x++;
				this.add(this.receiveData, c);

				completeReceiveData = new JTextField(30);
				completeReceiveData.setEnabled(false);
				c.gridx = x++;
				this.add(completeReceiveData, c);
			}

			/**
			 * The raw answer array is parsed into command, data and complete text on the event
			 * thread.
			 */
			public void setAnswer(final int[] answer) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						final SumitomoAnswer sumiAnswer = new SumitomoAnswer(answer);
						receiveCommand.setText(sumiAnswer.getCommand());
						receiveData.setText(sumiAnswer.getData());
						completeReceiveData
								.setText(sumiAnswer.getCompleteCommand());
					}
				});
			}
		}
	}

	/**
	 * Sends pwmCommand repeatedly, every pwmSetTime milliseconds, until stopThread clears running.
	 */
	public class SetPwmThread extends Thread {
		private volatile boolean running = true;

		public SetPwmThread() {
			setName("Cu5IOAutoSetPwmThread");
		}

		@Override
		public void run() {
			// running is volatile so the stop request from the event thread is seen at the next
			// loop check.
			while (running) {
				// write
				try {
					// Takes the panel lock, so automatic sends never overlap with sends from the
					// GUI.
					setPwmValues();
					synchronized (this) {
						// Waits on the thread's own monitor; an interrupt from stopThread ends the
						// wait early.
						wait(pwmSetTime);
					}
				} catch (final InterruptedException ie) {
					// restore the interrupt flag; stopThread clears running
					// so the loop ends
					interrupt();
				} catch (final Exception e) {
					// Any other failure is reported, and the loop continues with the next send.
					writeStatusLine("Error while setting pwm automatically");
				}
			}
		}

		/**
		 * Clears the flag, wakes the wait with an interrupt, and waits up to one second for the
		 * thread to end. The final message is written once join returns, whether the thread ended
		 * or the limit passed.
		 */
		public void stopThread() {
			try {
				running = false;
				interrupt();
				join(1000);
			} catch (final Exception e) {
				writeStatusLine("Error while stopping SetPwmThread");
			}
			writeStatusLine("SetPwmThread stopped");
		}
	}

	// ///////////////////////////////////
	// helper methods
	//
	public synchronized void writeStatusLine(final String text) {
		// Called from the event thread and from SetPwmThread; the panel lock serializes writers.
		statusLineTextField.setText(text);
	}

	// ///////////////////////////////////
	// static init
	//
	static {
		// Created once when the class loads. Their initial output entries set the starting state
		// of each DOPanel checkbox.
		pwmCommand = new Cu5IoPwmCommand();
		digOut = new Cu5IoDigitalOutput();
	}

}

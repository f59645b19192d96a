/*
 * Swing debug panel that shows and edits one four-port hub chosen from a device combo box.
 * Choosing a node in the combo makes updateHardware look up the matching hub through
 * GUIMain.bfbNodeTreeManager and store it in hardware. The read and write methods then go through
 * that object and push results into per-port arrays of check boxes, text fields and combos, where
 * index i means port i. Operation settings can be edited and sent back with Set, while status,
 * info, routing and baud-rate fields are display-only. Two optional background threads repeat the
 * operation or status reads once per UPDATE_TIME_MS on the Swing event thread, and the fireActions
 * flag mutes the combo listener while the panel changes the combo itself.
 */
package ch.bruker.debug.gui;

import ch.bruker.bfb.BfbUtil;
import ch.bruker.bfb.nodetree.BfbPositionNode;
import ch.bruker.bfb.nodetree.node.GenericNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificHubNodeDelegate;
import ch.bruker.bfb.nodetree.node.SpecificHubNodeIfc;
import ch.bruker.bfb.nodetree.node.hub.BfbHubConfiguration;
import ch.bruker.bfb.nodetree.node.hub.BfbHubInfo;
import ch.bruker.bfb.nodetree.node.hub.BfbHubOperation;
import ch.bruker.bfb.nodetree.node.hub.BfbHubStatus;
import ch.bruker.jac.main.JFramework;
import ch.bruker.serial.SerialBaudRate;
import ch.bruker.util.swing.BGUIConstants;
import ch.bruker.util.swing.BLabel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class BfbHubPanel extends JPanel implements BGUIConstants.General, BGUIConstants.Panel {
	
	private static final long	serialVersionUID			= 1381010949842196918L;
	/**
	 * Polling period of both auto-update threads, and also the longest time stopThread waits for a
	 * thread to end.
	 */
	private static final int	UPDATE_TIME_MS				= 1000;
	/**
	 * While false, the device combo's listener ignores events, so combo changes made by the panel
	 * itself (filling, clearing, selecting) do not trigger an extra updateHardware; shutdown sets
	 * it false to mute the combo.
	 */
	private boolean				fireActions					= true;
	/**
	 * Column count passed to each per-port JTextField.
	 */
	private static final int	TEXTFIELD_WIDTH				= 10;
	
	/**
	 * Hub bound to the combo selection; null when nothing is selected or the lookup finds no hub,
	 * in which case the hub commands stop at isHardwareAvailable.
	 */
	private SpecificHubNodeIfc			hardware				= null;
	private JLabel 						statusLineTextField 	= new JLabel("Hier könnte ihre Werbung stehen");
	private OperationUpdateThread		operationUpdateThread	= null;
	private StatusUpdateThread			statusUpdateThread		= null;
	
	/**
	 * Each per-port array holds four entries indexed by port number 0 to 3, filled in the
	 * constructor and laid out one row per array by addComponents.
	 */
	private final JCheckBox[]	enable5V			= new JCheckBox[4];
	private final JCheckBox[] 	enableUart			= new JCheckBox[4];
	private final JCheckBox[] 	connected			= new JCheckBox[4];
	private final JCheckBox[] 	overCurrent5V		= new JCheckBox[4];
	private final JCheckBox[] 	power5Venabled		= new JCheckBox[4];
	private final JCheckBox[] 	overCurrent24V		= new JCheckBox[4];
	private final JCheckBox[] 	power24Venabled		= new JCheckBox[4];
	private final JTextField[] 	backMsgRoutingInfo	= new JTextField[4];
	private final JTextField[] 	current24V			= new JTextField[4];
	private final JTextField[] 	downlinkPendingBytes= new JTextField[4];
	private final JTextField[] 	downlinkBufferSize	= new JTextField[4];
	private final JTextField[] 	uplinkPendingBytes	= new JTextField[4];
	private final JTextField[] 	uplinkBufferSize	= new JTextField[4];
	private final JTextField[] 	maxDownLinkBaudRate	= new JTextField[4];
	private final JTextField[] 	maxDownlink24VCurrentMa	= new JTextField[4];
	private final JComboBox<SerialBaudRate>[]downlinkBaudRate=new JComboBox[4];// DON'T COMPLAIN ABOUT TYPE SAFETY!
	

	private final JComboBox<BfbPositionNode>	deviceCombo				= new JComboBox<BfbPositionNode>();
	private final JButton				setOperation				= new JButton("Set");
	private final JButton				hubOperationUpdate			= new JButton("Update Operation");
	private final JButton				hubOperationAutoUpdate		= new JButton("Auto Update Operation");
	private final JButton				hubStatusUpdate				= new JButton("Update Status");
	private final JButton				hubStatusAutoUpdate			= new JButton("Auto Update Status");
	
	private final JTextField 			numDownLinks		= new JTextField("");
	private final JTextField 			selfSupplied24VCurrent			= new JTextField("");
	
	private final JTextField sendTimeout = new JTextField("1");

	public BfbHubPanel() {
		super();
		// One widget per port; anything disabled here is a read-only display filled from the hub,
		// while enable5V, enableUart and current24V stay editable as inputs to writeHubOperation,
		// and backMsgRoutingInfo is locked at the end of the constructor.
		for(int i = 0; i < 4; i++) {
			enable5V[i] = new JCheckBox();
			enableUart[i] = new JCheckBox();
			connected[i] = new JCheckBox();
			connected[i].setEnabled(false);
			overCurrent5V[i] = new JCheckBox();
			overCurrent5V[i].setEnabled(false);
			power5Venabled[i] = new JCheckBox();
			power5Venabled[i].setEnabled(false);
			overCurrent24V[i] = new JCheckBox();
			overCurrent24V[i].setEnabled(false);
			power24Venabled[i] = new JCheckBox();
			power24Venabled[i].setEnabled(false);
			backMsgRoutingInfo[i] = new JTextField(TEXTFIELD_WIDTH);
			current24V[i] = new JTextField(TEXTFIELD_WIDTH);
			downlinkPendingBytes[i] = new JTextField(TEXTFIELD_WIDTH);
			downlinkPendingBytes[i].setEnabled(false);
			downlinkBufferSize[i] = new JTextField(TEXTFIELD_WIDTH);
			downlinkBufferSize[i].setEnabled(false);
			uplinkPendingBytes[i] = new JTextField(TEXTFIELD_WIDTH);
			uplinkPendingBytes[i].setEnabled(false);
			uplinkBufferSize[i] = new JTextField(TEXTFIELD_WIDTH);
			uplinkBufferSize[i].setEnabled(false);
			maxDownLinkBaudRate[i] = new JTextField(TEXTFIELD_WIDTH);
			maxDownLinkBaudRate[i].setEnabled(false);
			maxDownlink24VCurrentMa[i] = new JTextField(TEXTFIELD_WIDTH);
			maxDownlink24VCurrentMa[i].setEnabled(false);
			downlinkBaudRate[i] = new JComboBox<SerialBaudRate>();
			downlinkBaudRate[i].setEnabled(false);
		}
		// Five-column grid: column 0 holds the row labels and columns 1 to 4 hold ports 0 to 3;
		// each section below moves to a fresh row through c.gridy++.
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 8, 0, 16);
		// Only row 0 uses y; later rows advance c.gridy directly.
		int y = 0, x = 0;
		c.gridx = x++; c.gridy = y++; c.gridwidth = 1;
		add(deviceCombo ,c);
		// Picking another device rebinds hardware and rereads all hub data, unless fireActions is
		// muted because the panel itself is changing the combo. The synchronized here locks the
		// listener object, while the panel methods it calls take the panel's lock.
		deviceCombo.addActionListener(new ActionListener() {

			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				if(fireActions) BfbHubPanel.this.updateHardware();
			}
			
		});
		c.gridx = x++;		add(new JLabel("Port 0",10),c);
		c.gridx = x++;		add(new JLabel("Port 1",10),c);
		c.gridx = x++;		add(new JLabel("Port 2",10),c);
		c.gridx = x++;		add(new JLabel("Port 3",10),c);
		c.gridx = 0; 
		c.gridy++; 
		c.gridwidth = 2;
		add(new JLabel("Hub Operation"),c);
		c.gridx += 2; c.gridwidth = 1;
		add(setOperation, c);
		setOperation.addActionListener(new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				writeHubOperation();
			}
			
		});
		c.gridx++;
		add(hubOperationUpdate, c);
		hubOperationUpdate.addActionListener(new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				getHubOperation();
			}
			
		});
		c.gridx++;
		add(hubOperationAutoUpdate, c);
		// The button's action command defaults to its text, so "Auto Update Operation" (starts
		// with A) starts a poller and "Stop Auto Update" only stops one. Any existing poller is
		// stopped first, so two are not started side by side.
		hubOperationAutoUpdate.addActionListener(new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				if(operationUpdateThread != null) {
					operationUpdateThread.stopThread();
					operationUpdateThread = null;
				}
				if(e.getActionCommand().startsWith("A")) {
					// With no hub bound the button keeps its Auto text, and isHardwareAvailable
					// has already written the error.
					if(isHardwareAvailable()) {
						operationUpdateThread = new OperationUpdateThread();
						operationUpdateThread.start();
						hubOperationAutoUpdate.setText("Stop Auto Update");
						writeStatusLine("Automatic operation update started");
					}
				} else {
					hubOperationAutoUpdate.setText("Auto Update Operation");		
				}
			}
			
		});
		c.gridx = 0; c.gridy++; c.gridwidth = 5;
		add(new JSeparator(), c);
		addComponents("Enable 5V", 		enable5V, c);
		addComponents("Enable Uart", 	enableUart, c);
		addComponents("Backmsg Routing Info",	backMsgRoutingInfo, c);
		addComponents("24V Current [mA]", 		current24V,c);
		c.gridx = 0; c.gridy++; 
		c.gridwidth = 3;
		add(new JLabel("Hub Status"), c);
		c.gridx += 3; c.gridwidth = 1;
		add(hubStatusUpdate,c);
		hubStatusUpdate.addActionListener(new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// Each call posts its own status message; the final line overwrites them, so only
				// "Status updated" stays visible.
				getHubStatus();
				getHubInfo();
				getDownlinkBaudrates();
				
				writeStatusLine("Status updated");
			}
			
		});
		c.gridx++;
		add(hubStatusAutoUpdate, c);
		hubStatusAutoUpdate.addActionListener(new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				if(statusUpdateThread != null) {
					statusUpdateThread.stopThread();
					statusUpdateThread = null;
				}
				// Same start/stop toggle as the operation button, keyed on the button text.
				if(e.getActionCommand().startsWith("A")) {
					if(isHardwareAvailable()) {
						statusUpdateThread = new StatusUpdateThread();
						statusUpdateThread.start();
						hubStatusAutoUpdate.setText("Stop Auto Update");
						writeStatusLine("Automatic status update started");
					}
				} else {
					hubStatusAutoUpdate.setText("Auto Update Status");		
				}
			}
			
		});

		c.gridx = 0; c.gridy++; 
		c.gridwidth = 5; 
		add(new JSeparator(), c);
		addComponents("Connected",connected,c);
		addComponents("5V Overcurrent", overCurrent5V, c);
		addComponents("5V Enabled",power5Venabled,c);
		addComponents("24V Overcurrent", overCurrent24V, c);
		addComponents("24V Enabled",power24Venabled,c);
		c.gridx = 0; c.gridy++; 
		c.gridwidth = 5;
		add(new JLabel("Hub Info"), c);
		c.gridx = 0; c.gridy++; 
		c.gridwidth = 5; 
		add(new JSeparator(), c);
		c.gridx = 0; c.gridy++; c.gridwidth = 1;
		add(new JLabel("Number of DownLinks"), c);
		c.gridx++;
		numDownLinks.setEnabled(false);
		add(numDownLinks, c);
		c.gridx++;
		add(new JLabel("Self supplied 24V current"), c);
		c.gridx++;
		selfSupplied24VCurrent.setEnabled(false);
		add(selfSupplied24VCurrent, c);
		addComponents("Downlink Pending Bytes", downlinkPendingBytes, c);
		addComponents("Downlink Buffer Size", downlinkBufferSize, c);
		addComponents("Uplink Pending Bytes", uplinkPendingBytes, c);
		addComponents("Uplink Buffer Size", uplinkBufferSize, c);
		addComponents("Max Downlink BaudRate", maxDownLinkBaudRate, c);
		addComponents("Max Downlink 24V Current", maxDownlink24VCurrentMa, c);
		c.gridx = 0; c.gridy++; 
		c.gridwidth = 5;
		add(new JLabel("Downlink Baudrate"), c);
		c.gridx = 0; c.gridy++; 
		c.gridwidth = 5; 
		add(new JSeparator(), c);
		addComponents("DownLink Baudrate",downlinkBaudRate,c);
		c.gridx = 0; c.gridy++; 
		c.gridwidth = 5; 
		add(new JSeparator(), c);

		//Add option to send timeout in milliseconds from panel
		c.gridx = 0; c.gridy++; c.gridwidth = 1;
		add(new BLabel("Send timeout [ms]"), c);
		c.gridx++;
		add(	sendTimeout, c);
		// Fires when Enter is pressed in the field; the text is taken as whole milliseconds, and a
		// non-numeric value ends in the catch with the parse error shown on the status line.
		sendTimeout.addActionListener(new ActionListener(){
			
			@Override
			public synchronized void actionPerformed(ActionEvent ae){
				
				try{
					
					if(isHardwareAvailable()) {
						int value = Integer.parseInt(sendTimeout.getText());
						hardware.setMessageSendTimeout(value);
						writeStatusLine("SendTimeout written to " + value + " ms");
					}
					
				}catch(Exception e){
					writeStatusLine(e.toString() + e.getMessage());
				}
			}
			
		});

		
		c.gridx = 0; c.gridy++; c.gridwidth = 1;
		add(new BLabel("Status:"),c);
		c.gridx++; c.gridwidth = 4;
		add(statusLineTextField,c);
		// Routing info is only filled from the hub configuration read, so its fields are made
		// read-only after layout.
		disableBackMsgRoutingInfo();
		
		
	}
	
	
		
	/**
	 * Fills the device combo only once the shared node-tree manager exists; otherwise the call
	 * does nothing.
	 */
	public void initialize() {
		if(GUIMain.bfbNodeTreeManager != null) {
			initializeAvailableBfbNodes();
		}
	}
	
	/**
	 * Adds one labelled row: label in column 0 and comps[0] to comps[3] in columns 1 to 4, so
	 * comps needs at least four entries. c is left on column 4 of the new row, so callers reset
	 * gridx before placing anything else.
	 */
	private void addComponents(String title, Component[] comps, GridBagConstraints c) {
		c.gridx = 0; c.gridy++; 
		c.gridwidth = 1;
		add(new BLabel(title),c);
		for(int i = 0; i < 4; i++) {
			c.gridx++;
			add(comps[i], c);
		}
	}
	
	private void disableBackMsgRoutingInfo() {
		for(int i = 0; i < 4; i++) {
			backMsgRoutingInfo[i].setEnabled(false);
		}
	}
	private void disableUartEnable() {
		for(int i = 0; i < 4;i++) {
			enableUart[i].setEnabled(false);
		}
	}
	
	
	
	/**
	 * Mutes the combo listener and stops whichever pollers exist; each stopThread may block up to
	 * UPDATE_TIME_MS.
	 */
	public void shutdown() {
		fireActions = false;
		if(operationUpdateThread != null) operationUpdateThread.stopThread();
		if(statusUpdateThread != null) statusUpdateThread.stopThread();
	}
	


	/**
	 * Builds one operation from all four ports and sends it in a single write. Each current field
	 * must parse as an int no greater than 16500 mA, checked port by port, so "17000" in port 1
	 * throws after port 0 was added to the local object but before anything is sent; the message
	 * then goes to the status line.
	 */
	private synchronized void writeHubOperation() {
		if(isHardwareAvailable()) {
			try {
				BfbHubOperation operation = new BfbHubOperation();
				for(int i = 0; i < 4; i++) {
					int value = Integer.parseInt(current24V[i].getText());
					if(value > 16500) throw new Exception("24V current value out of range, maximum is 16500");
					operation.enablePort24V(i,value);
					if(enable5V[i].isSelected()) {
						operation.enablePort(i);
					} else {
						operation.disablePort(i);
					}
					if(enableUart[i].isSelected()) {
						operation.enableUart(i);
					} else {
						operation.disableUart(i);
					}
				}
				if(hardware.writeHubOperation(operation)) {
					writeStatusLine("config written");
				} else {
					writeStatusLine("writing config failed");
				}
			} catch (Exception e) {
				writeStatusLine(e.toString()+e.getMessage());
			}
		}	
	}
	
	/**
	 * Reads the operation from the hub and copies it into the editable rows; a null result is
	 * reported by updateHubOperation.
	 */
	private synchronized void getHubOperation() {
		if(isHardwareAvailable()) { 
			BfbHubOperation operation = hardware.getHubOperation();
			updateHubOperation(operation);
		}
	}
	
	private synchronized void updateHubOperation(BfbHubOperation operation) {
		if(operation != null) {
			for(int i = 0; i < 4; i++) {
				enable5V[i].setSelected(operation.isPortEnabled(i));
				enableUart[i].setSelected(operation.isUartEnabled(i));
				current24V[i].setText(Integer.toString(operation.getPort24VCurrentMa(i)));
			}
			writeStatusLine("hub operation updated");
		} else {
			writeStatusLine("get hub operation failed");
		}
	}
	
	private synchronized void getHubConfiguration() {
		if(isHardwareAvailable()) { 
			BfbHubConfiguration config = hardware.getHubConfiguration();
			updateHubConfiguration(config);
		}		
	}
	
	/**
	 * Shows each port's routing info text as returned by the configuration object.
	 */
	private synchronized void updateHubConfiguration(BfbHubConfiguration config) {
		if(config != null) {
			for(int i = 0; i < 4; i++) {
				backMsgRoutingInfo[i].setText(config.getBackmessageRoutingInfoString(i));
			}
			writeStatusLine("hub config updated");
		} else {
			writeStatusLine("get hub config failed");
		}
	}
	
	private synchronized void readHubStatus() {
		if(isHardwareAvailable()) { 
			BfbHubStatus status = hardware.readHubStatus();
			updateHubStatus(status);
		}
	}
	
	
	/**
	 * A null status is reported here as "get hub status failed", whereas readHubStatus passes null
	 * on and lets updateHubStatus report it.
	 */
	private synchronized void getHubStatus() {
		if(isHardwareAvailable()) {
			BfbHubStatus status = hardware.getHubStatus();
			if(status != null) {
				updateHubStatus(status);
			} else {
				writeStatusLine("get hub status failed");
			}
		}		
	}
	
	private synchronized void updateHubStatus(BfbHubStatus status) {
		if(status != null) {
			for(int i = 0; i < 4; i++) {
				connected[i].setSelected(status.isConnected(i));
				overCurrent5V[i].setSelected(status.has5VOvercurrent(i));
				power5Venabled[i].setSelected(status.is5VEnabled(i));
				overCurrent24V[i].setSelected(status.has24VOvercurrent(i));
				power24Venabled[i].setSelected(status.is24VEnabled(i));
			}
			writeStatusLine("hub status updated");
		} else {
			writeStatusLine("update hub status failed");
		}
	}
	
	private synchronized void getHubInfo() {
		if(isHardwareAvailable()) {
			BfbHubInfo info = hardware.getHubInfo();
			updateHubInfo(info);
		}
	}
	
	private synchronized void readHubInfo() {
		if(isHardwareAvailable()) {
			BfbHubInfo info = hardware.readHubInfo();
			updateHubInfo(info);
		}
	}
	
	/**
	 * On null only the four per-port columns are blanked; numDownLinks and selfSupplied24VCurrent
	 * keep their last values. The maximum baud rate is shown through getBaudValue of each port's
	 * SerialBaudRate.
	 */
	private synchronized void updateHubInfo(BfbHubInfo info) {
		if(info != null) {
			for(int i = 0; i < 4; i++) {
				downlinkBufferSize[i].setText(Integer.toString(info.downlinkFifoSize[i]));
				uplinkBufferSize[i].setText(Integer.toString(info.uplinkFifoSize[i]));
				maxDownLinkBaudRate[i].setText(Integer.toString(info.maxDownlinkBaudrate[i].getBaudValue()));
				maxDownlink24VCurrentMa[i].setText(Integer.toString(info.maxDownlink24VCurrentMa[i]));
			}
			numDownLinks.setText(Integer.toString(info.numberOfDownlinks));
			selfSupplied24VCurrent.setText(Integer.toString(info.selfSupplied24VCurrentMa));
			writeStatusLine("hub info updated");
		} else {
			for(int i = 0; i < 4; i++) {
				downlinkBufferSize[i].setText("");
				uplinkBufferSize[i].setText("");
				maxDownLinkBaudRate[i].setText("");
				maxDownlink24VCurrentMa[i].setText("");
			}
			writeStatusLine("update hub info failed");
		}
	}
	
	private synchronized void getDownlinkBaudrates() {
		if(isHardwareAvailable()) {
			SerialBaudRate[] baudrates = hardware.getDownLinkBaudrates();
			updateBaudrates(baudrates);
		}
	}
	
	/**
	 * For each port the combo is refilled with bfbBaudRates[0] up to the entry at the ordinal of
	 * that port's maximum rate, then set to the rate the hub reports for that port; for example a
	 * maximum with ordinal 3 yields four items, indices 0 to 3. Four entries of baudrates are
	 * read, one per port.
	 */
	private synchronized void updateBaudrates(SerialBaudRate[] baudrates) {
		// Muted while the combos are rebuilt and set back to true at the end, whatever the caller
		// had set.
		fireActions = false;
		if(isHardwareAvailable()) {
			if(baudrates != null && baudrates.length > 0) {
				for(int i = 0; i < 4; i++) {
					SerialBaudRate maxBaudrate = baudrates[i];
					downlinkBaudRate[i].removeAllItems();
					for(int j = 0; j <= maxBaudrate.ordinal(); j++) {
						downlinkBaudRate[i].addItem(BfbUtil.bfbBaudRates[j]);
					}
					downlinkBaudRate[i].setSelectedItem(hardware.getDownLinkBaudrate(i));
				}
			} else {
				writeStatusLine("update baudrates failed");
			}
		}
		fireActions = true;
	}
	
	
	
	/**
	 * Guard used by the read, write and toggle actions; besides returning false it writes the
	 * error text to the status line, so callers need not report the missing hub themselves.
	 */
	private boolean isHardwareAvailable() {
		if(hardware == null) { 
			writeStatusLine("Error: Sending command not possible. Initialize hardware first.");
			return false;
		}
		return true;
	}
	
	

	
	
	/**
	 * Appends the manager's hub nodes with the combo listener muted, then binds hardware
	 * explicitly through updateHardware. The selection is cleared first; when the combo was empty,
	 * the standard combo model selects the first node added.
	 */
	public synchronized void initializeAvailableBfbNodes() {
		fireActions = false;
		Vector<BfbPositionNode> nodes;
		 nodes = GUIMain.bfbNodeTreeManager.getBfbHubNodeList();
		 
		 deviceCombo.setSelectedItem(null);
		 for(BfbPositionNode node : nodes){
			 deviceCombo.addItem(node);
		 }
		 
		 updateHardware();
		fireActions = true;
	}
	
	
	/**
	 * Removes every combo entry whose position equals the removed node's position; i-- after a
	 * removal rechecks the index the next entry moved into, so matches at 0 and 1 are both
	 * removed. Clearing the selection leaves getSelectedObjects empty, so updateHardware sets
	 * hardware to null.
	 */
	public synchronized void specificNodeRemoved(final GenericNodeIfc removedNode) {
		fireActions = false;
		if(removedNode != null) {
			for(int i = 0; i < deviceCombo.getItemCount(); i++) {
				if(deviceCombo.getItemAt(i).position.equals(removedNode.getPosition())) {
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
	 * Adds a combo entry labelled "typeInt: type at position", selects the last entry, which is
	 * the new node, and rebinds hardware to it.
	 */
	public synchronized void specificNodeAdded(final GenericNodeIfc addedNode) {
		fireActions = false;
		if(addedNode != null) {
			deviceCombo.addItem(new BfbPositionNode(addedNode.getPosition(),addedNode.getDeviceTypeInt() + ": " + addedNode.getDeviceType() + " at " + addedNode.getPositionString()));
		}
		deviceCombo.setSelectedIndex(deviceCombo.getItemCount()-1);
		updateHardware();
		fireActions = true;
	}
	
		
	/**
	 * Background poller that refreshes the operation row once per UPDATE_TIME_MS until stopThread
	 * clears running.
	 */
	private class OperationUpdateThread extends Thread {
		
		private volatile boolean running = false;
		
		/**
		 * run holds this thread object's monitor because wait requires it; without the lock wait
		 * would throw IllegalMonitorStateException. The hub read runs through invokeAndWait so
		 * Swing components change on the event thread, and the pause starts only after that task
		 * finishes.
		 */
		@Override
		public synchronized void run() {
			running = true;
			while(running) {
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							getHubOperation();
						}
					});
					// An interrupt from stopThread ends this wait early with an exception; the
					// catch writes its message and the loop then sees running false and exits.
					wait(UPDATE_TIME_MS);
				} catch (Exception e) {
					writeStatusLine("Error during automatic config update");
				}
			}
		}
		
        /**
         * Returns once the thread ends or after UPDATE_TIME_MS, whichever comes first, and posts
         * the stopped message in both cases.
         */
        public void stopThread() {	
            try {	
    			running = false;
                /* tell the thread to stop blocking operations */	
                this.interrupt();
                /* waits at most UPDATE_TIME_MS for the thread to end */	
                this.join(UPDATE_TIME_MS);
            } catch (Exception e) {	
            writeStatusLine("Error while stopping ConfigUpdateThread");
            }
            writeStatusLine("ConfigUpdateThread stopped");
       }
	}
	
	/**
	 * Same loop as OperationUpdateThread, but each pass refreshes status, info and downlink baud
	 * rates in one event-thread task.
	 */
	private class StatusUpdateThread extends Thread {
		
		private volatile boolean running = false;
		
		@Override
		public synchronized void run() {
			running = true;
			while(running) {
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							getHubStatus();
							getHubInfo();
							getDownlinkBaudrates();
						}
					});
					wait(UPDATE_TIME_MS);
				} catch (Exception e) {
					writeStatusLine("Error while setting pwm automatically");
				}
			}
		}
		
        public void stopThread() {	
            try {	
    			running = false;
                /* tell the thread to stop blocking operations */	
                this.interrupt();
                /* waits at most UPDATE_TIME_MS for the thread to end */	
                this.join(UPDATE_TIME_MS);
            } catch (Exception e) {	
            writeStatusLine("Error while stopping StatusUpdateThread");
            }
            writeStatusLine("StatusUpdateThread stopped");
       }
	}
	/**
	 * All status messages go to this single label, so each one replaces the previous one.
	 */
	public synchronized void writeStatusLine(String text){
		statusLineTextField.setText(text);
	}
	
	
			
	/**
	 * Binds hardware to the selected combo entry by position and, when a hub is found, reads
	 * operation, configuration, status, info and baud rates in that order. A delegate node is
	 * given the framework's rpcClient first so the following reads can use it.
	 */
	private synchronized void updateHardware() {
		Object[] selected = deviceCombo.getSelectedObjects();
		if(selected.length == 0) {
			hardware = null;
		} else {
			hardware = GUIMain.bfbNodeTreeManager.getRemoteHubNodeAt(((BfbPositionNode)selected[0]).position);
		}
		
		if(hardware != null){
			if(hardware instanceof SpecificHubNodeDelegate) {
				((SpecificHubNodeDelegate)hardware).rpcClient = JFramework.rpcClient;
			}
			
			getHubOperation();
			getHubConfiguration();
			getHubStatus();
			getHubInfo();
			getDownlinkBaudrates();
		}	
	}
	
	/**
	 * Public refresh of all five groups; with no hub bound it returns silently, since it tests
	 * hardware directly instead of calling isHardwareAvailable.
	 */
	public synchronized void updateComponents() {
		if(hardware != null) {
			getHubOperation();
			getHubConfiguration();
			getHubStatus();
			getHubInfo();
			getDownlinkBaudrates();
		}
		
	}
}

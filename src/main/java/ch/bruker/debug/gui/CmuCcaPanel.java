/*
 * Swing panel that shows live readings from a CMU CCA node and sends it compressor and flow LED
 * commands. The constructor stacks every widget in one GridBag column. initialize or
 * hardwareInitialized fetches the node from GUIMain's node tree manager and registers an event
 * handler, so that measurement telegrams reach measurementTelegramReceived, which refreshes the
 * sensor rows and flag LEDs. The command buttons go through isHardwareAvailable and report each
 * outcome on the status line. shutdown unregisters and clears the node, and the methods that use
 * the node synchronize on the panel.
 */
package ch.bruker.debug.gui;

import ch.bruker.bfb.nodetree.node.AbstractNodeDelegate;
import ch.bruker.bfb.nodetree.node.SpecificCmuCcaNodeIfc;
import ch.bruker.bfb.nodetree.node.bfbsensor.BfbSensorMessage;
import ch.bruker.bfb.nodetree.node.bfbsensor.BfbSensorMessageEventHandler;
import ch.bruker.bfb.nodetree.node.bfbsensor.BfbSensorMessageEventHandlerDelegate;
import ch.bruker.bfb.nodetree.node.bfbsensor.BfbSensorMessageEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.bfbsensor.BfbSensorPropertyId;
import ch.bruker.debug.gui.util.AbstractDualActionPanel;
import ch.bruker.debug.gui.util.BitLedPanel;
import ch.bruker.debug.gui.util.SensorValuePanel;
import ch.bruker.jac.main.JFramework;
import ch.bruker.util.swing.BGUIConstants;
import ch.bruker.util.swing.BLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class CmuCcaPanel extends JPanel implements BfbSensorMessageEventHandlerIfc, BGUIConstants.General, BGUIConstants.Panel{
	private static final long serialVersionUID = -5580017433990139395L;	
	private SpecificCmuCcaNodeIfc hardware = null;
	
    private final BfbSensorMessageEventHandler ccaInputStateEventHandler;
	private BfbSensorMessageEventHandlerDelegate ccaInputStateEventHandlerDelegate = null;

	
	private BLabel statusLineTextField;
	private final BitLedPanel uncalibratedPanel = new BitLedPanel("Caibration");
	private final BitLedPanel compressorCommandOnPanel = new BitLedPanel("Compressor command on");
	private final BitLedPanel compressorStateOn = new BitLedPanel("Compressor state on");
	private final CompressorCommandPanel compressorCommand = new CompressorCommandPanel();
	private final FlowLedCommandPanel flowLedCommandPanel = new FlowLedCommandPanel();
	
	private final SensorValuePanel sensors[] = {
			new SensorValuePanel(BfbSensorPropertyId.FLOAT_VALUE_0),
			new SensorValuePanel(BfbSensorPropertyId.FLOAT_VALUE_1),
			new SensorValuePanel(BfbSensorPropertyId.FLOAT_VALUE_2),
			new SensorValuePanel(BfbSensorPropertyId.FLOAT_VALUE_3)
	};
	
    public CmuCcaPanel() {
    	ccaInputStateEventHandler = new BfbSensorMessageEventHandler(this);
    	// Choose layout manager for panel
    	this.setLayout(new GridBagLayout());
    	GridBagConstraints c = new GridBagConstraints(); 
    	
    	c.fill = GridBagConstraints.HORIZONTAL;
    	c.insets = new Insets(6, 8, 6, 16);
    	// Only these insets take effect: no vertical gap, 8 pixels on the left and 16 on the
    	// right.
    	c.insets = new Insets(0, 8, 0, 16);
    	// y is the next free row, and each add takes y and then increments it, so the widgets
    	// stack in the order they are added.
    	int y = 0;
    	c.gridx = 0;
    	
    	for (int i=0; i<sensors.length; ++i) {
	    	c.gridy = y++;
	    	add(sensors[i], c);
    	}

    	c.gridy = y++;
    	add(new JSeparator(SwingConstants.HORIZONTAL), c);
    	
    	c.gridy = y++;
    	add(compressorCommand, c);

    	c.gridy = y++;
    	add(flowLedCommandPanel, c);

    	c.gridy = y++;
    	add(new JSeparator(SwingConstants.HORIZONTAL), c);
    	
    	c.gridy = y++;
    	add(uncalibratedPanel, c);

    	c.gridy = y++;
    	add(compressorCommandOnPanel, c);

    	c.gridy = y++;
    	add(compressorStateOn, c);
    	
    	c.gridy = y++;
    	add(new JSeparator(SwingConstants.HORIZONTAL), c);
    	
    	// Five empty labels add blank rows between the last separator and the status line.
    	for (int i = 0; i < 5; ++i) {
    		c.gridy = y++;
    		add(new BLabel(""), c);
    	}

    	statusLineTextField = new BLabel("");
		c.gridy = y++;
		c.gridwidth = 3;
		add(statusLineTextField, c);
    	
    	c.gridwidth = 1;
 		c.gridx = 1;
    	y = 0;
    }
    
	/**
	 * If the manager or the node is null, hardware stays null and later commands only print the
	 * initialize-first error.
	 */
	public synchronized void initialize() {
		if(GUIMain.bfbNodeTreeManager != null){
			hardware = GUIMain.bfbNodeTreeManager.getRemoteCmuCcaNode();
			if(hardware != null){
				hardwareInitialized();
			}
		}
	}

	/**
	 * Clearing the reference makes later commands fail in isHardwareAvailable, but no handler
	 * registration is undone here.
	 */
	public synchronized void hardwareRemoved(){
    	hardware = null;
    }
	
	/**
	 * Unregister failures are swallowed so that hardwareRemoved still runs and the reference is
	 * cleared.
	 */
	public synchronized void shutdown(){
		try {
			if(hardware != null){
				hardware.unregisterInputStateEventHandler(ccaInputStateEventHandlerDelegate);
			}
		} catch (Exception e) {
		}
		hardwareRemoved();
	}
	
	
    /**
     * Flow led command panel
     */
    private class FlowLedCommandPanel extends AbstractDualActionPanel {
		private static final long serialVersionUID = -7770955967377546379L;
		public FlowLedCommandPanel() {
            super("Flow led on", "Flow led off");
        }
		@Override
        public void action1() {
			setFlowLed(true);
		}
		@Override
        public void action2() {
			setFlowLed(false);
		}
    }
	
	/**
	 * The boolean returned by setWaterErrorLed chooses the success or failure text, and an
	 * exception shows its message instead.
	 */
	public synchronized void setFlowLed(boolean enable){
		if(isHardwareAvailable()){
			try{
				if(hardware.setWaterErrorLed(enable)){
					writeStatusLine("Flow led set to " + enable);
				}
				else {
					writeStatusLine("Flow led to " + enable + " failed");
				}
			}
			catch(Exception e){
				writeStatusLine("Error while setting flow led: " + e.getMessage());
			}
		}
	}

	private class CompressorCommandPanel extends AbstractDualActionPanel {
		private static final long serialVersionUID = 7033874548452634909L;
		public CompressorCommandPanel() {
            super("Compressor on", "Compressor off");
        }
        public void action1() {
			setCompressor(true);
		}
		public void action2() {
			setCompressor(false);
		}
	}
	
	public synchronized void setCompressor(boolean enable){
		if(isHardwareAvailable()){
			try{
				// As with the flow LED, a false return and an exception produce different status
				// texts.
				if(hardware.enableCompressor(enable)){
					writeStatusLine("Compressor on set to " + enable);
				}
				else {
					writeStatusLine("Set compressor on to " + enable + " failed");
				}
			}
			catch(Exception e){
				writeStatusLine("Error while setting compressor on: " + e.getMessage());
			}
		}
	}

	
	/**
	 * Besides returning false, this writes the error to the status line, so callers need no
	 * message of their own.
	 */
	private synchronized boolean isHardwareAvailable(){
		if(hardware == null){
			writeStatusLine("Error: Sending command not possible. Initialize hardware first.");
			return false;
		}
		return true;
	}


	
	/**
	 * For a node of type AbstractNodeDelegate, the framework's RPC client is set on it, this
	 * panel's handler is registered with that client, and a separate delegate object is registered
	 * with the node. Any other node gets the handler directly. Exceptions are ignored, so a failed
	 * registration leaves the panel without telegrams.
	 */
	public synchronized void hardwareInitialized(){
	 	try{
			hardware = GUIMain.bfbNodeTreeManager.getRemoteCmuCcaNode();
			if(hardware != null){
				if(hardware instanceof AbstractNodeDelegate){
					((AbstractNodeDelegate) hardware).rpcClient = JFramework.rpcClient;
					JFramework.rpcClient.registerEventHandler(ccaInputStateEventHandler);

					// The delegate is created once and reused, so repeated initialization
					// registers the same instance that shutdown later unregisters.
					if(ccaInputStateEventHandlerDelegate == null){
						ccaInputStateEventHandlerDelegate = new BfbSensorMessageEventHandlerDelegate();
					}
					hardware.registerInputStateEventHandler(ccaInputStateEventHandlerDelegate);
				}
				else {
					hardware.registerInputStateEventHandler(ccaInputStateEventHandler);
				}
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Each call replaces the text, so only the latest message stays visible.
	 */
	public synchronized void writeStatusLine(String text){
	    statusLineTextField.setText(text);
	}


	@Override
	public void measurementTelegramReceived(BfbSensorMessage telegram) {
		try {
			// Each SensorValuePanel reads its own FLOAT_VALUE property from the telegram.
			for (int i=0; i<sensors.length; ++i) sensors[i].update(telegram);
			
			// If FLAGS is missing or not a Byte, this throws and the catch returns silently: the
			// sensor rows are already updated, but the LEDs keep their old state.
			byte flags = (Byte) telegram.get(BfbSensorPropertyId.FLAGS);

			// Bit 0 drives the calibration LED, bit 1 compressor command on and bit 2 compressor
			// state on; for example, flags 0x05 lights the calibration and compressor state LEDs
			// and clears compressor command.
			uncalibratedPanel.update((flags & 0x1) > 0);
			compressorCommandOnPanel.update((flags & 0x2) > 0);
			compressorStateOn.update((flags & 0x4) > 0);
		} catch (Exception e) {
			
		}
	}
}

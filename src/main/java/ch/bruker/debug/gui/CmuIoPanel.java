/*
 * Builds a debug panel for a CMU I/O node as a three-column grid. The left column holds sensor
 * readouts, drop-downs, action buttons and a status line; the middle holds pwm fields and an
 * auto-repeat control; the right holds button and calibration indicators. Every command goes to
 * the node held in hardware, which initialize or hardwareInitialized fetch from
 * GUIMain.bfbNodeTreeManager. Until a node is present, isHardwareAvailable refuses commands and
 * reports this on the status line. Pwm and led values build up in two static command objects, and
 * received input states refresh the sensor and indicator panels through cmuIoInputStateReceived.
 */
package ch.bruker.debug.gui;

import ch.bruker.bfb.nodetree.node.AbstractNodeDelegate;
import ch.bruker.bfb.nodetree.node.SpecificCmuIoNodeIfc;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoExternalSensorIfcType;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoInputState;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoInputStateEventHandler;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoInputStateEventHandlerDelegate;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoInputStateEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoInputStatePropertyId;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedColor;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedCommand;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoLedId;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoMessageFormat;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoPwmCommand;
import ch.bruker.bfb.nodetree.node.cmuio.CmuIoPwmPropertyId;
import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;
import ch.bruker.bfb.nodetree.node.io.ShortCommand;
import ch.bruker.debug.gui.util.AbstractDropDownPanel;
import ch.bruker.debug.gui.util.AbstractDualActionPanel;
import ch.bruker.debug.gui.util.AbstractFloatCommandsPanel;
import ch.bruker.debug.gui.util.AbstractShortCommandPanel;
import ch.bruker.debug.gui.util.BitLedPanel;
import ch.bruker.debug.gui.util.CheckboxPanel;
import ch.bruker.debug.gui.util.SensorValuePanel;
import ch.bruker.jac.main.JFramework;
import ch.bruker.util.swing.BGUIConstants;
import ch.bruker.util.swing.BLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * The panel is its own input-state listener: the CmuIoInputStateEventHandler built in the
 * constructor is given this panel, and received states are handled in cmuIoInputStateReceived.
 */
public class CmuIoPanel extends JPanel implements CmuIoInputStateEventHandlerIfc, BGUIConstants.General, BGUIConstants.Panel
{
    private static final long serialVersionUID = 7471377177446274978L;

    /**
     * Null until a node is fetched, and null again after hardwareRemoved; command paths test it
     * through isHardwareAvailable.
     */
    private SpecificCmuIoNodeIfc hardware = null;

    /**
     * A non-delegate node gets this handler directly. For an AbstractNodeDelegate node, this
     * handler goes to the rpc client and the delegate below is registered with the node instead.
     */
    private final CmuIoInputStateEventHandler                cmuIoInputStateEventHandler;
    private CmuIoInputStateEventHandlerDelegate cmuIoInputStateEventHandlerDelegate = null; 

    private BLabel                        statusLineTextField;

    /**
     * Static, so every panel instance and the auto-set thread share these two commands and their
     * accumulated values; each led drop-down adds its own colour and then sends the whole led map.
     */
    private static final CmuIoPwmCommand pwmCommand = new CmuIoPwmCommand();
    private static final CmuIoLedCommand   leds       = new CmuIoLedCommand();

    private SetPwmThread setPwmThread = null;
    /**
     * Pause in ms between automatic pwm sends. It is volatile because the interval field's
     * listener writes it on the event thread while SetPwmThread reads it.
     */
    private volatile int pwmSetTime = 1000;

    private final HeaterPwmFreqPanel           heaterPwmFreqPanel          = new HeaterPwmFreqPanel(new ShortCommand("Heater pwm frequency", "Hz"));
    private final BitLedPanel  uncalibratedPanel = new BitLedPanel("Caibration");
    private final CheckboxPanel  buttonPressedPanel = new CheckboxPanel("Button pressed", true);

    private final SetPwmPanel setPwmPanel = new SetPwmPanel();

    /**
     * One entry field per heater pwm property; each writes into the shared pwmCommand.
     */
    private final PwmPanel[] pwmCommands = new PwmPanel[] {
            new PwmPanel(CmuIoPwmPropertyId.CMU_PWM_HEATER0_1),
            new PwmPanel(CmuIoPwmPropertyId.CMU_PWM_HEATER0_0),
            new PwmPanel(CmuIoPwmPropertyId.CMU_PWM_HEATER1_1),
            new PwmPanel(CmuIoPwmPropertyId.CMU_PWM_HEATER1_0) };

    /**
     * Each panel is built with one input-state property and is refreshed with every received
     * state.
     */
    private final SensorValuePanel[] sensors = new SensorValuePanel[] {
            new SensorValuePanel(CmuIoInputStatePropertyId.CMU_PT100_TEMPERATURE0),
            new SensorValuePanel(CmuIoInputStatePropertyId.CMU_PT100_TEMPERATURE1),
            new SensorValuePanel(CmuIoInputStatePropertyId.N2_PRESSURE),
            new SensorValuePanel(CmuIoInputStatePropertyId.HE_PRESSURE4),
            new SensorValuePanel(CmuIoInputStatePropertyId.HE_PRESSURE3),
            new SensorValuePanel(CmuIoInputStatePropertyId.HE_PRESSURE2),
            new SensorValuePanel(CmuIoInputStatePropertyId.HE_PRESSURE)
    };

    private final HeSensorTypePanel heSensorTypePanel = new HeSensorTypePanel();
    private final JumboLedPanel jumboLedPanel = new JumboLedPanel();
    private final MicsLedPanel micsLedPanel = new MicsLedPanel();
    private final CompressorLedPanel compressorLedPanel = new CompressorLedPanel();

    public CmuIoPanel()
    {
        super();
        cmuIoInputStateEventHandler = new CmuIoInputStateEventHandler(this);
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(6, 8, 6, 16);

        constraints.insets = new Insets(0, 8, 0, 16);
        // Column 0 fills rows from 0 downward. Column 1 restarts y at 0 for the pwm controls, and
        // column 2 restarts again for the indicators.
        int y = 0;

        // Input Values:
        constraints.gridx = 0;
        for ( int i=0; i < sensors.length; i++)
        {
            constraints.gridy = y++;
            add(sensors[i], constraints);
        }
        constraints.gridy = y++;
        add(heSensorTypePanel, constraints);
        constraints.gridy = y++;
        add(jumboLedPanel, constraints);
        constraints.gridy = y++;
        add(micsLedPanel, constraints);
        constraints.gridy = y++;
        add(compressorLedPanel, constraints);
        constraints.gridy = y++;
        add(new BuzzerPanel(), constraints);
        constraints.gridy = y++;
        add(new TestModePanel(), constraints);
        constraints.gridy = y++;
        add(new NewProtocolPanel(), constraints);
        // Blank rows before the status line: seven sensors and seven further panels take rows 0 to
        // 13, the padding takes rows 14 to 18, and the status line lands at row 19.
        for ( int i=0; i < 5; i++)
        {
            constraints.gridy = y++;
            add(new BLabel(""), constraints);
        }

            // status line
        statusLineTextField = new BLabel("");
        constraints.gridy = y++;
        // The status line spans all three columns; the width goes back to 1 right after, so later
        // cells stay single-column.
        constraints.gridwidth = 3;
        add(statusLineTextField, constraints);
        constraints.gridwidth = 1;


        // middle
        constraints.gridx = 1;
        y = 0;
        for ( int i=0; i < pwmCommands.length; i++)
        {
            constraints.gridy = y++;
            add(pwmCommands[i], constraints);
        }

        final JButton setPwm = new JButton("Set Pwm");
        constraints.gridy = y++;
        add(setPwm, constraints);
        // Sends the full current pwm set on demand, which is the same call the auto-set thread
        // repeats.
        setPwm.addActionListener(new ActionListener(){
            public synchronized void actionPerformed(ActionEvent e)
            {
                setPwmValues();
            }
        });

        constraints.gridy = y++;
        add(setPwmPanel, constraints);
        constraints.gridy = y++;
        add(new JSeparator(JSeparator.HORIZONTAL), constraints);
        constraints.gridy = y++;
        add(heaterPwmFreqPanel, constraints);

        // right
        constraints.gridx = 2;
        y = 0;
        constraints.gridy = y++;
        add(buttonPressedPanel, constraints);
        constraints.gridy = y++;
        add(uncalibratedPanel, constraints);
    }

    /**
     * Does nothing if no tree manager is set or it returns no CMU I/O node; hardwareInitialized
     * then fetches the node a second time itself.
     */
    public synchronized void initialize()
    {
        if ( GUIMain.bfbNodeTreeManager != null )
        {
            hardware = GUIMain.bfbNodeTreeManager.getRemoteCmuIoNode();
            if ( hardware != null )
            {
                hardwareInitialized();
            }
        }
    }

    /**
     * Stops the thread through setPwmPanel so that the auto-set button label is reset as well.
     */
    public synchronized void hardwareRemoved()
    {
        hardware = null;
        setPwmPanel.stopThread();
    }

    public synchronized void shutdown()
    {
        try
        {
            // Unregister errors are swallowed so that hardwareRemoved still runs afterwards.
            if ( hardware != null ) hardware.unregisterInputStateEventHandler(cmuIoInputStateEventHandlerDelegate);
        } catch (Exception e){
        }
        hardwareRemoved();
    }

    /**
     * Calls setPwmValues, then waits pwmSetTime ms on its own monitor, until running is cleared;
     * the interrupt from stopThread cuts the wait short. With the default 1000, sends are about
     * one second apart plus the time each send takes.
     */
    public class SetPwmThread extends Thread
    {
        private volatile boolean running = true;

        public SetPwmThread()
        {
            super();
            setName("CmuIOAutoSetPwmThread");
        }

        public void run()
        {
            while ( running )
            {
                try{
                    setPwmValues();
                    synchronized(this){
                        wait(pwmSetTime);
                    }
                }
                catch (InterruptedException ie)
                {
                    // Restores the interrupt status cleared by the exception; whether the loop
                    // ends depends on running, which stopThread clears before it interrupts.
                    interrupt();
                }
                catch (Exception e)
                {
                    // Other failures only show on the status line, and the loop keeps going.
                    writeStatusLine("Error while setting pwm automatically");
                }
            }
        }

        /**
         * Clears running before interrupting, so the woken loop exits. join waits at most one
         * second, and the "stopped" message is written even if that time runs out.
         */
        public void stopThread()
        {
            try{
                running = false;
                interrupt();
                this.join(1000);
            }catch (Exception e){
                writeStatusLine("Error while stopping SetPwmThread");
            }
            writeStatusLine("SetPwmThread stopped");
        }
    }

    /**
     * sendChange overwrites the value of the single ShortCommand given at construction and sends
     * it. It does no hardware check of its own; hardwareAvailable exposes the panel's check to the
     * base class.
     */
    private class HeaterPwmFreqPanel extends AbstractShortCommandPanel
    {
        private static final long serialVersionUID = -4105990121494234859L;

        public HeaterPwmFreqPanel(ShortCommand command)
        {
            super(command);
        }

        public void sendChange(short value)
        {
            command.value = value;
            hardware.setHeaterPwmFrequency(command);
        }

        public boolean hardwareAvailable()
        {
            return isHardwareAvailable();
        }
    }

    private class HeSensorTypePanel extends AbstractDropDownPanel 
    {
        private static final long serialVersionUID = -1593519499113863824L;

        public HeSensorTypePanel() {
            super("He Sensor Type", CmuIoExternalSensorIfcType.values());
        }

        /**
         * Sends the chosen sensor type only when a node is present; otherwise isHardwareAvailable
         * shows its error.
         */
        public void selectAction(Object selectedObject) {
            if ( isHardwareAvailable() ) hardware.setExternalSensorType((CmuIoExternalSensorIfcType) selectedObject);
        }
    }

    /**
     * The three led drop-downs differ only in the led id they put into the shared leds map before
     * sending the whole map.
     */
    private class JumboLedPanel extends AbstractDropDownPanel 
    {
        private static final long serialVersionUID = 5332154042350615751L;

        public JumboLedPanel() {
            super("Jumbo Led", CmuIoLedColor.values());
        }

        public void selectAction(Object selectedObject) {
            if ( isHardwareAvailable() ) {
                leds.put(CmuIoLedId.CMU_JUMBO_LED, (CmuIoLedColor) selectedObject);
                hardware.setLeds(leds);
            }
        }
    }

    private class MicsLedPanel extends AbstractDropDownPanel 
    {
        private static final long serialVersionUID = -3224873164983941467L;

        public MicsLedPanel() {
            super("Mics Led", CmuIoLedColor.values());
        }

        public void selectAction(Object selectedObject) {
            if ( isHardwareAvailable() ) {
                leds.put(CmuIoLedId.CMU_MICS_LED, (CmuIoLedColor) selectedObject);
                hardware.setLeds(leds);
            }
        }
    }

    private class CompressorLedPanel extends AbstractDropDownPanel 
    {
        private static final long serialVersionUID = -7104575735455783048L;

        public CompressorLedPanel() {
            super("Compressor Led", CmuIoLedColor.values());
        }

        public void selectAction(Object selectedObject) {
            if ( isHardwareAvailable() ) {
                leds.put(CmuIoLedId.CMU_COMPRESSOR_LED, (CmuIoLedColor) selectedObject);
                hardware.setLeds(leds);
            }
        }
    }


    /**
     * An accepted value is stored in the shared pwmCommand under this panel's property, and then
     * the whole command is sent, so one edit also resends the values already held for the other
     * heaters.
     */
    private class PwmPanel extends AbstractFloatCommandsPanel
    {
        private static final long serialVersionUID = -5994347533321340551L;

        public PwmPanel(PropertyIdIfc prop)
        {
            super(prop, pwmCommand);
        }

        public boolean hardwareAvailable()
        {
            return isHardwareAvailable();
        }

        public void sendChange(float value)
        {
            pwmCommand.put(prop, value);
            setPwmValues();
        }
    }


    private class TestModePanel extends AbstractDualActionPanel
    {
        private static final long serialVersionUID = 4110127485034611148L;

        public TestModePanel()
        {
            super("Start testmode", "Stop testmode");
        }

        public void action1()
        {
            setTestMode(true);
        }
        public void action2()
        {
            setTestMode(false);
        }

    }

    /**
     * Shows one of three outcomes on the status line: success, a false return from the node, or
     * the exception message. With no node, only isHardwareAvailable's error appears.
     */
    public synchronized void setTestMode(boolean testmode)
    {
        if ( isHardwareAvailable() )
        {
            try{
                if ( hardware.setTestMode(testmode) )
                {
                    writeStatusLine("TestMode set to " + testmode);
                }
                else
                {
                    writeStatusLine("Set TestMode to " + testmode + " failed");
                }
            }catch (Exception e){
                writeStatusLine("Error while setting TestMode: " + e.getMessage());
            }
        }
    }

    private class BuzzerPanel extends AbstractDualActionPanel
    {
        private static final long serialVersionUID = -5737846782810861155L;

        public BuzzerPanel()
        {
            super("Start buzzer", "Stop buzzer");
        }

        public void action1()
        {
            setBuzzer(true);
        }
        public void action2()
        {
            setBuzzer(false);
        }

    }

    /**
     * Same three-way reporting as setTestMode, applied to the buzzer.
     */
    public synchronized void setBuzzer(boolean buzzerOn)
    {
        if ( isHardwareAvailable() )
        {
            try{
                if ( hardware.setBuzzer(buzzerOn) )
                {
                    writeStatusLine("Buzzer set to " + buzzerOn);
                }
                else
                {
                    writeStatusLine("Set Buzzer to " + buzzerOn + " failed");
                }
            }catch (Exception e){
                writeStatusLine("Error while setting Buzzer: " + e.getMessage());
            }
        }
    }

    private class NewProtocolPanel extends AbstractDualActionPanel
    {
        private static final long serialVersionUID = -5737846782810861155L;

        public NewProtocolPanel()
        {
            super("Std Protocol", "Ext Portocol");
        }

        public void action1()
        {
            setMessageFormat(CmuIoMessageFormat.TELEGRAM_FORMAT_STD);
        }
        public void action2()
        {
            setMessageFormat(CmuIoMessageFormat.TELEGRAM_FORMAT_EXT);
        }

    }

    /**
     * Same three-way reporting, for switching between the standard and extended telegram formats
     * chosen by NewProtocolPanel.
     */
    public synchronized void setMessageFormat(CmuIoMessageFormat format)
    {
        if ( isHardwareAvailable() )
        {
            try{
                if ( hardware.setMessageFormat(format) )
                {
                    writeStatusLine("New protocol set to " + format);
                }
                else
                {
                    writeStatusLine("Set new protocol to " + format + " failed");
                }
            }catch (Exception e){
                writeStatusLine("Error while setting new protocol: " + e.getMessage());
            }
        }
    }

    /**
     * Starts and stops the auto-set thread and edits its interval. The button's own text serves as
     * the on/off state, so its label and the thread have to change together.
     */
    public class SetPwmPanel extends Panel
    {
        private static final long serialVersionUID = 7436591593264897746L;

        private final JTextField value;
        private final JButton autoSetPwm;

        public SetPwmPanel()
        {
            setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.fill   = GridBagConstraints.HORIZONTAL;
            constraints.insets = new Insets(0, 0, 0, 0);
            constraints.anchor = GridBagConstraints.WEST;
            constraints.gridx = 0;
            constraints.gridy = 0;
            autoSetPwm = new JButton("Set pwm every");
            add(autoSetPwm, constraints);
            autoSetPwm.addActionListener(new ActionListener(){
                public synchronized void actionPerformed(ActionEvent e)
                {
                    // Any running thread is stopped first, so at most one SetPwmThread exists and
                    // a click while running acts as stop.
                    if ( setPwmThread != null )
                    {
                        setPwmThread.stopThread();
                        setPwmThread = null;
                    }
                    // The action command defaults to the button text. "Set pwm every" starts with
                    // "Se" and starts a thread, while "Stop auto update" starts with "St" and only
                    // restores the label.
                    if ( e.getActionCommand().startsWith("Se") )
                    {
                        // With no node, no thread starts and the label stays as it is.
                        if ( isHardwareAvailable() )
                        {
                            setPwmThread = new SetPwmThread();
                            setPwmThread.start();
                            autoSetPwm.setText("Stop auto update");
                        }
                    }
                    else
                    {
                        autoSetPwm.setText("Set pwm every");
                    }
                }
            });
            value = new JTextField(10);
            value.setText(Integer.toString(pwmSetTime));
            // Enter applies the new interval, and a running thread uses it on its next wait. Text
            // that does not parse, such as "12a", is replaced with the current value, for example
            // 1000.
            value.addActionListener(new ActionListener(){
                public synchronized void actionPerformed(ActionEvent e)
                {
                    try{
                        pwmSetTime = Integer.parseInt(value.getText());
                    }catch (Exception ex){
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
         * Called from hardwareRemoved; it resets the label even when no thread was running.
         */
        public void stopThread()
        {
            if ( setPwmThread != null )
            {
                setPwmThread.stopThread();
                setPwmThread = null;
            }
            autoSetPwm.setText("Set pwm every");
        }
    }

    public synchronized void setPwmValues()
    {
        if ( isHardwareAvailable() )
        {
            // Any exception, from building the heater/valve message or from setPwm, ends up on the
            // status line with its message.
            try
            {
                pwmCommand.getHeaterValvePwmMessage();
                if ( hardware
                        .setPwm(pwmCommand) )
                {
                    writeStatusLine("Pwm set");
                } else
                {
                    writeStatusLine("Set pwm failed");
                }
            }
            catch (Exception e)
            {
                writeStatusLine("Error while setting pwm: " + e.getMessage());
            }
        }
    }

    /**
     * Writes the status-line error as a side effect, so callers do not report the missing node
     * themselves.
     */
    private synchronized boolean isHardwareAvailable()
    {
        if ( hardware == null )
        {
            writeStatusLine("Error: Sending command not possible. Initialize hardware first.");
            return false;
        }
        return true;
    }

    /**
     * Fetches the node again, so it can be called without initialize. A missing tree manager
     * throws here, and the catch below swallows it.
     */
    public synchronized void hardwareInitialized()
    {
        try{

            hardware = GUIMain.bfbNodeTreeManager.getRemoteCmuIoNode();

            if ( hardware != null )
            {
                // A delegate node gets the framework's rpc client; the local handler is registered
                // with that client, and the node receives the delegate.
                if ( hardware instanceof AbstractNodeDelegate )
                {
                    ((AbstractNodeDelegate)hardware).rpcClient = JFramework.rpcClient;
                    JFramework.rpcClient.registerEventHandler(cmuIoInputStateEventHandler);
                    // The delegate is created once, so repeated initialization registers the same
                    // object.
                    if ( cmuIoInputStateEventHandlerDelegate == null )
                    {
                        cmuIoInputStateEventHandlerDelegate = new CmuIoInputStateEventHandlerDelegate();
                    }
                    hardware.registerInputStateEventHandler(cmuIoInputStateEventHandlerDelegate);
                }
                else
                {
                    hardware.registerInputStateEventHandler(cmuIoInputStateEventHandler);
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Not synchronized, so it can run on the event source's thread alongside the synchronized
     * commands. A missing or non-Boolean flag throws after the sensors are updated, and the
     * indicators then keep their previous state.
     */
    public void cmuIoInputStateReceived(CmuIoInputState state)
    {
        try
        {
            for ( int i=0; i < sensors.length; i++ ) sensors[i].update(state);

            // The calibration indicator receives the negated uncalibrated flag, so it gets true
            // when the node reports itself calibrated.
            uncalibratedPanel.update( ! (Boolean) state.get(CmuIoInputStatePropertyId.CMU_IO_UNCALIBRATED) );
            buttonPressedPanel.update((Boolean) state.get(CmuIoInputStatePropertyId.CMU_IO_BUTTON_PRESSED));
        }catch (Exception e){
        }
    }

    /**
     * Synchronized on the panel like the command methods, and called from the auto-set thread as
     * well as from the event thread.
     */
    public synchronized void  writeStatusLine(String text)
    {
        statusLineTextField.setText(text);
    }


}

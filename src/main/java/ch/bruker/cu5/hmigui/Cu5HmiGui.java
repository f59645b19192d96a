/*
 * Drives a 240x128 touch display through HmiController as a daemon thread with three tabs: Home,
 * Messages and Settings. It shows machine state, remaining time, progress, error messages, IP
 * addresses and date from configuration parameters, and it turns button presses back into
 * parameter writes and display settings. Callers construct it, then call initialize once;
 * initialize looks up the parameters, builds the pages and starts the thread. Listener callbacks
 * only enqueue HmiEvent objects under the eventQueue lock. The run loop drains that queue, then
 * refreshes every label from the parameters about every 500 ms while the display is showing.
 */
package ch.bruker.cu5.hmigui;

import ch.bruker.cu5.config.Cu5GuiGroupDefinitions;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.ErrorParameter;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.JacDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.RealTimeGmtParameter;
import ch.bruker.jac.config.SimpleEnumParameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.jac.hmidriver.HmiActionListener;
import ch.bruker.jac.hmidriver.HmiButton;
import ch.bruker.jac.hmidriver.HmiChangeListener;
import ch.bruker.jac.hmidriver.HmiComponent;
import ch.bruker.jac.hmidriver.HmiController;
import ch.bruker.jac.hmidriver.HmiLabel;
import ch.bruker.jac.hmidriver.HmiPanel;
import ch.bruker.jac.hmidriver.HmiProgressBar;
import ch.bruker.jac.hmidriver.HmiTabbedPane;
import ch.bruker.util.BUtil;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;

/**
 * All parameter reads, component changes and controller settings happen inside run, so the page
 * state needs no locking apart from the event queue.
 */
public class Cu5HmiGui extends Thread {

    private final HmiController hmiController;
    /**
     * Shared between the listeners that post events and the run loop that consumes them; it is
     * touched only inside synchronized (eventQueue) blocks, and its monitor also wakes run early
     * when an event arrives.
     */
    private final Queue<HmiEvent> eventQueue = new LinkedList<HmiEvent>();

    // parameters needed for display
    private EnumParameter cu5CommandEnumParam;
    private EnumParameter cu5BsnlCommandEnumParam;
    private BooleanParameter bsnlSystem;
    private SimpleEnumParameter stateParam;
    private FloatParameter remainingTimeParam;
    private FloatParameter progressParam;
    private SimpleEnumParameter bsnlStatusParam;
    private ErrorParameter.ErrorMessageBoxParameter errorParam;
    private StringParameter ipAddressParameter;
    private StringParameter ipAddress2Parameter;
    private StringParameter timeZoneParam;
    private RealTimeGmtParameter dateParam;
    private EnumParameter hmiBuzzer;

    // display components
    private HmiPanel homePanel;
    private HmiPanel messagePanel;
    private HmiTabbedPane tabbedPane;
    private HmiProgressBar progressBar;
    private HmiProgressBar contrastBar;
    private HmiProgressBar brightnessBar;
    private HmiLabel cu5StatusLabel;
    private HmiLabel bsnlStatusLabel;
    private HmiLabel durationLabel;
    private HmiLabel homeDateLabel;
    private HmiLabel msgDateLabel;
    private HmiLabel configDateLabel;
    private HmiLabel ipAddressLabel;
    private HmiLabel ipAddress2Label;
    private HmiButton cu5CommandButtons[] = new HmiButton[3];
    private HmiButton cu5BsnlCommandButton;

    /**
     * Holds at most six messages, newest at index 0; only the first three are drawn, and a CLEAR
     * event's index refers to a position in this vector.
     */
    private Vector<String> errorMessageQueue = new Vector<String>();
    /**
     * Set when the queue gains or loses a message; update rebuilds the Messages page only when it
     * is true, then resets it.
     */
    private boolean errorMsgChange = false;

    /**
     * create always overwrites this with 84; it is the shared row for the duration label and the
     * progress bar.
     */
    private int progressBarY = 96;

    /**
     * Milliseconds run waits for an event before it refreshes the display anyway.
     */
    private static final long INTERVAL = 500;

    // limits of LCD contrast
    private static final int CONTRAST_LOWER_LIMIT = 190;
    /**
     * The contrast bar maps controller values 190..230 onto 0..100 percent, and the +/- handlers
     * clamp to this range.
     */
    private static final int CONTRAST_UPPER_LIMIT = 230;
    private static final int CONTRAST_RANGE = CONTRAST_UPPER_LIMIT - CONTRAST_LOWER_LIMIT;
    private static final int CONTRAST_STEP = 2;

    // limits of LCD brightness
    private static final int BRIGHTNESS_LOWER_LIMIT = 70;
    private static final int BRIGHTNESS_UPPER_LIMIT = 150;
    private static final int BRIGHTNESS_RANGE = BRIGHTNESS_UPPER_LIMIT - BRIGHTNESS_LOWER_LIMIT;
    /**
     * Scales the step so brightness covers its range in as many presses as contrast does: round(2
     * * 80 / 40) = 4, times 2 gives 8, so 80 / 8 = 10 presses, matching 40 / 2.
     */
    private static final int BRIGHTNESS_STEP = CONTRAST_STEP * ((int) Math.round(CONTRAST_STEP * (double) BRIGHTNESS_RANGE / (double) CONTRAST_RANGE));

    
    /**
     * Runs before initialize, so it may only register the buzzer parameter and set up the
     * controller and the thread; page building needs parameters that initialize fetches later.
     */
    public Cu5HmiGui(HmiController hmiController, Configuration configuration) {
        this.hmiController = hmiController;

        // register buzzer parameter
        TreeMap<Integer, String> beepStates = new TreeMap<Integer, String>();
        // Maps each beep-state value to its name; the range below makes STOP the default, so the
        // buzzer starts idle.
        beepStates.put(JacDefinitions.HmiBeepState.START.value, "start");
        beepStates.put(JacDefinitions.HmiBeepState.STOP.value, "stop");
        beepStates.put(JacDefinitions.HmiBeepState.SHORT.value, "short");
        beepStates.put(JacDefinitions.HmiBeepState.LONG.value, "long");                
        // addto registers the new parameter in the given configuration so other code can set it;
        // update watches its value.
        hmiBuzzer = (EnumParameter) new SimpleEnumParameter(
                "CU5_HMI_BUZZER", Cu5GuiGroupDefinitions.MiscCu5.CU5_HMI_BUZZER,
                Parameter.IsDefaultSelected.NO, "CU/5 HMI buzzer",
                new EnumParameter.EnumParameterRange(JacDefinitions.HmiBeepState.STOP.value, beepStates),
                Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PROTECTED, Parameter.ParameterLogType.NOT_LOGGED).addto(configuration);

        // initialize HMI
        hmiController.setOrientation(1);
        hmiController.setDimTimeout(60);
        setName("HMI GUI Driver");
        // Must come before start, because Thread rejects setDaemon once started; as a daemon the
        // thread does not keep the JVM alive.
        setDaemon(true);
    }

    /**
     * Builds all three tabs from scratch, both at startup and from recreate. It reads bsnlSystem,
     * so initialize must have run first. The command buttons and the progress bar are not added
     * here; update adds them once it knows the command list and whether progress is a number.
     */
    private void create() {
        // build Main page
        tabbedPane = new HmiTabbedPane(240, 128);
        // The argument array gets one slot so selectedTabChanged can write the chosen panel into
        // it before posting.
        tabbedPane.setChangeListener(new Cu5HmiListener(new HmiEvent(HmiEventType.TAB_CHANGE, new Object())));
        hmiController.add(tabbedPane, 0, 0);
        homePanel = new HmiPanel(240, 128);
        cu5StatusLabel = new HmiLabel("State: ", 220, 12);
        homePanel.add(cu5StatusLabel, 10, 70);
        progressBarY = 84;
        durationLabel = new HmiLabel("", 130, 12);
        homePanel.add(durationLabel, 10, progressBarY);
        // Created but not added; update adds it at (140, progressBarY) only while the progress
        // parameter is not NaN.
        progressBar = new HmiProgressBar(85, 12);
        if (bsnlSystem.getValue()) {
            bsnlStatusLabel = new HmiLabel("Bsnl State: ", 220, 12);
            homePanel.add(bsnlStatusLabel, 10, 104);
        }
        homeDateLabel = new HmiLabel("", 80, 12);
        homePanel.add(homeDateLabel, 160, 4);
        tabbedPane.addTab("Home", homePanel);

        // build Message page
        messagePanel = new HmiPanel(240, 128);
        HmiComponent noErrorsLabel = new HmiLabel("[No error messages to display]", 236, 36);
        messagePanel.add(noErrorsLabel, 2, 19);        
        msgDateLabel = new HmiLabel("", 80, 12);        
        messagePanel.add(msgDateLabel, 160, 4);
        tabbedPane.addTab("Messages", messagePanel);
        
        // build Settings page
        HmiPanel configPanel = new HmiPanel(240, 128);
        HmiComponent contrastLabel = new HmiLabel("LCD Contrast", 70, 20);
        configPanel.add(contrastLabel, 10, 30);
        HmiButton lessContrastButton = new HmiButton("-", 24, 20);
        lessContrastButton.setActionListener(new Cu5HmiListener(new HmiEvent(HmiEventType.CONTRAST, -Cu5HmiGui.CONTRAST_STEP)));
        configPanel.add(lessContrastButton, 90, 30);
        contrastBar = new HmiProgressBar(80, 17);
        configPanel.add(contrastBar, 120, 32);
        HmiButton moreContrastButton = new HmiButton("+", 24, 20);
        moreContrastButton.setActionListener(new Cu5HmiListener(new HmiEvent(HmiEventType.CONTRAST, Cu5HmiGui.CONTRAST_STEP)));
        configPanel.add(moreContrastButton, 205, 30);
        HmiComponent brightnessLabel = new HmiLabel("LCD Brightness", 70, 20);
        configPanel.add(brightnessLabel, 10, 60);
        HmiButton lessBrightnessButton = new HmiButton("-", 24, 20);
        lessBrightnessButton.setActionListener(new Cu5HmiListener(new HmiEvent(HmiEventType.BRIGHTNESS, -Cu5HmiGui.BRIGHTNESS_STEP)));
        configPanel.add(lessBrightnessButton, 90, 60);
        brightnessBar = new HmiProgressBar(80, 17);
        configPanel.add(brightnessBar, 120, 62);
        HmiButton moreBrightnessButton = new HmiButton("+", 24, 20);
        moreBrightnessButton.setActionListener(new Cu5HmiListener(new HmiEvent(HmiEventType.BRIGHTNESS, Cu5HmiGui.BRIGHTNESS_STEP)));
        configPanel.add(moreBrightnessButton, 205, 60);
        ipAddressLabel = new HmiLabel("IP Address: [not assigned]", 160, 12);
        configPanel.add(ipAddressLabel, 10, 90);
        if (bsnlSystem.getValue()) {
            ipAddress2Label = new HmiLabel("IP Address 2: [not assigned]", 160, 12);
            configPanel.add(ipAddress2Label, 10, 104);
        }
        configDateLabel = new HmiLabel("", 80, 12);        
        configPanel.add(configDateLabel, 160, 4);
        tabbedPane.addTab("Settings", configPanel);
    }

    /**
     * Call once: it ends with start, and Thread.start throws if called twice. Parameter lookup
     * must come before create, because create reads bsnlSystem.
     */
    public void initialize(Configuration configuration) {        
        cu5CommandEnumParam = (EnumParameter) configuration.getParameter("CU5_FSM_COMMAND");
        cu5BsnlCommandEnumParam = (EnumParameter) configuration.getParameter("CU5_BSNL_HMI_COMMAND");
        bsnlSystem = (BooleanParameter) configuration.getParameter("CU5_BSNL_SYSTEM");
        stateParam = (SimpleEnumParameter) configuration.getParameter("CU5_FSM_STATE");
        remainingTimeParam = (FloatParameter) configuration.getParameter("CU5_REMAINING_TIME");
        progressParam = (FloatParameter) configuration.getParameter("CU5_PROGRESS");
        bsnlStatusParam = (SimpleEnumParameter) configuration.getParameter("CU5_BSNL_STATUS");
        errorParam = (ErrorParameter.ErrorMessageBoxParameter) configuration.getParameter("ERROR_MESSAGE_BOX_3");
        ipAddressParameter = (StringParameter) configuration.getParameter("JAC_PRIMARY_IP_ADDRESS");
        ipAddress2Parameter = (StringParameter) configuration.getParameter("JAC_SECOND_IP_ADDRESS");
        timeZoneParam = (StringParameter) configuration.getParameter("TIME_ZONE");
        dateParam = (RealTimeGmtParameter) configuration.getParameter("REAL_TIME_GMT");
        create();
        hmiController.show();
        start();
    }

    /**
     * A fresh homePanel no longer contains the old command buttons, so the contains checks in the
     * next update recreate and re-add them.
     */
    private void recreate() {
        hmiController.clear();
        create();
        hmiController.show();
    }

    private void update() {
        // A change to the system type rebuilds the pages first, so the Bsnl labels exist before
        // the code below writes to them.
        if (bsnlSystem.hasChangedValue()) {
            bsnlSystem.clearChange();
            recreate();
        }

        // beep if the buzzer parameter has been set to short or long
        switch (hmiBuzzer.getValue()) {
            // After beeping, the value is reset to STOP so each short or long request sounds once
            // rather than on every cycle.
            case 3: // short
                hmiController.beep(JacDefinitions.HmiBeepState.SHORT.value);
                hmiBuzzer.setValue(JacDefinitions.HmiBeepState.STOP.value);
                break;
            case 4: // long
                hmiController.beep(JacDefinitions.HmiBeepState.LONG.value);
                hmiBuzzer.setValue(JacDefinitions.HmiBeepState.STOP.value);
                break;
        }

        // update CU5 Buttons and store states          
        final TreeMap<Integer, String> cu5CommandMap = cu5CommandEnumParam.getListOfValidEntries();
        Iterator<Integer> iterator = cu5CommandMap.keySet().iterator();
        int entry;
        // TreeMap keys come in ascending order, so the three lowest command values get buttons,
        // left to right.
        int nButtons = Math.min(3, cu5CommandMap.size()); // never create more than three buttons

        // When the number of commands changes, all old buttons are taken off the panel and an
        // array of nulls is made, so the loop below creates each button anew.
        if (nButtons != cu5CommandButtons.length) {
            for (int i = 0; i < cu5CommandButtons.length; i++) {
                if (cu5CommandButtons[i] != null) {
                    homePanel.remove(cu5CommandButtons[i]);
                }
            }
            cu5CommandButtons = new HmiButton[nButtons];
        }

        for (int i = 0; i < cu5CommandButtons.length; i++) {
            entry = iterator.next();
            // Creates a button for an empty slot or for one lost when recreate replaced homePanel;
            // with two commands they sit at x = 0 and x = 57, each 55 wide.
            if (cu5CommandButtons[i] == null || !homePanel.contains(cu5CommandButtons[i])) {
                cu5CommandButtons[i] = new HmiButton(cu5CommandMap.get(entry), 55, 30);
                homePanel.add(cu5CommandButtons[i], 0 + 57 * i, 28);
            }
            cu5CommandButtons[i].setLabel(cu5CommandMap.get(entry));
            // The listener is replaced each cycle so the event carries the key that is current
            // now, even if the command map changed.
            cu5CommandButtons[i].setActionListener(new Cu5HmiListener(new HmiEvent(HmiEventType.CU5_COMMAND, entry)));
        }
        if (bsnlSystem.getValue()) {
            // update CU5 Bsnl Button and store state
            final TreeMap<Integer, String> cu5BsnlCommandMap = cu5BsnlCommandEnumParam.getListOfValidEntries();
            iterator = cu5BsnlCommandMap.keySet().iterator();
            // When the map has more than one entry, the test below removes the button, and the
            // contains check then adds a new one, so it is rebuilt every cycle; only the lowest
            // key gets a button.
            nButtons = Math.max(1, cu5BsnlCommandMap.size()); // always create at least one button

            if (nButtons != 1 && cu5BsnlCommandButton != null) {
                homePanel.remove(cu5BsnlCommandButton);
            }

            // An empty command map leaves no button to show, and whatever button was there stays
            // unchanged.
            if (iterator.hasNext()) {
                entry = iterator.next();
                if (cu5BsnlCommandButton == null || !homePanel.contains(cu5BsnlCommandButton)) {
                    cu5BsnlCommandButton = new HmiButton(cu5BsnlCommandMap.get(entry), 65, 30);
                    // Placed at x = 175 and 65 wide, so it ends at the 240-pixel edge, to the
                    // right of the third command button, which ends at 169.
                    homePanel.add(cu5BsnlCommandButton, 175, 28);
                }
                cu5BsnlCommandButton.setLabel(cu5BsnlCommandMap.get(entry));
                cu5BsnlCommandButton.setActionListener(new Cu5HmiListener(new HmiEvent(HmiEventType.BSNL_COMMAND, entry)));
            }
        }
        // update things common to CU/5 and Bsnl based systems
        // update CU5 state display value
        final String state = stateParam.getValueDescription();
        cu5StatusLabel.setText("State: " + state);

        if (bsnlSystem.getValue()) {
            // update Bsnl state display value
            final String bsnlStatus = bsnlStatusParam == null ? "-" : bsnlStatusParam.getValueDescription();
            bsnlStatusLabel.setText("Bsnl State: " + bsnlStatus);
        }
        // update duration
        final String duration = formatEstimatedTime(remainingTimeParam.getValue());
        // formatEstimatedTime returns "-" for NaN, which hides the whole label instead of showing
        // "Remaining Time: -".
        durationLabel.setText(duration.equals("-") ? "" : "Remaining Time: " + duration);
        /* update progress bar */
        final float progress = progressParam.getValue();
        // The three branches add the bar when progress becomes a number, remove it when it becomes
        // NaN, and otherwise update it; if it is absent and progress is NaN, nothing happens.
        if (!homePanel.contains(progressBar) && !Float.isNaN(progress)) {
            homePanel.add(progressBar, 140, progressBarY);
            progressBar.setValue(Math.round(progress));
        } else if (homePanel.contains(progressBar) && Float.isNaN(progress)) {
            homePanel.remove(progressBar);
        } else if (homePanel.contains(progressBar) && !Float.isNaN(progress)) {
            progressBar.setValue(Math.round(progress));
        }

        /* update error messages */
        if (errorParam != null) {
            String newErrorMsg = errorParam.getValue();
            // getValue is called repeatedly until it yields null or an empty string, so every
            // message pending on this cycle is taken in.
            while (newErrorMsg != null && !newErrorMsg.isEmpty()) {
                // if the new message has the same code as another message in the queue, then remove it
                String start = newErrorMsg.substring(0, 5);
                // The first five characters act as the message code; an older queued message with
                // the same code is removed, so the new one takes its place at the front.
                for (int j = 0; j < errorMessageQueue.size(); j++) {
                    if (errorMessageQueue.elementAt(j).startsWith(start)) {
                        errorMessageQueue.remove(j);
                    }
                }
                // store only six messages, dropping the oldest when full
                if (errorMessageQueue.size() >= 6) {
                    // Dropping index 5 before inserting at 0 keeps the size at six: with six
                    // queued, the oldest goes and the new one becomes index 0.
                    errorMessageQueue.remove(5);
                }
                // add new message
                errorMessageQueue.add(0, newErrorMsg);
                // The flag makes the Messages page redraw below within this same update call.
                errorMsgChange = true;
                newErrorMsg = errorParam.getValue();
            }
        }

        if (errorMsgChange) {
            errorMsgChange = false;
            // Clearing and re-adding the date label first keeps the date on the page while the
            // message buttons are rebuilt.
            messagePanel.removeAll();
            messagePanel.add(msgDateLabel, 160, 4);
            if (errorMessageQueue.isEmpty()) {
                HmiComponent noErrorsLabel = new HmiLabel("[CU/5: No error messages to display]", 236, 36);
                messagePanel.add(noErrorsLabel, 2, 19);
            }
            // Adds buttons for messages 0, 1 and 2 at y = 19, 55 and 92; Vector.get throws
            // ArrayIndexOutOfBoundsException at the first missing index, so with one message only
            // the first button is added.
            try {
                HmiButton errorComponent0 = new PressToClearButton(errorMessageQueue.get(0), 236, 36);
                errorComponent0.setActionListener(new Cu5HmiListener(new HmiEvent(HmiEventType.CLEAR, 0)));
                messagePanel.add(errorComponent0, 2, 19);
                HmiButton errorComponent1 = new PressToClearButton(errorMessageQueue.get(1), 236, 36);
                errorComponent1.setActionListener(new Cu5HmiListener(new HmiEvent(HmiEventType.CLEAR, 1)));
                messagePanel.add(errorComponent1, 2, 55);
                HmiButton errorComponent2 = new PressToClearButton(errorMessageQueue.get(2), 236, 36);
                errorComponent2.setActionListener(new Cu5HmiListener(new HmiEvent(HmiEventType.CLEAR, 2)));
                messagePanel.add(errorComponent2, 2, 92);
            } catch (ArrayIndexOutOfBoundsException ex) {
                // catch when fewer than three messages are queued
            }
            // Every redraw, whether caused by a new message or a cleared one, switches the display
            // to the Messages tab.
            tabbedPane.setSelectedComponent(messagePanel);            
        }

        // update ip address
        final String ipAddressText = ipAddressParameter == null ? "[not assigned]" : ipAddressParameter.getValue();
        ipAddressLabel.setText("IP Address: " + ipAddressText);
        if (bsnlSystem.getValue()) {
            final String ipAddress2Text = ipAddress2Parameter == null ? "[not assigned]" : ipAddress2Parameter.getValue();
            ipAddress2Label.setText("IP Address 2: " + ipAddress2Text);
        }
        // update date
        final TimeZone timeZone = timeZoneParam == null ? null : TimeZone.getTimeZone(timeZoneParam.getValue());
        final String date = dateParam == null ? "" : timeZone == null ? dateParam.getValue() : dateParam.getValue(timeZone);
        // Shows at most the first 16 characters; the Math.min guard keeps the empty string from
        // throwing.
        homeDateLabel.setText(date.substring(0, Math.min(16, date.length())));
        msgDateLabel.setText(date.substring(0, Math.min(16, date.length())));
        configDateLabel.setText(date.substring(0, Math.min(16, date.length())));        
    }

    /**
     * Turns the controller's raw contrast into a percentage, e.g. 210 gives 100 * 20 / 40 = 50.
     */
    private void updateContrastBar() {
        final int contrast = hmiController.getContrast();
        final double percentage = 100 * (double) (contrast - CONTRAST_LOWER_LIMIT) / (double) CONTRAST_RANGE;
        contrastBar.setValue((int) Math.round(percentage));
    }

    private void updateBrightnessBar() {
        final int brightness = hmiController.getBrightness();
        // For example, brightness 110 gives 100 * 40 / 80 = 50 percent; values outside 70..150
        // would give a percentage outside 0..100.
        final double percentage = 100 * (double) (brightness - BRIGHTNESS_LOWER_LIMIT) / (double) BRIGHTNESS_RANGE;
        brightnessBar.setValue((int) Math.round(percentage));
    }
    
    /**
     * Splits seconds into whole days and hours by flooring, then rounds the rest to minutes; NaN
     * gives "-", which update uses to hide the label.
     */
    private static String formatEstimatedTime(float remainingTime) {
        if (Float.isNaN(remainingTime)) {
            return "-";
        } else {
            // Example: 93784 s gives floor(1.085) = 1 day; 7384 s remain, giving 2 hours; 184 s
            // remain, giving round(3.07) = 3 minutes.
            final int remainingDays = (int) Math.floor(remainingTime / 60f / 60f / 24f);
            remainingTime -= remainingDays * 60f * 60f * 24f;
            final int remainingHours = (int) Math.floor(remainingTime / 60f / 60f);
            remainingTime -= remainingHours * 60f * 60f;
            final int remainingMins = Math.round(remainingTime / 60f);
            // Shows days and hours when there is at least a day, hours and minutes when there is
            // at least an hour, otherwise minutes alone: 93784 gives "1days 2h", 5400 gives "1h
            // 30min", 120 gives "2 min".
            return (remainingDays > 0) ? remainingDays + "days " + remainingHours + "h" : (remainingHours > 0) ? remainingHours + "h " + remainingMins + "min" : remainingMins + " min";
        }
    }

    /**
     * Rounds seconds to whole days: 129600 s is 1.5 days, which becomes "2 Days Since Last
     * Refill"; exactly one day uses the singular form.
     */
    private static String formatLastRefill(float lastRefill) {
        if (Float.isNaN(lastRefill)) {
            return "";
        }
        final int days = (int) Math.round(lastRefill / 60.0 / 60.0 / 24.0);
        return days + ((days == 1) ? " Day Since Last Refill" : " Days Since Last Refill");
    }

    /**
     * Math.round on NaN gives 0, so the NaN checks after rounding replace that 0 with "--".
     */
    private static String formatEstimatedLN2LevelAndDays(float fillLevel, float fillDays) {
        String roundedFillLevel = ""+Math.round(fillLevel);
        String roundedFillDays = ""+Math.round(fillDays);
        if (Float.isNaN(fillLevel)) {
            roundedFillLevel = "--";
        }
        if (Float.isNaN(fillDays)) {
            roundedFillDays = "--";
        }
        return "Estimated remaining LN2: " + roundedFillLevel + "%, " + roundedFillDays + " days";
    }

    private static String formatFillLevel(float fillLevel) {
        if (Float.isNaN(fillLevel)) {
            return "-";
        }
        // Rounds to the nearest ten percent: 47 becomes round(4.7) * 10 = 50, giving "50%".
        final int roundedLevel = Math.round(fillLevel / 10) * 10;
        return roundedLevel + "%";
    }

    /**
     * Each pass waits up to INTERVAL for an event, handles every queued event, then refreshes the
     * display; all page state is changed only on this thread.
     */
    @Override
    public void run() {
        while (!isInterrupted()) {
            // process event queue
            HmiEvent event;
            // Waiting and polling under the same lock means a notify from postEvent cannot be
            // missed between the check and the wait.
            synchronized (eventQueue) {
                try {
                    eventQueue.wait(INTERVAL);
                } catch (InterruptedException e) {
                    // Object.wait clears the interrupt flag when it throws, so the flag is set
                    // again for the loop condition to end the thread.
                    interrupt();
                }
                event = eventQueue.poll();
            }
            // Each event is handled in its own try block, so a failing event is printed and the
            // rest still run.
            while (event != null) {
                try {
                    switch (event.type) {
                        case CONTRAST: {
                            int contrast = hmiController.getContrast();
                            contrast += (Integer) event.argument[0];
                            // Clamped to the contrast limits, e.g. 228 + 2 = 230, and a further +2
                            // stays at 230.
                            contrast = Math.min(CONTRAST_UPPER_LIMIT, Math.max(CONTRAST_LOWER_LIMIT, contrast));
                            hmiController.setContrast(contrast);
                            updateContrastBar();
                            break;
                        }
                        case CU5_COMMAND: {
                            // get name of command that corresponds to command index
                            int buttonNr = (Integer) event.argument[0];
                            // The event carries the enum key, not the button position, so the key
                            // is looked up again here for the log line before it is written as the
                            // command.
                            String action = cu5CommandEnumParam.getListOfValidEntries().get(buttonNr);
                            BUtil.println("Hmi action button pressed: " + action);
                            cu5CommandEnumParam.setValueAndUpdate(buttonNr);
                            break;
                        }
                        case BSNL_COMMAND: {
                            // get name of command that corresponds to command index
                            int bsnlButtonNr = (Integer) event.argument[0];
                            String bsnlAction = cu5BsnlCommandEnumParam.getListOfValidEntries().get(bsnlButtonNr);
                            BUtil.println("Hmi Bsnl action button pressed: " + bsnlAction);
                            cu5BsnlCommandEnumParam.setValueAndUpdate(bsnlButtonNr);
                            break;
                        }
                        case BRIGHTNESS: {
                            int brightness = hmiController.getBrightness();
                            brightness += (Integer) event.argument[0];
                            brightness = Math.min(BRIGHTNESS_UPPER_LIMIT, Math.max(BRIGHTNESS_LOWER_LIMIT, brightness));
                            hmiController.setBrightness(brightness);
                            updateBrightnessBar();
                            break;
                        }
                        case CLEAR: {
                            // Set before the removal so the Messages page redraws on the next
                            // update even if the index no longer exists.
                            errorMsgChange = true;
                            try {
                                errorMessageQueue.remove(((Integer) event.argument[0]).intValue());
                            } catch (ArrayIndexOutOfBoundsException ex) {
                                // catch when the message at this index no longer exists
                            }
                            break;
                        }
                        case TAB_CHANGE: {
                            // The panel comes from selectedTabChanged; the bars are then re-read
                            // so Settings shows the controller's current values.
                            tabbedPane.setSelectedComponent((HmiPanel) event.argument[0]);
                            updateContrastBar();
                            updateBrightnessBar();
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // get next event from event queue
                synchronized (eventQueue) {
                    event = eventQueue.poll();
                }
            }
            // only update the display while it is displaying
            try {
                // update runs only while the controller reports it is displaying, so labels are
                // not refreshed then, but events are still handled.
                if (hmiController.isDisplaying()) {
                    update();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each value selects one branch in run's switch; a value with no branch there is taken off the
     * queue without any effect.
     */
    private enum HmiEventType {
        CONTRAST, CU5_COMMAND, BSNL_COMMAND, BRIGHTNESS, CALIBRATION, CLEAR, TAB_CHANGE;
    }

    /**
     * The type and argument array are fixed at construction, but the array's elements can be
     * replaced, as selectedTabChanged does.
     */
    private static class HmiEvent {
        private final HmiEventType type;
        private Object[] argument;

        private HmiEvent(HmiEventType type, Object... argument) {
            this.type = type;
            this.argument = argument;
        }

    }

    /**
     * Each listener owns one HmiEvent and posts that same object on every trigger, so one event
     * may sit in the queue more than once.
     */
    private class Cu5HmiListener implements HmiActionListener, HmiChangeListener {
        private final HmiEvent event;

        public Cu5HmiListener(HmiEvent event) {
            this.event = event;
        }

        @Override
        public void actionPerformed() {
            postEvent();
        }

        @Override
        public void selectedTabChanged(HmiPanel hmiPanel) {
            event.argument[0] = hmiPanel;
            postEvent();
        }

        /**
         * notify wakes run from its timed wait so the event is handled without waiting out the
         * rest of INTERVAL.
         */
        private void postEvent() {
            synchronized (eventQueue) {
                eventQueue.offer(event);
                eventQueue.notify();
            }
        }

    }

    /**
     * Message button that also draws a small "(Press to Clear)" hint inside its top-right corner.
     */
    private static class PressToClearButton extends HmiButton {

        public PressToClearButton(String label, int width, int height) {
            super(label, width, height);
            setVerticalAlignment(HmiComponent.VAlignment.LEFT);
        }

        @Override
        protected void paint(Graphics graphics) {
            super.paint(graphics);
            final String text = "(Press to Clear)";
            FontMetrics fm = graphics.getFontMetrics();
            final int w = getWidth();
            final int fw = fm.stringWidth(text);
            final int fa = fm.getAscent();
            // x = width - text width - 3 keeps a 3-pixel right margin; the baseline at 1 + ascent
            // puts the top of the text 1 pixel below the top edge.
            graphics.drawString(text, w - fw - 3, 1 + fa);
        }
    }
}

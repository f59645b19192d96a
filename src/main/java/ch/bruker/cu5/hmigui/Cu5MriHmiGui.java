/*
 * Drives a small display for an MRI cooling unit on its own daemon thread. It builds a
 * Home/Settings tab screen and refreshes heater status, temperatures, date and command buttons
 * from configuration parameters about every half second. It turns button presses into parameter
 * writes or display contrast/brightness changes. Widget listeners only put events on a shared
 * queue and notify it; the worker thread drains that queue before each refresh, so every event is
 * handled on that one thread. MRI values are read only after initialize has fetched the parameters
 * and found an MRI system type; until then the status label shows a placeholder.
 */
package ch.bruker.cu5.hmigui;

import ch.bruker.cu5.config.Cu5GuiGroupDefinitions;
import ch.bruker.jac.JacUtil;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.JacDefinitions;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.RealTimeGmtParameter;
import ch.bruker.jac.config.SimpleEnumParameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.jac.hmidriver.HmiActionListener;
import ch.bruker.jac.hmidriver.HmiButton;
import ch.bruker.jac.hmidriver.HmiChangeListener;
import ch.bruker.jac.hmidriver.HmiComponent;
import ch.bruker.jac.hmidriver.HmiController;
import ch.bruker.jac.hmidriver.HmiFonts;
import ch.bruker.jac.hmidriver.HmiLabel;
import ch.bruker.jac.hmidriver.HmiPanel;
import ch.bruker.jac.hmidriver.HmiProgressBar;
import ch.bruker.jac.hmidriver.HmiTabbedPane;
import ch.bruker.util.BUtil;

import java.awt.Font;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Runs as its own thread, started from the constructor, so the screen is live before initialize is
 * called.
 */
public class Cu5MriHmiGui extends Thread {

	private boolean mriSystem = false;

	/**
	 * Milliseconds the worker waits for an event before refreshing anyway, so the screen updates
	 * about twice a second without input.
	 */
	private static final long INTERVAL = 500;
	/**
	 * Raw controller contrast limits; the range of 40 maps to 0–100 % on the bar.
	 */
	private static final int CONTRAST_LOWER_LIMIT = 0xbe;
	private static final int CONTRAST_UPPER_LIMIT = 0xe6;
	private static final int CONTRAST_RANGE = CONTRAST_UPPER_LIMIT - CONTRAST_LOWER_LIMIT;
	private static final int CONTRAST_STEP = 2;
	/**
	 * Raw brightness limits; a step of 8 crosses the range of 80 in ten presses.
	 */
	private static final int BRIGHTNESS_LOWER_LIMIT = 70;
	private static final int BRIGHTNESS_UPPER_LIMIT = 150;
	private static final int BRIGHTNESS_RANGE = BRIGHTNESS_UPPER_LIMIT - BRIGHTNESS_LOWER_LIMIT;
	private static final int BRIGHTNESS_STEP = 8;
	/**
	 * Shared between the listener callbacks and the worker, and also used as the wait/notify
	 * monitor; every access is synchronized on it.
	 */
	private final Queue<HmiEvent> eventQueue = new LinkedList<>();
	private final HmiController hmiController;
	private EnumParameter commandEnumParam, setpointIncParam;
	private StringParameter statusParam;
	private FloatParameter targetTempParam, actTempParam;
	private Parameter timeZoneParam;
    RealTimeGmtParameter dateParam;
	private EnumParameter hmiBuzzer;
	private HmiPanel homePanel;
	private HmiTabbedPane tabbedPane;
	private HmiProgressBar contrastBar;
	private HmiProgressBar brightnessBar;
	private HmiLabel statusLabel, actTempLabel, targetTempLabel, actTempValueLabel, targetTempValueLabel;
	private HmiLabel homeDateLabel, configDateLabel;
	/**
	 * Holds up to two command buttons; update resizes it to match the number of valid command
	 * entries.
	 */
	private HmiButton[] commandButtons = new HmiButton[2];
	private HmiButton[] setpointIncCommandButtons = new HmiButton[2];
	private Font specialFont;

	private enum HmiEventType {CONTRAST, COMMAND, INCCOMMAND, BRIGHTNESS, CALIBRATION, CLEAR, TAB_CHANGE}

	/**
	 * One instance per listener, reused on every press. The argument array is the varargs array,
	 * so a listener can rewrite slot 0 before posting.
	 */
	private static class HmiEvent {

		private final HmiEventType type;
		private Object[] argument;

		private HmiEvent(final HmiEventType type, final Object... argument) {
			this.type = type;
			this.argument = argument;
		}
	}

	/**
	 * Registers a volatile buzzer parameter, defaulting to STOP, in the configuration. It then
	 * configures the controller, loads the small font, builds the widgets and starts the worker.
	 */
	public Cu5MriHmiGui(final HmiController hmiController, final Configuration configuration) {

		this.hmiController = hmiController;

		// Buzzer codes mapped to the labels the enum parameter offers.
		final TreeMap<Integer, String> beepStates = new TreeMap<>();
		beepStates.put(JacDefinitions.HmiBeepState.START.value, "start");
		beepStates.put(JacDefinitions.HmiBeepState.STOP.value, "stop");
		beepStates.put(JacDefinitions.HmiBeepState.SHORT.value, "short");
		beepStates.put(JacDefinitions.HmiBeepState.LONG.value, "long");
		hmiBuzzer =
				(EnumParameter) new SimpleEnumParameter("CU5_MRI_HMI_BUZZER", Cu5GuiGroupDefinitions.MiscCu5.CU5_MRI_HMI_BUZZER,
						Parameter.IsDefaultSelected.NO, "MRI HMI buzzer",
						new EnumParameter.EnumParameterRange(JacDefinitions.HmiBeepState.STOP.value, beepStates),
						Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PROTECTED,
						Parameter.ParameterLogType.NOT_LOGGED)
			.addto(configuration);

		hmiController.setOrientation(1);
		hmiController.setDimTimeout(60);

		// If the 8-point font cannot be loaded, specialFont stays null and the increment buttons
		// keep their default font.
		try {
			specialFont = Font.createFont(Font.TRUETYPE_FONT, HmiComponent.class.getResourceAsStream("MUNIRG__.TTF")).deriveFont(8.0f);
		} catch (final Exception e) {
			e.printStackTrace();
			specialFont = null;
		}

		// Runs after the font load because create reads specialFont.
		create();
		hmiController.show();
		setName("HMI GUI Driver");
		setDaemon(true);
		// Started last so the worker only sees fully built widgets.
		start();
	}

	/**
	 * Builds a 240x128 tabbed pane with a Home panel for labels and buttons and a Settings panel
	 * for contrast and brightness. It is called again by recreate after the controller is cleared.
	 */
	private void create() {

		tabbedPane = new HmiTabbedPane(240, 128);
		// The placeholder gives the argument array one slot, which selectedTabChanged overwrites
		// with the chosen panel.
		tabbedPane.setChangeListener(new Cu5HmiListener(new HmiEvent(HmiEventType.TAB_CHANGE, new Object())));
		hmiController.add(tabbedPane, 0, 0);

		homePanel = new HmiPanel(240, 128);

		statusLabel = new HmiLabel("Heater State: ", 220, 12);
		homePanel.add(statusLabel, 10, 30);

		InputStream in = null;
		Font markeEigenbau12 = HmiFonts.MARKE_EIGENBAU;
		Font specialFont12 = specialFont;
		// Both 12-point fonts are required. Any load failure throws Error and aborts construction,
		// and finally closes only the first stream.
		try {
			in = HmiComponent.class.getResourceAsStream("MARKEN__.TTF");
			markeEigenbau12 = Font.createFont(Font.TRUETYPE_FONT, in).deriveFont(12f);
			specialFont12 = Font.createFont(Font.TRUETYPE_FONT, HmiComponent.class.getResourceAsStream("MUNIRG__.TTF")).deriveFont(12.0f);
		} catch (Exception e) {
			throw new Error();
		} finally {
			BUtil.closeIgnoringExceptions(in);
		}

		actTempLabel = new HmiLabel("Actual Temperature: ", 150, 20);
		actTempLabel.setFont(markeEigenbau12);
		homePanel.add(actTempLabel, 10, 50);

		actTempValueLabel = new HmiLabel("-", 70, 20);
		actTempValueLabel.setFont(specialFont12);
		homePanel.add(actTempValueLabel, 150, 48);

		targetTempLabel = new HmiLabel("Target Temperature: ", 100, 12);
		homePanel.add(targetTempLabel, 10, 75);

		targetTempValueLabel = new HmiLabel("-", 105, 12);
		targetTempValueLabel.setFont(specialFont);
		homePanel.add(targetTempValueLabel, 105, 74);

		homeDateLabel = new HmiLabel("", 80, 12);
		homePanel.add(homeDateLabel, 160, 4);

		tabbedPane.addTab("Home", homePanel);

		HmiButton button;

		final HmiPanel configPanel = new HmiPanel(240, 100);

		final HmiComponent contrastLabel = new HmiLabel("LCD Contrast", 70, 20);
		configPanel.add(contrastLabel, 10, 30);
		button = new HmiButton("-", 24, 20);
		// Each button carries its signed step in its event; run adds it to the current contrast
		// and clamps the result.
		button.setActionListener(new Cu5HmiListener(new HmiEvent(HmiEventType.CONTRAST, -CONTRAST_STEP)));
		configPanel.add(button, 90, 30);
		contrastBar = new HmiProgressBar(80, 17);
		configPanel.add(contrastBar, 120, 32);
		button = new HmiButton("+", 24, 20);
		button.setActionListener(new Cu5HmiListener(new HmiEvent(HmiEventType.CONTRAST, CONTRAST_STEP)));
		configPanel.add(button, 205, 30);

		final HmiComponent brightnessLabel = new HmiLabel("LCD Brightness", 70, 20);
		configPanel.add(brightnessLabel, 10, 60);
		button = new HmiButton("-", 24, 20);
		button.setActionListener(new Cu5HmiListener(new HmiEvent(HmiEventType.BRIGHTNESS, -BRIGHTNESS_STEP)));
		configPanel.add(button, 90, 60);
		brightnessBar = new HmiProgressBar(80, 17);
		configPanel.add(brightnessBar, 120, 62);
		button = new HmiButton("+", 24, 20);
		button.setActionListener(new Cu5HmiListener(new HmiEvent(HmiEventType.BRIGHTNESS, BRIGHTNESS_STEP)));
		configPanel.add(button, 205, 60);

        // Date label in the top right corner, like the one on the Home panel.
        configDateLabel = new HmiLabel("", 80, 12);
        configPanel.add(configDateLabel, 160, 4);

        tabbedPane.addTab("Settings", configPanel);
	}

	/**
	 * Get hold of configuration parameters used by user interface
	 *
	 * @param configuration the configuration
	 */
	public void initialize(final Configuration configuration) {

		// Reset first so that calling this again with a non-MRI configuration turns MRI mode off.
		mriSystem = false;
		try {
			// Any failure, such as a missing parameter or a wrong type, leaves MRI mode off.
			final EnumParameter systemType = (EnumParameter) configuration.getParameter("JAC_SYSTEM_TYPE");

			if (JacUtil.getSystemType(systemType.getValue()) == JacPublicDefinitions.SystemType.CU5_MRI) {
				mriSystem = true;
			}
		} catch (final Exception e) {
			e.printStackTrace();
			mriSystem = false;
		}

		// MRI parameters are fetched only in MRI mode, and update reads them only under the same
		// flag.
		if (mriSystem) {
			actTempParam = (FloatParameter) configuration.getParameter("CU5_MRI_RF_WIN_TEMPERATURE");
			targetTempParam = (FloatParameter) configuration.getParameter("CU5_MRI_TECO_SETPOINT");
			commandEnumParam = (EnumParameter) configuration.getParameter("CU5_MRI_HEATER_HMI_COMMAND");
			setpointIncParam = (EnumParameter) configuration.getParameter("CU5_MRI_TECO_SP_INCCMD");
			statusParam = (StringParameter) configuration.getParameter("CU5_MRI_HEATER_STATUS_TEXT");
		}
        // Fetched in every mode; either may be null, which update tolerates.
        timeZoneParam = configuration.getParameter("TIME_ZONE");
        dateParam = (RealTimeGmtParameter) configuration.getParameter("REAL_TIME_GMT");
    }

	/**
	 * Clears the controller and rebuilds every widget, replacing the panel, bar and label fields
	 * with new instances.
	 */
	private void recreate() {

		hmiController.clear();
		create();
		hmiController.show();
	}

	/**
	 * Runs on the worker after each event drain while the controller is displaying. It pushes
	 * parameter values into the widgets and keeps the watchdog alive.
	 */
	private void update() {

		if (mriSystem == true) {

			// Cases 3 and 4 reset the parameter to STOP after beeping, so they sound once. Cases 1
			// and 2 keep their value, so beep is called again on every cycle while it stays set.
			switch (hmiBuzzer.getValue()) {
			// Start
			case 1:
				hmiController.beep(JacDefinitions.HmiBeepState.START.value);
				break;
			// Stop
			case 2:
				hmiController.beep(JacDefinitions.HmiBeepState.STOP.value);
				break;
			case 3:
				hmiController.beep(JacDefinitions.HmiBeepState.SHORT.value);
				hmiBuzzer.setValue(JacDefinitions.HmiBeepState.STOP.value);
				break;
			case 4:
				hmiController.beep(JacDefinitions.HmiBeepState.LONG.value);
				hmiBuzzer.setValue(JacDefinitions.HmiBeepState.STOP.value);
				break;
            }

			final String state = statusParam.getValue();
			statusLabel.setText("Heater State: " + state);

			// Values are in kelvin, and getFormat is put between % and f. For example, if it
			// returns ".1", then 296.15 K shows as "23.0°C".
			final String actTemp = String.format("%" + actTempParam.getFormat() + "f", ((actTempParam.getValue() - 273.15f))) + "\u00b0C";
			actTempValueLabel.setText(actTemp);

			final String targetTemp =
				String.format("%" + targetTempParam.getFormat() + "f", ((targetTempParam.getValue() - 273.15f))) + "\u00b0C";
			targetTempValueLabel.setText(targetTemp);

			// At most two buttons are used, bound to the lowest keys in ascending TreeMap order.
			final TreeMap<Integer, String> commandMap = commandEnumParam.getListOfValidEntries();
			Iterator<Integer> iterator = commandMap.keySet().iterator();
			int nButtons = Math.min(2, commandMap.size());
			// When the count changes, the old buttons are taken off the panel and the array is
			// replaced with an empty one, so the loop below creates new buttons.
			if (nButtons != commandButtons.length) {
				for (int i = 0; i < commandButtons.length; i++) {
					if (commandButtons[i] != null) {
						homePanel.remove(commandButtons[i]);
					}
				}
				commandButtons = new HmiButton[nButtons];
			}
			// The iterator always has enough keys because nButtons is capped by the map size; an
			// empty map gives no buttons.
			for (int i = 0; i < commandButtons.length; i++) {
				final int entry = iterator.next();
				// A button is recreated if it is missing or the current homePanel no longer holds
				// it, as happens after recreate builds a new panel.
				if (commandButtons[i] == null || homePanel.contains(commandButtons[i]) == false) {
					// Two buttons are 55 px wide at x 115 and 175; a single button is 75 px wide
					// at x 160.
					if (commandButtons.length == 2) {
						commandButtons[i] = new HmiButton(commandMap.get(entry), 55, 30);
						homePanel.add(commandButtons[i], 115 + i * 60, 94);
					} else {
						commandButtons[i] = new HmiButton(commandMap.get(entry), 75, 30);
						homePanel.add(commandButtons[i], 160 + i * 75, 94);
					}
				}
				if (commandButtons.length == 2) {
					// With two narrow buttons, spaces become line breaks so multi-word labels
					// wrap.
					commandButtons[i].setLabel(commandMap.get(entry).replace(" ", "\n"));
				} else {
					commandButtons[i].setLabel(commandMap.get(entry));
				}
				// The listener is replaced every cycle, so each button posts the key currently at
				// its position.
				commandButtons[i].setActionListener(new Cu5HmiListener(new HmiEvent(HmiEventType.COMMAND, entry)));
			}

			final TreeMap<Integer, String> setpointIncCommandMap = setpointIncParam.getListOfValidEntries();
			iterator = setpointIncCommandMap.keySet().iterator();
			nButtons = Math.min(2, setpointIncCommandMap.size());
			if (nButtons != setpointIncCommandButtons.length) {
				for (int i = 0; i < setpointIncCommandButtons.length; i++) {
					if (setpointIncCommandButtons[i] != null) {
						homePanel.remove(setpointIncCommandButtons[i]);
					}
				}
				setpointIncCommandButtons = new HmiButton[nButtons];
			}
			// Increment buttons are 45 px wide at x 10 and 60, left of the command buttons, and
			// follow the same resize and recreate rules.
			for (int i = 0; i < setpointIncCommandButtons.length; i++) {
				final int entry = iterator.next();
				if (setpointIncCommandButtons[i] == null || homePanel.contains(setpointIncCommandButtons[i]) == false) {
					setpointIncCommandButtons[i] = new HmiButton(setpointIncCommandMap.get(entry), 45, 30);
					if (specialFont != null) {
						setpointIncCommandButtons[i].setFont(specialFont);
					}
					homePanel.add(setpointIncCommandButtons[i], 10 + i * 50, 94);
				}
				setpointIncCommandButtons[i].setLabel(setpointIncCommandMap.get(entry));
				setpointIncCommandButtons[i].setActionListener(new Cu5HmiListener(new HmiEvent(HmiEventType.INCCOMMAND, entry)));
			}

            // TimeZone.getTimeZone falls back to GMT for an unknown ID. A null parameter skips
            // zone conversion.
            final TimeZone timeZone =
                    timeZoneParam == null ? null : TimeZone.getTimeZone(((StringParameter) timeZoneParam).getValue());
            final String date = dateParam == null ? "" : timeZone == null ? dateParam.getValue() : dateParam.getValue(timeZone);
            // Cut to at most 16 characters to fit the 80 px labels.
            homeDateLabel.setText(date.substring(0, Math.min(16, date.length())));
            configDateLabel.setText(date.substring(0, Math.min(16, date.length())));
        } else {
			statusLabel.setText("No MRI cooling unit");
		}

		// Sent on every update call, whether or not the unit is an MRI system.
		hmiController.sendWatchdogKeepAlive();
	}

	/**
	 * Maps raw contrast to a percent. For example, 0xd2 gives (210-190)/40 = 50 %.
	 */
	private void updateContrastBar() {

		final int contrast = hmiController.getContrast();
		final double percentage = 100.0 * (contrast - CONTRAST_LOWER_LIMIT) / CONTRAST_RANGE;
		contrastBar.setValue((int) Math.round(percentage));
	}

	/**
	 * For example, brightness 110 gives (110-70)/80 = 50 %.
	 */
	private void updateBrightnessBar() {

		final int brightness = hmiController.getBrightness();
		final double percentage = 100.0 * (brightness - BRIGHTNESS_LOWER_LIMIT) / BRIGHTNESS_RANGE;
		brightnessBar.setValue((int) Math.round(percentage));
	}

	// ==========================================================================
	// implementation of parent class
	// ==========================================================================

	@Override
	public void run() {

		// Exits once the thread is interrupted, including by the re-interrupt after an interrupted
		// wait.
		while (isInterrupted() == false) {

			HmiEvent event;

			synchronized (eventQueue) {
				try {
					// Wakes on a posted event or after INTERVAL. The poll runs under the same
					// lock, so no event is lost between the wait and the poll.
					eventQueue.wait(INTERVAL);
				} catch (final InterruptedException e) {
					interrupt();
				}
				event = eventQueue.poll();
			}
			// Drains every queued event before the refresh, taking the lock only for each poll so
			// listeners can keep posting meanwhile.
			while (event != null) {
				try {
					switch (event.type) {
					case CONTRAST:
						// Clamped to the limits, so 0xe4 + 2 gives 0xe6 and a further +2 stays at
						// 0xe6.
						int contrast = hmiController.getContrast() + ((Integer) event.argument[0]);
						contrast = Math.min(CONTRAST_UPPER_LIMIT, Math.max(CONTRAST_LOWER_LIMIT, contrast));
						hmiController.setContrast(contrast);
						updateContrastBar();
						break;
					case COMMAND:
						final int buttonNr = (Integer) event.argument[0];
						// The key is looked up only for the log text; the key itself is written to
						// the parameter.
						final String action = commandEnumParam.getListOfValidEntries().get(buttonNr);
						BUtil.println("Hmi action button pressed: " + action);
						commandEnumParam.setValueAndUpdate(buttonNr);
						break;
					case INCCOMMAND:
						final int incButtonNr = (Integer) event.argument[0];
						final String incAction = setpointIncParam.getListOfValidEntries().get(incButtonNr);
						BUtil.println("Hmi setpoint increment button pressed: " + incAction);
						setpointIncParam.setValueAndUpdate(incButtonNr);
						break;
					case BRIGHTNESS:
						int brightness = hmiController.getBrightness() + ((Integer) event.argument[0]);
						brightness = Math.min(BRIGHTNESS_UPPER_LIMIT, Math.max(BRIGHTNESS_LOWER_LIMIT, brightness));
						hmiController.setBrightness(brightness);
						updateBrightnessBar();
						break;
					case TAB_CHANGE:
						// Refreshes both bars so the Settings tab shows the current hardware
						// values when it is selected.
						tabbedPane.setSelectedComponent((HmiPanel) event.argument[0]);
						updateContrastBar();
						updateBrightnessBar();
					}
				} catch (final Exception e) {
					// Logged per event so one failing event does not stop the drain or the thread.
					e.printStackTrace();
				}
				synchronized (eventQueue) {
					event = eventQueue.poll();
				}
			}
			try {
				// The refresh and keep-alive run only while the controller is displaying.
				if (hmiController.isDisplaying()) {
					update();
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	// ==========================================================================

	private class Cu5HmiListener implements HmiActionListener, HmiChangeListener {

		/**
		 * The same object is queued on every trigger, so several pending presses of one button are
		 * several references to it.
		 */
		private final HmiEvent event;

		public Cu5HmiListener(final HmiEvent event) {
			this.event = event;
		}

		// ==========================================================================
		// implementation of HmiActionListener interface
		// ==========================================================================

		@Override
		public void actionPerformed() {
			postEvent();
		}

		// ==========================================================================
		// implementation of HmiChangeListener interface
		// ==========================================================================

		@Override
		public void selectedTabChanged(final HmiPanel hmiPanel) {
			// The panel is written into the shared slot before posting. If the tab changes again
			// before the worker runs, the worker sees the later panel.
			event.argument[0] = hmiPanel;
			postEvent();
		}

		// ==========================================================================

		private void postEvent() {
			// Offer and notify happen under the monitor that run waits on, waking the worker at
			// once.
			synchronized (eventQueue) {
				eventQueue.offer(event);
				eventQueue.notify();
			}
		}
	}
}

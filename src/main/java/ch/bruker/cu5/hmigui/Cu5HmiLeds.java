/*
 * Runs a daemon thread that drives four HMI LEDs from enum parameters. The constructor fetches the
 * LEDs from the controller, gives them default on-colors and starts the thread. Every 500 ms,
 * while the controller is displaying, the loop copies each registered state and color parameter
 * onto its LED and then updates the LED with a running tick counter. Slots with no registered
 * parameter keep their current state or color.
 */
package ch.bruker.cu5.hmigui;

import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.JacDefinitions;
import ch.bruker.jac.hmidriver.HmiController;
import ch.bruker.jac.hmidriver.HmiLed;

import java.awt.Color;

public class Cu5HmiLeds extends Thread {
	private HmiController hmiController;
	private HmiLed [] led = new HmiLed[4];
	private EnumParameter [] ledStateParam = new EnumParameter[4];
	private EnumParameter [] ledColorParam = new EnumParameter[4];

	public static final int CU5_LED_COLD	= 0;
	public static final int CU5_LED_WARM	= 1;
	public static final int CU5_LED_UNPLUG	= 2;
	public static final int CU5_LED_ERROR	= 3;

	/**
	 * Hardware LED numbers passed to getHmiLed, while the CU5_LED_* values index the local arrays.
	 */
	public static final int CU5_MRI_LED_0	= 0;
	public static final int CU5_MRI_LED_1	= 1;
	public static final int CU5_MRI_LED_2	= 2;
	public static final int CU5_MRI_LED_3	= 3;

	/**
	 * Components stay at or below 80 of 255.
	 */
	public static final Color COLOR_OFF	    = new Color(0,0,0);
	public static final Color COLOR_RED		= new Color(80,0,0);
	public static final Color COLOR_GREEN	= new Color(0,80,0);
	public static final Color COLOR_BLUE	= new Color(0,0,80);
	public static final Color COLOR_WHITE	= new Color(66,67,67);
	public static final Color COLOR_ORANGE	= new Color(70,51,0);
	public static final Color COLOR_YELLOW	= new Color(60,55,0);


	public Cu5HmiLeds(HmiController hmiController) {
		led[CU5_LED_COLD]		= hmiController.getHmiLed(CU5_MRI_LED_0);
		led[CU5_LED_WARM]		= hmiController.getHmiLed(CU5_MRI_LED_1);
		led[CU5_LED_UNPLUG]		= hmiController.getHmiLed(CU5_MRI_LED_2);
		led[CU5_LED_ERROR]		= hmiController.getHmiLed(CU5_MRI_LED_3);

		// Must follow the getHmiLed calls, since it writes to the led entries.
		setDefaultColors();
		
		// Assigned before start(), because run() reads it on the new thread.
		this.hmiController = hmiController;
		setName("HMI LED Driver");
		setDaemon(true);
		start();
	}

	public void registerLedStateParameters(EnumParameter led0, EnumParameter led1, EnumParameter led2, EnumParameter led3) {
		ledStateParam[CU5_LED_COLD]		= led0;
		ledStateParam[CU5_LED_WARM]		= led1;
		ledStateParam[CU5_LED_UNPLUG]	= led2;
		ledStateParam[CU5_LED_ERROR]	= led3;
	}

	public void registerLedColorParameters(EnumParameter led0, EnumParameter led1, EnumParameter led2, EnumParameter led3) {
		ledColorParam[CU5_LED_COLD]		= led0;
		ledColorParam[CU5_LED_WARM]		= led1;
		ledColorParam[CU5_LED_UNPLUG]	= led2;
		ledColorParam[CU5_LED_ERROR]	= led3;
	}

	/**
	 * A ledNum outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	public void registerLedColorParameter(int ledNum, EnumParameter led) {
		ledColorParam[ledNum] = led;
	}

	public void setDefaultColors() {
		led[CU5_LED_COLD]	.setOnColor(COLOR_BLUE);
		led[CU5_LED_WARM]	.setOnColor(COLOR_GREEN);
		led[CU5_LED_UNPLUG]	.setOnColor(COLOR_ORANGE);
		led[CU5_LED_ERROR]	.setOnColor(COLOR_RED);
	}

	public void setDefaultColors(Color led0, Color led1, Color led2, Color led3) {
		led[CU5_LED_COLD]	.setOnColor(led0);
		led[CU5_LED_WARM]	.setOnColor(led1);
		led[CU5_LED_UNPLUG]	.setOnColor(led2);
		led[CU5_LED_ERROR]	.setOnColor(led3);
	}

	public void run() {
		int t, counter = 0;

		while(!isInterrupted( )){
			try {
				t = 500;
				Thread.sleep(t);
				counter++;
				if (hmiController.isDisplaying()) {
					for(int i=0; i<4; i++ ){
						if(ledStateParam[i]!=null)
							led[i].setState(getHmiLedState(ledStateParam[i].getValue()));
						if(ledColorParam[i]!=null)
							led[i].setOnColor(getHmiLedColor(ledColorParam[i].getValue()));
							// Runs for every LED on each tick, whether or not a color parameter is
							// registered, because the if above guards only the setOnColor line.
							led[i].updateLed(counter, 2, 4);
					}
				}
			} catch(InterruptedException ex) {
				// sleep cleared the interrupt flag; restore it so the loop ends
				interrupt();
			} catch(Exception ex)  {
				// Any other failure is printed and the loop keeps running.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Maps a parameter value to the HmiLedState at that ordinal; a negative or too-large value,
	 * such as -1, throws, is printed and yields OFF.
	 */
	private JacDefinitions.HmiLedState getHmiLedState(int value) {
		try {
			return JacDefinitions.HmiLedState.values()[value];
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return JacDefinitions.HmiLedState.OFF;
	}

	/**
	 * An out-of-range value leaves hmiColor at OFF, so the result is COLOR_OFF.
	 */
	private Color getHmiLedColor(int value) {
		Color color = new Color(0,0,0);
		JacDefinitions.HmiLedColor hmiColor = JacDefinitions.HmiLedColor.OFF;

		try {
			hmiColor = JacDefinitions.HmiLedColor.values()[value];
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		switch(hmiColor) {
			case RED:
				color = COLOR_RED;
				break;
			case GREEN:
				color = COLOR_GREEN;
				break;
			case BLUE:
				color = COLOR_BLUE;
				break;
			case WHITE:
				color = COLOR_WHITE;
				break;
			case YELLOW:
				color = COLOR_YELLOW;
				break;
			case ORANGE:
				color = COLOR_ORANGE;
				break;
			case OFF:
			default:
				color = COLOR_OFF;
				break;
		}
		return color;
	}
}

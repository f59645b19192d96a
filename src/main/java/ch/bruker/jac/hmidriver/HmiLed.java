package ch.bruker.jac.hmidriver;

import ch.bruker.bfb.nodetree.node.SpecificBfbHmiNode;
import ch.bruker.jac.config.JacDefinitions;
import ch.bruker.util.BUtil;

import java.awt.Color;

/**
 * Class to drive a single Hmi led of the hardware HMI
 * @see ch.bruker.bfb.nodetree.node.SpecificBfbHmiNode
 */

public class HmiLed
{
	private static final Color LED_OFF_COLOR = new Color(0, 0, 0);
	private Color ledOnColor;
	private Color ledColor;
	private int nr;
	private JacDefinitions.HmiLedState ledState;
	private SpecificBfbHmiNode hardware;
	private int flashCounter;

	/**
	 * Creates a new instance of HmiLed
	 * @param nr number of this led
	 */
	public HmiLed(int nr)
	{
		this.nr = nr;
		this.ledColor = LED_OFF_COLOR;
		this.ledState = JacDefinitions.HmiLedState.OFF;
		this.flashCounter = 0;
	}

	/**
	 * Initializes the led with the given hardware node and resets it to off.
	 * @param hardware The hardware node driving the led
	 */
	public synchronized void initialize(SpecificBfbHmiNode hardware)
	{
		this.hardware = hardware;
		this.ledColor = LED_OFF_COLOR;
		this.flashCounter = 0;
	}

	/**
	 * Sets the color to use if the led is on.
	 * @param defColor
	 */
	public synchronized void setOnColor(Color defColor)
	{
		this.ledOnColor = defColor;
	}

	/**
	 * Private method to update the led in the hardware node.
	 * @param ledColor the new color of the led
	 */
	private void setColor(Color ledColor)
	{
		if(this.ledColor != ledColor)
		{
			this.ledColor = ledColor;
			if(this.hardware != null)
			{
				this.hardware.setLED(nr, ledColor.getRed(), ledColor.getGreen(), ledColor.getBlue());
			}
		}
	}

	/**
	 * Sets the displayed state of the led
	 * @param ledState The State of the led
	 */
	public synchronized void setState(JacDefinitions.HmiLedState ledState)
	{
		this.ledState = ledState;
	}

	/**
	 * Updates the state of the leds. Call periodically to do the
	 * flashing.
	 */
	public synchronized void updateLed()
	{
		updateLed(flashCounter++, 2, 4);
	}


	/**
	 * Updates the state of the leds. Call periodically to do the
	 * flashing.
	 *
	 * @param flashSlowOnCount How often  ON is used for FLASH_SLOW
	 * @param flashSlowPeriodCount Period of flashing for FLASH_SLOW
	 * @param counter Counter to determine phase of flashing
	 */
	public synchronized void updateLed(int counter, int flashSlowOnCount, int flashSlowPeriodCount)
	{
		switch (ledState)
		{
			case OFF:
				setColor(LED_OFF_COLOR);
				break;
			case ON:
				setColor(ledOnColor);
				break;
			case FLASH:
				if (counter % 2 == 0)
				{
					setColor(LED_OFF_COLOR);
				}
				else
				{
					setColor(ledOnColor);
				}
				break;
			case FLASH_SLOW:
				if (Math.abs(counter % flashSlowPeriodCount) < flashSlowOnCount)
				{
					setColor(ledOnColor);
				}
				else
				{
					setColor(LED_OFF_COLOR);
				}
				break;
			default:
				BUtil.print("HmiLed.updateLed(): Unknown led state: " + ledState.name());
		}
	}
}

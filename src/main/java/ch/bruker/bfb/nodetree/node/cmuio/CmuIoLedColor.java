/*
 * LED colour codes sent to the I/O unit; the codes 0 to 7 are contiguous, and LED_UNCHANGED stands
 * apart at 255.
 */
package ch.bruker.bfb.nodetree.node.cmuio;

import ch.bruker.util.BUtil;

public enum CmuIoLedColor
{
	LED_OFF(0),
	LED_RED(1),
	LED_GREEN(2),
	LED_YELLOW(3),
	LED_BLUE(4),
	LED_MAGENTA(5),
	LED_CYAN(6),
	LED_WHITE(7),
	LED_UNCHANGED(255);
	
	private int value;

	CmuIoLedColor(int value) 
	{
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}
	
	/**
	 * Strips the LED_ prefix, so LED_RED gives RED.
	 */
	public String getText()
	{
		return this.name().substring("LED_".length());
	}
	
	public static CmuIoLedColor getColorFromInt(int value)
	{
		// Values 0 to 7 index values() directly, which works because the first eight constants are
		// declared in code order. For example, 4 gives LED_BLUE, while 8, -1 or 255 is logged and
		// mapped to LED_UNCHANGED.
		if(value > LED_WHITE.value || value < 0)
		{
			BUtil.println("CmuIoLedColor: not allowed value/no color: "+value);
			return LED_UNCHANGED;
		}
				
		return values()[value];
	}
}

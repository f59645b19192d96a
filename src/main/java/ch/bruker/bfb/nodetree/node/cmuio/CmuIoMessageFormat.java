/*
 * Telegram format codes: standard is 0 and extended is 1.
 */
package ch.bruker.bfb.nodetree.node.cmuio;

public enum CmuIoMessageFormat
{
	TELEGRAM_FORMAT_STD(0),
	TELEGRAM_FORMAT_EXT(1);
	
	private int value;

	private CmuIoMessageFormat(int value) 
	{
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}
}

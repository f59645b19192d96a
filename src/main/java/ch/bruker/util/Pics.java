/*
 * Subclass of Bis that only forwards a byte array to its constructor.
 */
package ch.bruker.util;

public class Pics extends Bis
{
	private static final long serialVersionUID = 6731045062839778722L;

	public Pics(byte[] data)
	{
		super(data);
	}
}

package ch.bruker.jac.hmidriver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * Class which represents a picture buffer to draw on.
 */
public class HmiPaintBuffer extends BufferedImage
{
	private final Graphics graphics;

	/**
	 * Constructs a paint buffer of the specified size.
	 * @param width The width of the buffer
	 * @param height The height of the buffer
	 * @param defaultFont The font used for drawing text
	 */
	public HmiPaintBuffer(int width, int height, Font defaultFont)
	{
		super(width, height, BufferedImage.TYPE_BYTE_BINARY);
		graphics = super.getGraphics();
		clear();
		graphics.setFont(defaultFont);
	}

	@Override
	public Graphics getGraphics()
	{
		return graphics;
	}

	/**
	 * @return A inverted version of the buffered image
	 */
	public HmiPaintBuffer getInverted()
	{
		HmiPaintBuffer inverted = new HmiPaintBuffer(getWidth(), getHeight(), graphics.getFont());

		final int w = getWidth();
		final int h = getHeight();
		int[] array = new int[w*h];
		getRaster().getPixels(0, 0, w, h, array);
		for (int i=0; i<array.length; i++)
			array[i] ^= 1;
		inverted.getRaster().setPixels(0, 0, w, h, array);
		return inverted;
	}

	/**
	 * Fills the whole image with white which is the default background.
	 */
	public void clear()
	{
		Graphics graphics = getGraphics();
		graphics.setColor(Color.white);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.setColor(Color.black);
	}
}

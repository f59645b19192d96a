package ch.bruker.jac.hmidriver;

import java.awt.Font;
import java.util.Collections;
import java.util.List;

/**
 * This class contains all information about a single component that should be
 * rendered by the HMI.
 * 
 */
public abstract class HmiComponent {

	public static enum VAlignment {
		LEFT, RIGHT, CENTER
	}

	private static final Font DEFAULT_FONT = HmiFonts.DEFAULT_FONT;
	private final int width;
	private final int height;
	private int x = -1;
	private int y = -1;
	private boolean isVisible = false;
	
	private HmiPaintBuffer buffer;

	protected HmiComponent(int width, int height) {
		this.width = width;
		this.height = height;
		buffer = new HmiPaintBuffer(width, height, DEFAULT_FONT);
	}

	/**
	 * The X position of the component's upper left corner.
	 * @return the X position.
	 */
	public int getX() {
		return x;
	}

	/**
	 * The Y position of the component's upper left corner.
	 * @return the Y position.
	 */
	public int getY() {
		return y;
	}

	/**
	 * The width of this component.
	 * @return The width.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * The height of this component.
	 * @return The height.
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Sets the relative position of this component within its parent.
	 * @param x The new X position.
	 * @param y The new Y position.
	 */
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Some components (i.e. buttons, editable components) need more than 1 cell
	 * ID to refer to. This method tells the controller, how many IDs are
	 * required by this component.
	 * 
	 * @return The number of unique IDs at minimum to render this component.
	 */
	protected int getNumberOfCells() {
		return 1;
	}

	/**
	 * @return The visibility status of this component. If it is set to false,
	 * then the component is not to be rendered.
	 */
	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * Sets this component's visibility.
	 * @param isVisible If set to false, then the component is not to be rendered.
	 */
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	/**
	 * @return The sub-components added to this component. Most components don't
	 * have any, but if they do, they return it here.
	 */
	public List<HmiComponent> getComponents() {
		return Collections.emptyList();
	}

	/**
	 * This method performs the rendering of the component.
	 * 
	 * @param graphics The graphics controller.
	 */
	public abstract void paint(HmiGraphics graphics);

	/**
	 * @return The image paint buffer for this component.
	 */
	protected HmiPaintBuffer getPaintBuffer() {
		return buffer;
	}
	
	/**
	 * Creates a paint buffer for an image of a given size.
	 * @param width Width in Pixels
	 * @param height Height in Pixels
	 * @return A new PaintBuffer.
	 */
	protected static HmiPaintBuffer getPaintBuffer(int width, int height) {
		return new HmiPaintBuffer(width, height, DEFAULT_FONT);
	}
	
	/**
	 * Extracts the pixel values from a buffered image.
	 * @param buffer the buffer to be converted
	 * @param rotate Flag if you want to rotate the image by 180°
	 * @return Returns the pixel as primitive integer values
	 */
	public static int[] getPixelArray(HmiPaintBuffer buffer, boolean rotate) {
		int w = buffer.getWidth();
		int h = buffer.getHeight();
		int[] pxDat = new int[w*h];
		buffer.getRaster().getPixels(0, 0, w, h, pxDat);
		if ( rotate ) {
			for ( int i = 0; i < (pxDat.length+1)/2; i++ ) {
				int temp = pxDat[i];
				pxDat[i] = pxDat[pxDat.length-1-i];
				pxDat[pxDat.length-1-i] = temp;
			}
			return pxDat;
		} else {
			return pxDat;
		}
	}

	/**
	 * This method prints the name of the component to a string.
	 */
	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}

	/**
	 * This method allows to set a font, which can be used before the next call to paint().
	 * @param font The desired font.
	 */
	public void setFont(Font font) {
		buffer.getGraphics().setFont(font);
	}
}

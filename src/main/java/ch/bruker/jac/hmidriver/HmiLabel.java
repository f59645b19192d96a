package ch.bruker.jac.hmidriver;

import java.awt.FontMetrics;
import java.util.List;

/**
 * A component to display a text line.
 *
 */
public class HmiLabel extends HmiComponent
{
	// Size parameters
	private static final int
			DEFAULT_INSETS = 2;			// Distance of the text to the border if no insets are defined

	// Member
	private final int insets;			// Distance of the text to the border
	private String text;				// The displayed text.
	private VAlignment alignment =
			VAlignment.LEFT;			// The horizontal alignment of the text
	private HmiGraphics updateGraphics;
	/**
	 * Creates a new label with the given text and size
	 * @param text The initial text of the label
	 * @param width The width of the label
	 * @param height The height of the label
	 */
	public HmiLabel(String text, int width, int height)
	{
		super(width, height);
		setText(text);
		this.insets = DEFAULT_INSETS;
	}

	/**
	 * Creates a new label with the given text and size
	 * @param text The initial text of the label
	 * @param width The width of the label
	 * @param height The height of the label
	 * @param insets Distance of the text to the border
	 */
	public HmiLabel(String text, int width, int height, int insets)
	{
		super(width, height);
		setText(text);
		this.insets = insets;
	}

	/**
	 * Sets the text of the label
	 * @param text The text to display
	 */
	public void setText(String text)
	{
		boolean isDifferent = !text.equals(this.text);
		this.text = text;
		if (isVisible() && isDifferent && updateGraphics != null)
		{
			update(updateGraphics);
		}
	}

	/**
	 * Sets the vertical alignment of the label text
	 * @param alignment The vertical alignment of the label text
	 */
	public void setVerticalAlignment(VAlignment alignment)
	{
		this.alignment = alignment;
		if (isVisible() && updateGraphics != null)
		{
			update(updateGraphics);
		}
	}

	@Override
	public void paint(HmiGraphics graphics)
	{
		updateGraphics = graphics;
		if (graphics.getBaseCellId(this) < 0) // a repaint keeps its one cell
		{
			graphics.requestCellId(this);
		}
		update(updateGraphics);
	}

	/**
	 * Updates the graphics and the label text.
	 * @param graphics The HmiGraphics to display on
	 */
	private void update(HmiGraphics graphics)
	{
		HmiPaintBuffer buffer = getPaintBuffer();
		buffer.clear();
		FontMetrics fm = buffer.getGraphics().getFontMetrics();
		int fa = fm.getAscent();
		int fh = fm.getHeight();
		int fw = fm.stringWidth(text);
		final int h = getHeight();
		final int w = getWidth();

		switch (alignment)
		{
		case RIGHT:
			buffer.getGraphics().drawString(text, w - insets - fw, fa + (h - fh) / 2);
			break;
		case CENTER:
			buffer.getGraphics().drawString(text, (w - fw) / 2, fa + (h - fh) / 2);
			break;
		default:
			buffer.getGraphics().drawString(text, insets, fa + (h - fh) / 2);
			break;
		}
		graphics.displaySimpleCell(graphics.getBaseCellId(this), getX(), getY(), buffer);
	}

	@Override
	public String toString()
	{
		return "HmiLabel: " + text;
	}

	/**
	 * Returns a list containing a string for each line.
	 * If a line exceeds the width of the label it will be broken into multiple lines.
	 * @param label The label to break.
	 * @return The line broken label.
	 */
	public List<String> autolineBreak(String label)
	{
		return HmiButton.autoLineBreak(label, this.getWidth(), this.getPaintBuffer().getGraphics().getFontMetrics());
	}
}

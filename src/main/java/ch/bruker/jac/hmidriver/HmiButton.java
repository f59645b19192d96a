package ch.bruker.jac.hmidriver;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class HmiButton extends HmiComponent {

	// corner rounding of the button frame
	private static final int ROUND_X = 8;
	private static final int ROUND_Y = 12;
	private static final boolean AUTO_LINE_BREAK = true;
	protected static final int INSETS = 1;
	/**
	 * Default text insets.
	 */
	public static final int DEFAULT_TEXT_INSETS = 5;

	protected int textInsets = DEFAULT_TEXT_INSETS;
	protected String label;
	protected int numLines = 0;
	protected int maxNumLines = Integer.MAX_VALUE;
	protected HmiComponent.VAlignment alignment = HmiComponent.VAlignment.CENTER;
	protected HmiGraphics updateGraphics;
	
	/**
	 * The default action listener simply does nothing.
	 */
	private HmiActionListener listener = new HmiActionListener() {

		@Override
		public void actionPerformed() {
			// Do nothing here
		}
	};

	/**
	 * Creates a new button of the given size.
	 * 
	 * @param label
	 *            Button label
	 * @param width
	 *            Button width
	 * @param height
	 *            Button height
	 */
	public HmiButton(String label, int width, int height) {
		super(width, height);
		this.label = label;
	}

	/**
	 * Changes the label and updates the drawing, if the label has changed.
	 * 
	 * @param label
	 *            The new button label
	 */
	public void setLabel(String label) {
		boolean isDifferent = !label.equals(this.label);
		this.label = label;
		if (this.isVisible() && isDifferent && updateGraphics != null) {
			update(updateGraphics);
		}
	}

	/**
	 * Changes the alignment of the text on the button.
	 * @param alignment new vertical text alignment on the button.
	 */
	public void setVerticalAlignment(HmiComponent.VAlignment alignment) {
		this.alignment = alignment;
		if (this.isVisible() && updateGraphics != null) {
			update(updateGraphics);
		}
	}

	/**
	 * Allows to add an action listener for this button. The listener is called
	 * each time, the button is pressed.
	 * 
	 * @param listener
	 *            A new action listener.
	 */
	public void setActionListener(HmiActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The button action listener.
	 * 
	 * @return The registered button action listener.
	 */
	public HmiActionListener getActionListener() {
		return listener;
	}

	/**
	 * Sets the text insets for the button.
	 * @param textInsets new text insets.
	 */
	public void setTextInsets(int textInsets) {
		this.textInsets = textInsets;
	}

	/**
	 * @return the inset of the text from the button size. 
	 */
	public int getTextInsets() {
		return textInsets;
	}

	/**
	 * Gets the ID of the button if it is visible. Avoid to use this method,
	 * because the value of the action ID is hardware driver dependent!!
	 * 
	 * @return The button ID or -1 if the button is invisible or not yet painted.
	 */
	public int getActionId() {
		if (this.isVisible() && updateGraphics != null) {
			return updateGraphics.getBaseCellId(this);
		}

		return -1;
	}

	@Override
	public void paint(HmiGraphics graphics) {
		this.updateGraphics = graphics;
		if (graphics.getBaseCellId(this) < 0) { // a repaint keeps its one cell
			graphics.requestCellId(this);
		}
		update(updateGraphics);
	}

	private void update(HmiGraphics graphics) {
		HmiPaintBuffer buffer = this.getPaintBuffer();
		buffer.clear(); 
		paint(buffer.getGraphics());
		graphics.displayButton(graphics.getBaseCellId(this), this.getX(), this.getY(), buffer, null);
	}

	protected void paint(Graphics graphics) {
		FontMetrics fm = graphics.getFontMetrics();
		List<String> lines = new Vector<String>(Arrays.asList(label.split("\n")));
		
		// Cut if too many lines
		if (lines.size() > maxNumLines) {
			lines = lines.subList(0, maxNumLines);
		}

		// Create auto line breaks, if needed.
		int w = this.getWidth();
		int h = this.getHeight();

		if (AUTO_LINE_BREAK) {
			for (int i = 0; i < lines.size(); i++) {
				List<String> parts = autoLineBreak(lines.remove(i), w - 2 * textInsets, fm);

				// Chop, if we have too many lines now.
				if (lines.size() + parts.size() > maxNumLines) {
					parts = parts.subList(0, maxNumLines - lines.size());
				}
				lines.addAll(i, parts);
			}
		}

		int n = lines.size();
		for (int i = 0; i < n; i++) {
			int fw = fm.stringWidth(lines.get(i));
			int fa = fm.getAscent();
			int fh = fm.getHeight();

			switch (alignment) {
			case LEFT:
				graphics.drawString(lines.get(i), textInsets, (h - n * fh) / 2 + i * fh + fa);
				break;
			case RIGHT:
				graphics.drawString(lines.get(i), w - textInsets - fw, (h - n * fh) / 2 + i * fh + fa);
				break;
			default:
				graphics.drawString(lines.get(i), (w - fw) / 2, (h - n * fh) / 2 + i * fh + fa);
			}
		}

		graphics.drawRoundRect(INSETS, INSETS, w - 2 * INSETS, h - 2 * INSETS, ROUND_X, ROUND_Y);
		numLines = n;
	}

	public static List<String> autoLineBreak(String line, int maxPixelLength, FontMetrics fm) {
		List<String> multiLine = new Vector<String>();

		String lastSubstring = "";

		if (fm.stringWidth(line.trim()) <= maxPixelLength) {
			multiLine.add(line.trim());
			return multiLine;
		}

		int index = 0;
		for (int i = line.indexOf(" "); i < line.length() && i > 0; i = line.indexOf(" ", i+1)) {
			index = i;
			String substring = line.substring(0, i);
			if (fm.stringWidth(substring) > maxPixelLength) {
				if (lastSubstring.trim().length()>0)
					multiLine.add(lastSubstring.trim());
				multiLine.add(line.substring(lastSubstring.length()).trim());
				return multiLine;
			}
			lastSubstring = substring;
		}

		if (index == 0) {
			multiLine.add(line.trim());
		} else {
			multiLine.add(line.substring(0, index).trim());
			multiLine.add(line.substring(index).trim());
		}
		return multiLine;
	}

	/**
	 * Sets the maximum number of lines, that may be drawn on the button.
	 * @param maxNumLines The maximum number of lines.
	 */
	public void setMaxDrawnLines(int maxNumLines) {
		this.maxNumLines  = maxNumLines;
	}

	/**
	 * Returns the number of lines, that have actually been drawn after line breaking.
	 * @return The number if lines drawn.
	 */
	public int getNumDrawnLines() {
		return numLines;
	}

	/**
	 * Prints the name of this component and the text to a string.
	 */
	@Override
	public String toString() {
		return "HmiButton: " + label;
	}

}

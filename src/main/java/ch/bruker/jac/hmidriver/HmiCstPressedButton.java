/*
 * Draws a labelled button for an HMI display. The label is drawn into an off-screen paint buffer,
 * which is then sent to the HMI graphics under a display cell id. paint(HmiGraphics) stores the
 * graphics object and gets a cell. update then clears the buffer, draws the wrapped label lines
 * and a rounded frame, and passes the buffer to displayButtonCst. Later label or alignment changes
 * redraw through the stored graphics, but only after paint has run and while the component is
 * visible. The pressed and released listeners start as empty actions until they are replaced.
 */
package ch.bruker.jac.hmidriver;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class HmiCstPressedButton extends HmiComponent  {
	private static final int ROUND_X = 8;
	private static final int ROUND_Y = 12;
	private static final boolean AUTO_LINE_BREAK = true;

	protected static final int INSETS = 1;

	public static final int TEXT_INSETS = 5;

	protected String label;

	protected VAlignment alignment = VAlignment.CENTER;

	protected HmiGraphics updateGraphics;

	private HmiActionListener releasedListener = new HmiActionListener() {
		public void actionPerformed() {
		}
	};

	private HmiActionListener pressedListener = new HmiActionListener() {
		public void actionPerformed() {
		}
	};
	
	public HmiCstPressedButton(String label, int width, int height) {
		super(width, height);

		this.label = label;
	}

	public void setLabel(String label) {
		// The old and new labels are compared before assigning, so a redraw happens only when the
		// text really changes. A null label throws a NullPointerException here.
		boolean isDifferent = ! label.equals(this.label);

		this.label = label;
		if (isVisible() && isDifferent && updateGraphics != null) {
			update(updateGraphics);
		}
	}

	public void setVerticalAlignment(VAlignment alignment) {
		this.alignment = alignment;
		if (isVisible() && updateGraphics != null) {
			update(updateGraphics);
		}
	}
	
	public void setButtonReleasedActionListener(HmiActionListener listener) {
		releasedListener = listener;
	}

	public HmiActionListener getButtonReleasedActionListener() {
		return releasedListener;
	}
	
	public void setButtonPressedActionListener(HmiActionListener listener) {
		pressedListener = listener;
	}

	public HmiActionListener getButtonPressedActionListener() {
		return pressedListener;
	}
	
	public int getActionId() {
		// Returns -1 while the button is hidden or has never been painted.
		return isVisible() && updateGraphics != null ? updateGraphics.getBaseCellId(this) : -1;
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
		HmiPaintBuffer buffer = getPaintBuffer();

		// Clearing first keeps the previous label's pixels out of the new image.
		buffer.clear();
		paint(buffer.getGraphics());
		graphics.displayButtonCst(graphics.getBaseCellId(this), getX(), getY(), buffer, null);
	}

	protected void paint(Graphics graphics) {
		FontMetrics fm = graphics.getFontMetrics();

		// The list must be mutable because the wrapping loop removes lines and inserts pieces in
		// their place.
		List<String> lines = new Vector<String>(Arrays.asList(label.split("\n")));
		int w = getWidth(), h = getHeight();

		for (int i = 0; i < lines.size(); i++) {
			// Each line is replaced by its wrapped pieces. Because i then points at the second
			// piece, the remainder is checked again, so long text can wrap over several lines.
			lines.addAll(i, autoLineBreak(lines.remove(i), w - 2 * TEXT_INSETS, fm));
		}

		int n = lines.size();
		for (int i = 0; i < n; i++) {
			int fw = fm.stringWidth(lines.get(i));
			int fa = fm.getAscent();
			int fh = fm.getHeight();

			switch (alignment) {
				case LEFT:
					// The block of n lines is centred vertically. For h=40, n=2, fh=12, the top is
					// 8, so the baselines are 8+fa and 20+fa.
					graphics.drawString(lines.get(i), TEXT_INSETS, (h - n * fh) / 2 + i * fh + fa);
					break;

				case RIGHT:
					graphics.drawString(lines.get(i), w - TEXT_INSETS - fw, (h - n * fh) / 2 + i * fh + fa);
					break;

				default:	/* CENTER */
					graphics.drawString(lines.get(i), (w - fw) / 2, (h - n * fh) / 2 + i * fh + fa);
					break;
			}
		}

		// The frame sits 1 pixel inside each edge.
		graphics.drawRoundRect(INSETS, INSETS, w - 2 * INSETS, h - 2 * INSETS, ROUND_X, ROUND_Y);
	}

	/**
	 * Returns one or two trimmed pieces. It walks the spaces from left to right and splits before
	 * the first word that makes the prefix too wide. If every prefix fits, it splits at the last
	 * space. A line with no space after its first character stays whole.
	 */
	public static List<String> autoLineBreak(String line, int maxPixelLength, FontMetrics fm) {
		List<String> multiLine = new Vector<String>();

		String lastSubstring = "";
		if (!AUTO_LINE_BREAK || fm.stringWidth(line.trim()) <= maxPixelLength) {
			multiLine.add(line.trim());
			return multiLine;
		}

		int index = 0;
		for (int i = line.indexOf(" "); i < line.length() && i > 0; i = line.indexOf(" ", i + 1)) {
			index = i;

			String substring = line.substring(0, i);
			if (fm.stringWidth(substring) > maxPixelLength) {
				if (lastSubstring.trim().length() > 0) {
					multiLine.add(lastSubstring.trim());
				}
				// The remainder starts at the space before the overflowing word. If the first word
				// alone is too wide, the remainder is the whole line.
				multiLine.add(line.substring(lastSubstring.length()).trim());
				return multiLine;
			}
			lastSubstring = substring;
		}

		if (index == 0) {
			multiLine.add(line.trim());
		}
		else {
			multiLine.add(line.substring(0, index).trim());
			multiLine.add(line.substring(index).trim());
		}
		return multiLine;
	}

	@Override
	public String toString() {
		return new StringBuilder("HmiButton: ").append(label).toString();
	}
}

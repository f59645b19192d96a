package ch.bruker.jac.hmidriver;

/**
 * Display a progress bar.
 * Place in initial state, hide and show does not repaint
 */

public class HmiProgressBar extends HmiComponent
{
	private HmiGraphics updateGraphics;
	private static final int INSETS = 3;
	private int maximum = 100;
	private int value = 0;


	/**
	 * Creates a new progress bar with the given size
	 * @param width The width of the progress bar
	 * @param height The height of the progress bar
	 */
	public HmiProgressBar(int width, int height)
	{
		super(width, height);
	}

	/**
	 * Sets the value of the progress bar between 0 and maximum
	 * @param value The value between 0 and maximum
	 */
	public void setValue(int value)
	{
		value = Math.max(Math.min(value, maximum), 0);
		boolean isDifferent = value != this.value;
		this.value = value;
		if (isVisible() && isDifferent && updateGraphics != null)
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

	private void update(HmiGraphics graphics)
	{
		boolean USE_BLOCKS = true;
		int BLOCK_W = 6;
		int BLOCK_GAP = 2;
		int ROUND_X = 6;
		int ROUND_Y = 6;
		HmiPaintBuffer buffer = getPaintBuffer();
		buffer.clear();
		buffer.getGraphics().drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, ROUND_X, ROUND_Y);
		int progressWidth = (int) Math.round(((getWidth() - INSETS*2) / (double) maximum * value));
		for (int x=0; x<progressWidth; x += BLOCK_W + BLOCK_GAP)
		{
			int xEnd = Math.min(progressWidth, x + BLOCK_W);
			buffer.getGraphics().fillRect(INSETS + x, INSETS, xEnd - x, getHeight() - INSETS*2);
		}
		graphics.displaySimpleCell(graphics.getBaseCellId(this), getX(), getY(), buffer);
	}
}

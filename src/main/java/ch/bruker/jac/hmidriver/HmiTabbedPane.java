/*
 * Draws a row of tab buttons with one content panel below it, showing only the panel of the
 * selected tab. Each added panel gets a TabButton sized to its title plus two border images, and
 * paint lays the buttons out left to right, overlapping by OVERLAPPING pixels. It paints the
 * unselected buttons first and the selected one last, draws the header underline on both sides of
 * the selected tab, then paints the selected panel. Changing the selection swaps panel visibility
 * and, once painted and visible, clears the whole display and repaints. Button presses reach the
 * change listener, which does nothing until one is set.
 */
package ch.bruker.jac.hmidriver;

import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * UI element for a tabbed pane.
 *
 */
public class HmiTabbedPane extends HmiComponent
{
	/**
	 * Pairs a content panel with its header button; as a non-static inner class it reads the outer
	 * pane's font, header height and border images, so those must be loaded before any tab is
	 * built.
	 */
	private class Tab
	{
		public final HmiPanel hmiPanel;
		public final TabButton tabButton;

		public Tab(String title, final HmiPanel hmiPanel)
		{
			this.hmiPanel = hmiPanel;
			// Button width is text width plus both insets plus both border widths, e.g. 30 px of
			// text, insets 1 and 1, borders 5 and 5 give 42.
			int width = getPaintBuffer().getGraphics().getFontMetrics().stringWidth(title) +
					TabButton.INSETS.left + TabButton.INSETS.right + borderLeft.getWidth() + borderRight.getWidth();
			tabButton = new TabButton(title, width, tabHeaderHeight, borderLeft, borderRight);
			tabButton.setActionListener(new HmiActionListener()
			{
				@Override
				public void actionPerformed()
				{
					// The listener field is read at press time, so a listener set after addTab
					// still receives the event.
					listener.selectedTabChanged(hmiPanel);
				}
			});
		}
	}

	private static class TabButton extends HmiButton
	{
		private static final Insets INSETS = new Insets(3, 1, 0, 1);
		/**
		 * -1 marks tabs left of the selected one (left border only), 0 the selected tab (both
		 * borders), 1 tabs to its right (right border only).
		 */
		private int borderMode;
		private final BufferedImage borderLeft;
		private final BufferedImage borderRight;

		public TabButton(String label, int width, int height, BufferedImage borderLeft, BufferedImage borderRight)
		{
			super(label, width, height);
			this.borderLeft = borderLeft;
			this.borderRight = borderRight;
		}

		public void setBorderMode(int borderMode)
		{
			this.borderMode = borderMode;
		}

		@Override
		public void paint(HmiGraphics graphics)
		{
			updateGraphics = graphics;
			HmiPaintBuffer buffer = getPaintBuffer(getWidth(), borderLeft.getHeight());
			FontMetrics fm = buffer.getGraphics().getFontMetrics();
			int fw = fm.stringWidth(label);
			int fa = fm.getAscent();

			if (borderMode < 1)
				buffer.getGraphics().drawImage(borderLeft, 0, 0, null);
			if (borderMode > -1)
			{
				// This sum matches the width computed in Tab, so the right border ends exactly at
				// the button's right edge.
				int widthLeft = borderLeft.getWidth() + fw + INSETS.left + INSETS.right;
				buffer.getGraphics().drawImage(borderRight, widthLeft, 0, null);
			}

			// Where a border image is left out, the top line runs to 2 px from that edge instead
			// of stopping at the border.
			int start = borderMode == 1 ? 2 : borderLeft.getWidth();
			int end = borderMode == -1 ? getWidth() - 2 : getWidth() - borderRight.getWidth();
			buffer.getGraphics().drawLine(start, 0, end, 0);
			buffer.getGraphics().drawString(label, borderLeft.getWidth() + INSETS.left, INSETS.top + fa);

			// The pressed image is a copy of the normal one with a rectangle drawn around the
			// label text.
			HmiPaintBuffer pressedBuffer = getPaintBuffer(getWidth(), borderLeft.getHeight());
			pressedBuffer.getGraphics().drawImage(buffer, 0, 0, null);
			pressedBuffer.getGraphics().drawRect(borderLeft.getWidth() + INSETS.left - 2, INSETS.top + 1, fw + 2, fa);
			// Buttons are always placed at y 0 of the display, whatever the pane's own y is.
			graphics.displayButton(graphics.requestCellId(this), getX(), 0, buffer, pressedBuffer);
		}
	}

	/**
	 * Each tab starts this many pixels before the previous one ends.
	 */
	private final int OVERLAPPING = 6;
	private final int tabHeaderHeight;
	private Vector<Tab> tabs = new Vector<>();
	private BufferedImage borderLeft;
	private BufferedImage borderRight;
	/**
	 * Starts at 0, so the first tab added is selected.
	 */
	private int selectedIndex;
	private HmiGraphics updateGraphics;
	private HmiChangeListener listener = new HmiChangeListener()
	{
		@Override
		public void selectedTabChanged(HmiPanel hmiPanel)
		{}
	};

	/**
	 * Creates a new tab pane with the given size
	 * @param width The width of the tab pane
	 * @param height The height of the tab pane
	 */
	public HmiTabbedPane(int width, int height)
	{
		super(width, height);

		try
		{
			borderLeft = ImageIO.read(getClass().getResource("BorderLeft.png"));
			borderRight = ImageIO.read(getClass().getResource("BorderRight.png"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Header height comes from the left border image and is shared by every tab button and the
		// panel offset.
		tabHeaderHeight = borderLeft.getHeight();
	}

	/**
	 * Adds a tab with the given label and content to the tab pane
	 * @param title The title of the tab
	 * @param tab The content of the tab
	 */
	public void addTab(String title, HmiPanel tab)
	{
		// Each panel sits at x 0, directly under the header row.
		tab.setPosition(/*X*/0, tabHeaderHeight);
		tabs.add(new Tab(title, tab));
	}

	/**
	 * @return A list containing the panels of all tabs
	 */
	public List<HmiPanel> getTabs()
	{
		Vector<HmiPanel> list = new Vector<>();
		for (Tab tab : tabs)
			list.add(tab.hmiPanel);
		return list;
	}

	@Override
	public List<HmiComponent> getComponents()
	{
		Vector<HmiComponent> list = new Vector<>();
		for (Tab tab : tabs)
		{
			list.add(tab.tabButton);
			list.add(tab.hmiPanel);
		}
		return list;
	}

	@Override
	protected int getNumberOfCells()
	{
		throw new RuntimeException("Not implemented");
	}

	@Override
	public void setVisible(boolean isVisible)
	{
		super.setVisible(isVisible);
		// Only the selected panel follows the pane's visibility; other panels are left as they
		// are.
		if (tabs.size() != 0)
			tabs.get(selectedIndex).hmiPanel.setVisible(isVisible);
		for (Tab tab : tabs)
			tab.tabButton.setVisible(isVisible);
	}

	/**
	 * @return The index of the selected tab
	 */
	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	/**
	 * Selects the tab with the given index
	 * @param index The index of the tab to select
	 */
	public void setSelectedIndex(int index)
	{
		// Any index outside the tab list throws, which also covers a pane without tabs; selecting
		// the current index does nothing.
		if (index < tabs.size() && index >= 0)
		{
			int formerIndex = selectedIndex;
			selectedIndex = index;
			// Update content only if the panel changed
			if (selectedIndex != formerIndex)
			{
				tabs.get(formerIndex).hmiPanel.setVisible(false);
				tabs.get(selectedIndex).hmiPanel.setVisible(true);

				// The tab row and the panel both change, so update clears the display and repaints
				// everything.
				if (updateGraphics != null && isVisible())
					update(updateGraphics);
			}
		}
		else
		{
			throw new IndexOutOfBoundsException("Selected tab does not exist");
		}
	}

	/**
	 * @return The currently selected panel
	 */
	public HmiPanel getSelectedComponent()
	{
		return tabs.get(selectedIndex).hmiPanel;
	}

	/**
	 * Selects the given panel or nothing if the panel does not exist
	 * @param panel The panel to select
	 */
	public void setSelectedComponent(HmiPanel panel)
	{
		for (Tab tab : tabs)
		{
			// Matches by equals and selects the first match; an unknown panel leaves the selection
			// unchanged.
			if (tab.hmiPanel.equals(panel))
			{
				setSelectedIndex(tabs.indexOf(tab));
				return;
			}
		}
	}

	@Override
	public void paint(HmiGraphics graphics)
	{
		updateGraphics = graphics;
		final int[] pos = new int[tabs.size()];
		// Positions accumulate from the pane's x, e.g. x 0 and widths 40 and 50 give positions 0
		// and 34.
		int sum = getX();
		for (int i=0; i<tabs.size(); i++)
		{
			pos[i] = sum;
			sum += tabs.get(i).tabButton.getWidth() - OVERLAPPING;
		}

		for (int i=0; i<tabs.size() && i<selectedIndex; i++)
		{
			tabs.get(i).tabButton.setPosition(pos[i], /*Y*/0);
			tabs.get(i).tabButton.setBorderMode(-1);
			tabs.get(i).tabButton.paint(graphics);
		}
		for (int i=tabs.size()-1; i>=0 && i>selectedIndex; i--)
		{
			tabs.get(i).tabButton.setPosition(pos[i], /*Y*/0);
			tabs.get(i).tabButton.setBorderMode(1);
			tabs.get(i).tabButton.paint(graphics);
		}
		tabs.get(selectedIndex).tabButton.setPosition(pos[selectedIndex], /*Y*/0);
		tabs.get(selectedIndex).tabButton.setBorderMode(0);
		tabs.get(selectedIndex).tabButton.paint(graphics);

		// Line in front of selected tab
		if (selectedIndex != 0)
		{
			// The 2 px high strip is shown at tabHeaderHeight - 2 and its line at y 1, so the
			// underline lands on the last header row.
			int lineEnd = pos[selectedIndex];
			HmiPaintBuffer buffer1 = getPaintBuffer(lineEnd, 2);
			buffer1.getGraphics().drawLine(0, 1, lineEnd, 1);
			graphics.displaySimpleCell(graphics.requestCellId(this), getX(), getY() + tabHeaderHeight - 2, buffer1);
		}

		// Line behind selected tab
		int lineStart = pos[selectedIndex] + tabs.get(selectedIndex).tabButton.getWidth();
		HmiPaintBuffer buffer3 = getPaintBuffer(getWidth()-lineStart, 2);
		buffer3.getGraphics().drawLine(0, 1, getWidth()-lineStart, 1);
		graphics.displaySimpleCell(graphics.requestCellId(this), lineStart, getY() + tabHeaderHeight - 2, buffer3);

		// Paint selected panel
		HmiPanel selectedTab = tabs.get(selectedIndex).hmiPanel;
		if (selectedTab.isVisible())
			selectedTab.paint(graphics);
	}

	/**
	 * Clearing first removes cells of the previous tab so repainting starts from an empty display.
	 */
	private void update(HmiGraphics graphics)
	{
		graphics.clearDisplay();
		paint(graphics);
	}

	public void setChangeListener(HmiChangeListener changeListener)
	{
		listener = changeListener;
	}
}

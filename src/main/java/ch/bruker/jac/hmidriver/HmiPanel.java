package ch.bruker.jac.hmidriver;

import java.util.List;
import java.util.Vector;

/**
 * Container for a group of UI elements.
 */

public class HmiPanel extends HmiComponent
{
	/**
	 * The types of a border
	 */
	public enum BorderType
	{
		NO_BORDER,
		SIMPLE_BORDER
	}

	/**
	 * The border of the the panel
	 */
	private BorderType borderType = BorderType.NO_BORDER;
	/**
	 * The background will be filled with white if opaque
	 */
	private boolean opaque = false;
	private int nrOfCells;
	protected final List<HmiComponent> components = new Vector<>();
	protected HmiGraphics updateGraphics;

	/**
	 * Constructs a new panel and initializes the component list.
	 * @param width The width of the component
	 * @param height The height of the component
	 */
	public HmiPanel(int width, int height)
	{
		super(width, height);
	}

	/**
	 * Adds a component to the panel.
	 * @param component The component to add
	 * @param x The x position of the component within the panel
	 * @param y The y position of the component within the panel
	 */
	public void add(HmiComponent component, int x, int y)
	{
		components.add(component);
		component.setPosition(x, y);
		component.setVisible(isVisible());
		if (component.isVisible() && updateGraphics != null)
			component.paint(updateGraphics);
	}

	/**
	 * Removes a component from the panel.
	 * @param component The component to remove
	 */
	public void remove(HmiComponent component)
	{
		remove(component, true);
	}

	/**
	 * Private method to remove a component and refresh the display.
	 * @param component The component to remove
	 * @param refresh If true the area will be updated
	 */
	private void remove(HmiComponent component, boolean refresh)
	{
		components.remove(component);
		component.setVisible(false);
		if (isVisible() && updateGraphics != null)
			updateGraphics.releaseAllCells(component, refresh);
	}

	/**
	 * Removes all children of the panel.
	 */
	public void removeAll()
	{
		for(int i=components.size(); i > 0; i--)
		{
			boolean refresh = i == 1;	// Only refresh on the last removal
			remove(components.get(0), refresh);
		}
	}

	public boolean contains(HmiComponent component)
	{
		return components.contains(component);
	}

	@Override
	public List<HmiComponent> getComponents()
	{
		return components;
	}

	/**
	 * @return The number of cells used by this panel
	 * @warning Before calling this method at least one paint-invocation has to be done.
	 */
	@Override
	protected int getNumberOfCells()
	{
		int sum = nrOfCells;
		for (HmiComponent component : components)
			if (component.isVisible())
				sum += component.getNumberOfCells();
		return sum;
	}

	@Override
	public void setVisible(boolean isVisible)
	{
		super.setVisible(isVisible);
		for (HmiComponent component : components)
			component.setVisible(isVisible);
	}

	@Override
	public void paint(HmiGraphics graphics)
	{
		updateGraphics = graphics;
		// Display frame
		switch (borderType)
		{
		case SIMPLE_BORDER:
			if (opaque)
			{
				HmiPaintBuffer buffer = getPaintBuffer();
				buffer.getGraphics().drawRect(0, 0, getWidth() - 1, getHeight() - 1);
				graphics.displaySimpleCell(graphics.requestCellId(this), getX(), getY(), buffer);
				nrOfCells = 1;
			}
			else
			{
				HmiPaintBuffer vBuffer = getPaintBuffer(1, getHeight());
				vBuffer.getGraphics().drawLine(0, 0, 0, getHeight());
				graphics.displaySimpleCell(graphics.requestCellId(this), getX(), getY(), vBuffer);
				graphics.displaySimpleCell(graphics.requestCellId(this), getX() + getWidth() - 1, getY(), vBuffer);
				HmiPaintBuffer hBuffer = getPaintBuffer(getWidth(), 1);
				hBuffer.getGraphics().drawLine(0, 0, getWidth(), 0);
				graphics.displaySimpleCell(graphics.requestCellId(this), getX(), getY(), hBuffer);
				graphics.displaySimpleCell(graphics.requestCellId(this), getX(), getY() + getHeight() - 1, hBuffer);
				nrOfCells = 4;
			}
			break;
		case NO_BORDER:
		default:
			if (opaque)
			{
				graphics.displaySimpleCell(graphics.requestCellId(this), getX(), getY(), getPaintBuffer());
				nrOfCells = 1;
			}
			else
				nrOfCells = 0;
		}

		// Display components
		for(HmiComponent hmiComponent : components)
		{
			if (hmiComponent.isVisible())
				hmiComponent.paint(graphics);
		}


	}

	/**
	 * Sets the panels border to the given border type
	 * @param borderType the type of border
	 */
	public void setBorder(BorderType borderType)
	{
		this.borderType = borderType;
	}

	/**
	 * Paint a white background if true
	 * @param opaque true - display white background, false - transparent background
	 */
	public void setOpaque(boolean opaque)
	{
		this.opaque = opaque;
	}
}

package ch.bruker.bfb.nodetree;

import java.util.Vector;

/**
 * Holds a bfb plug position.
 */
public class BfbPlugPosition
{
	public final BfbTreePosition bfbTreePosition;
	public final boolean bfbDescendantOf;
	
	public BfbPlugPosition(BfbTreePosition bfbTreePosition, boolean bfbDescendantOf)
	{
		this.bfbTreePosition = bfbTreePosition;
		this.bfbDescendantOf = bfbDescendantOf;
	}

	/**
	 * If the position matches one of the allowed, it will return true.
	 * A null list allows every position.
	 */
	public static boolean allowedPosition(BfbTreePosition bfbTreePosition, Vector<BfbPlugPosition> allowedPlugPositions)
	{
		boolean allowedPosition = false;
		if(bfbTreePosition == null)
		{
			return false;
		}
		
		if(allowedPlugPositions != null)
		{
			for(BfbPlugPosition pos : allowedPlugPositions)
			{
				allowedPosition = allowedPosition(bfbTreePosition, pos);
				if(allowedPosition)
					break;
			}
		}
		else
		{
			allowedPosition = true;
		}
		
		return allowedPosition;
	}

	/**
	 * If the position matches the allowed plug position, it will return true.
	 * A null plug position allows every position.
	 */
	public static boolean allowedPosition(BfbTreePosition bfbTreePosition, BfbPlugPosition allowedPlugPosition)
	{
		boolean allowedPosition = false;
		if(bfbTreePosition == null)
		{
			return false;
		}
		
		if(allowedPlugPosition != null)
		{
			if((allowedPlugPosition.bfbDescendantOf && bfbTreePosition.isDescendantOf(allowedPlugPosition.bfbTreePosition))
					|| 
				(!allowedPlugPosition.bfbDescendantOf && bfbTreePosition.equals(allowedPlugPosition.bfbTreePosition)))
			{
					allowedPosition = true;
			}
		}
		else
		{
			allowedPosition = true;
		}
		
		return allowedPosition;
	}

}

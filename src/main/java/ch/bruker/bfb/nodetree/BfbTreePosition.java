/*
 * Identifies a node in a serial-attached hub tree as a root device plus up to three port numbers,
 * one per hub layer below the root. A position is built for the root, by extending a parent with a
 * child port, or by unpacking a one-byte routing code, which getIntValue packs back. Equality,
 * ancestry tests and ordering compare the root device first and then only the ports up to
 * finalHubLayer.
 */
package ch.bruker.bfb.nodetree;

import ch.bruker.serial.AbstractComportDevice;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holds the addressing information of a certain node
 * in the network.
 * 
 * It also contains the position of the root node and
 * therefore offers the possibility to identify a hub 
 * node uniquely.
 */
public class BfbTreePosition implements Comparable<BfbTreePosition>, Serializable
{
	
	private static final long serialVersionUID = 8165676581886112382L;
	private static final int ROOT_FINAL_HUB_LAYER = 0;
	/**
	 * Port taken at each hub layer. Only the first finalHubLayer entries are meaningful, and every
	 * constructor leaves the rest at zero, so hashing the whole array stays consistent with
	 * equals.
	 */
	private int[] position;
	private int finalHubLayer;
	private AbstractComportDevice rootDevice;
	
	public BfbTreePosition(AbstractComportDevice rootDevice)
	{
		position = new int[3];
		for(int i = 0; i < position.length; i++)
		{
			position[i] = 0;
		}
		this.finalHubLayer = ROOT_FINAL_HUB_LAYER;
		this.rootDevice = rootDevice;
	}
	
	/**
	 * The child port goes into the slot at the parent's layer, so the parent must be at layer 2 or
	 * below or the three-entry array overflows.
	 */
	public BfbTreePosition(BfbTreePosition parent, int childNumber)
	{
		this.finalHubLayer = parent.finalHubLayer +1;
		this.position = parent.position.clone();
		this.position[parent.finalHubLayer] = childNumber;
		this.rootDevice = parent.rootDevice;
	}
	
	public BfbTreePosition(AbstractComportDevice rootNode, int[] routingInfo)
	{	
		// upper two bits hold the layer, each lower bit pair one port number
		this.finalHubLayer = (routingInfo[0] & 0xc0) >> 6;
		position = new int[3];
		
		// Example: code 0x86 gives layer 2, with port 2 from bits 0-1 and port 1 from bits 2-3.
		for(int i = 0; i < this.finalHubLayer; i++)
		{
			this.position[i] = (routingInfo[0] & (3 << (2*i))) >> (2 * i);
		}
		
		this.rootDevice = rootNode;
	}
	
	/**
	 * Yields a first-layer position hanging off the given port of the root.
	 */
	public BfbTreePosition(AbstractComportDevice parentNodeRootDevice, int parentNodePortNumber)
	{
		this(new BfbTreePosition( parentNodeRootDevice), parentNodePortNumber);
	}
	
	public AbstractComportDevice getComPort()
	{
		return rootDevice;
	}
	
	public boolean isRootPosition()
	{
		if(this.finalHubLayer == ROOT_FINAL_HUB_LAYER)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public int getFinalHubLayer()
	{
		return this.finalHubLayer;
	}
	
	public int getPosition(int layer)
	{
		return position[layer];
	}
	
	/**
	 * Ports beyond finalHubLayer are not compared, and a null root device on the other position
	 * throws.
	 */
	public boolean equals(BfbTreePosition other)
	{
		if(!other.rootDevice.equals(this.rootDevice))
			return false;
		if(other.finalHubLayer != this.finalHubLayer)
		{
			return false;
		}
		
		for(int i = 0; i < this.finalHubLayer; i++)
		{
			if(this.position[i] != other.getPosition(i))
			{
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if(o instanceof BfbTreePosition)
		{
			return equals((BfbTreePosition)o);
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public int hashCode()
	{
		final int prime = 19;
		int result = 1;
		result = prime * result + ((position == null) ? 0 : Arrays.hashCode(position))
				+ ((rootDevice == null) ? 0 : rootDevice.hashCode());
		
		return result;
	}
	
	/**
	 * Computes the port number on the parent node, or -1 for
	 * the root position.
	 */
	public int getParentPortNumber()
	{
		if(this.finalHubLayer > 0)
		{
			return position[this.finalHubLayer-1];
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * Inverse of the routing-code constructor: layer 2 with ports 2 and 1 gives 128 | 2 | 4 = 134
	 * (0x86). Ports above 3 would spill into the neighbouring bit pair.
	 */
	public int getIntValue()
	{
		int value = 0;
		value |= (this.finalHubLayer << 6);
		
		for(int i = 0; i < this.finalHubLayer; i++)
		{
			value |= (position[i] << (2 * i));
		}
		
		return value;
	}
	
	
	/**
	 * Layers are shown one-based, so the same position prints the device text followed by " Layer
	 * 3/2/1".
	 */
	public String getPositionString()
	{
		String pos = rootDevice.toString() + " Layer ";
		pos += this.finalHubLayer+1;
		
		for(int i = 0; i < this.finalHubLayer; i++)
		{
			pos += "/" + position[i];
		}
		
		return pos;
	}


	/**
	 * Is this address a child of the passed address
	 */
	public boolean isChildOf(BfbTreePosition other)
	{
		// Accepts any strictly deeper position whose leading ports match, so a grandchild counts
		// too.
		if(!other.rootDevice.equals(this.rootDevice))
			return false;
		
		if(other.finalHubLayer >= this.finalHubLayer)
			return false;
		
		for(int i = 0; i < other.finalHubLayer; i++)
		{
			if(this.position[i] != other.getPosition(i))
				return false;
		}
		
		return true;
	}

	/**
	 * Is this address a descendant of the passed address
	 */
	public boolean isDescendantOf(BfbTreePosition other)
	{
		// Unlike isChildOf, an equal layer passes here, so a position counts as its own
		// descendant.
		if(!other.rootDevice.equals(this.rootDevice))
			return false;
		
		if(other.finalHubLayer > this.finalHubLayer)
			return false;
		
		for(int i = 0; i < other.finalHubLayer; i++)
		{
			if(this.position[i] != other.getPosition(i))
				return false;
		}
		
		return true;
	}
	
	@Override
	public int compareTo(BfbTreePosition other)
	{
		if(!this.rootDevice.equals(other.rootDevice))
			return this.rootDevice.compareTo(other.rootDevice);
		
		// Shallower positions sort first. Within one layer, the higher port at the first differing
		// layer sorts first, so port 2 comes before port 1.
		if(other.finalHubLayer > this.finalHubLayer)
			return -1;
		else if(other.finalHubLayer < this.finalHubLayer)
			return 1;
		
		for(int i = 0; i < this.finalHubLayer; i++)
		{
			if(this.position[i] > other.getPosition(i))
				return -1;
			else if(this.position[i] < other.getPosition(i))
				return 1;
		}
		
		return 0;
	}
}

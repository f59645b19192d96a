/*
 * Keeps the wanted colour of three LEDs and builds a three-int bus payload from them, tracking
 * whether any colour changed. Callers set colours with put, check hasChanged, and then call
 * getLedBfbMessage, which refreshes the payload and clears the flag.
 */
package ch.bruker.bfb.nodetree.node.cmuio;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CmuIoLedCommand implements Serializable
{
	private static final long serialVersionUID = -5780031660680958888L;
	
    private final Map<CmuIoLedId, Object> properties = new HashMap<>();
    /**
     * Payload order is jumbo, mics, compressor. The same array is returned and overwritten on each
     * call, so holders of an earlier result see later colours.
     */
    private final int[] message = new int[3];
    private boolean hasChange = false;
    
    public CmuIoLedCommand()
    {
    	// Every id gets a colour here, so the casts and getValue calls below never meet null for
    	// these three ids.
    	properties.put(CmuIoLedId.CMU_COMPRESSOR_LED, CmuIoLedColor.LED_OFF);
    	properties.put(CmuIoLedId.CMU_JUMBO_LED, CmuIoLedColor.LED_OFF);
    	properties.put(CmuIoLedId.CMU_MICS_LED, CmuIoLedColor.LED_OFF);
    	
    	updateMessage();
    }

    public void put(CmuIoLedId id, CmuIoLedColor color)
    {
    	CmuIoLedColor oldColor = (CmuIoLedColor) properties.get(id);
    	
    	// Identity comparison is exact for enum constants, so setting the current colour again
    	// leaves the flag untouched.
    	if(oldColor != color)
    	{
    		properties.put(id, color);
    		hasChange = true;
    	}
    }
    
    public void put(CmuIoLedId id, int color)
    {
    	// Compares the raw int with the stored code. An out-of-range value such as 9 differs from
    	// 255, so it stores LED_UNCHANGED and sets the flag again on every such call.
    	int oldCol = ((CmuIoLedColor) properties.get(id)).getValue();
    	
    	if(oldCol != color)
    	{
    		properties.put(id, CmuIoLedColor.getColorFromInt(color));
    		hasChange = true;
    	}
    }
    
    public Object get(CmuIoLedId id)
    {
    	return properties.get(id);
    }
    
    public CmuIoLedColor getCmuIoLedColor(CmuIoLedId id)
    {
    	return (CmuIoLedColor) properties.get(id);
    }
    
    private int getCmuIoLedColorAsInt(CmuIoLedId id)
    {
    	return ((CmuIoLedColor) properties.get(id)).getValue();
    }
    
    public int[] getLedBfbMessage()
    {
    	// Rebuilt here so that puts made since the constructor show up in the returned array.
    	updateMessage();
    	
    	hasChange = false;
    	return message;
    }
    
    private void updateMessage()
    {
    	message[0] = getCmuIoLedColorAsInt(CmuIoLedId.CMU_JUMBO_LED);
        message[1] = getCmuIoLedColorAsInt(CmuIoLedId.CMU_MICS_LED);
        message[2] = getCmuIoLedColorAsInt(CmuIoLedId.CMU_COMPRESSOR_LED);
    }
    
    public boolean hasChanged()
    {
    	return hasChange;
    }
    
    public void clearChanged()
    {
    	hasChange = false;
    }
}

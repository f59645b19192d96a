/*
 * Holds one parsed I/O input state as a map from property id to value: sensor readings are
 * CmuIoSensorValue, and status bits are Boolean.
 */
package ch.bruker.bfb.nodetree.node.cmuio;

import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CmuIoInputState implements Serializable, InputStateIfc
{
	private static final long serialVersionUID = -4160690147630879555L;
	
    private final Map<CmuIoInputStatePropertyId, Object> properties = new HashMap<>();

    public void put(CmuIoInputStatePropertyId id, Object value)
    {
        properties.put(id, value);
    }
    
    @Override
	public Object get(PropertyIdIfc prop)
    {
        return properties.get(prop);
    }

    /**
     * Casting a Boolean entry such as CMU_IO_BUTTON_PRESSED throws ClassCastException, and ids not
     * filled by an old-format message return null.
     */
    public CmuIoSensorValue getSensorProperty(CmuIoInputStatePropertyId id)
    {
        return (CmuIoSensorValue) properties.get(id);
    }
}

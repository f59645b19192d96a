/*
 * Holds one parsed sensor telegram as a map from property id to value, readable generically
 * through the input-state interface or as a typed sensor value.
 */
package ch.bruker.bfb.nodetree.node.bfbsensor;

import ch.bruker.bfb.nodetree.node.cmuio.InputStateIfc;
import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BfbSensorMessage implements Serializable, InputStateIfc{
	private static final long serialVersionUID = 2559858337412645139L;

	private final Map<BfbSensorPropertyId, Object> properties = new HashMap<>();

	
    public void put(BfbSensorPropertyId id, Object value)
    {
        properties.put(id, value);
    }
    
    @Override
	public Object get(PropertyIdIfc prop)
    {
        return properties.get(prop);
    }

    /**
     * The stored value is cast, so asking for FLAGS, which the parser stores as a raw Byte, throws
     * ClassCastException.
     */
    public BfbSensorValue getSensorProperty(BfbSensorPropertyId id)
    {
        return (BfbSensorValue) properties.get(id);
    }
}

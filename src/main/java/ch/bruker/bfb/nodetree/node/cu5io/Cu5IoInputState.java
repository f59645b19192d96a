/*
 * Stores the latest input readings keyed by Cu5IoInputStatePropertyId and exposes them through
 * InputStateIfc. The map starts empty and put stores values unchecked, so get returns null for any
 * id not yet put.
 */
package ch.bruker.bfb.nodetree.node.cu5io;

import ch.bruker.bfb.nodetree.node.cmuio.InputStateIfc;
import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Cu5IoInputState implements Serializable, InputStateIfc {

	private static final long serialVersionUID = 7690782332887795806L;

	private final Map<Cu5IoInputStatePropertyId, Object> properties =
		new HashMap<Cu5IoInputStatePropertyId, Object>();

    
    public Cu5IoInputState() {
    }

    
    public void put(Cu5IoInputStatePropertyId id, Object value) {
        properties.put(id, value);
    }

    @Override
    public Object get(PropertyIdIfc id) {
        return properties.get(id);
    }

    
    public Cu5IoSensorValue getSensorProperty(Cu5IoInputStatePropertyId id) {
        // Throws ClassCastException if the value stored under this id is not a Cu5IoSensorValue.
        return (Cu5IoSensorValue) properties.get(id);
    }

}

/*
 * Collects one snapshot of input signals as values keyed by signal id. The message parser fills it
 * with Boolean flags.
 */
package ch.bruker.bfb.nodetree.node.lmcb;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LmcbDiSignalState implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private final Map<LmcbDiSignalStatePropertyId, Object> properties = new HashMap<LmcbDiSignalStatePropertyId, Object>();
	
	public void put(LmcbDiSignalStatePropertyId id, Object value) {
		properties.put(id, value);
	}
	
	public Object get(LmcbDiSignalStatePropertyId id) {
		return properties.get(id);
	}
	
	/**
	 * Casts the stored value, so an id holding a Boolean throws ClassCastException, and an absent
	 * id returns null.
	 */
	public LmcbIoSensorValue getSensorProperty(LmcbDiSignalStatePropertyId id) {
		return (LmcbIoSensorValue)properties.get(id);
	}
}

/*
 * Maps each input-state id to an untyped value, which can be read back raw with get or cast with
 * getSensorProperty.
 */
package ch.bruker.bfb.nodetree.node.lmcb;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LmcbIoInputState implements Serializable {

	private static final long serialVersionUID = 1L;
	private final Map<LmcbIoInputStatePropertyId, Object> properties = new HashMap<>();

	public void put(LmcbIoInputStatePropertyId id, Object value) {
		properties.put(id, value);
	}

	public Object get(LmcbIoInputStatePropertyId id) {
		return properties.get(id);
	}

	/**
	 * Throws ClassCastException unless the stored value is an LmcbIoSensorValue; an id never put
	 * returns null.
	 */
	public LmcbIoSensorValue getSensorProperty(LmcbIoInputStatePropertyId id) {
		return (LmcbIoSensorValue) properties.get(id);
	}

}

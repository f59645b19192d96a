/*
 * Stores input-state values in a map keyed by PcuIoInputStatePropertyId and reads them back by id;
 * a put for an id already present overwrites the old value.
 */
package ch.bruker.bfb.nodetree.node.pcuio;

import ch.bruker.bfb.nodetree.node.cmuio.InputStateIfc;
import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PcuIoInputState implements Serializable, InputStateIfc {

	private static final long serialVersionUID = -6885703029740077509L;
	private final Map<PcuIoInputStatePropertyId, Object> properties = new HashMap<PcuIoInputStatePropertyId, Object>();

	public void put(PcuIoInputStatePropertyId pcuIoPropertyId, Object value) {
		properties.put(pcuIoPropertyId, value);
	}
	
	/**
	 * Accepts any PropertyIdIfc, but put only stores PcuIoInputStatePropertyId keys, so ids of
	 * other types return null.
	 */
	public Object get(PropertyIdIfc pcuIoPropertyId) {
		return properties.get(pcuIoPropertyId);
	}
	
	public PcuIoSensorValue getSensorProperty(PcuIoInputStatePropertyId pcuIoPropertyId) {
		// Casts the stored value; an absent id gives null, and a value of another type throws
		// ClassCastException.
		return (PcuIoSensorValue) properties.get(pcuIoPropertyId);
	}
}

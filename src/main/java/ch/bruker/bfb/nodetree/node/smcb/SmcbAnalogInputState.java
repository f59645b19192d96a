/*
 * Holds analog readings in a HashMap keyed by SmcbAnalogInputStatePropertyId. put accepts any
 * value, but get takes the wider PropertyIdIfc, so a key from another enum returns null even if
 * its constant name is the same.
 */
package ch.bruker.bfb.nodetree.node.smcb;

import ch.bruker.bfb.nodetree.node.cmuio.InputStateIfc;
import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SmcbAnalogInputState implements Serializable,InputStateIfc {

	private static final long serialVersionUID = -7069613248542710020L;
	
	private final Map<SmcbAnalogInputStatePropertyId, Object> properties = new HashMap<SmcbAnalogInputStatePropertyId, Object>();

	public void put(SmcbAnalogInputStatePropertyId propertyId, Object value){
		properties.put(propertyId, value);
	}

	public Object get(PropertyIdIfc propertyId){
		return properties.get(propertyId);
	}
	
	/**
	 * Throws ClassCastException if the stored value is not an SmcbSensorValue, and returns null if
	 * the key is absent.
	 */
	public SmcbSensorValue getSensorProperty(SmcbAnalogInputStatePropertyId propertyId){
		return (SmcbSensorValue) properties.get(propertyId);
	}
	
}

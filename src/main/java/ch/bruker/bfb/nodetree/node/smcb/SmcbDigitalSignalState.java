/*
 * Holds digital signal values in a HashMap keyed by SmcbDigitalSignalStatePropertyId, filled by
 * put and read back either generically through get or as a boolean through getSensorProperty.
 */
package ch.bruker.bfb.nodetree.node.smcb;

import ch.bruker.bfb.nodetree.node.cmuio.InputStateIfc;
import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SmcbDigitalSignalState implements Serializable, InputStateIfc {

	private static final long serialVersionUID = -7069613248542710020L;
	
	private final Map<SmcbDigitalSignalStatePropertyId, Object> properties = new HashMap<SmcbDigitalSignalStatePropertyId, Object>();

	public void put(SmcbDigitalSignalStatePropertyId propertyId, Object value){
		properties.put(propertyId, value);
	}

	public Object get(PropertyIdIfc propertyId){
		return properties.get(propertyId);
	}

	/**
	 * Unboxing throws NullPointerException when the key is absent, and a non-Boolean value throws
	 * ClassCastException.
	 */
	public boolean getSensorProperty(SmcbDigitalSignalStatePropertyId propertyId){
		return (Boolean) properties.get(propertyId);
	}

}

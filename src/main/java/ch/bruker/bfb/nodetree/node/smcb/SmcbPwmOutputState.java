package ch.bruker.bfb.nodetree.node.smcb;

import ch.bruker.bfb.nodetree.node.cmuio.InputStateIfc;
import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * PWM values and frequencies of the SMCB outputs, as read from the device.
 */
public class SmcbPwmOutputState implements Serializable, InputStateIfc {

	private static final long serialVersionUID = -2245021707413496790L;

	private final Map<SmcbPwmPropertyId, Object> properties = new HashMap<SmcbPwmPropertyId, Object>();

	public void put(SmcbPwmPropertyId propertyId, Object value) {
		properties.put(propertyId, value);
	}

	public Object get(PropertyIdIfc propertyId) {
		return properties.get(propertyId);
	}
}

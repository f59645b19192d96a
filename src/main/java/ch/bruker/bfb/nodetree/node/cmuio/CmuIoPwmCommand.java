/*
 * Keeps four heater PWM settings, given in percent, and turns them into a 16-int message. put
 * stores a value and raises a change flag only when it differs from the stored one.
 * getHeaterValvePwmMessage rebuilds the message from the map and lowers the flag, so a caller can
 * poll hasChanged and send only after a change. The constructor seeds all four ids with 0.0 and
 * builds an initial message without raising the flag.
 */
package ch.bruker.bfb.nodetree.node.cmuio;

import ch.bruker.bfb.nodetree.node.io.FloatCommandsIfc;
import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;
import ch.bruker.util.BConversion;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CmuIoPwmCommand implements Serializable,
                                        FloatCommandsIfc {

	private static final long serialVersionUID = 6806811641085068382L;
	
	/**
	 * Seeded with all four ids in the constructor; put and getFloatProperty unbox what they find,
	 * so they rely on the id being present.
	 */
	private final Map<PropertyIdIfc, Object> properties =
		new HashMap<PropertyIdIfc, Object>();

	/**
	 * Four groups of four ints, one group per heater value; getHeaterValvePwmMessage returns this
	 * array itself, so callers share it and see later rebuilds.
	 */
	private final int message[] = new int[16];
    private boolean hasChange = false;	

    public CmuIoPwmCommand() {
        properties.put(CmuIoPwmPropertyId.CMU_PWM_HEATER0_1, 0.0f);
        properties.put(CmuIoPwmPropertyId.CMU_PWM_HEATER0_0, 0.0f);
        properties.put(CmuIoPwmPropertyId.CMU_PWM_HEATER1_1, 0.0f);
        properties.put(CmuIoPwmPropertyId.CMU_PWM_HEATER1_0, 0.0f);
        updateMessage();
    }

    
    @Override
    public void put(PropertyIdIfc prop, float value ) {
        // Unboxes the stored Float, so an id not seeded in the constructor throws
        // NullPointerException here; putting the value already stored leaves the flag untouched.
        if ((Float) properties.get(prop) != value) {
        	properties.put(prop, value);
        	hasChange = true;
        }
    }

    
    public Object get(CmuIoPwmPropertyId id) {
        return properties.get(id);
    }

    
    public Float getFloatProperty(PropertyIdIfc id) {
        return (Float) properties.get(id);
    }

    
    @Override
    public String getFloatPropertyAsString(PropertyIdIfc id) {
        return Float.toString(getFloatProperty(id));
    }


    public int[] getHeaterValvePwmMessage() {
    	// Rebuilt on every call rather than in put, so the result always matches the map even when
    	// nothing changed.
    	updateMessage();
    	hasChange = false;
        return message;
    }


    private void updateMessage() {
    	float pwm;

    	pwm = getFloatProperty(CmuIoPwmPropertyId.CMU_PWM_HEATER0_1);
    	// Percent is scaled to a fraction before encoding, e.g. 50.0 becomes 0.5f; the four groups
    	// go to offsets 0, 4, 8 and 12 in the order written here.
    	addFloatToMessage(BConversion.floatToLittleEndianIntArray( pwm/100.0f), 0);

    	pwm = getFloatProperty(CmuIoPwmPropertyId.CMU_PWM_HEATER0_0);
        addFloatToMessage( BConversion.floatToLittleEndianIntArray( pwm/100.0f), 4);

        pwm = getFloatProperty(CmuIoPwmPropertyId.CMU_PWM_HEATER1_1);
        addFloatToMessage( BConversion.floatToLittleEndianIntArray( pwm/100.0f), 8);

        pwm = getFloatProperty(CmuIoPwmPropertyId.CMU_PWM_HEATER1_0);
        addFloatToMessage( BConversion.floatToLittleEndianIntArray( pwm/100.0f), 12);
    }
    
    
    private void addFloatToMessage(int[] floatNumber, int offset) {
    	// Copies only the first four entries, so offset must be at most 12 to stay inside the
    	// 16-int message.
    	for (int i = 0; i < 4; i++) {
    		message[offset + i] = floatNumber[i];
    	}
    }

    /**
     * Returns true if a PWM property has been changed (since last clearChanged call)
     */
    public boolean hasChanged() {
    	return hasChange;
    }
    
    /**
     * Resets the hasChanged flag
     */
    public void clearChanged() {
    	hasChange = false;
    }

}

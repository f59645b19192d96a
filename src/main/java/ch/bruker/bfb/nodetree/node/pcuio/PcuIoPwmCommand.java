/*
 * Holds seven PWM float settings keyed by property id, each starting at 0.0, and packs them into a
 * 28-entry int message of four entries per setting. Each value is divided by 100 and converted by
 * BConversion.floatToLittleEndianIntArray before it is copied in. put raises a change flag only
 * when a stored value really differs. getHeaterValvePwmMessage rebuilds the message and lowers the
 * flag, so callers can poll hasChanged first. The same message array is returned each time, so a
 * rebuild overwrites what an earlier caller holds.
 */
package ch.bruker.bfb.nodetree.node.pcuio;

import ch.bruker.bfb.nodetree.node.io.FloatCommandsIfc;
import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;
import ch.bruker.util.BConversion;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PcuIoPwmCommand implements Serializable, FloatCommandsIfc {
	private static final long serialVersionUID = -9183126199419549251L;
	
	private final Map<PropertyIdIfc, Object> properties = new HashMap<PropertyIdIfc, Object>();
	/**
	 * Seven settings times four entries each gives 28.
	 */
	private final int[] message = new int[28];
	private boolean hasChange = false;
	
	public PcuIoPwmCommand() {
			properties.put(PcuIoPwmPropertyId.PCU_PWM_EXHAUST_HEATER0, 0.0f);
			properties.put(PcuIoPwmPropertyId.PCU_PWM_EXHAUST_HEATER1, 0.0f);
			properties.put(PcuIoPwmPropertyId.PCU_PWM_BOTTOM_HEATER, 0.0f);
			properties.put(PcuIoPwmPropertyId.PCU_PWM_VALVE_UP, 0.0f);
			properties.put(PcuIoPwmPropertyId.PCU_PWM_VALVE_DOWN1, 0.0f);
			properties.put(PcuIoPwmPropertyId.PCU_PWM_VALVE_DOWN2, 0.0f);
			properties.put(PcuIoPwmPropertyId.PCU_PWM_VALVE_RESERVE, 0.0f);
			updateMessage();
	}
	
	@Override
	public void put(PropertyIdIfc id, float value){
		// Only the seven ids preset in the constructor work here; any other id gives null, and
		// unboxing it throws NullPointerException.
		if(((Float)properties.get(id)).floatValue() != value){
			properties.put(id, value);
			hasChange = true;
		}
	}
	
	public Object get(PcuIoPwmPropertyId id){
		return properties.get(id);
	}

	public Float getFloatProperty(PropertyIdIfc id) {
		return (Float)properties.get(id);
	}	

	@Override
	public String getFloatPropertyAsString(PropertyIdIfc id) {
		return Float.toString(getFloatProperty(id));
	}
	
	public int[] getHeaterValvePwmMessage() {
		// The message is rebuilt on every call, so it always reflects the latest put values
		// whether or not the flag was set.
		updateMessage();
		hasChange = false;
		return message;
	}
	
	private void updateMessage() {
		int[] actFloat;
		// A stored setting of 50.0 is encoded as 0.5; slots run in fixed order, exhaust heater 0
		// at entries 0 to 3 through the reserve valve at 24 to 27.
		actFloat = BConversion.floatToLittleEndianIntArray( getFloatProperty( PcuIoPwmPropertyId.PCU_PWM_EXHAUST_HEATER0)		/ 100.0f );
		addFloatToMessage(actFloat, 0);
		
		actFloat = BConversion.floatToLittleEndianIntArray( getFloatProperty( PcuIoPwmPropertyId.PCU_PWM_EXHAUST_HEATER1)		/ 100.0f );
		addFloatToMessage(actFloat, 4);

		actFloat = BConversion.floatToLittleEndianIntArray( getFloatProperty( PcuIoPwmPropertyId.PCU_PWM_BOTTOM_HEATER)			/ 100.0f );
		addFloatToMessage(actFloat, 8);

		actFloat = BConversion.floatToLittleEndianIntArray( getFloatProperty( PcuIoPwmPropertyId.PCU_PWM_VALVE_UP)					/ 100.0f );
		addFloatToMessage(actFloat, 12);

		actFloat = BConversion.floatToLittleEndianIntArray( getFloatProperty( PcuIoPwmPropertyId.PCU_PWM_VALVE_DOWN1)				/ 100.0f );
		addFloatToMessage(actFloat, 16);

		actFloat = BConversion.floatToLittleEndianIntArray( getFloatProperty( PcuIoPwmPropertyId.PCU_PWM_VALVE_DOWN2)				/ 100.0f );
		addFloatToMessage(actFloat, 20);
		
		actFloat = BConversion.floatToLittleEndianIntArray( getFloatProperty( PcuIoPwmPropertyId.PCU_PWM_VALVE_RESERVE)			/ 100.0f );
		addFloatToMessage(actFloat, 24);
	}
	
	/**
	 * Copies exactly the first four entries of the conversion result into the shared message at
	 * the given offset.
	 */
	private void addFloatToMessage(int[] floatNumber, int offset){
		for(int i = 0; i < 4; i++){
			message[offset + i] = floatNumber[i];
		}
	}
	
	public boolean hasChanged(){
		return hasChange;
	}
	
	public void clearChanged(){
		hasChange = false;
	}
}

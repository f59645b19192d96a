/*
 * Names the seven PWM output channels that parseOutputState fills, each with a display name and a
 * unit returned through PropertyIdIfc. Every constant uses %, which matches the parser multiplying
 * each received fraction by 100.
 */
package ch.bruker.bfb.nodetree.node.pcuio;

import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

import java.io.Serializable;

public enum PcuIoPwmPropertyId implements Serializable, PropertyIdIfc {
	PCU_PWM_EXHAUST_HEATER0("Exhaust Heater 0",				"%"),
	PCU_PWM_EXHAUST_HEATER1("Exhaust Heater 1",				"%"),
	PCU_PWM_BOTTOM_HEATER("Bottom Heater",					"%"),
	PCU_PWM_VALVE_UP("V2: Valve Up",						"%"),
	PCU_PWM_VALVE_DOWN1("V3: Valve Down1",					"%"),
	PCU_PWM_VALVE_DOWN2("V4: Valve Down2",					"%"),
	PCU_PWM_VALVE_RESERVE("V5: Valve Up2",					"%");
		
	private String defaultName;
	private String unit;

	PcuIoPwmPropertyId(String name, String unit){
		this.defaultName = name;
		this.unit	 = unit;
	}	
	
	/**
	 * Sets the unit to an empty string rather than leaving it null.
	 */
	PcuIoPwmPropertyId(String name){
		this.defaultName = name;
		this.unit	 = "";
	}
	
	@Override
	public String getName() {
		return defaultName;
	}

	@Override
	public String getUnit() {
		return unit;
	}

}

/*
 * Lists the analog quantities an SmcbAnalogInputState can hold, each with a display name and a
 * unit string served through PropertyIdIfc; temperatures are in K and pressure is in Pa.
 */
package ch.bruker.bfb.nodetree.node.smcb;

import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

import java.io.Serializable;

public enum SmcbAnalogInputStatePropertyId implements Serializable,PropertyIdIfc {
	SMCB_PT1000_1_TEMPERATURE("PT1000 1","K"),
	SMCB_PT1000_2_TEMPERATURE("PT1000 2","K"),
	SMCB_BOARD_TEMPERATURE("Board temperature","K"),		
	SMCB_CPU_TEMPERATURE("CPU temperature","K"),
	SMCB_SYSTEM_PRESSURE("System pressure","Pa"),				
	SMCB_24V_SUPPLY_CURRENT("24V supply current","A"),  
	SMCB_24V_SUPPLY_VOLTAGE("24V supply voltage","V"),  
	SMCB_5V_SUPPLY_VOLTAGE("5V supply voltage","V"),    
	SMCB_3V3_SUPPLY_VOLTAGE("3.3V supply voltage","V"), 
	SMCB_24V_DRIVER_VOLTAGE("24V driver voltage","V");
		
	private String defaultName;
	private String unit;
	
	/**
	 * Both strings are fixed per constant, and getName returns this display text rather than the
	 * constant's name().
	 */
	private SmcbAnalogInputStatePropertyId(String defaultName, String unit){
		this.defaultName = defaultName;
		this.unit = unit;
	}
	
	public String getName(){
		return defaultName;
	}
	
	public String getUnit(){
		return unit;
	}

}

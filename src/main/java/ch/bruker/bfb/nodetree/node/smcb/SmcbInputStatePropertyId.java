/*
 * Combines in one enum the analog quantities, which have display names and units, and digital
 * inputs and outputs numbered 0 to 7, which carry only a name and an empty unit.
 */
package ch.bruker.bfb.nodetree.node.smcb;

import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

import java.io.Serializable;

public enum SmcbInputStatePropertyId implements Serializable,PropertyIdIfc {
	/**
	 * These constants repeat the names and units of SmcbAnalogInputStatePropertyId but are a
	 * different type, so using one as a key into SmcbAnalogInputState's map finds nothing.
	 */
	SMCB_PT1000_1_TEMPERATURE("PT1000 1","K"),
	SMCB_PT1000_2_TEMPERATURE("PT1000 2","K"),
	SMCB_BOARD_TEMPERATURE("Board temperature","K"),		
	SMCB_CPU_TEMPERATURE("CPU temperature","K"),
	SMCB_SYSTEM_PRESSURE("System pressure","Pa"),				
	SMCB_24V_SUPPLY_CURRENT("24V supply current","A"),  
	SMCB_24V_SUPPLY_VOLTAGE("24V supply voltage","V"),  
	SMCB_5V_SUPPLY_VOLTAGE("5V supply voltage","V"),    
	SMCB_3V3_SUPPLY_VOLTAGE("3.3V supply voltage","V"), 
	SMCB_24V_DRIVER_VOLTAGE("24V driver voltage","V"),	
	/**
	 * Group entries and the numbered signals below use the one-argument constructor, and unlike
	 * SmcbDigitalSignalStatePropertyId they have no id or IoType.
	 */
	SMCB_DIG_INPUTS("Digital inputs"),			
	SMCB_DIG_INPUT_0("Digital input 0"),  
	SMCB_DIG_INPUT_1("Digital input 1"),
	SMCB_DIG_INPUT_2("Digital input 2"),
	SMCB_DIG_INPUT_3("Digital input 3"),
	SMCB_DIG_INPUT_4("Digital input 4"),
	SMCB_DIG_INPUT_5("Digital input 5"),
	SMCB_DIG_INPUT_6("Digital input 6"),
	SMCB_DIG_INPUT_7("Digital input 7"),
	SMCB_DIG_OUTPUTS("Digital outputs"),
	SMCB_DIG_OUTPUT_0("Digital output 0"),
	SMCB_DIG_OUTPUT_1("Digital output 1"),
	SMCB_DIG_OUTPUT_2("Digital output 2"),
	SMCB_DIG_OUTPUT_3("Digital output 3"),
	SMCB_DIG_OUTPUT_4("Digital output 4"),
	SMCB_DIG_OUTPUT_5("Digital output 5"),
	SMCB_DIG_OUTPUT_6("Digital output 6"),
	SMCB_DIG_OUTPUT_7("Digital output 7");
	
	private String defaultName;
	private String unit;
	
	private SmcbInputStatePropertyId(String defaultName, String unit){
		this.defaultName = defaultName;
		this.unit = unit;
	}
		
	/**
	 * Sets the unit to an empty string so getUnit never returns null.
	 */
	private SmcbInputStatePropertyId(String defaultName){
		this.defaultName = defaultName;
		this.unit = "";
	}
	
	public String getName(){
		return defaultName;
	}
	
	public String getUnit(){
		return unit;
	}
}

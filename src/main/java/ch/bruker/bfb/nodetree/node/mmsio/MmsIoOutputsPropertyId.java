/*
 * Enumerates output property ids, each carrying a display label and a unit string, and exposes
 * both through getName and getUnit so code that works with PropertyIdIfc can show an output's
 * label and unit.
 */
package ch.bruker.bfb.nodetree.node.mmsio;

import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

import java.io.Serializable;

public enum MmsIoOutputsPropertyId implements Serializable, PropertyIdIfc {

	A1_HEATER1("A1: Heater 1", "A"),
	A1_HEATER2("A2: Heater 2", "A"),
	
	/**
	 * Only the heater and helium-bottle entries carry a unit; every entry from SCREENING on uses
	 * the one-argument constructor and so reports an empty unit.
	 */
	HE_BOTTLE_U("He bottle U", "V"),
	HE_BOTTLE_I("He bottle I", "A"),
	SCREENING("Screening on"),
	FAN1("Fan 1"),
	FAN2("Fan 2"),
	HE_LEV_MEAS_START("Start He level meas."),
	QUENCH_TEST_START("Start quench test"),
	BAT_LED_RED("Force battery LED red"),
	BAT_LED_GREEN("Force battery LED green"),
	
	TOWER_BUZZER_ON("Tower buzzer on"),
	TOWER_LAMP_RED("Tower LED red on"),
	TOWER_LAMP_ORANGE("Tower LED orange on"),
	TOWER_LAMP_GREEN("Tower LED green on"),
	
	INT_BUZZER_ON("Int. buzzer on"),
	INT_LAMP_RED("Int. LED red on"),
	INT_LAMP_GREEN("Int. LED green on"),
	
	TOWER_BUZZER_BL("Tower buzzer blink"),
	TOWER_LAMP_RED_BL("Tower LED red blink"),
	TOWER_LAMP_ORANGE_BL("Tower LED orange blink"),
	TOWER_LAMP_GREEN_BL("Tower LED green blink"),
	
	INT_BUZZER_BL("Int. buzzer blink"),
	INT_LAMP_RED_BL("Int. LED red blink"),
	INT_LAMP_GREEN_BL("Int. LED green blink"),
	;
	
	/**
	 * Set once per constant by a constructor; enum serialization writes only the constant name, so
	 * after deserialization these strings always come from the code, not from the stream.
	 */
	private String defaultName;
	private String unit;
	
	MmsIoOutputsPropertyId(String defaultName, String unit) {
		this.defaultName = defaultName;
		this.unit = unit;
	}
	MmsIoOutputsPropertyId(String defaultName) {
		this.defaultName = defaultName;
		this.unit = "";
	}
	
	public String getName() {
		return defaultName;
	}
	public String getUnit() {
		return unit;
	}
}

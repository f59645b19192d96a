/*
 * Enumerates the values carried in an input state, each with a display label and a unit, and
 * serves as the key type of the map in PcuIoInputState.
 */
package ch.bruker.bfb.nodetree.node.pcuio;

import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

import java.io.Serializable;

public enum PcuIoInputStatePropertyId implements Serializable, PropertyIdIfc {

	/**
	 * The two-argument entries are measured quantities with a unit: temperatures in K, pressures
	 * in mbar or bar, the vacuum reading in mV, the leak detector voltage in V, and resistances in
	 * Ohm. The entries from PCU_DIG_INPUTS on use the one-argument constructor and report an empty
	 * unit.
	 */
	PCU_SIPHON_TEMPERATURE("S1: Siphon Temperature", "K"),
	PCU_PREAMPLIFIER_TEMPERATURE("S2: Preamplifier Temperature", "K"),
	PCU_INSERT_TEMPERATURE("Insert Temperature", "K"),
	PCU_CRP_VACUUM("S3: CRP Vacuum", "mV"),
	
	PCU_SAMPLE_TEMPERATURE("S6: Sample Temperature", "K"),
	PCU_BOTTOM_TEMPERATURE("S5: Bottom Temperature", "K"),
	PCU_EXHAUST_TEMPERATURE("S4: Exhaust Temperature", "K"),
	PCU_IO_BOARD_TEMPERATURE("S11: Board Temperature", "K"),
	
	PCU_PARTIAL_LOAD_VACUUM("S7: Partial Load Vacuum", "mbar"),
	PCU_LEAK_DETECTOR_VOLTAGE("Leak Detector Voltage", "V"),
	PCU_PENNING_ANALOG("S12: Penning Vacuum", "mbar"),
	
	PCU_MAIN_GAS_PRESSURE("S9: Main Gas Pressure", "bar"),
	PCU_BACKUP_GAS_PRESSURE("S10: Backup Gas Pressure", "bar"),
	PCU_DEWAR_PRESSURE0("LN2 Dewar Pressure0", "mbar"),
	PCU_DEWAR_PRESSURE1("LN2 Dewar Pressure1", "mbar"),
	PCU_DEWAR_PRESSURE2("LN2 Dewar Pressure2", "mbar"),
	PCU_DEWAR_PRESSURE3("LN2 Dewar Pressure3", "mbar"),
	PCU_DEWAR_PRESSURE4("S8: LN2 Dewar Pressure", "mbar"),
	PCU_RID_CRPC1("ID1: CPP C1", "Ohm"),
	PCU_RID_TFL_ID("ID2: TFL ID", "Ohm"),
	PCU_RID_BOTTOM("ID3: Bottom", "Ohm"),
	PCU_RID_EXHAUST("ID4: Exhaust", "Ohm"),
	PCU_RID_REFILL_VALVES("ID5: Refill Valves", "Ohm"),
	
	PCU_DIG_INPUTS("Digital inputs"),
	
	PCU_TP_NO_ERROR("IN4: TP no error"),
	PCU_TP_HIGH_POWER("IN3: TP high power"),
	PCU_TP_RESERVED("TP reserved"),
	PCU_TP_ON_SPEED("IN2: TP on speed"),
	PCU_RP_SUPPLY_STATUS_OK("IN1: RP Supply Status ok"),
	
	PCU_IO_UNCALIBRATED("Uncalibrated"),
	;
	
	/**
	 * Constants serialize by name only, so renaming one breaks reading stored values, while these
	 * strings always come from the code.
	 */
	private String defaultName;
	private String unit;
	
	PcuIoInputStatePropertyId(String defaultName, String unit) {
		this.defaultName = defaultName;
		this.unit = unit;
	}	
	PcuIoInputStatePropertyId(String defaultName) {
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

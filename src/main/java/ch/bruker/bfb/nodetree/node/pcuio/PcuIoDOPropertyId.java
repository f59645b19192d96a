/*
 * Enumerates the digital outputs whose on/off state PcuIoDigitalOutput stores and packs, each with
 * a display label returned by getName.
 */
package ch.bruker.bfb.nodetree.node.pcuio;

import java.io.Serializable;

public enum PcuIoDOPropertyId implements Serializable {

	/**
	 * The eleven V entries fill words 0 and 1 of the digital-output message and the seven PCU_DO
	 * entries word 2; a new constant also needs a false seed in the PcuIoDigitalOutput
	 * constructor, or put fails on it, and a bit in its updateMessage.
	 */
	PCU_V0_PZERO("V0: Zero"),
	PCU_V1_PIDLE("V1: Idle (NO)"),
	PCU_V6_OPERATOR("V6: Operator"),
	PCU_V7_RESERVE2("V7: Refill LN2 In"),
	PCU_V8_EMERG_LIFT("V8: Em. Lift"),
	PCU_V9_ACTIVE_WARMUP("V9: Active Warmup"),
	PCU_V10_VT_AIR_ON("V10: Em. VT Gas ON"),
	PCU_V11_VT_AIR_OFF("V11: Em. VT Gas OFF"),
	PCU_V12_RESERVE3("V12: Refill Gas Out 1"),
	PCU_V13_RESERVE4("V13: Refill Gas Out 2"),
	PCU_V14_PARTIAL_LOAD("V14: Partial Load"),
	
	PCU_DO_ENABLE_BVT("SW7: Enable BVT"),
	PCU_DO_SAMPLE_SUPPLY_ON("SW8: Sample Supply"),
	PCU_DO_PREAMP_SUPPLY_OFF("Preamp Supply"),
	PCU_DO_RP_ON("SW1: Roughing Pump"),
	PCU_DO_TP_REM_PRIO_ON("TP Remote Prio"),
	PCU_DO_TP_ON("SW2: TP on"),
	PCU_DO_TP_RESET_ERROR_ON("SW21: Reduced TP Speed"),
	;

	private String defaultName;

	PcuIoDOPropertyId(String defaultName) {
		this.defaultName = defaultName;
	}

	public String getName() {
		return defaultName;
	}

}

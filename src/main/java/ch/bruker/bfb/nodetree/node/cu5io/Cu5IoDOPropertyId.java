/*
 * Names the 23 CU5 IO digital outputs used as map keys in Cu5IoDigitalOutput, each with a display
 * label read through getName. Unlike the input and PWM id enums, it has no unit and does not
 * implement PropertyIdIfc, so it cannot be passed where a PropertyIdIfc is expected.
 */
package ch.bruker.bfb.nodetree.node.cu5io;

import java.io.Serializable;

public enum Cu5IoDOPropertyId implements Serializable {

	/**
	 * Declaration order matches the bit order in Cu5IoDigitalOutput (entry 0 bits 6 and 7, then
	 * entries 1, 2 and 3), but that mapping is written out there, so reordering here moves no
	 * bits.
	 */
	CU5IO_V18_PARTIAL_LOAD  ("V18: Partial Load"),
	CU5IO_SW6_PREAMP_OFF    ("SW6: Preamp Off/On"),
	CU5IO_SW10_BVT_ENABLE   ("SW10: Enable BVT"),
	CU5IO_SW11_SAMPLE_SUPPLY("SW11: Sample Supply"),
	CU5IO_SW12_MRI_ALARM    ("SW12: MRI Alarm"),
	CU5IO_SW20_TP_REM_PRIO  ("SW20: TP Remote Prio"),
	CU5IO_SW21_TP_RESET_ERROR("SW21: Reduced TP Speed"),
	CU5IO_SW3_TP_ON         ("SW3: TP On/Off"),
	CU5IO_SW2_RP_ON         ("SW2: RP On/Off"),
	CU5IO_SW14_COLDHEAD_OFF ("SW14: Coldhead Off/On"),
	CU5IO_V11_PROBE_VACUUM  ("V11: Probe Vacuum"), 
	CU5IO_V12_COLDBOX_VACUUM("V12: Coldbox Vacuum"),
	CU5IO_V13_EMERG_LIFT    ("V13: Em. Lift (NO)"),
	CU5IO_V14_EM_VT_GAS_ON  ("V14: Em. VT Gas On"),
	CU5IO_V14_EM_VT_GAS_OFF ("V14: Em. VT Gas Off"),
	CU5IO_V15_CRP_VACUUM    ("V15: Crp Vacuum"),
	CU5IO_V17_BSNL          ("V17: BSNL"),
	CU5IO_V19_VT_CALIB      ("V19: VT Calibration"),
	CU5IO_V20_EM_VT_GAS_CLOSE("V20: Em VT Gas (NO)"),
	CU5IO_V21_RES1          ("V21: Reserve1"),
	CU5IO_V22_RES2          ("V22: Reserve2"),
	CU5IO_V23_RES3          ("V23: Reserve3"),
	CU5IO_SW7_COMPRESSOR_ON ("SW7: Compressor On/Off")
	;

	
    private String defaultName;
	

    Cu5IoDOPropertyId(String defaultName) {
        this.defaultName = defaultName;
    }

    
    public String getName() {
        return defaultName;
    }
}

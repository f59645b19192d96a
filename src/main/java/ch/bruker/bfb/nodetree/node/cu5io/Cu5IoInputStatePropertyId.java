/*
 * Names every reading a CU5 IO input state can hold, each with a display label and a unit, and
 * serves as the key type of the map in Cu5IoInputState. The two-argument constructor sets the
 * unit; the one-argument form gives an empty unit, as used by the IN flags and the uncalibrated
 * entry. Through PropertyIdIfc these ids can be passed to InputStateIfc.get.
 */
package ch.bruker.bfb.nodetree.node.cu5io;

import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

import java.io.Serializable;

public enum Cu5IoInputStatePropertyId implements Serializable, PropertyIdIfc {

	/**
	 * Units differ even among temperatures (V for S1 to S3, S5 to S9 and S19, K for S10, S11, S25,
	 * S26, S28 and S31), so code that shows a reading should take its unit from getUnit rather
	 * than assume one.
	 */
	CU5IO_INSERT_TEMPERATURE("S1: NMR Coil Temperature", "V"),
	CU5IO_STAGE1_TEMPERATURE("S2: Stage1 Temperature", "V"),
	CU5IO_STAGE2_TEMPERATURE("S3: Stage2 Temperature", "V"),
	CU5IO_CRP_VACUUM("S4: CRP Vacuum", "mV"),
	
	CU5IO_PREAMP_TEMPERATURE("S5: Preamp Temperature", "V"),
	CU5IO_CCIN_TEMPERATURE("S6: CCin Temperature", "V"),
	CU5IO_CCOUT_TEMPERATURE("S7: CCout Temperature", "V"),
	CU5IO_WCIN_TEMPERATURE("S8: WCin Temperature", "V"),
	CU5IO_WCOUT_TEMPERATURE("S9: WCout Temperature", "V"),
	
	CU5IO_SAMPLE_TEMPERATURE("S10: Sample Temperature", "K"),
	CU5IO_BOTTOM_TEMPERATURE("S11: Bottom Temperature", "K"),
	
	CU5IO_HESUP_PRESSURE("S12: HeSup Pressure", "bar"),
	CU5IO_HERET_PRESSURE("S13: HeRet Pressure", "bar"),
	CU5IO_CU_VACUUM("S14: CU Vacuum", "mV"),
	CU5IO_LCOUT_TEMPERATURE("S19: LCout Temperature", "V"),
	CU5IO_MAIN_GAS_PRESSURE("S20: Main Gas Pressure", "bar"),
	CU5IO_BACKUP_GAS_PRESSURE("S21: Backup Gas Pressure", "bar"),
	CU5IO_VT_GAS_PRESSURE("S22: VT Pressure", "bar"),
	CU5IO_FAN1_SPEED("S23: Fan 1 Speed", "rpm"),
	CU5IO_FAN2_SPEED("S24: Fan 2 Speed", "rpm"),
	
	CU5IO_MRI_RF_WIN_TEMPERATURE("S25: MRI RF Window Temperature", "K"),
	CU5IO_MRI_RF_WIN_LIM_TEMPERATURE("S26: MRI RF Window Limiter Temperature", "K"),
	CU5IO_PARTIAL_LOAD_VACUUM("S27: Partial Load Vacuum", "mbar"),
	CU5IO_RES_TEMPERATURE("S28: Reserve Temperature", "K"),
	
	CU5IO_RP_CURRENT("S29: RP Current", "A"),
	CU5IO_HX_CURRENT("S30: Hx Current", "A"),
	CU5IO_IO_BOARD_TEMPERATURE("S31: Board Temperature", "K"),
	
	CU5IO_RID_CRP("ID1: Rid CRP", "Ohm"),
	CU5IO_RID_COMPRESSOR("ID2: Rid Compressor", "Ohm"),
	CU5IO_RID_BOTTOM("ID3: Rid Bottom", "Ohm"),
	CU5IO_RID_BSNL("ID4: Rid BSNL", "Ohm"),
	CU5IO_RID_VBSNL("ID5: Rid VBSNL", "Ohm"),
	
	/**
	 * These use the one-argument constructor, so getUnit returns an empty string for them.
	 */
	CU5IO_COMPRESSOR_OK("IN7: Compressor ok"),
	CU5IO_TP_NO_ERROR("IN6: TP no error"),
	CU5IO_TP_HIGH_POWER("IN5: TP high power"),
	CU5IO_TP_RESERVED("IN9: TP reserved"),
	CU5IO_TP_ON_SPEED("IN3: TP on speed"),
	CU5IO_UNCALIBRATED("Uncalibrated")
	;

    /**
     * Both fields are set once in a constructor and only read afterwards.
     */
    private String defaultName;
    private String unit;


    Cu5IoInputStatePropertyId(String defaultName, String unit) {
        this.defaultName = defaultName;
        this.unit = unit;
    }

    
    Cu5IoInputStatePropertyId(String defaultName) {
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

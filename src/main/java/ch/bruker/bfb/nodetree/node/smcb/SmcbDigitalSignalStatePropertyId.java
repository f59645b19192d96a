/*
 * Names the board's digital inputs and outputs. Each has a display name and an empty unit, and all
 * but the two group entries also have a numeric id and an IoType. Ids are unique only within one
 * IoType: inputs run from 0x0 to 0x1d and outputs from 0x0 to 0x1e, each consecutive in
 * declaration order. An entry is therefore identified by the pair of type and id.
 */
package ch.bruker.bfb.nodetree.node.smcb;

import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

import java.io.Serializable;

public enum SmcbDigitalSignalStatePropertyId implements Serializable,PropertyIdIfc {
	/**
	 * This group entry is built with the one-argument constructor, so its id stays 0 and its type
	 * stays null.
	 */
	SMCB_DIG_INPUTS("Digital inputs"),			
	SMCB_DIG_INPUT_X0("Digital input X0",0x0,IoType.Input),  
	SMCB_DIG_INPUT_X1("Digital input X1",0x1,IoType.Input),
	SMCB_DIG_INPUT_X2("Digital input X2",0x2,IoType.Input),
	SMCB_DIG_INPUT_X3("Digital input X3",0x3,IoType.Input),
	SMCB_DIG_INPUT_X4("Digital input X4",0x4,IoType.Input),
	SMCB_DIG_INPUT_X5("Digital input X5",0x5,IoType.Input),
	SMCB_DIG_INPUT_X6("Digital input X6",0x6,IoType.Input),
	SMCB_DIG_INPUT_X7("Digital input X7",0x7,IoType.Input),
	SMCB_DIG_INPUT_X8("Digital input X8",0x8,IoType.Input),
	SMCB_DIG_INPUT_X9("Digital input X9",0x9,IoType.Input),
	SMCB_DIG_INPUT_XA("Digital input XA",0xa,IoType.Input),
	SMCB_DIG_INPUT_XB("Digital input XB",0xb,IoType.Input),
	SMCB_DIG_INPUT_XC("Digital input XC",0xc,IoType.Input),
	SMCB_DIG_INPUT_XD("Digital input XD",0xd,IoType.Input),
	SMCB_DIG_INPUT_XE("Digital input XE",0xe,IoType.Input),
	SMCB_DIG_INPUT_XF("Digital input XF",0xf,IoType.Input),
	/**
	 * Numbering continues past XF without a gap: X100 gets 0x10, i.e. 16, making it the
	 * seventeenth input, and X303 ends at 0x1d, i.e. 29, for 30 inputs in all.
	 */
	SMCB_DIG_INPUT_X100("Digital input X100",0x10,IoType.Input),
	SMCB_DIG_INPUT_X101("Digital input X101",0x11,IoType.Input),
	SMCB_DIG_INPUT_X102("Digital input X102",0x12,IoType.Input),
	SMCB_DIG_INPUT_X103("Digital input X103",0x13,IoType.Input),
	SMCB_DIG_INPUT_X200("Digital input X200",0x14,IoType.Input),
	SMCB_DIG_INPUT_X201("Digital input X201",0x15,IoType.Input),
	SMCB_DIG_INPUT_X202("Digital input X202",0x16,IoType.Input),
	SMCB_DIG_INPUT_X203("Digital input X203",0x17,IoType.Input),
	SMCB_DIG_INPUT_X204("Digital input X204",0x18,IoType.Input),
	SMCB_DIG_INPUT_X205("Digital input X205",0x19,IoType.Input),
	SMCB_DIG_INPUT_X300("Digital input X300",0x1a,IoType.Input),
	SMCB_DIG_INPUT_X301("Digital input X301",0x1b,IoType.Input),
	SMCB_DIG_INPUT_X302("Digital input X302",0x1c,IoType.Input),
	SMCB_DIG_INPUT_X303("Digital input X303",0x1d,IoType.Input),
	SMCB_DIG_OUTPUTS("Digital outputs"),
	/**
	 * Output ids restart at 0x0, so Y0 shares id 0 with X0 and only getType tells them apart.
	 */
	SMCB_DIG_OUTPUT_Y0("Digital output Y0",0x0,IoType.Output),
	SMCB_DIG_OUTPUT_Y1("Digital output Y1",0x1,IoType.Output),
	SMCB_DIG_OUTPUT_Y2("Digital output Y2",0x2,IoType.Output),
	SMCB_DIG_OUTPUT_Y3("Digital output Y3",0x3,IoType.Output),
	SMCB_DIG_OUTPUT_Y4("Digital output Y4",0x4,IoType.Output),
	SMCB_DIG_OUTPUT_Y5("Digital output Y5",0x5,IoType.Output),
	SMCB_DIG_OUTPUT_Y6("Digital output Y6",0x6,IoType.Output),
	SMCB_DIG_OUTPUT_Y7("Digital output Y7",0x7,IoType.Output),
	SMCB_DIG_OUTPUT_Y8("Digital output Y8",0x8,IoType.Output),
	SMCB_DIG_OUTPUT_Y9("Digital output Y9",0x9,IoType.Output),
	SMCB_DIG_OUTPUT_YA("Digital output YA",0xa,IoType.Output),
	SMCB_DIG_OUTPUT_YB("Digital output YB",0xb,IoType.Output),
	SMCB_DIG_OUTPUT_YC("Digital output YC",0xc,IoType.Output),
	SMCB_DIG_OUTPUT_YD("Digital output YD",0xd,IoType.Output),
	/**
	 * Y100 takes 0xe right after YD at 0xd. The Y200 group ends with Y20A at 0x1b, and Y302 at
	 * 0x1e, i.e. 30, gives 31 outputs.
	 */
	SMCB_DIG_OUTPUT_Y100("Digital output Y100",0xe,IoType.Output),
	SMCB_DIG_OUTPUT_Y101("Digital output Y101",0xf,IoType.Output),
	SMCB_DIG_OUTPUT_Y102("Digital output Y102",0x10,IoType.Output),
	SMCB_DIG_OUTPUT_Y200("Digital output Y200",0x11,IoType.Output),
	SMCB_DIG_OUTPUT_Y201("Digital output Y201",0x12,IoType.Output),
	SMCB_DIG_OUTPUT_Y202("Digital output Y202",0x13,IoType.Output),
	SMCB_DIG_OUTPUT_Y203("Digital output Y203",0x14,IoType.Output),
	SMCB_DIG_OUTPUT_Y204("Digital output Y204",0x15,IoType.Output),
	SMCB_DIG_OUTPUT_Y205("Digital output Y205",0x16,IoType.Output),
	SMCB_DIG_OUTPUT_Y206("Digital output Y206",0x17,IoType.Output),
	SMCB_DIG_OUTPUT_Y207("Digital output Y207",0x18,IoType.Output),
	SMCB_DIG_OUTPUT_Y208("Digital output Y208",0x19,IoType.Output),
	SMCB_DIG_OUTPUT_Y209("Digital output Y209",0x1a,IoType.Output),
	SMCB_DIG_OUTPUT_Y20A("Digital output Y20A",0x1b,IoType.Output),
	SMCB_DIG_OUTPUT_Y300("Digital output Y300",0x1c,IoType.Output),
	SMCB_DIG_OUTPUT_Y301("Digital output Y301",0x1d,IoType.Output),
	SMCB_DIG_OUTPUT_Y302("Digital output Y302",0x1e,IoType.Output);
	
	/**
	 * Tells input entries from output entries, since their ids overlap.
	 */
	public enum IoType {Input,Output};
	
	private String defaultName;
	private String unit;
	private int id;
	private IoType type;
	
	
	private SmcbDigitalSignalStatePropertyId(String defaultName,int id,IoType type){
		this.defaultName = defaultName;
		// The unit is always empty for digital signals, so getUnit never returns null.
		this.unit = "";
		this.id = id;
		this.type = type;
	}
		
	/**
	 * Leaves id at its default of 0 and type as null, so callers reading getType on a group entry
	 * must handle null.
	 */
	private SmcbDigitalSignalStatePropertyId(String defaultName){
		this.defaultName = defaultName;
		this.unit = "";
	}
	
	public String getName(){
		return defaultName;
	}
	
	public String getUnit(){
		return unit;
	}

	/**
	 * Returns 0 for both group entries, the same id as X0 and Y0.
	 */
	public int getId() {
		return id;
	}

	public IoType getType() {
		return type;
	}
}

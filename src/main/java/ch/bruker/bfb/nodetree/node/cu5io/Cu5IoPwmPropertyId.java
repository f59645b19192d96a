/*
 * Enumerates the PWM outputs of a CU5 I/O node, heaters and valves, as property ids. Each constant
 * pairs a display name with a unit, and both are returned through the PropertyIdIfc getters. Most
 * outputs are set in percent. The V5 supply valve and the non-PWM V8 dump valve use seconds.
 */
package ch.bruker.bfb.nodetree.node.cu5io;

import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

import java.io.Serializable;

public enum Cu5IoPwmPropertyId implements Serializable, PropertyIdIfc
{
	CU5IO_PWM_BSNL_HEATER("BSNL Heater", "%"),                           // 0
	CU5IO_PWM_H1_STAGE1_HEATER("H1: Stage1 Heater", "%"),                // 1
	CU5IO_PWM_HX_HEATER("Hx Heater", "%"),                               // 2
	CU5IO_PWM_H5_INSERT_HEATER("H5: NMR Coil Heater", "%"),		         // 3
	CU5IO_PWM_H6_PREAMP_HEATER("H6: Preamp Heater", "%"),		         // 4
	CU5IO_PWM_H7_BOTTOM_HEATER("H7: Bottom Heater", "%"),                // 5
	CU5IO_PWM_H8_MRI_HEATER("H8: MRI Heater", "%"),                      // 6
	CU5IO_PWM_V4_WC_BYPASS("V4: Valve WC Bypass (NO)", "%"),             // 7
	CU5IO_PWM_V6_HECOMP_SUP("V6: Valve HeComp Sup", "%"),                // 8
	CU5IO_PWM_V7_HECOMP_RET("V7: Valve HeComp Ret", "%"),                // 9
	CU5IO_PWM_V9_WU_BYPASS("V9: Valve WU Bypass", "%"),                  // 10
	CU5IO_PWM_V10_CD_BYPASS("V10: Valve CD Bypass", "%"), 	             // 11
	/**
	 * The trailing numbers above match each constant's ordinal; these last three constants have
	 * ordinals 12, 13 and 14, so inserting an entry earlier shifts them.
	 */
	CU5IO_PWM_V5_HE_SUP("V5: Valve He Sup", "s"),
	CU5IO_PWM_V8_HE_DUMP("V8: Valve He Dump (NO)", "s"),
	CU5IO_PWM_V8_HE_DUMP_PWM("V8: Valve He Dump Pwm (NO)", "%");

	private String unit;
	private String defaultName;

	private Cu5IoPwmPropertyId(String defaultName, String unit)
	{
		this.defaultName = defaultName;
		this.unit = unit;
	}

	/**
	 * Gives a constant an empty unit string rather than null, so getUnit never returns null for
	 * it.
	 */
	private Cu5IoPwmPropertyId(String defaultName)
	{
		this.defaultName = defaultName;
		this.unit = "";
	}

	@Override
	public String getName()
	{
		return defaultName;
	}

	@Override
	public String getUnit()
	{
		return unit;
	}
}

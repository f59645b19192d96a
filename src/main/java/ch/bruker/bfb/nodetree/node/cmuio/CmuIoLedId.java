/*
 * Identifies the three LEDs driven by CmuIoLedCommand, each with a display name and a unit string.
 */
package ch.bruker.bfb.nodetree.node.cmuio;

import java.io.Serializable;

public enum CmuIoLedId implements Serializable
{
	CMU_JUMBO_LED("Jumbo LED", "%"),
	CMU_MICS_LED("Mics LED", "%"),
	CMU_COMPRESSOR_LED("Compressor LED", "%");

    private String defaultName;
    private String unit;

    CmuIoLedId(String defaultName, String unit)
    {
        this.defaultName = defaultName;
        this.unit = unit;
    }

    /**
     * No constant uses this form; it would set the unit to an empty string.
     */
    CmuIoLedId(String defaultName)
    {
        this.defaultName = defaultName;
        this.unit = "";
    }

    public String getName()
    {
        return defaultName;
    }

    public String getUnit()
    {
        return unit;
    }
}

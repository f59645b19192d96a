/*
 * Names the fields of an I/O input state with display names and units; the three status-bit
 * entries use the one-argument constructor and so have no unit.
 */
package ch.bruker.bfb.nodetree.node.cmuio;

import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

public enum CmuIoInputStatePropertyId implements PropertyIdIfc
{
    CMU_PT100_TEMPERATURE0("Pt100 Temperature 0", "K"),
    CMU_PT100_TEMPERATURE1("Pt100 Temperature 1", "K"),
    N2_PRESSURE("N2 Pressure", "mbar"),
    /**
     * HE_PRESSURE is read on every successful parse, while HE_PRESSURE2 to HE_PRESSURE4 are filled
     * only when the parser sees the new-format bit.
     */
    HE_PRESSURE("He Pressure", "V/A"),
    CMU_IO_UNCALIBRATED("Uncalibrated"),
    CMU_IO_BUTTON_PRESSED("Button pressed"),
    CMU_IO_NEW_INPUT_STATE_FORMAT("New Format"),
    HE_PRESSURE2("He Pressure 2", "V/A"),
    HE_PRESSURE3("He Pressure 3", "V/A"),
    HE_PRESSURE4("He Pressure 4", "V/A");
    
    private String defaultName;
    private String unit;

    CmuIoInputStatePropertyId(String defaultName, String unit)
    {
        this.defaultName = defaultName;
        this.unit = unit;
    }

    /**
     * Sets the unit to an empty string, so getUnit never returns null for these constants.
     */
    CmuIoInputStatePropertyId(String defaultName)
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

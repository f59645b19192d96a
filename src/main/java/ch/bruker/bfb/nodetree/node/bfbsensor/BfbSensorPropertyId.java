/*
 * Lists the five properties of a sensor telegram, each with a display name and a unit.
 */
package ch.bruker.bfb.nodetree.node.bfbsensor;

import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

public enum BfbSensorPropertyId implements PropertyIdIfc
{
    FLOAT_VALUE_0("Value 0"),
    FLOAT_VALUE_1("Value 1"),
    FLOAT_VALUE_2("Value 2"),
    FLOAT_VALUE_3("Value 3"),
    FLAGS("Flags");

    private String defaultName;
    private String unit;

    /**
     * No constant uses this two-argument constructor; all five use the one-argument form, which
     * sets the unit to an empty string.
     */
    BfbSensorPropertyId(String defaultName, String unit)
    {
        this.defaultName = defaultName;
        this.unit = unit;
    }

    BfbSensorPropertyId(String defaultName)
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

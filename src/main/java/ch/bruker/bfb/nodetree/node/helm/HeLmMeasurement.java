/*
 * Holds one parsed reading; NaN marks a value the parser did not fill.
 */
package ch.bruker.bfb.nodetree.node.helm;

public class HeLmMeasurement
{
	public float measuredVoltageV = Float.NaN;
	public float measuredCurrentMA = Float.NaN;
	public float resistorOhm = Float.NaN;
}

/*
 * Contract for a HeLm node, covering mode switching and per-measurement-type configuration writes
 * and reads. It also covers starting a measurement and subscribing handlers to its results.
 * SpecificHeLmNode implements it by sending bus commands through a GenericNode.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.BfbMessageEventHandlerIfc;
import ch.bruker.bfb.nodetree.node.helm.HeLmConfiguration;

import java.io.Serializable;

public interface SpecificHeLmNodeIfc extends Serializable, GenericNodeIfc {
	
	/**
	 * SpecificHeLmNode sends Sleep, LVD and SuperconductingWire as 0, 1 and 2, matched by name, so
	 * adding a constant here without extending that switch makes it send -1.
	 */
	public enum HeLmMode
	{
		Sleep,
		LVD,
		SuperconductingWire
	}
	
	public boolean switchMode(HeLmMode mode);
	public boolean configure(HeLmConfiguration config);
	public HeLmConfiguration getConfiguration(HeLmConfiguration.MeasurementType type);
	/**
	 * Returns nothing; results are delivered to handlers added through
	 * registerInputStateEventHandler.
	 */
	public void startMeasurement(HeLmConfiguration.MeasurementType type);
	public void registerInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler);
	public void unregisterInputStateEventHandler(BfbMessageEventHandlerIfc eventHandler);
}

/*
 * Receives decoded digital input snapshots, which may be null, and rocker pressure readings.
 */
package ch.bruker.bfb.nodetree.node.lmcb;

public interface LmcbInputStateEventHandlerIfc {
	public void lmcbDigitalValuesReceived(LmcbDiSignalState inputState);
	public void lmcbAnalogValuesReceived(float rockerPressure);
}

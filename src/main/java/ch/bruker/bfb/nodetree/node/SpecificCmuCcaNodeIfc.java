package ch.bruker.bfb.nodetree.node;

public interface SpecificCmuCcaNodeIfc extends SpecificBfbSensorNodeIfc {
	
	/**
	 * Turn compressor on or off
	 * @param enable enable (true) or disable (false) compressor
	 * @return true if right bfb answer was received
	 */
	public boolean enableCompressor(boolean enable);
	
	/**
	 * Turn the water error led on the CMU CCA panel ON or OFF.
	 * @param error Turn the error led on or off
	 * @return true if right bfb answer was received
	 */
	public boolean setWaterErrorLed(boolean error);

	/**
	 * ONLY FOR IMPLEMENTER!
	 * User this method to send message which are not
	 * part of this interface
	 * @return returns the specific delegate 
	 * of this specific node.
	 */
	public AbstractNodeDelegate getCmuCcaDelegate();
}

package ch.bruker.cu5.hal;

import ch.bruker.bfb.nodetree.node.SpecificBfbSensorNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificCmuCcaNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificCmuIoNodeIfc;
import ch.bruker.bfb.nodetree.node.SpecificCu5IoNodeIfc;

/**
* This interface is implemented by objects that provide the expected specific nodes.
*/
public interface NodeHolderIfc {

	/**
	* Return the SpecificCu5IoNodeIfc node in the current CU5 nodetree
	*/
	public SpecificCu5IoNodeIfc getSpecificCu5IoNode();

	/**
	* Return the SpecificCmuIoNodeIfc node
	*/
	public SpecificCmuIoNodeIfc getSpecificCmuIoNode();

	/**
	* Return the SpecificCmuCcaNodeIfc node
	*/
	public SpecificCmuCcaNodeIfc getSpecificCmuCcaNode();

	/**
	* Return the LN2 sensor node
	*/
	public SpecificBfbSensorNodeIfc getSpecificLn2SensorNode();
}

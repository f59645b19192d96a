/*
 * Holds a float setting and, whenever related objects are updated, sends its current value to the
 * CU5 IO node as the valve PWM frequency.
 */
package ch.bruker.cu5.hal;

import ch.bruker.bfb.nodetree.node.SpecificCu5IoNodeIfc;
import ch.bruker.bfb.nodetree.node.io.FloatCommand;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

public final class Cu5IoValvePwmFrequencyParameter extends FloatParameter {
	  private static final long serialVersionUID = -918449166507725660L;
	  private final NodeHolderIfc nodeHolder;

	  /**
	   * The integer default, bounds and step are widened to float for the FloatParameter base.
	   */
	  public Cu5IoValvePwmFrequencyParameter(int defaultValue, int min, int max, int stepSize,
		      Parameter.ParameterStorageClass storageClass,  String format, Parameter.ParameterAccessLevel accessLevel,
		      NodeHolderIfc nodeHolder) {
		    super(defaultValue, min, max, stepSize, storageClass, format, accessLevel);
		    this.nodeHolder = nodeHolder;
		  }

		  /**
		   * Skips the send while the node holder returns no node, and prints any exception the
		   * send throws. JAC_DEF_OK is returned on every path, including skipped or failed sends.
		   */
		  @Override
		  public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
		    JacPublicDefinitions.ConfigurationError success = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
		    try {
		      final SpecificCu5IoNodeIfc cu5IoNode = this.nodeHolder.getSpecificCu5IoNode();
		      if (cu5IoNode != null) {
		        cu5IoNode.setValvePwmFrequency(new FloatCommand(this.getValue()));
		      }
		    } catch (Exception e) {
		      e.printStackTrace();
		    }
		    return success;
		  }
	}

package ch.bruker.cu5.hal;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.hal.bsci.SampleChanger;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

import java.util.TreeMap;

public class SampleChangerCommandParameter extends EnumParameter {

	private static final long serialVersionUID = -3556593115692316693L;
	private final SampleChanger sampleChanger;
	private boolean initialized = false;
	
	/**
	*	This class implements an enumeration parameter that triggers an
	* emergency sample removal on the sample changer when requested.
	*
	* @param defaultValue see super class constructor
	* @param entries see super class constructor
	* @param storageClass see super class constructor
	* @param format see super class constructor 
	* @param accessLevel see super class constructor 
	* @param sampleChanger the sample changer instance to send commands to
	*/
	public SampleChangerCommandParameter(int defaultValue, TreeMap<Integer, String> entries, Parameter.ParameterStorageClass storageClass,
			String format, Parameter.ParameterAccessLevel accessLevel, SampleChanger sampleChanger) {

		super(defaultValue, entries, storageClass, format, accessLevel);
		this.sampleChanger = sampleChanger;
	}
	
	/**
	*	This method is called after a parameter value has been changed.
	*
	* See super class method description for details.
	*/
	@Override
	public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
		
		JacPublicDefinitions.ConfigurationError ret = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
		if (initialized) {
			if (this.getValue() == Cu5Definitions.SampleChangerCommand.EM_SAMPLE_REMOVE.value) {
				if (!sampleChanger.removeSampleFromBstForEmergencyReason()) {
					ret = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;
				}
			}
		} else {
			// do not send initial value to sample changer object
			initialized = true;
		}
		return ret;
	}

}

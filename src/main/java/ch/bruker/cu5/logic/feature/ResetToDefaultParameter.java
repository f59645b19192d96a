/*
 * A volatile boolean whose update resets every registered parameter to its default, in
 * registration order; the caller chooses the access level.
 */
package ch.bruker.cu5.logic.feature;

import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.util.BUtil;

import java.util.Vector;

/***
 * 
 * Resets all contained parameters to their default value.  
 *
 */
public class ResetToDefaultParameter extends BooleanParameter {
	private static final long serialVersionUID = 836992231561397667L;

	Vector<Parameter> parameters = new Vector<Parameter>();

	public ResetToDefaultParameter(ParameterAccessLevel parameterAccessLevel) {
		super(false, ParameterStorageClass.VOLATILE, parameterAccessLevel);
	}

	/**
	 * Null is rejected with a printed message instead of being stored, so this method never adds a
	 * null entry for the reset loop to meet.
	 */
	public synchronized void registerParameterForReset(Parameter param) {
		if(param != null){
			this.parameters.add(param);
		}else{
			BUtil.println("ResetToDefaultParameter.registerParameterForReset(): Error, null added");
		}
	}

	@Override
	public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
		// Runs whatever the value is, because unlike the logging switch it does not check
		// getValue().
		for (int i = 0; i < parameters.size(); i++) {
			parameters.elementAt(i).resetToDefault();
		}
		return JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
	}
}

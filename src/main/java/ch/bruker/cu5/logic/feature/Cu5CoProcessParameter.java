/*
 * Enum parameter that maps its value to a Cu5Definitions.ControllerProcess and hands it to a
 * registered controller through useProcess. Registering a controller pushes the current value at
 * once, and each later update pushes it again. Until a controller is registered, updates do
 * nothing and report OK.
 */
package ch.bruker.cu5.logic.feature;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.logic.feature.controllers.ControllerProcessIfc;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

public class Cu5CoProcessParameter extends EnumParameter {
	private static final long serialVersionUID = 7129510221962004804L;

	private ControllerProcessIfc controller;
	
	public Cu5CoProcessParameter(String name, Parameter.GuiGroupDefinition guiGroupDefinition,
			Parameter.IsDefaultSelected isDefaultSelected, String displayedName, EnumParameter.EnumParameterRange enumParameterRange,
			Parameter.ParameterStorageClass storageClass, Parameter.ParameterAccessLevel accessLevel, Parameter.ParameterLogType logType) {
		super(name, guiGroupDefinition, isDefaultSelected, displayedName, enumParameterRange, storageClass, accessLevel,
				logType);
	}

	/**
	 * Pushing right away makes the controller match the current value without waiting for the next
	 * change.
	 */
	public synchronized void registerController(ControllerProcessIfc controller) {
		this.controller = controller;
		updateRelatedObjects();
	}

	@Override
	public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
		JacPublicDefinitions.ConfigurationError error = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;

		try {
			if(controller != null)
				controller.useProcess(Cu5Definitions.ControllerProcess.getControllerProcess(getValue()));
		} catch (Exception e) {
			// Any exception from the mapping or the controller is printed and returned as
			// JAC_DEF_PARAMETER_UPDATE_ERROR instead of propagating.
			e.printStackTrace();
			error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;
		}

		return error;
	}

}

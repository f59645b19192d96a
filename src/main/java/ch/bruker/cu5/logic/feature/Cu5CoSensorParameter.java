/*
 * Enum parameter that picks which sensor feeds one controller process, cw, fixed at construction.
 * On each update it maps its value to a Cu5Definitions.ControllerSensor and asks the
 * SensorSubstitution for that sensor's history and for a PID lookup by controller type, process
 * and sensor. It passes both to the registered controller's setProcess. Registration triggers an
 * immediate update, and without a controller updates do nothing and report OK.
 */
package ch.bruker.cu5.logic.feature;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.logic.feature.controllers.ControllerProcessIfc;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

public class Cu5CoSensorParameter extends EnumParameter {
	private static final long serialVersionUID = 7129510221962004804L;
	
	SensorSubstitution substitution;
	/**
	 * Process this instance configures; passed to both setProcess and getControllerPid.
	 */
	private Cu5Definitions.ControllerProcess cw;
	private ControllerProcessIfc controller;
	
	
	public Cu5CoSensorParameter(String name, Parameter.GuiGroupDefinition guiGroupDefinition,
			Parameter.IsDefaultSelected isDefaultSelected, String displayedName, EnumParameter.EnumParameterRange enumParameterRange,
			Parameter.ParameterStorageClass storageClass, Parameter.ParameterAccessLevel accessLevel, Parameter.ParameterLogType logType, Cu5Definitions.ControllerProcess cw, SensorSubstitution substitution) {
		super(name, guiGroupDefinition, isDefaultSelected, displayedName, enumParameterRange, storageClass, accessLevel, logType);
		this.cw = cw;
		this.substitution = substitution;
	}

	public synchronized void registerController(ControllerProcessIfc controller) {
		this.controller = controller;
		updateRelatedObjects();
	}

	@Override
	public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
		JacPublicDefinitions.ConfigurationError error = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;

		try {
			// Any exception here, including one from a null substitution, is printed and reported
			// as JAC_DEF_PARAMETER_UPDATE_ERROR.
			if(controller != null)
				controller.setProcess(cw, substitution.getControllerHistory(Cu5Definitions.ControllerSensor.getControllerSensor(getValue())), substitution.getControllerPid(controller.getControllerType(), cw, Cu5Definitions.ControllerSensor.getControllerSensor(getValue())));
		} catch (Exception e) {
			e.printStackTrace();
			error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;
		}

		return error;
	}

}

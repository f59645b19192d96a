/*
 * A boolean configuration parameter that also enables or disables a controller. setValue stores
 * the value, then resumes the registered controller for true or suspends it for false. Registering
 * does not apply the current value, so the controller keeps its state until the next setValue.
 */
package ch.bruker.cu5.logic.feature.controllers;

import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleBooleanParameter;

public class ControllerEnableBooleanParameter extends SimpleBooleanParameter {

	private static final long serialVersionUID = 5017461845585083086L;

	private SwitchableContollerIfc controller;

	public ControllerEnableBooleanParameter(String name, Parameter.GuiGroupDefinition guiGroupDefinition,
			Parameter.IsDefaultSelected isDefaultSelected, String displayedName,
			BooleanParameter.BooleanParameterRange booleanParameterRange, Parameter.ParameterStorageClass storageClass,
			Parameter.ParameterAccessLevel accessLevel, Parameter.ParameterLogType logType) {
		super(name, guiGroupDefinition, isDefaultSelected, displayedName, booleanParameterRange, storageClass,
				accessLevel, logType);
	}

	public void registerController(SwitchableContollerIfc controller) {
		this.controller = controller;
	}

	@Override
	public synchronized void setValue(boolean value) {
		// The value is stored before the controller is notified. Without a registered controller,
		// the call only stores the value.
		super.setValue(value);
		if (controller != null) {
			if (value) {
				controller.resume();
			} else {
				controller.suspend();
			}
		}
	}

}

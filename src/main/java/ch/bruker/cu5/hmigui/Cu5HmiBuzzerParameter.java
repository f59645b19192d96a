package ch.bruker.cu5.hmigui;

import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.hmidriver.HmiController;

/**
 * This class implements an enumerated JacParmMan parameter by extending the
 * JacParmMan class EnumParameter.
 * 
 * In here the updateRelatedObjects method is extended to send the configured buzzer
 * beep pattern value to the HMI to be played.
 */
public final class Cu5HmiBuzzerParameter extends EnumParameter {
	/** The serial version ID for serialization. */
	private static final long serialVersionUID = 1952577433655014873L;

	/**
	 * Constructs an EnumParameter for the HMI buzzer.
	 * @param name The name of the parameter.
	 * @param guiGroupDefinition The group  of the GUI.
	 * @param isDefaultSelected The flag defining if the parameter is default selected for the GUI.
	 * @param displayedName The name of the parameter in the GUI.
	 * @param enumParameterRange The range object containing the enumerated acceptable values.
	 * @param storageClass If the value shall be stored or lost on power off.
	 * @param accessLevel The minimum required user level to be able to write into that parameter.
	 * @param logType defines how this parameter is logged.
	 */
	public Cu5HmiBuzzerParameter(String name, Parameter.GuiGroupDefinition guiGroupDefinition, Parameter.IsDefaultSelected isDefaultSelected, String displayedName, EnumParameter.EnumParameterRange enumParameterRange,
									Parameter.ParameterStorageClass storageClass, Parameter.ParameterAccessLevel accessLevel, Parameter.ParameterLogType logType ) {
		super(name, guiGroupDefinition, isDefaultSelected, displayedName, enumParameterRange, storageClass, accessLevel, logType);
	}

	private HmiController hmiController = null;
	public void registerHmiController(HmiController hmiController) {
		this.hmiController = hmiController;
	}
	
	
	
	/**
	 * Sends the current value of this parameter as beep pattern to the
	 * registered HMI controller, if one is registered.
	 * Errors while beeping are printed and otherwise ignored.
	 * 
	 * @return The configuration error definition, always JAC_DEF_OK. 
	 */
	@Override
	public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
		JacPublicDefinitions.ConfigurationError success = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;

		try {
			if(hmiController != null) {
				hmiController.beep(getValue());
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return success;
	}

}

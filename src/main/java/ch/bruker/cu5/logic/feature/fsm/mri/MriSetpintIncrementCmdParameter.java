package ch.bruker.cu5.logic.feature.fsm.mri;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleTimeDiscreteControlParameter;
import ch.bruker.util.BUtil;

/**
 * Functional class to increment/decrement the setpoint of the MRI temperature control and set it immediately to no operation
 *
 */
public class MriSetpintIncrementCmdParameter extends SimpleTimeDiscreteControlParameter{

	private static final long serialVersionUID = 8574425035897301079L;

	/**
	 * Constructor
	 * @param name Name of the parameter
	 * @param guiGroupDefinition GUI group of the parameter
	 * @param isDefaultSelected Is the parameter shown in the UI by default
	 * @param displayedName Name displayed in the Ui
	 * @param enumParameterRange Range and enumeration list of the setpoint increment command
	 * @param storageClass Storage class of the parameter
	 * @param accessLevel Access level of the parameter
	 * @param logType Should the value of the parameter be logged to disk periodically
	 */
	public MriSetpintIncrementCmdParameter(
			String name,
			Parameter.GuiGroupDefinition guiGroupDefinition,
			Parameter.IsDefaultSelected isDefaultSelected,
			String displayedName,
			EnumParameter.EnumParameterRange enumParameterRange,
			Parameter.ParameterStorageClass storageClass,
			Parameter.ParameterAccessLevel accessLevel,
			Parameter.ParameterLogType logType
	) {
		super(name, guiGroupDefinition, isDefaultSelected, displayedName,
				enumParameterRange, storageClass, accessLevel, logType);
	}

	private FloatParameter setpoint = null; //!< pointer to the setpoint parameter
	
	/**
	 * Register setpoint
	 * @param setpoint Pointer to setpoint parameter
	 */
	public synchronized void registerSetpoint(FloatParameter setpoint) {
		this.setpoint = setpoint;
	}
	
	@Override
	public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
		if ( setpoint != null) {
			if (this.getValue() == Cu5Definitions.MriSetpointIncrementCommand.MINUS_1K.value) {
				setpoint.setValueBestEffort(setpoint.getValue()-1);
			
			} else if (this.getValue() == Cu5Definitions.MriSetpointIncrementCommand.PLUS_1K.value) {
				setpoint.setValueBestEffort(setpoint.getValue()+1);
			
			}
			BUtil.println("New MRI setpoint "+setpoint.getValue());
		}
		setToNoOperation(this.getValue());
		return JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
	}
}

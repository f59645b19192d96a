/*
 * Enum parameter that forwards cold-head run requests to a Cu5Compressor: a START value makes
 * sendColdHeadRun(true) send a run command, and any other value sends false. The first update
 * after construction only sets initialized, so it sends no command to the compressor.
 */
package ch.bruker.cu5.logic.feature;

import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

public class Cu5ColdheadRunEnumParameter extends EnumParameter {
	private static final long serialVersionUID = -3404243051419741543L;
	
	private final Cu5Compressor compressor;
	/**
	 * False until the first updateRelatedObjects call, which sends nothing.
	 */
	private boolean initialized = false;

	public Cu5ColdheadRunEnumParameter(String name, Parameter.GuiGroupDefinition guiGroupDefinition,
			Parameter.IsDefaultSelected isDefaultSelected, String displayedName, EnumParameter.EnumParameterRange booleanParameterRange,
			Parameter.ParameterStorageClass storageClass, Parameter.ParameterAccessLevel accessLevel, Parameter.ParameterLogType logType, Cu5Compressor compressor) {
		super(name, guiGroupDefinition, isDefaultSelected, displayedName, booleanParameterRange, storageClass, accessLevel, logType);
		this.compressor = compressor;
	}
	
	@Override
	public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
		if(initialized) {
			// Values other than START, STOP included, lead to sendColdHeadRun(false).
			if(getValue() == Cu5Definitions.ColdheadRun.START.value) {
				compressor.sendColdHeadRun(true);
			} else {
				compressor.sendColdHeadRun(false);
			}
		} else {
			initialized = true;
		}
		return JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
	}
}

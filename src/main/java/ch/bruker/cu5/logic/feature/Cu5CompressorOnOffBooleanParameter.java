/*
 * Boolean parameter for the requested compressor state that works through its Cu5Compressor. Each
 * internal set stores the value and then writes it to the compressor's output through
 * setCompressorInternal. Updates are delegated to updateOnOffRelatedObjects, so related objects
 * are updated from the output parameter rather than from this one.
 */
package ch.bruker.cu5.logic.feature;

import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;

public class Cu5CompressorOnOffBooleanParameter extends BooleanParameter {
	private static final long serialVersionUID = -3404243051419741543L;
	
	private final Cu5Compressor compressor;

	public Cu5CompressorOnOffBooleanParameter(String name, Parameter.GuiGroupDefinition guiGroupDefinition,
			Parameter.IsDefaultSelected isDefaultSelected, String displayedName, BooleanParameter.BooleanParameterRange booleanParameterRange,
			Parameter.ParameterStorageClass storageClass, Parameter.ParameterAccessLevel accessLevel, Parameter.ParameterLogType logType, Cu5Compressor compressor) {
		super(name, guiGroupDefinition, isDefaultSelected, displayedName, booleanParameterRange, storageClass, accessLevel, logType);
		this.compressor = compressor;
	}
	
	@Override
	protected synchronized void setValueInternal(boolean value) {
		// The value is stored here first and then mirrored, so after each set both parameters hold
		// it.
		super.setValueInternal(value);
		compressor.setCompressorInternal(value);
	}

	@Override
	public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
		return compressor.updateOnOffRelatedObjects();
	}
}

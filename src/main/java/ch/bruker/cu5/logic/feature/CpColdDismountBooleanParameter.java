/*
 * Boolean parameter that marks a cold dismount as active and clears it again after fifteen
 * minutes. Each update that finds the value true restamps the start time, and a call to loop that
 * finds the value still true after more than fifteen minutes sets it back to false and switches a
 * registered unplug LED off.
 */
package ch.bruker.cu5.logic.feature;

import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.JacDefinitions;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.util.BUtil;

public class CpColdDismountBooleanParameter extends BooleanParameter {
	private static final long serialVersionUID = -3404243051419741543L;

	/**
	 * Time in milliseconds of the last update that saw the value true, 0 until then, so a true
	 * value set without an update is cleared on the first loop call.
	 */
	private long lastSet = 0;
	private EnumParameter ledUnplug = null;
	
	public CpColdDismountBooleanParameter(String name, Parameter.GuiGroupDefinition guiGroupDefinition,
			Parameter.IsDefaultSelected isDefaultSelected, String displayedName, BooleanParameter.BooleanParameterRange booleanParameterRange,
			Parameter.ParameterStorageClass storageClass, Parameter.ParameterAccessLevel accessLevel, Parameter.ParameterLogType logType) {
		super(name, guiGroupDefinition, isDefaultSelected, displayedName, booleanParameterRange, storageClass,
				accessLevel, logType);
	}

	public void registerUnplugLed(EnumParameter ledUnplug) {
		this.ledUnplug = ledUnplug;
	}
	
	@Override
	public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
		JacPublicDefinitions.ConfigurationError error = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;

		if (getValue() == true) {
			BUtil.println("Cold dismount active");
			lastSet = System.currentTimeMillis();
		}
		
		return error;
	}
	
	public synchronized void loop() {
		// 1000 * 60 * 15 is 900000 ms, so with lastSet at 100000 the value is cleared only once
		// the clock passes 1000000.
		if (getValue() == true && (System.currentTimeMillis() - lastSet > 1000 * 60 * 15)) {
			BUtil.println("Cold dismount inactive");
			setValue(false);

			// The LED is optional; without registerUnplugLed only the parameter is reset.
			if (ledUnplug != null) {
				ledUnplug.setValue(JacDefinitions.HmiLedState.OFF.value);
			}
		}
	}
	
}

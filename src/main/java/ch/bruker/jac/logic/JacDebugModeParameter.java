/*
 * Private integer parameter, 0 to Integer.MAX_VALUE, whose value is passed to JacMode.setAll()
 * whenever related objects are updated.
 */
package ch.bruker.jac.logic;

import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.main.JacMode;

public class JacDebugModeParameter extends Int32Parameter {

	private static final long serialVersionUID = -4370567070290502904L;

	public JacDebugModeParameter() {
		super(0, 0, Integer.MAX_VALUE, 1, Parameter.ParameterStorageClass.VOLATILE, "", Parameter.ParameterAccessLevel.PAR_PRIVATE);
	}

	@Override
	public JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
        // Failures are only printed; the update always reports JAC_DEF_OK.
        try {
        	JacMode.setAll(value);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
    }
}

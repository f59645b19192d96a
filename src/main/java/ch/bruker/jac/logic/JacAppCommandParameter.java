/*
 * Protected string parameter that turns a written command name into a system command: the value is
 * matched case-insensitively against the ApplicationCommand command strings and, on a match, sent
 * through SystemCommand.set().
 */
package ch.bruker.jac.logic;

import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.StringParameter;

public class JacAppCommandParameter extends StringParameter {

	private static final long serialVersionUID = 3058546990828521832L;

	public JacAppCommandParameter() {
		super("", Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PROTECTED);
	}

	@Override
	public JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
        JacPublicDefinitions.ConfigurationError error = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
        String setCmd = getValue();
        SystemCommand.ApplicationCommand command = null;

    	for (SystemCommand.ApplicationCommand c: SystemCommand.ApplicationCommand.values()) {
    		if (setCmd.equalsIgnoreCase(c.command)) {
    			command = c;
    			break;
    		}
    	}

		// No match yields JAC_DEF_PARAMETER_WRONG_CMD and nothing is sent; a failed send yields
		// the write error instead.
		if (command == null) {
			error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_WRONG_CMD;
		}

		else if (!SystemCommand.set(command)) {
			error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_WRITE_ERROR;
		} else {
        	// On success the value is replaced by "sent", so reading it back shows that the
        	// command went out rather than its name.
        	setValue("sent");
		}

        return error;
    }
}

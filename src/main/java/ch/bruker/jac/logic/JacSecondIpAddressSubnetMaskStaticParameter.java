/*
 * Stored, public string parameter for the static subnet mask sent as ETH1_STATIC_SUBNET_MASK; on
 * update the value is checked as an IPv4 literal and handed to SystemCommand.
 */
package ch.bruker.jac.logic;

import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.StringParameter;

import sun.net.util.IPAddressUtil;

public class JacSecondIpAddressSubnetMaskStaticParameter extends StringParameter {

	private static final long serialVersionUID = 3058546990828521832L;

	public JacSecondIpAddressSubnetMaskStaticParameter() {
		super("", Parameter.ParameterStorageClass.NON_VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
	}

	@Override
	public JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
        JacPublicDefinitions.ConfigurationError error = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;

        // An empty value skips the format check and is still sent; any other non-IPv4 text returns
        // a parse error without sending.
        if ((!IPAddressUtil.isIPv4LiteralAddress(getValue())) && !getValue().isEmpty()) {
        	error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_PARSE_ERROR;
		} else {
			// A rejected command is reported as an update error rather than a parse error.
			if (!SystemCommand.setWithValue(SystemCommand.ApplicationCommand.ETH1_STATIC_SUBNET_MASK, getValue())) {
				error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR;
			}
		}

        return error;
    }
}

package ch.bruker.util.email;

import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.util.BUtil;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * StringParameter specialization to represent an arbitrary number of email addresses,
 * separated by semicolons. Each address is only checked for a '@' and for being parseable.
 *
 */
public class EmailAddressesStringParameter extends StringParameter {
	private static final long serialVersionUID = -344920950955016977L;

	public EmailAddressesStringParameter(String value,
		Parameter.ParameterStorageClass parameterStorageClass,
		Parameter.ParameterAccessLevel parAccessLevel) {
		super(value, parameterStorageClass, parAccessLevel);
	}

	@Override
	public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
		JacPublicDefinitions.ConfigurationError error = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
		try {
			// String must contain a semicolon-separated list of (complete) email addresses
			// We're not looking for an actual format of the given email addresses, but
			// there must be a '@' in it and parsing it must not cause an exception
			String value = getValue();
			String[] addresses = value.split(";"); // split at semicolons
			BUtil.println("Email address(es) of " + getName() + ":");
			for (String address : addresses) {
				try {
					if (!address.isEmpty()) {
						InternetAddress iaddr = new InternetAddress(address);
						if (address.contains("@")) {
							BUtil.println(iaddr.toString());
						} else {
							BUtil.println("Error: invalid email address: " + address);
							error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_PARSE_ERROR;
						}
					}
				} catch (AddressException e) {
					error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_PARSE_ERROR;
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_PARSE_ERROR;
			ex.printStackTrace();
		}
		return error;
	}

}

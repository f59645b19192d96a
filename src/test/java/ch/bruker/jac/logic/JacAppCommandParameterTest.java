package ch.bruker.jac.logic;

import static org.junit.Assert.assertEquals;

import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.JacPublicDefinitions.ConfigurationError;
import ch.bruker.jac.config.JacPublicDefinitions.UserLevel;

import java.util.Vector;

import org.junit.Test;

/**
 * JAC_JACAPP_COMMAND with a command the system does not know.
 */
public class JacAppCommandParameterTest {

	@Test
	public void unknownCommandAnswersWrongCommand() {
		Configuration configuration = new Configuration();
		configuration.addParameter("JAC_JACAPP_COMMAND", new JacAppCommandParameter());
		Vector<Integer> keyHolder = new Vector<Integer>();
		configuration.getAuthenication().validateUser("service", "<password>", UserLevel.SERVICE.value, keyHolder);

		assertEquals(ConfigurationError.JAC_DEF_PARAMETER_WRONG_CMD,
				configuration.updateStringParameter("JAC_JACAPP_COMMAND", "no_such_command", keyHolder.get(0)));
	}
}

package ch.bruker.jac.config;

import static org.junit.Assert.assertEquals;

import ch.bruker.jac.config.Authentication.UserLoginError;
import ch.bruker.jac.config.JacPublicDefinitions.ConfigurationError;
import ch.bruker.jac.config.JacPublicDefinitions.UserLevel;
import ch.bruker.jac.config.Parameter.ParameterAccessLevel;
import ch.bruker.jac.config.Parameter.ParameterStorageClass;

import java.util.Vector;

import org.junit.Test;

/**
 * Login and user levels guarding protected and private parameters pushed through the Configuration.
 */
public class AuthenticationTest {

	/** password of the users shipped in users.properties (the one the CORBA TestClient sends) */
	private static final String PASSWORD = "<password>";

	@Test
	public void loginGrantsAccessUpToTheUsersLevel() {
		Configuration configuration = new Configuration();
		configuration.addParameter("TEST_PROTECTED", new SimpleInt32Parameter(0, 0, 100, 1, ParameterStorageClass.VOLATILE, "", ParameterAccessLevel.PAR_PROTECTED));
		configuration.addParameter("TEST_PRIVATE", new SimpleInt32Parameter(0, 0, 100, 1, ParameterStorageClass.VOLATILE, "", ParameterAccessLevel.PAR_PRIVATE));
		Authentication authentication = configuration.getAuthenication();
		Vector<Integer> keyHolder = new Vector<Integer>();

		assertEquals(ConfigurationError.JAC_DEF_PARAMETER_IS_PROTECTED, configuration.updateIntParameter("TEST_PROTECTED", 1, 0));
		assertEquals(UserLoginError.USER_UNKNOWN, authentication.validateUser("nobody", PASSWORD, UserLevel.SERVICE.value, keyHolder));
		assertEquals(UserLoginError.PASSWORD_INCORRECT, authentication.validateUser("service", "wrong", UserLevel.SERVICE.value, keyHolder));
		assertEquals(UserLoginError.LEVEL_INCORRECT, authentication.validateUser("service", PASSWORD, UserLevel.DEVELOPER.value, keyHolder));
		assertEquals(0, keyHolder.size());

		assertEquals(UserLoginError.OK, authentication.validateUser("service", PASSWORD, UserLevel.SERVICE.value, keyHolder));
		int key = keyHolder.get(0);
		assertEquals(ConfigurationError.JAC_DEF_OK, configuration.updateIntParameter("TEST_PROTECTED", 2, key));
		assertEquals(ConfigurationError.JAC_DEF_PARAMETER_IS_PRIVATE, configuration.updateIntParameter("TEST_PRIVATE", 2, key));

		authentication.logout(key, "service");
		assertEquals(ConfigurationError.JAC_DEF_PARAMETER_IS_PROTECTED, configuration.updateIntParameter("TEST_PROTECTED", 3, key));
	}
}

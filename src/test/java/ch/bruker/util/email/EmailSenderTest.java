package ch.bruker.util.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter.ParameterAccessLevel;
import ch.bruker.jac.config.Parameter.ParameterStorageClass;
import ch.bruker.jac.config.SimpleStringParameter;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The test mail command sending through an SMTP server on loopback.
 */
public class EmailSenderTest {

	private GreenMail smtp;
	private Configuration config;

	@Before
	public void setUp() {
		smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		config = new Configuration();
		config.addParameter("JAC_SYSTEM_NAME", new SimpleStringParameter("CU5 test unit", ParameterStorageClass.VOLATILE,
				ParameterAccessLevel.PAR_PUBLIC), "System name", "");
		config.addParameter("JAC_SECOND_IP_ADDRESS", new SimpleStringParameter("not available", ParameterStorageClass.VOLATILE,
				ParameterAccessLevel.PAR_READ_ONLY), "Actual IP address", "");
		new EmailSender(config).initialize(config);
	}

	@After
	public void tearDown() {
		smtp.stop();
	}

	@Test
	public void testMailCommandSendsTheTestMail() throws Exception {
		config.updateStringParameter("JAC_EMAIL_SENDER_ADDRESS", "CU5 <cu5@unit.test>", 0);
		config.updateStringParameter("JAC_EMAIL_ADDRESSES", "service@lab.test;ops@lab.test", 0);
		config.updateStringParameter("JAC_EMAIL_OUTGOING_SERVER", "127.0.0.1", 0);
		config.updateIntParameter("JAC_EMAIL_PORT_NUMBER", smtp.getSmtp().getPort(), 0);

		config.updateIntParameter("JAC_EMAIL_TEST_CMD", JacPublicDefinitions.EmailTestCommand.SEND_TEST_EMAIL.value, 0);

		assertTrue(smtp.waitForIncomingEmail(10000, 1));
		assertEquals(2, smtp.getReceivedMessages().length); // one for each recipient
		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("JAC Test Mail", mail.getSubject());
		assertTrue(((String) mail.getContent()).contains("CU5 test unit"));
		long end = System.currentTimeMillis() + 5000;
		while ((result() != JacPublicDefinitions.EmailTestResult.SUCCESS.value)
				&& (System.currentTimeMillis() < end)) {
			Thread.sleep(50);
		}
		assertEquals(JacPublicDefinitions.EmailTestResult.SUCCESS.value, result());
	}

	private int result() {
		return ((Int32Parameter) config.getParameter("JAC_EMAIL_TEST_RESULT")).getValue();
	}
}

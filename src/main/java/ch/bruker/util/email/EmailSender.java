package ch.bruker.util.email;

import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.RealTimeGmtParameter;
import ch.bruker.jac.config.SimpleEnumParameter;
import ch.bruker.jac.config.SimpleInt32Parameter;
import ch.bruker.jac.config.SimpleStringParameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.util.BUtil;

import java.util.Date;
import java.util.TreeMap;

/**
 * An email sender. It is especially configurable through the parameters JAC_EMAIL_SENDER_ADDRESS,
 * JAC_EMAIL_OUTGOING_SERVER, JAC_EMAIL_PORT_NUMBER, JAC_EMAIL_ACCOUNT_USER_NAME,
 * JAC_EMAIL_ACCOUNT_USER_PASSWORD, JAC_EMAIL_AUTHENTICATION, JAC_EMAIL_ADDRESSES,
 * JAC_EMAIL_TEST and JAC_EMAIL_TEST_CMD.<br>
 * Once configured, the object provides a method to send emails to all configured recipients.
 *
 */
public class EmailSender {

	/** Parameter specifying the email sender address as "real name &lt;sender name&gt;" */
	private StringParameter from = new EmailAddressesStringParameter("",
		Parameter.ParameterStorageClass.NON_VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
	/** Parameter specifying the outgoing server */
	private StringParameter outgoingServer;
	/** Parameter specifying the SMTP port number of the 'outgoing' email server */
	private Int32Parameter port;
	/** Parameter specifying the mail account user name */
	private StringParameter username;
	/** Parameter specifying the mail account user password */
	private StringParameter userpasswd;
	/** Parameter specifying the encryption method for mail transfer (one of SSL, TLS, none) */
	private EnumParameter encryption;
	/** Parameter specifying list of email addresses, semicolon-separated (the recipients) */
	private StringParameter addresses;
	/** Parameter to effectively send out an actual test mail */
	private EmailTestParameter emailTest;
	/** Parameter to send a test mail (from/to GUI) */
	private EmailTestCommand emailTestCommand;
	
	/** Parameter keeping the GMT time of the JAC controller (to document sending time) */
	RealTimeGmtParameter realTimeGmtParameter;
	/** Parameter indicating the local interface's IP address - send emails through that one */
	StringParameter localAddress;
	
	/**
	 * Constructor
	 * @param config JAC configuration holding parameters to control this EmailSender object
	 */
	public EmailSender(Configuration config) {
		
		config.addParameter("JAC_EMAIL_SENDER_ADDRESS", from,
			"Sender email address", "");
		
		outgoingServer = new SimpleStringParameter("", Parameter.ParameterStorageClass.NON_VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
		config.addParameter("JAC_EMAIL_OUTGOING_SERVER", outgoingServer,
				"Email outgoing server", "");
		
		port = new SimpleInt32Parameter(25, 0, 10000, 1,
				Parameter.ParameterStorageClass.NON_VOLATILE, "",
				Parameter.ParameterAccessLevel.PAR_PUBLIC);
		config.addParameter("JAC_EMAIL_PORT_NUMBER", port,
				"Email server port number", "");
		
		username = new SimpleStringParameter("", Parameter.ParameterStorageClass.NON_VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
		config.addParameter("JAC_EMAIL_ACCOUNT_USER_NAME", username,
				"Email account user name", "");

		userpasswd = new SimpleStringParameter("", Parameter.ParameterStorageClass.NON_VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
		userpasswd.setParamPushedLogging(false); // no password in the log files
		config.addParameter("JAC_EMAIL_ACCOUNT_USER_PASSWORD", userpasswd,
				"Email account user password", "");
		
		String[] values = new String[] { "none", "ssl", "tls" };
		encryption = new SimpleEnumParameter(
				0, 0,
				2, values,
				Parameter.ParameterStorageClass.NON_VOLATILE, "", Parameter.ParameterAccessLevel.PAR_PUBLIC);
		config.addParameter("JAC_EMAIL_AUTHENTICATION", encryption,
				"Email encryption", "");
		
		addresses = new EmailAddressesStringParameter("",
				Parameter.ParameterStorageClass.NON_VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
		config.addParameter("JAC_EMAIL_ADDRESSES", addresses,
				"Email addresses", "");

		// Test parameter: writing to it triggers a test mail
		emailTest = new EmailTestParameter(this, (StringParameter)config.getParameter("JAC_SYSTEM_NAME"), from, outgoingServer);
		config.addParameter("JAC_EMAIL_TEST", emailTest,
				"Test email connection", "");

		// Command parameter for sending a test mail (from/to GUI)
		TreeMap<Integer, String> tmtm = new TreeMap<Integer, String>();
		tmtm.put(JacPublicDefinitions.EmailTestCommand.SEND_TEST_EMAIL.value, "Send");
		emailTestCommand = new EmailTestCommand(config, tmtm, this, (StringParameter)config.getParameter("JAC_SYSTEM_NAME"), from, outgoingServer); 
		config.addParameter("JAC_EMAIL_TEST_CMD", emailTestCommand,
				"Test email connection", "");
		
	}
	
	/**
	 * Late initialization method
	 * @param configuration JAC configuration - used to get the parameters holding real time and local address
	 */
	public void initialize(Configuration configuration) {
		realTimeGmtParameter = (RealTimeGmtParameter) configuration.getParameter("REAL_TIME_GMT");
		localAddress = (SimpleStringParameter) configuration.getParameter("JAC_SECOND_IP_ADDRESS");
	}

	/**
	 * Send email with provided subject and message, using the JAC email
	 * settings (as recipient list, smtp server, username etc.)
	 * @param subject string with the email's subject
	 * @param mailMsg string with the email's actual message
	 * @param html boolean true if the message is HTML, false for a simple text message
	 * @param debug boolean true if mail transfer details shall be logged to standard output
	 * @return int with status - 0 if successful, otherwise -1
	 */
	public int sendMail(String subject, String mailMsg, boolean html, boolean debug) {
		// the settings have to be read from the actual parameters each time
		boolean useSSL = false;
		boolean useTLS = false;
		int encrypt = encryption.getValue();
		Date date = null;
		if (encrypt == JacPublicDefinitions.EmailEncryption.SSL.value) {
			useSSL = true;
		}
		else if (encrypt == JacPublicDefinitions.EmailEncryption.TLS.value) {
			useTLS = true;
		}
		
		// Sending time taken from the controller's GMT clock, if available
		if (realTimeGmtParameter != null)
			date = realTimeGmtParameter.getGmtDate();
		
		try {
			// a local address starting with "no" means no specific local interface
			String localAddressString = (localAddress.getValue().startsWith("no")) ? "" : localAddress.getValue();
			BUtil.println("EmailSender.sendMail(): "+subject);
			SendMail.sendMail(from.getValue(), addresses.getValue().split(";"), outgoingServer.getValue(),
					Integer.toString(port.getValue()), username.getValue(),
					userpasswd.getValue(), useSSL, useTLS, subject, mailMsg, null, 0, html, date, debug, localAddressString);
			BUtil.println("EmailSender.sendMail() done");
			return 0; // no errors
		} catch (Exception e) {
			e.printStackTrace();
			BUtil.println("EmailSender.sendMail() failed");
			return -1; // sending failed
		}
	}
	
	/**
	 * Indicate whether the last test mail was sent successfully (each test parameter
	 * stores its information independently - return here the most recent one).
	 * @return BooleanAndTime with the boolean result and the associated time stamp
	 */
	public BooleanAndTime lastTesMailSucessful() {
		BooleanAndTime bt1 = emailTest.lastTesMailSucessful();
		BooleanAndTime bt2 = emailTestCommand.lastTesMailSucessful();
		if (bt1.time > bt2.time)
			return bt1;
		else
			return bt2;
	}
	
}

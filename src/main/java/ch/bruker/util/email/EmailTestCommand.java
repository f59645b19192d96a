package ch.bruker.util.email;

import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleEnumParameter;
import ch.bruker.jac.config.SimpleTimeDiscreteControlParameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.util.BUtil;

import java.util.TreeMap;

/**
 * EmailTestCommand is a parameter to be exposed through the existing Jac GUI. Setting
 * this parameter to the send command will trigger a test mail to be sent.
 * An instance of the Handler helper class is used to do the actual sending of
 * the test mail.
 *
 */
public class EmailTestCommand extends SimpleTimeDiscreteControlParameter {

	SimpleEnumParameter testMailResult; // result of the last test mail
	
	private Handler handler = null;
	
	/**
	 * Constructor
	 * @param configuration JAC configuration object
	 * @param entries parameter entries
	 * @param emailSender emailSender object (needed for its sendMail method)
	 * @param systemName system name (part of the email content to be sent out)
	 * @param from sender's address (part of the email content to be sent out)
	 * @param outgoingServer outgoing server (part of the email content to be sent out)
	 */
	public EmailTestCommand(Configuration configuration, TreeMap<Integer, String> entries,
		EmailSender emailSender, StringParameter systemName, StringParameter from, StringParameter outgoingServer) {
		super(JacPublicDefinitions.EmailTestCommand.NO_COMMAND.value, entries,
				Parameter.ParameterStorageClass.VOLATILE, "",
				Parameter.ParameterAccessLevel.PAR_PUBLIC);
		TreeMap<Integer, String> tmtm = new TreeMap<Integer, String>();
		tmtm.put(JacPublicDefinitions.EmailTestResult.IDLE.value, "-");
		tmtm.put(JacPublicDefinitions.EmailTestResult.SENDING.value, "sending...");
		tmtm.put(JacPublicDefinitions.EmailTestResult.SUCCESS.value, "success");
		tmtm.put(JacPublicDefinitions.EmailTestResult.FAILED.value, "failed");
		testMailResult = new SimpleEnumParameter(JacPublicDefinitions.EmailTestResult.IDLE.value, tmtm,
				Parameter.ParameterStorageClass.VOLATILE, "",
				Parameter.ParameterAccessLevel.PAR_PUBLIC);
		configuration.addParameter("JAC_EMAIL_TEST_RESULT", testMailResult, "Test email connection", "");

		handler = new Handler(this, testMailResult, emailSender, systemName, from, outgoingServer);
		handler.start();
	}
	
	/**
	 * Set the email subject's type string (that will be prepended)
	 * @param type the type string
	 */
	public void setJacTypeString(String type) {
		handler.setJacTypeString(type);
	}
	
	private volatile boolean running = true;

	/**
	 * The Handler is an extra thread to effectively send out test mails. The
	 * EmailTestCommand "simply" keeps track of the changing values.
	 */
	private class Handler extends Thread {

		private String jacTypeString = "JAC"; // used in subject line of email
		private final EmailTestCommand emailTestCommand;
		private SimpleEnumParameter emailTestResult;
		private final EmailSender emailSender;
		private final StringParameter systemName;
		private final StringParameter from;
		private final StringParameter outgoingServer;
		private BooleanAndTime lastTestMailSuccessful = new BooleanAndTime(true);

		/**
		 * Constructor.
		 * @param emailTestCommand the enclosing EmailTestCommand
		 * @param emailTestResult reference to the test result parameter
		 * @param emailSender EmailSender that will do the actual sending of emails
		 * @param systemName name of this jac's system (used in mail's body)
		 * @param from string representing the sender name (to be given in the outgoing email)
		 * @param outgoingServer string representing the outgoing server name
		 */
        public Handler(final EmailTestCommand emailTestCommand, SimpleEnumParameter emailTestResult, final EmailSender emailSender,
                       final StringParameter systemName, final StringParameter from, final StringParameter outgoingServer) {
			this.emailTestCommand = emailTestCommand;
			this.emailTestResult = emailTestResult;
			this.emailSender = emailSender;
			this.systemName = systemName;
			this.from = from;
			this.outgoingServer = outgoingServer;
			setDaemon(true);
		}

		/**
		 * Set this email's subject's type string (e.g. preceding the "Test mail" part)
		 * @param type string representing the type
		 */
        public synchronized void setJacTypeString(String type) {
			jacTypeString = type;
		}

		/**
		 * Runnable method to handle the test mail sending. The emailTestCommand parameter
		 * is polled every second for incoming requests.
		 * On a request, this thread sets the control parameter back to its
		 * idle state; in addition, it sets parameter testMailResult and keeps track of
		 * its lastTestMailSuccessful "flag".
		 * The actual sending of test mail is done by the EmailSender's sendMail
		 * method (with suitable arguments).
		 */
        @Override
        public synchronized void run() {
			while (EmailTestCommand.this.running) {
				try {
					wait(1000); // poll emailTestCommand parameter every second
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				// if the test email command was sent, then send mail
				if (emailTestCommand.getValue() == JacPublicDefinitions.EmailTestCommand.SEND_TEST_EMAIL.value) { 
					emailTestResult.setValue(JacPublicDefinitions.EmailTestResult.SENDING.value);
					emailTestCommand.setToNoOperation(JacPublicDefinitions.EmailTestCommand.SEND_TEST_EMAIL.value); // set command back to nothing
					boolean success = true;
					BUtil.println("Sending test mail");
					try {
						// Establish mail text, send it using the EmailSender object's sendMail(...) method
						String text =
							"<html>\n"+
							"<head>\n"+
							"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n"+
							"</head>\n"+
							"<font face=\"Arial\"><h4><b>"+jacTypeString+" Test Mail</b></h4><br>"+
							"<h4>System: "+systemName.getValue()+"</h4><br>"+
							"Sender: "+from.getValue()+"<br>"+
							"SMTP Host: "+outgoingServer.getValue()+"<br><br>"+
							"Test mail intended to check the "+jacTypeString+" e-mail settings<br>"+
							"Please do not reply"+
							"</font>"+
							"</html>";
						if(emailSender.sendMail(jacTypeString+" Test Mail", text, true, true) < 0) {
							success=false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						success = false;
					}
					if(success)	{
						lastTestMailSuccessful = new BooleanAndTime(true);
						emailTestResult.setValue(JacPublicDefinitions.EmailTestResult.SUCCESS.value);
					}
					else {
						lastTestMailSuccessful = new BooleanAndTime(false);
						emailTestResult.setValue(JacPublicDefinitions.EmailTestResult.FAILED.value);
					}
				}
			}
		}

		/**
		 * Indicate if the last test mail was successful.
		 * @return BooleanAndTime with the status and its accompanying time stamp
		 */
        public BooleanAndTime getLastTesMailSucessful() {
			return lastTestMailSuccessful;
		}
	}

	/**
	 * Indicate whether the last test mail was sent successfully. This method simply
	 * forwards to the handler's getLastTesMailSucessful method.
	 * @return BooleanAndTime with the boolean result and the associated time stamp
	 */
	public BooleanAndTime lastTesMailSucessful() {
		return handler.getLastTesMailSucessful();
	}
}

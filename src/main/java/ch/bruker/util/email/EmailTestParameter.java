package ch.bruker.util.email;

import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.util.BUtil;

/**
 * A Jac configuration parameter class that allows to monitor the email server connection.
 * Updating the parameter triggers a test email; the result is kept as the last test mail status.
 *
 */
public class EmailTestParameter extends BooleanParameter {
	private static final long serialVersionUID = -4364470213162869769L;

	/** Enclosing EmailSender */
	private final EmailSender emailSender;
	/** System name (part of the email content to be sent out) */
	private final StringParameter systemName;
	/** Sender's address (part of the email content to be sent out) */
	private final StringParameter from;
	/** Outgoing server (part of the email content to be sent out) */
	private final StringParameter outgoingServer;
	/** Indication if this parameter has been used before (shall not be done upon instantiation) */
	boolean initialized = false;

	private BooleanAndTime lastTestMailSuccessful = new BooleanAndTime(true);

	private String jacTypeString = "JAC";

	/**
	 * Constructor
	 * @param email enclosing EmailSender object (to call it's sendMail() method).
	 * @param systemName system name (part of the email content to be sent out)
	 * @param from sender's address (part of the email content to be sent out)
	 * @param outgoingServer outgoing server (part of the email content to be sent out)
	 */
	public EmailTestParameter(EmailSender email, StringParameter systemName,
		StringParameter from, StringParameter outgoingServer) {
		super(false, Parameter.ParameterStorageClass.VOLATILE,
				Parameter.ParameterAccessLevel.PAR_PUBLIC);
		this.emailSender = email;
		this.systemName = systemName;
		this.from = from;
		this.outgoingServer = outgoingServer;
	}

	/**
	 * Set the email subject's type string (that will be prepended)
	 * @param type the type string
	 */
	public synchronized void setJacTypeString(String type) {
		jacTypeString = type;
	}

	/**
	 * Method to trigger sending of a test mail (not done on the first call)
	 * @return ConfigurationError with the status of the parameter handling
	 */
	@Override
	public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
		JacPublicDefinitions.ConfigurationError error = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;

		if(initialized) {
			BUtil.println("Sending test mail");
			try {
				// Send the mail. The sendMail method of the enclosing emailSender implicitly
				// knows about the recipients, the SMTP server to be used etc.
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
				if(emailSender.sendMail(jacTypeString+" Test Mail", text, true, true) < 0)
					error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR ;
			} catch (Exception e) {
				e.printStackTrace();
				error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_UPDATE_ERROR ;
			}
		} else {
			// Avoid sending a mail at system start-up
			initialized = true;
		}
		
		if(error == JacPublicDefinitions.ConfigurationError.JAC_DEF_OK) {
			lastTestMailSuccessful = new BooleanAndTime(true);
		}
		
		else {
			lastTestMailSuccessful = new BooleanAndTime(false);
		}
		
		return error;
	}
	
	/**
	 * Indicate whether the last test mail was sent successfully (each EmailTestParameter
	 * stores its information independently)
	 * @return BooleanAndTime with the boolean result and the associated time stamp
	 */
	public BooleanAndTime lastTesMailSucessful() {
		return lastTestMailSuccessful;
	}
}

package ch.bruker.util.email;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends an email through an SMTP server (javax.mail).
 */
public class SendMail {

	/**
	 * Sends an email.
	 * @param from sender address, may be "Name &lt;address&gt;"
	 * @param to recipient addresses (empty entries are skipped)
	 * @param smtpHost SMTP server
	 * @param port SMTP port
	 * @param user account user name, "" for no authentication
	 * @param password account password
	 * @param useSSL true to connect with SSL/TLS from the start
	 * @param useTLS true to switch to TLS with STARTTLS
	 * @param subject the subject
	 * @param text the message
	 * @param attachments files to attach, null for none
	 * @param priority X-Priority of the mail (1 highest .. 5 lowest), 0 for none
	 * @param html true if text is HTML, false for plain text
	 * @param sentDate the sent date to put in the mail, null for now
	 * @param debug true to log the SMTP dialog to stdout
	 * @param localAddress local address to send from, "" for any
	 * @throws Exception if the mail cannot be sent
	 */
	public static void sendMail(String from, String[] to, String smtpHost, String port, String user, String password,
			boolean useSSL, boolean useTLS, String subject, String text, File[] attachments, int priority, boolean html,
			Date sentDate, boolean debug, String localAddress) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", smtpHost);
		props.put("mail.smtp.port", port);
		boolean authenticate = user != null && !user.isEmpty();
		props.put("mail.smtp.auth", Boolean.toString(authenticate));
		if (useSSL) {
			props.put("mail.smtp.ssl.enable", "true");
		}
		if (useTLS) {
			props.put("mail.smtp.starttls.enable", "true");
		}
		if (localAddress != null && !localAddress.isEmpty()) {
			props.put("mail.smtp.localaddress", localAddress);
		}
		Session session = Session.getInstance(props);
		session.setDebug(debug);

		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(from));
		List<InternetAddress> recipients = new ArrayList<InternetAddress>();
		for (String address : to) {
			if (!address.trim().isEmpty()) {
				recipients.add(new InternetAddress(address.trim()));
			}
		}
		message.setRecipients(Message.RecipientType.TO, recipients.toArray(new InternetAddress[recipients.size()]));
		message.setSubject(subject, "UTF-8");
		message.setSentDate((sentDate != null) ? sentDate : new Date());
		if (priority > 0) {
			message.setHeader("X-Priority", Integer.toString(priority));
		}
		String contentType = (html ? "text/html" : "text/plain") + "; charset=UTF-8";
		if (attachments == null || attachments.length == 0) {
			message.setContent(text, contentType);
		} else {
			Multipart multipart = new MimeMultipart();
			MimeBodyPart body = new MimeBodyPart();
			body.setContent(text, contentType);
			multipart.addBodyPart(body);
			for (File file : attachments) {
				MimeBodyPart part = new MimeBodyPart();
				part.attachFile(file);
				multipart.addBodyPart(part);
			}
			message.setContent(multipart);
		}
		if (authenticate) {
			Transport.send(message, user, password);
		} else {
			Transport.send(message);
		}
	}
}

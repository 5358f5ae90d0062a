/*
 * Stand-in for the maker's mail library (obvatia.mail), which is not part of this code.
 * It hands every mail on to Jakarta Mail (org.eclipse.angus:angus-mail) over SMTP; tests and
 * runs point it at a local SMTP server (e.g. GreenMail).
 */
package obvatia.mail;

import jakarta.activation.DataHandler;
import jakarta.activation.FileDataSource;
import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Sends mails through one SMTP server: host, port, optional user/password (SMTP AUTH) and
 * STARTTLS, set before sending.
 */
public class MailSender {

	private String smtpServer = "localhost";
	private int mailPort = 25;
	private String userName;
	private String password;
	private boolean useSTARTTLS;
	private boolean debug;

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	public void setMailPort(int mailPort) {
		this.mailPort = mailPort;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUseSTARTTLS(boolean useSTARTTLS) {
		this.useSTARTTLS = useSTARTTLS;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/** One mail to one address; the body may be null (the subject then stands for it). */
	public void sendEmail(String to, String from, String subject, String body) throws MessagingException {
		sendEmail(new String[] { to }, null, null, from, subject, body != null ? body : subject, (String[]) null);
	}

	public void sendEmail(String[] to, String[] cc, String[] bcc, String from, String subject, String body)
			throws MessagingException {
		sendEmail(to, cc, bcc, from, subject, body, (String[]) null);
	}

	public void sendEmail(String[] to, String[] cc, String[] bcc, String from, String subject, String body,
			String attachment) throws MessagingException {
		sendEmail(to, cc, bcc, from, subject, body, attachment == null ? null : new String[] { attachment });
	}

	/**
	 * Sends a mail with the files as attachments (each by its path). A mail without any
	 * receiver is refused.
	 */
	public void sendEmail(String[] to, String[] cc, String[] bcc, String from, String subject, String body,
			String[] attachments) throws MessagingException {
		Session session = Session.getInstance(properties(), authenticator());
		session.setDebug(debug);
		MimeMessage message = new MimeMessage(session);
		if (from != null && !from.isEmpty())
			message.setFrom(new InternetAddress(from));
		InternetAddress[] toAddresses = addresses(to);
		if (toAddresses.length == 0)
			throw new AddressException("No receiver for the mail '" + subject + "'");
		message.setRecipients(Message.RecipientType.TO, toAddresses);
		message.setRecipients(Message.RecipientType.CC, addresses(cc));
		message.setRecipients(Message.RecipientType.BCC, addresses(bcc));
		message.setSubject(subject == null ? "" : subject, "UTF-8");

		Multipart multipart = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(body == null ? "" : body, "UTF-8");
		multipart.addBodyPart(text);
		if (attachments != null) {
			for (String path : attachments) {
				if (path == null || path.isEmpty())
					continue;
				File file = new File(path);
				MimeBodyPart part = new MimeBodyPart();
				part.setDataHandler(new DataHandler(new FileDataSource(file)));
				part.setFileName(file.getName());
				multipart.addBodyPart(part);
			}
		}
		message.setContent(multipart);
		Transport.send(message);
	}

	private Properties properties() {
		Properties p = new Properties();
		p.put("mail.smtp.host", smtpServer);
		p.put("mail.smtp.port", String.valueOf(mailPort));
		p.put("mail.smtp.auth", String.valueOf(userName != null && !userName.isEmpty()));
		p.put("mail.smtp.starttls.enable", String.valueOf(useSTARTTLS));
		p.put("mail.smtp.connectiontimeout", "30000");
		p.put("mail.smtp.timeout", "60000");
		return p;
	}

	private Authenticator authenticator() {
		if (userName == null || userName.isEmpty())
			return null;
		return new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(userName, password);
			}
		};
	}

	private static InternetAddress[] addresses(String[] list) throws AddressException {
		List<InternetAddress> out = new ArrayList<>();
		if (list != null)
			for (String a : list)
				if (a != null && !a.trim().isEmpty())
					out.add(new InternetAddress(a.trim()));
		return out.toArray(new InternetAddress[0]);
	}
}

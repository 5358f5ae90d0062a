/*
 * Serializable carrier for email sending settings: SMTP server, port, secure-SMTP flag, login name
 * and password, recipient, a MailSender and a checkPassed result flag. Callers fill it through
 * setters, and the class applies no defaults beyond Java's.
 */
package obvatia.bl.applicationaccess;

import obvatia.mail.MailSender;

public class DTOEmail implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as false and changes only through setCheckPassed. Nothing in this class computes it.
	 */
	private boolean checkPassed;
	private boolean emailViaSecureSMTPs;
	/**
	 * An int that defaults to 0 when never set. No port range is enforced here.
	 */
	private int mailPort;
	private MailSender mailSender;
	/**
	 * A single string. This class neither splits nor validates it.
	 */
	private String mailTo;
	private String mailUserName;
	private String mailUserPass;
	private String smtpServerName;

	public DTOEmail() {
	}

	public boolean isCheckPassed() {
		return checkPassed;
	}

	public void setCheckPassed(boolean checkPassed) {
		this.checkPassed = checkPassed;
	}

	public boolean isEmailViaSecureSMTPs() {
		return emailViaSecureSMTPs;
	}

	public void setEmailViaSecureSMTPs(boolean emailViaSecureSMTPs) {
		this.emailViaSecureSMTPs = emailViaSecureSMTPs;
	}

	public int getMailPort() {
		return mailPort;
	}

	public void setMailPort(int mailPort) {
		this.mailPort = mailPort;
	}

	public MailSender getMailSender() {
		return mailSender;
	}

	public void setMailSender(MailSender mailSender) {
		this.mailSender = mailSender;
	}

	public String getMailTo() {
		return mailTo;
	}

	public void setMailTo(String mailTo) {
		this.mailTo = mailTo;
	}

	public String getMailUserName() {
		return mailUserName;
	}

	public void setMailUserName(String mailUserName) {
		this.mailUserName = mailUserName;
	}

	public String getMailUserPass() {
		return mailUserPass;
	}

	public void setMailUserPass(String mailUserPass) {
		this.mailUserPass = mailUserPass;
	}

	public String getSmtpServerName() {
		return smtpServerName;
	}

	public void setSmtpServerName(String smtpServerName) {
		this.smtpServerName = smtpServerName;
	}

}

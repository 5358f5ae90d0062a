/*
 * Holds one outgoing e-mail: sender and recipient addresses, subject, body, an optional attachment
 * and a status, with links to a customer link, a plant and an e-mail setting. Its status takes one
 * of the three constants declared at the top. A new instance starts at status 0, which is
 * STATUS_READYTOSEND, so it counts as ready to send until set otherwise.
 */
package obvatia.bl.applicationaccess;

import java.sql.Blob;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.Plant;

public class EmailDocument extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** Status of a mail waiting for the mail job; sent and failed mails get the other values. */
	public static final int STATUS_READYTOSEND = 0;
	public static final int STATUS_SENT = 1;
	public static final int STATUS_FAILED = 2;

	/**
	 * Starts null; the setter stores the Blob reference it is given and does not read or copy the
	 * data.
	 */
	private Blob attachment;
	private String bccAddress;
	private String body;
	private String ccAddress;
	private CustomerLink customerLink;
	/**
	 * The document's own address, subject and body fields are separate from those of this setting,
	 * so editing the setting later leaves a stored document unchanged.
	 */
	private EmailSetting emailSetting;
	private String fromAddress;
	private Plant plant;
	private String source;
	/**
	 * Defaults to 0, equal to STATUS_READYTOSEND; setStatus accepts any int, so values outside 0
	 * to 2 are stored as given.
	 */
	private int status;
	private String subject;
	private String toAddress;

	public EmailDocument() {
	}

	public EmailDocument(long id) {
		setID(id);
	}

	public Blob getAttachment() {
		return attachment;
	}

	public void setAttachment(Blob attachment) {
		this.attachment = attachment;
	}

	public String getBccAddress() {
		return bccAddress;
	}

	public void setBccAddress(String bccAddress) {
		this.bccAddress = bccAddress;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getCcAddress() {
		return ccAddress;
	}

	public void setCcAddress(String ccAddress) {
		this.ccAddress = ccAddress;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public EmailSetting getEmailSetting() {
		return emailSetting;
	}

	public void setEmailSetting(EmailSetting emailSetting) {
		this.emailSetting = emailSetting;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

}

/*
 * Holds a mail template tied to a plant and a business unit: sender, to, cc and bcc accounts,
 * subject, body, a delay and a document type. EmailDocument links to one of these but keeps its
 * own address, subject and body fields. IEmailMgr.sendTestMail takes its sender from the plant's
 * setting of document type 1.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;

public class EmailSetting extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String body;
	private BusinessUnit businessUnit;
	/**
	 * Plain int with no unit given here; it starts at 0.
	 */
	private int delay;
	/**
	 * Integer key for the kind of document this template serves; a setting is looked up by plant
	 * and this value, as the test mail does with type 1.
	 */
	private int documentType;
	private String fromAccount;
	private Plant plant;
	private String subject;
	private String toAccount;
	private String toBCC;
	private String toCC;

	public EmailSetting() {
	}

	public EmailSetting(long id) {
		setID(id);
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int getDocumentType() {
		return documentType;
	}

	public void setDocumentType(int documentType) {
		this.documentType = documentType;
	}

	public String getFromAccount() {
		return fromAccount;
	}

	public void setFromAccount(String fromAccount) {
		this.fromAccount = fromAccount;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getToAccount() {
		return toAccount;
	}

	public void setToAccount(String toAccount) {
		this.toAccount = toAccount;
	}

	public String getToBCC() {
		return toBCC;
	}

	public void setToBCC(String toBCC) {
		this.toBCC = toBCC;
	}

	public String getToCC() {
		return toCC;
	}

	public void setToCC(String toCC) {
		this.toCC = toCC;
	}

}

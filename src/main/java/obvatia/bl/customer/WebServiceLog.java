/*
 * Holds one web service log record as plain fields with getters and setters. The data payload is
 * kept in a StringBuilder that one setData overload fills by copying a String, while the other
 * stores the caller's builder as it is.
 */
package obvatia.bl.customer;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * Persistent object: web service log record, with the fields its persistence delegate reads and writes.
 */
public class WebServiceLog extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String application;
	private String code;
	private String customer;
	private StringBuilder data;
	private String function;
	private String message;
	private String messageID;
	private Timestamp requestTimestamp;
	private String returnCode;
	private String transactionType;
	private String webUser;

	public WebServiceLog() {
		super();
	}

	public WebServiceLog(long id) {
		super(id);
	}

	/**
	 * Sets nothing, so a new record's fields stay null until the setters fill them.
	 */
	public void fillDefaultValues() {
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	/**
	 * Returns the held builder itself, not a copy, so appending to it changes this record's data.
	 */
	public StringBuilder getData() {
		return data;
	}

	/** The data as text (kept as a StringBuilder). */
	public void setData(String data) {
		// A null text clears the data; any other text is copied into a new builder owned by this
		// record, e.g. "abc" gives a builder of length 3.
		this.data = data == null ? null : new StringBuilder(data);
	}

	/**
	 * Keeps the caller's builder itself, so the caller and this record share it and later appends
	 * by either show in both.
	 */
	public void setData(StringBuilder data) {
		this.data = data;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public Timestamp getRequestTimestamp() {
		return requestTimestamp;
	}

	public void setRequestTimestamp(Timestamp requestTimestamp) {
		this.requestTimestamp = requestTimestamp;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getWebUser() {
		return webUser;
	}

	public void setWebUser(String webUser) {
		this.webUser = webUser;
	}
}

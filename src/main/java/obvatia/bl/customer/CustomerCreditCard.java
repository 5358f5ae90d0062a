/*
 * Stores one customer's card data as plain fields: expiry month and year, masked number, a token
 * with create and expiry dates, a device serial number, ksn, and two data strings with their
 * lengths. No method encrypts, masks, decodes or checks anything. Each setter keeps exactly what
 * it receives, and each getter returns it.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Persistent object: customer credit card record, with the fields its persistence delegate reads and writes.
 */
public class CustomerCreditCard extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Month and year are separate ints with no range check, so a month of 13 or a two-digit year
	 * is stored unchanged.
	 */
	private int cardExpiryMonth;
	private int cardExpiryYear;
	private String dataString1;
	private String dataString2;
	private String deviceSerialNumber;
	private String encryptedString1;
	private String ksn;
	/**
	 * lengthString1 and lengthString2 are set separately from dataString1 and dataString2. Setting
	 * a string does not update its length, so the two can disagree.
	 */
	private int lengthString1;
	private int lengthString2;
	private String maskedCardNumber;
	private String token;
	private Date tokenCreateDate;
	/**
	 * Not compared with tokenCreateDate or the current date, so an expired or reversed range is
	 * stored as given.
	 */
	private Date tokenExpiryDate;

	public CustomerCreditCard() {
		super();
	}

	public CustomerCreditCard(long id) {
		super(id);
	}

	/**
	 * Sets nothing, so ints start at 0 and strings and dates start at null.
	 */
	public void fillDefaultValues() {
	}

	public int getCardExpiryMonth() {
		return cardExpiryMonth;
	}

	public void setCardExpiryMonth(int cardExpiryMonth) {
		this.cardExpiryMonth = cardExpiryMonth;
	}

	public int getCardExpiryYear() {
		return cardExpiryYear;
	}

	public void setCardExpiryYear(int cardExpiryYear) {
		this.cardExpiryYear = cardExpiryYear;
	}

	public String getDataString1() {
		return dataString1;
	}

	public void setDataString1(String dataString1) {
		this.dataString1 = dataString1;
	}

	public String getDataString2() {
		return dataString2;
	}

	public void setDataString2(String dataString2) {
		this.dataString2 = dataString2;
	}

	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}

	public String getEncryptedString1() {
		return encryptedString1;
	}

	public void setEncryptedString1(String encryptedString1) {
		this.encryptedString1 = encryptedString1;
	}

	public String getKsn() {
		return ksn;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}

	public int getLengthString1() {
		return lengthString1;
	}

	public void setLengthString1(int lengthString1) {
		this.lengthString1 = lengthString1;
	}

	public int getLengthString2() {
		return lengthString2;
	}

	public void setLengthString2(int lengthString2) {
		this.lengthString2 = lengthString2;
	}

	public String getMaskedCardNumber() {
		return maskedCardNumber;
	}

	public void setMaskedCardNumber(String maskedCardNumber) {
		this.maskedCardNumber = maskedCardNumber;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Date getTokenCreateDate() {
		return tokenCreateDate;
	}

	public void setTokenCreateDate(Date tokenCreateDate) {
		this.tokenCreateDate = tokenCreateDate;
	}

	public Date getTokenExpiryDate() {
		return tokenExpiryDate;
	}

	public void setTokenExpiryDate(Date tokenExpiryDate) {
		this.tokenExpiryDate = tokenExpiryDate;
	}
}

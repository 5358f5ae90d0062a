/*
 * Keeps a reduced card record (expiry, masked number, customer id and a deleted date) as a
 * PersistentObject that is also an IPOChild. The customer is held as a raw long id rather than a
 * Customer reference.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Persistent object: customer credit card hist record, with the fields its persistence delegate reads and writes.
 */
public class CustomerCreditCardHist extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private int cardExpiryMonth;
	private int cardExpiryYear;
	/**
	 * A plain id, so no Customer object is loaded or checked. A fresh record holds 0 here.
	 */
	private long customerID;
	private Date deletedDate;
	private String maskedCardNumber;

	public CustomerCreditCardHist() {
		super();
	}

	public CustomerCreditCardHist(long id) {
		super(id);
	}

	/**
	 * Sets nothing, so deletedDate starts null and the expiry fields start at 0.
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

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public Date getDeletedDate() {
		return deletedDate;
	}

	public void setDeletedDate(Date deletedDate) {
		this.deletedDate = deletedDate;
	}

	public String getMaskedCardNumber() {
		return maskedCardNumber;
	}

	public void setMaskedCardNumber(String maskedCardNumber) {
		this.maskedCardNumber = maskedCardNumber;
	}

}

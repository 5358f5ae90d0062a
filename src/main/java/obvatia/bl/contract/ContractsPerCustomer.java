/*
 * Links one customer to a contract, holding the customer reference, a contact person, a code, a
 * purchase order, and the sign, active, inactive and next anniversary dates. All fields start null
 * and fillDefaultValues leaves them so; the accessors only store and return values.
 */
package obvatia.bl.contract;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;

/**
 * Data of a ContractsPerCustomer.
 */
public class ContractsPerCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * All four dates are java.sql.Date, which carries no time of day; nothing here keeps
	 * dateActive before dateInactive or relates either to signDate.
	 */
	private Date dateInactive;
	private String code;
	private ContactPerson contactPerson;
	private Date dateActive;
	private Date nextAnniversaryDate;
	private String purchaseOrder;
	private Date signDate;
	private Customer customer;

	public ContractsPerCustomer() {
	}

	public ContractsPerCustomer(long id) {
		// Assigns the ID through the inherited setter; every other field stays null.
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getNextAnniversaryDate() {
		return nextAnniversaryDate;
	}

	public void setNextAnniversaryDate(Date nextAnniversaryDate) {
		this.nextAnniversaryDate = nextAnniversaryDate;
	}

	public String getPurchaseOrder() {
		return purchaseOrder;
	}

	public void setPurchaseOrder(String purchaseOrder) {
		this.purchaseOrder = purchaseOrder;
	}

	public Date getSignDate() {
		return signDate;
	}

	public void setSignDate(Date signDate) {
		this.signDate = signDate;
	}

}

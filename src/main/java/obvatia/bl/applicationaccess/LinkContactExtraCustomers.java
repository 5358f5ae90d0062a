/*
 * Links a customer, held by plain id, to a business unit held by object reference.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

public class LinkContactExtraCustomers extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A long id rather than a Customer object, so it starts at 0 and nothing here checks that a
	 * customer with this id exists.
	 */
	private long customerID;
	private BusinessUnit businessUnit;

	public LinkContactExtraCustomers() {
	}

	public LinkContactExtraCustomers(long id) {
		setID(id);
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

}

/*
 * Pairs a Customer reference with a customer number and a name, each held in its own field. The
 * number is a separate long and is not read from the referenced customer, so the two can disagree
 * unless the caller sets them together.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: customer link record, with the fields its persistence delegate reads and writes.
 */
public class CustomerLink extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private long customerNumber;
	private String name;

	public CustomerLink() {
		super();
	}

	public CustomerLink(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

package obvatia.dto.ws.freedompay;

import obvatia.bl.customer.Customer;

/**
 * The bill-to customer of a FreedomPay card, as loaded by IPDCustomer.loadCustInfoForFreedomPay:
 * the customer itself with its number and name for the log lines.
 */
public class BillToCustomerDTO {
	/**
	 * Final and set once, but it may be null. Both getters below handle that case.
	 */
	private final Customer customer;

	public BillToCustomerDTO(Customer customer) {
		this.customer = customer;
	}

	public Customer getCustomer() {
		return customer;
	}

	/** 0 when no customer was loaded. */
	public long getCustomerNumber() {
		return customer != null ? customer.getNumber() : 0;
	}

	/**
	 * Null when no customer was loaded, to go with the 0 that getCustomerNumber returns then.
	 */
	public String getCustomerName() {
		return customer != null ? customer.getName() : null;
	}
}

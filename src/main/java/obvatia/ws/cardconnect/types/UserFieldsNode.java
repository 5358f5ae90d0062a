package obvatia.ws.cardconnect.types;

/**
 * User fields sent with a CardConnect authorization: the ABS customer number.
 */
public class UserFieldsNode {
	private String customerNumber;

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}
}

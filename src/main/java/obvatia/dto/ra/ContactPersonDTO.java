/*
 * Holds a contact person's ID, a customer ID, and the name, phone and e-mail as strings, all
 * through plain accessors.
 */
package obvatia.dto.ra;


/**
 * A contact person of a customer, as the Route Assistant downloads it.
 */
public class ContactPersonDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long customerID;
	private String name;
	/**
	 * phone and email are free-form strings with no format check; null until set.
	 */
	private String phone;
	private String email;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}

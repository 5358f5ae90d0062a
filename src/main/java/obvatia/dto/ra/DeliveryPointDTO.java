/*
 * Holds a delivery point's ID, a customer ID, a code and name, and an address split into street,
 * city and zip code.
 */
package obvatia.dto.ra;


/**
 * A delivery point of a customer, as the Route Assistant downloads it.
 */
public class DeliveryPointDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	/**
	 * Only the customer's ID is carried, not the customer object, and it is 0 until set.
	 */
	private long customerID;
	private String code;
	private String name;
	private String street;
	private String city;
	/**
	 * A String, so a zip code with a leading zero such as 01234 keeps that zero.
	 */
	private String zipCode;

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

}

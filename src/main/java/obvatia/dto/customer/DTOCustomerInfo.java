/*
 * Holds a customer's city, name, number, search name and a row id as a serializable bean.
 */
package obvatia.dto.customer;

import java.io.Serializable;

/**
 * Data transfer object: dtocustomer info.
 */
public class DTOCustomerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String city;
	private String name;
	private long number;
	private String searchName;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}
	/** Id of the row that this object describes. */
	private long id;

	public DTOCustomerInfo() {
	}

	/**
	 * Sets only the id; the other fields keep their defaults, null for the strings and 0 for the
	 * number.
	 */
	public DTOCustomerInfo(long id) {
		this.id = id;
	}

	/**
	 * Accessors spell ID in upper case, so bean tools see the property as ID, not id.
	 */
	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}
}

/*
 * Holds an address as three texts: city, street and zip code. Each stays null until set, and
 * business units, stock rooms and shipment lists all reuse this one type.
 */
package obvatia.dto.msl;

import java.io.Serializable;

/**
 * Data of a AddressDTO.
 */
public class AddressDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String city;
	private String street;
	private String zipCode;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

}

/*
 * Holds a postal address as six strings bound to the elements of the AddressType XML type. It has
 * no root-element annotation, so it is marshalled only as the type of a field in another binding,
 * or wrapped in a JAXBElement when marshalled alone. Nothing validates or normalises the values,
 * and any of them can be null.
 */
package obvatia.webservice.generated.xmlbindings.abswebgenerictypes;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * JAXB binding of the web-service XML element AddressType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AddressType")
public class AddressType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "City")
	protected String city;
	@XmlElement(name = "County")
	protected String county;
	@XmlElement(name = "State")
	protected String state;
	@XmlElement(name = "Street")
	protected String street;
	/**
	 * A second street line, written as its own Street2 element next to Street.
	 */
	@XmlElement(name = "Street2")
	protected String street2;
	/**
	 * Kept as a string, so leading zeros and postal codes with letters pass through unchanged.
	 */
	@XmlElement(name = "Zipcode")
	protected String zipcode;

	public String getCity() {
		return city;
	}

	public void setCity(String value) {
		this.city = value;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String value) {
		this.county = value;
	}

	public String getState() {
		return state;
	}

	public void setState(String value) {
		this.state = value;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String value) {
		this.street = value;
	}

	public String getStreet2() {
		return street2;
	}

	public void setStreet2(String value) {
		this.street2 = value;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String value) {
		this.zipcode = value;
	}

}

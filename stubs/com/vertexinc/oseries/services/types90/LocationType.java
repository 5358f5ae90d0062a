package com.vertexinc.oseries.services.types90;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * STAND-IN (stubs/): binding type of the outside Vertex O Series web services (types90), written from
 * ABS's calls (only the members it calls); JAXB-bound so the local stand-in server can read it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LocationType {
	@XmlAttribute(name = "taxAreaId")
	protected Integer taxAreaId;
	@XmlElement(name = "StreetAddress1")
	protected String streetAddress1;
	@XmlElement(name = "City")
	protected String city;
	@XmlElement(name = "MainDivision")
	protected String mainDivision;
	@XmlElement(name = "SubDivision")
	protected String subDivision;
	@XmlElement(name = "PostalCode")
	protected String postalCode;
	@XmlElement(name = "Country")
	protected String country;

	public void setTaxAreaId(Integer value) {
		this.taxAreaId = value;
	}

	public void setStreetAddress1(String value) {
		this.streetAddress1 = value;
	}

	public void setCity(String value) {
		this.city = value;
	}

	public void setMainDivision(String value) {
		this.mainDivision = value;
	}

	public void setSubDivision(String value) {
		this.subDivision = value;
	}

	public void setPostalCode(String value) {
		this.postalCode = value;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String value) {
		this.country = value;
	}

	public Integer getTaxAreaId() {
		return taxAreaId;
	}
	public String getStreetAddress1() {
		return streetAddress1;
	}
	public String getCity() {
		return city;
	}
	public String getMainDivision() {
		return mainDivision;
	}
	public String getSubDivision() {
		return subDivision;
	}
	public String getPostalCode() {
		return postalCode;
	}
}

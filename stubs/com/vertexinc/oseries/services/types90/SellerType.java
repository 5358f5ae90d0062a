package com.vertexinc.oseries.services.types90;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * STAND-IN (stubs/): binding type of the outside Vertex O Series web services (types90), written from
 * ABS's calls (only the members it calls); JAXB-bound so the local stand-in server can read it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SellerType {
	@XmlElement(name = "Company")
	protected String company;
	@XmlElement(name = "Division")
	protected String division;
	@XmlElement(name = "PhysicalOrigin")
	protected LocationType physicalOrigin;
	@XmlElement(name = "AdministrativeOrigin")
	protected LocationType administrativeOrigin;

	public void setCompany(String value) {
		this.company = value;
	}

	public void setDivision(String value) {
		this.division = value;
	}

	public void setPhysicalOrigin(LocationType value) {
		this.physicalOrigin = value;
	}

	public void setAdministrativeOrigin(LocationType value) {
		this.administrativeOrigin = value;
	}

	public String getCompany() {
		return company;
	}
	public String getDivision() {
		return division;
	}
	public LocationType getPhysicalOrigin() {
		return physicalOrigin;
	}
	public LocationType getAdministrativeOrigin() {
		return administrativeOrigin;
	}
}

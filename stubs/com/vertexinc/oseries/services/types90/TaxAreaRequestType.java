package com.vertexinc.oseries.services.types90;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * STAND-IN (stubs/): binding type of the outside Vertex O Series web services (types90), written from
 * ABS's calls (only the members it calls); JAXB-bound so the local stand-in server can read it.
 * A tax area lookup: the postal address to cleanse and find tax areas for.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TaxAreaRequestType {
	@XmlElement(name = "PostalAddress")
	protected PostalAddressType postalAddress;

	public PostalAddressType getPostalAddress() {
		return postalAddress;
	}
	public void setPostalAddress(PostalAddressType postalAddress) {
		this.postalAddress = postalAddress;
	}
}

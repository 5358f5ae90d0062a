package com.vertexinc.oseries.services.types90;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * STAND-IN (stubs/): binding type of the outside Vertex O Series web services (types90), written from
 * ABS's calls (only the members it calls); JAXB-bound so the local stand-in server can read it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LoginType {
	@XmlElement(name = "TrustedId")
	protected String trustedId;

	public void setTrustedId(String value) {
		this.trustedId = value;
	}

	public String getTrustedId() {
		return trustedId;
	}
}

package com.vertexinc.oseries.services.types90;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * STAND-IN (stubs/): binding type of the outside Vertex O Series web services (types90), written from
 * ABS's calls (only the members it calls); JAXB-bound so the local stand-in server can read it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CustomerCodeType {
	@XmlValue
	protected String value;
	@XmlAttribute(name = "classCode")
	protected String classCode;

	public void setValue(String value) {
		this.value = value;
	}

	public void setClassCode(String value) {
		this.classCode = value;
	}

	public String getValue() {
		return value;
	}
	public String getClassCode() {
		return classCode;
	}
}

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
public class MeasureType {
	@XmlValue
	protected java.math.BigDecimal value;
	@XmlAttribute(name = "unitOfMeasure")
	protected String unitOfMeasure;

	public void setValue(java.math.BigDecimal value) {
		this.value = value;
	}

	public void setUnitOfMeasure(String value) {
		this.unitOfMeasure = value;
	}

	public java.math.BigDecimal getValue() {
		return value;
	}
	public String getUnitOfMeasure() {
		return unitOfMeasure;
	}
}

package com.vertexinc.oseries.services.types90;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * STAND-IN (stubs/): binding type of the outside Vertex O Series web services (types90), written from
 * ABS's calls (only the members it calls); JAXB-bound so the local stand-in server can read it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TaxesType {
	@XmlElement(name = "Jurisdiction")
	protected JurisdictionType jurisdiction;
	@XmlElement(name = "CalculatedTax")
	protected java.math.BigDecimal calculatedTax;
	@XmlElement(name = "EffectiveRate")
	protected java.math.BigDecimal effectiveRate;

	public JurisdictionType getJurisdiction() {
		return jurisdiction;
	}

	public java.math.BigDecimal getCalculatedTax() {
		return calculatedTax;
	}

	public java.math.BigDecimal getEffectiveRate() {
		return effectiveRate;
	}

	public void setJurisdiction(JurisdictionType value) {
		this.jurisdiction = value;
	}
	public void setCalculatedTax(java.math.BigDecimal value) {
		this.calculatedTax = value;
	}
	public void setEffectiveRate(java.math.BigDecimal value) {
		this.effectiveRate = value;
	}
}

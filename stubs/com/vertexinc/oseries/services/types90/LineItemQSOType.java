package com.vertexinc.oseries.services.types90;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * STAND-IN (stubs/): binding type of the outside Vertex O Series web services (types90), written from
 * ABS's calls (only the members it calls); JAXB-bound so the local stand-in server can read it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LineItemQSOType {
	@XmlAttribute(name = "lineItemNumber")
	protected Long lineItemNumber;
	@XmlElement(name = "Taxes")
	protected List<TaxesType> taxes;
	@XmlElement(name = "TotalTax")
	protected java.math.BigDecimal totalTax;

	public Long getLineItemNumber() {
		return lineItemNumber;
	}

	public List<TaxesType> getTaxes() {
		if (taxes == null) {
			taxes = new ArrayList<>();
		}
		return taxes;
	}

	public java.math.BigDecimal getTotalTax() {
		return totalTax;
	}

	public void setLineItemNumber(Long value) {
		this.lineItemNumber = value;
	}
	public void setTotalTax(java.math.BigDecimal value) {
		this.totalTax = value;
	}
}

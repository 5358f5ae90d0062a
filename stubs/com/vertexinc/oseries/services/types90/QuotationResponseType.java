package com.vertexinc.oseries.services.types90;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * STAND-IN (stubs/): binding type of the outside Vertex O Series web services (types90), written from
 * ABS's calls (only the members it calls); JAXB-bound so the local stand-in server can read it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class QuotationResponseType {
	@XmlElement(name = "Customer")
	protected CustomerType customer;
	@XmlElement(name = "LineItem")
	protected List<LineItemQSOType> lineItem;

	public CustomerType getCustomer() {
		return customer;
	}

	public List<LineItemQSOType> getLineItem() {
		if (lineItem == null) {
			lineItem = new ArrayList<>();
		}
		return lineItem;
	}

	public void setCustomer(CustomerType value) {
		this.customer = value;
	}
}

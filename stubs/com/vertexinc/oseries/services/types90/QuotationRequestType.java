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
public class QuotationRequestType {
	@XmlAttribute(name = "documentDate")
	protected javax.xml.datatype.XMLGregorianCalendar documentDate;
	@XmlAttribute(name = "documentNumber")
	protected String documentNumber;
	@XmlAttribute(name = "documentType")
	protected String documentType;
	@XmlAttribute(name = "transactionType")
	protected SaleTransactionType transactionType;
	@XmlElement(name = "Seller")
	protected SellerType seller;
	@XmlElement(name = "Customer")
	protected CustomerType customer;
	@XmlElement(name = "LineItem")
	protected List<LineItemQSIType> lineItem;

	public void setDocumentDate(javax.xml.datatype.XMLGregorianCalendar value) {
		this.documentDate = value;
	}

	public void setDocumentNumber(String value) {
		this.documentNumber = value;
	}

	public void setDocumentType(String value) {
		this.documentType = value;
	}

	public void setTransactionType(SaleTransactionType value) {
		this.transactionType = value;
	}

	public void setSeller(SellerType value) {
		this.seller = value;
	}

	public void setCustomer(CustomerType value) {
		this.customer = value;
	}

	public List<LineItemQSIType> getLineItem() {
		if (lineItem == null) {
			lineItem = new ArrayList<>();
		}
		return lineItem;
	}

	public javax.xml.datatype.XMLGregorianCalendar getDocumentDate() {
		return documentDate;
	}
	public String getDocumentNumber() {
		return documentNumber;
	}
	public String getDocumentType() {
		return documentType;
	}
	public SaleTransactionType getTransactionType() {
		return transactionType;
	}
	public SellerType getSeller() {
		return seller;
	}
	public CustomerType getCustomer() {
		return customer;
	}
}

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
public class LineItemQSIType {
	@XmlAttribute(name = "lineItemNumber")
	protected Long lineItemNumber;
	@XmlElement(name = "Product")
	protected Product product;
	@XmlElement(name = "Quantity")
	protected MeasureType quantity;
	@XmlElement(name = "ExtendedPrice")
	protected java.math.BigDecimal extendedPrice;
	@XmlElement(name = "FlexibleFields")
	protected FlexibleFields flexibleFields;
	@XmlAttribute(name = "materialCode")
	protected String materialCode;
	@XmlAttribute(name = "transactionType")
	protected SaleTransactionType transactionType;

	public void setLineItemNumber(Long value) {
		this.lineItemNumber = value;
	}

	public void setProduct(Product value) {
		this.product = value;
	}

	public void setQuantity(MeasureType value) {
		this.quantity = value;
	}

	public void setExtendedPrice(java.math.BigDecimal value) {
		this.extendedPrice = value;
	}

	public void setFlexibleFields(FlexibleFields value) {
		this.flexibleFields = value;
	}

	public void setMaterialCode(String value) {
		this.materialCode = value;
	}

	public void setTransactionType(SaleTransactionType value) {
		this.transactionType = value;
	}

	public Long getLineItemNumber() {
		return lineItemNumber;
	}
	public Product getProduct() {
		return product;
	}
	public MeasureType getQuantity() {
		return quantity;
	}
	public java.math.BigDecimal getExtendedPrice() {
		return extendedPrice;
	}
	public FlexibleFields getFlexibleFields() {
		return flexibleFields;
	}
	public String getMaterialCode() {
		return materialCode;
	}
	public SaleTransactionType getTransactionType() {
		return transactionType;
	}
}

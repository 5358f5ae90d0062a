/*
 * Stores each line-item value through setters only, so nothing set here can be read back, unlike
 * the JAXB-generated USAePay class, which has a getter for each property.
 */
package com.usaepay.api.jaxws;

/**
 * STAND-IN (stubs/): binding type of the outside USAePay SOAP API, written from ABS's calls (only the members it calls); no gateway is reached. One line item of a transaction.
 */
public class LineItem {
	private String productRefNum;
	private String SKU;
	private String productName;
	private String description;
	private String unitPrice;
	private String qty;
	private boolean taxable;
	private String commodityCode;
	private String discountAmount;
	private String taxAmount;
	private String taxRate;
	private String unitOfMeasure;
	private String discountRate;

	public void setProductRefNum(String productRefNum) {
		this.productRefNum = productRefNum;
	}

	public void setSKU(String SKU) {
		this.SKU = SKU;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public void setTaxable(boolean taxable) {
		this.taxable = taxable;
	}

	public void setCommodityCode(String commodityCode) {
		this.commodityCode = commodityCode;
	}

	public void setDiscountAmount(String discountAmount) {
		this.discountAmount = discountAmount;
	}

	public void setTaxAmount(String taxAmount) {
		this.taxAmount = taxAmount;
	}

	public void setTaxRate(String taxRate) {
		this.taxRate = taxRate;
	}

	public void setUnitOfMeasure(String unitOfMeasure) {
		this.unitOfMeasure = unitOfMeasure;
	}

	public void setDiscountRate(String discountRate) {
		this.discountRate = discountRate;
	}
}

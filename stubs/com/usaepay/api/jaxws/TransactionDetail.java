/*
 * Stores transaction amounts and references through setters, with getTax as the only getter, so
 * other values cannot be read back, unlike the JAXB-generated USAePay class, which has a getter
 * for each property.
 */
package com.usaepay.api.jaxws;

/**
 * STAND-IN (stubs/): binding type of the outside USAePay SOAP API, written from ABS's calls (only the members it calls); no gateway is reached. Amounts and references of a transaction.
 */
public class TransactionDetail {
	private double amount;
	private double tax;
	private double discount;
	private double subtotal;
	private String invoice;
	private boolean nonTax;
	private String currency;
	private String shipFromZip;
	private String PONum;
	private String orderID;
	private String description;
	private String comments;
	private double duty;
	private double shipping;
	private double tip;
	private String sessionID;
	private String clerk;
	private String terminal;
	private String table;
	private boolean allowPartialAuth;

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getTax() {
		return tax;
	}

	public void setTax(double tax) {
		this.tax = tax;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public void setSubtotal(double subtotal) {
		this.subtotal = subtotal;
	}

	public void setInvoice(String invoice) {
		this.invoice = invoice;
	}

	public void setNonTax(boolean nonTax) {
		this.nonTax = nonTax;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setShipFromZip(String shipFromZip) {
		this.shipFromZip = shipFromZip;
	}

	public void setPONum(String PONum) {
		this.PONum = PONum;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setDuty(double duty) {
		this.duty = duty;
	}

	public void setShipping(double shipping) {
		this.shipping = shipping;
	}

	public void setTip(double tip) {
		this.tip = tip;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public void setClerk(String clerk) {
		this.clerk = clerk;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public void setAllowPartialAuth(boolean allowPartialAuth) {
		this.allowPartialAuth = allowPartialAuth;
	}
}

/*
 * Holds one price-ratification record: a per-customer price list ID, a customer ID, a general
 * price list ID, an int price type, an active date and a ratified flag.
 */
package obvatia.dto.customer;

import java.io.Serializable;

/**
 * Data transfer object: dtoprice ratification.
 */
public class DTOPriceRatification implements Serializable {

	private static final long serialVersionUID = 1L;
	private long priceListPerCustomerID;
	private long customerID;
	private long generalPriceListID;
	private int priceType;
	/**
	 * java.sql.Date is mutable, and the setter and getter pass the same reference, so changing the
	 * returned date changes this object too.
	 */
	private java.sql.Date dateActive;
	/**
	 * Primitive boolean; reads false until set.
	 */
	private boolean ratified;

	public long getPriceListPerCustomerID() {
		return priceListPerCustomerID;
	}

	public void setPriceListPerCustomerID(long priceListPerCustomerID) {
		this.priceListPerCustomerID = priceListPerCustomerID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getGeneralPriceListID() {
		return generalPriceListID;
	}

	public void setGeneralPriceListID(long generalPriceListID) {
		this.generalPriceListID = generalPriceListID;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public java.sql.Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(java.sql.Date dateActive) {
		this.dateActive = dateActive;
	}

	public boolean isRatified() {
		return ratified;
	}

	public void setRatified(boolean ratified) {
		this.ratified = ratified;
	}

}

/*
 * Persistent price that is both an IPOChild and an IPOPrice. It holds a price and a start date for
 * one WearerFunction, stored as given.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Data of a DefaultWearerPrice.
 */
public class DefaultWearerPrice extends PersistentObject implements IPOChild, IPOPrice {

	private static final long serialVersionUID = 1L;

	private double price;
	private Date startDate;
	private WearerFunction wearerFunction;

	public DefaultWearerPrice() {
	}

	public DefaultWearerPrice(long id) {
		setID(id);
	}

	/**
	 * Empty body: price stays 0.0, and the start date and wearer function stay null.
	 */
	public void fillDefaultValues() {
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public WearerFunction getWearerFunction() {
		return wearerFunction;
	}

	public void setWearerFunction(WearerFunction wearerFunction) {
		this.wearerFunction = wearerFunction;
	}

}

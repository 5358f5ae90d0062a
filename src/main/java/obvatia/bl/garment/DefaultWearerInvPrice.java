/*
 * Persistent IPOPrice that holds a price and a start date for one StandardInventory. The link and
 * the date stay null until set.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Data of a DefaultWearerInvPrice.
 */
public class DefaultWearerInvPrice extends PersistentObject implements IPOPrice {

	private static final long serialVersionUID = 1L;

	private double price;
	private Date startDate;
	private StandardInventory standardInventory;

	public DefaultWearerInvPrice() {
	}

	public DefaultWearerInvPrice(long id) {
		setID(id);
	}

	/**
	 * Empty body: a new instance keeps price 0.0 and null start date and inventory.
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

	public StandardInventory getStandardInventory() {
		return standardInventory;
	}

	public void setStandardInventory(StandardInventory standardInventory) {
		this.standardInventory = standardInventory;
	}

}

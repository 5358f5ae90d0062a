/*
 * Holds one price and its start date for a WearerInventory, in the same shape as WearerEmpPrice.
 * Values are only stored and returned, with price at 0.0 and both references null until set.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Data of a WearerInvPrice.
 */
public class WearerInvPrice extends PersistentObject implements IPOPrice {

	private static final long serialVersionUID = 1L;

	private Date startDate;
	private WearerInventory wearerInventory;

	public WearerInvPrice() {
	}

	public WearerInvPrice(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}


	/**
	 * A double, so an unset price and a price set to 0 both read 0.0.
	 */
	private double price;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}

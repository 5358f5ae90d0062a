/*
 * Holds one price and its start date for a WearerEmployment. Callers fill it through setters and
 * read it back, and nothing here derives, checks or compares the values.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Data of a WearerEmpPrice.
 */
public class WearerEmpPrice extends PersistentObject implements IPOPrice {

	private static final long serialVersionUID = 1L;

	private Date startDate;
	private WearerEmployment wearerEmployment;

	public WearerEmpPrice() {
	}

	public WearerEmpPrice(long id) {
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

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}


	/**
	 * A double, so it reads 0.0 both before setPrice runs and after setPrice(0); the two cases
	 * cannot be told apart.
	 */
	private double price;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}

/*
 * Holds one exchange-charge price for a customer, with a start date, as a plain record. It can be
 * passed wherever an IPOChild or a garment IPOPrice is expected. fillDefaultValues leaves the
 * price at 0 and the customer and date null.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Persistent object: customer exchange charge record, with the fields its persistence delegate reads and writes.
 */
public class CustomerExchangeCharge extends PersistentObject implements IPOChild, obvatia.bl.garment.IPOPrice {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	/**
	 * A double, so amounts carry binary floating-point rounding.
	 */
	private double price;
	private Date startDate;

	public CustomerExchangeCharge() {
		super();
	}

	public CustomerExchangeCharge(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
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

}

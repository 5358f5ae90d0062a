/*
 * Holds one customer special charge price on top of GenericSpecialChargePrice: the customer, the
 * SpecialCharge it prices, a percentage and minimum and maximum amounts. Each accessor passes its
 * value straight through.
 */
package obvatia.bl.customer;

import obvatia.bl.billing.SpecialCharge;

/**
 * Persistent object: customer special charge price record, with the fields its persistence delegate reads and writes.
 */
public class CustomerSpecialChargePrice extends GenericSpecialChargePrice {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	/**
	 * The minimum, maximum and percentage are primitive doubles that start at 0.0. Nothing here
	 * checks that the minimum stays at or below the maximum, or limits the percentage to any
	 * range.
	 */
	private double maximumAmount;
	private double minimumAmount;
	private double percentage;
	private SpecialCharge specialCharge;

	public CustomerSpecialChargePrice() {
		super();
	}

	public CustomerSpecialChargePrice(long id) {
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

	public double getMaximumAmount() {
		return maximumAmount;
	}

	public void setMaximumAmount(double maximumAmount) {
		this.maximumAmount = maximumAmount;
	}

	public double getMinimumAmount() {
		return minimumAmount;
	}

	public void setMinimumAmount(double minimumAmount) {
		this.minimumAmount = minimumAmount;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public SpecialCharge getSpecialCharge() {
		return specialCharge;
	}

	public void setSpecialCharge(SpecialCharge specialCharge) {
		this.specialCharge = specialCharge;
	}
}

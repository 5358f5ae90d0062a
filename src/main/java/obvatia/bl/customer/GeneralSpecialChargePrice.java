/*
 * Special charge price record for one SpecialCharge. Besides GenericPrice's price, it carries a
 * percentage with minimum and maximum amounts and a lastActiveDefinedPrice flag.
 */
package obvatia.bl.customer;

import obvatia.bl.billing.SpecialCharge;

/**
 * Persistent object: general special charge price record, with the fields its persistence delegate reads and writes.
 */
public class GeneralSpecialChargePrice extends GenericSpecialChargePrice {

	private static final long serialVersionUID = 1L;

	private boolean lastActiveDefinedPrice;
	/**
	 * The three amounts are doubles stored as given, and each starts at 0.0. Nothing here checks
	 * that minimumAmount is at most maximumAmount, checks the range of the percentage, or combines
	 * the three into a charge.
	 */
	private double maximumAmount;
	private double minimumAmount;
	private double percentage;
	private SpecialCharge specialCharge;

	public GeneralSpecialChargePrice() {
		super();
	}

	public GeneralSpecialChargePrice(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public boolean getLastActiveDefinedPrice() {
		return lastActiveDefinedPrice;
	}

	public void setLastActiveDefinedPrice(boolean lastActiveDefinedPrice) {
		this.lastActiveDefinedPrice = lastActiveDefinedPrice;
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

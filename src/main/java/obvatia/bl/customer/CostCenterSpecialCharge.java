/*
 * Holds a special charge for a customer and a cost centre: a code, a fixed-amount flag, a
 * frequency, minimum and maximum amounts, and a new amount and percentage. It extends
 * PersistentObjectDesc rather than PersistentObject and implements IPOChild; the accessors only
 * store and return values.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.IPOChild;

/**
 * Persistent object: cost center special charge record, with the fields its persistence delegate reads and writes.
 */
public class CostCenterSpecialCharge extends PersistentObjectDesc implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String code;
	private CostCenter costCenter;
	private Customer customer;
	/**
	 * fixedAmount is stored beside both newAmount and newPercentage; this class does not pick
	 * between them, so whoever reads the record decides which applies.
	 */
	private boolean fixedAmount;
	/**
	 * Plain int defaulting to 0.
	 */
	private int frequency;
	/**
	 * Setters store any double as given; no order between minimumAmount and maximumAmount is
	 * enforced here.
	 */
	private double maximumAmount;
	private double minimumAmount;
	private double newAmount;
	private double newPercentage;

	public CostCenterSpecialCharge() {
		super();
	}

	public CostCenterSpecialCharge(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean getFixedAmount() {
		return fixedAmount;
	}

	public void setFixedAmount(boolean fixedAmount) {
		this.fixedAmount = fixedAmount;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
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

	public double getNewAmount() {
		return newAmount;
	}

	public void setNewAmount(double newAmount) {
		this.newAmount = newAmount;
	}

	public double getNewPercentage() {
		return newPercentage;
	}

	public void setNewPercentage(double newPercentage) {
		this.newPercentage = newPercentage;
	}

}

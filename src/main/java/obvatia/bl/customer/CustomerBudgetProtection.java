/*
 * Records a customer's budget protection options as five boolean switches and four double
 * percentages, plus the owning Customer. Each switch and percentage is stored on its own. Setting
 * a flag to false does not clear its matching percentage, and no value is range-checked.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: customer budget protection record, with the fields its persistence delegate reads and writes.
 */
public class CustomerBudgetProtection extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean garmentEmblem;
	private boolean garmentLoss;
	/**
	 * Kept apart from garmentLoss. A nonzero percentage stays stored even when that flag is false.
	 */
	private double garmentLossPercentage;
	private boolean garmentMaintenance;
	private boolean garmentRepair;
	private boolean garmentSetup;
	/**
	 * Accessed through getMBYOPercentage and setMBYOPercentage, so a bean tool that derives the
	 * property name from these methods sees a different spelling than this field.
	 */
	private double mbyoPercentage;
	private double materialLossPercentage;
	private double materialMaintenancePercentage;

	public CustomerBudgetProtection() {
		super();
	}

	public CustomerBudgetProtection(long id) {
		super(id);
	}

	/**
	 * Sets nothing, so flags start false and percentages start at 0.0.
	 */
	public void fillDefaultValues() {
	}

	public boolean isGarmentEmblem() {
		return garmentEmblem;
	}

	public void setGarmentEmblem(boolean garmentEmblem) {
		this.garmentEmblem = garmentEmblem;
	}

	public boolean isGarmentLoss() {
		return garmentLoss;
	}

	public void setGarmentLoss(boolean garmentLoss) {
		this.garmentLoss = garmentLoss;
	}

	public double getGarmentLossPercentage() {
		return garmentLossPercentage;
	}

	public void setGarmentLossPercentage(double garmentLossPercentage) {
		this.garmentLossPercentage = garmentLossPercentage;
	}

	public boolean isGarmentMaintenance() {
		return garmentMaintenance;
	}

	public void setGarmentMaintenance(boolean garmentMaintenance) {
		this.garmentMaintenance = garmentMaintenance;
	}

	public boolean isGarmentRepair() {
		return garmentRepair;
	}

	public void setGarmentRepair(boolean garmentRepair) {
		this.garmentRepair = garmentRepair;
	}

	public boolean isGarmentSetup() {
		return garmentSetup;
	}

	public void setGarmentSetup(boolean garmentSetup) {
		this.garmentSetup = garmentSetup;
	}

	public double getMBYOPercentage() {
		return mbyoPercentage;
	}

	public void setMBYOPercentage(double mbyoPercentage) {
		this.mbyoPercentage = mbyoPercentage;
	}

	public double getMaterialLossPercentage() {
		return materialLossPercentage;
	}

	public void setMaterialLossPercentage(double materialLossPercentage) {
		this.materialLossPercentage = materialLossPercentage;
	}

	public double getMaterialMaintenancePercentage() {
		return materialMaintenancePercentage;
	}

	public void setMaterialMaintenancePercentage(double materialMaintenancePercentage) {
		this.materialMaintenancePercentage = materialMaintenancePercentage;
	}

	/**
	 * Declared after the accessors but stored like the other fields. A null customer is accepted.
	 */
	private Customer customer;

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}

/*
 * Holds the protection terms of a contract component: four percentages and five yes/no flags for
 * the garment services covered. The fields are independent; no method derives one from another or
 * checks a range.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Data of a ContractComponentBgProtection.
 */
public class ContractComponentBgProtection extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing here ties this value to the garmentLoss flag, so a percentage can be kept while the
	 * flag is false. Every percentage reads 0.0 until set.
	 */
	private double garmentLossPercentage;
	/**
	 * The accessor pair is named getMBYOPercentage and setMBYOPercentage, so under JavaBeans
	 * naming it forms the property MBYOPercentage, not the field name mBYOPercentage.
	 */
	private double mBYOPercentage;
	private double materialLossPercentage;
	private double materialMaintenancePercentage;
	/**
	 * All five flags default to false, so a new object covers no garment service until a setter
	 * turns one on.
	 */
	private boolean garmentEmblem;
	private boolean garmentLoss;
	private boolean garmentMaintenance;
	private boolean garmentRepair;
	private boolean garmentSetup;

	public ContractComponentBgProtection() {
	}

	public ContractComponentBgProtection(long id) {
		setID(id);
	}

	/**
	 * Changes nothing, so all percentages stay 0.0 and all flags stay false.
	 */
	public void fillDefaultValues() {
	}

	public double getGarmentLossPercentage() {
		return garmentLossPercentage;
	}

	public void setGarmentLossPercentage(double garmentLossPercentage) {
		this.garmentLossPercentage = garmentLossPercentage;
	}

	public double getMBYOPercentage() {
		return mBYOPercentage;
	}

	public void setMBYOPercentage(double mBYOPercentage) {
		this.mBYOPercentage = mBYOPercentage;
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

}

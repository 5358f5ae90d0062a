/*
 * Holds a contract product's protection terms: five garment flags, a compliancy rule and four
 * percentages. In place of the component's material loss and maintenance percentages it keeps two
 * specific percentages. Nothing here links it to a contract or product, and no method derives or
 * checks any value.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Data of a ContractProductBgProtection.
 */
public class ContractProductBgProtection extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A raw int with no allowed range checked here; an unset rule reads 0.
	 */
	private int compliancyRule;
	private boolean garmentEmblem;
	private boolean garmentLoss;
	/**
	 * Kept apart from the garmentLoss flag; nothing here makes the percentage count only when that
	 * flag is true.
	 */
	private double garmentLossPercentage;
	private boolean garmentMaintenance;
	private boolean garmentRepair;
	private boolean garmentSetup;
	/**
	 * As in ContractComponentBgProtection, the accessor pair is getMBYOPercentage and
	 * setMBYOPercentage, so the JavaBeans property name is MBYOPercentage.
	 */
	private double mBYOPercentage;
	private double mLPSpecificPercentage;
	/**
	 * Its accessors are getMmpSpecificPercentage and setMmpSpecificPercentage, in mixed case
	 * unlike those of mLPSpecificPercentage, so the two property names differ in form.
	 */
	private double mmpSpecificPercentage;

	public ContractProductBgProtection() {
	}

	public ContractProductBgProtection(long id) {
		setID(id);
	}

	/**
	 * Changes nothing, so every flag stays false, every percentage 0.0 and the rule 0.
	 */
	public void fillDefaultValues() {
	}

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public void setCompliancyRule(int compliancyRule) {
		this.compliancyRule = compliancyRule;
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
		return mBYOPercentage;
	}

	public void setMBYOPercentage(double mBYOPercentage) {
		this.mBYOPercentage = mBYOPercentage;
	}

	public double getMLPSpecificPercentage() {
		return mLPSpecificPercentage;
	}

	public void setMLPSpecificPercentage(double mLPSpecificPercentage) {
		this.mLPSpecificPercentage = mLPSpecificPercentage;
	}

	public double getMmpSpecificPercentage() {
		return mmpSpecificPercentage;
	}

	public void setMmpSpecificPercentage(double mmpSpecificPercentage) {
		this.mmpSpecificPercentage = mmpSpecificPercentage;
	}

}

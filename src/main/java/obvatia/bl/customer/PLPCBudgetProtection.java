/*
 * Groups the budget-protection settings of a customer product list: five garment flags, six
 * percentage doubles and a raw list of prices. The fields are independent, and no flag switches a
 * percentage on or off in this class, so garmentLoss false with garmentLossPercentage 5.0 is
 * stored as it is.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * Persistent object: plpcbudget protection record, with the fields its persistence delegate reads and writes.
 */
public class PLPCBudgetProtection extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A raw ArrayList; getAllPrices returns this same list, so edits made through it change the
	 * stored prices.
	 */
	private ArrayList allPrices;
	private boolean garmentEmblem;
	private boolean garmentLoss;
	/**
	 * Every percentage here is a double with no range check, 0.0 until set.
	 */
	private double garmentLossPercentage;
	private boolean garmentMaintenance;
	private boolean garmentRepair;
	private boolean garmentSetup;
	/**
	 * Accessed as getMBYOPercentage and setMBYOPercentage, with the letters in upper case.
	 */
	private double mbyoPercentage;
	private double materialLossPercentage;
	private double materialMaintenancePercentage;
	/**
	 * mlpSpecificPercentage and mmpSpecificPercentage are two separate values; this field holds
	 * one number and does not look up any MmpSpecificPercentage record.
	 */
	private double mlpSpecificPercentage;
	private double mmpSpecificPercentage;

	public PLPCBudgetProtection() {
		super();
	}

	public PLPCBudgetProtection(long id) {
		super(id);
	}

	/**
	 * Empty, so a new instance has every flag false, every percentage 0.0 and a null price list.
	 */
	public void fillDefaultValues() {
	}

	public ArrayList getAllPrices() {
		return allPrices;
	}

	public void setAllPrices(ArrayList allPrices) {
		this.allPrices = allPrices;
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

	public double getMlpSpecificPercentage() {
		return mlpSpecificPercentage;
	}

	public void setMlpSpecificPercentage(double mlpSpecificPercentage) {
		this.mlpSpecificPercentage = mlpSpecificPercentage;
	}

	public double getMmpSpecificPercentage() {
		return mmpSpecificPercentage;
	}

	public void setMmpSpecificPercentage(double mmpSpecificPercentage) {
		this.mmpSpecificPercentage = mmpSpecificPercentage;
	}
}

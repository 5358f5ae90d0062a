/*
 * Holds eight boolean protection switches, each with a plain getter and setter, plus the customer
 * they concern. Five cover garments (emblem, loss, maintenance, repair, setup), one covers MBYO,
 * and two cover material (loss, maintenance). fillDefaultValues does nothing, so every switch
 * starts false.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: distrib point bg protection record, with the fields its persistence delegate reads and writes.
 */
public class DistribPointBgProtection extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Most boolean accessors use get-style names. Only garmentSetup uses isGarmentSetup.
	 */
	private boolean garmentEmblem;
	private boolean garmentLoss;
	private boolean garmentMaintenance;
	private boolean garmentRepair;
	private boolean garmentSetup;
	/**
	 * The field is named mbyoProtection, but its accessors spell it getMBYOProtection and
	 * setMBYOProtection in capitals.
	 */
	private boolean mbyoProtection;
	/**
	 * The material switches are separate fields from the garment switches of the same name.
	 * Setting materialLoss does not touch garmentLoss.
	 */
	private boolean materialLoss;
	private boolean materialMaintenance;

	public DistribPointBgProtection() {
		super();
	}

	public DistribPointBgProtection(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public boolean getGarmentEmblem() {
		return garmentEmblem;
	}

	public void setGarmentEmblem(boolean garmentEmblem) {
		this.garmentEmblem = garmentEmblem;
	}

	public boolean getGarmentLoss() {
		return garmentLoss;
	}

	public void setGarmentLoss(boolean garmentLoss) {
		this.garmentLoss = garmentLoss;
	}

	public boolean getGarmentMaintenance() {
		return garmentMaintenance;
	}

	public void setGarmentMaintenance(boolean garmentMaintenance) {
		this.garmentMaintenance = garmentMaintenance;
	}

	public boolean getGarmentRepair() {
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

	public boolean getMBYOProtection() {
		return mbyoProtection;
	}

	public void setMBYOProtection(boolean mbyoProtection) {
		this.mbyoProtection = mbyoProtection;
	}

	public boolean getMaterialLoss() {
		return materialLoss;
	}

	public void setMaterialLoss(boolean materialLoss) {
		this.materialLoss = materialLoss;
	}

	public boolean getMaterialMaintenance() {
		return materialMaintenance;
	}

	public void setMaterialMaintenance(boolean materialMaintenance) {
		this.materialMaintenance = materialMaintenance;
	}

	/** The customer that the distribution point belongs to. */
	private Customer customer;

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}

/*
 * One entry in a ClientCategory's list, holding an amount cap and an invoiceTo code for one
 * inventory category. The cap is a double that starts at 0.0, and no check here keeps it positive.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Data of a ClientCategoryInventory.
 */
public class ClientCategoryInventory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double cappedAmount;
	private InventoryCategory inventoryCategory;
	private int invoiceTo;

	public ClientCategoryInventory() {
	}

	public ClientCategoryInventory(long id) {
		setID(id);
	}

	/**
	 * Sets nothing; the inventory category stays null until set.
	 */
	public void fillDefaultValues() {
	}

	public double getCappedAmount() {
		return cappedAmount;
	}

	public void setCappedAmount(double cappedAmount) {
		this.cappedAmount = cappedAmount;
	}

	public InventoryCategory getInventoryCategory() {
		return inventoryCategory;
	}

	public void setInventoryCategory(InventoryCategory inventoryCategory) {
		this.inventoryCategory = inventoryCategory;
	}

	public int getInvoiceTo() {
		return invoiceTo;
	}

	public void setInvoiceTo(int invoiceTo) {
		this.invoiceTo = invoiceTo;
	}

}

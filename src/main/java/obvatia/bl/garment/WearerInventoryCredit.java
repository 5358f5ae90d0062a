/*
 * Holds one credit against a wearer's inventory entry: an amount, a quantity, a return date, a
 * cost centre and the inventory entry it belongs to. Values are stored as given, with no checks.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.CostCenter;
import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Data of a WearerInventoryCredit.
 */
public class WearerInventoryCredit extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double amount;
	private int quantity;
	private Date returnDate;

	public WearerInventoryCredit() {
	}

	/**
	 * Gives a credit for an existing id; numbers stay 0 and references null until they are set.
	 */
	public WearerInventoryCredit(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public Date getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(Date returnDate) {
		this.returnDate = returnDate;
	}

	private CostCenter costCenter;
	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	private WearerInventory wearerInventory;
	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}

}

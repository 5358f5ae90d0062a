package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a OrderPriority.
 */
public class OrderPriority extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;

	public OrderPriority() {
	}

	public OrderPriority(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	private int purchaseCategory;
	public int getPurchaseCategory() {
		return purchaseCategory;
	}

	public void setPurchaseCategory(int purchaseCategory) {
		this.purchaseCategory = purchaseCategory;
	}

}

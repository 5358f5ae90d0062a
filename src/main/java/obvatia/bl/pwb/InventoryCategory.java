/*
 * An inventory category with a category code and an int setting named
 * clientCategoryInventoryInvoiceTo, tied to a product and a client category by their IDs rather
 * than by objects.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Data of a InventoryCategory.
 */
public class InventoryCategory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String categoryCode;
	private int clientCategoryInventoryInvoiceTo;

	public InventoryCategory() {
	}

	public InventoryCategory(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public int getClientCategoryInventoryInvoiceTo() {
		return clientCategoryInventoryInvoiceTo;
	}

	public void setClientCategoryInventoryInvoiceTo(int clientCategoryInventoryInvoiceTo) {
		this.clientCategoryInventoryInvoiceTo = clientCategoryInventoryInvoiceTo;
	}

	/**
	 * A bare ID, so the product itself has to be loaded separately; 0 until set.
	 */
	private long productID;

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	/**
	 * Like productID, this is a primitive long ID of the client category and is 0 until set.
	 */
	private long clientCategoryID;

	public long getClientCategoryID() {
		return clientCategoryID;
	}

	public void setClientCategoryID(long clientCategoryID) {
		this.clientCategoryID = clientCategoryID;
	}
}

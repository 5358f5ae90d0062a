/*
 * Serializable transfer form of the OrLabelsPerWorkstation data. It replaces the FinishingMethod,
 * Product and SizeDefinition objects with their long ids, so only three ids and a quantity are
 * carried, and every id reads zero until set.
 */
package obvatia.bl.ors;

import java.io.Serializable;

/**
 * Data of a DTOOrLabelsPerWorkstation.
 */
public class DTOOrLabelsPerWorkstation implements Serializable {

	private static final long serialVersionUID = 1L;

	private long finishingMethodID;
	private long productID;
	private int quantity;
	private long sizeID;

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public long getSizeID() {
		return sizeID;
	}

	public void setSizeID(long sizeID) {
		this.sizeID = sizeID;
	}

}

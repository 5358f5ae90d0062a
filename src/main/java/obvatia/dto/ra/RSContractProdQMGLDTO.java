/*
 * Holds two numeric ids and three int maximums as plain read-write properties. No check ties the
 * maximums to each other or forbids negatives.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Data of a RSContractProdQMGLDTO.
 */
public class RSContractProdQMGLDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long contractProdId;
	private long contractQMGroupId;
	/**
	 * All three maximums read 0 when never set, and this class gives 0 no special meaning.
	 */
	private int maxCirculatingInventory;
	/**
	 * The field and its accessors share the spelling Qantity, so the bean property is
	 * maxBillingQantity; renaming the accessors changes the property name that callers see.
	 */
	private int maxBillingQantity;
	private int maxDeliveryQuantity;

	public long getContractProdId() {
		return contractProdId;
	}

	public void setContractProdId(long contractProdId) {
		this.contractProdId = contractProdId;
	}

	public long getContractQMGroupId() {
		return contractQMGroupId;
	}

	public void setContractQMGroupId(long contractQMGroupId) {
		this.contractQMGroupId = contractQMGroupId;
	}

	public int getMaxCirculatingInventory() {
		return maxCirculatingInventory;
	}

	public void setMaxCirculatingInventory(int maxCirculatingInventory) {
		this.maxCirculatingInventory = maxCirculatingInventory;
	}

	public int getMaxBillingQantity() {
		return maxBillingQantity;
	}

	public void setMaxBillingQantity(int maxBillingQantity) {
		this.maxBillingQantity = maxBillingQantity;
	}

	public int getMaxDeliveryQuantity() {
		return maxDeliveryQuantity;
	}

	public void setMaxDeliveryQuantity(int maxDeliveryQuantity) {
		this.maxDeliveryQuantity = maxDeliveryQuantity;
	}

}

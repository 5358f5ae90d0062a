package obvatia.dto.contract;

import obvatia.bl.PersistentObject;

/**
 * A customer's product-list line (PLPC) by its ID and its customer, product, size and finishing method IDs,
 * as the QMG limit checks pass it to the delivery-line and rental-quantity look-ups.
 */
public class DTOProductListPerCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * These ids are separate from the PLPC id held by PersistentObject. Each defaults to 0 when
	 * unset.
	 */
	private long customerID;
	private long productID;
	private long sizeDefinitionID;
	private long finishingMethodID;

	public DTOProductListPerCustomer() {
	}

	/**
	 * This passes the PLPC id to PersistentObject. This class declares no id field of its own.
	 */
	public DTOProductListPerCustomer(long plpcID) {
		super(plpcID);
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

}

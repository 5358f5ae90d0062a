/*
 * Stores a quantity and a percentage for one pairing of a product-list-per-customer record and a
 * delivery day, both referenced by plain long IDs rather than objects.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: auto soil quantity record, with the fields its persistence delegate reads and writes.
 */
public class AutoSoilQuantity extends PersistentObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Both links are primitive longs, so an unset link reads as 0, not null, and loading the
	 * linked records is left to the caller.
	 */
	private long productListPerCustomerID;
	private long deliveryDayID;
	private int quantity;
	private double percentage;


	public AutoSoilQuantity() {
		super();
	}

	public AutoSoilQuantity(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}
	public long getProductListPerCustomerID() {
		return productListPerCustomerID;
	}

	public void setProductListPerCustomerID(long productListPerCustomerID) {
		this.productListPerCustomerID = productListPerCustomerID;
	}

	public long getDeliveryDayID() {
		return deliveryDayID;
	}

	public void setDeliveryDayID(long deliveryDayID) {
		this.deliveryDayID = deliveryDayID;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

}

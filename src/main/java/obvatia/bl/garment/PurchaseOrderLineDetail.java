/*
 * Holds one detail row under a PurchaseOrderLine: an origin code, a CustomerLink, prewash text, a
 * customer-owned flag, and ordered, plain, received and cancelled quantities. Its accessors store
 * and return fields unchecked, and setting purchaseOrderLine does not add this row to that line's
 * detail list.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;

/**
 * Data of a PurchaseOrderLineDetail.
 */
public class PurchaseOrderLineDetail extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * An int code with no meaning attached in this class; PurchaseOrderHeader has its own origin
	 * field.
	 */
	private int origin;
	private PurchaseOrderLine purchaseOrderLine;
	private CustomerLink customerLink;
	/**
	 * Spelled prewash here, prewashBySupplier on PurchaseOrderLine and preWash on
	 * PurchaseRequisition.
	 */
	private String prewash;
	private int quantityCancelled;
	private boolean customerOwned;

	public PurchaseOrderLineDetail() {
	}

	public PurchaseOrderLineDetail(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public PurchaseOrderLine getPurchaseOrderLine() {
		return purchaseOrderLine;
	}

	public void setPurchaseOrderLine(PurchaseOrderLine purchaseOrderLine) {
		this.purchaseOrderLine = purchaseOrderLine;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public String getPrewash() {
		return prewash;
	}

	public void setPrewash(String prewash) {
		this.prewash = prewash;
	}

	public int getQuantityCancelled() {
		return quantityCancelled;
	}

	public void setQuantityCancelled(int quantityCancelled) {
		this.quantityCancelled = quantityCancelled;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	/**
	 * Declared after the methods above, like quantity and quantityReceived below; the four
	 * quantity ints start at 0 and none is computed from another.
	 */
	private int quantityOrdered;
	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	private int quantity;
	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	private int quantityReceived;
	public int getQuantityReceived() {
		return quantityReceived;
	}

	public void setQuantityReceived(int quantityReceived) {
		this.quantityReceived = quantityReceived;
	}

}

/*
 * Holds a purchase price tied to one delivery day, as a child persistent object with plain getters
 * and setters.
 */
package obvatia.bl.product;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryDay;

/**
 * Data of a AggSupplierPriceTerms.
 */
public class AggSupplierPriceTerms extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private DeliveryDay deliveryDay;
	/**
	 * The purchase price is stored as passed, with no rounding or range check, and it is 0 until
	 * set.
	 */
	private double purchasePrice;

	public AggSupplierPriceTerms() {
	}

	public AggSupplierPriceTerms(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public DeliveryDay getDeliveryDay() {
		return deliveryDay;
	}

	public void setDeliveryDay(DeliveryDay deliveryDay) {
		this.deliveryDay = deliveryDay;
	}

	public double getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

}

/*
 * Carries one supplier ordering term as a plain Serializable transfer object: the supplier model,
 * product and product-size ids, a unique code, delivery days, a pre-wash value, the ordered
 * quantity, and both the plain and the aggregated purchase price with the aggregated level and
 * delivery term. The ids are raw longs rather than object references, so an unset id reads as 0.
 * Every field has an unchecked getter and setter.
 */
package obvatia.bl.product;

import java.io.Serializable;

/**
 * Data of a DTOSupplierOrderingTerm.
 */
public class DTOSupplierOrderingTerm implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Level of the aggregated supplier price term; an int that reads 0 until set.
	 */
	private int aggSupplierPriceTermLevel;
	/** Delivery days of the aggregated supplier price term that matched. */
	private int aggDeliveryTerm;
	private String codeUniquely;
	/**
	 * Kept apart from aggDeliveryTerm, so the term's own delivery days and the aggregated ones can
	 * differ; nothing here reconciles them.
	 */
	private int deliveryDays;
	private String preWash;
	private int qtyOrdered;
	private long supplierModelID;
	private long supplierProductID;
	private long supplierProductSizeID;

	public int getAggSupplierPriceTermLevel() {
		return aggSupplierPriceTermLevel;
	}

	public void setAggSupplierPriceTermLevel(int aggSupplierPriceTermLevel) {
		this.aggSupplierPriceTermLevel = aggSupplierPriceTermLevel;
	}

	public int getAggDeliveryTerm() {
		return aggDeliveryTerm;
	}

	public void setAggDeliveryTerm(int aggDeliveryTerm) {
		this.aggDeliveryTerm = aggDeliveryTerm;
	}

	public String getCodeUniquely() {
		return codeUniquely;
	}

	public void setCodeUniquely(String codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public int getDeliveryDays() {
		return deliveryDays;
	}

	public void setDeliveryDays(int deliveryDays) {
		this.deliveryDays = deliveryDays;
	}

	public String getPreWash() {
		return preWash;
	}

	public void setPreWash(String preWash) {
		this.preWash = preWash;
	}

	public int getQtyOrdered() {
		return qtyOrdered;
	}

	public void setQtyOrdered(int qtyOrdered) {
		this.qtyOrdered = qtyOrdered;
	}

	public long getSupplierModelID() {
		return supplierModelID;
	}

	public void setSupplierModelID(long supplierModelID) {
		this.supplierModelID = supplierModelID;
	}

	public long getSupplierProductID() {
		return supplierProductID;
	}

	public void setSupplierProductID(long supplierProductID) {
		this.supplierProductID = supplierProductID;
	}

	public long getSupplierProductSizeID() {
		return supplierProductSizeID;
	}

	public void setSupplierProductSizeID(long supplierProductSizeID) {
		this.supplierProductSizeID = supplierProductSizeID;
	}

	/**
	 * Stored next to purchasePrice as a separate double; neither is derived from the other in this
	 * class.
	 */
	private double aggPurchasePrice;
	public double getAggPurchasePrice() {
		return aggPurchasePrice;
	}

	public void setAggPurchasePrice(double aggPurchasePrice) {
		this.aggPurchasePrice = aggPurchasePrice;
	}

	private double purchasePrice;
	public double getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

}

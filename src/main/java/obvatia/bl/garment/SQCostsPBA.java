/*
 * Holds one row of cost figures under a StatusQuoHeader for a customer, product, size definition
 * and finishing method. Quantities (circulating, processed, sold) are longs, the cost prices and
 * the residual value are doubles, and the price factor is an int. The class only stores these
 * values and derives none from another, so callers must set each one.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Data of a SQCostsPBA.
 */
public class SQCostsPBA extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private long circulatingInventory;
	private Customer customer;
	private FinishingMethod finishingMethod;
	/**
	 * The three cost prices and residualValue are doubles, so sums of them carry binary
	 * floating-point rounding; no rounding happens here.
	 */
	private double merchandiseCostPrice;
	/**
	 * An int, unlike the double prices; nothing in this class applies it to any price.
	 */
	private int priceFactor;
	private long processedQty;
	private double processingCostPrice;
	private Product product;
	private double purchaseCostPrice;
	private double residualValue;
	private SizeDefinition sizeDefinition;
	private long soldQty;
	/**
	 * The parent header. The class is declared an IPOChild, and this is its only field of type
	 * StatusQuoHeader.
	 */
	private StatusQuoHeader statusQuoHeader;

	public SQCostsPBA() {
	}

	/**
	 * Sets only the ID; all figures stay 0 and all references null.
	 */
	public SQCostsPBA(long id) {
		setID(id);
	}

	/**
	 * Empty, so a new row keeps null references and zero quantities and prices until they are set.
	 */
	public void fillDefaultValues() {
	}

	public long getCirculatingInventory() {
		return circulatingInventory;
	}

	public void setCirculatingInventory(long circulatingInventory) {
		this.circulatingInventory = circulatingInventory;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public double getMerchandiseCostPrice() {
		return merchandiseCostPrice;
	}

	public void setMerchandiseCostPrice(double merchandiseCostPrice) {
		this.merchandiseCostPrice = merchandiseCostPrice;
	}

	public int getPriceFactor() {
		return priceFactor;
	}

	public void setPriceFactor(int priceFactor) {
		this.priceFactor = priceFactor;
	}

	public long getProcessedQty() {
		return processedQty;
	}

	public void setProcessedQty(long processedQty) {
		this.processedQty = processedQty;
	}

	public double getProcessingCostPrice() {
		return processingCostPrice;
	}

	public void setProcessingCostPrice(double processingCostPrice) {
		this.processingCostPrice = processingCostPrice;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public double getPurchaseCostPrice() {
		return purchaseCostPrice;
	}

	public void setPurchaseCostPrice(double purchaseCostPrice) {
		this.purchaseCostPrice = purchaseCostPrice;
	}

	public double getResidualValue() {
		return residualValue;
	}

	public void setResidualValue(double residualValue) {
		this.residualValue = residualValue;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public long getSoldQty() {
		return soldQty;
	}

	public void setSoldQty(long soldQty) {
		this.soldQty = soldQty;
	}

	public StatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	public void setStatusQuoHeader(StatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
	}

}

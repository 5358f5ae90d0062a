/*
 * Plain mutable record, persisted through PersistentObject, that holds a set of quantity counters
 * linked to a StatusQuoHeader for one combination of customer, department, distribution point,
 * finishing method, product and size definition. Eight fields hold quantities, and four hold
 * variation values paired with four of those quantities (free season, rent stop, rented and
 * sample). No method relates the counters to each other: nothing sums, compares or range-checks
 * them, so the caller must compute any total or variation and keep it consistent.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Data of a SQMatInCirculation.
 */
public class SQMatInCirculation extends PersistentObject {

	/**
	 * Fixed serialization version; Java serialization compares it when reading stored objects, so
	 * changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private Customer customer;
	private Department department;
	private DistributionPoint distributionPoint;
	private FinishingMethod finishingMethod;
	private Product product;
	/**
	 * All counters are long and start at 0; the setters take any long, negatives included, since
	 * nothing checks them.
	 */
	private long qtyChargeableStock;
	private long qtyFreeOfCharge;
	private long qtyFreeSeason;
	private long qtyLoan;
	private long qtyNominalStock;
	private long qtyRentStop;
	private long qtyRented;
	private long qtySample;
	private SizeDefinition sizeDefinition;
	private StatusQuoHeader statusQuoHeader;
	/**
	 * Only four quantities have a variation field; chargeable stock, free of charge, loan and
	 * nominal stock have no paired variation field in this class.
	 */
	private long variationQtyFreeSeason;
	private long variationQtyRentStop;
	private long variationQtyRented;
	private long variationQtySample;

	public SQMatInCirculation() {
	}

	/**
	 * Passes the id to PersistentObject's setID; every other field keeps its Java default (null or
	 * 0).
	 */
	public SQMatInCirculation(long id) {
		setID(id);
	}

	/**
	 * Empty: it sets no defaults, so the counters stay 0 and the references null.
	 */
	public void fillDefaultValues() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public long getQtyChargeableStock() {
		return qtyChargeableStock;
	}

	public void setQtyChargeableStock(long qtyChargeableStock) {
		this.qtyChargeableStock = qtyChargeableStock;
	}

	public long getQtyFreeOfCharge() {
		return qtyFreeOfCharge;
	}

	public void setQtyFreeOfCharge(long qtyFreeOfCharge) {
		this.qtyFreeOfCharge = qtyFreeOfCharge;
	}

	public long getQtyFreeSeason() {
		return qtyFreeSeason;
	}

	public void setQtyFreeSeason(long qtyFreeSeason) {
		this.qtyFreeSeason = qtyFreeSeason;
	}

	public long getQtyLoan() {
		return qtyLoan;
	}

	public void setQtyLoan(long qtyLoan) {
		this.qtyLoan = qtyLoan;
	}

	public long getQtyNominalStock() {
		return qtyNominalStock;
	}

	public void setQtyNominalStock(long qtyNominalStock) {
		this.qtyNominalStock = qtyNominalStock;
	}

	public long getQtyRentStop() {
		return qtyRentStop;
	}

	public void setQtyRentStop(long qtyRentStop) {
		this.qtyRentStop = qtyRentStop;
	}

	public long getQtyRented() {
		return qtyRented;
	}

	public void setQtyRented(long qtyRented) {
		this.qtyRented = qtyRented;
	}

	public long getQtySample() {
		return qtySample;
	}

	public void setQtySample(long qtySample) {
		this.qtySample = qtySample;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public StatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	public void setStatusQuoHeader(StatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
	}

	public long getVariationQtyFreeSeason() {
		return variationQtyFreeSeason;
	}

	public void setVariationQtyFreeSeason(long variationQtyFreeSeason) {
		this.variationQtyFreeSeason = variationQtyFreeSeason;
	}

	public long getVariationQtyRentStop() {
		return variationQtyRentStop;
	}

	public void setVariationQtyRentStop(long variationQtyRentStop) {
		this.variationQtyRentStop = variationQtyRentStop;
	}

	public long getVariationQtyRented() {
		return variationQtyRented;
	}

	public void setVariationQtyRented(long variationQtyRented) {
		this.variationQtyRented = variationQtyRented;
	}

	public long getVariationQtySample() {
		return variationQtySample;
	}

	public void setVariationQtySample(long variationQtySample) {
		this.variationQtySample = variationQtySample;
	}

}

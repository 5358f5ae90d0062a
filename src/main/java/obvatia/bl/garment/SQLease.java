/*
 * Plain mutable record, persisted through PersistentObject, that ties a price and a quantity to a
 * customer, distribution point, product, size definition, wearer employment and StatusQuoHeader,
 * plus a list of detail objects. Callers fill it with the setters after either constructor. The
 * class computes and checks nothing, so every field keeps its Java default (null, 0 or 0.0) until
 * it is set.
 */
package obvatia.bl.garment;

import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Data of a SQLease.
 */
public class SQLease extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private DistributionPoint distributionPoint;
	/**
	 * Holds a bare id rather than a reference to an invoice header object; it stays 0 until
	 * setInvoiceHeaderID is called.
	 */
	private long invoiceHeaderID;
	private double price;
	private Product product;
	private long quantity;
	private SizeDefinition sizeDefinition;
	private StatusQuoHeader statusQuoHeader;
	private WearerEmployment wearerEmployment;
	/**
	 * Typed as PersistentObject, so the list accepts any persistent subtype; it is null until set.
	 */
	private List<PersistentObject> allSQLeaseDetails;

	public SQLease() {
	}

	public SQLease(long id) {
		setID(id);
	}

	/**
	 * Empty, so calling it leaves every field as it was.
	 */
	public void fillDefaultValues() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	public void setInvoiceHeaderID(long invoiceHeaderID) {
		this.invoiceHeaderID = invoiceHeaderID;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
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

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public List<PersistentObject> getAllSQLeaseDetails() {
		return allSQLeaseDetails;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes made through either reference
	 * are seen by both.
	 */
	public void setAllSQLeaseDetails(List<PersistentObject> allSQLeaseDetails) {
		this.allSQLeaseDetails = allSQLeaseDetails;
	}

}

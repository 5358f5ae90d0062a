/*
 * Holds one line of a standard delivery: the amounts per day, the dates it is active between, the
 * delivery scheme, rent and free quantities, the season, the product list it draws on and a total.
 * It links up to its StandardDelivery, and the amount details and temporary stops point back to
 * it. All fields are plain state; the only logic is the extra setDeliveryScheme overload that
 * turns a per-week scheme into a DeliveryScheme reference.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * Persistent object: standard delivery line record, with the fields its persistence delegate reads and writes.
 */
public class StandardDeliveryLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Elements are obvatia.bl.AmountPerDay, named in full; the list is null until set and the
	 * getter returns the same instance, so changes made through it change this line.
	 */
	private ArrayList<obvatia.bl.AmountPerDay> allAmounts;
	private int changeFlags;
	private Date dateActive;
	private Date dateInactive;
	private DeliveryScheme deliveryScheme;
	private int fixedRentQuantity;
	private ProductListPerCustomer productListPerCustomer;
	/**
	 * Held alongside the productListPerCustomer object; the two setters are independent, so the id
	 * and the object can disagree unless the caller sets both.
	 */
	private long productListPerCustomerID;
	private ProductListPerDistributionPoint productListPerDistrPoint;
	private int qtyFreeOfCharge;
	private Season season;
	private StandardDelivery standardDelivery;
	/**
	 * Set directly; nothing in this class sums allAmounts into it.
	 */
	private int total;

	public StandardDeliveryLine() {
		super();
	}

	public StandardDeliveryLine(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public ArrayList<obvatia.bl.AmountPerDay> getAllAmounts() {
		return allAmounts;
	}

	public void setAllAmounts(ArrayList<obvatia.bl.AmountPerDay> allAmounts) {
		this.allAmounts = allAmounts;
	}

	public int getChangeFlags() {
		return changeFlags;
	}

	public void setChangeFlags(int changeFlags) {
		this.changeFlags = changeFlags;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

	public int getFixedRentQuantity() {
		return fixedRentQuantity;
	}

	public void setFixedRentQuantity(int fixedRentQuantity) {
		this.fixedRentQuantity = fixedRentQuantity;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public long getProductListPerCustomerID() {
		return productListPerCustomerID;
	}

	public void setProductListPerCustomerID(long productListPerCustomerID) {
		this.productListPerCustomerID = productListPerCustomerID;
	}

	public ProductListPerDistributionPoint getProductListPerDistrPoint() {
		return productListPerDistrPoint;
	}

	public void setProductListPerDistrPoint(ProductListPerDistributionPoint productListPerDistrPoint) {
		this.productListPerDistrPoint = productListPerDistrPoint;
	}

	public int getQtyFreeOfCharge() {
		return qtyFreeOfCharge;
	}

	public void setQtyFreeOfCharge(int qtyFreeOfCharge) {
		this.qtyFreeOfCharge = qtyFreeOfCharge;
	}

	public Season getSeason() {
		return season;
	}

	public void setSeason(Season season) {
		this.season = season;
	}

	public StandardDelivery getStandardDelivery() {
		return standardDelivery;
	}

	public void setStandardDelivery(StandardDelivery standardDelivery) {
		this.standardDelivery = standardDelivery;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
	/**
	 * Sets the scheme from a per-week customer scheme named by the web service: the line keeps the
	 * delivery scheme of that id.
	 */
	public void setDeliveryScheme(CustomerDeliverySchemePerWeek schemePerWeek) {
		// Builds a new DeliveryScheme from the per-week scheme's id alone, so a scheme with id 42
		// gives new DeliveryScheme(42); null clears the scheme. A bare null argument matches both
		// setDeliveryScheme overloads and does not compile, so callers must cast it.
		this.deliveryScheme = schemePerWeek == null ? null : new DeliveryScheme(schemePerWeek.getID());
	}

}

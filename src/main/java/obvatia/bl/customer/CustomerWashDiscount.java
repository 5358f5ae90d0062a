/*
 * Holds one customer wash discount on top of GenericDiscount: the discount value, the owning
 * ProductListPerCustomer, a start date, and two audit pairs that record who created and who
 * ratified the record and when. Every accessor reads or writes its field directly.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Persistent object: customer wash discount record, with the fields its persistence delegate reads and writes.
 */
public class CustomerWashDiscount extends GenericDiscount {

	private static final long serialVersionUID = 1L;

	/**
	 * Creation and ratification are each recorded as a Timestamp plus a user id. The ids are
	 * primitive longs that read 0 until set, while the timestamps stay null.
	 */
	private Timestamp creationTimestamp;
	private long creationUserID;
	/**
	 * The discount is a primitive double, 0.0 on a new record, and is stored without any range
	 * check.
	 */
	private double discount;
	private ProductListPerCustomer productListPerCustomer;
	/**
	 * ratificationStartDate is a field of its own, separate from startDate below, and nothing here
	 * keeps the two in line. Both are java.sql.Date and start as null.
	 */
	private Date ratificationStartDate;
	private Timestamp ratificationTimestamp;
	private long ratificationUserID;
	private Date startDate;

	public CustomerWashDiscount() {
		super();
	}

	public CustomerWashDiscount(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public long getCreationUserID() {
		return creationUserID;
	}

	public void setCreationUserID(long creationUserID) {
		this.creationUserID = creationUserID;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public Date getRatificationStartDate() {
		return ratificationStartDate;
	}

	public void setRatificationStartDate(Date ratificationStartDate) {
		this.ratificationStartDate = ratificationStartDate;
	}

	public Timestamp getRatificationTimestamp() {
		return ratificationTimestamp;
	}

	public void setRatificationTimestamp(Timestamp ratificationTimestamp) {
		this.ratificationTimestamp = ratificationTimestamp;
	}

	public long getRatificationUserID() {
		return ratificationUserID;
	}

	public void setRatificationUserID(long ratificationUserID) {
		this.ratificationUserID = ratificationUserID;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}

/*
 * Links a customer to a weighing category with an active and an inactive date, as plain fields
 * with getters and setters. The setters accept null and do not compare the two dates.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.WeighingCategory;

/**
 * Persistent object: weighing category per customer record, with the fields its persistence delegate reads and writes.
 */
public class WeighingCategoryPerCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;
	private Customer customer;
	private java.sql.Date dateActive;
	private java.sql.Date dateInactive;

	private WeighingCategory weighingCategory;

	public WeighingCategoryPerCustomer() {
		super();
	}

	public WeighingCategoryPerCustomer(long id) {
		super(id);
	}

	/**
	 * Sets nothing, so a new record keeps a null customer, category and dates until the setters
	 * fill them.
	 */
	public void fillDefaultValues() {
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}
	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public java.sql.Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(java.sql.Date dateActive) {
		this.dateActive = dateActive;
	}

	public java.sql.Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(java.sql.Date dateInactive) {
		this.dateInactive = dateInactive;
	}

}

/*
 * Records, for one customer product list and cost center, a number of wearers and a number of
 * changes over a period from startDate to endDate, and marks itself as a child object through
 * IPOChild.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Persistent object: plpc fixed wearers record, with the fields its persistence delegate reads and writes.
 */
public class PlpcFixedWearers extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private CostCenter costCenter;
	/**
	 * Dates are java.sql.Date and null until set; nothing here checks that endDate comes after
	 * startDate.
	 */
	private Date endDate;
	/**
	 * Counts are ints, 0 until set, with no check against negative values.
	 */
	private int nrOfChanges;
	private int nrOfWearers;
	private ProductListPerCustomer productListPerCustomer;
	private Date startDate;

	public PlpcFixedWearers() {
		super();
	}

	public PlpcFixedWearers(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public int getNrOfChanges() {
		return nrOfChanges;
	}

	public void setNrOfChanges(int nrOfChanges) {
		this.nrOfChanges = nrOfChanges;
	}

	public int getNrOfWearers() {
		return nrOfWearers;
	}

	public void setNrOfWearers(int nrOfWearers) {
		this.nrOfWearers = nrOfWearers;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

}

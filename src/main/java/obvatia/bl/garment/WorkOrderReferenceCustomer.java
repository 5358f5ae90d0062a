/*
 * Ties a Customer to a WorkOrderReferenceNumber with an expected completion date.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

/**
 * Data of a WorkOrderReferenceCustomer.
 */
public class WorkOrderReferenceCustomer extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * A java.sql.Date that stays null until it is set; no link to the dates on WorkOrderLine
	 * exists here.
	 */
	private Date expectedCompleteDate;
	private Customer customer;
	private WorkOrderReferenceNumber referenceNumber;

	public WorkOrderReferenceCustomer() {
	}

	public WorkOrderReferenceCustomer(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public Date getExpectedCompleteDate() {
		return expectedCompleteDate;
	}

	public void setExpectedCompleteDate(Date expectedCompleteDate) {
		this.expectedCompleteDate = expectedCompleteDate;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public WorkOrderReferenceNumber getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(WorkOrderReferenceNumber referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

}

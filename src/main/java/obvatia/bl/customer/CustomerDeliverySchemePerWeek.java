package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import java.sql.Date;
import java.util.ArrayList;

/**
 * Persistent object: customer delivery scheme per week record, with the fields its persistence delegate reads and writes.
 */
public class CustomerDeliverySchemePerWeek extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public CustomerDeliverySchemePerWeek() {
		super();
	}

	public CustomerDeliverySchemePerWeek(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	/** The customer whose week this is. */
	private long customerID;

	/** The day from which this week of schemes applies. */
	private Date validFrom;

	/** The customer's delivery schemes per day of that week. */
	private ArrayList<CustomerDeliveryScheme> schemes = new ArrayList<CustomerDeliveryScheme>();

	/**
	 * The customer as a bare id, not a Customer object; 0 until set.
	 */
	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	/**
	 * Returns the live list, so adding to it changes this record.
	 */
	public ArrayList<CustomerDeliveryScheme> getSchemes() {
		return schemes;
	}

	/**
	 * Keeps the caller's list object, which may be null; only a record never given one keeps its
	 * initial empty list.
	 */
	public void setSchemes(ArrayList<CustomerDeliveryScheme> schemes) {
		this.schemes = schemes;
	}
}

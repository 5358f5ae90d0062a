/*
 * Holds a customer's link to one Activity plus a cut-off date as a PersistentObject with plain
 * get/set pairs. Nothing is checked or derived, so each value comes back exactly as it was stored.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Activity;

/**
 * Persistent object: customer activities record, with the fields its persistence delegate reads and writes.
 */
public class CustomerActivities extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Activity activity;
	private Date cutOffDate;

	public CustomerActivities() {
		super();
	}

	public CustomerActivities(long id) {
		super(id);
	}

	/**
	 * Sets nothing, so a new record keeps a null activity and a null cut-off date.
	 */
	public void fillDefaultValues() {
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Date getCutOffDate() {
		return cutOffDate;
	}

	public void setCutOffDate(Date cutOffDate) {
		this.cutOffDate = cutOffDate;
	}
}

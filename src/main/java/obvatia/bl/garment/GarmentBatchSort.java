/*
 * Persistent record of a garment batch sort: a box number and the customer it belongs to, held as
 * a CustomerLink. GarmentBatchScan records point to it.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.CustomerLink;
import obvatia.bl.PersistentObject;

/**
 * Data of a GarmentBatchSort.
 */
public class GarmentBatchSort extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public GarmentBatchSort() {
	}

	public GarmentBatchSort(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	/**
	 * Box number as a long, 0 until set.
	 */
	private long boxNumber;
	public long getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(long boxNumber) {
		this.boxNumber = boxNumber;
	}

	private CustomerLink customerLink;
	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

}

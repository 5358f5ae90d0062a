/*
 * Persistent record of one garment dispenser: its code, the customer and delivery point it serves,
 * and a flag read through isUseSecondaryID. Values are stored as given, with no checks.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

/**
 * Data of a GarmentDispenser.
 */
public class GarmentDispenser extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private Customer customer;
	/**
	 * A primitive boolean, so it is false for a new dispenser until setUseSecondaryID changes it.
	 */
	private boolean useSecondaryID;

	public GarmentDispenser() {
	}

	/**
	 * Sets only the ID; code, customer and delivery point stay null until set.
	 */
	public GarmentDispenser(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean isUseSecondaryID() {
		return useSecondaryID;
	}

	public void setUseSecondaryID(boolean useSecondaryID) {
		this.useSecondaryID = useSecondaryID;
	}

	private DeliveryPoint deliveryPoint;
	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

}

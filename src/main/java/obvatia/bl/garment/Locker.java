/*
 * Persistent locker at a DeliveryPoint, identified by bank and locker strings, with a short status
 * code and the connected wearer employment kept as text.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.PersistentObject;

/**
 * Data of a Locker.
 */
public class Locker extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a String rather than a WearerEmployment reference, so nothing here links it to a
	 * stored employment.
	 */
	private String connectedWearerEmp;
	/**
	 * A short; the status values are not defined in this class, and a new Locker starts at 0.
	 */
	private short lockerStatus;

	public Locker() {
	}

	public Locker(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getConnectedWearerEmp() {
		return connectedWearerEmp;
	}

	public void setConnectedWearerEmp(String connectedWearerEmp) {
		this.connectedWearerEmp = connectedWearerEmp;
	}

	public short getLockerStatus() {
		return lockerStatus;
	}

	public void setLockerStatus(short lockerStatus) {
		this.lockerStatus = lockerStatus;
	}

	private DeliveryPoint deliveryPoint;
	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	private String bank;
	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	/**
	 * Same name as the class; this is the locker's own label within its bank.
	 */
	private String locker;
	public String getLocker() {
		return locker;
	}

	public void setLocker(String locker) {
		this.locker = locker;
	}

}

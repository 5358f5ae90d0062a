/*
 * Plain mutable record, persisted through PersistentObject, that links a distribution point and a
 * lockers-in-use figure to a StatusQuoHeader.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;

/**
 * Data of a SQWearer.
 */
public class SQWearer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;
	/**
	 * A double, unlike the whole-number counts of the other classes in this package, so fractional
	 * values such as 2.5 are stored as given; it starts at 0.0.
	 */
	private double lockersInUse;
	private StatusQuoHeader statusQuoHeader;

	public SQWearer() {
	}

	public SQWearer(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public double getLockersInUse() {
		return lockersInUse;
	}

	public void setLockersInUse(double lockersInUse) {
		this.lockersInUse = lockersInUse;
	}

	public StatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	public void setStatusQuoHeader(StatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
	}

}

/*
 * Records an item assignment for a WearerEmployment at a DistributionPoint, with a UniqueItemLink,
 * issue and return timestamps, an origin and an optional transaction type. Values are stored and
 * returned as given, and nothing checks that the return comes after the issue.
 */
package obvatia.bl.garment;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.scan.UniqueItemLink;

/**
 * Data of a WearerTempAssignment.
 */
public class WearerTempAssignment extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A Timestamp, unlike the java.sql.Date fields in the other classes here, so it keeps the time
	 * of day down to nanoseconds.
	 */
	private Timestamp issueToWearerDate;
	/**
	 * Primitive int, so it reads 0 both by default and when set to 0.
	 */
	private int origin;
	/**
	 * Boxed Integer, so null means no type was given, which is distinct from 0; unboxing a null
	 * value throws NullPointerException.
	 */
	private Integer rfwTransactionType;
	private WearerEmployment wearerEmployment;
	private DistributionPoint distributionPoint;
	private Timestamp returnFromWearerDate;
	private UniqueItemLink uniqueItemLink;

	public WearerTempAssignment() {
	}

	public WearerTempAssignment(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public Timestamp getIssueToWearerDate() {
		return issueToWearerDate;
	}

	public void setIssueToWearerDate(Timestamp issueToWearerDate) {
		this.issueToWearerDate = issueToWearerDate;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public Integer getRfwTransactionType() {
		return rfwTransactionType;
	}

	public void setRfwTransactionType(Integer rfwTransactionType) {
		this.rfwTransactionType = rfwTransactionType;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public Timestamp getReturnFromWearerDate() {
		return returnFromWearerDate;
	}

	public void setReturnFromWearerDate(Timestamp returnFromWearerDate) {
		this.returnFromWearerDate = returnFromWearerDate;
	}

	public UniqueItemLink getUniqueItemLink() {
		return uniqueItemLink;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}

}

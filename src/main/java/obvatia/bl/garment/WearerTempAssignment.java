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

	private Timestamp issueToWearerDate;
	private int origin;
	private int rfwTransactionType;
	private WearerEmployment wearerEmployment;
	private DistributionPoint distributionPoint;
	private Date returnFromWearerDate;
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

	public int getRfwTransactionType() {
		return rfwTransactionType;
	}

	public void setRfwTransactionType(int rfwTransactionType) {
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

	public Date getReturnFromWearerDate() {
		return returnFromWearerDate;
	}

	public void setReturnFromWearerDate(Date returnFromWearerDate) {
		this.returnFromWearerDate = returnFromWearerDate;
	}

	public UniqueItemLink getUniqueItemLink() {
		return uniqueItemLink;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}

	private long uniqueItemID;
	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	private Date startDate;
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

}

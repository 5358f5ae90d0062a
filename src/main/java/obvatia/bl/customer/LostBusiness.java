/*
 * Holds one lost-business record as plain state: a competitor, a lost reason, two long-valued
 * fields, a whole-customer flag and a nullable wearer flag, each read and written through its own
 * getter and setter with no checks or derived values.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Competitor;

/**
 * Persistent object: lost business record, with the fields its persistence delegate reads and writes.
 */
public class LostBusiness extends PersistentObject {

	private static final long serialVersionUID = 1L;
	/**
	 * A Boolean rather than a boolean, so it is null until set; a caller that unboxes it into a
	 * boolean gets a NullPointerException in that case.
	 */
	private Boolean markAllWearersAsInactive;

	private Competitor competitor;
	/**
	 * Held as a long, 0 until set; this class never converts it to or from a Date.
	 */
	private long lflagStartDate;
	private long linactiveDate;
	private boolean lostCompleteCustomer;
	private GainLostReason lostReason;

	public LostBusiness() {
		super();
	}

	public LostBusiness(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public Competitor getCompetitor() {
		return competitor;
	}

	public void setCompetitor(Competitor competitor) {
		this.competitor = competitor;
	}

	public long getLflagStartDate() {
		return lflagStartDate;
	}

	public void setLflagStartDate(long lflagStartDate) {
		this.lflagStartDate = lflagStartDate;
	}

	public long getLinactiveDate() {
		return linactiveDate;
	}

	public void setLinactiveDate(long linactiveDate) {
		this.linactiveDate = linactiveDate;
	}

	public boolean getLostCompleteCustomer() {
		return lostCompleteCustomer;
	}

	public void setLostCompleteCustomer(boolean lostCompleteCustomer) {
		this.lostCompleteCustomer = lostCompleteCustomer;
	}

	public GainLostReason getLostReason() {
		return lostReason;
	}

	public void setLostReason(GainLostReason lostReason) {
		this.lostReason = lostReason;
	}
	public Boolean getMarkAllWearersAsInactive() {
		return markAllWearersAsInactive;
	}

	public void setMarkAllWearersAsInactive(Boolean markAllWearersAsInactive) {
		this.markAllWearersAsInactive = markAllWearersAsInactive;
	}

}

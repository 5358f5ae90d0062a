/*
 * Carries one flag on one unique item: which item, which flag, whether it came from the mandatory
 * flags, and when it was raised and closed. The fields are plain, with getters and setters, and
 * the class checks or derives nothing.
 */
package obvatia.dto.id;

import java.io.Serializable;

/**
 * Data of a ItemDispenseUIFlagDTO.
 */
public class ItemDispenseUIFlagDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long uniqueItemId;
	private long flagId;
	/**
	 * Boxed, so a date that was never set stays null, while the primitive ids beside it read 0.
	 */
	private Long closedDate;
	private boolean assignedFromMandatoryFlags;
	private Long raisedDate;

	public long getUniqueItemId() {
		return uniqueItemId;
	}

	public void setUniqueItemId(long uniqueItemId) {
		this.uniqueItemId = uniqueItemId;
	}

	public long getFlagId() {
		return flagId;
	}

	public void setFlagId(long flagId) {
		this.flagId = flagId;
	}

	public Long getClosedDate() {
		return closedDate;
	}

	public void setClosedDate(Long closedDate) {
		this.closedDate = closedDate;
	}

	public boolean isAssignedFromMandatoryFlags() {
		return assignedFromMandatoryFlags;
	}

	public void setAssignedFromMandatoryFlags(boolean assignedFromMandatoryFlags) {
		this.assignedFromMandatoryFlags = assignedFromMandatoryFlags;
	}

	public Long getRaisedDate() {
		return raisedDate;
	}

	public void setRaisedDate(Long raisedDate) {
		this.raisedDate = raisedDate;
	}

}

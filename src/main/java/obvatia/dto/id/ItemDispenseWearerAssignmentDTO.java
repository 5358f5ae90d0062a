/*
 * Holds one assignment of a unique item: the item, an optional employment, the issue distribution
 * point, and the clean-issue and soiled-collection dates. Each field is stored and returned as
 * given, with no validation.
 */
package obvatia.dto.id;

import java.io.Serializable;

/**
 * Data of a ItemDispenseWearerAssignmentDTO.
 */
public class ItemDispenseWearerAssignmentDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The two dates and employmentId are boxed Long, so null marks "no value" apart from 0.
	 * uniqueItemId and issueDistributionPointId are primitives and default to 0.
	 */
	private Long cleanIssueDate;
	private Long soiledCollectionDate;
	private long uniqueItemId;
	private Long employmentId;
	private long issueDistributionPointId;

	public Long getCleanIssueDate() {
		return cleanIssueDate;
	}

	public void setCleanIssueDate(Long cleanIssueDate) {
		this.cleanIssueDate = cleanIssueDate;
	}

	public Long getSoiledCollectionDate() {
		return soiledCollectionDate;
	}

	public void setSoiledCollectionDate(Long soiledCollectionDate) {
		this.soiledCollectionDate = soiledCollectionDate;
	}

	public long getUniqueItemId() {
		return uniqueItemId;
	}

	public void setUniqueItemId(long uniqueItemId) {
		this.uniqueItemId = uniqueItemId;
	}

	public Long getEmploymentId() {
		return employmentId;
	}

	public void setEmploymentId(Long employmentId) {
		this.employmentId = employmentId;
	}

	public long getIssueDistributionPointId() {
		return issueDistributionPointId;
	}

	public void setIssueDistributionPointId(long issueDistributionPointId) {
		this.issueDistributionPointId = issueDistributionPointId;
	}

}

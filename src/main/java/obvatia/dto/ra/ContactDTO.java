/*
 * Holds one customer contact record. It keeps IDs for the customer, contact person, category,
 * cause and resolution, a number, a priority and a status as ints, and contact and follow-up
 * notes. It also has two dates as longs, two booleans and a list of ContactFollowUpNoteDTO
 * entries. Every member is a plain accessor without checks, so unset longs read 0, booleans false
 * and objects null.
 */
package obvatia.dto.ra;

import java.util.List;
import java.io.Serializable;

/**
 * Data of a ContactDTO.
 */
public class ContactDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept apart from the other IDs, and the class never fills it from any of them.
	 */
	private long originalID;
	private long customerID;
	private long number;
	/**
	 * newDate and followUpDate are plain longs, and the class fixes no unit or epoch for either.
	 */
	private long newDate;
	/**
	 * An int with no range check; any value is stored as given.
	 */
	private int prioriy;
	private long contactPerson_ID;
	private long category_ID;
	private long cause_ID;
	private long resolution_ID;
	private String contactNotes;
	/**
	 * A single String, separate from followUpNotesList further down. Setting one does not change
	 * the other.
	 */
	private String followUpNotes;
	/**
	 * An int code with no range check. Its meaning is not defined in this class.
	 */
	private int status;
	private long followUpDate;
	/**
	 * Both this flag and checkBeforeRouteStart default to false.
	 */
	private boolean blockDepartureOnStop;
	private boolean checkBeforeRouteStart;

	public long getOriginalID() {
		return originalID;
	}

	public void setOriginalID(long originalID) {
		this.originalID = originalID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public long getNewDate() {
		return newDate;
	}

	public void setNewDate(long newDate) {
		this.newDate = newDate;
	}

	public int getPrioriy() {
		return prioriy;
	}

	public void setPrioriy(int prioriy) {
		this.prioriy = prioriy;
	}

	public long getContactPerson_ID() {
		return contactPerson_ID;
	}

	public void setContactPerson_ID(long contactPerson_ID) {
		this.contactPerson_ID = contactPerson_ID;
	}

	public long getCategory_ID() {
		return category_ID;
	}

	public void setCategory_ID(long category_ID) {
		this.category_ID = category_ID;
	}

	public long getCause_ID() {
		return cause_ID;
	}

	public void setCause_ID(long cause_ID) {
		this.cause_ID = cause_ID;
	}

	public long getResolution_ID() {
		return resolution_ID;
	}

	public void setResolution_ID(long resolution_ID) {
		this.resolution_ID = resolution_ID;
	}

	public String getContactNotes() {
		return contactNotes;
	}

	public void setContactNotes(String contactNotes) {
		this.contactNotes = contactNotes;
	}

	public String getFollowUpNotes() {
		return followUpNotes;
	}

	public void setFollowUpNotes(String followUpNotes) {
		this.followUpNotes = followUpNotes;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getFollowUpDate() {
		return followUpDate;
	}

	public void setFollowUpDate(long followUpDate) {
		this.followUpDate = followUpDate;
	}

	public boolean isBlockDepartureOnStop() {
		return blockDepartureOnStop;
	}

	public void setBlockDepartureOnStop(boolean blockDepartureOnStop) {
		this.blockDepartureOnStop = blockDepartureOnStop;
	}

	public boolean isCheckBeforeRouteStart() {
		return checkBeforeRouteStart;
	}

	public void setCheckBeforeRouteStart(boolean checkBeforeRouteStart) {
		this.checkBeforeRouteStart = checkBeforeRouteStart;
	}

	/**
	 * Null until set. The getter returns the stored list itself, so changes made through it show
	 * up in this DTO.
	 */
	private List<ContactFollowUpNoteDTO> followUpNotesList;
	public List<ContactFollowUpNoteDTO> getFollowUpNotesList() {
		return followUpNotesList;
	}

	public void setFollowUpNotesList(List<ContactFollowUpNoteDTO> followUpNotesList) {
		this.followUpNotesList = followUpNotesList;
	}

}

/*
 * Holds, for one container, a plant department ID, a timestamp, the last note number, a status
 * code, an employee name and two dates, dateActive and dateInactive. It uses java.sql types:
 * Timestamp keeps the time of day down to nanoseconds, while Date carries a date.
 */
package obvatia.dto.pa;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * Data of a PAContainerDTO.
 */
public class PAContainerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The field starts with a lower-case p, but its accessors are getPNPlantDepartmentID and
	 * setPNPlantDepartmentID, which bean tools map to a property named PNPlantDepartmentID.
	 */
	private long pNPlantDepartmentID;
	private Timestamp dnTimestamp;
	/**
	 * An int that reads 0 when no note number has been set.
	 */
	private int lastNoteNumber;
	private String pnStatus;
	private String employeeName;
	private Date dateActive;
	private Date dateInactive;

	public long getPNPlantDepartmentID() {
		return pNPlantDepartmentID;
	}

	public void setPNPlantDepartmentID(long pNPlantDepartmentID) {
		this.pNPlantDepartmentID = pNPlantDepartmentID;
	}

	/**
	 * Returns the stored Timestamp object itself; Timestamp is mutable, so a caller that changes
	 * it changes this object's value.
	 */
	public Timestamp getDnTimestamp() {
		return dnTimestamp;
	}

	public void setDnTimestamp(Timestamp dnTimestamp) {
		this.dnTimestamp = dnTimestamp;
	}

	public int getLastNoteNumber() {
		return lastNoteNumber;
	}

	public void setLastNoteNumber(int lastNoteNumber) {
		this.lastNoteNumber = lastNoteNumber;
	}

	/** The status code of the container's last packing note. */
	public String getPnStatus() {
		return pnStatus;
	}

	public void setPnStatus(String pnStatus) {
		this.pnStatus = pnStatus;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

}

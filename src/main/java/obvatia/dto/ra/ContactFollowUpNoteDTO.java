/*
 * Holds one follow-up note as its text, a user name and a note date, all through plain accessors.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Data of a ContactFollowUpNoteDTO.
 */
public class ContactFollowUpNoteDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;
	private String note;
	/**
	 * A plain long, and the class fixes no unit or epoch for it.
	 */
	private long noteDate;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public long getNoteDate() {
		return noteDate;
	}

	public void setNoteDate(long noteDate) {
		this.noteDate = noteDate;
	}

}

/*
 * Child row of a Contact that holds one follow-up note: its timestamp, author name and text, plus
 * a pending-change flag. Contact.generateNewFollowUpNotesString reads noteDate, userName and note
 * from these rows.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

public class ContactFollowUpNote extends PersistentObject implements obvatia.bl.IPOChild {

	private static final long serialVersionUID = 1L;

	/** Pending change of this child row: N new, U updated, D deleted, blank unchanged. */
	private char dbFlag = ' ';

	/**
	 * A null date, a null user or a null or empty note changes how Contact formats this row. An
	 * empty note drops the row from the generated text entirely.
	 */
	private Timestamp noteDate;
	private String userName;
	private String note;
	/**
	 * Setting this back-reference does not add the note to that Contact's follow-up list. Both
	 * sides have to be kept in step separately.
	 */
	private Contact contact;

	public ContactFollowUpNote() {
	}

	public ContactFollowUpNote(long id) {
		setID(id);
	}

	public Timestamp getNoteDate() {
		return noteDate;
	}

	public void setNoteDate(Timestamp noteDate) {
		this.noteDate = noteDate;
	}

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

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}


	/**
	 * Newly built notes report the blank flag until setDbFlag marks them.
	 */
	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}

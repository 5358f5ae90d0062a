/*
 * Records an item by its ID code, with a deletion date, a credit date and the number of its note.
 */
package obvatia.bl.pwb;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * Data of a ClientDeliveryNoteLineDelItems.
 */
public class ClientDeliveryNoteLineDelItems extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Timestamp creditDate;
	private Timestamp delDate;
	/**
	 * The field name iDCode gives the accessors the names getIDCode and setIDCode.
	 */
	private String iDCode;
	/**
	 * A boxed Long, unlike the primitive numbers in the other classes, so it stays null when no
	 * note number has been set.
	 */
	private Long noteNumber;

	public ClientDeliveryNoteLineDelItems() {
	}

	public ClientDeliveryNoteLineDelItems(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public Timestamp getCreditDate() {
		return creditDate;
	}

	public void setCreditDate(Timestamp creditDate) {
		this.creditDate = creditDate;
	}

	public Timestamp getDelDate() {
		return delDate;
	}

	public void setDelDate(Timestamp delDate) {
		this.delDate = delDate;
	}

	public String getIDCode() {
		return iDCode;
	}

	public void setIDCode(String iDCode) {
		this.iDCode = iDCode;
	}

	public Long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(Long noteNumber) {
		this.noteNumber = noteNumber;
	}

}

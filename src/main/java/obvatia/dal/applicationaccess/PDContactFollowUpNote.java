/*
 * Stores the follow-up notes of contacts as child rows in CONTACTFOLLOWUPNOTE under the PDPOChild
 * base, which is given the insert, update and delete statements and relies on create, store and
 * getParentID. loadAll reads one contact's notes, oldest first, and the method for the app turns
 * that list into DTOs with shifted dates. The wearer-transfer method builds a note from the
 * session user and a resource bundle message, then saves it through the inherited create.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactFollowUpNote;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dto.ra.ContactFollowUpNoteDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * The follow-up notes of a contact (CONTACTFOLLOWUPNOTE): date, user and text, oldest first.
 */
@Repository
@Scope("prototype")
public class PDContactFollowUpNote extends PDPOChild<ContactFollowUpNote> implements IPDContactFollowUpNote {

	private static final String FIELDS = "CONTACTFOLLOWUPNOTE_ID, CONTACT_ID, NOTEDATE, USERNAME, NOTE, SYSTEMUSER_ID, TIMESTAMP";
	/** Status of an approved wearer transfer transaction; any other status is a rejection. */
	private static final int TRANSFER_APPROVED = 2;

	public PDContactFollowUpNote() {
		super("insert into CONTACTFOLLOWUPNOTE (" + FIELDS + ") values (" + getParams(7) + ")",
				"update CONTACTFOLLOWUPNOTE set NOTEDATE = ?, USERNAME = ?, NOTE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACTFOLLOWUPNOTE_ID = ?",
				"delete from CONTACTFOLLOWUPNOTE where CONTACTFOLLOWUPNOTE_ID = ?");
		// Removes every note of one contact at once, keyed by the parent ID.
		REMOVE_ALL = "delete from CONTACTFOLLOWUPNOTE where CONTACT_ID = ?";
		LOAD = "select " + FIELDS + " from CONTACTFOLLOWUPNOTE where CONTACTFOLLOWUPNOTE_ID = ?";
	}

	/**
	 * Takes a fresh ID from the table's counter, binds all seven columns in FIELDS order and runs
	 * the insert. A note without a date is stamped with the current time.
	 */
	@Override
	protected long create(PreparedStatement stmt, long parentID, ContactFollowUpNote po, long sysUserID) throws Exception {
		long id = getTableNextID("CONTACTFOLLOWUPNOTE");
		stmt.setLong(1, id);
		stmt.setLong(2, parentID);
		stmt.setTimestamp(3, po.getNoteDate() != null ? po.getNoteDate() : new Timestamp(System.currentTimeMillis()));
		stmt.setString(4, po.getUserName());
		stmt.setString(5, po.getNote());
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	/**
	 * Unlike create, this writes the note date exactly as given, with no default. CONTACT_ID is
	 * not part of the update, so a note stays with its contact.
	 */
	@Override
	protected void store(PreparedStatement stmt, long parentID, ContactFollowUpNote po, long sysUserID) throws Exception {
		stmt.setTimestamp(1, po.getNoteDate());
		stmt.setString(2, po.getUserName());
		stmt.setString(3, po.getNote());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, po.getID());
		stmt.executeUpdate();
	}

	/**
	 * -1 stands for a note that has no contact.
	 */
	@Override
	protected long getParentID(PersistentObject po) {
		ContactFollowUpNote note = (ContactFollowUpNote) po;
		return note.getContact() != null ? note.getContact().getID() : -1;
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "Follow-up note " + po.getID() + " of contact " + getParentID(po);
	}

	/**
	 * Ignores startIndex and reads from column 1. It returns one past the column count, which is 8
	 * for the seven FIELDS columns.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, ContactFollowUpNote po, int startIndex) throws SQLException {
		read(rs, po);
		return rs.getMetaData().getColumnCount() + 1;
	}

	private static void read(ResultSet rs, ContactFollowUpNote po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setContact(new Contact(rs.getLong(2)));
		po.setNoteDate(rs.getTimestamp(3));
		po.setUserName(rs.getString(4));
		po.setNote(rs.getString(5));
		po.setSystemUserID(rs.getLong(6));
		po.setTimestamp(rs.getTimestamp(7));
	}

	@Override
	public ArrayList<ContactFollowUpNote> loadAll(long parentID) throws ServerArchipelException {
		// Notes with the same NOTEDATE fall back to the ID, which gives a fixed order.
		ArrayList<ContactFollowUpNote> result = rows("select " + FIELDS
				+ " from CONTACTFOLLOWUPNOTE where CONTACT_ID = ? order by NOTEDATE, CONTACTFOLLOWUPNOTE_ID", rs -> {
			ContactFollowUpNote note = new ContactFollowUpNote();
			read(rs, note);
			return note;
		}, parentID);
		return result;
	}

	/** The notes for the Route Assistant app: note dates moved by the device's hours offset, as epoch millis. */
	@Override
	public List<ContactFollowUpNoteDTO> getContactFollowUpNotesDTO(long contactID, double hoursOffset) throws ServerArchipelException {
		List<ContactFollowUpNoteDTO> result = new ArrayList<>();
		for (ContactFollowUpNote note : loadAll(contactID)) {
			ContactFollowUpNoteDTO dto = new ContactFollowUpNoteDTO();
			dto.setUserName(note.getUserName());
			dto.setNote(note.getNote());
			// Hours become milliseconds, and the long cast cuts off any fraction: an offset of
			// -2.5 moves a date back by 9,000,000 ms. A note with no date is sent as 0.
			dto.setNoteDate(note.getNoteDate() != null ? note.getNoteDate().getTime() + (long) (hoursOffset * 3600_000L) : 0L);
			result.add(dto);
		}
		return result;
	}

	/** Adds a note saying that the wearer transfer of the contact was approved or rejected. */
	@Override
	public void createFollowUpNoteForApprovedOrRejectedWearerTransferTransaction(long contactID, int transactionStatus) throws ServerArchipelException {
		ContactFollowUpNote note = new ContactFollowUpNote();
		note.setContact(new Contact(contactID));
		note.setNoteDate(new Timestamp(System.currentTimeMillis()));
		// Without a session or a user profile, the note carries no user name.
		note.setUserName(getSession() != null && getSession().getSysUserProfile() != null ? getSession().getSysUserProfile().getName() : null);
		// Status 2 picks the approval text; every other value, unknown ones included, picks the
		// rejection text.
		note.setNote(getResourceBundle().getString(transactionStatus == TRANSFER_APPROVED ? "msgWearerTransferApproved" : "msgWearerTransferRejected"));
		create(note);
	}
}

/*
 * Maps the special charges of client delivery notes to CLIENTDELIVERYNOTESPECCHARGE rows through
 * PersistenceDelegate. The object holds only its id, writer and timestamp: the note column is
 * written by a separate update after create, and the invoiced flag only by setLinesToInvoiced.
 * Charges are read per note, or as the not-yet-invoiced charges of a set of notes, and are written
 * or deleted as the note's group.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of ClientDeliveryNoteSpecCharge (table CLIENTDELIVERYNOTESPECCHARGE, its
 * note in CLIENTDELIVERYNOTE_ID): a special charge on a client delivery note.
 */
@Repository
@Scope("prototype")
public class PDClientDeliveryNoteSpecCharge extends PersistenceDelegate<ClientDeliveryNoteSpecCharge>
		implements IPDClientDeliveryNoteSpecCharge {

	public PDClientDeliveryNoteSpecCharge() {
		// The base statements cover only these three columns; CLIENTDELIVERYNOTE_ID and INVOICED
		// are set by their own updates.
		TABLE_FIELDS = "CLIENTDELIVERYNOTESPECCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP";
		ID_TABLE = "CLIENTDELIVERYNOTESPECCHARGE";
		CREATE = "insert into CLIENTDELIVERYNOTESPECCHARGE (" + TABLE_FIELDS + ") values (?, ?, ?)";
		STORE = "update CLIENTDELIVERYNOTESPECCHARGE set SYSTEMUSER_ID = ?, TIMESTAMP = ? where CLIENTDELIVERYNOTESPECCHARGE_ID = ?";
		REMOVE = "delete from CLIENTDELIVERYNOTESPECCHARGE where CLIENTDELIVERYNOTESPECCHARGE_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from CLIENTDELIVERYNOTESPECCHARGE where CLIENTDELIVERYNOTESPECCHARGE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CLIENTDELIVERYNOTESPECCHARGE where CLIENTDELIVERYNOTESPECCHARGE_ID = ? for update";
	}

	/**
	 * Binds the writer and the current time from i; in STORE these are the two values before the
	 * id.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, ClientDeliveryNoteSpecCharge po, long sysUserID, int i) throws SQLException {
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/**
	 * Reads the three columns from i in TABLE_FIELDS order and returns i + 3, the index of the
	 * next column.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, ClientDeliveryNoteSpecCharge po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	public ArrayList<ClientDeliveryNoteSpecCharge> loadAll(long clientDelNoteId) throws ServerArchipelException {
		// Selects exactly the columns that readDataIntoObject expects, starting at column 1.
		return rows("select CLIENTDELIVERYNOTESPECCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP from CLIENTDELIVERYNOTESPECCHARGE"
				+ " where CLIENTDELIVERYNOTE_ID = ? order by CLIENTDELIVERYNOTESPECCHARGE_ID", rs -> {
					ClientDeliveryNoteSpecCharge c = new ClientDeliveryNoteSpecCharge();
					readDataIntoObject(rs, c, 1);
					return c;
				}, clientDelNoteId);
	}

	@Override
	public void storeAll(long parentID, List<ClientDeliveryNoteSpecCharge> objectList) throws ServerArchipelException {
		storeAll(parentID, objectList, false);
	}

	/** Writes the note's special charges by their db flag ('I', 'U', 'D'). */
	@Override
	public void storeAll(long parentID, List<ClientDeliveryNoteSpecCharge> objectList, boolean onlyInfo) throws ServerArchipelException {
		if (objectList == null) {
			return;
		}
		for (ClientDeliveryNoteSpecCharge c : objectList) {
			// The new row gets its note from the update that follows, which is keyed on c.getID()
			// after create.
			if (c.getDbFlag() == 'I') {
				create(c);
				execute("update CLIENTDELIVERYNOTESPECCHARGE set CLIENTDELIVERYNOTE_ID = ? where CLIENTDELIVERYNOTESPECCHARGE_ID = ?",
						parentID, c.getID());
			} else if (c.getDbFlag() == 'U') {
				store(c);
			} else if (c.getDbFlag() == 'D') {
				remove(c.getID());
			}
		}
	}

	@Override
	public void removeAll(long parentID) throws ServerArchipelException {
		// Both removeAll forms delete through deleteAll, which raises no error when the note has
		// no charges.
		deleteAll(parentID);
	}

	@Override
	public void removeAll(long parentID, boolean throwNoDataFound) throws ServerArchipelException {
		deleteAll(parentID);
	}

	@Override
	public void deleteAll(long clientDelNoteId) throws ServerArchipelException {
		// Deletes every charge of the note in one statement.
		execute("delete from CLIENTDELIVERYNOTESPECCHARGE where CLIENTDELIVERYNOTE_ID = ?", clientDelNoteId);
	}

	@Override
	public void setLinesToInvoiced(List linesToInvoice) throws ServerArchipelException {
		for (Object o : linesToInvoice) {
			// Each element is a charge or a Number holding a charge id, and each one gets its own
			// update.
			long id = o instanceof ClientDeliveryNoteSpecCharge ? ((ClientDeliveryNoteSpecCharge) o).getID() : ((Number) o).longValue();
			execute("update CLIENTDELIVERYNOTESPECCHARGE set INVOICED = 'Y' where CLIENTDELIVERYNOTESPECCHARGE_ID = ?", id);
		}
	}

	// ------------------------------------------------------------------ not written yet

	@Override
	public ArrayList getLinesToInvoice(BusinessUnit businessUnit, ArrayList clientDelNotes, boolean crossJurisdiction, int displayMode) throws ServerArchipelException {
		// the special charges not invoiced yet of the notes (notes or their ids), of notes processed
		// by the business unit unless across jurisdictions
		ArrayList<ClientDeliveryNoteSpecCharge> result = new ArrayList<>();
		// No notes: returns an empty list without running a query.
		if (clientDelNotes == null || clientDelNotes.isEmpty()) {
			return result;
		}
		ArrayList<Object> params = new ArrayList<>();
		for (Object o : clientDelNotes) {
			// A note may be given as a PersistentObject or as a Number id.
			params.add(o instanceof PersistentObject ? ((PersistentObject) o).getID() : ((Number) o).longValue());
		}
		// A null INVOICED counts as not invoiced; the note condition takes one placeholder per
		// note, bound from params in order.
		String sql = "select SC.CLIENTDELIVERYNOTESPECCHARGE_ID, SC.SYSTEMUSER_ID, SC.TIMESTAMP from CLIENTDELIVERYNOTESPECCHARGE SC"
				+ " join CLIENTDELIVERYNOTE CDN on CDN.CLIENTDELIVERYNOTE_ID = SC.CLIENTDELIVERYNOTE_ID where coalesce(SC.INVOICED, 'N') = 'N' and "
				+ prepareConditionsForSqlInSplitted("SC.CLIENTDELIVERYNOTE_ID", params.size());
		// The business unit filter applies only when the search is not across jurisdictions and a
		// unit is given. Its id goes after the note ids to match its placeholder; for example,
		// notes 7 and 9 with unit 3 give params 7, 9, 3.
		if (!crossJurisdiction && businessUnit != null) {
			sql += " and CDN.PROCESSBU_ID = ?";
			params.add(businessUnit.getID());
		}
		// Ordered by note, then by charge, and read with the same three-column reader as loadAll.
		result.addAll(rows(sql + " order by SC.CLIENTDELIVERYNOTE_ID, SC.CLIENTDELIVERYNOTESPECCHARGE_ID", rs -> {
			ClientDeliveryNoteSpecCharge c = new ClientDeliveryNoteSpecCharge();
			readDataIntoObject(rs, c, 1);
			return c;
		}, params.toArray()));
		return result;
	}

	@Override
	public void updateClientDelivNoteSpecCharge(ClientDeliveryNoteSpecCharge specialCharge) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNoteSpecCharge.updateClientDelivNoteSpecCharge not written yet");
	}

	@Override
	public long getUnique(ClientDeliveryNoteSpecCharge clientDeliveryNoteSpecCharge) throws ServerArchipelException {
		// the charge carries no key of its own but its id: the id of its row, -1 when there is none
		return id("select CLIENTDELIVERYNOTESPECCHARGE_ID from CLIENTDELIVERYNOTESPECCHARGE where CLIENTDELIVERYNOTESPECCHARGE_ID = ?",
				clientDeliveryNoteSpecCharge.getID());
	}

	@Override
	public ClientDeliveryNoteSpecCharge getClientDeliveryNoteSpecialCharge(long specialCharge, long clientDelveryNote) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNoteSpecCharge.getClientDeliveryNoteSpecialCharge not written yet");
	}
}

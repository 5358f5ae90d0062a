package obvatia.dal.pwb;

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
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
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
		TABLE_FIELDS = "CLIENTDELIVERYNOTESPECCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP";
		CREATE = "insert into CLIENTDELIVERYNOTESPECCHARGE (" + TABLE_FIELDS + ") values (?, ?, ?)";
		STORE = "update CLIENTDELIVERYNOTESPECCHARGE set SYSTEMUSER_ID = ?, TIMESTAMP = ? where CLIENTDELIVERYNOTESPECCHARGE_ID = ?";
		REMOVE = "delete from CLIENTDELIVERYNOTESPECCHARGE where CLIENTDELIVERYNOTESPECCHARGE_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from CLIENTDELIVERYNOTESPECCHARGE where CLIENTDELIVERYNOTESPECCHARGE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CLIENTDELIVERYNOTESPECCHARGE where CLIENTDELIVERYNOTESPECCHARGE_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ClientDeliveryNoteSpecCharge po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setSystemUserID(rs.getLong(2));
			po.setTimestamp(rs.getTimestamp(3));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, ClientDeliveryNoteSpecCharge po, long sysUserID) throws Exception {
		po.setID(getTableNextID(Transaction.getConnection(), "CLIENTDELIVERYNOTESPECCHARGE"));
		stmt.setLong(1, po.getID());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ClientDeliveryNoteSpecCharge po, long sysUserID) throws Exception {
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(3, po.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public ArrayList<ClientDeliveryNoteSpecCharge> loadAll(long clientDelNoteId) throws ServerArchipelException {
		return rows("select CLIENTDELIVERYNOTESPECCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP from CLIENTDELIVERYNOTESPECCHARGE"
				+ " where CLIENTDELIVERYNOTE_ID = ? order by CLIENTDELIVERYNOTESPECCHARGE_ID", rs -> {
					ClientDeliveryNoteSpecCharge c = new ClientDeliveryNoteSpecCharge(rs.getLong(1));
					c.setSystemUserID(rs.getLong(2));
					c.setTimestamp(rs.getTimestamp(3));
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
		deleteAll(parentID);
	}

	@Override
	public void removeAll(long parentID, boolean throwNoDataFound) throws ServerArchipelException {
		deleteAll(parentID);
	}

	@Override
	public void deleteAll(long clientDelNoteId) throws ServerArchipelException {
		execute("delete from CLIENTDELIVERYNOTESPECCHARGE where CLIENTDELIVERYNOTE_ID = ?", clientDelNoteId);
	}

	@Override
	public void setLinesToInvoiced(List linesToInvoice) throws ServerArchipelException {
		for (Object o : linesToInvoice) {
			long id = o instanceof ClientDeliveryNoteSpecCharge ? ((ClientDeliveryNoteSpecCharge) o).getID() : ((Number) o).longValue();
			execute("update CLIENTDELIVERYNOTESPECCHARGE set INVOICED = 'Y' where CLIENTDELIVERYNOTESPECCHARGE_ID = ?", id);
		}
	}

	// ------------------------------------------------------------------ not written yet

	@Override
	public ArrayList getLinesToInvoice(BusinessUnit businessUnit, ArrayList clientDelNotes, boolean crossJurisdiction, int displayMode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNoteSpecCharge.getLinesToInvoice not written yet");
	}

	@Override
	public void updateClientDelivNoteSpecCharge(ClientDeliveryNoteSpecCharge specialCharge) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNoteSpecCharge.updateClientDelivNoteSpecCharge not written yet");
	}

	@Override
	public long getUnique(ClientDeliveryNoteSpecCharge clientDeliveryNoteSpecCharge) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNoteSpecCharge.getUnique not written yet");
	}

	@Override
	public ClientDeliveryNoteSpecCharge getClientDeliveryNoteSpecialCharge(long specialCharge, long clientDelveryNote) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNoteSpecCharge.getClientDeliveryNoteSpecialCharge not written yet");
	}
}

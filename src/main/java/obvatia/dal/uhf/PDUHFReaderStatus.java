package obvatia.dal.uhf;

import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.UHFReaderStatus;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate of UHFReaderStatus (table UHFREADERSTATUS). All statements keep the column order of TABLE_FIELDS,
 * and the readers read the columns by position.
 */
@Repository
@Scope("prototype")
public class PDUHFReaderStatus extends PersistenceDelegate<UHFReaderStatus> implements IPDUHFReaderStatus {

	/**
	 * The column order here is shared by CREATE, readDataIntoObject and STORE, where STORE puts
	 * the ID last.
	 */
	private static final String TABLE_FIELDS = "UHFREADERSTATUS_ID, UHFREADERCONFIGURATION_ID, STATUS, TIMESTAMPLASTSEEN, SYSTEMUSER_ID, TIMESTAMP";

	public PDUHFReaderStatus() {
		ID_TABLE = "UHFREADERSTATUS";
		// getParams(6) must match the six columns of TABLE_FIELDS.
		CREATE = "insert into UHFREADERSTATUS (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update UHFREADERSTATUS set UHFREADERCONFIGURATION_ID = ?, STATUS = ?, TIMESTAMPLASTSEEN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UHFREADERSTATUS_ID = ?";
		REMOVE = "delete from UHFREADERSTATUS where UHFREADERSTATUS_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from UHFREADERSTATUS where UHFREADERSTATUS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UHFREADERSTATUS where UHFREADERSTATUS_ID = ? for update";
	}

	@Override
	public ArrayList<UHFReaderStatus> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select("select " + TABLE_FIELDS + " from UHFREADERSTATUS where 0=0", sc);
	}

	/** The rows of the select (whose where clause the criteria extend), in TABLE_FIELDS order. */
	protected ArrayList<UHFReaderStatus> select(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		return rows(sql, sc, rs -> {
			UHFReaderStatus uhfreaderstatus = new UHFReaderStatus();
			readDataIntoObject(rs, uhfreaderstatus, 1);
			return uhfreaderstatus;
		}, params);
	}

	@Override
	public int readDataIntoObject(ResultSet rs, UHFReaderStatus uhfreaderstatus, int i) throws SQLException {
		uhfreaderstatus.setID(rs.getLong(i++));
		// wasNull tells a missing configuration from ID 0, since getLong returns 0 for NULL too.
		long uhfReaderConfigurationID = rs.getLong(i++);
		uhfreaderstatus.setUhfReaderConfiguration(rs.wasNull() ? null : new UhfReaderConfiguration(uhfReaderConfigurationID));
		// A NULL status reads as 0, the same as "ok".
		uhfreaderstatus.setStatus(rs.getInt(i++));
		uhfreaderstatus.setTimeStampLastSeen(rs.getTimestamp(i++));
		uhfreaderstatus.setSystemUserID(rs.getLong(i++));
		uhfreaderstatus.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	/**
	 * UhfService creates the status of a reader under the reader configuration's ID: without a
	 * configuration set, that ID is its reader configuration.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, UHFReaderStatus uhfreaderstatus, long sysUserID, int i) throws SQLException {
		setRef(stmt, i++, uhfreaderstatus.getUhfReaderConfiguration() != null ? uhfreaderstatus.getUhfReaderConfiguration()
				: new UhfReaderConfiguration(uhfreaderstatus.getID()));
		stmt.setInt(i++, uhfreaderstatus.getStatus());
		// TIMESTAMPLASTSEEN is written as the object holds it. TIMESTAMP is always the server
		// clock at the time of the write.
		stmt.setTimestamp(i++, uhfreaderstatus.getTimeStampLastSeen());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** The status record of the reader configuration, or null when the reader never reported. */
	@Override
	public UHFReaderStatus findUHFReaderStatus(long uhfReaderConfigurationID) throws ServerArchipelException {
		// Several status rows for one configuration give whichever row the database returns first.
		ArrayList<UHFReaderStatus> al = select("select " + TABLE_FIELDS + " from UHFREADERSTATUS where UHFREADERCONFIGURATION_ID = ?",
				null, uhfReaderConfigurationID);
		return al.isEmpty() ? null : al.get(0);
	}

	/**
	 * The status of the readers of the production-process buffer (UHFREADERCONFIGURATION.PRODUCTIONPROCESSBUFFER_ID):
	 * the highest status among them (0 = ok, higher = failure), 0 when the buffer has no reader.
	 */
	@Override
	public int findUhfReaderStatusForProductionProcessBuffer(long productionProcessBufferID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// max over no rows still yields one row holding NULL, and getInt reads that as 0. This
			// is how a buffer without readers gives 0. Readers without a status row do not count.
			stmt = Transaction.getConnection().prepareStatement("select max(S.STATUS) from UHFREADERSTATUS S, UHFREADERCONFIGURATION C"
					+ " where S.UHFREADERCONFIGURATION_ID = C.UHFREADERCONFIGURATION_ID and C.PRODUCTIONPROCESSBUFFER_ID = ?");
			stmt.setLong(1, productionProcessBufferID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If the handler returns, an error also gives 0, the same as "ok".
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}

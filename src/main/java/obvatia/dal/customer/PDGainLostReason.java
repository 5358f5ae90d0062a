package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GainLostReason;

import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;


/**
 * Persistence delegate for GAINLOSTREASON rows (gain lost reason): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDGainLostReason extends PersistenceDelegate<GainLostReason> implements IPDGainLostReason {

	private static final String COLUMNS = "T.GAINLOSTREASON_ID, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDGainLostReason() {
		CREATE = "insert into GAINLOSTREASON (GAINLOSTREASON_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(3) + ")";
		STORE = "update GAINLOSTREASON set SYSTEMUSER_ID = ?, TIMESTAMP = ? where GAINLOSTREASON_ID = ?";
		REMOVE = "delete from GAINLOSTREASON where GAINLOSTREASON_ID = ?";
		LOAD = "select " + COLUMNS + " from GAINLOSTREASON T where T.GAINLOSTREASON_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GAINLOSTREASON where GAINLOSTREASON_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	static void read(ResultSet rs, GainLostReason po) throws SQLException {
		int i = 1;
		po.setID(rs.getLong(i++));

		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
	}

	private static int bind(PreparedStatement stmt, GainLostReason po, long sysUserID, int i) throws SQLException {

		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, GainLostReason po, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "GAINLOSTREASON");
		po.setID(id);
		stmt.setLong(1, id);
		bind(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, GainLostReason po, long sysUserID) throws Exception {
		int next = bind(stmt, po, sysUserID, 1);
		stmt.setLong(next, po.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GainLostReason po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<GainLostReason> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc == null ? null : getSQLWhere(sc);
		ArrayList<GainLostReason> al = new ArrayList<GainLostReason>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from GAINLOSTREASON T where 0=0"
					+ (where != null ? " and " + where : "") + " order by T.GAINLOSTREASON_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GainLostReason po = new GainLostReason();
				read(rs, po);
				al.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<GainLostReason> select(String where, Object... params) throws ServerArchipelException {
		return rows("select " + COLUMNS + " from GAINLOSTREASON T where " + where + " order by T.GAINLOSTREASON_ID", rs -> {
			GainLostReason po = new GainLostReason();
			read(rs, po);
			return po;
		}, params);
	}
}

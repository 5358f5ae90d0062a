/*
 * Maps GAINLOSTREASON rows, which hold only an id and the audit pair of user and time, to
 * GainLostReason objects and back. The constructor fills the inherited SQL texts.
 * readDataIntoObject reads a row by position in COLUMNS order, and bindFields supplies the values
 * for CREATE and STORE. getCollection and select run their queries through the inherited rows
 * helper, with readDataIntoObject as the row mapper.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GainLostReason;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for GAINLOSTREASON rows (gain lost reason): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDGainLostReason extends PersistenceDelegate<GainLostReason> implements IPDGainLostReason {

	/**
	 * readDataIntoObject reads by position, so this column order and its getter calls must stay in
	 * step.
	 */
	private static final String COLUMNS = "T.GAINLOSTREASON_ID, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDGainLostReason() {
		ID_TABLE = "GAINLOSTREASON";
		CREATE = "insert into GAINLOSTREASON (GAINLOSTREASON_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(3) + ")";
		STORE = "update GAINLOSTREASON set SYSTEMUSER_ID = ?, TIMESTAMP = ? where GAINLOSTREASON_ID = ?";
		REMOVE = "delete from GAINLOSTREASON where GAINLOSTREASON_ID = ?";
		LOAD = "select " + COLUMNS + " from GAINLOSTREASON T where T.GAINLOSTREASON_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GAINLOSTREASON where GAINLOSTREASON_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, GainLostReason po, int i) throws SQLException {
		po.setID(rs.getLong(i++));

		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, GainLostReason po, long sysUserID, int i) throws SQLException {

		// Nothing from po is written: the user id comes from the caller and the time is taken now,
		// so each create or store stamps the row afresh.
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<GainLostReason> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null criteria lists every row; the 0=0 start lets an optional condition be joined on
		// with and.
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + " from GAINLOSTREASON T where 0=0"
				+ (where != null ? " and " + where : "") + " order by T.GAINLOSTREASON_ID", sc, rs -> {
			GainLostReason po = new GainLostReason();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<GainLostReason> select(String where, Object... params) throws ServerArchipelException {
		return rows("select " + COLUMNS + " from GAINLOSTREASON T where " + where + " order by T.GAINLOSTREASON_ID", rs -> {
			GainLostReason po = new GainLostReason();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}
}

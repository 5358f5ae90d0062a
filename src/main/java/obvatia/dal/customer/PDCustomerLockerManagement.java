/*
 * Maps customer locker management settings between CustomerLockerManagement objects and the
 * CUSTOMERLOCKERMANAGEMENT table. The constructor fills the inherited statement fields with SQL
 * whose column order matches readDataIntoObject and bindFields. getCollection and select reuse
 * readDataIntoObject to build one object per row.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerLockerManagement;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for CUSTOMERLOCKERMANAGEMENT rows (customer locker management): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDCustomerLockerManagement extends PersistenceDelegate<CustomerLockerManagement> implements IPDCustomerLockerManagement {

	/**
	 * LOAD and both list queries share this select list, and readDataIntoObject reads it by
	 * position, so a column added here needs a read at the same place.
	 */
	private static final String COLUMNS = "T.CUSTOMERLOCKERMANAGEMENT_ID, T.CHARGERENT, T.CHARGESERVICE, T.FIXEDNUMBERBANK, T.USELOCKEROBLIGATED, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDCustomerLockerManagement() {
		ID_TABLE = "CUSTOMERLOCKERMANAGEMENT";
		// The id comes first and the six remaining placeholders take what bindFields binds, so
		// binding starts at the second parameter here; in STORE the same six come first and the id
		// last.
		CREATE = "insert into CUSTOMERLOCKERMANAGEMENT (CUSTOMERLOCKERMANAGEMENT_ID, CHARGERENT, CHARGESERVICE, FIXEDNUMBERBANK, USELOCKEROBLIGATED, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")";
		STORE = "update CUSTOMERLOCKERMANAGEMENT set CHARGERENT = ?, CHARGESERVICE = ?, FIXEDNUMBERBANK = ?, USELOCKEROBLIGATED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERLOCKERMANAGEMENT_ID = ?";
		REMOVE = "delete from CUSTOMERLOCKERMANAGEMENT where CUSTOMERLOCKERMANAGEMENT_ID = ?";
		LOAD = "select " + COLUMNS + " from CUSTOMERLOCKERMANAGEMENT T where T.CUSTOMERLOCKERMANAGEMENT_ID = ?";
		// Locks the row until the transaction ends and returns who last wrote it and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERLOCKERMANAGEMENT where CUSTOMERLOCKERMANAGEMENT_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, CustomerLockerManagement po, int i) throws SQLException {
		// Reads from position i on and returns the position after the last column, for example 8
		// when called with 1.
		po.setID(rs.getLong(i++));
		po.setChargeRent(rs.getLong(i++));
		po.setChargeService(rs.getLong(i++));
		po.setFixedNumberBank(rs.getInt(i++));
		// Only a stored 1 counts as true, matching the 1 or 0 that bindFields writes.
		po.setUseLockerObligated(rs.getInt(i++) == 1);
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, CustomerLockerManagement po, long sysUserID, int i) throws SQLException {
		stmt.setLong(i++, po.getChargeRent());
		stmt.setLong(i++, po.getChargeService());
		stmt.setInt(i++, po.getFixedNumberBank());
		stmt.setInt(i++, po.isUseLockerObligated() ? 1 : 0);
		// The acting user and the present time replace the object's own SYSTEMUSER_ID and
		// TIMESTAMP on every write.
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<CustomerLockerManagement> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The constant 0=0 lets an optional condition follow with " and "; with no criteria, or
		// none turned into SQL, all rows come back.
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + " from CUSTOMERLOCKERMANAGEMENT T where 0=0"
				+ (where != null ? " and " + where : "") + " order by T.CUSTOMERLOCKERMANAGEMENT_ID", sc, rs -> {
			CustomerLockerManagement po = new CustomerLockerManagement();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<CustomerLockerManagement> select(String where, Object... params) throws ServerArchipelException {
		// The condition is put into the SQL as given, so its values have to come in as
		// placeholders through params.
		return rows("select " + COLUMNS + " from CUSTOMERLOCKERMANAGEMENT T where " + where + " order by T.CUSTOMERLOCKERMANAGEMENT_ID", rs -> {
			CustomerLockerManagement po = new CustomerLockerManagement();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}
}

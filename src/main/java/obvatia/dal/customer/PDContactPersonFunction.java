/*
 * Maps CONTACTPERSONFUNCTION rows (an id and a code) to ContactPersonFunction objects and back.
 * The constructor sets the statements, readDataIntoObject reads a row into an object, and
 * bindFields binds the writable columns. getCollection and select both build a query over alias T
 * from the shared column list and read each row with readDataIntoObject.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ContactPersonFunction;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for CONTACTPERSONFUNCTION rows (contact person function): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDContactPersonFunction extends PersistenceDelegate<ContactPersonFunction> implements IPDContactPersonFunction {

	/**
	 * Order must match readDataIntoObject, which reads these columns positionally.
	 */
	private static final String COLUMNS = "T.CONTACTPERSONFUNCTION_ID, T.CODE, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDContactPersonFunction() {
		ID_TABLE = "CONTACTPERSONFUNCTION";
		// getParams(4) supplies the four placeholders, one per listed column.
		CREATE = "insert into CONTACTPERSONFUNCTION (CONTACTPERSONFUNCTION_ID, CODE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(4) + ")";
		STORE = "update CONTACTPERSONFUNCTION set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACTPERSONFUNCTION_ID = ?";
		REMOVE = "delete from CONTACTPERSONFUNCTION where CONTACTPERSONFUNCTION_ID = ?";
		LOAD = "select " + COLUMNS + " from CONTACTPERSONFUNCTION T where T.CONTACTPERSONFUNCTION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTACTPERSONFUNCTION where CONTACTPERSONFUNCTION_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, ContactPersonFunction po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setCode(rs.getString(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, ContactPersonFunction po, long sysUserID, int i) throws SQLException {
		stmt.setString(i++, po.getCode());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<ContactPersonFunction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null criteria means no filter. The "0=0" lets an optional condition be appended with "
		// and " whether or not there is one, so an empty result from getSQLWhere still yields
		// valid SQL.
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + " from CONTACTPERSONFUNCTION T where 0=0"
				+ (where != null ? " and " + where : "") + " order by T.CONTACTPERSONFUNCTION_ID", sc, rs -> {
			ContactPersonFunction po = new ContactPersonFunction();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<ContactPersonFunction> select(String where, Object... params) throws ServerArchipelException {
		// The where fragment is inserted as is; rows come back ordered by id.
		return rows("select " + COLUMNS + " from CONTACTPERSONFUNCTION T where " + where + " order by T.CONTACTPERSONFUNCTION_ID", rs -> {
			ContactPersonFunction po = new ContactPersonFunction();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}
}

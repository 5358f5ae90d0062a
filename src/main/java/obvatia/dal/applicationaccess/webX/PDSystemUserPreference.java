/*
 * Reads and writes user preference rows over JDBC, each paired with its preference definition. The
 * constructor fills the inherited statement fields. create and store both go through
 * createOrStore, which binds parameters in the column order of the insert and update texts, and
 * loadInfo reads the single-row select by position. getCollection and getSystemUserPreferences run
 * their own left outer joins from preference, so preferences without a user row still come back,
 * with ID -1. Those two take their connection from Transaction.getConnection and close only the
 * result set and statement.
 */
package obvatia.dal.applicationaccess.webX;

import obvatia.bl.applicationaccess.webX.Preference;
import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public final class PDSystemUserPreference extends PersistenceDelegate<SystemUserPreference> implements IPDSystemUserPreference {

	/**
	 * Each statement text set here has to line up with the code that uses it: createOrStore binds
	 * six insert or six update placeholders in declared column order, and loadInfo reads the
	 * single-row select by position.
	 */
	public PDSystemUserPreference() {
		super();
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<SystemUserPreference> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SystemUserPreference> al = null;
		try {
			// The base query ends in where 0=0, so a criteria clause can be appended with AND
			// without checking whether a where exists.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			// A null clause means no filter, so nothing is appended and nothing is bound below.
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);	
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);	
			}
			rs = stmt.executeQuery();
			// The fetch size is only a capacity hint and may be 0; the list grows as rows are
			// added.
			al = new ArrayList<SystemUserPreference>(rs.getFetchSize());
			while (rs.next()) {
				// Column 1 is nvl(id, -1), so a preference with no user row gives an object with
				// ID -1. getLong turns its null user IDs into 0, and value and timestamp stay
				// null, with no default fallback here. The join is not filtered by user, so a
				// preference appears once for each user row that references it.
				long id = rs.getLong(1); int index = 1;
				index++; //Ignore Systemuserpreference_Id
				SystemUserPreference systemuserpreference = new SystemUserPreference(id);
				// Positions 2 to 8 follow getSQLSelectAll: preference ID, description, default,
				// value, user, updated-by, timestamp. Reordering that select needs the same change
				// here.
				Preference p = new Preference(rs.getLong(index++));
				p.setDescription(rs.getString(index++));
				p.setDefaultValue(rs.getString(index++));
				systemuserpreference.setPreference(p);
				systemuserpreference.setValue(rs.getString(index++));
				systemuserpreference.setSystemUserID(rs.getLong(index++));
				systemuserpreference.setUpdatedBySystemUserID(rs.getLong(index++));
				systemuserpreference.setTimestamp(rs.getTimestamp(index++));
				al.add(systemuserpreference);
			}
		} catch (Exception e) {
			// If handle returns instead of throwing, the caller gets null when the failure came
			// before the list was created, or otherwise the rows read so far.
			ExceptionHandlerServer.handle(e);
		} finally {
			// The connection is left open because it belongs to the transaction.
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * The caller prepares and owns stmt; only the result set opened here is closed.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, SystemUserPreference systemuserpreference) throws java.sql.SQLException {
		int index = 1;
		ResultSet rs = null;
		try {
			stmt.setLong(1, systemuserpreference.getID());

			rs = stmt.executeQuery();

			// Only the first row is read. Positions follow getSQLSelectOneRecord, whose order
			// differs from getSQLSelectAll: value is at 3 and the two user IDs are at 4 and 5,
			// ahead of description and default at 6 and 7.
			if (rs.next()) {
				index = 2; //Ignore SYSTEMUSERPREFERENCE_ID
				Preference p = new Preference(rs.getLong(index++));
				systemuserpreference.setValue(rs.getString(index++));
				systemuserpreference.setUpdatedBySystemUserID(rs.getLong(index++));
				systemuserpreference.setSystemUserID(rs.getLong(index++));
				p.setDescription(rs.getString(index++));
				p.setDefaultValue(rs.getString(index++));
				systemuserpreference.setPreference(p);
				systemuserpreference.setTimestamp(rs.getTimestamp(index++));
			} else {
				// A missing row becomes an SQLException with empty reason and SQLState and vendor
				// code NO_DATA_FOUND.
				throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND );
			}
		} finally {
			DbUtils.close(rs);
		}
	}
	
	/**
	 * Returns the user's preferences, keyed by preference description.
	 * Preferences without a user value get their default value.
	 * @return map of preferences.
	 */
	@Override
	public Map<String, SystemUserPreference> getSystemUserPreferences(long systemUserID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The map exists before the query runs, so the result is never null; after a handled
		// failure it holds only the rows read before it.
		Map<String, SystemUserPreference> mapPreferences = new HashMap<String, SystemUserPreference>();
		try {
			// User rows are filtered inside the subquery before the outer join, so every
			// preference still appears when the user has no row for it; filtering after the join
			// would drop those preferences. An unknown user ID matches nothing in systemuser, so
			// every preference then comes back with ID -1.
			String sqlStatement = "select nvl(filterSup.Systemuserpreference_Id, -1), p.preference_id, p.description, p.defaultvalue, filterSup.Value, filterSup.Systemuser_Id, filterSup.Updatedbysystemuser_Id, filterSup.Timestamp\n"
					+ "  from preference p\n"
					+ "  left outer join (select sup.*\n"
					+ "                     from systemuserpreference sup, systemuser su\n"
					+ "                    where sup.systemuser_id = su.systemuser_id\n"
					+ "                      and su.systemuser_id = ?) filterSup\n"
					+ "    on p.preference_id = filterSup.preference_id";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, systemUserID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				SystemUserPreference systemUserPreference = new SystemUserPreference(rs.getLong(index++));
				Preference p = new Preference(rs.getLong(index++));
				p.setDescription(rs.getString(index++));
				p.setDefaultValue(rs.getString(index++));
				systemUserPreference.setPreference(p);
				systemUserPreference.setValue(rs.getString(index++));
				// A null value covers both a preference the user never set (ID -1, user IDs read
				// as 0) and a stored null; both fall back to the preference default.
				if (systemUserPreference.getValue() == null) {
					systemUserPreference.setValue(p.getDefaultValue());
				}
				systemUserPreference.setSystemUserID(rs.getLong(index++));
				systemUserPreference.setUpdatedBySystemUserID(rs.getLong(index++));
				systemUserPreference.setTimestamp(rs.getTimestamp(index++));
				// Descriptions are the keys, so two preferences with the same description keep
				// only the last row read.
				mapPreferences.put(systemUserPreference.getPreference().getDescription(), systemUserPreference);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return mapPreferences;
	}
	
	/**
	 * Writes an instance in the database: inserts it when createOperation is true, otherwise updates it.
	 * @param stmt, prepared insert or update statement
	 * @param systemuserpreference, 
	 * @param createOperation
	 * @return the new ID on create, otherwise 0
	 */
	public long createOrStore(PreparedStatement stmt, SystemUserPreference systemuserpreference, boolean createOperation) throws SQLException {
		// Example on create: a next ID of 42 binds at 1 and index moves to 2, so preference ID,
		// value, the two user IDs and the timestamp fill 2 to 6. On update index stays at 1, those
		// five fill 1 to 5, and the ID binds at 6 for the where clause.
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				id = getTableNextID("SYSTEMUSERPREFERENCE");
			} catch (Exception ex) {
				// Any failure to get the next ID is rethrown as an SQLException carrying only the
				// bundle message.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// The object takes its new ID before execution, so it keeps that ID even if the insert
			// then fails.
			systemuserpreference.setID(id);
			stmt.setLong(1, systemuserpreference.getID()); 
			index++;
		}
		stmt.setLong(index++, systemuserpreference.getPreference().getID()); 
		stmt.setString(index++, systemuserpreference.getValue()); 
		// Both UPDATEDBYSYSTEMUSER_ID and SYSTEMUSER_ID receive the session profile ID; the
		// object's own systemUserID is not written.
		stmt.setLong(index++, getSession().getSysUserProfile().getID());
		stmt.setLong(index++, getSession().getSysUserProfile().getID());
		// The timestamp comes from the application server clock at bind time, not from the
		// database.
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, systemuserpreference.getID()); 
		}

		int rows = stmt.executeUpdate();
		// An update that matches no row fails with NO_DATA_FOUND; a create relies on executeUpdate
		// itself to report failure.
		if (!createOperation && rows == 0) {
			throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, SystemUserPreference systemuserpreference, long sysUserID) throws java.sql.SQLException {
		// The sysUserID argument is not passed on; createOrStore takes the user from the session.
		return createOrStore(stmt, systemuserpreference, true);
	}
	@Override
	public void store(PreparedStatement stmt, SystemUserPreference systemuserpreference, long sysUserID) throws java.sql.SQLException {
		createOrStore(stmt, systemuserpreference, false);
	}

	/**
	 * Joins every preference to every user row; the trailing where 0=0 lets getCollection append
	 * AND clauses.
	 */
	private static String getSQLSelectAll() {
		return " select nvl(filterSup.Systemuserpreference_Id, -1), p.preference_id, p.description, p.defaultvalue, filterSup.Value, filterSup.Systemuser_Id, filterSup.Updatedbysystemuser_Id, filterSup.Timestamp\n"
		+ "  from preference p\n"
		+ "  left outer join systemuserpreference filterSup\n"
		+ "    on p.preference_id = filterSup.preference_id  where 0=0";
	}

	/**
	 * The columns are read by position in loadInfo, so their order here must stay in step with it.
	 */
	private static String getSQLSelectOneRecord() {
		return " select NVL(SUP.SYSTEMUSERPREFERENCE_ID, -1), SUP.PREFERENCE_ID, SUP.VALUE, SUP.UPDATEDBYSYSTEMUSER_ID, SUP.SYSTEMUSER_ID, P.DESCRIPTION, P.DEFAULTVALUE, SUP.TIMESTAMP\n"
		+ "  from SYSTEMUSERPREFERENCE SUP, PREFERENCE P\n"
		+ " where SUP.PREFERENCE_ID = P.PREFERENCE_ID\n"
		+ "   and SYSTEMUSERPREFERENCE_ID = ? ";
	}
	/**
	 * The column order must match the create binding in createOrStore: ID, preference, value,
	 * updated-by, user, timestamp.
	 */
	private static String getSQLInsert() {
		return " insert into SYSTEMUSERPREFERENCE " + 
			" (SYSTEMUSERPREFERENCE_ID, PREFERENCE_ID, VALUE, UPDATEDBYSYSTEMUSER_ID, SYSTEMUSER_ID, TIMESTAMP )" +
			" values ( " + getParams(6) + " )";
	}
	/**
	 * The ID is the last placeholder, which is why createOrStore binds it after the timestamp on
	 * update.
	 */
	private static String getSQLUpdate() {
		return " update SYSTEMUSERPREFERENCE " +
			" set  PREFERENCE_ID = ?, VALUE = ?, UPDATEDBYSYSTEMUSER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
			" where SYSTEMUSERPREFERENCE_ID = ? ";
	}
	private static String getSQLDelete() {
		return " delete from SYSTEMUSERPREFERENCE where SYSTEMUSERPREFERENCE_ID = ? ";
	}
	/**
	 * FOR UPDATE locks the matched row until the transaction ends and returns its user ID and
	 * timestamp.
	 */
	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP from SYSTEMUSERPREFERENCE where SYSTEMUSERPREFERENCE_ID = ? for update ";
	}
}

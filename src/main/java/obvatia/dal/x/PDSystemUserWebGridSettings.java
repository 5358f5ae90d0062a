/*
 * Stores and reads per-user grid settings rows (an ID, a component, a value and the owning system
 * user ID) in the SystemUserWebGridSettings table over JDBC. The constructor fills the inherited
 * CREATE, STORE, REMOVE and LOAD fields with SQL text. loadInfo, create and store bind parameters
 * into a statement in the placeholder order of that text. getCollection and
 * findGridSettingsBySystemUserAndPage build their own statements on the connection from
 * Transaction.getConnection(). Both close only their statement and result set, not the connection,
 * and pass failures to ExceptionHandlerServer.handle.
 */
package obvatia.dal.x;

import obvatia.bl.applicationaccess.webX.SystemUserWebGridSettings;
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

import org.springframework.stereotype.Repository;

@Repository
public final class PDSystemUserWebGridSettings extends PersistenceDelegate<SystemUserWebGridSettings> implements IPDSystemUserWebGridSettings {

	public PDSystemUserWebGridSettings()
	{
		// The SQL is fixed at construction, so the parameter order in createOrStore and loadInfo
		// must stay in step with these builders.
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
	}
	
	/**
	 * Starts from the always-true "where 0=0" query and adds " AND " plus the criteria clause.
	 * Variables are bound only when a clause exists. If handle returns rather than throws, the
	 * result is null (failure before the list is made) or a partial list.
	 */
	@Override
	public ArrayList<SystemUserWebGridSettings> getCollection(SelectionCriteria sc)	throws ServerArchipelException 
	{
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList<SystemUserWebGridSettings> al = null;
		try 
		{
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size is only an initial capacity hint; the list grows as rows arrive.
			al = new ArrayList<SystemUserWebGridSettings>(rs.getFetchSize());
			while (rs.next()) {
				// Columns are read in getSQLSelectAll order: ID, Component, VALUE, SYSTEMUSER_ID.
				int i = 1;
				long id;
				id = rs.getLong(i++);
				SystemUserWebGridSettings systemUserWebGridSettings = new SystemUserWebGridSettings(id);
				systemUserWebGridSettings.setComponent(rs.getString(i++));
				systemUserWebGridSettings.setValue(rs.getString(i++));
				systemUserWebGridSettings.setSystemUserID(rs.getLong(i++));

				al.add(systemUserWebGridSettings);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception p) {
				ExceptionHandlerServer.handle(p);
			}
		}
		return al;
	}

	/**
	 * Expects a statement prepared from LOAD, whose only placeholder is the ID. A missing row
	 * raises SQLException with NO_DATA_FOUND as its vendor code.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, SystemUserWebGridSettings settings)
			throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			stmt.setLong(1, settings.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "",
						ExceptionHandlerServer.NO_DATA_FOUND);
			// Column 1 is the ID the object already holds, so reading starts at column 2.
			index = 2;
			settings.setComponent(rs.getString(index++));
			settings.setValue(rs.getString(index++));
			settings.setSystemUserID(rs.getLong(index++));
			
		} finally {
			// Only the result set is closed; the statement belongs to the caller.
			if (rs != null)
				rs.close();
		}
		
	}

	
	@Override
	public void loadDetails(SystemUserWebGridSettings settings)
			throws ServerArchipelException {
		
	}

	/**
	 * For create, the new ID goes into parameter 1, then component, value and user fill 2 to 4,
	 * matching the insert column list. For store, component, value and user fill 1 to 3 and the ID
	 * fills 4 for the where clause. The user column always takes sysUserID, not the object's own
	 * system user ID. Returns the new ID on create and 0 on store. An update that touches no row
	 * throws NO_DATA_FOUND.
	 */
	public long createOrStore(PreparedStatement stmt, SystemUserWebGridSettings settings, long sysUserID, boolean createOperation)
			throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(),"SystemUserWebGridSettings");
			} catch (Exception ex) {
				// Any failure getting the next ID is replaced by an SQLException with the
				// localized message; the original exception is not kept.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}

			settings.setID(id);
			stmt.setLong(1, settings.getID());
			index++;
		}

		stmt.setString(index++, settings.getComponent());
		stmt.setString(index++, settings.getValue());
		stmt.setLong(index++, sysUserID);
		if (!createOperation){
			stmt.setLong(index++, settings.getID());
		}

		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0){
			throw new SQLException("", "",
					ExceptionHandlerServer.NO_DATA_FOUND);			
		}
		return id;
	}

	/**
	 * Column order here is ID, SYSTEMUSER_ID, Component, VALUE, unlike the other selects, so the
	 * reads below follow it. Returns null when no row matches or when a handled exception does not
	 * propagate.
	 */
	@Override
	public SystemUserWebGridSettings findGridSettingsBySystemUserAndPage(long systemUserID, String component) throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sql =  " SELECT SUGS.SystemUserWebGridSettings_ID, SUGS.SYSTEMUSER_ID, SUGS.Component, SUGS.VALUE "
			 +" \tFROM SystemUserWebGridSettings SUGS, SYSTEMUSER SU "
			 +" \tWHERE "
			 +"    SUGS.SYSTEMUSER_ID = ? "
			 +"   AND SUGS.Component = ? ";
		
		try {

			stmt = con.prepareStatement(sql);
			stmt.setLong(1, systemUserID);
			stmt.setString(2, component);
			rs = stmt.executeQuery();

			int index = 1;

			// Only the first matching row is used; any further rows are ignored.
			if (rs.next()){
				SystemUserWebGridSettings sugs = new SystemUserWebGridSettings();
				sugs.setID(rs.getLong(index++));
				sugs.setSystemUserID(rs.getLong(index++));
				sugs.setComponent(rs.getString(index++));
				sugs.setValue(rs.getString(index++));
				return sugs;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();

				if (stmt != null)
					stmt.close();

			} catch (Exception p) {
				ExceptionHandlerServer.handle(p);
			}
		}

		return null;	
	}
	
	@Override
	public long create(PreparedStatement stmt, SystemUserWebGridSettings settings, long sysUserID)
			throws Exception {
		return createOrStore(stmt,  settings,  sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, SystemUserWebGridSettings settings, long sysUserID)
			throws Exception {
		createOrStore(stmt,  settings,  sysUserID, false);
	}
	
	
 ////////////////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE PROCEDURES                                                                    ///////
    ////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
     * Generate SQL query to select all entities
     *
     * @return SQL query
     */
    private static String getSQLSelectAll() {
        StringBuffer sb = new StringBuffer();
        sb.append(" select SystemUserWebGridSettings_ID, Component, VALUE, SYSTEMUSER_ID ");
        sb.append(" from SystemUserWebGridSettings ");
        // "0=0" is always true, so getCollection can append " AND <criteria>" without checking
        // whether a where clause is already present.
        sb.append(" where 0=0");

        return sb.toString();
    }


    /**
     * Generate SQL query to load one entity
     *
     * @return SQL query
     */
    private static String getSQLSelectOneRecord() {
        StringBuffer sb = new StringBuffer();
        sb.append(" select SystemUserWebGridSettings_ID, Component, VALUE, SYSTEMUSER_ID ");
        sb.append(" from SystemUserWebGridSettings ");
        sb.append(" where SystemUserWebGridSettings_ID = ? ");

        return sb.toString();
    }


    /**
     * Generate SQL statement for inserting a new entity
     *
     * @return the default SQL statement to insert a new entity
     */
    private static String getSQLInsert()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(" insert into SystemUserWebGridSettings  (SystemUserWebGridSettings_ID, Component, VALUE, SYSTEMUSER_ID ) " );
            // The count 4 must match the four listed columns and the four parameters set by
            // createOrStore on create.
            sb.append(" values ( " + getParams(4) + " )");

        return sb.toString();
    }


    /**
     * Generate SQL statement for updating an entity
     *
     * @return the default SQL statement to update an entity
     */
    private static String getSQLUpdate() 
    {
        StringBuffer sb = new StringBuffer();
        // Parameters run component, value, user, then the ID in the where clause, which is why
        // createOrStore binds the ID last on store.
        sb.append(" update SystemUserWebGridSettings  set  Component = ?, VALUE = ?, SYSTEMUSER_ID = ? " );
            sb.append(" where SystemUserWebGridSettings_ID = ? ");

        return sb.toString();
    }

    /**
     * Generate SQL statement for deleting entity
     *
     * @return the default SQL statement for deleting entity
     */
    private static String getSQLDelete() 
    {
        StringBuffer sb = new StringBuffer();
        sb.append(" delete from SystemUserWebGridSettings");
            sb.append(" where SystemUserWebGridSettings_ID = ? ");

        return sb.toString();
    }
}

/*
 * Persists WORKSTATIONEXTRAINFO rows, one per workstation and keyed by WORKSTATION_ID, through the
 * generic PersistenceDelegate. The constructor gives the superclass the insert, update, delete,
 * single-row select and locking select strings. loadInfo, create and store then fill statements
 * prepared from those strings, binding parameters in the exact column order of each string.
 * getCollection runs its own select over all rows, with an optional filter. Every write stamps the
 * row with the caller's system user ID and the current time.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WorkstationExtraInfo;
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
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDWorkstationExtraInfo
		extends PersistenceDelegate<WorkstationExtraInfo>
		implements IPDWorkstationExtraInfo {

	/**
	 * loadInfo and createOrStore bind parameters by position to match these strings, so any
	 * statement passed to those methods must be prepared from the matching string here.
	 */
	public PDWorkstationExtraInfo(){
		super.CREATE = getSQLInsert();
		super.STORE = getSQLUpdate();
		super.REMOVE = getSQLDelete();
		super.LOAD = getSQLSelectOneRecord();
		super.LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	/** Load all objects with criteria
	 *  if no criteria is given ALL objects will be returned
	 *
	 * @param sc SelectionCriteria object
	 * @return all WorkstationExtraInfo which match with criteria
	 * @throws ServerArchipelException
	 */
	public ArrayList<WorkstationExtraInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkstationExtraInfo> al = null;

		try {
			String sqlStatement = getSQLSelectAll();
			// The base select ends in "where 0 = 0", so any clause from getSQLWhere can be
			// appended with AND without checking for an existing WHERE. When there is no clause,
			// every row is returned.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND "+ sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);

			// Variables are bound only when a clause was appended, because the base select has no
			// parameters of its own.
			if (sqlWhere != null) doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The fetch size only sets the starting capacity; the list grows as rows are added.
			al = new ArrayList<WorkstationExtraInfo>(rs.getFetchSize());

			while (rs.next()) {
				int index = 1;
				// Columns are read in select order: WORKSTATION_ID 1, ALLOWCHANGEGDNDELDATE 2,
				// SYSTEMUSER_ID 3, TIMESTAMP 4.
				WorkstationExtraInfo workstationExtraInfo = new WorkstationExtraInfo(rs.getLong(index++));
				workstationExtraInfo.setAllowChangeGDNDelDate(rs.getInt(index++));
				workstationExtraInfo.setSystemUserID(rs.getLong(index++));
				workstationExtraInfo.setTimestamp(rs.getTimestamp(index));

				al.add(workstationExtraInfo);
			}

		} catch (Exception e) {
			// If the handler returns instead of throwing, the caller receives the rows read so
			// far, or null when the failure came before the list was created.
			ExceptionHandlerServer.handle(e);

			return al;

		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	/**
	 * index is reused across binding and reading. Binding the ID at position 1 leaves it at 2, so
	 * reads start at column 2 (ALLOWCHANGEGDNDELDATE), skip the WORKSTATION_ID already held by the
	 * object, and end with TIMESTAMP at 4.
	 */
	public void loadInfo(PreparedStatement stmt, WorkstationExtraInfo workstationExtraInfo) throws SQLException {

        int index = 1;
        ResultSet rs = null;
        try {
            stmt.setLong(index++, workstationExtraInfo.getID());
            rs = stmt.executeQuery();

            // When no row has this ID, an SQLException carrying the NO_DATA_FOUND code is thrown,
            // and the object keeps its previous values.
            if (rs.next()) {

                workstationExtraInfo.setAllowChangeGDNDelDate(rs.getInt(index++));
                workstationExtraInfo.setSystemUserID(rs.getLong(index++));
                workstationExtraInfo.setTimestamp(rs.getTimestamp(index));

            } else
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        } finally {
            DbUtils.close(rs);
        }

	}

	/**
	 * On create, positions follow the insert: ID 1, flag 2, user 3, time 4. On store, they follow
	 * the update: flag 1, user 2, time 3, and the ID at 4 in the WHERE. The ID is never generated
	 * here; it comes from the object and is returned unchanged. The user written is the sysUserID
	 * argument and the timestamp is the current time, not the object's own values.
	 */
	public long createOrStore(PreparedStatement stmt, WorkstationExtraInfo workstationExtraInfo, long sysUserID, boolean createOperation) throws SQLException {
		int index = 1;

		if(createOperation) {
			stmt.setLong(index++, workstationExtraInfo.getID());
		}
		stmt.setInt(index++, workstationExtraInfo.getAllowChangeGDNDelDate());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if(!createOperation) {
			stmt.setLong(index, workstationExtraInfo.getID());
		}
		int rows = stmt.executeUpdate();

		// Only updates are checked. Zero rows changed means no row has this ID, which is raised as
		// NO_DATA_FOUND.
		if(!createOperation) {
			if(rows==0){
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

		}
		return workstationExtraInfo.getID();
	}

	public long create(PreparedStatement stmt, WorkstationExtraInfo workstationExtraInfo, long sysUserID) throws SQLException {
		return createOrStore(stmt, workstationExtraInfo, sysUserID, true);
	}

	public void store(PreparedStatement stmt, WorkstationExtraInfo workstationExtraInfo, long sysUserID) throws SQLException {
		createOrStore(stmt, workstationExtraInfo, sysUserID, false);
	}

    private static String getSQLSelectAll() {
		return " select WORKSTATION_ID, ALLOWCHANGEGDNDELDATE, SYSTEMUSER_ID, TIMESTAMP "
		       + " from WORKSTATIONEXTRAINFO "
			   + " where 0 = 0 ";
    }

    private static String getSQLSelectOneRecord() {
		return " select WORKSTATION_ID, ALLOWCHANGEGDNDELDATE, SYSTEMUSER_ID, TIMESTAMP "
		       + " from WORKSTATIONEXTRAINFO "
		       + " where WORKSTATION_ID = ? ";
    }

    private static String getSQLInsert() {
		return " insert into WORKSTATIONEXTRAINFO "
		       + "(WORKSTATION_ID, ALLOWCHANGEGDNDELDATE, SYSTEMUSER_ID, TIMESTAMP) "
		       + " values ( " + getParams(4) + " )";
    }

    private static String getSQLUpdate() {
		return " update WORKSTATIONEXTRAINFO "
		       + " set "
		       + " ALLOWCHANGEGDNDELDATE = ?,"
		       + " SYSTEMUSER_ID = ?,"
		       + " TIMESTAMP = ? "
			   + " where WORKSTATION_ID = ? ";
    }

    private static String getSQLDelete() {
        return  " delete from WORKSTATIONEXTRAINFO "
        		+ " where WORKSTATION_ID = ? ";
    }
    /**
     * Locks the row with FOR UPDATE and returns the last writer and timestamp, the two values
     * createOrStore overwrites on every save. The superclass receives this string as
     * LOCK_AND_GET_UPD_INFO.
     */
    private static String getLockAndGetUpdateInfo(){
        return " select SYSTEMUSER_ID, TIMESTAMP "
               + " from WORKSTATIONEXTRAINFO "
               + " where WORKSTATION_ID = ? for update ";
    }

}

/*
 * Reads and writes the WASHINGPROCESSALTERNATIVE rows, each linking a parent washing process to
 * one alternative washing process. The constructor hands the insert, update and delete SQL to the
 * PDPOChild superclass and sets its row-lock query. create and store both go through
 * createOrStore, which binds values into a statement prepared from that SQL. loadAll lists a
 * parent's alternatives with the alternative's code and session-language description, and load
 * refreshes one link by ID. Two helpers delete every link of a parent or test whether one process
 * counts as an alternative of another.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.product.WashingProcessAlternative;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * This class can create/load/store/remove data of type WashingProcessAlternative.
 */
@Repository
public final class PDWashingProcessAlternative extends PDPOChild<WashingProcessAlternative> implements
		IPDWashingProcessAlternative {
	
	/**
	 * Builds each SQL string once. LOCK_AND_GET_UPD_INFO, inherited from the superclass, receives
	 * the select that locks one row by ID.
	 */
	public PDWashingProcessAlternative() {
		
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	
	}
	
	/**
	 * Returns the links whose parent is parentID. Values are read by position, so the select's
	 * column order (link ID, parent ID, alternative ID, user, timestamp, code, description) must
	 * stay in step with the index increments below.
	 */
	public ArrayList<WashingProcessAlternative> loadAll(long parentID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<WashingProcessAlternative> al = null;
		
		try {
			// The join goes through ALTERNATIVEWASHINGPROCESS_ID, so CODE and DESCRIPTION describe
			// the alternative, not the parent in the where clause. The language ID is written into
			// the description subselect as text rather than bound.
			String loadAll = " select WPA.WASHINGPROCESSALTERNATIVE_ID, WPA.WASHINGPROCESS_ID, WPA.ALTERNATIVEWASHINGPROCESS_ID, WPA.SYSTEMUSER_ID, WPA.TIMESTAMP"
					+ " , WP.CODE, "
					+ " "
					+ getCFsDescriptionSubSelect("WP.WASHINGPROCESS_ID", "WASHINGPROCESS",
							String.valueOf(getSession().getCurrentLanguage().getID())) + " DESCRIPTION "
					+ " from WASHINGPROCESSALTERNATIVE WPA, "
					+
					
					" WASHINGPROCESS WP"
					
					+ " where WPA.WASHINGPROCESS_ID = ?" + "AND "
					
					+ " WP.WASHINGPROCESS_ID = WPA.ALTERNATIVEWASHINGPROCESS_ID";
			
			stmtLoadAll = con.prepareStatement(loadAll);
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();
			al = new ArrayList<WashingProcessAlternative>();
			
			while (rs.next()) {
				int index = 1;
				WashingProcessAlternative washingprocessalternative = new WashingProcessAlternative(rs.getLong(index++));
				
				// wasNull reports on the last column read, which here is the link ID in column 1.
				if (rs.wasNull()) {
					washingprocessalternative.setWashingProcess(null);
					washingprocessalternative.setAlternativeWashingProcess(null);
				}
				else {
					washingprocessalternative.setWashingProcess(new WashingProcess(rs.getLong(index++)));
					washingprocessalternative.setAlternativeWashingProcess(new WashingProcess(rs.getLong(index++)));
				}
				
				washingprocessalternative.setSystemUserID(rs.getLong(index++));
				washingprocessalternative.setTimestamp(rs.getTimestamp(index++));
				
				//Here are our extra fields:
				washingprocessalternative.getAlternativeWashingProcess().setCode(rs.getString(index++));
				
				washingprocessalternative.getAlternativeWashingProcess().setAllDescriptions(
						getSession().getCurrentLanguage(), rs.getString(index++));
				
				al.add(washingprocessalternative);
			}
		}
		catch (Exception e) {
			// If the handler returns rather than throws, al is null when the failure came before
			// the list was created, and otherwise holds the rows built so far.
			ExceptionHandlerServer.handle(e);
			
		}
		finally {
			try {
				DbUtils.close(rs);
				
				if (stmtLoadAll != null) {
					stmtLoadAll.close();
				}
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}
	
	/**
	 * Refreshes the given link in place, keyed by its own ID. One index serves both binding and
	 * reading. After the ID is bound to parameter 1 the index is 2, so reading starts at column 2
	 * (parent), then 3 (alternative), 4 (user) and 5 (timestamp), skipping the ID already held.
	 */
	public void load(WashingProcessAlternative washingprocessalternative) throws ServerArchipelException {
		
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String sqlStatement = getSQLSelectOneRecord();
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, washingprocessalternative.getID());
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				// getLong yields 0 for SQL NULL, so each foreign key is checked with wasNull. A
				// missing key becomes a null reference rather than a process with ID 0.
				long washingProcessId = rs.getLong(index++);
				if (rs.wasNull()) {
					washingprocessalternative.setWashingProcess(null);
				}
				else {
					washingprocessalternative.setWashingProcess(new WashingProcess(washingProcessId));
				}
				
				long alternativeWashingProcessId = rs.getLong(index++);
				if (rs.wasNull()) {
					washingprocessalternative.setAlternativeWashingProcess(null);
				}
				else {
					washingprocessalternative.setAlternativeWashingProcess(new WashingProcess(alternativeWashingProcessId));
				}
				
				washingprocessalternative.setSystemUserID(rs.getLong(index++));
				washingprocessalternative.setTimestamp(rs.getTimestamp(index++));
			}
			else {
				// No matching row raises an SQLException with NO_DATA_FOUND as its vendor code,
				// which goes to the same handler as any other failure here.
				throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Insert binding order is ID, parent, alternative, user, timestamp. Update order is parent,
	 * alternative, user, timestamp, then link ID and parent ID for the where clause. A create
	 * returns the new ID and a store returns 0.
	 */
	public long createOrStore(PreparedStatement stmt, WashingProcessAlternative washingprocessalternative,
			long sysUserID, boolean createOperation) throws SQLException {
		
		long id = 0;
		int index = 1; //index into sql statement
		
		// Only a create draws a new ID from getTableNextID, sets it on the object and binds it to
		// parameter 1. The index then moves to 2, shifting the remaining values by one, whereas a
		// store starts them at 1.
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "WASHINGPROCESSALTERNATIVE");
			}
			catch (Exception ex) {
				// A failure getting the next ID surfaces only as an SQLException with the
				// localized msgFail_to_get_nextID text.
				throw new java.sql.SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			
			washingprocessalternative.setID(id);
			stmt.setLong(1, washingprocessalternative.getID());
			index++;
		}
		
		if (washingprocessalternative.getWashingProcess() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		}
		else {
			stmt.setLong(index++, washingprocessalternative.getWashingProcess().getID());
		}
		
		if (washingprocessalternative.getAlternativeWashingProcess() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		}
		else {
			stmt.setLong(index++, washingprocessalternative.getAlternativeWashingProcess().getID());
		}
		
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is the server's current time, not the object's own timestamp.
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
		
		// The where clause also matches the parent ID, so the row must already belong to that
		// parent. The washing process must be non-null for a store, since its ID is read directly.
		if (!createOperation) {
			stmt.setLong(index++, washingprocessalternative.getID());
			stmt.setLong(index++, washingprocessalternative.getWashingProcess().getID());
		}
		
		int rows = stmt.executeUpdate();
		
		// An update touching no row, because the ID is gone or the parent differs, is reported as
		// NO_DATA_FOUND. A create never checks the count.
		if (!createOperation && rows == 0) {
			throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}
	
	/**
	 * Both create and store ignore parentID and take the parent from the object's washing process.
	 */
	public long create(PreparedStatement stmt, long parentID, WashingProcessAlternative washingprocessalternative,
			long sysUserID) throws SQLException {
		
		return createOrStore(stmt, washingprocessalternative, sysUserID, true);
	}
	
	public void store(PreparedStatement stmt, long parentID, WashingProcessAlternative washingprocessalternative,
			long sysUserID) throws SQLException {
		
		createOrStore(stmt, washingprocessalternative, sysUserID, false);
	}
	
	public long getParentID(PersistentObject po) {
		
		WashingProcessAlternative washingprocessalternative = (WashingProcessAlternative) po;
		return washingprocessalternative.getWashingProcess().getID();
	}
	
	public String getErrorMessage(PersistentObject po) {
		
		WashingProcessAlternative washingprocessalternative = (WashingProcessAlternative) po;
		return washingprocessalternative.toString();
	}
	
	private static String getSQLSelectOneRecord() {
		
		return " select WASHINGPROCESSALTERNATIVE_ID, WASHINGPROCESS_ID, ALTERNATIVEWASHINGPROCESS_ID, SYSTEMUSER_ID, TIMESTAMP " + " from WASHINGPROCESSALTERNATIVE "
				+ " where WASHINGPROCESSALTERNATIVE_ID = ? ";
		
	}
	
	/**
	 * Column order must match the create binding order in createOrStore, and getParams receives
	 * the count of listed columns.
	 */
	private static String getSQLInsert() {
		
		return " insert into WASHINGPROCESSALTERNATIVE "
				+ " (WASHINGPROCESSALTERNATIVE_ID, WASHINGPROCESS_ID, ALTERNATIVEWASHINGPROCESS_ID, SYSTEMUSER_ID, TIMESTAMP ) "
				+ " values ( " + getParams(5) + " )";
	}
	
	/**
	 * The parent ID appears twice, once in the set list and once in the where clause, and
	 * createOrStore binds the same current value to both.
	 */
	private static String getSQLUpdate() {
		
		return " update WASHINGPROCESSALTERNATIVE "
				+ " set  WASHINGPROCESS_ID = ?, ALTERNATIVEWASHINGPROCESS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ " where WASHINGPROCESSALTERNATIVE_ID = ? " + " and WASHINGPROCESS_ID =?";
		
	}
	
	private static String getSQLDelete() {
		
		return " delete from WASHINGPROCESSALTERNATIVE where WASHINGPROCESSALTERNATIVE_ID = ? ";
	}
	
	/**
	 * The for update clause locks the matched row until the surrounding transaction ends.
	 */
	private static String getLockAndGetUpdateInfo() {
		
		return " select SYSTEMUSER_ID, TIMESTAMP from WASHINGPROCESSALTERNATIVE where WASHINGPROCESSALTERNATIVE_ID = ? for update ";
	}
	
	@Override
	public void removeAllAlternativePerWashingProcess(long washingProcessId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			stmt = con.prepareStatement("DELETE FROM WASHINGPROCESSALTERNATIVE WHERE WASHINGPROCESS_ID = ?");
			stmt.setLong(1, washingProcessId);
			stmt.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}		
	}
	/**
	 * Direction matters. With a row whose parent is 10 and alternative 20, calling with (20, 10)
	 * returns true, while (10, 20) returns false unless a reverse row exists.
	 */
	@Override
	public boolean washingProcessMatchesAlternative(long washingProcessToCheck, long washingProcessForAlternatives) throws ServerArchipelException {
		// If they are the same, it matches by default (no need to check in the WASHINGPROCESSALTERNATIVE table)
		if (washingProcessToCheck == washingProcessForAlternatives) {
			return true;
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean matches = false;
		
		String sqlLines = "select 1 " + 
				"  from WASHINGPROCESSALTERNATIVE WPA " + 
				" where WPA.WASHINGPROCESS_ID = ? " + 
				"   and WPA.ALTERNATIVEWASHINGPROCESS_ID = ? ";
		try {
			stmt = con.prepareStatement(sqlLines);
			// The second argument fills the parent placeholder and the first fills the
			// alternative, the reverse of the parameter order.
			stmt.setLong(1, washingProcessForAlternatives);
			stmt.setLong(2, washingProcessToCheck);
			rs = stmt.executeQuery();
			if (rs.next()) {
				matches = true;
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}		
		
		
		return matches;
	}	
}

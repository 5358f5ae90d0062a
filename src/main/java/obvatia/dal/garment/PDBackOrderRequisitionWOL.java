/*
 * Maps BackOrderRequisitionWOL objects to rows of BACKORDERREQUISITIONWOL for the
 * PersistenceDelegate base class. The constructor sets the SQL the base class runs, bindFields
 * supplies the values it writes, and read turns a result row back into an object. The create, load
 * and store statements cover only the ID, user and timestamp columns. getBackOrderExecutionWOLIDs
 * reads execution IDs from the same table by purchase requisition.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderRequisitionWOL;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Links back order executions (of work order lines) to the purchase requisition made for them.
 */
@Repository
@Scope("prototype")
public class PDBackOrderRequisitionWOL extends PersistenceDelegate<BackOrderRequisitionWOL> implements IPDBackOrderRequisitionWOL {

	/**
	 * Column order here is the order read consumes and CREATE binds, so reordering it breaks both.
	 */
	static final String TABLE_FIELDS_BACKORDERREQUISITIONWOL = "BACKORDERREQUISITIONWOL_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDBackOrderRequisitionWOL() {
		ID_TABLE = "BACKORDERREQUISITIONWOL";
		TABLE_FIELDS = TABLE_FIELDS_BACKORDERREQUISITIONWOL;
		CREATE = "insert into BACKORDERREQUISITIONWOL (" + TABLE_FIELDS_BACKORDERREQUISITIONWOL + ") values (" + getParams(3) + ")";
		LOAD = "select " + TABLE_FIELDS_BACKORDERREQUISITIONWOL + " from BACKORDERREQUISITIONWOL where BACKORDERREQUISITIONWOL_ID = ?";
		// bindFields binds only the user and timestamp, so the ID placeholder is filled outside
		// it: first in CREATE, last here.
		STORE = "update BACKORDERREQUISITIONWOL set SYSTEMUSER_ID = ?, TIMESTAMP = ? where BACKORDERREQUISITIONWOL_ID = ?";
		REMOVE = "delete from BACKORDERREQUISITIONWOL where BACKORDERREQUISITIONWOL_ID = ?";
		// The for update clause locks the row until the transaction ends, so a concurrent writer
		// waits here before it reads the user and timestamp.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from BACKORDERREQUISITIONWOL where BACKORDERREQUISITIONWOL_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, BackOrderRequisitionWOL po, long sysUserID, int col) throws SQLException {
		
		// The user comes from the caller, not from po, and the timestamp is the server clock at
		// bind time, so any timestamp po already holds is never written.
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, BackOrderRequisitionWOL po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Returns the index after the last column read, so a caller can read further columns of a
	 * joined row: col 1 reads columns 1 to 3 and returns 4.
	 */
	static int read(ResultSet rs, BackOrderRequisitionWOL po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static BackOrderRequisitionWOL row(ResultSet rs) throws SQLException {
		BackOrderRequisitionWOL po = new BackOrderRequisitionWOL();
		// Starts at column 1 because getCollection's select lists exactly these three columns.
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<BackOrderRequisitionWOL> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// A null where clause drops the filter and returns every row, ordered by ID.
		return rows("select " + TABLE_FIELDS_BACKORDERREQUISITIONWOL + " from BACKORDERREQUISITIONWOL" + (where != null ? " where " + where : "") + " order by BACKORDERREQUISITIONWOL_ID", sc, PDBackOrderRequisitionWOL::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only "ID" is mapped; any other name throws IllegalArgumentException.
		switch (property) {
		case "ID":
			return "BACKORDERREQUISITIONWOL_ID";

		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/** The executions the requisition was made for. */
	@Override
	public ArrayList<Long> getBackOrderExecutionWOLIDs(long preqID) throws ServerArchipelException {
		// Each row yields its first column as a long; ordering by execution ID keeps the list in
		// the same order between calls.
		return rows("select BACKORDEREXECUTIONWOL_ID from BACKORDERREQUISITIONWOL where PURCHASEREQUISITION_ID = ? order by BACKORDEREXECUTIONWOL_ID", rs -> rs.getLong(1), preqID);
	}
}

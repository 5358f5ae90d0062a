/*
 * Maps BackOrderRequisitionWOLE objects to rows of BACKORDERREQUISITIONWOLE for the
 * PersistenceDelegate base class. The constructor fills in the statements the base class executes,
 * bindFields gives it the values to write, and read with row builds objects from result rows.
 * Create, load and store touch only the ID, user and timestamp columns.
 * getBackOrderExecutionWOLEIDs lists execution IDs stored in the same table for one purchase
 * requisition.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderRequisitionWOLE;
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
 * Links back order executions (of work order lines emblems) to the purchase requisition made for them.
 */
@Repository
@Scope("prototype")
public class PDBackOrderRequisitionWOLE extends PersistenceDelegate<BackOrderRequisitionWOLE> implements IPDBackOrderRequisitionWOLE {

	/**
	 * read takes the columns in this order and CREATE binds them in it, so both depend on it
	 * staying as it is.
	 */
	static final String TABLE_FIELDS_BACKORDERREQUISITIONWOLE = "BACKORDERREQUISITIONWOLE_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDBackOrderRequisitionWOLE() {
		ID_TABLE = "BACKORDERREQUISITIONWOLE";
		TABLE_FIELDS = TABLE_FIELDS_BACKORDERREQUISITIONWOLE;
		CREATE = "insert into BACKORDERREQUISITIONWOLE (" + TABLE_FIELDS_BACKORDERREQUISITIONWOLE + ") values (" + getParams(3) + ")";
		LOAD = "select " + TABLE_FIELDS_BACKORDERREQUISITIONWOLE + " from BACKORDERREQUISITIONWOLE where BACKORDERREQUISITIONWOLE_ID = ?";
		// The set list starts with user and timestamp and the ID comes last, while in CREATE the
		// ID comes first; bindFields fills only the two middle values in both.
		STORE = "update BACKORDERREQUISITIONWOLE set SYSTEMUSER_ID = ?, TIMESTAMP = ? where BACKORDERREQUISITIONWOLE_ID = ?";
		REMOVE = "delete from BACKORDERREQUISITIONWOLE where BACKORDERREQUISITIONWOLE_ID = ?";
		// Taking the row lock with for update makes a second transaction block here until the
		// first commits or rolls back.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from BACKORDERREQUISITIONWOLE where BACKORDERREQUISITIONWOLE_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, BackOrderRequisitionWOLE po, long sysUserID, int col) throws SQLException {
		
		// The user saved is the sysUserID argument, and the timestamp is taken from the server
		// clock at this moment, not from po.
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, BackOrderRequisitionWOLE po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads three columns from col onward and returns col + 3, e.g. 5 returns 8, so the caller
	 * knows where the next columns start.
	 */
	static int read(ResultSet rs, BackOrderRequisitionWOLE po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static BackOrderRequisitionWOLE row(ResultSet rs) throws SQLException {
		BackOrderRequisitionWOLE po = new BackOrderRequisitionWOLE();
		// Column 1 is right because getCollection selects only these columns, in this order.
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<BackOrderRequisitionWOLE> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// When the criteria give no where clause the query has no filter and returns all rows by
		// ascending ID.
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_FIELDS_BACKORDERREQUISITIONWOLE + " from BACKORDERREQUISITIONWOLE" + (where != null ? " where " + where : "") + " order by BACKORDERREQUISITIONWOLE_ID", sc, PDBackOrderRequisitionWOLE::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// "ID" is the only property known here; every other name raises IllegalArgumentException.
		switch (property) {
		case "ID":
			return "BACKORDERREQUISITIONWOLE_ID";

		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/** The executions the requisition was made for. */
	@Override
	public ArrayList<Long> getBackOrderExecutionWOLEIDs(long preqID) throws ServerArchipelException {
		// The single column of each row is read as a long, and the ordering by execution ID makes
		// repeated calls list them alike.
		return rows("select BACKORDEREXECUTIONWOLE_ID from BACKORDERREQUISITIONWOLE where PURCHASEREQUISITION_ID = ? order by BACKORDEREXECUTIONWOLE_ID", rs -> rs.getLong(1), preqID);
	}
}

/*
 * Same shape as PDBackOrderPurchaseOrderWOL but on BACKORDERPURCHASEORDERWOLE, whose link column
 * is BACKORDEREXECUTIONWOLE_ID. The constructor's generic statements touch only id, user and
 * timestamp. The purchase order line detail and execution columns are therefore set only by the
 * list insert at the end, one row per execution id.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderPurchaseOrderWOLE;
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
 * Links back order executions (of work order lines emblems) to the purchase order line detail that orders them.
 */
@Repository
@Scope("prototype")
public class PDBackOrderPurchaseOrderWOLE extends PersistenceDelegate<BackOrderPurchaseOrderWOLE> implements IPDBackOrderPurchaseOrderWOLE {

	/**
	 * Leaves out PURCHASEORDERLINEDETAIL_ID and BACKORDEREXECUTIONWOLE_ID, so the generic load and
	 * getCollection return links without their targets.
	 */
	static final String TABLE_FIELDS_BACKORDERPURCHASEORDERWOLE = "BACKORDERPURCHASEORDERWOLE_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDBackOrderPurchaseOrderWOLE() {
		ID_TABLE = "BACKORDERPURCHASEORDERWOLE";
		TABLE_FIELDS = TABLE_FIELDS_BACKORDERPURCHASEORDERWOLE;
		CREATE = "insert into BACKORDERPURCHASEORDERWOLE (" + TABLE_FIELDS_BACKORDERPURCHASEORDERWOLE + ") values (" + getParams(3) + ")";
		LOAD = "select " + TABLE_FIELDS_BACKORDERPURCHASEORDERWOLE + " from BACKORDERPURCHASEORDERWOLE where BACKORDERPURCHASEORDERWOLE_ID = ?";
		STORE = "update BACKORDERPURCHASEORDERWOLE set SYSTEMUSER_ID = ?, TIMESTAMP = ? where BACKORDERPURCHASEORDERWOLE_ID = ?";
		REMOVE = "delete from BACKORDERPURCHASEORDERWOLE where BACKORDERPURCHASEORDERWOLE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from BACKORDERPURCHASEORDERWOLE where BACKORDERPURCHASEORDERWOLE_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, BackOrderPurchaseOrderWOLE po, long sysUserID, int col) throws SQLException {
		
		// Only the user and the current time are bound; in CREATE the id placeholder comes first
		// and in STORE last, both outside this method.
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, BackOrderPurchaseOrderWOLE po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	static int read(ResultSet rs, BackOrderPurchaseOrderWOLE po, int col) throws SQLException {
		// Reads id, user and timestamp in column order and returns startIndex plus 3.
		po.setID(rs.getLong(col++));
		
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static BackOrderPurchaseOrderWOLE row(ResultSet rs) throws SQLException {
		BackOrderPurchaseOrderWOLE po = new BackOrderPurchaseOrderWOLE();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<BackOrderPurchaseOrderWOLE> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_FIELDS_BACKORDERPURCHASEORDERWOLE + " from BACKORDERPURCHASEORDERWOLE" + (where != null ? " where " + where : "") + " order by BACKORDERPURCHASEORDERWOLE_ID", sc, PDBackOrderPurchaseOrderWOLE::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only ID maps to a column; any other property name throws IllegalArgumentException.
		switch (property) {
		case "ID":
			return "BACKORDERPURCHASEORDERWOLE_ID";

		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/** One link per execution of the list to the purchase order line detail. */
	@Override
	public void createBackOrderPurchaseWOLEForPreqExecutionList(long poldID, ArrayList<Long> backOrderExecutionWOLEIDList) throws ServerArchipelException {
		// A null list returns immediately; an empty list inserts nothing.
		if (backOrderExecutionWOLEIDList == null) {
			return;
		}
		// Each execution id gets its own row and its own id from getTableNextID, and repeated ids
		// in the list are inserted again.
		for (Long executionID : backOrderExecutionWOLEIDList) {
			// The user is taken from getSysUserID() and the timestamp is the current time at each
			// insert.
			execute("insert into BACKORDERPURCHASEORDERWOLE (BACKORDERPURCHASEORDERWOLE_ID, PURCHASEORDERLINEDETAIL_ID, BACKORDEREXECUTIONWOLE_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)",
					getTableNextID("BACKORDERPURCHASEORDERWOLE"), poldID, executionID, getSysUserID(), new Timestamp(System.currentTimeMillis()));
		}
	}
}
